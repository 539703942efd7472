/*
 * Lets the user create or edit a mission question under parentKey/questions in the Firebase
 * Realtime Database. It also offers a guided tour when launched with the key "startGuide". In tour
 * mode, onCreate builds three FancyShowCaseView steps that nextClickListener walks through in list
 * order, typing sample text into the fields on the way. In that mode sendQue saves nothing.
 * Otherwise it works like the other question editors: it fills the fields from the Intent extras,
 * or keeps NJ at the questions count plus one for a new question. It also loads Barcodes into a
 * map once, then writes the question and closes on success. addToMap hands the current key and NJ
 * text to the map screen.
 */
package com.didi.nikimanager.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.didi.nikimanager.Map.MapAddNJActivity;
import com.didi.nikimanager.R;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.Typewriter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

public class Question_MissionEditor extends AppCompatActivity {
    /**
     * Both fields are the project's Typewriter views, used as editable inputs and, in tour mode,
     * as targets for animateText.
     */
    Typewriter riddle,text;
    TextView NJ;
    String REQUIRED= "הכרחי";
    String questionKey;
    /**
     * The tour steps, in display order. index points at the step currently shown and only moves
     * forward.
     */
    ArrayList<FancyShowCaseView> fancyShowCase=new ArrayList<>();
    int index=0;
    private String parentKey = App.getParentKey();
    /**
     * Fills from the single Barcodes read in onCreate. Until that read returns, every lookup in
     * sendQue yields null.
     */
    private HashMap<String,String> barcodes=new HashMap<>();
    private ValueEventListener questionsListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_question_mission_editor);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        text=(Typewriter)findViewById(R.id.QueText);
        NJ=(TextView)findViewById(R.id.QueNJ);
        riddle=(Typewriter)findViewById(R.id.QueRiddle);
        questionKey = getIntent().getStringExtra("questionKey");
        // There are three modes, chosen by the key extra: "startGuide" runs the tour with empty
        // fields, "-1" starts a new question, and any other value is an existing key whose fields
        // come from the extras.
        if(questionKey.equals("startGuide")){
            showShowCaseGuide();
        }
        else if (!questionKey.equals("-1")) {
            text.setText(getIntent().getStringExtra("Correct"));
            NJ.setText(getIntent().getStringExtra("NJ"));
            riddle.setText(getIntent().getStringExtra("riddle"));
        } else {
            DatabaseReference mQuestionsReference = FirebaseDatabase.getInstance().getReference().child(parentKey + "/questions");
            // Only in new-question mode does NJ track the live child count plus one, for example 7
            // questions give "8". The listener is kept so onDestroy can detach it.
            questionsListener = mQuestionsReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    NJ.setText(Long.toString(dataSnapshot.getChildrenCount() + 1));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        // The barcode map is loaded in every mode, including the tour, even though the tour never
        // saves.
        DatabaseReference mBarcodesReference = FirebaseDatabase.getInstance().getReference().child("Barcodes");
        mBarcodesReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    barcodes.put(snap.getKey(), snap.getValue().toString());
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void showShowCaseGuide() {
        HideKeyboard();
        // One builder is reused for all three steps. Each focusOn, title and customView call
        // overwrites the previous settings before build, so each step gets its own target and
        // text. closeOnTouch(false) means only the step's own button advances the tour.
        FancyShowCaseView.Builder ShowBuilder=new FancyShowCaseView.Builder(this).focusBorderColor(Color.GREEN).focusShape(FocusShape.ROUNDED_RECTANGLE).roundRectRadius(30).closeOnTouch(false);
        fancyShowCase.add(ShowBuilder.focusOn(text).title("פה נכניס את המשימה").customView(R.layout.fancy_view, new OnViewInflateListener() {
            @Override
            public void onViewInflated(@NonNull View view) {
                // nextClickListener is a field, and it is already set by the time onCreate calls
                // this method, so each inflated step button gets the shared handler.
                view.findViewById(R.id.btn_action_1).setOnClickListener(nextClickListener);
                TextView textView = (TextView) view.findViewById(R.id.textview_action);
                textView.setText("פה נכניס את המשימה");
            }
        }).build());
        fancyShowCase.add(ShowBuilder.focusOn(riddle).title("נכניס כתב חידה לאותה נקודה").customView(R.layout.fancy_view, new OnViewInflateListener() {
            @Override
            public void onViewInflated(@NonNull View view) {
                view.findViewById(R.id.btn_action_1).setOnClickListener(nextClickListener);
                TextView textView = (TextView) view.findViewById(R.id.textview_action);
                textView.setText("נכניס כתב חידה לאותה נקודה");
            }
        }).build());
        fancyShowCase.add(ShowBuilder.focusOn(findViewById(R.id.sendQueB)).title("ונשמור את המשימה").customView(R.layout.fancy_view, new OnViewInflateListener() {
            @Override
            public void onViewInflated(@NonNull View view) {
                view.findViewById(R.id.btn_action_1).setOnClickListener(nextClickListener);
                TextView textView = (TextView) view.findViewById(R.id.textview_action);
                textView.setText("ונשמור את המשימה");
            }
        }).build());
        // Only the first step is shown here. Later steps are shown by nextClickListener, which
        // relies on fancyShowCase being in this order.
        fancyShowCase.get(0).show();
        text.animateText("צלמו את עצמכם עם 3 אנשים מהרחוב מסמנים V");
    }

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("", "onClick: ");
            // Before the last step, it hides the current step, advances index and shows the next
            // one. When it reaches step 1, the riddle field, it types a sample riddle. On the last
            // step, index 2, it only hides it, and index stays at 2.
            if(index<fancyShowCase.size()-1){
                fancyShowCase.get(index).hide();
                index++;
                fancyShowCase.get(index).show();
                switch (index){
                    case 1:
                        riddle.animateText("המקום בו קונים לחמניות חמות");
                        break;
                }
            }
            else {
                fancyShowCase.get(index).hide();
            }
        }
    };

    public void HideKeyboard() {
        // Keeps the soft keyboard hidden so it does not cover the showcase overlay. Nothing resets
        // the mode later.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void sendQue(View view) {
        // Only the mission text is required. The riddle is optional and is stored as null when
        // empty.
        if (TextUtils.isEmpty(text.getText().toString()))
            text.setError(REQUIRED);
        else {
            DatabaseReference mQuestionsReference = FirebaseDatabase.getInstance().getReference().child(parentKey + "/questions");
            // In tour mode it shows a notice and closes without writing, even though the sample
            // text passed validation.
            if (questionKey.equals("startGuide")){
                Toast.makeText(Question_MissionEditor.this, "זוהי משימה לדוגמא ולא תישמר", Toast.LENGTH_SHORT).show();
                finish();
            }
            else {
                if (questionKey.equals("-1"))
                    questionKey = mQuestionsReference.push().getKey();

                HashMap<String, Object> question = new HashMap<>();
                if(!TextUtils.isEmpty(riddle.getText().toString()))
                    question.put("riddle", riddle.getText().toString());
                else
                    question.put("riddle", null);
                question.put("NJ", NJ.getText().toString());
                question.put("correct", text.getText().toString());
                question.put("question", "משימה");
                question.put("type", 3);
                // The barcode is looked up by NJ's exact text, such as "8". If Barcodes has no
                // such key or has not loaded yet, null is written and any stored barcode is
                // removed.
                question.put("barcode", barcodes.get(NJ.getText().toString()));
                // updateChildren merges only these keys into the node, so other children of an
                // existing question stay unchanged. The activity finishes only on success, so the
                // input survives a failed write.
                mQuestionsReference.child(questionKey).updateChildren(question).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(Question_MissionEditor.this, "השאלה לא נשמרה", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(Question_MissionEditor.this, "השאלה נשמרה בהצלחה!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }
    }

    public void addToMap(View view) {
        Intent in=new Intent(this, MapAddNJActivity.class);
        // For a new question that has not been saved yet, the key passed is still "-1", and in
        // tour mode it is "startGuide". Only after a save is it the pushed key.
        in.putExtra("questionKey",questionKey);
        in.putExtra("name",NJ.getText().toString());
        startActivity(in);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // questionsListener is null except in new-question mode, so edit and tour screens skip the
        // removal.
        if (questionsListener != null)
            FirebaseDatabase.getInstance().getReference().child(parentKey + "/questions").removeEventListener(questionsListener);
    }
}
