/*
 * Displays the stickers of one pack as images with their emoji text, decoding each image from the
 * app's files directory when the row is bound. Rows are inflated from the sticker layout and
 * filled in bindSticker, which builds the path files/packs/<pack identifier>/<image file> from the
 * Sticker model. Each image is decoded in two passes, with BitmapSampler choosing a power-of-two
 * reduction, so large files are not loaded at full size. The click listener comes through
 * setListener rather than the constructor.
 */
package com.telneza.sticker.maker.createstickers.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telneza.sticker.maker.R;
import com.telneza.sticker.maker.createstickers.model.Sticker;
import com.telneza.sticker.maker.createstickers.storage.BitmapSampler;
import com.telneza.sticker.maker.createstickers.viewholder.StickerViewHolder;

import java.io.File;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {

    private List<Sticker> stickers;
    private StickerClickListener listener;
    private Context context;

    public interface StickerClickListener {
        public void onItemClick(int position);
    }

    public StickerAdapter(Context context, List<Sticker> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSticker((StickerViewHolder)holder, position);
    }

    public void setListener(StickerClickListener listener) {
        this.listener = listener;
    }

    public void bindSticker(StickerViewHolder holder, final int position) {
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        String packsPath = context.getFilesDir() + "/packs";
        String stickerDir = stickers.get(position).getPackIdentifier();
        String stickerImage = stickers.get(position).getImageFile();

        File stickerFile = new File(packsPath, stickerDir + "/" + stickerImage);
        // In the first pass, inJustDecodeBounds makes decodeFile read only the image size into
        // options.outWidth and outHeight, without decoding any pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stickerFile.getPath(), options);

        // Target thumbnail size in pixels. A 512x512 image gives an inSampleSize of 2 and decodes
        // to 256x256.
        int reqWidth = 200;
        int reqHeight = 200;

        options.inSampleSize = BitmapSampler.calculateInSampleSize(options, reqWidth, reqHeight);
        // The second pass decodes the pixels, scaled down by inSampleSize. The flag has to be
        // cleared first, or decodeFile would again return no bitmap.
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(stickerFile.getPath(), options);

        holder.image.setImageBitmap(bitmap);

        holder.emojis.setText(stickers.get(position).getEmojis());
    }

    public StickerViewHolder createStickerViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker, parent, false);
        StickerViewHolder holder = new StickerViewHolder(view);
        return holder;
    }
}
