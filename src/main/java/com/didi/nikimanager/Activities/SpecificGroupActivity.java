/*
 * Shows the questions stored under one group of the current parent key as a live list, and lets
 * the user send a text notice to that group or ask for its removal. onCreate reads the group key
 * from the launching intent and builds the path parentKey/groups/groupKey/questions. That path
 * feeds both a one-time existence check and a FirebaseRecyclerAdapter that binds each question to
 * a QuestionViewHolder. Both user actions write a small type/data map to
 * fcmTransfer/parentKey/groupKey and never change the group node itself.
 */
package com.didi.nikimanager.Activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.didi.nikimanager.Models.Question;
import com.didi.nikimanager.R;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.SharedPref;
import com.didi.nikimanager.ViewHolders.QuestionViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class SpecificGroupActivity extends BaseActivity {
    /**
     * Read once, when the instance is built, and every database path in this activity uses this
     * copy.
     */
    private String parentKey = App.getParentKey();
    /**
     * Set in onCreate from the groupKey extra; sendMsg and removeGroup both build their write path
     * from it.
     */
    private String groupKey;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    private FirebaseRecyclerAdapter<Question, QuestionViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_group);
        // The title joins the groupName extra with the saved parentName, which falls back to the
        // given default when nothing is saved.
        setTitle("קבוצה: "+getIntent().getStringExtra("groupName")+", "+SharedPref.getString("parentName","ניקי"));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The dialog is hidden when a row binds, or by the read below when the group has no
        // questions, as onBindViewHolder then never runs.
        showProgressDialog();
        // Get group key from intent
        groupKey = getIntent().getStringExtra("groupKey");
        // Without a group key no path can be built, so the activity stops here before any database
        // work.
        if (groupKey == null) {
            throw new IllegalArgumentException("Must pass EXTRA_group_KEY");
        }
        // Initialize Database
        DatabaseReference mQuestionsReference = FirebaseDatabase.getInstance().getReference()
                .child(parentKey+"/groups").child(groupKey).child("questions");
        mQuestionsReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    hideProgressDialog();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Initialize Views
        mManager = new LinearLayoutManager(this);
        mRecycler = (RecyclerView) findViewById(R.id.recycler_questions);
        mRecycler.setLayoutManager(mManager);
        mRecycler.setHasFixedSize(true);
        // Set up FirebaseRecyclerAdapter with the Query
        FirebaseRecyclerOptions<Question> options = new FirebaseRecyclerOptions.Builder<Question>()
                .setQuery(mQuestionsReference, Question.class)
                .setLifecycleOwner(this)
                .build();

        // setLifecycleOwner on the options makes the adapter start and stop listening with this
        // activity, so no explicit listening calls appear here.
        mAdapter = new FirebaseRecyclerAdapter<Question, QuestionViewHolder>(options) {
            @Override
            @NonNull
            public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_question, parent, false);
                return new QuestionViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull QuestionViewHolder viewHolder, int position, @NonNull Question model) {
                // Runs on every bind, so the first question to appear ends the loading state
                // started in onCreate.
                hideProgressDialog();
                viewHolder.bindToPost(model);
            }
        };
        mRecycler.setAdapter(mAdapter);
    }


    /**
     * The View parameter fits a click handler set from the layout. Opens a dialog with a free-text
     * field; empty text only shows a toast, any other text goes out as a notification request.
     */
    public void sendMsg(View v)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText message = new EditText(this);
        message.setHint("תוכן ההודעה");
        alert.setTitle("שליחת הודעה לקבוצה")
                .setView(message)
                .setPositiveButton("שלח", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(message.getText().toString().length()==0) {
                            Toast.makeText(SpecificGroupActivity.this, "צריך למלא תוכן..", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // setValue replaces whatever is stored at
                            // fcmTransfer/parentKey/groupKey, so a newer message or a delete
                            // request overwrites an earlier one there. The success toast shows
                            // right after the call, without waiting for the write to complete.
                            HashMap<String, String> msgDetails = new HashMap<>();
                            msgDetails.put("type", "notification");
                            msgDetails.put("data", message.getText().toString());
                            FirebaseDatabase.getInstance().getReference().child("fcmTransfer").child(parentKey).child(groupKey).setValue(msgDetails);
                            Toast.makeText(SpecificGroupActivity.this, "ההודעה נשלחה בהצלחה", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("בטל", new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's own dismissal.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();

    }

    /**
     * Asks for confirmation before writing a delete request for this group.
     */
    public void removeGroup(View v)
    {
        new AlertDialog.Builder(this,R.style.DialogStyle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("מחיקת קבוצה")
                .setMessage("הקבוצה תימחק, האם להמשיך?")
                .setPositiveButton("כן", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The group node is not removed here: a map with type delete and a notice
                        // text goes to the same fcmTransfer path sendMsg uses, and the activity
                        // closes at once without waiting for the write.
                        HashMap<String, String> msgDetails = new HashMap<>();
                        msgDetails.put("type", "delete");
                        msgDetails.put("data", "הקבוצה נמחקה ע\"י המנהל");
                        FirebaseDatabase.getInstance().getReference().child("fcmTransfer").child(parentKey).child(groupKey).setValue(msgDetails);
                        Toast.makeText(SpecificGroupActivity.this, "הקבוצה תימחק בשניות הקרובות..", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                })
                .setNegativeButton("לא", null)
                .show();
    }
}
