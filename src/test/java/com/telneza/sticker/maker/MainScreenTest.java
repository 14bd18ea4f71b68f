/*
 * Drives the main screen, the result screen and the Escolher chooser under Robolectric, and checks
 * each one through the views, intents, toasts, dialogs and database rows it leaves behind. Each
 * test builds its state with the inherited helpers and the shared app and db, starts an activity
 * and clicks its views. It then reads back what the screen launched. Permission prompts are
 * answered by hand through onRequestPermissionsResult, and results are delivered through
 * receiveResult, so the tests fix the order of prompts and the request codes the screens must use.
 * Global state such as SDK_INT and granted permissions is set just before the click that depends
 * on it.
 */
package com.telneza.sticker.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telneza.sticker.maker.createstickers.Activities.EditorActivity;
import com.telneza.sticker.maker.createstickers.Activities.MainActivity;
import com.telneza.sticker.maker.createstickers.Activities.ResultActivity;
import com.telneza.sticker.maker.createstickers.Escolher;
import com.telneza.sticker.maker.createstickers.viewholder.StickerPackViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppFlow {

    /**
     * Paired with the inherited STORAGE permission so the camera test can deny both and then grant
     * them one at a time.
     */
    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * Searches from the window's decor view rather than the content view, so it also finds a view
     * added straight to the decor view on top of the layout; callers count the result, 1 while the
     * intro shows and 0 once it is gone.
     */
    private static ArrayList<View> intro(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Create Your Own Stickers", View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /**
     * Consumes the next started intent, so it must be called once per expected launch; an absent
     * is_tray_image extra falls back to false and fails, and the data extra must equal the very
     * Uri given.
     */
    private static void assertOpensTheEditorInTrayMode(MainActivity main, Uri image) {
        Intent editor = nextStarted(main);
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("is_tray_image", false));
        assertEquals(image, editor.getParcelableExtra("data"));
    }

    @Test
    public void startListsThePacksWithTheAdAndTheIntroOnce() throws Exception {
        long id = seed("Cats", 2);
        // Gives the row a tray file to load, so the drawable check below has something to find;
        // Files.copy throws if the file already exists, so this relies on a fresh files directory.
        File tray = new File(app.getFilesDir(), "packs/pack_Cats/tray_Cats.png");
        tray.getParentFile().mkdirs();
        Files.copy(new File(image(Color.RED, Color.RED).getPath()).toPath(), tray.toPath());

        MainActivity main = start(MainActivity.class, null);
        RecyclerView packs = main.findViewById(R.id.packs);
        // One seeded pack gives exactly one row, and the count text must match the 2 passed to
        // seed.
        assertEquals(1, packs.getChildCount());
        StickerPackViewHolder row = (StickerPackViewHolder) packs.findViewHolderForAdapterPosition(0);
        assertNotNull(row.trayImage.getDrawable());
        assertEquals("Cats", row.name.getText().toString());
        assertEquals("2 sticker(s)", row.stickerCount.getText().toString());
        assertEquals(View.VISIBLE, row.actionButton.getVisibility());
        assertNotNull(main.findViewById(R.id.adView));

        // The intro must show exactly once on first start; clicking the parent of its text
        // dismisses it, and a second, fresh MainActivity must not show it again, so the shown-once
        // flag has to outlive the activity instance.
        ArrayList<View> intro = intro(main);
        assertEquals(1, intro.size());
        ((View) intro.get(0).getParent()).performClick();
        assertEquals(0, intro(main).size());
        assertEquals(0, intro(start(MainActivity.class, null)).size());
    }

    @Test
    public void galleryOpensTheEditorInTrayModeUnderTheTenPackLimit() throws Exception {
        // Nine packs leave room for exactly one more under the ten-pack limit that is checked
        // later.
        for (int i = 0; i < 9; i++) {
            seed("P" + i, 0);
        }
        // The controller is kept so the same instance can be taken through stop and restart
        // further down.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Runtime permissions are asked from API 23 on.
        int sdk = Build.VERSION.SDK_INT;
        // Set to 23 so the click takes the runtime-permission path; even with storage denied, the
        // gallery pick must start at once with request code 201.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        shadowOf(app).denyPermissions(STORAGE);
        main.findViewById(R.id.select).performClick();
        // Put back right after the click so later steps and other tests see the real SDK level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertEquals(201, shadowOf(main).getNextStartedActivityForResult().requestCode);
        Uri picked = image(Color.RED, Color.BLUE);
        // Once the image has been picked, the next launch must be the editor in tray mode,
        // carrying that same Uri.
        pick(main, picked);
        assertOpensTheEditorInTrayMode(main, picked);

        // The editor made the tenth pack; back on this screen the list and the limit know it.
        seed("P9", 0);
        // No new activity is built here, so the count can only go from 9 to 10 if the screen
        // reloads its list somewhere in restart, start or resume.
        screen.pause().stop().restart().start().resume();
        assertEquals(10, ((RecyclerView) main.findViewById(R.id.packs)).getAdapter().getItemCount());
        // With ten packs, both buttons must toast the limit instead of launching anything.
        main.findViewById(R.id.select).performClick();
        assertEquals(app.getString(R.string.stickerpack_limit_message), toast());
        main.findViewById(R.id.capture).performClick();
        assertEquals(app.getString(R.string.stickerpack_limit_message), toast());
        // The gallery and editor launches were already consumed above, so null proves neither
        // limited click started an activity for result.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void cameraAsksStorageThenCameraAndOpensTheEditorWithTheShot() {
        // Registers a camera activity with an image-capture filter and the default category, the
        // category that implicit intents need in order to resolve, so the capture intent has a
        // handler.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(camera, capture);
        // Both permissions start out denied, so the click has to ask for each in turn.
        shadowOf(app).denyPermissions(STORAGE, CAMERA);

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.findViewById(R.id.capture).performClick();
        // Storage is asked first with code 200, and camera only afterwards with code 100; the
        // shadow grant comes before each callback so permission checks agree with the result,
        // where 0 is PERMISSION_GRANTED.
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(200, new String[]{STORAGE}, new int[]{0});
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(CAMERA);
        main.onRequestPermissionsResult(100, new String[]{CAMERA}, new int[]{0});

        // The capture launch uses request code 1 and must carry an EXTRA_OUTPUT Uri for the photo.
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(1, shot.requestCode);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // The system may recreate this screen while the camera is in front.
        main = screen.recreate().get();
        // The result goes to the recreated instance, yet the editor must receive the Uri chosen
        // before recreation, so that Uri has to survive it.
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertOpensTheEditorInTrayMode(main, output);
    }

    @Test
    public void theRowButtonAddsAPackOfThreeToWhatsAppOnce() {
        // Seeding order sets the row order: Few, with 2 stickers, is row 0 and Cats is row 1, as
        // the db index 1 below confirms.
        seed("Few", 2);
        long id = seed("Cats", 3);
        MainActivity main = start(MainActivity.class, null);
        RecyclerView packs = main.findViewById(R.id.packs);

        // Two stickers are below the minimum of three, so the click only toasts.
        packs.getChildAt(0).findViewById(R.id.actionButton).performClick();
        assertEquals(app.getString(R.string.minimum_message), toast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        packs.getChildAt(1).findViewById(R.id.actionButton).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        // Request code 1000, the pack id, the provider authority and the name are compared
        // exactly, the name including its trailing space.
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.intent.getAction());
        assertEquals(1000, add.requestCode);
        assertEquals("pack_Cats", add.intent.getStringExtra("sticker_pack_id"));
        assertEquals("com.telneza.sticker.maker.createstickers.stickercontentprovider", add.intent.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats ", add.intent.getStringExtra("sticker_pack_name"));
        // A RESULT_OK answer to 1000 must mark the pack as published in the db; a second tap then
        // toasts instead of launching.
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertTrue(db.getPacks().get(1).isPublished());

        packs.getChildAt(1).findViewById(R.id.actionButton).performClick();
        assertEquals(app.getString(R.string.published_message), toast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void resultShowsTheBitmapWithTheCloseIcon() {
        // sameAs compares size, config and pixels, so the screen must show a bitmap equal to the
        // one passed in the data extra.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        ResultActivity result = start(ResultActivity.class, new Intent(app, ResultActivity.class).putExtra("data", bitmap));
        ImageView shown = result.findViewById(R.id.result);
        assertTrue(bitmap.sameAs(((BitmapDrawable) shown.getDrawable()).getBitmap()));
        // Only the home-as-up bit is tested, so any other display options may be set as well.
        assertTrue((result.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void escolherClosesOrOpensTheEditorWithNoImage() {
        Escolher escolher = start(Escolher.class, null);
        // The first child under the content root is the button group: child 1 must finish the
        // screen and open the editor, child 0 must only finish it.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) escolher.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        assertTrue(escolher.isFinishing());
        Intent editor = nextStarted(escolher);
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor is started from that intent, which carries no image, and must answer with an
        // error dialog showing this exact message.
        start(EditorActivity.class, editor);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("Something went wrong, please try again", shadowOf(error).getMessage().toString());

        escolher = start(Escolher.class, null);
        buttons = (ViewGroup) ((ViewGroup) escolher.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        assertTrue(escolher.isFinishing());
    }
}
