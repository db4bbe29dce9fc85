/*
 * Copies a bundled apk from assets to the app's external storage and launches the system installer
 * on that copy, reporting the outcome as a boolean.
 */
package com.ixtatra.smarthome.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs an apk shipped in the app's assets.
 */
public class ApkInstaller {

    /**
     * Copies the asset to the app's external files directory and opens the package installer
     * on it. False when the asset is absent or the copy fails.
     */
    public static boolean installFromAssets(Context context, String assetName) {
        try {
            // An existing file of the same name is overwritten, since FileOutputStream truncates
            // it.
            File file = new File(context.getExternalFilesDir(null), assetName);
            // Both streams close at the end of this block, before the installer starts, so the
            // file is complete when it is read.
            try (InputStream in = context.getAssets().open(assetName);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // Needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // True means the installer screen was started, not that the package was installed.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
