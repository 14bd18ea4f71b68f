/*
 * Validates a fetched PackBundle in a fixed order and throws IllegalStateException naming the
 * first rule it breaks. When every check passes it returns without any other effect, and the
 * context argument is never read.
 */
package com.telneza.sticker.maker.createstickers.WhatsApp;

import android.content.Context;
import android.text.TextUtils;

import com.telneza.sticker.maker.createstickers.model.PackBundle;
import com.telneza.sticker.maker.createstickers.model.StickerFile;

/**
 * Checks a fetched pack the way WhatsApp will take it: identifier, name and tray image set, and
 * 3 to 30 stickers, each with an image file.
 */
public class WhatsAppRegistrar {

    public static void registerStickerPack(Context context, PackBundle pack) throws IllegalStateException {
        if (TextUtils.isEmpty(pack.identifier)) {
            throw new IllegalStateException("sticker pack identifier is empty");
        }
        if (TextUtils.isEmpty(pack.name)) {
            throw new IllegalStateException("sticker pack " + pack.identifier + " has no name");
        }
        if (TextUtils.isEmpty(pack.trayImageFile)) {
            throw new IllegalStateException("sticker pack " + pack.identifier + " has no tray image");
        }
        int count = pack.getStickers().size();
        // Both bounds are inclusive: 3 and 30 stickers pass, while 2 and 31 throw.
        if (count < 3 || count > 30) {
            throw new IllegalStateException("sticker pack " + pack.identifier + " has " + count + " stickers; it needs 3 to 30");
        }
        for (StickerFile sticker : pack.getStickers()) {
            // TextUtils.isEmpty treats null and the empty string alike.
            if (TextUtils.isEmpty(sticker.imageFileName)) {
                throw new IllegalStateException("sticker pack " + pack.identifier + " has a sticker with no image file");
            }
        }
    }
}
