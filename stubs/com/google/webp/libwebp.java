// Stand-in for libwebp's Java binding, the native WebP encoder that EditorActivity calls; no
// registry serves it. It hands the work to Android's own WebP encoder.
package com.google.webp;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class libwebp {

    /**
     * Encodes rows of BGRA pixels, stride bytes apart; they are put back in Bitmap order (RGBA)
     * first. Returns the WebP file's bytes.
     */
    public static byte[] WebPEncodeBGRA(byte[] pixels, int width, int height, int stride, float quality) {
        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width * 4; x += 4) {
                int i = y * stride + x;
                buffer.put(pixels[i + 2]).put(pixels[i + 1]).put(pixels[i]).put(pixels[i + 3]);
            }
        }
        buffer.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, (int) quality, out);
        return out.toByteArray();
    }
}
