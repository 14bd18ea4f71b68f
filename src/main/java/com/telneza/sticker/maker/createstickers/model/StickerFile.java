/*
 * Holds one sticker's image file name, emojis and byte size, and implements Parcelable so it can
 * be passed inside intents or bundles.
 */
package com.telneza.sticker.maker.createstickers.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sticker of a pack as the content provider serves it: its image file, its emojis and the
 * file's size in bytes.
 */
public class StickerFile implements Parcelable {

    public String imageFileName;
    public String emojis;
    public long size;

    public StickerFile(String imageFileName, String emojis, long size) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
        this.size = size;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: string, string, long.
     * Changing one order without the other corrupts every field that follows.
     */
    protected StickerFile(Parcel in) {
        imageFileName = in.readString();
        emojis = in.readString();
        size = in.readLong();
    }

    public static final Creator<StickerFile> CREATOR = new Creator<StickerFile>() {
        @Override
        public StickerFile createFromParcel(Parcel in) {
            return new StickerFile(in);
        }

        @Override
        public StickerFile[] newArray(int size) {
            return new StickerFile[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the parcelled values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(imageFileName);
        parcel.writeString(emojis);
        parcel.writeLong(size);
    }
}
