// Stand-in for Google Maps' SupportMapFragment: a plain placeholder view; taps on it reach the map's click listener.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A flat coloured box with a label stands where the real fragment renders map tiles.
        FrameLayout placeholder = new FrameLayout(inflater.getContext());
        placeholder.setBackgroundColor(0xFFCFE8D0);
        TextView label = new TextView(inflater.getContext());
        label.setText("map");
        placeholder.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        placeholder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Positions come from GoogleMap.tap's fixed-camera arithmetic rather than a
                    // real map projection, and only ACTION_UP counts as a tap.
                    map.tap(event.getX(), event.getY(), v.getWidth(), v.getHeight());
                }
                return true;
            }
        });
        // performClick() without a position taps the centre, i.e. the fixed camera target.
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.tap(v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth(), v.getHeight());
            }
        });
        return placeholder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pending.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<OnMapReadyCallback> ready = new ArrayList<>(pending);
                pending.clear();
                for (OnMapReadyCallback callback : ready) callback.onMapReady(map);
            }
        });
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) callback.onMapReady(map);
        else pending.add(callback);
    }
}
