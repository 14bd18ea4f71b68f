package com.telneza.sticker.maker.createstickers.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.c_2;
import android.widget.ImageView;

import com.telneza.sticker.maker.R;

public class ResultActivity extends c_2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        g().a(true);
        g().b(R.drawable.ic_close);
        ((ImageView) findViewById(R.id.result)).setImageBitmap((Bitmap) getIntent().getExtras().get("data"));
    }
}
