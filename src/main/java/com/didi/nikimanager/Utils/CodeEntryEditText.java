/*
 * An AppCompatEditText with only the constructor that XML inflation calls, so layouts can name it.
 */
package com.didi.nikimanager.Utils;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CodeEntryEditText extends AppCompatEditText {
    public CodeEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
