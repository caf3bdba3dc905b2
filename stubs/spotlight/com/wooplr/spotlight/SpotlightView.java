/*
 * Stand-in for the tips library's SpotlightView, which no package registry serves.
 * Written from the app's calls alone (TipsManager.showTip): show() lays a mask over the activity
 * with the heading and sub-heading below the target view, fades them in, and goes away on a touch
 * or the back key as the builder says. Each usage id is shown once; the ids shown are kept in the
 * app's shared preferences, so a tip stays seen across restarts.
 */
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays a flat mask over the activity's whole window, puts the heading and sub-heading 16dp below
 * the target, fades the mask and then the text in, and records the usage id so the view is shown
 * once. Unlike the library's SpotlightView, which cuts a circle around the target and animates a
 * connecting line and arc, this stub draws neither. Here lineAndArcColor is stored but never
 * drawn, and lineAnimDuration only delays the text fade.
 */
public class SpotlightView extends FrameLayout {

    private static final String PREFERENCES = "spotlight_usage";

    private final Activity activity;
    private final LinearLayout texts;
    private final TextView heading;
    private final TextView subHeading;
    private View target;
    private String usageId;
    private long introAnimationDuration;
    private long fadeinTextDuration;
    private long lineAnimDuration;
    private int lineAndArcColor;
    private boolean revealAnimation;
    private boolean performClick;
    private boolean dismissOnTouch;
    private boolean dismissOnBackPress;
    private boolean dismissAfterShown;

    private SpotlightView(Activity activity) {
        super(activity);
        this.activity = activity;
        texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        heading = new TextView(activity);
        subHeading = new TextView(activity);
        texts.addView(heading);
        texts.addView(subHeading);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
        setFocusableInTouchMode(true);
    }

    private SharedPreferences usage() {
        return activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
    }

    private void show() {
        if (usageId != null && usage().getBoolean(usageId, false)) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        int top = padding;
        if (target != null) {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            top += location[1] + target.getHeight();
        }
        texts.setPadding(padding, top, padding, padding);
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();

        setAlpha(0f);
        animate().alpha(1f).setDuration(revealAnimation ? introAnimationDuration : 0).start();
        texts.setAlpha(0f);
        texts.animate().alpha(1f).setStartDelay(lineAnimDuration).setDuration(fadeinTextDuration).start();

        if (usageId != null) {
            usage().edit().putBoolean(usageId, true).apply();
        }
    }

    private void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (performClick && target != null) {
                target.performClick();
            }
        }
    }

    private boolean dismissible() {
        return !dismissAfterShown || getAlpha() > 0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouch && dismissible()) {
            dismiss();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && dismissOnBackPress) {
            if (event.getAction() == KeyEvent.ACTION_UP && dismissible()) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public static class Builder {
        private final SpotlightView spotlightView;

        public Builder(Activity activity) {
            spotlightView = new SpotlightView(activity);
        }

        public Builder introAnimationDuration(long duration) {
            spotlightView.introAnimationDuration = duration;
            return this;
        }

        public Builder enableRevealAnimation(boolean enable) {
            spotlightView.revealAnimation = enable;
            return this;
        }

        public Builder performClick(boolean performClick) {
            spotlightView.performClick = performClick;
            return this;
        }

        public Builder fadeinTextDuration(long duration) {
            spotlightView.fadeinTextDuration = duration;
            return this;
        }

        public Builder headingTvColor(int color) {
            spotlightView.heading.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int size) {
            spotlightView.heading.setTextSize(size);
            return this;
        }

        public Builder headingTvText(String text) {
            spotlightView.heading.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            spotlightView.subHeading.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int size) {
            spotlightView.subHeading.setTextSize(size);
            return this;
        }

        public Builder subHeadingTvText(String text) {
            spotlightView.subHeading.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            spotlightView.setBackgroundColor(color);
            return this;
        }

        public Builder target(View view) {
            spotlightView.target = view;
            return this;
        }

        public Builder lineAnimDuration(long duration) {
            spotlightView.lineAnimDuration = duration;
            return this;
        }

        public Builder lineAndArcColor(int color) {
            spotlightView.lineAndArcColor = color;
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            spotlightView.dismissOnTouch = dismiss;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismiss) {
            spotlightView.dismissOnBackPress = dismiss;
            return this;
        }

        public Builder usageId(String usageId) {
            spotlightView.usageId = usageId;
            return this;
        }

        public Builder enableDismissAfterShown(boolean enable) {
            spotlightView.dismissAfterShown = enable;
            return this;
        }

        public SpotlightView show() {
            spotlightView.show();
            return spotlightView;
        }
    }
}
