/*
 * An AppCompatButton with only the constructor that XML inflation calls; it adds no behaviour of
 * its own.
 */
package com.didi.nikimanager.Utils;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class IconButton extends AppCompatButton {
    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
