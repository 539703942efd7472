/* Stand-in for Firebase Storage's FirebaseStorage: buckets are local folders named after the
 * bucket, inside the folder given by the system property "firebase.storage.dir"
 * (default: java.io.tmpdir + "/firebase-storage"). */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {}

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Accepts "gs://bucket" or "gs://bucket/some/path". */
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) throw new IllegalArgumentException("Not a gs:// URL: " + url);
        String rest = url.substring(5);
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        String base = System.getProperty("firebase.storage.dir", System.getProperty("java.io.tmpdir") + "/firebase-storage");
        return new StorageReference(new File(base, bucket), "").child(slash < 0 ? "" : rest.substring(slash + 1));
    }
}
