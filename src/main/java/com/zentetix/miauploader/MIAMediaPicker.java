/*
 * Lets an activity take a photo with the camera or pick an image from the gallery, then uploads
 * the resulting file through Uploader. take and takePhotoFromLocal start the system activity with
 * their own request code. The host must pass its onActivityResult to the listener from
 * getActivityListener, which matches the code, copies gallery content to a temporary file and
 * starts the upload. Camera pictures go through confirmAndUpload, which asks the user first unless
 * the configuration is in hide mode; failures reach the upload listener as a reason string.
 */
package com.zentetix.miauploader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery for an activity, then uploads it with
 * Uploader to the MIAMediaConf end point. The host activity forwards its results and life-cycle
 * events through getActivityListener().
 */
public class MIAMediaPicker {

    /**
     * These codes are how the result listener tells a camera result from a gallery result, so the
     * host's own request codes must differ from them.
     */
    public static final int REQUEST_CAMERA = 7101;
    public static final int REQUEST_GALLERY = 7102;

    private final Activity activity;
    private final MIAPhotoPickerConf pickerConf;
    private final String fileName;
    private final String mimeType;
    private final MIAMediaConf mediaConf;
    private final Uploader.OnUploadListener uploadListener;
    /**
     * Set by take() and read when the camera result arrives; a camera result without a prior
     * take() finds null and is reported as "no picture taken".
     */
    private File pictureFile;
    /**
     * Cleared by onActivityDestroy; after that every result is ignored, so nothing is uploaded for
     * a destroyed activity.
     */
    private boolean active = true;

    /** Gallery picker. */
    public MIAMediaPicker(Activity activity, MIAMediaConf mediaConf, Uploader.OnUploadListener uploadListener) {
        this(activity, new MIAPhotoPickerConf(), null, null, mediaConf, uploadListener);
    }

    /**
     * Camera picker. fileName names the temporary picture (null: a time stamp); mimeType is the type
     * the picture is uploaded as (null: image/jpeg).
     */
    public MIAMediaPicker(Activity activity, MIAPhotoPickerConf pickerConf, String fileName, String mimeType,
                          MIAMediaConf mediaConf, Uploader.OnUploadListener uploadListener) {
        this.activity = activity;
        this.pickerConf = pickerConf != null ? pickerConf : new MIAPhotoPickerConf();
        // Fixed at construction, so every take() and every gallery copy of one picker writes to
        // the same temporary path and replaces the previous picture.
        this.fileName = fileName != null ? fileName : "photo_" + System.currentTimeMillis();
        this.mimeType = mimeType != null ? mimeType : "image/jpeg";
        this.mediaConf = mediaConf;
        this.uploadListener = uploadListener;
    }

    public void take() {
        pictureFile = new File(PathManager.getInstance(activity).getTempFile(fileName));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void takePhotoFromLocal() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public OnActivityListener getActivityListener() {
        return new OnActivityListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Cancelled or failed picks end here silently; the upload listener hears nothing.
                if (resultCode != Activity.RESULT_OK || !active) {
                    return;
                }
                if (requestCode == REQUEST_CAMERA) {
                    confirmAndUpload(pictureFile);
                } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
                    File copy = copyToTemp(data.getData());
                    if (copy != null) {
                        new Uploader(mediaConf, uploadListener).upload(copy, mimeType);
                    } else if (uploadListener != null) {
                        uploadListener.onUploadFailed("unreadable picture");
                    }
                }
            }

            @Override
            public void onActivityPause() {
            }

            @Override
            public void onAtivityResume() {
            }

            @Override
            public void onActivityDestroy() {
                active = false;
            }
        };
    }

    private void confirmAndUpload(final File file) {
        if (file == null || !file.exists()) {
            if (uploadListener != null) {
                uploadListener.onUploadFailed("no picture taken");
            }
            return;
        }
        // Hide mode is the default of MIAPhotoPickerConf, so without a configured one the upload
        // starts at once.
        if (pickerConf.isHideMode()) {
            new Uploader(mediaConf, uploadListener).upload(file, mimeType);
            return;
        }
        // Cancel only closes the dialog; the upload listener is not called.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.upload_photo_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Uploader(mediaConf, uploadListener).upload(file, mimeType);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private File copyToTemp(Uri uri) {
        File target = new File(PathManager.getInstance(activity).getTempFile(fileName));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KB at a time until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return target;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
