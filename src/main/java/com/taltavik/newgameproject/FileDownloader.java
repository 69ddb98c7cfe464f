/*
 * Downloads one remote file by splitting its byte length into ranges, fetching each range on its
 * own thread into a local temporary file, and then joining the temporaries into the output file in
 * index order. download builds the DownloadPart list, calls showProgress, starts one worker thread
 * per part, and polls the parts' status once per second until every part is complete or one fails.
 * showProgress and resumeDownload start poller threads that read the shared parts list and
 * partCount to drive a Swing dialog on desktop or AndroidProgressDialog on Android; hideProgress
 * closes it. Background downloads skip all of this UI.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import app.core.ObjectList;
import app.core.PlatformService;
import app.base.Analytics;
import app.debug.DebugManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialog;
import utils.AppInfo;
import app.data.PropertyBag;

public class FileDownloader {
    /**
     * Static, so it is shared by every FileDownloader. showProgress and resumeDownload set it and
     * refuse to open a second dialog while it is true. hideProgress clears it, which also ends the
     * showProgress poller loops.
     */
    public static boolean dialogShown = false;

    /**
     * Number of parallel ranges. The constructor bounds it to 1..10, and download can lower it
     * further so that no part is smaller than PART_SIZE.
     */
    public int partCount;
    /**
     * Minimum bytes per part, 512000 bytes (500 KiB).
     */
    public final long PART_SIZE = 512000;

    public JProgressBar progressBar;
    public JDialog progressDialog;
    /**
     * Rebuilt on each download call. Worker threads update each part's status and progress while
     * poller threads read them concurrently.
     */
    public ObjectList<DownloadPart> parts;

    public FileDownloader(int partCount) {
        // The requested count goes through GeometryUtils.clamp with bounds 1 and 10 and is
        // truncated to int, so partCount is at least 1 before download divides by it.
        this.partCount = (int) GeometryUtils.clamp(1.0F, 10.0F, partCount);
    }

    public final void reportDownloadShown(String bundle, boolean isBackground, boolean isbackgroundToForeground) {
        PropertyBag propertyBag = new PropertyBag();
        propertyBag.put("isBackground", isBackground);
        propertyBag.put("isbackgroundToForeground", isbackgroundToForeground);
        propertyBag.put("bundle", bundle);
        // showProgress reports isbackgroundToForeground as false and resumeDownload reports it as
        // true.
        Analytics.logEvent("downloadShown", propertyBag, false);
    }

    /**
     * Blocks the caller until the result is known. It returns true once every part is complete and
     * the output is written, and false if any part reaches status 3 or 4 or any exception escapes.
     * fileSize must be the remote byte length, because every range is derived from it.
     */
    public boolean download(String bundle, String url, FileHandle outputFile, long fileSize, final boolean isBackground) {
        try {
            if (url != null && url.contains("http://")) {
                url = url.replace("http://", "https://");
            }
            // Example: fileSize 3,000,000 with partCount 10 gives 300,000 per part, below 512,000,
            // so partCount becomes 3,000,000 / 512,000 = 5. A 1,000,000-byte file with 4 parts
            // drops to 1.
            if (fileSize / partCount < PART_SIZE) {
                //file is too small, change part count
                partCount = (int) (fileSize / PART_SIZE);
                // Any file shorter than PART_SIZE yields 0 here. Without this reset, the division
                // by partCount just below would throw ArithmeticException.
                if (partCount == 0) {
                    partCount = 1;
                }
            }

            // Integer division, so the remainder is left over for the last part. Example:
            // 1,100,001 bytes in 2 parts gives partSize 550,000.
            long partSize = fileSize / partCount;

            parts = new ObjectList<DownloadPart>();
            //create download parts
            for (int i = 0; i < partCount; i++) {

                // Ranges are inclusive. In that example part 0 covers 0–549,999 and part 1 starts
                // at 550,000. i is promoted to long before the multiply.
                long startRange = i * partSize;
                long endRange = startRange + partSize - 1;
                if (i == partCount - 1) {
                    // The last part stretches to the final byte to absorb the division remainder.
                    // In the example, part 1 ends at 1,100,000 and so holds 550,001 bytes.
                    endRange = fileSize - 1;
                }
                // The temporary name is the output path plus ".tmp" plus the index, in Gdx local
                // storage. The index keeps the parts apart and fixes their join order.
                DownloadPart part = new DownloadPart(url, Gdx.files.local(outputFile.path() + ".tmp" + i), startRange, endRange);
                parts.add(part);
            }

            // Called before any worker starts, so its first progress reading is taken before the
            // parts have run.
            showProgress(bundle, isBackground, parts, fileSize);

            for (int i = 0; i < partCount; i++) {
                final DownloadPart part = parts.get(i);

                //create threads to download all parts
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            part.download();
                        } catch (final Exception e) {
                            if (GameConfigManager.debugLogging) {
                                e.printStackTrace();
                            }
                            // A part whose download throws is marked status 3. Without this, the
                            // wait loop below would keep polling for a part that never reaches
                            // status 2.
                            part.status = 3;
                        }
                    }
                });

                // Threads are started without being joined; the only signal back from them is each
                // part's status field.
                t.start();
            }

            while (true) {
                //wait for all parts to download
                boolean done = true;
                // The first part found with status 3 or 4 hides the progress UI and fails the
                // whole download. Otherwise the download is done only when every part has status
                // 2, and the loop sleeps one second between checks.
                for (int i = 0; i < partCount; i++) {
                    DownloadPart part = parts.get(i);

                    if (part.status == 4 || part.status == 3) {
                        hideProgress(isBackground);
                        return false;
                    }

                    if (part.status != 2) {
                        done = false;
                    }
                }

                if (done) {
                    break;
                } else {
                    PlatformService.sleepThread(1000);
                }
            }

            //all parts are downloaded
            PlatformService.sleepThread(2000);

            // Parts are joined in index order. The first write replaces any existing output file
            // content (append false), and every later part is appended. Each temporary file is
            // read whole into memory.
            for (int i = 0; i < partCount; i++) {
                DownloadPart part = parts.get(i);

                if (i == 0) {
                    outputFile.write(part.file.read(), false);
                } else {
                    outputFile.write(part.file.read(), true);
                }
                // The part's temporary file is dropped once its bytes are in the output file.
                part.file.delete();
            }
            hideProgress(isBackground);
            System.out.println("File successfully downloaded: " + url);
            return true;
        } catch (final Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public void hideProgress(final boolean background){
        // Background calls return before dialogShown is touched, matching showProgress, which
        // never sets it for background downloads.
        if(background){
            return;
        }
        if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (progressDialog != null) {
                progressDialog.setVisible(false);
                // Dropping both references makes the next showProgress or resumeDownload build a
                // fresh dialog, and it makes running desktop pollers skip their bar updates
                // because they check progressBar for null.
                progressDialog = null;
                progressBar = null;

            }
        }else if (Gdx.app.getType() == Application.ApplicationType.Android){
            System.out.println("Hiding progress bar");

            // Without a shown dialog there is nothing to dismiss, so the method returns early and
            // leaves dialogShown false.
            if(!dialogShown){
                return;
            }

            final Runnable toRun = new Runnable() {
                @Override
                public void run() {

                    try {
                        AndroidProgressDialog.dismiss();

                    }catch (Exception e){
                        PropertyBag propertyBag = new PropertyBag();
                        propertyBag.put("isBackground", background);
                        Analytics.logEvent("DissmissException", propertyBag, false);
                        if (GameConfigManager.debugLogging) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The dismiss is posted to the Android UI thread through AppInfo.runOnUiThread. A
            // failure there is reported as a "DissmissException" analytics event carrying the
            // background flag.
            AppInfo.runOnUiThread(new Thread(toRun));
        }

        // Cleared for desktop and Android alike. The showProgress pollers stop at their next check
        // of this flag.
        dialogShown = false;

    }

    /**
     * Shows at most one dialog at a time, guarded by the static dialogShown flag, and starts a
     * thread that polls progress once per second until it reaches 99 or more or the dialog is
     * hidden.
     */
    public final void showProgress(String bundle, final boolean isBackground, final ObjectList<DownloadPart> parts, long remoteFileSize) {
        if(isBackground){
            return;
        }

        if(dialogShown){
            return;
        }

        // Average part progress: the values are summed, then divided once. Example: three parts at
        // 40, 70 and 100 give 210 / 3 = 70. At 99 or above, no dialog is shown at all.
        int progress = 0;
        for (int i = 0; i < partCount; i++) {
            progress += parts.get(i).progress;
        }
        progress /= partCount;

        if(progress>=99){
            return;
        }

        reportDownloadShown(bundle, isBackground, false);

        // Set before the dialog is built, so a concurrent caller sees it and returns without
        // opening a second dialog.
        dialogShown = true;

        try {

            if(Gdx.app.getType() == Application.ApplicationType.Desktop) {

                // The dialog is created only when no bar exists. It is non-modal so that
                // setVisible(true) returns at once instead of blocking the thread that goes on to
                // start the downloads.
                if(progressBar == null) {
                    progressBar = new JProgressBar(0, 100);
                    progressBar.setPreferredSize(new Dimension(175, 20));
                    progressBar.setString("0 %");
                    progressBar.setStringPainted(true);
                    progressBar.setValue(0);
                    JOptionPane jOptionPane = new JOptionPane(progressBar, JOptionPane.INFORMATION_MESSAGE);

                    progressDialog = jOptionPane.createDialog(null, "Downloading...");
                    progressDialog.setModal(false);
                    progressDialog.setVisible(true);
                }

                // Updates the bar once per second and stops at 99 or when hideProgress clears
                // dialogShown. Any exception ends the polling quietly.
                Thread progressThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            while (true) {
                                int progress = 0;
                                for (int i = 0; i < partCount; i++) {
                                    progress += parts.get(i).progress;
                                }
                                progress /= partCount;

                                if (progressBar != null) {
                                    progressBar.setValue(progress);
                                    progressBar.setString(progress + " %");
                                }

                                if (progress >= 99 || !dialogShown) {
                                    break;
                                } else {
                                    PlatformService.sleepThread(1000);
                                }
                            }
                        } catch (Exception e) {
                            if (GameConfigManager.debugLogging) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                progressThread.start();

            }else if(Gdx.app.getType() == Application.ApplicationType.Android){

                // On Android the dialog is shown first, and progress values are then pushed to it
                // from the poller thread through the UI thread.
                AndroidProgressDialog.show();

                Thread progressThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            while (true) {
                                int progress = 0;
                                for (int i = 0; i < partCount; i++) {
                                    progress += parts.get(i).progress;
                                }
                                progress /= partCount;
                                // The copy is effectively final, so the anonymous Runnable may
                                // capture it; progress itself is reassigned inside the loop and
                                // cannot be captured.
                                int prog2 = progress;

                                AppInfo.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AndroidProgressDialog.getInstance().setProgress(prog2);
                                    }
                                });

                                System.out.println("Setting progress of AAndroid progress dialog "+ progress);

                                if (progress >= 99 || !dialogShown) {
                                    break;
                                } else {
                                    PlatformService.sleepThread(1000);
                                }
                            }
                        } catch (Exception e) {
                            if (GameConfigManager.debugLogging) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                progressThread.start();

            }
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the progress UI again for the download already started on this instance, reusing its
     * existing parts. It does nothing for background calls, when no parts exist, when a dialog is
     * already shown, or when progress is 99 or more.
     */
    public void resumeDownload(boolean isBackground, String bundle) {
        if (isBackground) {
            return;
        }

        if(parts == null || parts.size() == 0){
            return;
        }

        if(dialogShown){
            return;
        }

        int progress = 0;
        for (int i = 0; i < partCount; i++) {
            // Here each part's value is divided by partCount before summing, so every part
            // truncates separately. Example: two parts at 99 give 49 + 49 = 98, where showProgress
            // would compute 198 / 2 = 99.
            progress += parts.get(i).progress / partCount;
        }

        if(progress>=99){
            return;
        }

        reportDownloadShown(bundle, isBackground, true);
        dialogShown = true;
        try {

            if(Gdx.app.getType() == Application.ApplicationType.Desktop) {

                // Same non-modal dialog setup as showProgress, built only when no bar exists.
                if(progressBar == null) {
                    progressBar = new JProgressBar(0, 100);
                    progressBar.setPreferredSize(new Dimension(175, 20));
                    progressBar.setString("0 %");
                    progressBar.setStringPainted(true);
                    progressBar.setValue(0);
                    JOptionPane jOptionPane = new JOptionPane(progressBar, JOptionPane.INFORMATION_MESSAGE);

                    progressDialog = jOptionPane.createDialog(null, "Downloading...");
                    progressDialog.setModal(false);
                    progressDialog.setVisible(true);
                }

                Thread progressThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            while (true) {
                                int progress = 0;
                                for (int i = 0; i < partCount; i++) {
                                    progress += parts.get(i).progress / partCount;
                                }

                                if (progressBar != null) {
                                    progressBar.setValue(progress);
                                    progressBar.setString(progress + " %");
                                }

                                // This loop does not check dialogShown, so it keeps polling after
                                // hideProgress until the per-part sum reaches 99.
                                if (progress >= 99) {
                                    break;
                                } else {
                                    PlatformService.sleepThread(1000);
                                }
                            }
                        } catch (Exception e) {
                            if (GameConfigManager.debugLogging) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                progressThread.start();

            }else if(Gdx.app.getType() == Application.ApplicationType.Android){

                // Same Android flow as showProgress, but the progress is computed with the
                // per-part division above.
                AndroidProgressDialog.show();

                Thread progressThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            while (true) {
                                int progress = 0;
                                for (int i = 0; i < partCount; i++) {
                                    progress += parts.get(i).progress / partCount;
                                }
                                // Effectively final copy for capture by the UI-thread Runnable.
                                int prog2 = progress;

                                AppInfo.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AndroidProgressDialog.getInstance().setProgress(prog2);
                                    }
                                });

                                DebugManager.log("Setting progress of AAndroid progress dialog "+ progress);

                                // As on desktop, the only exit is a sum of 99 or more, or an
                                // exception.
                                if (progress >= 99) {
                                    break;
                                } else {
                                    PlatformService.sleepThread(1000);
                                }
                            }
                        } catch (Exception e) {
                            if (GameConfigManager.debugLogging) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                progressThread.start();

            }
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }

    }
}
