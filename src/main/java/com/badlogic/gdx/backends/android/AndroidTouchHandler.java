/*
 * Converts Android MotionEvents into libGDX touch state and queued touch events. onTouch decodes
 * the action and the pointer it concerns, maps Android pointer ids to slots below 20 through
 * input.realId, and updates the per-slot position, delta, touched, button and pressure arrays.
 * Along the way it queues TouchEvent objects through postTouchEvent, all while holding the input
 * object's monitor. toGdxButton maps Android button-state values to libGDX button codes, with -1
 * for any value it does not map. Each call ends by requesting a render, outside the lock.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.DefaultAndroidInput.TouchEvent;

import java.util.Arrays;

/** Translates Android motion events into queued touch events and per-pointer input state. */
public class AndroidTouchHandler {

    public void onTouch(MotionEvent event, DefaultAndroidInput input) {
        // Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP are
        // seen the same way for every pointer.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Index of the pointer the action concerns; for example, action 0x0105 gives
        // ACTION_POINTER_DOWN (5) with index (0x0105 & 0xff00) >> 8 = 1, while plain DOWN, UP and
        // MOVE give index 0.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = event.getPointerId(pointerIndex);
        // One nanoTime stamp is shared by every event queued from this MotionEvent, including
        // every pointer of a MOVE.
        long timestamp = System.nanoTime();

        // The slot arrays, realId and the event queue are all changed under the input object's
        // monitor.
        synchronized (input) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Slots of 20 or more are dropped, so the per-slot arrays are only indexed
                    // below 20 and the pointer stays unmapped.
                    int deviceKey = input.getFreePointerIndex();
                    if (deviceKey >= 20) {
                        // Limit TouchEvents to 20. So we ignore everything above 20.
                        break;
                    }

                    // Map from Android's pointerId to supported pointerIndex
                    input.realId[deviceKey] = pointerId;

                    int x = (int) event.getX(pointerIndex);
                    int y = (int) event.getY(pointerIndex);

                    // A finger touch has button state 0, which toGdxButton maps to LEFT. Any
                    // unmapped state gives -1, so no TOUCH_DOWN is queued, but the slot is still
                    // claimed in realId.
                    int button = toGdxButton(event.getButtonState());
                    if (button != -1) postTouchEvent(input, TouchEvent.TOUCH_DOWN, x, y, deviceKey, button, timestamp);
                    input.touchX[deviceKey] = x;
                    input.touchY[deviceKey] = y;
                    input.deltaX[deviceKey] = 0;
                    input.deltaY[deviceKey] = 0;
                    input.touched[deviceKey] = button != -1; // If button == -1, then it's not yet pressed
                    // Storing -1 makes later MOVE events for this slot queue TOUCH_MOVED instead
                    // of TOUCH_DRAGGED.
                    input.button[deviceKey] = button;
                    input.pressure[deviceKey] = event.getPressure(pointerIndex);
                }
                break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    // If here, we're no longer mapping by pointerIndex, but rather by Android's pointerId
                    int deviceKey = input.lookUpPointerIndex(pointerId);
                    // Pointers never given a slot, such as those dropped at DOWN for exceeding the
                    // limit, end here with nothing queued.
                    if (deviceKey == -1) break;
                    if (deviceKey >= 20) {
                        // Limit TouchEvents to 20. So we ignore everything above 20.
                        break;
                    }
                    // Map from Android's pointerId to supported pointerIndex
                    input.realId[deviceKey] = -1;

                    // Coordinates come from the action's own pointer index, not from the slot.
                    int x = (int) event.getX(pointerIndex);
                    int y = (int) event.getY(pointerIndex);

                    // Uses the button recorded at DOWN, since the current button state no longer
                    // holds the released button.
                    int button = input.button[deviceKey];
                    if (button != -1) { // Button should always be valid
                        // CANCEL queues TOUCH_CANCELLED, while UP, POINTER_UP and OUTSIDE all
                        // queue TOUCH_UP.
                        if (action == MotionEvent.ACTION_CANCEL) {
                            postTouchEvent(input, TouchEvent.TOUCH_CANCELLED, x, y, deviceKey, button, timestamp);
                        } else {
                            postTouchEvent(input, TouchEvent.TOUCH_UP, x, y, deviceKey, button, timestamp);
                        }
                    }

                    input.touchX[deviceKey] = x;
                    input.touchY[deviceKey] = y;
                    input.deltaX[deviceKey] = 0;
                    input.deltaY[deviceKey] = 0;
                    input.touched[deviceKey] = false;
                    input.button[deviceKey] = 0;
                    input.pressure[deviceKey] = 0;

                    // A cancel ends the whole gesture, so every slot is unmapped and marked
                    // untouched, not only this one.
                    if (action == MotionEvent.ACTION_CANCEL) {
                        Arrays.fill(input.realId, -1); // Reset mapping array
                        Arrays.fill(input.touched, false);
                    }
                }
                break;

                // A MOVE carries every active pointer, so each pointer index is resolved to its
                // slot in turn.
                case MotionEvent.ACTION_MOVE: {
                    int pointerCount = event.getPointerCount();
                    for (int i = 0; i < pointerCount; i++) {
                        pointerId = event.getPointerId(i);
                        int x = (int) event.getX(i);
                        int y = (int) event.getY(i);

                        int deviceKey = input.lookUpPointerIndex(pointerId);
                        if (deviceKey == -1) continue;
                        if (deviceKey >= 20) {
                            // Limit TouchEvents to 20. So we ignore everything above 20.
                            break;
                        }
                        int button = input.button[deviceKey];
                        // A slot whose DOWN had an unmapped button queues TOUCH_MOVED with button
                        // 0.
                        if (button != -1) { // Button should always be valid
                            postTouchEvent(input, TouchEvent.TOUCH_DRAGGED, x, y, deviceKey, button, timestamp);
                        } else {
                            postTouchEvent(input, TouchEvent.TOUCH_MOVED, x, y, deviceKey, 0, timestamp);
                        }

                        // The delta is taken before touchX and touchY are overwritten; for
                        // example, a previous x of 100 and a new x of 112 give deltaX 12.
                        input.deltaX[deviceKey] = (x - input.touchX[deviceKey]);
                        input.deltaY[deviceKey] = (y - input.touchY[deviceKey]);
                        input.touchX[deviceKey] = x;
                        input.touchY[deviceKey] = y;
                        input.pressure[deviceKey] = event.getPressure(i);
                    }
                }
                break;
            }
        }
        // Asks for a frame so that queued events get processed even when rendering is not
        // continuous.
        Gdx.app.getGraphics().requestRendering();
    }

    /**
     * Reuses a TouchEvent from the usedTouchEvents pool, fills every field and appends it to
     * touchEvents. onTouch only calls it while holding the input lock.
     */
    public final void postTouchEvent(DefaultAndroidInput input, int type, int x, int y, int deviceKey, int button, long timestamp) {
        DefaultAndroidInput.TouchEvent event = (DefaultAndroidInput.TouchEvent) input.usedTouchEvents.obtain();
        event.timeStamp = timestamp;
        event.pointer = deviceKey;
        event.x = x;
        event.y = y;
        event.type = type;
        event.button = button;
        input.touchEvents.add(event);
    }

    /**
     * Answers from the PackageManager's multitouch-touchscreen system feature flag.
     */
    public boolean supportsMultitouch(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    /**
     * Compares against single constants, so combined bit values fall through to -1; for example,
     * PRIMARY | SECONDARY = 3 matches nothing. A state of 0 maps to LEFT.
     */
    public final int toGdxButton(int buttonState) {
        if ((buttonState == 0) || (buttonState == MotionEvent.BUTTON_PRIMARY)) {
            return Input.Buttons.LEFT;
        } else if (buttonState == MotionEvent.BUTTON_TERTIARY) {
            return Input.Buttons.MIDDLE;
        } else if (buttonState == MotionEvent.BUTTON_SECONDARY) {
            return Input.Buttons.RIGHT;
        } else if (buttonState == MotionEvent.BUTTON_BACK) {
            return Input.Buttons.BACK;
        } else if (buttonState == MotionEvent.BUTTON_FORWARD) {
            return Input.Buttons.FORWARD;
        } else {
            return -1;
        }
    }
}
