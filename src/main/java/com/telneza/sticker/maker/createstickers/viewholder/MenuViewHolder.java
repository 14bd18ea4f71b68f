package com.telneza.sticker.maker.createstickers.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telneza.sticker.maker.R;

/**
 * One menu_item row: the whole row takes taps and the title shows the entry's label.
 */
public class MenuViewHolder extends RecyclerView.ViewHolder {

    public View itemLayout;
    public TextView title;

    public MenuViewHolder(View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.itemLayout);
        title = itemView.findViewById(R.id.title);
    }
}
