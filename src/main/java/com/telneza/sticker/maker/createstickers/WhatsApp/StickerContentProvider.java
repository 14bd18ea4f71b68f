/*
 * Serves the sticker packs listed in a JSON contents file through a read-only content provider.
 * readContents fills a cached pack array and file-level store link when the provider is created
 * and again on every update call, and every query and file open reads that cache. Queries are
 * routed by the UriMatcher either to cursors of pack metadata or to a cursor of one pack's sticker
 * file names. openAssetFile hands out a read-only descriptor only for a file the cached pack
 * lists. query, findPack and readContents all synchronize on the provider, so a reload cannot
 * replace the array while a query is reading it.
 */
package com.telneza.sticker.maker.createstickers.WhatsApp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.telneza.sticker.maker.createstickers.storage.StickerPackStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Serves the packs in files/packs/contents.json and their images in files/packs/<identifier>/ to
 * WhatsApp, in the columns and paths that WhatsApp reads.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * Every URI that the matcher accepts, and that StickerPackLoader builds, starts with this
     * authority.
     */
    public static final String AUTHORITY = "com.telneza.sticker.maker.createstickers.stickercontentprovider";
    public static final Uri METADATA_URI = Uri.parse("content://" + AUTHORITY + "/metadata");

    /**
     * Cursor column names are the provider's public contract: readers such as StickerPackLoader
     * look columns up by these exact strings, so renaming one breaks them.
     */
    public static final String STICKER_PACK_IDENTIFIER = "sticker_pack_identifier";
    public static final String STICKER_PACK_NAME = "sticker_pack_name";
    public static final String STICKER_PACK_PUBLISHER = "sticker_pack_publisher";
    public static final String STICKER_PACK_ICON = "sticker_pack_icon";
    public static final String ANDROID_PLAY_STORE_LINK = "android_play_store_link";
    public static final String IOS_APP_DOWNLOAD_LINK = "ios_app_download_link";
    public static final String PUBLISHER_EMAIL = "sticker_pack_publisher_email";
    public static final String PUBLISHER_WEBSITE = "sticker_pack_publisher_website";
    public static final String PRIVACY_POLICY = "sticker_pack_privacy_policy";
    public static final String LICENSE_AGREEMENT = "sticker_pack_license_agreement";
    public static final String STICKER_FILE_NAME = "sticker_file_name";
    public static final String STICKER_EMOJI = "sticker_emoji";

    /**
     * These are the codes the matcher returns. An unmatched URI gives NO_MATCH, which reaches the
     * default branches, and they throw.
     */
    private static final int METADATA = 1;
    private static final int METADATA_SINGLE_PACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        // The * wildcard matches exactly one segment, so metadata/pack1 is a single pack while
        // metadata/a/b matches nothing.
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        // This needs two segments, the pack identifier and then the file name. openAssetFile reads
        // them back as path segments 1 and 2.
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }

    /**
     * The array starts empty, so a query that runs after a failed read returns empty cursors
     * instead of failing.
     */
    private JSONArray packs = new JSONArray();
    private String playStoreLink = "";

    @Override
    public boolean onCreate() {
        // Returns true even when the contents file is missing, because readContents catches the
        // failure and leaves no packs.
        readContents();
        return true;
    }

    /**
     * A missing or unreadable contents.json leaves no packs.
     */
    private synchronized void readContents() {
        try {
            JSONObject contents = new StickerPackStore(getContext()).readContents();
            // A contents object without a sticker_packs array throws here and lands in the catch.
            packs = contents.getJSONArray("sticker_packs");
            // optString returns an empty string for a missing key, and every pack row then carries
            // that empty link.
            playStoreLink = contents.optString(ANDROID_PLAY_STORE_LINK);
        } catch (Exception e) {
            Log.d("Sticker Maker", "no packs in contents.json: " + e);
            // Both fields are reset, so a failed reload also drops the packs from an earlier
            // successful read.
            packs = new JSONArray();
            playStoreLink = "";
        }
    }

    /**
     * Scans the packs linearly and compares each one's identifier field; if identifiers repeat,
     * the first match wins, and null means there is no such pack. A pack entry with no identifier
     * throws JSONException.
     */
    private synchronized JSONObject findPack(String identifier) throws JSONException {
        for (int i = 0; i < packs.length(); i++) {
            if (packs.getJSONObject(i).getString("identifier").equals(identifier)) {
                return packs.getJSONObject(i);
            }
        }
        return null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            switch (MATCHER.match(uri)) {
                case METADATA:
                    MatrixCursor all = packCursor();
                    for (int i = 0; i < packs.length(); i++) {
                        addPackRow(all, packs.getJSONObject(i));
                    }
                    return all;
                case METADATA_SINGLE_PACK:
                    MatrixCursor one = packCursor();
                    // The last path segment is the pack identifier. An unknown identifier gives an
                    // empty cursor, not an error.
                    JSONObject pack = findPack(uri.getLastPathSegment());
                    if (pack != null) {
                        addPackRow(one, pack);
                    }
                    return one;
                case STICKERS:
                    MatrixCursor stickers = new MatrixCursor(new String[]{STICKER_FILE_NAME, STICKER_EMOJI});
                    JSONObject stickerPack = findPack(uri.getLastPathSegment());
                    if (stickerPack != null) {
                        // A pack that has no stickers array throws here, and the catch below
                        // rethrows it as IllegalStateException.
                        JSONArray files = stickerPack.getJSONArray("stickers");
                        for (int i = 0; i < files.length(); i++) {
                            // Each row pairs the image_file name with an empty emoji string.
                            stickers.addRow(new Object[]{files.getJSONObject(i).getString("image_file"), ""});
                        }
                    }
                    return stickers;
                default:
                    // stickers_asset URIs also land here, because files are served only through
                    // openAssetFile.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch (JSONException e) {
            // JSONException is checked, so it is wrapped in an unchecked exception, which query's
            // signature allows.
            throw new IllegalStateException("contents.json is malformed", e);
        }
    }

    private MatrixCursor packCursor() {
        // The column order here must match the value order in addPackRow, because
        // MatrixCursor.addRow takes its values by position.
        return new MatrixCursor(new String[]{STICKER_PACK_IDENTIFIER, STICKER_PACK_NAME, STICKER_PACK_PUBLISHER,
                STICKER_PACK_ICON, ANDROID_PLAY_STORE_LINK, IOS_APP_DOWNLOAD_LINK, PUBLISHER_EMAIL,
                PUBLISHER_WEBSITE, PRIVACY_POLICY, LICENSE_AGREEMENT});
    }

    private void addPackRow(MatrixCursor cursor, JSONObject pack) throws JSONException {
        // Only identifier and name are required. Publisher and tray image default to empty strings
        // through optString, the store link is the file-level one shared by all packs, and the
        // last five columns are always empty.
        cursor.addRow(new Object[]{pack.getString("identifier"), pack.getString("name"), pack.optString("publisher"),
                pack.optString("tray_image_file"), playStoreLink, "", "", "", "", ""});
    }

    /**
     * Opens stickers_asset/<identifier>/<file>, when that file is the pack's tray image or one of
     * its stickers.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKERS_ASSET) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        List<String> segments = uri.getPathSegments();
        // Segment 0 is stickers_asset, so segment 1 is the identifier and segment 2 the file name;
        // the matcher has already ensured there are exactly three segments.
        String identifier = segments.get(1);
        String fileName = segments.get(2);
        try {
            JSONObject pack = findPack(identifier);
            // A file opens only if contents.json names it as this pack's tray image or as one of
            // its stickers. For example, stickers_asset/pack1/a.webp opens only if pack1 lists
            // a.webp.
            boolean listed = pack != null && fileName.equals(pack.optString("tray_image_file"));
            // An unknown pack gets an empty array, so the loop is skipped and listed stays false.
            JSONArray stickers = pack == null ? new JSONArray() : pack.getJSONArray("stickers");
            // The loop stops at the first sticker whose image_file equals the requested name.
            for (int i = 0; i < stickers.length() && !listed; i++) {
                listed = fileName.equals(stickers.getJSONObject(i).getString("image_file"));
            }
            if (!listed) {
                throw new FileNotFoundException("Not in pack " + identifier + ": " + fileName);
            }
        } catch (JSONException e) {
            // A malformed JSON error is reported as a missing file, since FileNotFoundException is
            // the only checked exception this method declares.
            throw new FileNotFoundException("contents.json is malformed");
        }
        File file = new File(getContext().getFilesDir() + "/packs/" + identifier, fileName);
        // The descriptor covers the whole file, from offset 0 for file.length() bytes.
        // ParcelFileDescriptor.open throws FileNotFoundException if a listed file is not on disk.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                // dir types describe multi-row cursors and item types describe single-row cursors.
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKERS_ASSET:
                // The type is chosen by extension alone: a name ending in .png gives image/png,
                // and any other name, such as sticker0.webp, gives image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Re-reads contents.json; the activities call this before each pack load.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is written, so the call reports 0 rows changed; its only effect is refreshing
        // the cache.
        readContents();
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert and delete are both refused; packs change only by rewriting contents.json.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
