/*
 * Tests the pack screen: opening it from the main list, how added and removed stickers show up
 * both in the db and in contents.json, the per-pack sticker limit, and the menu's remove and
 * add-to-WhatsApp actions. Two local helpers read one pack from each side: packFile reads
 * contents.json through StickerPackStore and stored reads the db. Comparing their lists with
 * equals checks both the content and the order. Sticker additions are chained through addSticker,
 * and each call returns the pack-screen intent that the next call or start takes.
 */
package com.telneza.sticker.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telneza.sticker.maker.createstickers.Activities.MainActivity;
import com.telneza.sticker.maker.createstickers.Activities.StickerPackActivity;
import com.telneza.sticker.maker.createstickers.model.Sticker;
import com.telneza.sticker.maker.createstickers.model.StickerPack;
import com.telneza.sticker.maker.createstickers.storage.StickerPackStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackScreenTest extends AppFlow {

    /** The image files that contents.json lists for the pack, or null when it is not there. */
    private List<String> packFile(String identifier) throws Exception {
        // The file is read afresh on every call, so it reflects every write made so far; the first
        // entry whose identifier matches exactly wins.
        JSONArray packs = new StickerPackStore(app).readContents().getJSONArray("sticker_packs");
        for (int i = 0; i < packs.length(); i++) {
            if (packs.getJSONObject(i).getString("identifier").equals(identifier)) {
                List<String> files = new ArrayList<>();
                JSONArray stickers = packs.getJSONObject(i).getJSONArray("stickers");
                for (int j = 0; j < stickers.length(); j++) {
                    files.add(stickers.getJSONObject(j).getString("image_file"));
                }
                return files;
            }
        }
        // Returns null rather than an empty list, which lets tests tell an absent pack from a pack
        // with no files.
        return null;
    }

    /**
     * Image file names in the order db.getStickers returns them, so equality with packFile also
     * checks the order.
     */
    private List<String> stored(StickerPack pack) {
        List<String> files = new ArrayList<>();
        for (Sticker sticker : db.getStickers(pack.getId(), pack.getIdentifier())) {
            files.add(sticker.getImageFile());
        }
        return files;
    }

    @Test
    public void aPackRowOpensItsStickersThreeARowWithEmojis() {
        // Four stickers put the fourth on a second row of the three-column grid checked below.
        seed("Cats", 4);
        MainActivity main = start(MainActivity.class, null);
        ((RecyclerView) main.findViewById(R.id.packs)).getChildAt(0).performClick();
        StickerPackActivity pack = start(StickerPackActivity.class, nextStarted(main));

        assertEquals("Cats", pack.getSupportActionBar().getTitle());
        RecyclerView stickers = pack.findViewById(R.id.stickers);
        assertEquals(3, ((GridLayoutManager) stickers.getLayoutManager()).getSpanCount());
        assertEquals(4, stickers.getChildCount());
        // The emoji text is compared as an escaped UTF-16 surrogate pair, so the fourth row must
        // hold exactly that one character.
        assertEquals("\uD83D\uDE00", ((TextView) stickers.getChildAt(3).findViewById(R.id.emojis)).getText().toString());
    }

    @Test
    public void addedStickersReachThePackFileFromTheThirdUpToThirty() throws Exception {
        Intent screen = addSticker(newPack("Cats", Color.RED), Color.BLUE);
        StickerPack pack = db.getPacks().get(0);
        // At this point the pack is not in contents.json at all; the next addition, which brings
        // it to three, must write the entry with every stored file.
        assertEquals(null, packFile(pack.getIdentifier()));
        screen = addSticker(screen, Color.GREEN);
        assertEquals(stored(pack), packFile(pack.getIdentifier()));
        assertEquals(3, packFile(pack.getIdentifier()).size());
        screen = addSticker(screen, Color.YELLOW);
        // The fourth sticker must rewrite the entry so that it still matches the db, now with four
        // files.
        assertEquals(stored(pack), packFile(pack.getIdentifier()));
        assertEquals(4, packFile(pack.getIdentifier()).size());

        StickerPackActivity shown = start(StickerPackActivity.class, screen);
        assertEquals(4, ((RecyclerView) shown.findViewById(R.id.stickers)).getChildCount());

        // Writing straight to the db brings the pack from 4 up to 30 stickers, with i running from
        // 4 to 29; the restarted screen must read the new count and toast the limit for both the
        // gallery and the camera button.
        for (int i = 4; i < 30; i++) {
            db.insertSticker(pack.getId(), "full" + i + ".webp", "");
        }
        shown = start(StickerPackActivity.class, screen);
        shown.findViewById(R.id.select).performClick();
        assertEquals(app.getString(R.string.sticker_limit_message), toast());
        shown.findViewById(R.id.capture).performClick();
        assertEquals(app.getString(R.string.sticker_limit_message), toast());
    }

    /**
     * Taps the sticker row, then the first row of the menu in the dialog that tap opened; this
     * relies on that dialog being the latest one shown.
     */
    private void remove(StickerPackActivity screen, int index) {
        tapRow((RecyclerView) screen.findViewById(R.id.stickers), index);
        tapRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.menu), 0);
    }

    @Test
    public void removingStickersRewritesThePackAndTheLastRemovesIt() throws Exception {
        // Four stickers, added as red, blue, green and yellow in that order.
        Intent screen = addSticker(addSticker(addSticker(newPack("Cats", Color.RED), Color.BLUE), Color.GREEN), Color.YELLOW);
        StickerPack pack = db.getPacks().get(0);
        List<String> before = stored(pack);
        StickerPackActivity shown = start(StickerPackActivity.class, screen);
        RecyclerView list = shown.findViewById(R.id.stickers);

        // Removing the third sticker must shrink the db, the adapter and the file together, and
        // the file must drop exactly that image.
        remove(shown, 2);
        assertEquals(3, stored(pack).size());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(stored(pack), packFile(pack.getIdentifier()));
        assertFalse(packFile(pack.getIdentifier()).contains(before.get(2)));

        // The new first sticker is blue, and the tray image is made from it.
        remove(shown, 0);
        // The tray sits in the pack's folder under packs; after the first sticker is removed it
        // must be remade from the new first one.
        File tray = new File(app.getFilesDir(), "packs/" + pack.getIdentifier() + "/tray_Cats.png");
        assertTrue(isBlue(BitmapFactory.decodeFile(tray.getPath()).getPixel(48, 48)));
        assertEquals(stored(pack), packFile(pack.getIdentifier()));

        // Removing the last two leaves nothing, so the pack must vanish from both the db and the
        // file, and the screen must go back to MainActivity and finish.
        remove(shown, 0);
        remove(shown, 0);
        assertTrue(db.getPacks().isEmpty());
        assertEquals(null, packFile(pack.getIdentifier()));
        assertEquals(MainActivity.class.getName(), nextStarted(shown).getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void theMenuRemovesThePackAndKeepsTheOthers() throws Exception {
        // The packs folder is made before the store writes under it, and both packs are then
        // entered in contents.json with their db stickers.
        new File(app.getFilesDir(), "packs").mkdirs();
        StickerPackStore store = new StickerPackStore(app);
        long dogs = seed("Dogs", 3);
        long cats = seed("Cats", 3);
        store.addPack("pack_Dogs", "Dogs", "tray_Dogs.png", db.getStickers(dogs, "pack_Dogs"));
        store.addPack("pack_Cats", "Cats", "tray_Cats.png", db.getStickers(cats, "pack_Cats"));

        StickerPackActivity screen = start(StickerPackActivity.class, packScreen(cats, "Cats"));
        // Removing Cats through the menu must leave Dogs untouched in the db and in the file,
        // where it keeps all three of its files.
        shadowOf(screen).clickMenuItem(R.id.remove);
        assertEquals(1, db.getPacks().size());
        assertEquals("Dogs", db.getPacks().get(0).getName());
        assertTrue(db.getStickers(cats, "pack_Cats").isEmpty());
        assertEquals(null, packFile("pack_Cats"));
        assertEquals(3, packFile("pack_Dogs").size());
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMenuAddsThePackToWhatsAppOrSaysItIsMissing() {
        long id = seed("Cats", 3);
        StickerPackActivity screen = start(StickerPackActivity.class, packScreen(id, "Cats"));

        // With checkActivities on, Robolectric throws when no activity matches an intent, so the
        // screen must handle a missing WhatsApp by toasting the error; with it off, the launch is
        // recorded.
        shadowOf(app).checkActivities(true);
        shadowOf(screen).clickMenuItem(R.id.add_whatsapp);
        assertEquals(app.getString(R.string.whatsapp_error_message), toast());

        shadowOf(app).checkActivities(false);
        shadowOf(screen).clickMenuItem(R.id.add_whatsapp);
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.intent.getAction());
        assertEquals(1000, add.requestCode);
        assertEquals("pack_Cats", add.intent.getStringExtra("sticker_pack_id"));
        // RESULT_OK for request 1000 marks the pack as published, after which the menu item only
        // toasts.
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertTrue(db.getPacks().get(0).isPublished());
        shadowOf(screen).clickMenuItem(R.id.add_whatsapp);
        assertEquals(app.getString(R.string.published_message), toast());
    }
}
