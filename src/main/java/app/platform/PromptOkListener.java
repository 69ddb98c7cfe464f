/*
 * Handles the prompt's Ok button: it stores the typed text and the confirmed flag in the bridge,
 * then forwards the prompt's eventId to the game with the text, or with null when the text is
 * blank.
 */
package app.platform;

import android.content.DialogInterface;
import android.widget.EditText;

import com.taltavik.platform.GameGDX;

public class PromptOkListener implements DialogInterface.OnClickListener {
    public final PromptDialogTask task;
    public final EditText input;

    public PromptOkListener(PromptDialogTask task, EditText input) {
        this.task = task;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        task.platform.inputText = input.getText().toString();
        task.platform.dialogConfirmed = true;

        // Whitespace-only text such as "  " is forwarded as null; any other text is forwarded
        // untrimmed, so " Ann " keeps its spaces.
        if (task.platform.inputText != null && task.platform.inputText.trim().equals(""))
            GameGDX.instance.forwardMessage(task.eventId, null);
        else
            GameGDX.instance.forwardMessage(task.eventId, task.platform.inputText);
    }
}
