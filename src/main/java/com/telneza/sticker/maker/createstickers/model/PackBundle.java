/*
 * Carries the metadata of one sticker pack (publisher details, links, tray image and the list of
 * sticker files) so it can be passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the fields in the same order, because Parcel values are
 * read back by position. setStickers also keeps totalSize equal to the sum of the sticker file
 * sizes.
 */
package com.telneza.sticker.maker.createstickers.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PackBundle implements Parcelable {

    public String identifier;
    public String name;
    private boolean animated;
    public String publisher;
    public String publisherWebsite;
    /**
     * These four final link and contact fields can be set only by a constructor, which is why they
     * have no setters.
     */
    public final String privacyPolicyUrl;
    public final String licenseAgreementUrl;
    public final String websiteUrl;
    public final String emailAddress;
    public String androidPlayStoreLink;
    public String trayImageFile;
    private List<StickerFile> stickers;
    private long totalSize;

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing the order on one side
     * but not the other would shift every later value.
     */
    protected PackBundle(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyUrl = in.readString();
        licenseAgreementUrl = in.readString();
        websiteUrl = in.readString();
        emailAddress = in.readString();
        androidPlayStoreLink = in.readString();
        stickers = in.createTypedArrayList(StickerFile.CREATOR);
        totalSize = in.readLong();
        trayImageFile = in.readString();
        animated = in.readByte() != 0;
    }

    public static final Creator<PackBundle> CREATOR = new Creator<PackBundle>() {
        @Override
        public PackBundle createFromParcel(Parcel in) {
            return new PackBundle(in);
        }

        @Override
        public PackBundle[] newArray(int size) {
            return new PackBundle[size];
        }
    };

    public PackBundle(String identifier, String name, String publisher, String publisherWebsite, String privacyPolicyUrl,
                      String licenseAgreementUrl, String websiteUrl, String emailAddress) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.licenseAgreementUrl = licenseAgreementUrl;
        this.websiteUrl = websiteUrl;
        this.emailAddress = emailAddress;
    }

    public List<StickerFile> getStickers() {
        return stickers;
    }

    public void setTrayImageFile(String trayImageFile) {
        this.trayImageFile = trayImageFile;
    }

    /**
     * Recomputes totalSize from zero, so calling this twice does not count any file twice. Files
     * of 10 and 25 bytes give 35, and an empty list gives 0.
     */
    public void setStickers(List<StickerFile> stickers) {
        this.stickers = stickers;
        this.totalSize = 0L;
        for (StickerFile stickerFile : stickers) {
            this.totalSize += stickerFile.size;
        }
    }

    public void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(identifier);
        parcel.writeString(name);
        parcel.writeString(publisher);
        parcel.writeString(publisherWebsite);
        parcel.writeString(privacyPolicyUrl);
        parcel.writeString(licenseAgreementUrl);
        parcel.writeString(websiteUrl);
        parcel.writeString(emailAddress);
        parcel.writeString(androidPlayStoreLink);
        parcel.writeTypedList(stickers);
        parcel.writeLong(totalSize);
        parcel.writeString(trayImageFile);

        int anim = 0;
        if (animated) {
            anim = 1;
        }
        parcel.writeInt(anim);
    }
}
