/*
 * Abstract callbacks for a dialog's press, text input and toggle events.
 */
package dialog;

public abstract class DialogHandler {
    public abstract void onPressed();
    public abstract void onTextInput(String text);
    public abstract void onToggled(boolean r);
}
