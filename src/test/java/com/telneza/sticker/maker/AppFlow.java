package com.telneza.sticker.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.telneza.sticker.maker.createstickers.Activities.EditorActivity;
import com.telneza.sticker.maker.createstickers.Activities.MainActivity;
import com.telneza.sticker.maker.createstickers.Activities.StickerPackActivity;
import com.telneza.sticker.maker.createstickers.storage.StickerDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Drives the app as a user would: picks, traces, saves. */
abstract class AppFlow {

    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /** A trace just inside the editor view's edges, as fractions of its size. */
    static final float[] WHOLE = {0.01f, 0.01f, 0.99f, 0.01f, 0.99f, 0.99f, 0.01f, 0.99f};

    final Application app = RuntimeEnvironment.getApplication();
    final StickerDatabase db = new StickerDatabase(app);

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted(Activity activity) {
        // A plain start is listed among the starts for a result too.
        shadowOf(activity).getNextStartedActivityForResult();
        return shadowOf(activity).getNextStartedActivity();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A 200x100 image, its left half one colour and its right half another. */
    Uri image(int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        new Canvas(bitmap).drawRect(100, 0, 200, 100, paint);
        File file = new File(app.getCacheDir(), "pick" + left + "_" + right + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Traces through points given as fractions of the editor view's size; returns the cut-out shown. */
    static Bitmap trace(EditorActivity editor, float... xy) {
        View view = editor.findViewById(R.id.editorView);
        for (int i = 0; i <= xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int p = i == xy.length ? i - 2 : i;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[p] * view.getWidth(), xy[p + 1] * view.getHeight(), 0));
        }
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.resultImg)).getDrawable()).getBitmap();
    }

    /** The select FAB: storage is asked with 201, granted, and the chooser (request 2) answers with the image. */
    void pick(Activity screen, Uri image) {
        shadowOf(app).denyPermissions(STORAGE);
        screen.findViewById(R.id.select).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(201, request.requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(201, request.requestedPermissions, new int[]{0});
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(2, chooser.requestCode);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** A new pack from the gallery; an empty name is refused first. Returns the pack screen's intent. */
    Intent newPack(String name, int color) throws Exception {
        MainActivity main = start(MainActivity.class, null);
        pick(main, image(color, color));
        EditorActivity editor = start(EditorActivity.class, nextStarted(main));
        trace(editor, WHOLE);
        editor.findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.save_pack).performClick();
        assertEquals(app.getString(R.string.name_message), toast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.findViewById(R.id.save_pack).performClick();
        main = start(MainActivity.class, nextStarted(editor));
        RecyclerView packs = main.findViewById(R.id.packs);
        packs.getChildAt(packs.getChildCount() - 1).performClick();
        return nextStarted(main);
    }

    /** Adds a sticker through the pack screen's gallery FAB; returns the pack screen's next intent. */
    Intent addSticker(Intent packScreen, int color) throws Exception {
        // Sticker files are named by the second.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        StickerPackActivity pack = start(StickerPackActivity.class, packScreen);
        pick(pack, image(color, color));
        EditorActivity editor = start(EditorActivity.class, nextStarted(pack));
        trace(editor, WHOLE);
        editor.findViewById(R.id.save).performClick();
        return nextStarted(editor);
    }

    /** A stored pack, its stickers named sticker0.webp and up, each with one emoji. */
    long seed(String name, int stickers) {
        long id = db.insertPack("pack_" + name, name);
        db.updateTrayImage(id, "tray_" + name + ".png");
        for (int i = 0; i < stickers; i++) {
            db.insertSticker(id, "sticker" + i + ".webp", "\uD83D\uDE00");
        }
        return id;
    }

    /** The intent with which the main screen opens a seeded pack. */
    Intent packScreen(long id, String name) {
        return new Intent(app, StickerPackActivity.class).putExtra("id", id).putExtra("name", name)
                .putExtra("pack_identifier", "pack_" + name).putExtra("tray_image", "tray_" + name + ".png");
    }

    /** Lays a list out again, as the next frame would, and taps its row. */
    static void tapRow(RecyclerView list, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(row).performClick();
    }

    static boolean isRed(int pixel) {
        return Color.alpha(pixel) == 255 && Color.red(pixel) > 200 && Color.blue(pixel) < 50;
    }

    static boolean isBlue(int pixel) {
        return Color.alpha(pixel) == 255 && Color.blue(pixel) > 200 && Color.red(pixel) < 50;
    }
}
