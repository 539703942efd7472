/* Stand-in for Firebase Storage's FileDownloadTask; only its TaskSnapshot type is used (the
 * stand-in's getFile returns a plain Task of it). */
package com.google.firebase.storage;

public class FileDownloadTask {
    private FileDownloadTask() {}

    public static class TaskSnapshot {
    }
}
