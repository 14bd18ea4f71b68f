/*
 * Holds the views of one sticker-pack row. They are found by id once, when the holder is created,
 * so binding code can set them without searching the layout again.
 */
package com.telneza.sticker.maker.createstickers.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telneza.sticker.maker.R;

/**
 * One pack row: tray image, name, sticker count and the add-to-WhatsApp button.
 */
public class StickerPackViewHolder extends RecyclerView.ViewHolder {

    public View itemLayout;
    public ImageView trayImage;
    public TextView name;
    public TextView stickerCount;
    public Button actionButton;

    public StickerPackViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id the inflated layout lacks, so every id used here
        // must exist in the row layout.
        itemLayout = itemView.findViewById(R.id.itemLayout);
        trayImage = itemView.findViewById(R.id.trayImage);
        name = itemView.findViewById(R.id.name);
        stickerCount = itemView.findViewById(R.id.stickerCount);
        actionButton = itemView.findViewById(R.id.actionButton);
    }
}
