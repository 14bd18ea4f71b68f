/*
 * Displays the Bitmap carried in the intent's "data" extra in the result ImageView, with the up
 * button drawn as a close icon.
 */
package com.telneza.sticker.maker.createstickers.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.telneza.sticker.maker.R;

public class ResultActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        ((ImageView) findViewById(R.id.result)).setImageBitmap((Bitmap) getIntent().getExtras().get("data"));
    }
}
