/*
 * Lets the user create or edit one information-page question stored under the parentKey/questions
 * node of the Firebase Realtime Database. onCreate either fills the fields from the launching
 * Intent's extras or, for a new question, keeps NJ live at the questions count plus one. In
 * parallel, it loads the Barcodes node into a local map once. sendQue validates the required
 * fields, builds the question map with the barcode that matches NJ, and writes it. On success it
 * closes the screen, and onDestroy detaches the live listener.
 */
package com.didi.nikimanager.Activities;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.didi.nikimanager.R;
import com.didi.nikimanager.Utils.App;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class Question_DetailsEditor extends AppCompatActivity {
    /**
     * The field names do not match the stored keys: QueTime is saved as ansA, NJBelongTo as ansB
     * and text as correct.
     */
    EditText QueTime, riddle,text;
    TextView NJ;
    EditText NJBelongTo;
    String REQUIRED= "הכרחי";
    /**
     * Read once when the activity is constructed, so every read and write during this screen's
     * life targets the same parentKey/questions path.
     */
    private String parentKey = App.getParentKey();
    String questionKey;
    /**
     * Maps each Barcodes child key to its value as a string. It is filled asynchronously, so it is
     * empty until the single read in onCreate returns.
     */
    private HashMap<String,String> barcodes=new HashMap<>();
    private ValueEventListener questionsListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_question_details_editor);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        text=(EditText)findViewById(R.id.QueText);
        NJ=(TextView)findViewById(R.id.QueNJ);
        NJBelongTo=(EditText)findViewById(R.id.QueNJBelongTo);
        QueTime=(EditText)findViewById(R.id.QueTime);
        riddle=(EditText)findViewById(R.id.QueRiddle);
        // The value "-1" marks a new question. Any other value is the key of an existing question
        // whose fields arrive as Intent extras, with no database read.
        questionKey = getIntent().getStringExtra("questionKey");

        if (!questionKey.equals("-1")) {
            text.setText(getIntent().getStringExtra("Correct"));
            NJ.setText(getIntent().getStringExtra("NJ"));
            NJBelongTo.setText(getIntent().getStringExtra("ansB"));
            riddle.setText(getIntent().getStringExtra("riddle"));
            QueTime.setText(getIntent().getStringExtra("ansA"));
        } else {
            // Only for a new question: each change to the questions node resets NJ to the child
            // count plus one, so 4 existing questions show "5". The listener is kept in
            // questionsListener so onDestroy can remove it.
            DatabaseReference mQuestionsReference = FirebaseDatabase.getInstance().getReference().child(parentKey + "/questions");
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
        // A single-value read detaches itself after one callback, so onDestroy does not need to
        // remove it. A save made before it returns finds no barcode for NJ.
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
    public void sendQue(View view) {
        // The checks run in order and stop at the first empty field, so only one error shows per
        // tap. The riddle is optional.
        if (TextUtils.isEmpty(text.getText().toString()))
            text.setError(REQUIRED);
        else if (TextUtils.isEmpty(QueTime.getText().toString()))
            QueTime.setError(REQUIRED);
        else if (TextUtils.isEmpty(NJBelongTo.getText().toString()))
            NJBelongTo.setError(REQUIRED);
        else {
            DatabaseReference mQuestionsReference = FirebaseDatabase.getInstance().getReference().child(parentKey + "/questions");
            // The generated key replaces "-1" in questionKey, so a second tap after a failed save
            // updates the same node rather than pushing another one.
            if (questionKey.equals("-1"))
                questionKey = mQuestionsReference.push().getKey();

            HashMap<String, Object> question = new HashMap<>();
            if(!TextUtils.isEmpty(riddle.getText().toString()))
                question.put("riddle", riddle.getText().toString());
            else
                question.put("riddle", null);
            question.put("ansA", QueTime.getText().toString());
            question.put("ansB", NJBelongTo.getText().toString());
            question.put("NJ", NJ.getText().toString());
            question.put("correct", text.getText().toString());
            question.put("question", "דף מידע");
            question.put("type", 2);
            // Looks up the barcode by NJ's exact text: NJ "5" takes the Barcodes entry whose key
            // is "5". If there is no such key, the value is null and any stored barcode is
            // removed.
            question.put("barcode", barcodes.get(NJ.getText().toString()));
            // updateChildren merges the map into the node, leaving children not named here
            // untouched. The screen finishes only on success, so a failed save keeps the user's
            // input.
            mQuestionsReference.child(questionKey).updateChildren(question).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        Toast.makeText(Question_DetailsEditor.this, "השאלה לא נשמרה", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(Question_DetailsEditor.this, "השאלה נשמרה בהצלחה!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is only set in new-question mode, so for edits there is nothing to remove.
        if (questionsListener != null)
            FirebaseDatabase.getInstance().getReference().child(parentKey + "/questions").removeEventListener(questionsListener);
    }
}
