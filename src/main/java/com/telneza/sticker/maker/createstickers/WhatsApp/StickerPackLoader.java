/*
 * Rebuilds PackBundle objects by reading the sticker provider through the ContentResolver, the
 * same way an outside reader would. One metadata query lists the packs. Then, for each pack, a
 * stickers query lists its files, and each file is opened as an asset to get its byte size. An
 * unlisted or missing file therefore surfaces here as an exception, so any pack that loads has all
 * of its sticker files on disk.
 */
package com.telneza.sticker.maker.createstickers.WhatsApp;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import com.telneza.sticker.maker.createstickers.model.PackBundle;
import com.telneza.sticker.maker.createstickers.model.StickerFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads every pack back through the sticker content provider, as WhatsApp will read it.
 */
public class StickerPackLoader {

    public static ArrayList<PackBundle> fetchStickerPacks(Context context) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<PackBundle> packs = new ArrayList<>();
        Cursor cursor = resolver.query(StickerContentProvider.METADATA_URI, null, null, null, null);
        // A null cursor from the resolver gives an empty list.
        if (cursor == null) {
            return packs;
        }
        try {
            while (cursor.moveToNext()) {
                PackBundle pack = new PackBundle(
                        column(cursor, StickerContentProvider.STICKER_PACK_IDENTIFIER),
                        column(cursor, StickerContentProvider.STICKER_PACK_NAME),
                        column(cursor, StickerContentProvider.STICKER_PACK_PUBLISHER),
                        column(cursor, StickerContentProvider.PUBLISHER_WEBSITE),
                        column(cursor, StickerContentProvider.PRIVACY_POLICY),
                        column(cursor, StickerContentProvider.LICENSE_AGREEMENT),
                        column(cursor, StickerContentProvider.PUBLISHER_WEBSITE),
                        column(cursor, StickerContentProvider.PUBLISHER_EMAIL));
                pack.setTrayImageFile(column(cursor, StickerContentProvider.STICKER_PACK_ICON));
                pack.setAndroidPlayStoreLink(column(cursor, StickerContentProvider.ANDROID_PLAY_STORE_LINK));
                // Each pack costs one more query, plus one file open per sticker.
                pack.setStickers(fetchStickers(resolver, pack.identifier));
                packs.add(pack);
            }
        } finally {
            // The finally closes the cursor even when a sticker file fails to open partway through
            // the loop.
            cursor.close();
        }
        return packs;
    }

    private static List<StickerFile> fetchStickers(ContentResolver resolver, String identifier) throws IOException {
        List<StickerFile> stickers = new ArrayList<>();
        Uri packUri = Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/stickers/" + identifier);
        // There is no null check here: for an unknown identifier the provider returns an empty
        // cursor.
        Cursor cursor = resolver.query(packUri, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String file = column(cursor, StickerContentProvider.STICKER_FILE_NAME);
                Uri fileUri = Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/stickers_asset/" + identifier + "/" + file);
                // The file is opened only to read its length, and try-with-resources closes the
                // descriptor right after. getLength is the full file size because the provider
                // builds the descriptor from offset 0 to file.length().
                try (AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(fileUri, "r")) {
                    stickers.add(new StickerFile(file, column(cursor, StickerContentProvider.STICKER_EMOJI), descriptor.getLength()));
                }
            }
        } finally {
            cursor.close();
        }
        return stickers;
    }

    private static String column(Cursor cursor, String name) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a column the cursor lacks, so
        // a renamed provider column fails loudly instead of reading the wrong value.
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }
}
