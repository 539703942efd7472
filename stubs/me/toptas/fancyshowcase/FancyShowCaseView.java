// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase): a translucent overlay holding a custom view.
// Not a View itself (View.isShown() is final); it holds the overlay it puts over the activity content.
// The focus settings and the title are taken but not drawn; the overlay closes only through hide().
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FancyShowCaseView {
    private final Activity activity;
    private final int layoutResId;
    private final OnViewInflateListener inflateListener;
    private FrameLayout overlay;

    private FancyShowCaseView(Builder b) {
        activity = b.activity;
        layoutResId = b.layoutResId;
        inflateListener = b.inflateListener;
    }

    public void show() {
        if (isShown()) return;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) return;
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0xB3000000);
        overlay.setClickable(true); // keeps touches off the screen below
        View custom = LayoutInflater.from(activity).inflate(layoutResId, overlay, false);
        overlay.addView(custom);
        inflateListener.onViewInflated(custom);
        content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        removeView();
    }

    public void removeView() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    public boolean isShown() {
        return overlay != null && overlay.getParent() != null;
    }

    public static class Builder {
        private final Activity activity;
        private int layoutResId;
        private OnViewInflateListener inflateListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusBorderColor(int color) {
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            return this;
        }

        public Builder roundRectRadius(int radius) {
            return this;
        }

        public Builder closeOnTouch(boolean close) {
            return this;
        }

        public Builder focusOn(View view) {
            return this;
        }

        public Builder title(String title) {
            return this;
        }

        public Builder customView(int layoutResId, OnViewInflateListener listener) {
            this.layoutResId = layoutResId;
            inflateListener = listener;
            return this;
        }

        /** Copies the settings as they are now; later builder calls don't change this view. */
        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
