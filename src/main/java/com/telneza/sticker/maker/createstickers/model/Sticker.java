/*
 * Plain model for one sticker: its database id, the identifier of its pack, its image file name
 * and its emoji text. StickerDatabase.getStickers fills it in, and StickerAdapter joins
 * packIdentifier and imageFile into a file path.
 */
package com.telneza.sticker.maker.createstickers.model;

public class Sticker {

    public long id;
    public String packIdentifier;
    public String imageFile;
    public String emojis;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPackIdentifier(String packIdentifier) {
        this.packIdentifier = packIdentifier;
    }

    public String getPackIdentifier() {
        return packIdentifier;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setEmojis(String emojis) {
        this.emojis = emojis;
    }

    public String getEmojis() {
        return emojis;
    }
}
