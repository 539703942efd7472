/*
 * Types a text into the field one more character every 50 ms. animateText stores the text, resets
 * the index and schedules characterAdder. Each run shows the first mIndex characters, then
 * reschedules itself until the whole text is shown.
 */
package com.didi.nikimanager.Utils;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText that types a text into itself one character at a time.
 */
public class Typewriter extends AppCompatEditText {
    private CharSequence mText;
    private int mIndex;
    private final long mDelay = 50;
    private final Handler mHandler = new Handler();

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // For "abc" the runs show "", "a", "ab" and "abc", and stop once mIndex reaches 4,
            // which is more than the length of 3.
            setText(mText.subSequence(0, mIndex++));
            if (mIndex <= mText.length())
                mHandler.postDelayed(characterAdder, mDelay);
        }
    };

    public void animateText(CharSequence text) {
        mText = text;
        mIndex = 0;
        setText("");
        // Dropping a pending run lets a second call restart the typing instead of two loops
        // writing into the field at once.
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }
}
