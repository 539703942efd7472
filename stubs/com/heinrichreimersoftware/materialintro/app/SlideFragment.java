// Stand-in for material-intro's SlideFragment: a slide page that can hold the intro back.
package com.heinrichreimersoftware.materialintro.app;

import android.support.v4.app.Fragment;

public class SlideFragment extends Fragment {

    /** Whether the intro may leave this slide; checked by IntroActivity.nextSlide(). */
    public boolean canGoForward() {
        return true;
    }

    public void updateNavigation() {
        if (getActivity() instanceof IntroActivity) ((IntroActivity) getActivity()).updateNavigation();
    }

    public void nextSlide() {
        if (getActivity() instanceof IntroActivity) ((IntroActivity) getActivity()).nextSlide();
    }
}
