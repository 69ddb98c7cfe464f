package base;

import android.view.MotionEvent;

/**
 * Sees each Android touch event before libGDX does.
 */
public class TouchInput {
    /** Time of the last touch event, in the event clock (SystemClock.uptimeMillis). */
    public static long lastEventTime;
    public static int lastAction = -1;

    public static void dispatch(MotionEvent event) {
        lastEventTime = event.getEventTime();
        // Masked: the pointer-index bits are stripped, so any finger's ACTION_POINTER_DOWN reads
        // the same.
        lastAction = event.getActionMasked();
    }
}
