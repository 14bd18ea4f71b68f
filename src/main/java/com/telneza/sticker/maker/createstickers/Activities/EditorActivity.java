/*
 * Takes an image URI from the intent, decodes it with a sample size based on the screen, and lets
 * EditorView turn it into a result bitmap that its onDone listener stores in resultBitmap. Saving
 * reads that field. In new-pack mode, a name dialog creates a database pack, a PNG tray and a
 * first WebP sticker, then returns to MainActivity. Otherwise the sticker joins the pack described
 * by the intent extras, and the pack screen reopens. Files go to packs/<identifier> under the
 * app's files directory, and stickers are encoded through the native libwebp library loaded with
 * the class. Save expects onDone to have run first; until then resultBitmap is null and nothing is
 * written.
 */
package com.telneza.sticker.maker.createstickers.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.webp.libwebp;
import com.telneza.sticker.maker.R;
import com.telneza.sticker.maker.createstickers.model.Sticker;
import com.telneza.sticker.maker.createstickers.storage.BitmapSampler;
import com.telneza.sticker.maker.createstickers.Views.EditorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;

import top.defaults.checkerboarddrawable.CheckerboardDrawable;

@SuppressLint("WrongConstant")
public class EditorActivity extends BaseStickerActivity {
    /**
     * Found in onCreate; onOptionsItemSelected checks it for null before rotating.
     */
    private EditorView editorView;
    /**
     * Set only by the onDone listener and null until then, in which case saveStickerImage returns
     * null and nothing is stored.
     */
    private Bitmap resultBitmap;

    static {
        // Runs once when the class loads, so the native encoder behind libwebp.WebPEncodeBGRA is
        // present before encodeWebp first calls it.
        System.loadLibrary("webp");
    }

    /**
     * Returns the encoded WebP bytes for the bitmap. The raw pixel bytes are copied out, reordered
     * in place, then handed to the native encoder.
     */
    private byte[] encodeWebp(Bitmap bm) {
        // getByteCount is the bitmap's full pixel size, so copyPixelsToBuffer fills this buffer,
        // and array() exposes those same bytes for the loop below.
        ByteBuffer buffer = ByteBuffer.allocate(bm.getByteCount());
        bm.copyPixelsToBuffer(buffer);
        byte[] rgba = buffer.array();
        int height = bm.getHeight();
        int width = bm.getWidth();
        // Row length in bytes at four bytes per pixel; a 512-pixel-wide bitmap gives 2048.
        int stride = width * 4;
        // Scratch space for three bytes, so they can be written back in reverse order without
        // overwriting bytes still to be read.
        byte[] pixel = new byte[3];
        // reverse the order of the first three bytes of each pixel
        for (int y = 0; y < height * 4; y++) {
            for (int x = 0; x < width; x += 4) {
                int channel;
                for (channel = 0; channel < pixel.length; channel++) {
                    pixel[channel] = rgba[y * width + x + channel];
                }
                for (channel = 0; channel < pixel.length; channel++) {
                    rgba[((y * width) + x) + 2 - channel] = pixel[channel];
                }
            }
        }
        // The last argument is the encoder's quality factor on libwebp's 0 to 100 scale; the
        // returned array is what saveStickerImage writes to disk.
        return libwebp.WebPEncodeBGRA(rgba, width, height, stride, 30.0f);
    }

    /**
     * Writes the bitmap as packs/<identifier>/sticker<seconds>.webp under the app's files
     * directory and creates folders as needed. Returns null for a null bitmap, and prints write
     * errors and returns null for them too.
     */
    public String saveStickerImage(String identifier, Bitmap bm) {
        if (bm == null) {
            return null;
        }
        // The same packs/<identifier> folder that saveTrayImage uses, so a pack's tray and
        // stickers sit together.
        String dir = this.getFilesDir() + "/packs";
        File mediaStorageDir = new File(dir, identifier);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // Seconds, not milliseconds: a second save into the same pack within one second gets the
        // same name, and the stream below replaces that file's contents.
        String filename = "sticker" + String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())) + ".webp";
        File stickerFile = new File(mediaStorageDir, filename);
        try {
            if (!stickerFile.exists()) {
                stickerFile.createNewFile();
            }
            // try-with-resources closes the stream even when encodeWebp throws; that exception
            // then reaches the catch, and the method returns null.
            try (FileOutputStream stickerStream = new FileOutputStream(stickerFile)) {
                stickerStream.write(encodeWebp(bm));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return filename;
    }//saveStickerImage


    /**
     * Writes the tray bitmap as packs/<identifier>/tray_<name>.png and returns that file name, or
     * null for a null bitmap or any exception while writing.
     */
    public String saveTrayImage(String identifier, String name, Bitmap bm) {
        if (bm == null) {
            return null;
        }
        OutputStream trayStream;
        String dir = this.getFilesDir() + "/packs";
        File mediaStorageDir = new File(dir, identifier);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String filename = "tray_" + name + ".png";
        File trayFile = new File(mediaStorageDir, filename);
        try {
            if (!trayFile.exists()) {
                trayFile.createNewFile();
            }
            trayStream = new FileOutputStream(trayFile);
            // PNG is lossless, so Bitmap.compress ignores the quality value 10 here.
            bm.compress(Bitmap.CompressFormat.PNG, 10, trayStream);
            trayStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return filename;
    }//saveTrayImage

    /**
     * Saves resultBitmap. With isTray true it asks for a name and starts a new pack; with false it
     * adds to the pack described by this activity's intent extras.
     */
    public void saveSticker(boolean isTray) {
        long packId;
        String trayFileName;
        Intent intent;
        if (isTray) {
            // The dialog's button does all of the saving; this method returns right after showing
            // it.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_new_pack);
            final EditText nameInput = dialog.findViewById(R.id.name);
            dialog.findViewById(R.id.save_pack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditorActivity.this, MainActivity.class);
                    try {
                        String name = nameInput.getText().toString();
                        String identifier;
                        long packId;
                        if (name.isEmpty()) {
                            Toast.makeText(EditorActivity.this, R.string.name_message, Toast.LENGTH_SHORT).show();
                            // keep the dialog open so a name can be entered
                            return;
                        } else {
                            // Pack identifier from the current time in seconds; it also names the
                            // pack's folder under packs.
                            identifier = "pack" + String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                            // A returned id above zero is taken as a stored row; zero or less goes
                            // to the error dialog.
                            packId = EditorActivity.this.stickerDatabase.insertPack(identifier, name);
                            if (packId > 0) {
                                // From here, name holds the tray file name and then the sticker
                                // file name; the typed pack name is no longer needed after
                                // insertPack.
                                name = EditorActivity.this.saveTrayImage(identifier, name, EditorActivity.this.editorView.createTrayImage(EditorActivity.this.resultBitmap));
                                if (name != null) {
                                    // The pack row already exists, so the tray name and the first
                                    // sticker are recorded against its packId.
                                    EditorActivity.this.stickerDatabase.updateTrayImage(packId, name);
                                    name = EditorActivity.this.saveStickerImage(identifier, EditorActivity.this.resultBitmap);
                                    if (name != null) {
                                        EditorActivity.this.stickerDatabase.insertSticker(packId, name, "");
                                        dialog.dismiss();
                                        // Asks MainActivity to offer a rating only while the
                                        // shown_rating preference is still false.
                                        if (!EditorActivity.this.preferences.getBoolean("shown_rating", false)) {
                                            intent.putExtra("rate", true);
                                        }
                                    } else {
                                        EditorActivity.this.showErrorDialog();
                                    }
                                } else {
                                    EditorActivity.this.showErrorDialog();
                                }
                            } else {
                                EditorActivity.this.showErrorDialog();
                            }
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                        EditorActivity.this.showErrorDialog();
                    }
                    // Runs after success and after every error branch above; only the empty-name
                    // case returns before it.
                    EditorActivity.this.startActivity(intent);
                    EditorActivity.this.finish();
                }
            });
            dialog.show();
            return;
        }
        try {
            // Same keys MainActivity uses when opening StickerPackActivity, and passed on to it
            // again below; a missing id gives packId 0.
            String packName = getIntent().getStringExtra("name");
            packId = getIntent().getLongExtra("id", 0);
            trayFileName = getIntent().getStringExtra("tray_image");
            boolean isStatePublished = getIntent().getBooleanExtra("published", false);
            String identifier = getIntent().getStringExtra("pack_identifier");
            // Null here for a null resultBitmap or a failed write. Then nothing is stored and the
            // screen stays open.
            String stickerFileName = saveStickerImage(identifier, resultBitmap);
            if (stickerFileName != null) {
                stickerDatabase.insertSticker(packId, stickerFileName, "");
                // Read after insertSticker, so the count includes the new sticker.
                List<Sticker> stickers = stickerDatabase.getStickers(packId, identifier);
                // Pack files are written once the pack holds three stickers. A count of 3 adds
                // them, more than 3 removes and re-adds them with the full list, and fewer than 3
                // leaves them alone. For example, a pack going from 2 to 3 stickers is added for
                // the first time, and one going from 3 to 4 is rebuilt.
                if (stickers.size() == 3) {
                    stickerPackFiles.addPack(identifier, packName, trayFileName, stickerDatabase.getStickers(packId, identifier));
                } else if (stickers.size() > 3) {
                    stickerPackFiles.removePack(identifier);
                    stickerPackFiles.addPack(identifier, packName, trayFileName, stickerDatabase.getStickers(packId, identifier));
                }
                // Returns to the pack screen with the same extras plus showAd, and closes the
                // editor.
                intent = new Intent(this, StickerPackActivity.class);
                intent.putExtra("showAd", true);
                intent.putExtra("id", packId);
                intent.putExtra("name", packName);
                intent.putExtra("tray_image", trayFileName);
                intent.putExtra("published", isStatePublished);
                intent.putExtra("pack_identifier", identifier);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//function saveSticker

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        /**
         * Background image
         */
        ConstraintLayout backgroundLayout = findViewById(R.id.backgroundEditor);
        // Checkerboard backdrop, the usual way to show transparent areas of an image.
        backgroundLayout.setBackgroundDrawable(CheckerboardDrawable.create());

        // MainActivity sets this true for both camera and gallery images. When the extra is absent
        // it defaults to false, and saving adds to an existing pack.
        boolean isTray = getIntent().getBooleanExtra("is_tray_image", false);
        final LinearLayout editorLayout = findViewById(R.id.editor);
        editorLayout.setVisibility(View.VISIBLE);
        editorView = findViewById(R.id.editorView);
        try {
            // With no extras at all, getExtras() returns null, and the resulting exception lands
            // in the catch below, which shows the error dialog.
            Uri data = (Uri) getIntent().getExtras().get("data");
            if (data != null) {
                InputStream inputStreamImg = getContentResolver().openInputStream(data);
                BitmapFactory.Options option = new BitmapFactory.Options();
                // This first pass reads only the image size into option, without allocating
                // pixels.
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStreamImg, null, option);
                // The first decode has consumed this stream, so the image is opened again below
                // for the real decode.
                inputStreamImg.close();

                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_close));
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The sample size is worked out from the bounds just read and the screen width and
                // height, so a large photo can be decoded at reduced size.
                option.inSampleSize = BitmapSampler.calculateInSampleSize(option, size.x, size.y);
                option.inJustDecodeBounds = false;
                InputStream imageStream = getContentResolver().openInputStream(data);
                editorView.setBitmap(BitmapFactory.decodeStream(imageStream, null, option));
                imageStream.close();
            } else {
                showErrorDialog();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            showErrorDialog();
        }
        // Shown even when loading failed above.
        Toast.makeText(this, R.string.draw_message, Toast.LENGTH_LONG).show();
        final RelativeLayout resultLayout = findViewById(R.id.result);
        final ImageView resultImage = findViewById(R.id.resultImg);
        // onDone is the only place resultBitmap is set; a non-null bitmap swaps the drawing view
        // for the result preview.
        this.editorView.setListener(new EditorView.EditorListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onDone(Bitmap bitmap) {
                if (bitmap != null) {
                    EditorActivity.this.resultBitmap = bitmap;
                    editorLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    resultImage.setImageBitmap(bitmap);
                    return;
                }
                EditorActivity.this.showErrorDialog();
            }//onDone
        });


        /**
         * Button return for editor object
         */
        findViewById(R.id.redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to drawing; resultBitmap keeps the previous result until onDone fires
                // again.
                editorView.reset();
                resultLayout.setVisibility(View.GONE);
                editorLayout.setVisibility(View.VISIBLE);
            }
        });

        /**
         * button save sticker
         */
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTray is read once in onCreate and captured here.
                saveSticker(isTray);
            }
        });

    }//function onCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        return true;
    }

    /**
     * Action to Button back and rotate image sticker
     * @param item is buttons objects of main action bar
     * @return false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the editor; rotate is forwarded to EditorView only once it exists.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.rotate && editorView != null) {
            this.editorView.rotate();
        }
        return false;
    }//function onOptionsItemSelected
}//EditorActivity
