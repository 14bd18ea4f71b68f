// Stand-in for the CheckerboardDrawable library that EditorActivity calls; no registry serves it.
// create() gives a checkerboard that shows where the cut-out is transparent.
package top.defaults.checkerboarddrawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class CheckerboardDrawable {

    public static Drawable create() {
        Bitmap tile = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(tile);
        Paint grey = new Paint();
        grey.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, 16, 16, grey);
        canvas.drawRect(16, 16, 32, 32, grey);
        BitmapDrawable checkerboard = new BitmapDrawable(Resources.getSystem(), tile);
        checkerboard.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return checkerboard;
    }
}
