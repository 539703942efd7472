// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase): a translucent overlay holding a custom view.
// Not a View itself (View.isShown() is final); it holds the overlay it puts over the activity content.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView {
    private final Activity activity;
    // Focus settings are kept but not drawn.
    private final int focusBorderColor;
    private final FocusShape focusShape;
    private final int roundRectRadius;
    private final boolean closeOnTouch;
    private final View focusView;
    private final String title;
    private final int layoutResId;
    private final OnViewInflateListener inflateListener;
    private FrameLayout overlay;

    private FancyShowCaseView(Builder b) {
        activity = b.activity;
        focusBorderColor = b.focusBorderColor;
        focusShape = b.focusShape;
        roundRectRadius = b.roundRectRadius;
        closeOnTouch = b.closeOnTouch;
        focusView = b.focusView;
        title = b.title;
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
        if (closeOnTouch) {
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
        if (layoutResId != 0) {
            View custom = LayoutInflater.from(activity).inflate(layoutResId, overlay, false);
            overlay.addView(custom);
            if (inflateListener != null) inflateListener.onViewInflated(custom);
        } else if (title != null) {
            TextView text = new TextView(activity);
            text.setText(title);
            text.setTextColor(0xFFFFFFFF);
            overlay.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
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
        private int focusBorderColor;
        private FocusShape focusShape = FocusShape.CIRCLE;
        private int roundRectRadius;
        private boolean closeOnTouch = true;
        private View focusView;
        private String title;
        private int layoutResId;
        private OnViewInflateListener inflateListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusBorderColor(int color) {
            focusBorderColor = color;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            focusShape = shape;
            return this;
        }

        public Builder roundRectRadius(int radius) {
            roundRectRadius = radius;
            return this;
        }

        public Builder closeOnTouch(boolean close) {
            closeOnTouch = close;
            return this;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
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
