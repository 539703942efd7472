// Stand-in for material-intro's Slide (com.heinrichreimersoftware:material-intro): one page of an intro.
package com.heinrichreimersoftware.materialintro.slide;

import android.support.v4.app.Fragment;

public interface Slide {
    Fragment getFragment();
}
