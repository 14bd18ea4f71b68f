/*
 * Robolectric tests of the editor and pack-saving flow, built on AppFlow's helpers. One traces
 * over a red and blue image, then checks the cut-out's pixels, redo, rotation and closing. Another
 * saves a first sticker, then checks the stored tray image, the WebP file and the main list row. A
 * third checks the asserted sample sizes.
 */
package com.telneza.sticker.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telneza.sticker.maker.createstickers.Activities.EditorActivity;
import com.telneza.sticker.maker.createstickers.Activities.MainActivity;
import com.telneza.sticker.maker.createstickers.model.Sticker;
import com.telneza.sticker.maker.createstickers.model.StickerPack;
import com.telneza.sticker.maker.createstickers.storage.BitmapSampler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditorTest extends AppFlow {

    /** Where a point of the view, as fractions of its size, lands on the sticker cut from an inset trace. */
    private static int[] onSticker(View view, float x, float y) {
        // Mirrors cutOut for a trace inset by 0.01 on every side: the outline's bounds span 98% of
        // the view, the longer side is scaled to 512 and the shorter one is centred. For a 480x800
        // view, the scale is 512/784, about 0.653, so the point (0.1, 0.5) lands near (130, 256).
        float width = 0.98f * view.getWidth(), height = 0.98f * view.getHeight();
        float scale = 512 / Math.max(width, height);
        return new int[]{(int) ((x - 0.01f) * view.getWidth() * scale + (512 - width * scale) / 2),
                (int) ((y - 0.01f) * view.getHeight() * scale + (512 - height * scale) / 2)};
    }

    @Test
    public void cutsOutTheTracedPartThenRedoesRotatesAndCloses() throws Exception {
        EditorActivity editor = start(EditorActivity.class, new Intent(app, EditorActivity.class)
                .putExtra("is_tray_image", true).putExtra("data", image(Color.RED, Color.BLUE)));
        View view = editor.findViewById(R.id.editorView);

        // The top-left half of the view: the red left of the image is in, the blue right is out.
        Bitmap sticker = trace(editor, 0.01f, 0.01f, 0.99f, 0.01f, 0.01f, 0.99f);
        // The sticker is always 512x512, whatever the trace's shape.
        assertEquals(512, sticker.getWidth());
        assertEquals(512, sticker.getHeight());
        // The triangle's long edge runs along x+y=1. At mid-height, 0.1 across sums to 0.6, inside
        // the triangle and over the red half. 0.9 across sums to 1.4, outside the clip and so
        // fully transparent.
        int[] in = onSticker(view, 0.1f, 0.5f), out = onSticker(view, 0.9f, 0.5f);
        assertTrue(isRed(sticker.getPixel(in[0], in[1])));
        assertEquals(0, Color.alpha(sticker.getPixel(out[0], out[1])));
        // After a cut the result panel is shown and the editor hidden; redo swaps them back.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.result).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.editor).getVisibility());

        editor.findViewById(R.id.redo).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.result).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor).getVisibility());

        // A quarter turn clockwise brings the left half to the top.
        shadowOf(editor).clickMenuItem(R.id.rotate);
        sticker = trace(editor, WHOLE);
        // These two points sit on the view's middle column, above and below the rotated image's
        // new split between colours.
        int[] top = onSticker(view, 0.5f, 0.3f), bottom = onSticker(view, 0.5f, 0.7f);
        assertTrue(isRed(sticker.getPixel(top[0], top[1])));
        assertTrue(isBlue(sticker.getPixel(bottom[0], bottom[1])));

        // Pressing up (home) finishes the activity.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void savesTheFirstStickerAsANewPack() throws Exception {
        newPack("Cats", Color.RED);

        StickerPack pack = db.getPacks().get(0);
        // The stored identifier is pack followed by digits, not the typed name.
        assertTrue(pack.getIdentifier().matches("pack\\d+"));
        File dir = new File(app.getFilesDir(), "packs/" + pack.getIdentifier());
        Bitmap tray = BitmapFactory.decodeFile(new File(dir, "tray_Cats.png").getPath());
        assertEquals("tray_Cats.png", pack.getTrayImage());
        // The tray image is stored at 96x96.
        assertEquals(96, tray.getWidth());
        assertEquals(96, tray.getHeight());
        Sticker sticker = db.getStickers(pack.getId(), pack.getIdentifier()).get(0);
        assertTrue(sticker.getImageFile().matches("sticker\\d+\\.webp"));
        File webp = new File(dir, sticker.getImageFile());
        // A WebP file starts with RIFF, a four-byte size and then WEBP. ISO-8859-1 maps each byte
        // to one char, so the string stays 12 chars long.
        String header = new String(Files.readAllBytes(webp.toPath()), 0, 12, "ISO-8859-1");
        assertTrue(header.startsWith("RIFF") && header.endsWith("WEBP"));
        Bitmap decoded = BitmapFactory.decodeFile(webp.getPath());
        assertEquals(512, decoded.getWidth());
        assertEquals(512, decoded.getHeight());

        RecyclerView packs = start(MainActivity.class, null).findViewById(R.id.packs);
        assertEquals("Cats", ((TextView) packs.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // The count text shows the number with a fixed (s) suffix, even for one sticker.
        assertEquals("1 sticker(s)", ((TextView) packs.getChildAt(0).findViewById(R.id.stickerCount)).getText().toString());
    }

    @Test
    public void samplingKeepsTheImageAtLeastTheRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1000;
        options.outHeight = 800;
        // The asserted 4 shrinks 1000x800 to 250x200, which is still at least 200x200; a factor of
        // 8 would give 125x100, below the request. At the image's own size the factor stays 1.
        assertEquals(4, BitmapSampler.calculateInSampleSize(options, 200, 200));
        assertEquals(1, BitmapSampler.calculateInSampleSize(options, 1000, 800));
    }
}
