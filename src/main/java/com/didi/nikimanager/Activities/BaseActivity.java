/*
 * Gives subclasses a shared loading dialog whose message cycles through a shuffled string-array
 * resource. showProgressDialog builds the list, creates the dialog once and starts a Handler loop.
 * The runnable swaps the message every 1.5 seconds, and hideProgressDialog stops the loop and
 * dismisses the dialog.
 */
package com.didi.nikimanager.Activities;

import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.didi.nikimanager.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BaseActivity extends AppCompatActivity{
private ProgressDialog mProgressDialog;
final Handler handler = new Handler();
int count = 0;
    List<String> loadsentences;

    public void showProgressDialog() {
        // The list is rebuilt on each show. Arrays.asList gives a fixed-size list, which still
        // allows the in-place shuffles.
        loadsentences = Arrays.asList(getResources().getStringArray(R.array.gameVerifierLoad));
        Collections.shuffle(loadsentences);
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(BaseActivity.this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage("טוען...");
        }
        // The rotation restarts on every show, so it runs again after hideProgressDialog.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
            try{
                mProgressDialog.show();
            }catch(Exception e){

            }

    }

    public void hideProgressDialog() {
        // The rotation stops even when the dialog was already closed, e.g. with back.
        handler.removeCallbacks(runnable);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
           mProgressDialog.setMessage(loadsentences.get(count));
            // With three sentences, count runs 0, 1, 2; after index 2 is shown, the list is
            // reshuffled and count goes back to 0.
            if((count+1)==loadsentences.size()) {
                Collections.shuffle(loadsentences);
                count = 0;
            }
            else
            count++;
            handler.postDelayed(this,1500);
        }
    };
}
