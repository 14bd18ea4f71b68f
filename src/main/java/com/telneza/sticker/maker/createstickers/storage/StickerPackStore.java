/*
 * Maintains a JSON index of packs: one object with a store link and a sticker_packs array, where
 * each entry lists a pack's identifier, name, publisher, tray image and sticker image files. The
 * constructor creates the file if it is absent. addPack and removePack each read the whole file
 * through readContents, change the array in memory and write the file back in full. Packs are
 * matched by their identifier string.
 */
package com.telneza.sticker.maker.createstickers.storage;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import com.telneza.sticker.maker.createstickers.model.Sticker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *      Reads and writes the contents.json file in the packs folder.
 */

public class StickerPackStore {

    private File contentsFile;

    public StickerPackStore(Context context) {

        try {
            String dir = String.valueOf(context.getFilesDir());
            contentsFile = new File(dir + "/packs", "contents.json");

            // On first use the file gets an empty sticker_packs array, so later reads find the key
            // that addPack and removePack look up. Any failure here is printed and swallowed.
            if (!contentsFile.exists()) {
                contentsFile.createNewFile();

                JSONObject dummyContents = new JSONObject();
                dummyContents.put("android_play_store_link", "https://play.google.com/store/apps/details?id=com.telneza.sticker.maker");
                dummyContents.put("sticker_packs", new JSONArray());
                String contents = dummyContents.toString();
                Log.d("Sticker Maker", "contents.json: " + contents);

                BufferedWriter writer = new BufferedWriter(new FileWriter(contentsFile));
                writer.write(contents);
                writer.flush();
                writer.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the lines without separators, which JSON tolerates because whitespace between tokens
     * carries no meaning. The whole file is then parsed as one object.
     */
    public JSONObject readContents() throws IOException, JSONException {
        String contents = "";
        BufferedReader reader = new BufferedReader(new FileReader(contentsFile));

        String line = null;
        while ((line = reader.readLine()) != null) {
            contents += line;
        }

        reader.close();

        return new JSONObject(contents);
    }

    public void removePack(String identifier) throws IOException, JSONException {
        JSONObject existingContents = readContents();
        JSONArray packsArray = existingContents.getJSONArray("sticker_packs");
        JSONArray updatedArray = new JSONArray();

        // Keeps every entry whose identifier differs, so all entries with the given identifier are
        // dropped together. An unknown identifier leaves the array unchanged, but the file is
        // still rewritten.
        for (int i = 0; i < packsArray.length(); i++) {
            JSONObject packObject = packsArray.getJSONObject(i);
            if (!identifier.equals(packObject.getString("identifier"))) {
                updatedArray.put(packObject);
            }
        }

        existingContents.put("sticker_packs", updatedArray);

        String contents = existingContents.toString();
        Log.d("Sticker Maker", "contents.json: " + contents);

        // FileWriter without append truncates the file, so the new text replaces the old contents
        // completely.
        BufferedWriter writer = new BufferedWriter(new FileWriter(contentsFile));
        writer.write(contents);
        writer.flush();
        writer.close();
    }

    /**
     * Appends a new entry without checking for an existing one, so adding the same identifier
     * twice gives two entries, and removePack would then drop both. Each sticker entry gets only
     * its image_file.
     */
    public void addPack(String identifier, String name, String trayImage, List<Sticker> stickers) throws IOException, JSONException {
        JSONObject existingContents = readContents();
        JSONArray packsArray = existingContents.getJSONArray("sticker_packs");

        JSONObject packObject = new JSONObject();
        packObject.put("identifier", identifier);
        packObject.put("name", name);
        packObject.put("publisher", "Sticker Studio for WhatsApp");
        packObject.put("tray_image_file", trayImage);

        JSONArray stickersArray = new JSONArray();

        for (Sticker sticker : stickers) {
            JSONObject stickerObject = new JSONObject();
            stickerObject.put("image_file", sticker.getImageFile());
            stickersArray.put(stickerObject);
        }

        packObject.put("stickers", stickersArray);

        packsArray.put(packObject);

        String contents = existingContents.toString();
        Log.d("Sticker Maker", "contents.json: " + contents);

        BufferedWriter writer = new BufferedWriter(new FileWriter(contentsFile));
        writer.write(contents);
        writer.flush();
        writer.close();
    }
}
