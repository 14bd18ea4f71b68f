/*
 * Tests the content provider that serves packs to WhatsApp, the loader that reads packs back
 * through it, and the checks the registrar makes. packOfThree builds a pack through the app's own
 * screens and stores it in the pack and stickers fields, so the tests that use those fields must
 * call it first. The provider is reached through the application's ContentResolver with URIs built
 * on PROVIDER. The tests call update on its root URI after contents.json changes and before
 * reading the changed data again.
 */
package com.telneza.sticker.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;

import com.telneza.sticker.maker.createstickers.Activities.StickerPackActivity;
import com.telneza.sticker.maker.createstickers.WhatsApp.StickerPackLoader;
import com.telneza.sticker.maker.createstickers.WhatsApp.WhatsAppRegistrar;
import com.telneza.sticker.maker.createstickers.model.PackBundle;
import com.telneza.sticker.maker.createstickers.model.Sticker;
import com.telneza.sticker.maker.createstickers.model.StickerFile;
import com.telneza.sticker.maker.createstickers.model.StickerPack;
import com.telneza.sticker.maker.createstickers.storage.StickerPackStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppTest extends AppFlow {

    private static final String PROVIDER = "content://com.telneza.sticker.maker.createstickers.stickercontentprovider/";

    /**
     * A field initializer, so it runs after the base class's own field setup and needs app to be
     * usable by then.
     */
    private final ContentResolver resolver = app.getContentResolver();
    private StickerPack pack;
    private List<Sticker> stickers;

    /** A pack of three made through the app; the pack screen's start refreshes the provider. */
    private void packOfThree() throws Exception {
        // Builds three stickers, red, blue and green; starting the pack screen is what gets the
        // provider's data up to date before the queries.
        start(StickerPackActivity.class, addSticker(addSticker(newPack("Cats", Color.RED), Color.BLUE), Color.GREEN));
        pack = db.getPacks().get(0);
        stickers = db.getStickers(pack.getId(), pack.getIdentifier());
    }

    private File file(String name) {
        // The path of a named file inside the pack's own folder, used to compare served bytes and
        // reported sizes with what is on disk.
        return new File(app.getFilesDir(), "packs/" + pack.getIdentifier() + "/" + name);
    }

    @Test
    public void theProviderServesAPackOfThreeAndItsFiles() throws Exception {
        packOfThree();
        // The metadata cursor must hold exactly one row for the single pack, with the tray and the
        // store link in their own columns.
        try (Cursor metadata = resolver.query(Uri.parse(PROVIDER + "metadata"), null, null, null, null)) {
            assertEquals(1, metadata.getCount());
            metadata.moveToFirst();
            assertEquals(pack.getIdentifier(), metadata.getString(metadata.getColumnIndex("sticker_pack_identifier")));
            assertEquals("Cats", metadata.getString(metadata.getColumnIndex("sticker_pack_name")));
            assertEquals("tray_Cats.png", metadata.getString(metadata.getColumnIndex("sticker_pack_icon")));
            assertEquals("https://play.google.com/store/apps/details?id=com.telneza.sticker.maker",
                    metadata.getString(metadata.getColumnIndex("android_play_store_link")));
        }
        try (Cursor files = resolver.query(Uri.parse(PROVIDER + "stickers/" + pack.getIdentifier()), null, null, null, null)) {
            assertEquals(3, files.getCount());
            // Each moveToNext keeps the cursor in step with the db list, so the rows must come in
            // the db's order.
            for (Sticker sticker : stickers) {
                files.moveToNext();
                assertEquals(sticker.getImageFile(), files.getString(files.getColumnIndex("sticker_file_name")));
            }
        }
        String file = stickers.get(0).getImageFile();
        // The served stream must be byte-for-byte the file on disk.
        try (InputStream served = resolver.openInputStream(Uri.parse(PROVIDER + "stickers_asset/" + pack.getIdentifier() + "/" + file))) {
            assertArrayEquals(Files.readAllBytes(file(file).toPath()), served.readAllBytes());
        }
    }

    @Test
    public void theLoaderFetchesThePackAndTheRegistrarRefusesTwoStickers() throws Exception {
        packOfThree();
        ArrayList<PackBundle> fetched = StickerPackLoader.fetchStickerPacks(app);
        assertEquals(1, fetched.size());
        PackBundle bundle = fetched.get(0);
        assertEquals(pack.getIdentifier(), bundle.identifier);
        assertEquals("tray_Cats.png", bundle.trayImageFile);
        assertEquals(3, bundle.getStickers().size());
        for (StickerFile sticker : bundle.getStickers()) {
            // Each reported size must equal the file's length in bytes.
            assertEquals(file(sticker.imageFileName).length(), sticker.size);
        }
        // Three stickers with a tray must pass without an exception.
        WhatsAppRegistrar.registerStickerPack(app, bundle);

        StickerPackStore store = new StickerPackStore(app);
        store.removePack(pack.getIdentifier());
        // The entry is rewritten with only the first two stickers, and the provider is refreshed,
        // so the loader returns a two-sticker pack.
        store.addPack(pack.getIdentifier(), "Cats", "tray_Cats.png", stickers.subList(0, 2));
        resolver.update(Uri.parse(PROVIDER), null, null, null);
        PackBundle two = StickerPackLoader.fetchStickerPacks(app).get(0);
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> WhatsAppRegistrar.registerStickerPack(app, two));
        // The registrar refuses it, and its message must name the pack.
        assertTrue(refused.getMessage().contains(pack.getIdentifier()));
    }

    @Test
    public void theProviderAnswersNoPacksAndRefusesWhatItDoesNotServe() throws Exception {
        // No contents.json yet.
        resolver.update(Uri.parse(PROVIDER), null, null, null);
        // With no pack file yet, the loader must return an empty list rather than fail.
        assertTrue(StickerPackLoader.fetchStickerPacks(app).isEmpty());

        packOfThree();
        // An unknown path is refused with IllegalArgumentException, and asking for contents.json
        // through the asset path must fail to open.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse(PROVIDER + "packs"), null, null, null, null));
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(Uri.parse(PROVIDER + "stickers_asset/" + pack.getIdentifier() + "/contents.json")));
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(Uri.parse(PROVIDER + "metadata"), null));
        // The type follows the file asked for: stickers are served as webp and the tray as png.
        assertEquals("image/webp", resolver.getType(Uri.parse(PROVIDER + "stickers_asset/" + pack.getIdentifier() + "/" + stickers.get(0).getImageFile())));
        assertEquals("image/png", resolver.getType(Uri.parse(PROVIDER + "stickers_asset/" + pack.getIdentifier() + "/tray_Cats.png")));
    }

    @Test
    public void theRegistrarRefusesPacksWhatsAppWouldNot() {
        // Each bundle breaks exactly one rule, so each expected exception can come only from that
        // rule: a blank tray, 31 stickers (one over 30), and blank sticker file names.
        List<StickerFile> three = Collections.nCopies(3, new StickerFile("a.webp", "", 1));
        PackBundle noTray = new PackBundle("p", "Cats", "", "", "", "", "", "");
        noTray.setStickers(three);
        assertThrows(IllegalStateException.class, () -> WhatsAppRegistrar.registerStickerPack(app, noTray));

        PackBundle tooMany = new PackBundle("p", "Cats", "", "", "", "", "", "");
        tooMany.setTrayImageFile("tray.png");
        tooMany.setStickers(Collections.nCopies(31, three.get(0)));
        assertThrows(IllegalStateException.class, () -> WhatsAppRegistrar.registerStickerPack(app, tooMany));

        PackBundle noFile = new PackBundle("p", "Cats", "", "", "", "", "", "");
        noFile.setTrayImageFile("tray.png");
        noFile.setStickers(Collections.nCopies(3, new StickerFile("", "", 1)));
        assertThrows(IllegalStateException.class, () -> WhatsAppRegistrar.registerStickerPack(app, noFile));
    }
}
