/*
 * Keeps references to one sticker cell's container, image and emoji label, each found by id once
 * per holder.
 */
package com.telneza.sticker.maker.createstickers.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telneza.sticker.maker.R;

/**
 * One sticker cell: the sticker image with its emojis below it.
 */
public class StickerViewHolder extends RecyclerView.ViewHolder {

    public View itemLayout;
    public ImageView image;
    public TextView emojis;

    public StickerViewHolder(View itemView) {
        super(itemView);
        // findViewById also checks itemView itself, so this can be the root when the root carries
        // that id.
        itemLayout = itemView.findViewById(R.id.itemLayout);
        image = itemView.findViewById(R.id.image);
        emojis = itemView.findViewById(R.id.emojis);
    }
}
