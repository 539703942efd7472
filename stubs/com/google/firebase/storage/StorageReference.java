/* Stand-in for Firebase Storage's StorageReference: an object path inside a bucket folder (see
 * FirebaseStorage); getFile copies the object's bytes to a local file. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final File bucketDir;
    private final String path;

    StorageReference(File bucketDir, String path) {
        this.bucketDir = bucketDir;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String s : pathString.split("/")) {
            if (s.isEmpty()) continue;
            if (p.length() > 0) p.append('/');
            p.append(s);
        }
        return new StorageReference(bucketDir, p.toString());
    }

    /** Copies the object to destination on the calling thread; the task fails if it is missing. */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destination) {
        File source = new File(bucketDir, path);
        if (path.isEmpty() || !source.isFile())
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
    }
}
