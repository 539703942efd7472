// Stand-in for material-intro's FragmentSlide: a slide that shows a given support Fragment.
package com.heinrichreimersoftware.materialintro.slide;

import android.support.v4.app.Fragment;

/**
 * Holds one fragment; unlike material-intro's FragmentSlide, the builder takes no background
 * colours or other slide settings.
 */
public class FragmentSlide implements Slide {
    private final Fragment fragment;

    private FragmentSlide(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    public static class Builder {
        private Fragment fragment;

        public Builder fragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public FragmentSlide build() {
            if (fragment == null) throw new IllegalStateException("FragmentSlide needs a fragment");
            return new FragmentSlide(fragment);
        }
    }
}
