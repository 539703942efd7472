/*
 * Main screen of the manager app: it hosts two tab pages, applies the saved display language,
 * checks that the stored game key still exists in Firebase, and routes button clicks to other
 * screens, a contact form and the end-of-game ranking. The locale is chosen in attachBaseContext
 * before onCreate runs, and changeLocale restarts the app so that the new wrap takes effect. The
 * ranking reads every group under the parent key's groups node once, orders them by time plus
 * penalty, writes each place back, mails a summary and adds the player total to a shared counter
 * inside a transaction.
 */
package com.didi.nikimanager.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.didi.nikimanager.Fragments.MangeFragment;
import com.didi.nikimanager.Fragments.PrepFragment;
import com.didi.nikimanager.Map.MapActivity;
import com.didi.nikimanager.Models.Group;
import com.didi.nikimanager.R;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.ContextWrapper;
import com.didi.nikimanager.Utils.SendMailTask;
import com.didi.nikimanager.Utils.SharedPref;
import com.didi.nikimanager.Utils.ViewPagerAdapter;
import com.didi.nikimanager.Utils.missionsListenerService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";


    /**
     * Points at the "groups" child under parentKey; it is set in onCreate and used by
     * finishGameCalculate to read and write back every group.
     */
    private DatabaseReference mGroupsReference;

    final Handler handler = new Handler();
    /**
     * Error text set on the contact form fields when their validation fails.
     */
    String REQUIRED = "הכרחי";
    /**
     * Read once when the activity object is built, before onCreate, so the groups path and the
     * mail texts use the key as it was at that moment.
     */
    private String parentKey = App.getParentKey();

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu gets one item whose title is the pressed view's content description, so a long
        // press works as a label hint.
        menu.add(v.getContentDescription());
        //close the context menu after a short delay
        final Handler handler = new Handler();
        // The menu is closed 1800 ms after it opens, so the hint goes away without a tap; this
        // local handler hides the field of the same name.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                menu.close();
            }
        }, 1800);

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The missions listener service is started on every creation of this screen, before the
        // layout is set.
        startService(new Intent(this, missionsListenerService.class));

        // Hardware volume keys then adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_main);

        //initialize Tabs to ViewPager
        InitializeTabs();
        // Must come after InitializeTabs only by order of writing; finishGameCalculate needs it
        // set before any finish button click.
        mGroupsReference = FirebaseDatabase.getInstance().getReference().child(parentKey + "/groups");


        // Runs last, so the screen is already built when a missing or revoked key makes it finish.
        silentCheckParentKey();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context;
        Locale locale;
        //use the saved locale if there is one, otherwise the device default
        if (SharedPref.getString("locale", null) == null)
            locale = newBase.getResources().getConfiguration().locale;
        else
            locale = new Locale(SharedPref.getString("locale", null));

        // The wrapped context carries the chosen locale, so every resource string this activity
        // loads follows the saved setting and not only the system language.
        context = ContextWrapper.wrap(newBase, locale);


        super.attachBaseContext(context);
    }


    /**
     * Click handler for the language buttons: the eng id stores "en", the heb id stores "he", and
     * any other id leaves the setting as it was.
     */
    public void changeLocale(View view) {
        String oldlocale = SharedPref.getString("locale",null);
        switch (view.getId()) {
            case R.id.eng:
                SharedPref.putString("locale", "en");
                break;
            case R.id.heb:
                SharedPref.putString("locale", "he");
                break;
        }
        // The launch intent with CLEAR_TOP reopens the app from its entry screen, so
        // attachBaseContext runs again and picks up the new locale.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        if (i != null) {
            i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        }
        //restart only if the locale has changed
        if(!TextUtils.equals(oldlocale, SharedPref.getString("locale",null))) {
            finish();
            startActivity(i);
        }
    }


    public void groups(View view) {
        // The parent name is stored before GroupsActivity opens, so that screen can read it from
        // SharedPref.
        SharedPref.putString("parentName","ניווט קהילתי");
        Intent intent = new Intent(MainActivity.this, GroupsActivity.class);
        startActivity(intent);
    }

    public void missions(View view) {
        Intent intent = new Intent(MainActivity.this, MissionsActivity.class);
        startActivity(intent);
    }

    /**
     * Checks that the stored game key is still listed as a value under "keys"; if it is not, or no
     * key is stored, the screen closes with a long toast.
     */
    private void silentCheckParentKey() {
        if (SharedPref.getString("parentKey", null) != null) {


            // orderByValue().equalTo matches children whose value equals the stored key, so an
            // existing snapshot means at least one child holds it.
            Query mKeysReference = FirebaseDatabase.getInstance().getReference().child("keys").orderByValue().equalTo(SharedPref.getString("parentKey",null));


            mKeysReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        //false - > clean SP and finish application with Toast.
                        SharedPref.putString("parentKey", null);
                        finish();
                        Toast toast = Toast.makeText(MainActivity.this, "מפתח המשחק אופס, אנא צרו קשר עם niki להמשך שימוש במערכת!", Toast.LENGTH_LONG);
                        toast.show();

                    }
                }

                // A cancelled query does nothing, so a read error leaves the activity open.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            //false - > finish application with Toast.
            finish();

            Toast toast = Toast.makeText(MainActivity.this, "מפתח המשחק אופס, אנא צרו קשר עם niki להמשך שימוש במערכת!", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public void map(View view) {
        Intent intent = new Intent(MainActivity.this, MapActivity.class);
        startActivity(intent);
    }

    public void questions(View view) {
        Intent intent = new Intent(MainActivity.this, QuestionsActivity.class);
        startActivity(intent);
    }


    /**
     * Uses the group name stored for this parent key if there is one; otherwise it asks for a name
     * in a dialog and only goes on with a non-empty entry.
     */
    public void finishGameButton(View view) {
        final String BiggroupName;
        //if AutoFinishGame presents, so it was already set
        if (SharedPref.getString(parentKey + "autoFinishGameBigGroupName", null) == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.DialogStyle);
            final EditText edittext = new EditText(this);
            alert.setTitle("סיום משחק");
            alert.setMessage("הכנס שם קבוצה");
            alert.setView(edittext);
            alert.setPositiveButton("אישור", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.d(TAG, "finishGame");
                    if (!TextUtils.isEmpty(edittext.getText().toString())) {
                        finishGameCalculate(edittext.getText().toString());
                    } else {
                        Toast.makeText(MainActivity.this, "אנא הכנס שם קבוצה", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            alert.setNegativeButton("ביטול", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        } else {
            BiggroupName = SharedPref.getString(parentKey + "autoFinishGameBigGroupName", null);
            finishGameCalculate(BiggroupName);
        }
    }

    /**
     * Ranks every group and records the result; the single read means the ranking uses the data as
     * it was when the read completed.
     */
    private void finishGameCalculate(String BiggroupName) {
        final ArrayList<Group> groups = new ArrayList<Group>();

        mGroupsReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    Group group = snap.getValue(Group.class);
                    group.key = snap.getKey();
                    groups.add(group);
                    // A group that already has a place means the game was ranked before, so the
                    // method shows a toast and returns before any write, leaving the data
                    // untouched.
                    if (group.groupPlace != null) {
                        Toast.makeText(MainActivity.this, "המשחק כבר נגמר", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                for (Group group : groups) {
                    if (group.finishTime != null) {
                        // The ranking time adds 300,000 ms (five minutes) per wrong answer; for
                        // example 3,725,000 ms elapsed with 2 wrong answers gives 3,725,000 +
                        // 600,000 = 4,325,000.
                        Long totalTime = (group.finishTime - group.startTime) + (300000 * group.wrongAnswers);

                        // The shown time uses the raw elapsed time without the penalty; 3,725,000
                        // ms gives 1 hour, 2 minutes and 5 seconds, and hours wrap at 24.
                        int seconds = (int) (((group.finishTime - group.startTime) / 1000) % 60);

                        int minutes = (int) (((group.finishTime - group.startTime) / (1000 * 60)) % 60);

                        int hours = (int) (((group.finishTime - group.startTime) / (1000 * 60 * 60)) % 24);

                        String totalTimeString = "<font color=#0288d1>";
                        if (hours != 0) {
                            totalTimeString += hours + " שעות";
                            totalTimeString += ", " + minutes + " דקות ו" + seconds + " שניות";
                        } else {

                            totalTimeString += minutes + " דקות ו" + seconds + " שניות";
                        }

                        totalTimeString += "</font>";

                        // A red line with the error count is appended only when there were wrong
                        // answers, with a separate wording for exactly one.
                        if (group.wrongAnswers != 0) {
                            totalTimeString += "<font color=#cc0029>\n";
                            if (group.wrongAnswers == 1) totalTimeString += "טעות אחת";
                            else {
                                totalTimeString += "\n" + group.wrongAnswers + " טעויות";
                            }
                            totalTimeString += "</font>";
                        }
                        group.totalTimeShow = totalTimeString;
                        group.totalTime = totalTime;
                    } else {
                        group.totalTimeShow = "<font color=#cc0029>לא סיימתם</font>";
                        // A group with no finish time gets 1440 × 60 × 1000 = 86,400,000 ms (24
                        // hours), so it sorts after every finished group whose total is below
                        // that.
                        group.totalTime = ((long) 1440 * 60 * 1000);
                    }
                }
                // Sorting is ascending by totalTime, so the smallest total, penalties included,
                // takes first place.
                Collections.sort(groups, new Comparator<Group>() {
                    @Override
                    public int compare(Group o1, Group o2) {
                        return o1.totalTime.compareTo(o2.totalTime);
                    }
                });
                String groupsSum = "";
                Long BigGroupSumPlayers = 0L;
                // Places count from 1; each group is written back whole under its own key, so its
                // place, display text and total are stored together.
                for (int i = 1; i < groups.size() + 1; i++) {
                    groups.get(i - 1).groupPlace = (long) i;
                    mGroupsReference.child(groups.get(i - 1).key).setValue(groups.get(i - 1));
                    groupsSum += "שם חוליה:" + groups.get(i - 1).groupName + "\n" + "כמות משתתפים:" + groups.get(i - 1).groupPlayersNum + "\nמקום: " + i + "\n";
                    BigGroupSumPlayers += groups.get(i - 1).groupPlayersNum;
                }
                // The mail body is the group name, the player total in brackets, then one block
                // per group with name, player count and place.
                String messageToMailTask = BiggroupName + "[" + BigGroupSumPlayers + "]" + groupsSum;
                new SendMailTask().execute(messageToMailTask);
                final Long finalBigGroupSumPlayers = BigGroupSumPlayers;
                // The counter is changed in a transaction so that concurrent finishes do not lose
                // each other's player counts.
                FirebaseDatabase.getInstance().getReference().child("counter").runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        Long num = (Long) mutableData.child("num").getValue();
                        String groups = (String) mutableData.child("groups").getValue();
                        // When the counter has no "num" value the data is committed unchanged, so
                        // nothing is added to it.
                        if (num == null) {
                            return Transaction.success(mutableData);
                        }

                        mutableData.child("num").setValue(num + finalBigGroupSumPlayers);
                        // The finished game's name is appended to the "groups" text with a comma
                        // and space.
                        mutableData.child("groups").setValue(groups + ", " + BiggroupName);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b,
                                           DataSnapshot dataSnapshot) {

                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // If the groups read is cancelled nothing is written and the user is asked to try
                // again.
                Toast.makeText(MainActivity.this, "סיום המשחק נכשל, נסו שוב", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Contact form dialog; it closes only after the reply address contains "@" and the message has
     * at least three characters.
     */
    public void contact(View view) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        layout.setPadding(padding, 0, padding, 0);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText contactBack = new EditText(this);
        contactBack.setHint("מייל לתשובה");
        layout.addView(contactBack);
        final EditText message = new EditText(this);
        message.setHint("תוכן ההודעה");
        layout.addView(message);

        alert.setTitle("צור קשר");
        alert.setView(layout);
        alert.setPositiveButton("שלח", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.setNegativeButton("בטל", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        ///shows Dialog and override positive button so we can vanish only after validation check.
        final AlertDialog dialog = alert.create();
        dialog.show();
        // The positive button only exists after show(), so its listener is replaced here; this
        // stops the default close and lets a failed check keep the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean wantToCloseDialog = false;
                if (TextUtils.isEmpty(contactBack.getText().toString()) || !contactBack.getText().toString().contains("@")) {
                    contactBack.setError(REQUIRED);
                } else {

                    if (message.getText().toString().length() < 3) {
                        message.setError(REQUIRED);
                    } else {
                        // The mail text starts with the game key, then the reply address and the
                        // message.
                        new SendMailTask().execute("═קוד משחק: " + parentKey + "\nיצירת קשר: " + contactBack.getText().toString() + "\nהודעה: " + message.getText().toString());
                        Toast.makeText(MainActivity.this, "תודה רבה, נחזור אליכם בהקדם", Toast.LENGTH_SHORT).show();
                        wantToCloseDialog = true;
                    }
                }
                if (wantToCloseDialog)
                    dialog.dismiss();
                //else dialog stays open
            }
        });
    }


    /**
     * Only shows the progress dialog from the base activity.
     */
    public void stuckGroups(View view) {

        showProgressDialog();

    }



    /**
     * Builds two tabs and two pages in the same order, so tab position 0 is PrepFragment and
     * position 1 is MangeFragment, which lets a tab index be used directly as a page index.
     */
    public void InitializeTabs() {

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        final TabLayout tabLayout = findViewById(R.id.tabs_layout);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.prepTitle)).setIcon(R.drawable.ic_edit_black_24dp));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.mangeTitle)).setIcon(R.drawable.ic_format_list_bulleted_black_24dp));


        // Create an adapter that knows which fragment should be shown on each page
        ViewPagerAdapter adapter = new
                ViewPagerAdapter(getSupportFragmentManager());

        // Add the fragments to the adapter
        adapter.addFragment(new PrepFragment());
        adapter.addFragment(new MangeFragment());

        // Set the Adapter into ViewPager
        viewPager.setAdapter(adapter);

        // This listener moves the tab highlight when the user swipes between pages.
        TabLayout.TabLayoutOnPageChangeListener page = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(page);
        // With two pages a limit of 1 keeps the other page alive, so switching does not rebuild
        // either fragment.
        viewPager.setOffscreenPageLimit(1);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @RequiresApi(api = 21)
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab's icon is tinted white and an unselected one black; the action
                // bar title shows the app name and the page title.
                tab.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                switch (tab.getPosition()) {
                    case 0:
                        viewPager.setCurrentItem(0);
                        getSupportActionBar().setTitle(getResources().getString(R.string.app_name) + " - " + getString(R.string.prepTitle));
                        break;
                    case 1:
                        viewPager.setCurrentItem(1);
                        getSupportActionBar().setTitle(getResources().getString(R.string.app_name) + " - " + getString(R.string.mangeTitle));
                        break;
                    default:
                        break;
                }
            }

            @RequiresApi(api = 21)
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        //Set the default selected tab
        if (!SharedPref.getBoolean("StartMange",false)) {
            viewPager.setCurrentItem(1);
        }
        else viewPager.setCurrentItem(0);

    }


    @Override
    protected void onResume() {
        super.onResume();

    }
}
