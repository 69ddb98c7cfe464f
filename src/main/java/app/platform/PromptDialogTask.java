/*
 * A Runnable that sendEvent posts to the UI thread; it shows a prompt with the given message, a
 * text field and a single Ok button, whose PromptOkListener reports the answer under eventId.
 */
package app.platform;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.widget.EditText;

public class PromptDialogTask implements Runnable {
    public final PlatformBridge platform;
    public final String message;
    public final int eventId;

    public PromptDialogTask(PlatformBridge platform, String message, int eventId) {
        this.platform = platform;
        this.message = message;
        this.eventId = eventId;
    }

    @Override
    public void run() {
        AlertDialog.Builder alert = new AlertDialog.Builder(PlatformBridge.activityContext);
        alert.setTitle("");
        alert.setMessage(message);

        // Set an EditText view to get user input
        final EditText input = new EditText(PlatformBridge.activityContext);
        InputFilter[] filterArray = new InputFilter[1];
        // LengthFilter keeps the input at no more than 15 characters, dropping any extra typed or
        // pasted text.
        filterArray[0] = new InputFilter.LengthFilter(15);
        input.setFilters(filterArray);

        alert.setView(input);
        // Back and outside taps cannot dismiss the dialog, so Ok is the only way to close it.
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", new PromptOkListener(this, input));
        alert.show();
    }
}
