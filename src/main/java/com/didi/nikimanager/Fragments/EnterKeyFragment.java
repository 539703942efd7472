/*
 * A slide of an intro flow where the user types a numeric game key on an on-screen number pad.
 * Every text change runs checkKey, which, once the text is long enough, looks the text up under
 * keys. A hit saves both the resolved parent key and the typed digits, locks the field and moves
 * to the next slide. keyIsCorrect is the shared flag: it gates the pad, stops further lookups and
 * answers canGoForward. On a later start the saved digits refill the field, so a returning user
 * passes at once.
 */
package com.didi.nikimanager.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.didi.nikimanager.R;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.CodeEntryEditText;
import com.didi.nikimanager.Utils.SharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;

public class EnterKeyFragment extends SlideFragment {
    CodeEntryEditText txtPinEntry;
    View view;
    /**
     * Once true it stays true while the slide lives: checkKey starts no lookup, the pad ignores
     * presses and forward navigation is allowed.
     */
    boolean keyIsCorrect=false;
    TextWatcher watcher;
    /**
     * Lookups start only at this length; a three-digit entry, for example, sends no read.
     */
    private static final int MIN_CHARACTERS_KEY = 4;


    public static EnterKeyFragment newInstance() {
        return new EnterKeyFragment();
    }

    /**
     * With status true the view becomes display-only: no focus, clicks, long clicks or cursor, and
     * it is disabled. With false all of these come back.
     */
    public static void setReadOnly(TextView view, boolean status){
        view.setFocusable(!status);
        view.setFocusableInTouchMode(!status);
        view.setClickable(!status);
        view.setLongClickable(!status);
        view.setCursorVisible(!status);
        view.setEnabled(!status);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_entergamekey, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        txtPinEntry = (CodeEntryEditText) view.findViewById(R.id.CodeEntryEditText);
        initNumPad();

        // The watcher added here is removed in onStop, so a restarted slide has only one.
        txtPinEntry.addTextChangedListener(watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // checkKey returns before its read completes, so a new key of enough length
                // reports false here and the flag stays false. The lookup callback later sets it
                // to true and updates navigation itself.
                if(!checkKey(s.toString()))
                {
                    keyIsCorrect=false;
                    updateNavigation();
                }
            }
        });
        //autocomplete
        if (!keyIsCorrect && !SharedPref.getString("parentKeyNumeric","").equals("")) {
            keyIsCorrect=true;
            txtPinEntry.setText(SharedPref.getString("parentKeyNumeric",""));
            setReadOnly(txtPinEntry,true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        txtPinEntry.removeTextChangedListener(watcher);
    }

    private boolean checkKey(String key)
    {
        if(key.length()>=MIN_CHARACTERS_KEY && !keyIsCorrect) {
            DatabaseReference mKeysReference = FirebaseDatabase.getInstance().getReference().child("keys").child(key);
            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        SharedPref.putString("parentKey", dataSnapshot.getValue().toString());
                        // Saving the typed digits lets onStart refill and lock the field on the
                        // next start.
                        SharedPref.putString("parentKeyNumeric",key);
                        Toast.makeText(App.getApp(), "מפתח המשחק אותחל, בהצלחה!", Toast.LENGTH_SHORT).show();
                        keyIsCorrect = true;
                        setReadOnly(txtPinEntry,true);
                        updateNavigation();
                        // The slide advances at once; the shuffle default below is written in the
                        // background and does not hold up navigation.
                        nextSlide();
                        //set default shuffle value
                        FirebaseDatabase.getInstance().getReference().child(dataSnapshot.getValue().toString()).child("shuffle")
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot DS) {
                                        if(!DS.exists()) {
                                            // Writes true only when the parent has no shuffle
                                            // value, so an existing setting is kept.
                                            DS.getRef().setValue(true);
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {}
                                });

                    } else {
                        Toast.makeText(App.getApp(), "מפתח המשחק לא נמצא", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(App.getApp(), "מפתח המשחק לא נמצא", Toast.LENGTH_SHORT).show();
                }
            };
            mKeysReference.addListenerForSingleValueEvent(valueEventListener);
        }
        return keyIsCorrect;
    }

    /**
     * Ignores every press once the key is accepted. Delete drops the last character, so 123
     * becomes 12, and does nothing on empty text; any other button appends its own label. Each
     * setText fires the watcher, so every press may start a lookup.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!keyIsCorrect) {
                String txt = txtPinEntry.getText().toString();
                if (v.getId() == R.id.deleteInput) {
                    if (!txt.isEmpty())
                        txtPinEntry.setText(txt.substring(0, txt.length() - 1));

                } else {
                    txt += ((Button) v).getText().toString();
                    txtPinEntry.setText(txt);
                }
            }
        }
    };

    /**
     * Called from onStart on each start; setting the same listener again only replaces the
     * previous one.
     */
    private void initNumPad(){
        view.findViewById(R.id.num0).setOnClickListener(clickListener);
        view.findViewById(R.id.num1).setOnClickListener(clickListener);
        view.findViewById(R.id.num2).setOnClickListener(clickListener);
        view.findViewById(R.id.num3).setOnClickListener(clickListener);
        view.findViewById(R.id.num4).setOnClickListener(clickListener);
        view.findViewById(R.id.num5).setOnClickListener(clickListener);
        view.findViewById(R.id.num6).setOnClickListener(clickListener);
        view.findViewById(R.id.num7).setOnClickListener(clickListener);
        view.findViewById(R.id.num8).setOnClickListener(clickListener);
        view.findViewById(R.id.num9).setOnClickListener(clickListener);
        view.findViewById(R.id.deleteInput).setOnClickListener(clickListener);
    }


    /**
     * The intro slider consults this before a forward move, and updateNavigation makes it check
     * again after the flag changes.
     */
    @Override
    public boolean canGoForward() {
        return keyIsCorrect;
    }
}
