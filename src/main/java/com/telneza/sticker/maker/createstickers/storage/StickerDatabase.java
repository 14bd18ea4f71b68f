/*
 * Keeps sticker packs and their stickers in a local SQLite database named StickerMaker, at version
 * 2, in two tables linked by stickers.pack_id and packs._id. Each data method opens the database,
 * runs one insert, query, update or delete, and closes it again, so callers hold no connection
 * between calls. A pack starts unpublished and receives its tray image in a later update. getPacks
 * runs a getStickers query for each row to fill in the pack's sticker count.
 */
package com.telneza.sticker.maker.createstickers.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import com.telneza.sticker.maker.createstickers.model.Sticker;
import com.telneza.sticker.maker.createstickers.model.StickerPack;

public class StickerDatabase extends SQLiteOpenHelper {

    public StickerDatabase(Context context) {
        // When this version number is raised, SQLiteOpenHelper calls onUpgrade on existing
        // installs. A fresh install calls onCreate instead.
        super(context, "StickerMaker", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create sticker pack table
        db.execSQL("CREATE TABLE packs ( _id INTEGER PRIMARY KEY, identifier TEXT, name TEXT, tray_image TEXT, published INTEGER )");

        // Create sticker table
        db.execSQL("CREATE TABLE stickers ( _id INTEGER PRIMARY KEY, sticker TEXT, emojis TEXT, pack_id INTEGER )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading for initial version 2
        if (oldVersion < 2) {
            db.execSQL("DROP TABLE packs");
            onCreate(db);
        }
    }

    /**
     * Returns the row id from db.insert, or -1 if the insert fails. This id is the value later
     * passed as the pack id to insertSticker, publishPack, updateTrayImage and the delete methods.
     */
    public long insertPack(String identifier, String name) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("identifier", identifier);
        cv.put("name", name);
        // A new pack is unpublished, and tray_image stays null until updateTrayImage sets it. Only
        // publishPack changes the flag to 1.
        cv.put("published", 0);

        long id = db.insert("packs", null, cv);
        db.close();

        return id;
    }

    public List<StickerPack> getPacks() {
        List<StickerPack> packs = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM packs", null);

        if (cursor.moveToFirst()) {
            do {
                StickerPack pack = new StickerPack();
                pack.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                pack.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));
                pack.setName(cursor.getString(cursor.getColumnIndex("name")));
                pack.setTrayImage(cursor.getString(cursor.getColumnIndex("tray_image")));

                // Any stored value other than 1 maps to unpublished.
                if (cursor.getInt(cursor.getColumnIndex("published")) == 1) {
                    pack.setPublished(true);
                } else {
                    pack.setPublished(false);
                }

                // The count is the size of a full sticker query for each pack, so loading N packs
                // runs N extra queries.
                pack.setStickerCount(getStickers(
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("identifier"))
                ).size());

                packs.add(pack);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return packs;
    }

    public void publishPack(long packId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("published", 1);
        db.update("packs", cv, "_id =? ", new String[] {String.valueOf(packId)});
        db.close();
    }

    public void updateTrayImage(long packId, String trayImage) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("tray_image", trayImage);
        db.update("packs", cv, "_id =? ", new String[] {String.valueOf(packId)});
        db.close();
    }

    public void insertSticker(long pack_id, String sticker, String emojis) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("pack_id", pack_id);
        cv.put("sticker", sticker);
        cv.put("emojis", emojis);

        db.insert("stickers", null, cv);
        db.close();
    }

    /**
     * The stickers table does not store the pack identifier, so it is copied onto each Sticker.
     * The adapter can then build the image path without another lookup.
     */
    public List<Sticker> getStickers(long pack_id, String identifier) {
        List<Sticker> stickers = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM stickers WHERE pack_id =?", new String[] {String.valueOf(pack_id)});

        if (cursor.moveToFirst()) {
            do {
                Sticker sticker = new Sticker();
                sticker.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                sticker.setPackIdentifier(identifier);
                sticker.setImageFile(cursor.getString(cursor.getColumnIndex("sticker")));
                sticker.setEmojis(cursor.getString(cursor.getColumnIndex("emojis")));

                stickers.add(sticker);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return stickers;
    }

    /**
     * Removes only the packs row. The sticker rows with this pack_id remain until
     * deleteStickersOfPack is called with the same id.
     */
    public void deletePack(long pack_id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("packs", "_id =? ", new String[] {String.valueOf(pack_id)});
        db.close();
    }

    public void deleteStickersOfPack(long pack_id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("stickers", "pack_id =? ", new String[] {String.valueOf(pack_id)});
        db.close();
    }

    public void deleteSticker(long sticker_id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("stickers", "_id =? ", new String[] {String.valueOf(sticker_id)});
        db.close();
    }
}
