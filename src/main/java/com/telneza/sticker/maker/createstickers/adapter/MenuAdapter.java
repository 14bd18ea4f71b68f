/*
 * Shows a list of text menu entries in a RecyclerView and reports taps by position to a listener
 * passed to the constructor. RecyclerView calls onCreateViewHolder to inflate the menu_item row
 * and onBindViewHolder to fill it, and both hand off to the public create and bind helpers. The
 * entry list is kept by reference, so the row count follows whatever list the caller passed in.
 */
package com.telneza.sticker.maker.createstickers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telneza.sticker.maker.R;
import com.telneza.sticker.maker.createstickers.model.MenuEntry;
import com.telneza.sticker.maker.createstickers.viewholder.MenuViewHolder;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {

    private List<MenuEntry> items;
    private MenuClickListener listener;
    private Context context;

    /**
     * Receives only the adapter position of the tapped row; looking up the matching MenuEntry is
     * left to the caller.
     */
    public interface MenuClickListener {
        public void onItemClick(int position);
    }

    public MenuAdapter(Context context, List<MenuEntry> items, MenuClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMenuItem((MenuViewHolder)holder, position);
    }

    /**
     * Each bind replaces the row's click listener, so a recycled holder reports the position it
     * was last bound to, not the one it showed before.
     */
    public void bindMenuItem(MenuViewHolder holder, final int position) {
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        holder.title.setText(items.get(position).label);
    }

    public MenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false);
        MenuViewHolder holder = new MenuViewHolder(view);
        return holder;
    }
}
