/*
 * Lists the stored sticker packs and starts new ones. The capture and select buttons check a
 * ten-pack limit and the storage and camera permissions, then open a camera or gallery whose image
 * goes to EditorActivity in new-pack mode. Permission results resume the same flows by request
 * code, and activity results route by code to the editor or, for 1000, mark a pack published. The
 * capture button may first show an interstitial ad; pendingAction records that the capture checks
 * should run in onAdClosed, which then loads the next ad. stickerPacks is shared with the list
 * adapter and refilled in place in onRestart.
 */
package com.telneza.sticker.maker.createstickers.Activities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.view.MaterialIntroView;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telneza.sticker.maker.R;
import com.telneza.sticker.maker.createstickers.adapter.StickerPackAdapter;
import com.telneza.sticker.maker.createstickers.model.StickerPack;

import java.util.List;

@SuppressLint("WrongConstant")
public class MainActivity extends BaseStickerActivity {

    /**
     * DEFINITIONES DO GOOGLE AdMob
     */
    private InterstitialAd interstitialAd;
    /**
     * Banner ad, loaded once in onCreate.
     */
    private AdView adView;

    /**
     * Loads a fresh interstitial. It is called in onCreate and after every close, since a shown
     * interstitial cannot be shown again.
     */
    private void requestAd() {
        this.interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build());
    }

    /**
     * FIM DEFINIÇÕES do google AdMob
     */

    private List<StickerPack> stickerPacks;
    /**
     * Target URI for the camera photo, created in openCamera and handed to EditorActivity when
     * request 1 returns.
     */
    private Uri cameraImageUri;
    /**
     * What to do when the interstitial closes: 1 means continue the capture flow, and 0 means
     * nothing. Only 1 is acted on in onAdClosed.
     */
    private int pendingAction;
    /**
     * Set in onActionClick before the add request. It is read when result 1000 arrives, to mark that
     * pack.
     */
    private int pendingPackIndex;

    /**
     * Requests only from SDK 23 on and only when the permission is not granted. Otherwise no
     * request is made and no permission result arrives.
     */
    public void requestPermission(String permission, int code) {
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, code);
        }
    }

    /**
     * Creates an empty image entry in the shared media store and asks a camera app to write the
     * photo there, with request code 1.
     */
    public void openCamera() {
        ContentValues cv = new ContentValues();
        cv.put("title", "New Whatsapp sticker");
        cv.put("description", "From your camera");
        this.cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // "output" is the value of MediaStore.EXTRA_OUTPUT, so the photo is written to
        // cameraImageUri rather than returned in the result intent.
        cameraIntent.putExtra("output", this.cameraImageUri);
        // With no app that handles image capture, nothing starts and no result arrives.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraIntent, 1);
        }
    }

    /**
     * Lets the user pick any image through a chooser; the result returns with request code 2.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.label_select)), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are 1 for the camera, 2 for the gallery and 1000 for adding a pack;
        // results other than RESULT_OK are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The photo is read from cameraImageUri, which survives recreation through the
                    // saved state, because the result intent is not used for the camera.
                    Intent intent = new Intent(this, EditorActivity.class);
                    // Both sources open the editor in new-pack mode.
                    intent.putExtra("is_tray_image", true);
                    intent.putExtra("from_camera", true);
                    intent.putExtra("data", this.cameraImageUri);
                    startActivity(intent);
                    return;
                }
                return;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The picked image's content URI; EditorActivity reads it from the data extra.
                    Uri imageUri = data.getData();
                    Intent intent2 = new Intent(this, EditorActivity.class);
                    intent2.putExtra("is_tray_image", true);
                    intent2.putExtra("from_camera", false);
                    intent2.putExtra("data", imageUri);
                    startActivity(intent2);
                    return;
                }
                return;
            case 1000:
                if (resultCode == RESULT_OK) {
                    // Marks the pack published both in the database and in the list the adapter
                    // shows, so the row changes without a reload.
                    this.stickerDatabase.publishPack(this.stickerPacks.get(this.pendingPackIndex).getId());
                    this.stickerPacks.get(this.pendingPackIndex).setPublished(true);
                    // The ad shown here has no capture to resume when it is closed.
                    this.pendingAction = 0;
                    // An ad is shown only if one has finished loading; otherwise nothing more
                    // happens.
                    if (this.interstitialAd.isLoaded()) {
                        this.interstitialAd.show();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }//switch
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setTitle("Stickerpacks");

        this.adView = findViewById(R.id.adView);
        this.adView.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        this.interstitialAd = new InterstitialAd(this);
        try {
            // Any exception during ad setup is swallowed, and the rest of onCreate still runs.
            this.interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    // Repeats the capture button's checks in the same order once the ad closes:
                    // pack limit, storage permission, camera permission, then the camera.
                    if (MainActivity.this.pendingAction == 1) {
                        if (MainActivity.this.stickerPacks.size() >= 10) {
                            Toast.makeText(MainActivity.this, R.string.stickerpack_limit_message, Toast.LENGTH_SHORT).show();
                            // Each early branch loads the next interstitial before returning, and
                            // the requestAd at the end covers the camera and other cases, so every
                            // close starts exactly one new load.
                            MainActivity.this.requestAd();
                            return;
                        } else if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(MainActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                            MainActivity.this.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 200);
                            MainActivity.this.requestAd();
                            return;
                        } else if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(MainActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                            MainActivity.this.requestPermission("android.permission.CAMERA", 100);
                            MainActivity.this.requestAd();
                            return;
                        } else {
                            MainActivity.this.openCamera();
                        }
                    } else if (MainActivity.this.pendingAction != 2 && MainActivity.this.pendingAction != 3) {
                    }
                    MainActivity.this.requestAd();
                }
            });
            requestAd();
        } catch (Exception exception) {
        }
        // Loaded here and again in onRestart. Its size drives the 10-pack limit.
        this.stickerPacks = this.stickerDatabase.getPacks();
        RecyclerView packs = findViewById(R.id.packs);
        packs.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        packs.setLayoutManager(llm);
        // The adapter holds this same list instance, which is why onRestart refills it in place
        // instead of assigning a new list.
        packs.setAdapter(new StickerPackAdapter(this, this.stickerPacks, new StickerPackAdapter.StickerPackClickListener() {
            @Override
            public void onPackClick(int position) {
                Intent intent = new Intent(MainActivity.this, StickerPackActivity.class);
                // Extras for the pack screen; EditorActivity reads the same keys when adding a
                // sticker to this pack.
                intent.putExtra("tray_image", MainActivity.this.stickerPacks.get(position).getTrayImage());
                intent.putExtra("name", MainActivity.this.stickerPacks.get(position).getName());
                intent.putExtra("id", MainActivity.this.stickerPacks.get(position).getId());
                intent.putExtra("pack_identifier", MainActivity.this.stickerPacks.get(position).getIdentifier());
                intent.putExtra("published", MainActivity.this.stickerPacks.get(position).isPublished());
                MainActivity.this.startActivity(intent);
            }

            @Override
            public void onActionClick(int position) {
                // Already-published packs are not sent again.
                if (MainActivity.this.stickerPacks.get(position).isPublished()) {
                    Toast.makeText(MainActivity.this, R.string.published_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                long id = MainActivity.this.stickerPacks.get(position).getId();
                String identifier = MainActivity.this.stickerPacks.get(position).getIdentifier();
                String name = MainActivity.this.stickerPacks.get(position).getName();
                // A pack needs at least three stickers before it can be added, the same count at
                // which EditorActivity writes the pack files.
                if (MainActivity.this.stickerDatabase.getStickers(id, identifier).size() >= 3) {
                    MainActivity.this.pendingPackIndex = position;
                    MainActivity.this.addToWhatsApp(MainActivity.this.stickerPacks.get(position).getIdentifier(), name, 1000);
                    return;
                }
                Toast.makeText(MainActivity.this, R.string.minimum_message, Toast.LENGTH_SHORT).show();
            }
        }));
        /**
         * Showcaseview intro
         */
        FloatingActionMenu fabStickers = findViewById(R.id.fabMenu);
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(true)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .performClick(true)
                .setInfoText("Click Here And Create Your Own Stickers.")
                .setShape(ShapeType.CIRCLE)
                .setTarget(fabStickers)
                .setUsageId("intro_card")
                .show();

        findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before anything else, so onAdClosed knows to resume the capture flow if the
                // ad is shown.
                MainActivity.this.pendingAction = 1;
                // When an ad is ready, the checks below are deferred to onAdClosed; otherwise they
                // run at once. For example, with 10 packs and no ad loaded, the limit toast shows
                // right away.
                if (MainActivity.this.interstitialAd.isLoaded()) {
                    MainActivity.this.interstitialAd.show();
                } else if (MainActivity.this.stickerPacks.size() >= 10) {
                    Toast.makeText(MainActivity.this, R.string.stickerpack_limit_message, Toast.LENGTH_SHORT).show();
                } else if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                    // Code 200 leads on to the camera permission in onRequestPermissionsResult.
                    MainActivity.this.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 200);
                } else if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                    MainActivity.this.requestPermission("android.permission.CAMERA", 100);
                } else {
                    MainActivity.this.openCamera();
                }
            }
        });
        // Gallery path: no ad and no camera permission, only the pack limit and storage
        // permission; code 201 opens the gallery once it is granted.
        findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.this.stickerPacks.size() >= 10) {
                    Toast.makeText(MainActivity.this, R.string.stickerpack_limit_message, Toast.LENGTH_SHORT).show();
                } else if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                    MainActivity.this.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 201);
                } else {
                    MainActivity.this.openGallery();
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Packs made, changed or removed on other screens show up when this screen comes back.
        this.stickerPacks.clear();
        this.stickerPacks.addAll(this.stickerDatabase.getPacks());
        ((RecyclerView) findViewById(R.id.packs)).getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may still be writing to this URI when the system recreates this screen.
        outState.putParcelable("camera_image_uri", this.cameraImageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target saved in onSaveInstanceState, so request 1 can still find the
        // photo after the screen is recreated.
        this.cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty grantResults means the request was cancelled, so nothing happens.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                    return;
                }
                return;
            case 200:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage was granted for the capture flow, so this goes on to the camera, or
                    // asks for camera permission first with code 100.
                    if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                        return;
                    } else {
                        requestPermission("android.permission.CAMERA", 100);
                        return;
                    }
                }
                return;
            case 201:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Code 201 came from the gallery button, so the gallery opens.
                    openGallery();
                    return;
                }
                return;
            default:
                return;
        }//switch
    }
}//MainActivity public class
