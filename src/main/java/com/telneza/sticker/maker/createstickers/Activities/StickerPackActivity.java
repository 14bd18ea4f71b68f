/*
 * Screen for one sticker pack that shows its stickers in a three-column grid, adds images from the
 * camera or gallery, removes stickers or the whole pack, and submits the pack to WhatsApp. The
 * pack's name, id, identifier, published flag and tray image come from the launching intent, and
 * its stickers are read from the database in onCreate. A camera or gallery pick returns through
 * onActivityResult under code 1 or 2, which forwards the pack extras and the image URI to
 * EditorActivity and finishes this screen. Permission requests use codes 100, 200 and 201 and
 * continue in onRequestPermissionsResult. The gallery button first shows a loaded interstitial ad
 * and records pendingAction, so that onAdClosed can carry on to the gallery.
 */
package com.telneza.sticker.maker.createstickers.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telneza.sticker.maker.R;
import com.telneza.sticker.maker.createstickers.Views.EditorView;
import com.telneza.sticker.maker.createstickers.adapter.MenuAdapter;
import com.telneza.sticker.maker.createstickers.adapter.StickerAdapter;
import com.telneza.sticker.maker.createstickers.model.MenuEntry;
import com.telneza.sticker.maker.createstickers.model.Sticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongConstant")
public class StickerPackActivity extends BaseStickerActivity {

    private EditorView editorView;
    /**
     * Action to run when the interstitial closes: 1 opens the gallery after the limit and
     * permission checks, and 0 does nothing.
     */
    private int pendingAction;
    private InterstitialAd interstitialAd;
    private AdView adView;
    private String packName;
    /**
     * Database row id of the pack; it is 0 when the intent lacks the "id" extra.
     */
    private long packId;
    /**
     * Names the pack's directory under files/packs and is the id sent to WhatsApp.
     */
    private String packIdentifier;
    /**
     * Bare file name of the tray image inside the pack directory; it is replaced when the first
     * sticker is removed.
     */
    private String trayImage;
    private List<Sticker> stickers;
    private boolean published;
    /**
     * MediaStore row the camera writes into; it is kept across recreation by the saved-state
     * methods.
     */
    private Uri cameraImageUri;

    /**
     * Called during setup and again after every ad closes, so a fresh ad can be ready for the next
     * gallery tap.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Writes the bitmap as a PNG at quality 100 to files/packs/<identifier>/tray_<name>.png,
     * creating the directories if needed, and returns only the file name, for example
     * "tray_Cats.png" for name "Cats". FileOutputStream truncates, so an existing tray is
     * overwritten. I/O errors are printed and the name is returned anyway.
     */
    public String saveTrayImage(String identifier, String name, Bitmap image) {

        String filesDir = String.valueOf(getFilesDir());
        File packDir = new File(filesDir + "/packs",identifier);
        if (!packDir.exists()) {
            packDir.mkdirs();
        }

        String trayImage = "tray" + "_" + name + ".png";
        File file = new File(packDir, trayImage);

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            OutputStream fOut = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trayImage;
    }
    /**
     * Does nothing below API 23 or when the permission is already held; otherwise the answer
     * arrives in onRequestPermissionsResult under code.
     */
    public void requestPermission(String permission, int code){
        // Runtime permissions exist from API 23 on
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{permission}, code);
        }
    }

    /**
     * Inserts an image row first, so the camera has a URI to write the full-size photo to. The URI
     * is kept in a field because the result handler reads it from there rather than from the
     * returned intent. If no camera app resolves, nothing is launched, but the row has still been
     * inserted.
     */
    public void openCamera() {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Whatsapp sticker");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your camera");
        cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraIntent, 1);
        }
    }

    /**
     * Opens a chooser for any image type; the pick returns under request code 1.
     */
    public void openGallery() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.label_select)), 2);
    }


    /**
     * Codes 1 and 2 come from openCamera and openGallery, and 1000 comes from addToWhatsApp.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent;
        switch (requestCode) {
            case 1:
                // The photo is at cameraImageUri, so the returned intent is not read here.
                if (resultCode == RESULT_OK) {
                    intent = new Intent(StickerPackActivity.this, EditorActivity.class);
                    intent.putExtra("name", packName);
                    intent.putExtra("id", packId);
                    intent.putExtra("pack_identifier", packIdentifier);
                    intent.putExtra("published", published);
                    intent.putExtra("tray_image", trayImage);
                    intent.putExtra("is_tray_image",false);
                    intent.putExtra("from_camera", true);
                    intent.putExtra("data",cameraImageUri);
                    startActivity(intent);
                    finish();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The gallery delivers the picked image's URI in the result intent.
                    Uri imageUri = data.getData();
                    intent = new Intent(StickerPackActivity.this, EditorActivity.class);
                    intent.putExtra("name", packName);
                    intent.putExtra("id", packId);
                    intent.putExtra("pack_identifier", packIdentifier);
                    intent.putExtra("published", published);
                    intent.putExtra("tray_image", trayImage);
                    intent.putExtra("is_tray_image",false);
                    intent.putExtra("from_camera", false);
                    intent.putExtra("data",imageUri);
                    startActivity(intent);
                    finish();
                }
                break;
            case 1000:
                // Result of the WhatsApp "add sticker pack" request
                if (resultCode == RESULT_OK) {
                    // The flag is set so that a later tap on the menu item shows the published
                    // message instead of sending the pack again.
                    published = true;
                    stickerDatabase.publishPack(packId);
                    // The ad shown here has no gallery to open when it is closed.
                    pendingAction = 0;
                    if(interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickerpack);

        trayImage = getIntent().getStringExtra("tray_image");
        packName = getIntent().getStringExtra("name");
        packId = getIntent().getLongExtra("id", 0);
        packIdentifier = getIntent().getStringExtra("pack_identifier");
        published = getIntent().getBooleanExtra("published", false);
        // Created without being attached to the layout; it is used only for createTrayImage when
        // the first sticker is removed.
        editorView = new EditorView(this, null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(packName);

        // This list is shared with the grid adapter, so removals made here appear in the grid once
        // the adapter is notified.
        stickers = stickerDatabase.getStickers(packId, packIdentifier);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);

        // Any exception while setting up the interstitial is ignored, so the rest of the screen is
        // still built.
        try {
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded(){
                }
                @SuppressLint("WrongConstant")
                @Override
                public void onAdClosed() {
                    // Run the action that was postponed while the ad was shown
                    if(pendingAction == 1) {
                        // A pack holds at most 30 stickers; this check, like the buttons' own
                        // checks, rejects a 31st.
                        if (stickers.size() < 30) {
                            if (ContextCompat.checkSelfPermission(StickerPackActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                                openGallery();
                            } else {
                                Toast.makeText(StickerPackActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                                requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 201);
                            }
                        } else {
                            Toast.makeText(StickerPackActivity.this, R.string.sticker_limit_message, Toast.LENGTH_SHORT).show();

                        }
                    } else if(pendingAction == 2 || pendingAction == 3) {

                    }
                    // Loads a new ad after each close, whatever pendingAction was.
                    loadInterstitialAd();
                }
            });
            loadInterstitialAd();
        } catch (Exception e) {

        }

        RecyclerView recyclerView = findViewById(R.id.stickers);
        recyclerView.setHasFixedSize(true);
        // The grid has three columns and scrolls vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        final StickerAdapter stickerAdapter = new StickerAdapter(StickerPackActivity.this, stickers);
        stickerAdapter.setListener(new StickerAdapter.StickerClickListener() {
            @Override
            public void onItemClick(final int index) {
                // Each tap builds a new dialog with a single "Remove" entry, so position 0 is the
                // only action.
                final Dialog dialog = new Dialog(StickerPackActivity.this);
                dialog.setContentView(R.layout.dialog_menu);
                List<MenuEntry> menuEntries = new ArrayList<>();
                menuEntries.add(new MenuEntry("Remove"));
                RecyclerView recyclerView = dialog.findViewById(R.id.menu);
                recyclerView.setHasFixedSize(false);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(StickerPackActivity.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                MenuAdapter menuAdapter = new MenuAdapter(StickerPackActivity.this, menuEntries, new MenuAdapter.MenuClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if(position == 0) {
                            try {
                                dialog.dismiss();
                                Log.d("Sticker Studio", "Index: " + String.valueOf(index));
                                Log.d("Sticker Studio", "Sticker id: " + String.valueOf(stickers.get(index).getId()));
                                // The row is deleted, the sticker is dropped from the shared list,
                                // and the pack file entry is rewritten by removing it and adding
                                // it again with the remaining stickers.
                                stickerDatabase.deleteSticker(stickers.get(index).getId());
                                stickers.remove(index);
                                stickerPackFiles.removePack(packIdentifier);
                                stickerPackFiles.addPack(packIdentifier, packName, trayImage, stickers);
                                stickerAdapter.notifyItemRemoved(index);
                                stickerAdapter.notifyDataSetChanged();
                                // Removing the last sticker deletes the whole pack and returns to
                                // MainActivity.
                                if (stickers.size() == 0) {
                                    stickerDatabase.deletePack(packId);
                                    stickerPackFiles.removePack(packIdentifier);
                                    startActivity(new Intent(StickerPackActivity.this, MainActivity.class));
                                    finish();
                                } else if (index == 0) {
                                    // The first sticker was removed: build the tray image from the new first one
                                    String filesDir = String.valueOf(getFilesDir());
                                    String dir = filesDir + "/packs";
                                    // After the removal, index 0 holds the former second sticker;
                                    // for example, removing a from [a, b, c] builds the tray from
                                    // b's file in files/packs/<identifier>/.
                                    Bitmap selectedBitmap = BitmapFactory.decodeFile(new File(dir, packIdentifier + "/" + stickers.get(index).getImageFile()).getPath());
                                    selectedBitmap = editorView.createTrayImage(selectedBitmap);
                                    String newTray = saveTrayImage(packIdentifier, packName, selectedBitmap);
                                    // The pack entry is rewritten a second time so that the store
                                    // records the new tray file name.
                                    stickerPackFiles.removePack(packIdentifier);
                                    stickerPackFiles.addPack(packIdentifier, packName, newTray, stickers);
                                    trayImage = newTray;

                                }
                            } catch (Exception e) {
                                // Any failure while removing is only printed; the dialog has
                                // already been dismissed.
                                e.printStackTrace();
                            }
                        }

                    }
                });
                recyclerView.setAdapter(menuAdapter);
                dialog.show();
            }
        });

        recyclerView.setAdapter(stickerAdapter);

        final FloatingActionButton captureButton = findViewById(R.id.capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: sticker limit, then storage, then camera. A missing
                // permission is requested with its own code, and the flow resumes in
                // onRequestPermissionsResult.
                if (stickers.size() < 30) {
                    if (ContextCompat.checkSelfPermission(StickerPackActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(StickerPackActivity.this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        } else {
                            Toast.makeText(StickerPackActivity.this, R.string.permission_camera_message, Toast.LENGTH_SHORT).show();
                            requestPermission("android.permission.CAMERA", 100);
                        }
                    } else {
                        Toast.makeText(StickerPackActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                        requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 200);
                    }
                } else {
                    Toast.makeText(StickerPackActivity.this, R.string.sticker_limit_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        final FloatingActionButton selectButton = findViewById(R.id.select);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remember the action so it can run once the interstitial is closed
                pendingAction = 1;

                // Without a loaded ad, the same limit and permission checks that onAdClosed
                // performs run at once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    if (stickers.size() < 30) {
                        if (ContextCompat.checkSelfPermission(StickerPackActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                            openGallery();
                        } else {
                            Toast.makeText(StickerPackActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                            requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 201);
                        }
                    } else {
                        Toast.makeText(StickerPackActivity.this, R.string.sticker_limit_message, Toast.LENGTH_SHORT).show();

                    }
                }
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stickerpack, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.add_whatsapp:
                // A pack needs at least 3 stickers before it can be submitted.
                if(stickers.size() >= 3) {
                    try {
                        if(published) {
                            Toast.makeText(this, R.string.published_message, Toast.LENGTH_SHORT).show();
                        } else {
                            // Code 1000 is the case in onActivityResult that marks the pack as
                            // published.
                            addToWhatsApp(packIdentifier, packName, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, R.string.minimum_message, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.remove:
                try {
                    // Removes the pack's file entry, its stickers and its row, then returns to
                    // MainActivity.
                    stickerPackFiles.removePack(packIdentifier);
                    stickerDatabase.deleteStickersOfPack(packId);
                    stickerDatabase.deletePack(packId);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                return false;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may still be writing to this URI when the system recreates this screen.
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Gets back the URI saved in onSaveInstanceState; it is null if none was stored.
        cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
    }

    /**
     * Each request asks for one permission, so only the first result is checked; a denial does
     * nothing. Code 200 (storage) goes on to check the camera, requesting it under 100 if needed;
     * 100 opens the camera and 201 opens the gallery.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }

                break;
            case 200:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        requestPermission("android.permission.CAMERA", 100);
                    }
                }
                break;
            case 201:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
            default:
                return;
        }
    }
}
