/*
 * Shows a non-cancelable Android alert dialog built from a stored title, message and up to three
 * button labels, and reports the pressed button's index to the listener together with the dialog's
 * id. A caller constructs the dialog and then calls show on the UI thread. The static flag
 * isDialogueBoxShown is shared by all dialogs: show raises it just before the dialog appears, and
 * the dialog's dismiss listener lowers it again.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taltavik.riextensions.AdContext;

import dialog.ButtonClickListener;

/**
 * A native alert dialog over the game, with up to three buttons (positive, negative, neutral in
 * that order). The game's update stops while one is shown.
 */
public class AndroidDialogbox {
    /**
     * Declared volatile so that a value written on the UI thread is visible to other threads that
     * read it.
     */
    public static volatile boolean isDialogueBoxShown;

    public final int id;
    public final String title, message;
    public final String[] buttons;
    public final ButtonClickListener clickListener;

    public AndroidDialogbox(int id, String title, String message, String[] buttons, ButtonClickListener clickListener) {
        this.id = id;
        this.title = title;
        this.message = message;
        // A null label array becomes an empty one, so the loop in show adds no buttons instead of
        // failing.
        this.buttons = buttons == null ? new String[0] : buttons;
        this.clickListener = clickListener;
    }

    /** Must run on the UI thread. */
    public void show() {
        // With no activity, nothing is built or shown and the flag keeps its value.
        if (AdContext.activity == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) AdContext.activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
        // Labels past the third are dropped. With four labels, indices 0, 1 and 2 become the
        // positive, negative and neutral buttons, and the fourth is never shown.
        for (int i = 0; i < buttons.length && i < 3; i++) {
            // The anonymous listener needs a final copy of i. The reported index is the label's
            // position in buttons, not Android's which constant.
            final int index = i;
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (clickListener != null) {
                        clickListener.onButtonClicked(id, index, new Runnable[0]);
                    }
                }
            };
            if (i == 0) builder.setPositiveButton(buttons[i], onClick);
            else if (i == 1) builder.setNegativeButton(buttons[i], onClick);
            else builder.setNeutralButton(buttons[i], onClick);
        }
        AlertDialog dialog = builder.create();
        // An AlertDialog button click dismisses the dialog, so every button press ends here and
        // lowers the flag.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                isDialogueBoxShown = false;
            }
        });
        // The flag is raised before show, so it already holds while the dialog is opening.
        isDialogueBoxShown = true;
        dialog.show();
    }
}
