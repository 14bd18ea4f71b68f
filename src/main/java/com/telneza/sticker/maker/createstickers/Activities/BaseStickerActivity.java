/*
 * Base activity that prepares shared storage and loads sticker packs for its subclasses. Its
 * onCreate opens the sticker database, the pack file store and the "stickerstudio" preferences
 * with an editor, sends an empty update to the sticker content provider, and then starts a
 * background task that fetches every pack and registers each one. Subclasses can use these fields
 * only after calling super.onCreate. addToWhatsApp asks WhatsApp to enable a pack, and the answer
 * comes back through the caller's onActivityResult under the given request code. showErrorDialog
 * ends the activity once the user confirms.
 */
package com.telneza.sticker.maker.createstickers.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.facebook.soloader.SoLoader;
import com.telneza.sticker.maker.R;
import com.telneza.sticker.maker.createstickers.WhatsApp.StickerPackLoader;
import com.telneza.sticker.maker.createstickers.WhatsApp.WhatsAppRegistrar;
import com.telneza.sticker.maker.createstickers.model.PackBundle;
import com.telneza.sticker.maker.createstickers.storage.StickerDatabase;
import com.telneza.sticker.maker.createstickers.storage.StickerPackStore;

import java.util.ArrayList;

public class BaseStickerActivity extends AppCompatActivity {

    /**
     * All four handles stay null until onCreate assigns them.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public StickerDatabase stickerDatabase;
    public StickerPackStore stickerPackFiles;


    /**
     * The result arrives in onActivityResult with requestCode; if no installed app handles the
     * action, only a long toast is shown and no result is delivered.
     */
    public void addToWhatsApp(String identifier, String name, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id",String.valueOf(identifier));
        intent.putExtra("sticker_pack_authority","com.telneza.sticker.maker.createstickers.stickercontentprovider");
        // A trailing space is appended to the pack name before it is sent.
        intent.putExtra("sticker_pack_name",name + " ");
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.whatsapp_error_message, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The dialog's only button dismisses it and then finishes this activity, so "Try again" leaves
     * the screen.
     */
    public void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Something went wrong, please try again")
                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Produces a pair of error message and packs: on success the first element is null and the
     * second is the fetched list; on any failure the second is null.
     */
    private class PackLoadTask extends AsyncTask<Void, Void, Pair<String, ArrayList<PackBundle>>> {
        private Context context;

        private PackLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Pair<String, ArrayList<PackBundle>> doInBackground(Void... v) {
            try {
                // With no context nothing can be fetched, so a fixed error message is returned
                // instead.
                if (context == null) {
                    return new Pair<>("could not fetch sticker packs", null);
                }
                ArrayList<PackBundle> packs = StickerPackLoader.fetchStickerPacks(context);
                // An empty list counts as a failure, so registration never runs on zero packs.
                if (packs.size() == 0) {
                    return new Pair<>("could not find any packs", null);
                }
                // Each fetched pack is registered in turn; one throwing stops the loop and ends up
                // in the catch below.
                for (PackBundle pack : packs) {
                    WhatsAppRegistrar.registerStickerPack(context, pack);
                }
                return new Pair<>(null, packs);
            } catch (Throwable th) {
                Log.e("EntryActivity", "error fetching sticker packs", th);
                return new Pair<>(th.getMessage(), null);
            }
        }

        /**
         * Receives the pair on the main thread, passed on by onPostExecute.
         */
        protected void onLoadFinished(Pair<String, ArrayList<PackBundle>> data) {

        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<PackBundle>> data) {
            onLoadFinished(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // These four assignments must run before anything a subclass does after super.onCreate,
        // since subclasses read the fields directly.
        stickerDatabase = new StickerDatabase(this);
        stickerPackFiles = new StickerPackStore(this);
        preferences = getSharedPreferences("stickerstudio",MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Updates the provider's root URI with no values, selection or arguments;
        // ContentResolver.update is synchronous, so this finishes before the pack load starts.
        getContentResolver().update(
                new Uri.Builder().scheme("content").authority("com.telneza.sticker.maker.createstickers.stickercontentprovider").build(), null, null, null);
        // Runs on a background thread with this activity as the context.
        new PackLoadTask(this).execute();

        try {
            // A failed SoLoader initialisation is only printed, and activity creation goes on.
            SoLoader.init(this,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
