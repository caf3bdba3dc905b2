/*
 * Saves a Bitmap as a PNG file in a folder under the public DCIM directory on external storage,
 * then asks the media scanner to index it so gallery apps list it. The eager singleton reuses
 * AppUtils for toasts, and the caller supplies the full file name, extension included.
 */
package com.norveno.epmaas_androidapp.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadManager {
    private static DownloadManager instance = new DownloadManager();
    private AppUtils appUtils;

    private String TAG = AppLog.getTAG(this);

    private DownloadManager() {
        appUtils = AppUtils.getInstance();
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Builds DCIM/ALBUM_TO_SAVE_IMAGES and creates the folder if missing; mkdir makes only that
     * last level, so DCIM itself must already exist.
     */
    private String getAlbumPath() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + "/" + AppConstants.ALBUM_TO_SAVE_IMAGES);
        if (!mediaStorageDir.exists())
            mediaStorageDir.mkdir();
        return mediaStorageDir.getPath();
    }

    public void saveToExternalStorage(Context context, Bitmap bitmap, String fileName) {
        AppLog.d(TAG, "External storage stage : " + Environment.getExternalStorageState());
        // Any state other than mounted read-write, including read-only, stops the save with a
        // toast.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            appUtils.showMessage(context, "External storage is not mounted..!!", true);
            return;
        }

        File imageFile = new File(getAlbumPath() + "/" + fileName);

        // An existing file with this name is kept here and then overwritten, since
        // FileOutputStream truncates it on open.
        if (!imageFile.exists()) {
            try {
                boolean res = imageFile.createNewFile();
                AppLog.d(TAG, "Creating new " + imageFile.getPath() + ", " + res);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            AppLog.d(TAG, "File exists " + imageFile.getPath());
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(
                    imageFile);

            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            // The success toast and the scan broadcast run only after close succeeds; an IO
            // failure is logged and no message is shown.
            appUtils.showMessage(context, "Saved as " + imageFile.getPath());

            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
        } catch (FileNotFoundException e) {
            AppLog.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            AppLog.e(TAG, e.getMessage(), e);
        }
    }
}
