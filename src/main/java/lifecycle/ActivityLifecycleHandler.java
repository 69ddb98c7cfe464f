/*
 * Relays Android activity lifecycle events and engine listener callbacks to NativeBridge. Creating
 * any activity sends that activity's name, stopping any activity sends the name captured at
 * construction, and the engine's pause and resume callbacks forward to the matching bridge calls.
 * Bridge exceptions are swallowed, except on resume, where the stack trace is printed. Every other
 * callback is empty.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import listeners.ActivityResultListener;

public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks, ActivityResultListener {

    /**
     * Set once in the constructor and sent back to the bridge whenever an activity stops.
     */
    public String activityName;

    public ActivityLifecycleHandler(Context context) {
        // The context must be an Activity; any other Context makes this cast throw and the
        // constructor fail.
        activityName = ((Activity) context).getLocalClassName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        try {
            // The newly created activity's name replaces whatever name the bridge last received.
            NativeBridge.setActivityName(activity.getLocalClassName());
        } catch (Exception e) {
            //do nothing
        }

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            // Sends the name captured at construction, not the stopping activity's name, so the
            // bridge is handed the host activity's name after any activity stops.
            NativeBridge.setActivityName(activityName);
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume(Object engine) {
        try {
            // Only a resume failure is printed; failures on pause and on activity events are
            // silently dropped.
            NativeBridge.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Object engine) {

    }

    @Override
    public void onActivityResult(int event, int code, Object engine) {

    }

    @Override
    public void onPause(Object engine) {
        try {
            NativeBridge.onPause();
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public void onDestroy(Object engine) {

    }
}
