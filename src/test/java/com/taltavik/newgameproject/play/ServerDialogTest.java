/*
 * After launch, frames run one at a time until the backend's answer has produced an AlertDialog,
 * with "News" as its title and its message. Its positive button is clicked, and frames run again
 * until a different latest dialog appears. That dialog is titled "Episode 2", the result of the
 * button's action.
 */
package com.taltavik.newgameproject.play;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in backend's answer carries a "dialog" (src/test/resources/standin-dialog/orders.json);
 * PushNotificationHandler shows it as a dialog, and its "More" button runs its dialogbox action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class ServerDialogTest {

    @Test
    public void serverDialogShowsAndButtonRunsAction() throws Exception {
        System.setProperty("start.server", "true");
        System.setProperty("standin.data", "src/test/resources/standin-dialog");
        AndroidStart start = new AndroidStart();
        start.launch(false);
        // Polls for at most 600 frames and stops as soon as any AlertDialog exists.
        for (int i = 0; i < 600 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) start.runFrames(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("News", shadowOf(dialog).getTitle().toString());
        assertEquals("Episode 2 is coming.", shadowOf(dialog).getMessage().toString());
        // The positive button is the "More" button, whose action the test exercises.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Stops once the latest dialog is no longer the first one, or after 300 frames; if no new
        // dialog comes, the title check below reads the old one and fails.
        for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == dialog; i++) start.runFrames(1);
        assertEquals("Episode 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
