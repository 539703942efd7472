/*
 * Shows the missions stored under the current parent's "missions" node as a live list. Each
 * mission can be marked accepted or rejected, and its stored image can be downloaded to external
 * storage. onCreate builds the database reference first, because both the value listener and the
 * adapter query use it. The value listener only drives the progress dialog and the empty-state
 * text, and onBindViewHolder hides that text again as soon as any row is bound. The listener is
 * kept in a field so onDestroy can detach it, while the adapter follows the activity's lifecycle
 * through its options. Pressing back returns to MainActivity in a fresh task.
 */
package com.didi.nikimanager.Activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.didi.nikimanager.Models.Mission;
import com.didi.nikimanager.R;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.ViewHolders.MissionViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

public class MissionsActivity extends BaseActivity {

    private TextView noMissions;
    private DatabaseReference mMissionReference;
    private FirebaseRecyclerAdapter<Mission, MissionViewHolder> mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    private ValueEventListener missionsListener;
    /**
     * Read once, when the activity instance is created; every database path used here is rooted
     * under this key.
     */
    private String parentKey = App.getParentKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hardware volume keys change the media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_missions);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("משימות");
        // The dialog stays up until the value listener first reports, through either onDataChange
        // or onCancelled.
        showProgressDialog();
        mMissionReference = FirebaseDatabase.getInstance().getReference()
                .child(parentKey).child("missions");

        mManager = new LinearLayoutManager(this);

        mRecycler = (RecyclerView) findViewById(R.id.recycler_missions);
        noMissions = (TextView) findViewById(R.id.nomissions);
        mRecycler.setLayoutManager(mManager);
        mRecycler.setHasFixedSize(true);

        // The write permission is requested at runtime on API 23 and above because DownloadImage
        // writes into external storage; request code 1 is matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
        // Removed in onDestroy.
        missionsListener = mMissionReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hideProgressDialog();
                // Only the empty case is handled here, so the text is shown when the node is
                // missing and is hidden again by onBindViewHolder once a row binds.
                if (!dataSnapshot.exists())
                    noMissions.setVisibility(View.VISIBLE);

            }

            @Override
            public void onCancelled(DatabaseError error) {
                hideProgressDialog();
            }
        });

        // The database query
        FirebaseRecyclerOptions<Mission> options = new FirebaseRecyclerOptions.Builder<Mission>()
                .setQuery(mMissionReference,Mission.class)
                .setLifecycleOwner(this)
                .build();

        // Set up FirebaseRecyclerAdapter with the Query
        mAdapter = new FirebaseRecyclerAdapter<Mission, MissionViewHolder>(options) {

            @NonNull
            @Override
            public MissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mission, parent, false);
                return new MissionViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull final MissionViewHolder holder, final int position, @NonNull final Mission model) {
                noMissions.setVisibility(View.GONE);
                // Click listeners are set again on every bind, so a recycled holder always writes
                // to the mission it currently shows.
                final String missionKey = model.getKey();
                holder.accepted.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepted is stored as 1 and rejected as -1; tapping unaccepted on
                        // mission K writes missions/K/accepted = -1 under the parent key.
                        mMissionReference.child(missionKey).child("accepted").setValue(1);
                    }
                });
                holder.unaccepted.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMissionReference.child(missionKey).child("accepted").setValue(-1);
                    }
                });
                holder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadImage(model.getUrlStorage());
                    }
                });
                holder.bindToPost(model);
            }
        };
        mRecycler.setAdapter(mAdapter);

        // refresh the list once more after a short delay
        new Thread(new Runnable() {

            @Override
            public void run() {
                try{
                    // The wait runs on a background thread so the UI thread is not blocked, and
                    // the adapter call is posted back with runOnUiThread because views may only be
                    // touched there.
                    Thread.sleep(500);
                }
                catch (InterruptedException e){
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        // Clears this app's notification posted with id 0 once the missions screen is opened.
        notificationManager.cancel(0);
    }

    /**
     * Resolves the given path inside the storage bucket and saves the file under the "niki"
     * folder. The local name is everything from the last "/-" on, so "missions/-Abc.jpg" gives
     * "/-Abc.jpg", which File places at niki/-Abc.jpg. The path must contain "/-", because
     * substring(-1) throws StringIndexOutOfBoundsException.
     */
    private void DownloadImage(String root_images_folder) {
        // Download the stored file into the "niki" folder on external storage
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com");
        StorageReference pathReference = storageRef.child(root_images_folder);

        File rootPath = new File(Environment.getExternalStorageDirectory(), "niki");
        File localFile = new File(rootPath, root_images_folder.substring(root_images_folder.lastIndexOf("/-")));

        // Creates the niki folder and any missing parents before the download writes into it; a
        // false result, as when the folder already exists, is ignored.
        localFile.getParentFile().mkdirs();
        // Both outcomes only report through a Toast; success and failure listeners run on the main
        // thread.
        pathReference.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                Toast.makeText(MissionsActivity.this, "התמונה ירדה בהצלחה", Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(MissionsActivity.this, "הורדת התמונה נכשלה", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A denial asks again with the same code, so the prompt repeats until it is
                // granted, unless the user chose not to be asked again. An interrupted request
                // has no results and asks nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23
                        && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the manually added value listener needs detaching; the adapter stops listening
        // through its lifecycle owner.
        mMissionReference.removeEventListener(missionsListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so MainActivity becomes
        // the only activity; finish also ends this one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

}
