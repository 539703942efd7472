/*
 * Edits a four-answer question stored under the parent's "questions" node, or runs a demo of the
 * form. The "questionKey" extra picks the mode. "startGuide" plays a guided tour of
 * FancyShowCaseView steps and never saves. "-1" creates a new question whose NJ number is the
 * current question count plus one. Any other key prefills the form from intent extras and updates
 * that key. Every mode loads the Barcodes node once, so sendQue can store the barcode whose key
 * equals the NJ text.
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
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class Question_4optionsEditor extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    RadioGroup radioGroup1, radioGroup2, radioGroup3, radioGroup4;
    /**
     * Holds the text of the right answer, not its position; it is prefilled from the "Correct"
     * extra and recomputed in sendQue.
     */
    String correct = "";
    String REQUIRED = "הכרחי";
    RadioButton ansA, ansB, ansC, ansD;
    Typewriter ansAE, ansBE, ansCE, ansDE, Title, riddle;
    TextView NJ;
    String questionKey;
    /**
     * Tour steps in the order they are shown, built by showShowCaseGuide; index is the step now on
     * screen.
     */
    ArrayList<FancyShowCaseView> fancyShowCase = new ArrayList<>();
    int index = 0;
    /**
     * Each step's button hides the current step, advances index and shows the next one, and some
     * steps fill in demo content. For example, reaching index 3 checks ansC, matching the step
     * that focuses ansC. On the last of the five steps (index 4) it only hides.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("", "onClick: ");
            if (index < fancyShowCase.size() - 1) {
                fancyShowCase.get(index).hide();
                index++;
                fancyShowCase.get(index).show();
                switch (index) {
                    case 1:
                        ansAE.animateText("תשובה מספר 1");
                        break;
                    case 2:
                        ansBE.animateText("תשובה מספר 2");
                        ansCE.animateText("תשובה מספר 3");
                        ansDE.animateText("תשובה מספר 4");
                        break;
                    case 3:
                        ansC.setChecked(true);
                        break;
                    case 4:
                        riddle.animateText("המקום בו קונים לחמניות חמות");
                        break;
                }
            } else
                fancyShowCase.get(index).hide();
        }
    };
    /**
     * Maps each Barcodes child key to its value as a string; sendQue looks it up by the NJ text.
     */
    private HashMap<String, String> barcodes = new HashMap<>();
    private String parentKey = App.getParentKey();
    private ValueEventListener questionsListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_question_4options_editor);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Title = (Typewriter) findViewById(R.id.Quetitle);
        NJ = (TextView) findViewById(R.id.QueNJ);
        riddle = (Typewriter) findViewById(R.id.QueRiddle);
        radioGroup1 = (RadioGroup) findViewById(R.id.RadioGroup1);
        radioGroup2 = (RadioGroup) findViewById(R.id.RadioGroup2);
        radioGroup3 = (RadioGroup) findViewById(R.id.RadioGroup3);
        radioGroup4 = (RadioGroup) findViewById(R.id.RadioGroup4);
        ansA = (RadioButton) findViewById(R.id.ansAButton);
        ansB = (RadioButton) findViewById(R.id.ansBButton);
        ansC = (RadioButton) findViewById(R.id.ansCButton);
        ansD = (RadioButton) findViewById(R.id.ansDButton);
        ansAE = (Typewriter) findViewById(R.id.ansA);
        ansBE = (Typewriter) findViewById(R.id.ansB);
        ansCE = (Typewriter) findViewById(R.id.ansC);
        ansDE = (Typewriter) findViewById(R.id.ansD);
        ansA.setOnCheckedChangeListener(Question_4optionsEditor.this);
        ansB.setOnCheckedChangeListener(Question_4optionsEditor.this);
        ansC.setOnCheckedChangeListener(Question_4optionsEditor.this);
        ansD.setOnCheckedChangeListener(Question_4optionsEditor.this);
        questionKey = getIntent().getStringExtra("questionKey");
        // Shown by default and hidden only in guide mode, where no saved question exists to place
        // on the map.
        findViewById(R.id.addToMap).setVisibility(View.VISIBLE);
        if (questionKey.equals("startGuide")) {
            findViewById(R.id.addToMap).setVisibility(View.GONE);
            showShowCaseGuide();
        } else if (!questionKey.equals("-1")) {
            Title.setText(getIntent().getStringExtra("Question"));
            NJ.setText(getIntent().getStringExtra("NJ"));
            riddle.setText(getIntent().getStringExtra("riddle"));
            ansAE.setText(getIntent().getStringExtra("ansA"));
            ansBE.setText(getIntent().getStringExtra("ansB"));
            ansCE.setText(getIntent().getStringExtra("ansC"));
            ansDE.setText(getIntent().getStringExtra("ansD"));
            // The correct text is compared with each answer extra in A-to-D order, and the first
            // equal one is checked; if two answers share the same text the earlier button wins,
            // and if none matches nothing is checked.
            correct = getIntent().getStringExtra("Correct");
            if (correct.equals(getIntent().getStringExtra("ansA"))) {
                ansA.setChecked(true);
            } else if (correct.equals(getIntent().getStringExtra("ansB"))) {
                ansB.setChecked(true);
            } else if (correct.equals(getIntent().getStringExtra("ansC"))) {
                ansC.setChecked(true);
            } else if (correct.equals(getIntent().getStringExtra("ansD"))) {
                ansD.setChecked(true);
            }
        } else {
            DatabaseReference mQuestionsReference = FirebaseDatabase.getInstance().getReference().
                    child(parentKey + "/questions");
            questionsListener = mQuestionsReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // With 4 existing questions, NJ shows "5". The listener stays attached, so the
                    // number follows changes while editing, and onDestroy removes it.
                    NJ.setText(Long.toString(dataSnapshot.getChildrenCount() + 1));
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }

        DatabaseReference mBarcodesReference = FirebaseDatabase.getInstance().getReference().child("Barcodes");
        // A single read; if sendQue runs before it arrives, barcodes is still empty and the stored
        // barcode is null.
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

    /**
     * One builder is reused for all five steps; each add sets its own focus, title and custom view
     * before build, while the border, shape, radius and closeOnTouch settings carry over. Only the
     * first step is shown here, and nextClickListener moves through the rest.
     */
    private void showShowCaseGuide() {
        HideKeyboard();
        FancyShowCaseView.Builder ShowBuilder = new FancyShowCaseView.Builder(this).
                focusBorderColor(Color.GREEN).focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(30).closeOnTouch(false);

        //first Screen
        fancyShowCase.add(ShowBuilder
                .focusOn(findViewById(R.id.ansACard))
                .title("פה נכניס תשובה ראשונה")
                .customView(R.layout.fancy_view, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        view.findViewById(R.id.btn_action_1).setOnClickListener(nextClickListener);
                        ((TextView) view.findViewById(R.id.textview_action)).setText("פה נכניס תשובה ראשונה");
                    }
                }).build());

        fancyShowCase.add(ShowBuilder
                .focusOn(findViewById(R.id.ansBCard))
                .title("פה נכניס תשובה שנייה וכך הלאה..")
                .customView(R.layout.fancy_view, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        view.findViewById(R.id.btn_action_1).setOnClickListener(nextClickListener);
                        ((TextView) view.findViewById(R.id.textview_action)).setText("פה נכניס תשובה שנייה וכך הלאה..");
                    }
                }).build());

        fancyShowCase.add(ShowBuilder.focusOn(ansC)
                .title("נלחץ כדי לסמן את התשובה הנכונה")
                .customView(R.layout.fancy_view, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        view.findViewById(R.id.btn_action_1).setOnClickListener(nextClickListener);
                        ((TextView) view.findViewById(R.id.textview_action)).setText("נלחץ כדי לסמן את התשובה הנכונה");
                    }
                }).build());

        fancyShowCase.add(ShowBuilder.focusOn(riddle)
                .title("נכניס כתב חידה לאותה נקודה")
                .customView(R.layout.fancy_view, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        view.findViewById(R.id.btn_action_1).setOnClickListener(nextClickListener);
                        ((TextView) view.findViewById(R.id.textview_action)).setText("נכניס כתב חידה לאותה נקודה");
                    }
                }).build());


        fancyShowCase.add(ShowBuilder.focusOn(findViewById(R.id.sendQueB))
                .title("ונשמור את השאלה")
                .customView(R.layout.fancy_view, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        view.findViewById(R.id.btn_action_1).setOnClickListener(nextClickListener);
                        ((TextView) view.findViewById(R.id.textview_action)).setText("ונשמור את השאלה");
                    }
                }).build());

        fancyShowCase.get(0).show();
        Title.animateText("מי היה הראשון שכתב את השאלה הזאת?");
    }

    /**
     * Removes the view of every tour step that is currently shown.
     */
    private void clearFancyQueueDisplay() {
        for (int i = 0; i < fancyShowCase.size(); i++)
            if (fancyShowCase.get(i).isShown())
                fancyShowCase.get(i).removeView();
    }

    /**
     * Keeps the soft keyboard hidden so it does not cover the tour.
     */
    public void HideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        radioGroup1.clearCheck();
        radioGroup2.clearCheck();
        radioGroup3.clearCheck();
        radioGroup4.clearCheck();
    }

    /**
     * Validation stops at the first empty field, in the order title, A, B, C, D, so each tap marks
     * at most one error; the riddle is optional.
     */
    public void sendQue(View view) {
        if (TextUtils.isEmpty(Title.getText().toString()))
            Title.setError(REQUIRED);
        else if (TextUtils.isEmpty(ansAE.getText().toString()))
            ansAE.setError(REQUIRED);
        else if (TextUtils.isEmpty(ansBE.getText().toString()))
            ansBE.setError(REQUIRED);
        else if (TextUtils.isEmpty(ansCE.getText().toString()))
            ansCE.setError(REQUIRED);
        else if (TextUtils.isEmpty(ansDE.getText().toString()))
            ansDE.setError(REQUIRED);
        else {
            // If no button is checked, correct keeps its earlier value, such as the prefilled
            // "Correct" extra, so an edit can save without a fresh choice.
            if (ansA.isChecked())
                correct = ansAE.getText().toString();
            else if (ansB.isChecked())
                correct = ansBE.getText().toString();
            else if (ansC.isChecked())
                correct = ansCE.getText().toString();
            else if (ansD.isChecked())
                correct = ansDE.getText().toString();
            if (TextUtils.isEmpty(correct))
                Toast.makeText(Question_4optionsEditor.this, "לא נבחרה תשובה נכונה", Toast.LENGTH_SHORT).show();
            else {
                if (questionKey.equals("startGuide")) {
                    Toast.makeText(Question_4optionsEditor.this, "זוהי שאלה לדוגמא ולא תישמר", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    DatabaseReference mQuestionsReference = FirebaseDatabase.getInstance().getReference().
                            child(parentKey + "/questions");
                    // A new key is generated only for "-1" and kept in questionKey, so a retry
                    // after a failed save writes to the same node instead of creating another.
                    if (questionKey.equals("-1"))
                        questionKey = mQuestionsReference.push().getKey();
                    HashMap<String, Object> question = new HashMap<>();
                    question.put("ansA", ansAE.getText().toString());
                    question.put("ansB", ansBE.getText().toString());
                    question.put("ansC", ansCE.getText().toString());
                    question.put("ansD", ansDE.getText().toString());
                    question.put("NJ", NJ.getText().toString());
                    if (!TextUtils.isEmpty(riddle.getText().toString()))
                        question.put("riddle", riddle.getText().toString());
                    else question.put("riddle", null);
                    question.put("correct", correct);
                    question.put("question", Title.getText().toString());
                    question.put("type", 1);
                    // A missing barcode gives null, which likewise deletes any barcode child
                    // stored before.
                    question.put("barcode", barcodes.get(NJ.getText().toString()));
                    // updateChildren writes only the listed children, leaving other children under
                    // this question untouched; the screen closes only after a successful write.
                    mQuestionsReference.child(questionKey).updateChildren(question).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!task.isSuccessful()) {
                                Toast.makeText(Question_4optionsEditor.this, "השאלה לא נשמרה", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(Question_4optionsEditor.this, "השאלה נשמרה בהצלחה!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * For a new question the key passed here is still "-1", because a real key is generated only
     * in sendQue.
     */
    public void addToMap(View view) {
        Intent intent = new Intent(this, MapAddNJActivity.class);
        intent.putExtra("questionKey", questionKey);
        intent.putExtra("name",NJ.getText().toString());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener exists only in "-1" mode, hence the null check; it is removed from the same
        // path it was added to.
        if (questionsListener != null)
            FirebaseDatabase.getInstance().getReference().child(parentKey + "/questions").removeEventListener(questionsListener);
    }
}
