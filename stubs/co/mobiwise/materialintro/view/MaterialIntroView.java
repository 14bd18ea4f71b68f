// Stand-in for the MaterialIntroView library that MainActivity calls; no registry serves it. Its
// Builder shows the info text over the activity beside the target view, once per usage id
// (remembered in SharedPreferences); a tap dismisses it. The other options are taken and unused.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

public class MaterialIntroView extends FrameLayout {

    private final Activity activity;
    private final TextView info;
    private View target;
    private String usageId;

    private MaterialIntroView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0xB0000000);
        info = new TextView(activity);
        info.setTextColor(Color.WHITE);
        info.setTextSize(18);
        addView(info, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(MaterialIntroView.this);
            }
        });
    }

    private void show() {
        SharedPreferences preferences = activity.getSharedPreferences("intro_views", Context.MODE_PRIVATE);
        if (preferences.getBoolean(usageId, false)) {
            return;
        }
        preferences.edit().putBoolean(usageId, true).apply();
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        post(new Runnable() {
            @Override
            public void run() {
                // Just above the target, right edges aligned.
                int[] location = new int[2];
                target.getLocationInWindow(location);
                info.setX(Math.max(0, location[0] + target.getWidth() - info.getWidth()));
                info.setY(Math.max(0, location[1] - info.getHeight()));
            }
        });
    }

    public static class Builder {

        private final MaterialIntroView view;

        public Builder(Activity activity) {
            view = new MaterialIntroView(activity);
        }

        /** The info text. */
        public Builder setInfoText(String text) {
            view.info.setText(text);
            return this;
        }

        /** The view the text is shown beside. */
        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        /** The usage id: the intro is shown once per id. */
        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        /** Shows the intro, unless it was shown for this usage id before. */
        public MaterialIntroView show() {
            view.show();
            return view;
        }

        public Builder enableFadeAnimation(boolean option) {
            return this;
        }

        public Builder enableDotAnimation(boolean option) {
            return this;
        }

        public Builder enableIcon(boolean option) {
            return this;
        }

        public Builder performClick(boolean option) {
            return this;
        }

        public Builder setDelayMillis(int delay) {
            return this;
        }

        public Builder setFocusGravity(FocusGravity gravity) {
            return this;
        }

        public Builder setFocusType(Focus focus) {
            return this;
        }

        public Builder setShape(ShapeType shape) {
            return this;
        }
    }
}
