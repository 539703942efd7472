/*
 * Mirrors the pager around the vertical axis so pages run right to left. With no parent yet,
 * getRootView returns the pager itself.
 */
package com.didi.nikimanager.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class viewPagerRTL extends ViewPager{
    public viewPagerRTL(Context context) {
        super(context);
        this.getRootView().setRotationY(180);
    }

    public viewPagerRTL(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.getRootView().setRotationY(180);
    }

}
