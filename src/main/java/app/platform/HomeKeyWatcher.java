/*
 * Turns the system broadcast sent when system dialogs close into home-key or recent-apps
 * callbacks, using the broadcast's "reason" extra. setListener must be called before register,
 * because it creates the receiver, and register and unregister do nothing while the receiver is
 * null. Both are queued on one background thread, so they run one at a time in the order they were
 * called. The static lastKeyEvent records the last key that was recognised and is cleared on every
 * registration.
 */
package app.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.spaghetti.fast.utils.SdkHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeKeyWatcher {
    public Context context;
    public IntentFilter filter;
    public HomeKeyReceiver receiver;
    public HomeKeyListener listener;
    /**
     * Static, so it is shared by all watchers; it is "" after each register until the receiver
     * matches a reason.
     */
    public static String lastKeyEvent="";
    /**
     * With a single worker thread, a register followed by an unregister always run in that order
     * and never overlap.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public HomeKeyWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;

        // The receiver is an inner class that reads listener when each broadcast arrives, not when
        // it is created.
        receiver = new HomeKeyReceiver();
    }

    public void register() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (receiver != null) {
                    lastKeyEvent="";
                    // From API 26 the flags overload is used and marks the receiver exported so it
                    // gets the system broadcast; earlier versions go through SdkHelper.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                    } else {
                        SdkHelper.registerReceiver(context, receiver, filter);
                    }

                }
            }
        });

    }

    public void unregister() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // unregisterReceiver throws if the receiver was never registered, for example when
                // unregister runs without a prior register; that case only prints the stack trace.
                try {
                    if (receiver != null) {
                        context.unregisterReceiver(receiver);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });

    }

    // broadcast receiver to get notification about pressing on Home key
    public class HomeKeyReceiver extends BroadcastReceiver {
        public final String reasonKey = "reason";
        public final String recentAppsReason = "recentapps";
        public final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) // on receiving the notification
        {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) // filter the action for our intent
            {
                String reason = intent.getStringExtra(reasonKey); // get the reason string

                // Broadcasts without a reason, or with any reason other than the two below, are
                // ignored and leave lastKeyEvent unchanged.
                if (reason != null && listener != null) // for pressing on Home or RecentApps(multitasking) keys reason string will be homekey and recentapps respectively
                {
                    if (reason.equals(homeKeyReason)) {
                        lastKeyEvent="HomePressed";
                        listener.onHomeKey();
                    } else if (reason.equals(recentAppsReason)) {
                        lastKeyEvent="recentAppPressed";
                        listener.onRecentApps();
                    }
                }
            }
        }
    }
}
