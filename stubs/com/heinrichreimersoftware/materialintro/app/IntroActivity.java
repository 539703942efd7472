// Stand-in for material-intro's IntroActivity: shows slides one at a time with a single next/done button.
package com.heinrichreimersoftware.materialintro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.heinrichreimersoftware.materialintro.slide.Slide;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added slides one at a time in a container above a single button, which moves to the
 * next slide or, on the last one, finishes with RESULT_OK; unlike material-intro, there is no
 * ViewPager swiping, back button or page indicator. The current SlideFragment's canGoForward()
 * both enables the button and gates nextSlide(). A slide added at the current index is shown at
 * once.
 */
public class IntroActivity extends AppCompatActivity {
    /** Tag of the next/done button, so it can be found with findViewWithTag. */
    private static final String NEXT_BUTTON_TAG = "intro_next";

    private final List<Slide> slides = new ArrayList<>();
    private int index = 0;
    private FrameLayout container;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        button = new Button(this);
        button.setTag(NEXT_BUTTON_TAG);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSlide();
            }
        });
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateNavigation();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Slides may change canGoForward() while starting, so refresh once they are up.
        updateNavigation();
    }

    /** Call after super.onCreate(). */
    public void addSlide(Slide slide) {
        slides.add(slide);
        if (slides.size() - 1 == index) showCurrent();
        else updateNavigation();
    }

    public void nextSlide() {
        Fragment current = currentFragment();
        if (current instanceof SlideFragment && !((SlideFragment) current).canGoForward()) return;
        if (index < slides.size() - 1) {
            index++;
            showCurrent();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void updateNavigation() {
        if (button == null) return;
        Fragment current = currentFragment();
        button.setEnabled(!(current instanceof SlideFragment) || ((SlideFragment) current).canGoForward());
        button.setText(index >= slides.size() - 1 ? "סיום" : "הבא");
    }

    private Fragment currentFragment() {
        return index < slides.size() ? slides.get(index).getFragment() : null;
    }

    private void showCurrent() {
        Fragment fragment = currentFragment();
        if (container == null || fragment == null) return;
        FragmentManager fm = getSupportFragmentManager();
        if (fragment != fm.findFragmentById(container.getId())) {
            fm.beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
            try {
                fm.executePendingTransactions();
            } catch (IllegalStateException alreadyRunning) {
                // Called from inside another fragment transaction: the change runs right after it.
            }
        }
        updateNavigation();
    }
}
