/*
 * Decides at app start whether a parent key is already known, and otherwise keeps asking for a
 * game key until one resolves. A saved parentKey goes straight into App, and the runnable r opens
 * MainActivity after delay milliseconds. Without one, showParentKeyMsg looks the entry up under
 * keys/<entry> and saves the value found there as parentKey. It then makes sure that parent has a
 * shuffle flag and schedules the same runnable. onDestroy removes any pending run of r.
 */
package com.didi.nikimanager.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.didi.nikimanager.R;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.SharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created on the thread that builds the activity, so r runs on that same thread.
     */
    final Handler handler = new Handler();
    /**
     * Opens MainActivity and finishes the splash so back does not return to it; it relies on
     * intent being set in onCreate before any post.
     */
    final Runnable r = new Runnable() {
        public void run() {
            startActivity(intent);
            finish();
        }
    };
    /**
     * Wait in milliseconds before r runs, used both on the saved-key path and after a successful
     * key entry.
     */
    int delay = 1000;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashlayout);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        intent = new Intent(this, MainActivity.class);
        //check if game key is saved
        if(SharedPref.getString("parentKey",null)==null)
            showParentKeyMsg();
        else
        {
            // App holds the key in memory for other screens, and it is copied from the saved
            // preference on each start.
            App.setParentKey(SharedPref.getString("parentKey",null));
            handler.postDelayed(r, delay);
        }


    }

    /**
     * Builds a non-cancelable dialog, so the only way on is a key that resolves; every failure
     * path calls this method again to show a fresh dialog.
     */
    public void showParentKeyMsg() {
        final EditText keyEditText = new EditText(this);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.enterGameKey)
                .setView(keyEditText)
                .setCancelable(false)
                .setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty entry, or one with a character that database paths forbid
                        // (. # $ [ ]), re-prompts instead of querying keys with that child name.
                        if (String.valueOf(keyEditText.getText()) != null && String.valueOf(keyEditText.getText()).length() > 0
                                && !String.valueOf(keyEditText.getText()).matches(".*[.#$\\[\\]].*")) {
                            // The entry is only a child name under keys; the value found there,
                            // not the entry, becomes the parent key.
                            DatabaseReference mKeysReference = FirebaseDatabase.getInstance().getReference().child("keys").child(String.valueOf(keyEditText.getText()));
                            ValueEventListener valueEventListener = new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        // Example: entering 1234 while keys/1234 holds p1 saves p1
                                        // as parentKey, and the shuffle check below then reads
                                        // p1/shuffle.
                                        SharedPref.putString("parentKey", dataSnapshot.getValue().toString());
                                        App.setParentKey(SharedPref.getString("parentKey",null));
                                        Toast.makeText(SplashActivity.this, "מפתח המשחק אותחל, בהצלחה!", Toast.LENGTH_SHORT).show();
                                        // Navigation waits for this read. shuffle is written as
                                        // true only when it is absent. If the read is cancelled,
                                        // the splash moves on without writing it.
                                        FirebaseDatabase.getInstance().getReference().child(dataSnapshot.getValue().toString()).child("shuffle")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot DS) {
                                                    if(!DS.exists()) {
                                                        //set default shuffle value
                                                        DS.getRef().setValue(true);
                                                    }
                                                    handler.postDelayed(r, delay);
                                                }
                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    handler.postDelayed(r, delay);
                                                }
                                            });
                                    } else {
                                        // A missing key and a cancelled read both toast and
                                        // re-prompt in the same way.
                                        Toast.makeText(SplashActivity.this, "מפתח המשחק לא נמצא", Toast.LENGTH_SHORT).show();
                                        showParentKeyMsg();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Toast.makeText(SplashActivity.this, "מפתח המשחק לא נמצא", Toast.LENGTH_SHORT).show();
                                    showParentKeyMsg();
                                }
                            };
                            // A single-value listener fires once and detaches, so repeated prompts
                            // do not pile up listeners.
                            mKeysReference.addListenerForSingleValueEvent(valueEventListener);
                        } else {
                            Toast.makeText(SplashActivity.this, "אנא הכנס מפתח משחק תקין", Toast.LENGTH_SHORT).show();
                            showParentKeyMsg();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends does not open MainActivity afterwards.
        handler.removeCallbacks(r);
        super.onDestroy();
    }

}
