package app.controls;

import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Emits repeated press events for one action on behalf of a handler, using a 0.5 s timer that
 * updateInput ticks each frame.
 */
public class ActionRepeater {
    public boolean enabled = false;
    public CountdownTimer timer; // Timer used to simulate repeat delay
    public int pressCount;              // Number of times the action has been simulated
    public boolean held;                // True if user is holding down the action
    public AG2Action action;              // The action to repeat
    public InputHandler handler;        // The handler responsible for the action

    // Constructor initializes the handler, action, and a 0.5-second timer
    public ActionRepeater(InputHandler handler, AG2Action action) {
        this.handler = handler;
        this.action = action;
        this.timer = new CountdownTimer(0.5f); // 0.5 seconds between repeats
    }

    // Fires the action (simulates a press)
    public void fire() {
        if (handler != null && handler.listener != null) {
            handler.listener.onActionPressed(action);
            // The count goes up only when a listener received the press; the fourth press within
            // the timer window, when pressCount reaches 4, sets held.
            pressCount++;

            // Reset the timer
            if (timer != null) {
                timer.restart();
            }

            // After more than three presses, treat the action as held
            if (pressCount > 3) {
                held = true;
            }
        }
    }

    // Releases the action (simulates a release)
    public void release() {
        // While held, release is suppressed here; the held release is sent instead from tick()
        // when the timer runs out.
        if (handler != null && handler.listener != null && !held) {
            if (handler != null && handler.listener != null) {
                handler.listener.onActionReleased(action);
            }
        }
    }

    // Resets the state of the repeater
    public final void reset() {
        timer.stop();
        pressCount = 0;
        held = false;
    }

    // Should be called every frame to update timer and handle action state
    public void tick() {
        // Once the timer expires, a held action gets one release and the counter and held flag
        // start over. The release is sent only while a listener is set.
        if (timer.tick()) {
            if (held && handler != null && handler.listener != null) {
                // If the user was holding down the action, send a release event
                handler.listener.onActionReleased(action);
            }

            reset(); // Reset the timer and flags
        }
    }
}
