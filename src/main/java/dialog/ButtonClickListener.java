/*
 * Callback that reports which button was pressed in which dialog.
 */
package dialog;

public interface ButtonClickListener {
    void onButtonClicked(int dialogId, int buttonIndex, Runnable[] actions);
}
