/*
 * Turns JSON dialog payloads into dialog boxes. For sticky notifications, handleNewDialog decides
 * whether to reuse the stored dialog or store the new one, then passes its choice to
 * processDialog2. processDialog2 drops expired or over-limit dialogs and schedules the display on
 * a background thread after the payload's delay; only the newest scheduled thread is allowed to
 * show its dialog. showDialogFromJson builds the button list, links each button to its JSON
 * actions and posts the dialog to the UI thread.
 */
package dialog;

import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import utils.AppInfo;
import debug.Debug;
import utils.Storage;
import pushnotify.PushNotificationHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class DialogManager {
    /**
     * The newest scheduling thread; each accepted dialog replaces it and interrupts the previous
     * one.
     */
    public static Thread dialogThread;

    public static void log(String str) {
        Debug.log("DialogBoxManager >>> " + str);
    }

    public static void processDialog2(final JSONObject dialog) {
        log("processDialog(" + dialog + ")");

        if (dialog == null) return;

        try {
            // Both checks run before anything is scheduled, so a rejected dialog never cancels one
            // that is pending.
            boolean expired = PushNotificationHandler.checkExpired(dialog, "dialog", true);
            boolean launchLimitReached = PushNotificationHandler.checkLaunchLimit(dialog, "dialog", true);
            if (expired || launchLimitReached) return;

            try {
                if (dialogThread != null && dialogThread.isAlive()) {
                    dialogThread.interrupt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialogThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // delay is a millisecond count stored as a string. A missing or
                        // non-numeric value is ignored and the dialog shows at once. An interrupt
                        // during the sleep cancels the dialog.
                        Thread.sleep(Integer.parseInt(dialog.getString("delay")));
                    } catch (Exception ignored) {
                        if (ignored instanceof InterruptedException) return;
                    }

                    // Stops here if another call has replaced dialogThread in the meantime, so
                    // only the most recently scheduled dialog appears.
                    if (Thread.currentThread().isInterrupted() || Thread.currentThread() != dialogThread) return;

                    try {
                        showDialogFromJson(dialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialogThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleNewDialog(JSONObject dialog) {
        log("receivedNewDialog(" + dialog + ")");

        try {
            String notificationType = dialog.getString("notification_type");

            JSONObject existingDialog = null;

            // For sticky dialogs, a stored dialog with the same signature is kept. A stored dialog
            // with a different signature is cleared, and the new one is stored.
            if (notificationType.equals("STICKY")) {
                try {
                    if (Storage.get("dialog", null) != null) {
                        JSONObject storedDialog = new JSONObject(Storage.get("dialog", null));

                        try {
                            if (!storedDialog.getString("signature").equals(dialog.getString("signature"))) {
                                PushNotificationHandler.clearStoredNotification("dialog");
                            } else {
                                existingDialog = storedDialog;
                            }
                        } catch (Exception e) {
                            // the stored dialog is still used when the comparison fails
                            existingDialog = storedDialog;
                            // The rethrown exception is caught by the enclosing catch, which skips
                            // the store step; existingDialog still holds the stored dialog for
                            // processDialog2.
                            throw e;
                        }
                    }

                    // Only a new or replacing sticky dialog is written; NON-STICKY and other types
                    // are never stored.
                    if (existingDialog == null) {
                        Storage.put("dialog", dialog.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (notificationType.equals("NON-STICKY")) {
                // Nothing to do.
            }

            try {
                // When a stored sticky dialog is reused, it is shown in place of the incoming
                // payload.
                processDialog2(existingDialog == null ? dialog : existingDialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(final int id, final String title, final String message, final String[] buttons, final ButtonClickListener clickListener) {
        // The dialog box is built and shown on the UI thread, because this is reached from the
        // background scheduling thread.
        AppInfo.runOnUi(new Runnable() {
            public void run() {
                new AndroidDialogbox(id, title, message, buttons, clickListener).show();
            }
        });
    }

    public static void showDialogFromJson(final JSONObject dialog) {
        log("startURLOnUIThread(" + dialog + ")");

        // Fallback values. If the title is present but the body is missing, the title keeps its
        // JSON value and the message stays empty.
        String title = "Bluefin Games";
        String message = "";

        try {
            title = dialog.getString("title");
            message = dialog.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogButton[] dialogButtons = null;

        try {
            JSONArray buttonsArray = dialog.getJSONArray("buttons");

            dialogButtons = new DialogButton[buttonsArray.length()];

            for (int i = 0; i < buttonsArray.length(); i++) {
                try {
                    // A malformed button leaves a null entry, which is removed below.
                    dialogButtons[i] = (new DialogButton(buttonsArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            try {
                // Without a "buttons" array, the dialog gets a single OK button whose action
                // dismisses it on the ui thread.
                dialogButtons = new DialogButton[]{new DialogButton(new JSONObject("{\"text\": \"OK\",\"actions\": [{\"type\": \"dismiss\",\"thread\": \"ui\"}]}"))};
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        int count = 0;
        // Moves non-null buttons to the front in order and trims the array; for example, [A, null,
        // B] becomes [A, B].
        for (DialogButton b : dialogButtons) if (b != null) dialogButtons[count++] = b;
        dialogButtons = Arrays.copyOf(dialogButtons, count);

        String[] buttonTexts = new String[dialogButtons.length];

        for (int i = 0; i < dialogButtons.length; i++) {
            buttonTexts[i] = dialogButtons[i].buttonText;
        }

        final DialogButton[] finalDialogButtons = dialogButtons;

        showDialog(-1, title, message, buttonTexts, new ButtonClickListener() {
            public void onButtonClicked(int dialogId, int buttonId, Runnable[] actions) {
                // buttonId indexes this compacted array, so it matches the order of buttonTexts
                // passed to the dialog.
                finalDialogButtons[buttonId].runActions();
            }
        });
    }
}
