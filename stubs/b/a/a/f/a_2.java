// Stand-in for the intro-view library that MainActivity calls under these names; no registry serves
// it. Its builder (a_3) shows the info text over the activity beside the target view, once per usage
// id (remembered in SharedPreferences); a tap dismisses it. The other options are taken and unused.
package b.a.a.f;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import b.a.a.c.b_2;
import b.a.a.c.c_2;
import b.a.a.c.f;

public class a_2 extends FrameLayout {

    private final Activity activity;
    private final TextView info;
    private View target;
    private String usageId;

    private a_2(Activity activity) {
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
                ((ViewGroup) getParent()).removeView(a_2.this);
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

    public static class a_3 {

        private final a_2 view;

        public a_3(Activity activity) {
            view = new a_2(activity);
        }

        /** The info text. */
        public a_3 a(String text) {
            view.info.setText(text);
            return this;
        }

        /** The view the text is shown beside. */
        public a_3 a(View target) {
            view.target = target;
            return this;
        }

        /** The usage id: the intro is shown once per id. */
        public a_3 b(String usageId) {
            view.usageId = usageId;
            return this;
        }

        /** Shows the intro, unless it was shown for this usage id before. */
        public a_2 b() {
            view.show();
            return view;
        }

        public a_3 a(boolean option) {
            return this;
        }

        public a_3 b(boolean option) {
            return this;
        }

        public a_3 c(boolean option) {
            return this;
        }

        public a_3 d(boolean option) {
            return this;
        }

        public a_3 a(int delay) {
            return this;
        }

        public a_3 a(c_2 gravity) {
            return this;
        }

        public a_3 a(b_2 dismissType) {
            return this;
        }

        public a_3 a(f shape) {
            return this;
        }
    }
}
