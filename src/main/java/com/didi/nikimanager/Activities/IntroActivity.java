package com.didi.nikimanager.Activities;

import android.content.Intent;
import android.os.Bundle;

import com.didi.nikimanager.Fragments.EnterKeyFragment;
import com.heinrichreimersoftware.materialintro.slide.FragmentSlide;

/**
 * The launcher: the game-key slide. When the intro ends, SplashActivity restores the stored key
 * (or asks for one) and opens MainActivity.
 */
public class IntroActivity extends com.heinrichreimersoftware.materialintro.app.IntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlide(new FragmentSlide.Builder()
                .fragment(EnterKeyFragment.newInstance())
                .build());
    }

    @Override
    public void finish() {
        startActivity(new Intent(this, SplashActivity.class));
        super.finish();
    }
}
