/*
 * A choice screen built from the escolher layout, with two handlers that take a View: ajustar just
 * closes the screen, and removerFundo opens EditorActivity, then closes it.
 */
package com.telneza.sticker.maker.createstickers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telneza.sticker.maker.R;
import com.telneza.sticker.maker.createstickers.Activities.BaseStickerActivity;
import com.telneza.sticker.maker.createstickers.Activities.EditorActivity;

public class Escolher extends BaseStickerActivity {

    public void ajustar(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.escolher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void removerFundo(View view) {
        // No extras are passed, so EditorActivity gets a null getExtras() and shows its error
        // dialog instead of an image.
        startActivity(new Intent(this, EditorActivity.class));
        finish();
    }
}
