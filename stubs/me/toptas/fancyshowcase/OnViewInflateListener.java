// Stand-in for FancyShowCaseView's OnViewInflateListener: receives the inflated custom view.
package me.toptas.fancyshowcase;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
