/*
 * Sends one file through the system share sheet. Both public methods pass a MIME type to share,
 * which wraps the file in a FileProvider content URI and starts a chooser.
 */
package com.zalvodex.app.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 通过系统分享发送文件
 */
public class ShareUtil {
    /**
     * Must match the authority declared for the FileProvider, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.bmdl.fileprovide";

    public static void shareFile(Context context, String filePath, String title) {
        share(context, filePath, title, "*/*");
    }

    public static void shareImage(Context context, String filePath, String title) {
        share(context, filePath, title, "image/*");
    }

    private static void share(Context context, String filePath, String title, String type) {
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(filePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        // Required when the context is not an Activity, since such a context cannot start an
        // activity outside a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
