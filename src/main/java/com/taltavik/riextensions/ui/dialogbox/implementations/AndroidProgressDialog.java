/*
 * Manages one shared progress dialog through a lazily created singleton. show builds the Android
 * ProgressDialog on the UI thread the first time it is needed and reuses it after that. dismiss
 * closes the dialog and drops it, so the next show builds a fresh one. setProgress passes values
 * to the dialog only while one exists.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.ProgressDialog;

import com.taltavik.riextensions.AdContext;

/**
 * A native progress bar dialog (0 to 100) over the game while a bundle downloads. show may be
 * called from any thread; dismiss and setProgress run on the UI thread.
 */
public class AndroidProgressDialog {
    /**
     * Created on the first getInstance call, with no locking around the null check.
     */
    private static AndroidProgressDialog instance;

    public ProgressDialog dialog;

    public static AndroidProgressDialog getInstance() {
        if (instance == null) instance = new AndroidProgressDialog();
        return instance;
    }

    public static void show() {
        final Activity activity = (Activity) AdContext.activity;
        if (activity == null) return;
        // The dialog is created and shown through runOnUiThread, so a call from another thread
        // returns before the dialog exists.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AndroidProgressDialog progressDialog = getInstance();
                // Reusing an existing dialog keeps repeated show calls from stacking dialogs.
                if (progressDialog.dialog == null) {
                    progressDialog.dialog = new ProgressDialog(activity);
                    progressDialog.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // A maximum of 100 makes the progress value a percentage, so 42 fills 42% of
                    // the bar.
                    progressDialog.dialog.setMax(100);
                    progressDialog.dialog.setCancelable(false);
                }
                progressDialog.dialog.show();
            }
        });
    }

    public static void dismiss() {
        AndroidProgressDialog progressDialog = getInstance();
        if (progressDialog.dialog != null) progressDialog.dialog.dismiss();
        // Clearing the field makes the next show create a new dialog rather than reopen the
        // dismissed one.
        progressDialog.dialog = null;
    }

    public void setProgress(int progress) {
        // Values that arrive before show has built the dialog, or after dismiss, are dropped.
        if (dialog != null) dialog.setProgress(progress);
    }
}
