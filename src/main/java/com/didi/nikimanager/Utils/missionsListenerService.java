/*
 * Watches the missions node under the stored parent key in Firebase Realtime Database and posts a
 * notification that opens MissionsActivity when a mission child with content arrives. The listener
 * is attached in onCreate and removed in onDestroy. The service offers no binding, so it runs only
 * as a started service. The parent key must already be stored, because the reference path is built
 * from it.
 */
package com.didi.nikimanager.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.didi.nikimanager.Activities.MissionsActivity;
import com.didi.nikimanager.R;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class missionsListenerService extends Service {
    private DatabaseReference missionsRef;
    private ChildEventListener missionsListener;
    @Override
    public void onCreate() {
        super.onCreate();

        missionsRef = FirebaseDatabase.getInstance().getReference().child(SharedPref.getString("parentKey",null)).child("missions");
        missionsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snap, String s) {
                // Firebase also calls onChildAdded once for each child already present when the
                // listener is attached, so existing missions post a notification at startup too.
                // Empty or childless entries are skipped.
                if (snap.getValue() != null && snap.hasChildren())
                    postNotif();

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(missionsListenerService.this ,"צפויה בעיה בקבלת המשימות..", Toast.LENGTH_SHORT).show();
            }
        };
        missionsRef.addChildEventListener(missionsListener);
    }

    private void postNotif(){
        NotificationManager mNotifyManager;
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MissionsActivity.class);
        // Using the current time gives each PendingIntent its own request code, so one built
        // earlier is not reused.
        PendingIntent pIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), notificationIntent, 0);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String notifactionStr = "משימות חדשות מחכות לאישורך";
        // The vibration starts after 1000 ms, then alternates 1000 ms on and 1000 ms off; the
        // light blinks 3000 ms on and 3000 ms off.
        Notification.Builder nB = new Notification.Builder(this)
                .setContentTitle("התראת משימות")
                .setContentText(notifactionStr)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights( Color.argb(1, 231, 125, 40), 3000, 3000)
                .setSound(soundUri)
                .setStyle(new Notification.BigTextStyle().bigText(notifactionStr));
        Notification n = nB.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 0 means each new notification replaces the one still shown instead of
        // stacking.
        mNotifyManager.notify(0, n);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        missionsRef.removeEventListener(missionsListener);
    }
}
