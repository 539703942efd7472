/*
 * Shows a parent's groups from the database under parentKey/groups in a list ordered by
 * groupPlace, and works out final places once all groups finish. Each bound row that has a
 * finishTime but no place starts a one-shot read that checks whether every group is finished. If
 * all are, finishGame gets a parent-group name, either from a dialog or from the auto-finish name
 * saved in SharedPref. finishGameCalculate then ranks the groups, writes each group's place back,
 * mails a summary, and adds to a shared counter node. The isChecking flag keeps these checks from
 * overlapping, and the menu toggles a shuffle flag and the auto-finish name.
 */
package com.didi.nikimanager.Activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.didi.nikimanager.Models.Group;
import com.didi.nikimanager.R;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.SendMailTask;
import com.didi.nikimanager.Utils.SharedPref;
import com.didi.nikimanager.ViewHolders.GroupViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupsActivity extends BaseActivity {

    private static final String TAG = "GroupsActivity";

    /**
     * Read once when the activity is built; every database path and SharedPref key below is
     * prefixed with it, so groups and settings are kept apart per parent.
     */
    private String parentKey = App.getParentKey();
    private TextView noGroups;
    private RecyclerView mRecycler;
    private FirebaseRecyclerAdapter<Group, GroupViewHolder> mAdapter;
    private DatabaseReference mGroupsReference;
    /**
     * The first listener keeps the progress dialog and empty placeholder in step with the groups
     * node; the second mirrors the shuffle flag into the menu. Both are removed in onDestroy.
     */
    private ValueEventListener mGroupsListener, mShuffleListener;
    /**
     * Set when an all-finished check starts and reset only when that check finds an unfinished
     * group, so once a finish has been attempted no further automatic checks run in this activity
     * instance.
     */
    private Boolean isChecking = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uses the stored parent name, or the literal fallback when none is saved.
        setTitle(SharedPref.getString("parentName", "ניקי") + ": קבוצות");
        // Initialize Database
        mGroupsReference = FirebaseDatabase.getInstance().getReference()
                .child(parentKey + "/groups");


        noGroups = findViewById(R.id.nogroups);

        LinearLayoutManager mManager = new LinearLayoutManager(this);
        mRecycler = findViewById(R.id.recycler_groups);
        mRecycler.setLayoutManager(mManager);
        mRecycler.setHasFixedSize(true);

        // The placeholder starts visible and is hidden only when the adapter binds a row; the
        // progress dialog ends on the first listener callback or the first bind, whichever comes
        // first.
        noGroups.setVisibility(View.VISIBLE);
        showProgressDialog();

        initAdapter();

        // This listener only handles the empty case: it never hides the placeholder, because a
        // bound row already does that.
        mGroupsListener = mGroupsReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hideProgressDialog();
                if (!dataSnapshot.exists()) {
                    noGroups.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    //check if all groups finished and running the necessary code
    private void runCheckAboutAllGroups() {
        // Set before the asynchronous read, so rows bound while it is pending do not start a
        // second check.
        isChecking = true;
        mGroupsReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An empty snapshot gives 0 of 0 finished, which counts as all finished; this path
                // is only reached from a bound row, though.
                int numGroups = (int) dataSnapshot.getChildrenCount();
                int numFinishedGroups = 0;
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    // A group counts as finished once it has a finishTime, or a totalTime from an
                    // earlier ranking.
                    if (snap.child("finishTime").exists() || snap.child("totalTime").exists()) {
                        numFinishedGroups++;
                    }
                }
                // When all are finished, isChecking stays true, so later binds do not call
                // finishGame again.
                if (numGroups == numFinishedGroups) {
                    finishGame();
                } else {
                    isChecking = false;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void finishGame() {
        // With no saved auto-finish name, the user must type one. With a saved name, ranking
        // starts at once and no dialog is shown.
        if (SharedPref.getString(parentKey + "autoFinishGameBigGroupName", null) == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(GroupsActivity.this, R.style.DialogStyle);
            final EditText edittext = new EditText(GroupsActivity.this);
            alert.setTitle("סיום משחק");
            alert.setMessage("הכנס שם קבוצה");

            alert.setView(edittext);
            alert.setPositiveButton("אישור", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.d(TAG, "finishGame");

                    // Empty input only shows a toast; the dialog closes and nothing is ranked.
                    if (!TextUtils.isEmpty(edittext.getText().toString())) {
                        finishGameCalculate(edittext.getText().toString());
                    } else {
                        Toast.makeText(GroupsActivity.this, "אנא הכנס שם קבוצה", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            alert.setNegativeButton("ביטול", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        } else {
            finishGameCalculate(SharedPref.getString(parentKey + "autoFinishGameBigGroupName", null));

        }
    }

    private void finishGameCalculate(final String BiggroupName) {
        // While stopped, the adapter does not rebind rows for the writes below. It is restarted
        // both on the early return and at the end.
        mAdapter.stopListening();
        final ArrayList<Group> groups = new ArrayList<>();
        mGroupsReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    Group group = snap.getValue(Group.class);
                    assert group != null;
                    // The snapshot key is copied into the model so the later setValue replaces the
                    // same child.
                    group.key = snap.getKey();
                    groups.add(group);
                    // Any group that already has a place means the game was ranked before, so the
                    // method stops without writing anything.
                    if (group.groupPlace != null) {
                        Toast.makeText(GroupsActivity.this, "המשחק כבר נגמר", Toast.LENGTH_SHORT).show();
                        mAdapter.startListening();
                        return;
                    }
                }
                String timeShow;
                for (Group group : groups) {
                    if (group.finishTime != null) {
                        // every wrong answer adds five minutes
                        Long totalTime =
                                (group.finishTime - group.startTime) +
                                        (300000L * group.wrongAnswers);


                        // The shown time is the raw elapsed time without penalty. 3,725,000 ms is
                        // 3725 s, giving seconds 5, minutes 62 % 60 = 2 and hours 1. Hours wrap at
                        // 24.
                        int seconds = (int) ((group.finishTime - group.startTime) / 1000) % 60;
                        int minutes = (int) ((((group.finishTime - group.startTime) / 1000) / 60) % 60);
                        int hours = (int) (((((group.finishTime - group.startTime) / 1000) / 60) / 60) % 24);

                        timeShow = "<font color=#0288d1>";

                        // The hours part appears only when it is non-zero, so runs under an hour
                        // show only minutes and seconds.
                        if (hours != 0) {
                            timeShow = timeShow + hours + " שעות";
                            timeShow = timeShow + ", " + minutes + " דקות ו" + seconds + " שניות";
                        } else {
                            timeShow = timeShow + minutes + " דקות ו" + seconds + " שניות";
                        }

                        timeShow = timeShow + "</font>";
                        // The mistake count is appended as a separate red HTML fragment. One
                        // mistake uses a fixed phrase; more mistakes show the number.
                        if (group.wrongAnswers != 0) {
                            timeShow = timeShow + "<font color=#cc0029>\n";
                            if (group.wrongAnswers == 1) {
                                timeShow = timeShow + "טעות אחת";
                            } else {
                                timeShow = timeShow + "\n" + group.wrongAnswers + " טעויות";
                            }
                            timeShow = timeShow + "</font>";
                        }

                        group.totalTime = totalTime;
                        group.totalTimeShow = timeShow;
                    } else {
                        timeShow = "<font color=#cc0029>לא סיימתם" + "</font>";
                        // Unfinished groups get one day (86,400,000 ms), so they rank after every
                        // finished group whose penalised time is under a day. Collections.sort is
                        // stable, so ties keep snapshot order.
                        group.totalTime = 24 * 60 * 60 * 1000L;
                        group.totalTimeShow = timeShow;
                    }
                }
                // Every group got a totalTime in the loop above, so the comparator sees no nulls.
                // An ascending order puts the smallest time in first place.
                Collections.sort(groups, new Comparator<Group>() {
                    @Override
                    public int compare(Group o1, Group o2) {
                        return o1.totalTime.compareTo(o2.totalTime);
                    }
                });
                StringBuilder groupsSum = new StringBuilder();
                Long BigGroupSumPlayers = 0L;
                // Places are 1-based. Each group is written back whole, including its place,
                // totalTime and display text, replacing the child at its key.
                for (int i = 1; i < groups.size() + 1; i++) {
                    groups.get(i - 1).groupPlace = (long) i;
                    mGroupsReference.child(groups.get(i - 1).key).setValue(groups.get(i - 1));

                    groupsSum.append("שם חוליה:").append(groups.get(i - 1).groupName).append("\n")
                            .append("כמות משתתפים:").append(groups.get(i - 1).groupPlayersNum)
                            .append("\n").append("מקום: ").append(i).append("\n");

                    // The player counts of all ranked groups, finished or not, are summed for the
                    // mail header and the counter.
                    BigGroupSumPlayers += groups.get(i - 1).groupPlayersNum;
                }
                // Example: parent name X with groups of 4 and 5 players gives "X[9]" followed
                // directly by the per-group lines.
                String messageToMailTask = BiggroupName + "[" + BigGroupSumPlayers + "]"
                        + groupsSum.toString();
                new SendMailTask().execute(messageToMailTask);


                // A final copy is needed for the anonymous transaction handler below.
                final Long finalBigGroupSumPlayers = BigGroupSumPlayers;
                // This counter sits at the database root, not under parentKey, so all parents add
                // to the same node.
                DatabaseReference counterRef = FirebaseDatabase.getInstance().getReference().child("counter");
                counterRef.runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {

                        // Firebase may run doTransaction more than once with fresh data. When num
                        // is absent, the data is committed unchanged; otherwise players are added
                        // and ", name" is appended to the groups string.
                        Long num = (Long) mutableData.child("num").getValue();
                        // This local shadows the outer groups list inside the handler.
                        String groups = (String) mutableData.child("groups").getValue();
                        if (num == null) {
                            return Transaction.success(mutableData);
                        } else {
                            num += finalBigGroupSumPlayers;
                            groups += ", " + BiggroupName;
                            mutableData.child("num").setValue(num);
                            mutableData.child("groups").setValue(groups);
                            return Transaction.success(mutableData);

                        }

                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                    }
                });

                // The dialog is hidden again by the next row bind once listening restarts.
                showProgressDialog();
                mAdapter.startListening();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void initAdapter() {

        // The lifecycle owner makes FirebaseUI start and stop the adapter with the activity. In
        // Firebase child ordering, groups without a groupPlace come before placed ones.
        FirebaseRecyclerOptions<Group> options = new FirebaseRecyclerOptions.Builder<Group>()
                .setQuery(mGroupsReference.orderByChild("groupPlace"), Group.class)
                .setLifecycleOwner(this)
                .build();

        mAdapter = new FirebaseRecyclerAdapter<Group, GroupViewHolder>(options) {
            @NonNull
            @Override
            public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_group, parent, false);
                return new GroupViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull GroupViewHolder viewHolder, final int position, @NonNull final Group model) {
                // The row's own database reference; its key is captured for the click intent.
                final DatabaseReference groupRef = getRef(position);
                hideProgressDialog();
                noGroups.setVisibility(View.GONE);

                final String groupKey = groupRef.getKey();
                // Only a finished row that is not yet placed can trigger the all-finished check,
                // and only when no check is already pending.
                if (model.finishTime != null && !isChecking && model.groupPlace == null) {
                    runCheckAboutAllGroups();
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GroupsActivity.this, SpecificGroupActivity.class);
                        intent.putExtra("groupKey", groupKey);
                        intent.putExtra("groupName", model.groupName);
                        startActivity(intent);
                    }
                });

                viewHolder.bindToPost(model);
                // RecyclerView rejects notifyDataSetChanged while it is computing layout, so the
                // refresh is skipped in that case.
                if (!mRecycler.isComputingLayout())
                    mAdapter.notifyDataSetChanged();
            }
        };
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // A menu created again replaces the listener that held the old menu.
        if (mShuffleListener != null)
            FirebaseDatabase.getInstance().getReference().child(parentKey + "/shuffle").removeEventListener(mShuffleListener);
        // Each change to the shuffle node updates the menu item's check state, including changes
        // made by onOptionsItemSelected.
        mShuffleListener = FirebaseDatabase.getInstance().getReference().child(parentKey + "/shuffle")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            // Index 3 is taken to be the shuffle item in menu_main. A missing
                            // value, a non-Boolean value or a shorter menu throws, and the
                            // exception is ignored, leaving the check state unchanged.
                            menu.getItem(3).setChecked((Boolean) dataSnapshot.getValue());
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        return true;
    }

    @Override
    protected void onResume() {
        // Refreshes rows when returning from another screen, for example after
        // SpecificGroupActivity.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The shuffle listener exists only after the menu was created, hence the null check.
        mGroupsReference.removeEventListener(mGroupsListener);
        if (mShuffleListener != null)
            FirebaseDatabase.getInstance().getReference().child(parentKey + "/shuffle").removeEventListener(mShuffleListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_finish_game) {
            // A hidden placeholder means at least one row was bound, which is used here as the
            // test that groups exist.
            if (noGroups.getVisibility() == View.GONE) {
                finishGame();
            } else {
                Toast.makeText(this, "אין קבוצות", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (item.getItemId() == R.id.action_finish_game_automatic) {
            if (noGroups.getVisibility() == View.GONE) {
                AlertDialog.Builder alert = new AlertDialog.Builder(GroupsActivity.this, R.style.DialogStyle);
                final EditText edittext = new EditText(GroupsActivity.this);
                edittext.setHint(" סיום משחק אוטומטי מבוטל");
                // The field is prefilled with the saved name; leaving it empty disables
                // auto-finish.
                edittext.setText(SharedPref.getString(parentKey + "autoFinishGameBigGroupName", null));

                alert.setTitle("סיום משחק אוטומטי");
                alert.setMessage("במידה ותהיה רשומה כאן שם קבוצת אב,\n" +
                        "המשחק ייגמר אוטומטי כאשר כל הקבוצות יגיעו לסיום");

                alert.setView(edittext);
                alert.setCancelable(false);
                alert.setPositiveButton("אישור", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Saving null makes finishGame show its name dialog again instead of
                        // finishing automatically.
                        if (TextUtils.isEmpty(edittext.getText().toString())) {
                            Toast.makeText(GroupsActivity.this, "סיום משחק אוטומטי מבוטל", Toast.LENGTH_SHORT).show();
                            SharedPref.putString(parentKey + "autoFinishGameBigGroupName", null);
                        } else {
                            SharedPref.putString(parentKey + "autoFinishGameBigGroupName", edittext.getText().toString());
                            Toast.makeText(GroupsActivity.this, "סיום משחק אוטומטי מופעל", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The dialog is not cancelable, so it can only be closed with these two buttons,
                // and this button also clears the saved name.
                alert.setNegativeButton("בטל", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPref.putString(parentKey + "autoFinishGameBigGroupName", null);
                        Toast.makeText(GroupsActivity.this, "סיום משחק אוטומטי מבוטל", Toast.LENGTH_SHORT).show();
                    }
                });
                alert.show();
            } else {
                Toast.makeText(this, "אין קבוצות", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (item.getItemId() == R.id.action_didi) {
            // Opens a mail composer with recipient, subject and body filled in. If no app can
            // handle it, the exception is printed and the user sees nothing.
            Intent gmailIntent = new Intent();
            gmailIntent.setData(Uri.parse("mailto:"));
            gmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
            gmailIntent.putExtra(Intent.EXTRA_SUBJECT, "צור קשר - Example Studio");
            gmailIntent.putExtra(Intent.EXTRA_TEXT, "שלום Example Studio,\n");

            try {
                startActivity(gmailIntent);
            } catch (ActivityNotFoundException ex) {
                System.out.println("mailerror:" + ex);
            }
            return true;
        } else if (item.getItemId() == R.id.action_shuffle) {
            // Writes the negation of the current check state; the menu itself is updated when the
            // shuffle listener receives this write.
            FirebaseDatabase.getInstance().getReference().child(parentKey + "/shuffle").setValue(!item.isChecked());
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
