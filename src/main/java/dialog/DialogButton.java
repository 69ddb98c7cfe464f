/*
 * Holds one dialog button's label and JSON actions, and runs those actions on a new background
 * thread.
 */
package dialog;

import pushnotify.PushNotificationHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogButton {
    public String buttonText;
    public JSONArray buttonActions;

    public DialogButton(JSONObject jsonObject) throws JSONException {
        // Both keys are required; if either is missing, JSONException goes to the caller.
        buttonText = jsonObject.getString("text");
        buttonActions = jsonObject.getJSONArray("actions");
    }

    public void runActions() {
        // Each call starts its own thread, so repeated clicks can run actions at the same time.
        new Thread(new Runnable() {
            public void run() {
                PushNotificationHandler.performActions(buttonActions, false);
            }
        }).start();
    }
}
