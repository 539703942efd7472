package com.didi.nikimanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.didi.nikimanager.Utils.App;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** Shared by the tests: the stand-in database, the main looper and a local SMTP server. */
public final class TestSupport {
    private TestSupport() {}

    /** An empty database and no game key in App. */
    public static void reset() {
        FirebaseDatabase.clearForTests();
        App.setParentKey(null);
    }

    public static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    public static void set(String path, Object value) {
        ref(path).setValue(value);
    }

    /** The stored value at path (a Map for a node), or null. */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A local SMTP server on a free port, accepting any login; GMailSender is pointed at it by the mail.* properties. */
    public static GreenMail startMailServer() {
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        System.setProperty("mail.smtp.ssl.enable", "false");
        System.setProperty("mail.password", "secret");
        return mail;
    }
}
