/*
 * Plain model for one sticker pack as loaded by StickerDatabase.getPacks: database id, identifier
 * (used as its folder name under files/packs), display name, tray image file name, published flag
 * and sticker count. The packs table does not store stickerCount; getPacks derives it by counting
 * the pack's sticker rows.
 */
package com.telneza.sticker.maker.createstickers.model;

public class StickerPack {

    public long id;
    public String identifier;
    public String name;
    public String trayImage;
    public int stickerCount;
    public boolean published;

    public long getId() {
        return id;
    }

    public void setStickerCount(int stickerCount) {
        this.stickerCount = stickerCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTrayImage(String trayImage) {
        this.trayImage = trayImage;
    }

    public String getTrayImage() {
        return trayImage;
    }

    public int getStickerCount() {
        return stickerCount;
    }

    public boolean isPublished() {
        return published;
    }
}
