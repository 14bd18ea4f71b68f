/*
 * Lists sticker packs with their tray image, name and sticker count, and reports two kinds of tap
 * through one listener: on the row and on its action button. Rows are inflated from the
 * stickerpack layout and filled in bindStickerPack, which reads the tray image from
 * files/packs/<identifier>/<tray image> on every bind. Every row except the last gets a
 * bottom-border background, which draws separators between the entries.
 */
package com.telneza.sticker.maker.createstickers.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telneza.sticker.maker.R;
import com.telneza.sticker.maker.createstickers.model.StickerPack;
import com.telneza.sticker.maker.createstickers.viewholder.StickerPackViewHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class StickerPackAdapter extends RecyclerView.Adapter {

    private List<StickerPack> stickerPacks;
    private StickerPackClickListener listener;
    private Context context;

    /**
     * onPackClick fires for a tap anywhere on the row and onActionClick only for the action
     * button. Both receive the adapter position.
     */
    public interface StickerPackClickListener {
        public void onPackClick(int position);
        public void onActionClick(int position);
    }

    public StickerPackAdapter(Context context, List<StickerPack> stickerPacks, StickerPackClickListener listener) {
        this.context = context;
        this.stickerPacks = stickerPacks;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerPackViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStickerPack((StickerPackViewHolder)holder, position);
    }

    public void bindStickerPack(StickerPackViewHolder holder, final int position) {
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPackClick(position);
            }
        });

        // The tray image is read from files/packs/<identifier>/<tray image>. If the file cannot be
        // opened, the error is printed and the image cleared, and the name and count below are
        // still set.
        try {
            String packsPath = context.getFilesDir() + "/packs";
            String packDir = stickerPacks.get(position).getIdentifier();
            String trayImage = stickerPacks.get(position).getTrayImage();
            FileInputStream fis = new FileInputStream(new File(packsPath, packDir + "/" + trayImage));
            Drawable imageDrawable = Drawable.createFromStream(fis, null);
            fis.close();
            holder.trayImage.setImageDrawable(imageDrawable);
        } catch (IOException e) {
            e.printStackTrace();
            holder.trayImage.setImageDrawable(null);
        }

        holder.name.setText(stickerPacks.get(position).getName());
        // The count comes from StickerPack.stickerCount, which StickerDatabase.getPacks fills in
        // by counting the pack's rows in the stickers table. A pack with three such rows shows "3
        // sticker(s)".
        holder.stickerCount.setText(stickerPacks.get(position).getStickerCount() + " sticker(s)");

        // With 4 packs, positions 0 to 2 get the border and position 3 does not. The else branch
        // is needed because a recycled holder may still carry the border from an earlier position.
        if (position < getItemCount() - 1) {
            holder.itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_bottom));
        } else {
            holder.itemLayout.setBackgroundDrawable(null);
        }

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onActionClick(position);
            }
        });
    }

    public StickerPackViewHolder createStickerPackViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stickerpack, parent, false);
        StickerPackViewHolder holder = new StickerPackViewHolder(view);
        return holder;
    }
}
