package app.ads;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.taltavik.riextensions.AdContext;

/**
 * The rating prompt's store page and the game's local notifications (a build that finishes
 * later). A notification is an alarm whose broadcast the manifest's NotificationReceiver turns into
 * a notification, so it is shown even when the game's process has ended.
 */
public class AdManager2 {
    public static final String ACTION_NOTIFY = "com.taltavik.newgameproject.LOCAL_NOTIFICATION";
    public static final String CHANNEL_ID = "local";

    /** The store page can be opened: there is an activity. */
    public static boolean isReady() {
        return AdContext.activity != null;
    }

    /** Opens the game's store page for rating. */
    public static void show() {
        if (!isReady()) return;
        final Activity activity = (Activity) AdContext.activity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** The player agreed to rate in the game's own prompt. */
    public static void onRatingAccepted() {
        show();
    }

    public static PendingIntent alarm(Context context, int id, String title, String message) {
        Intent intent = new Intent(context, NotificationReceiver.class).setAction(ACTION_NOTIFY);
        intent.putExtra("id", id).putExtra("title", title).putExtra("message", message);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Shows the notification delayMs from now (id replaces an earlier one). */
    public static void scheduleNotification(int id, int delayMs, String title, String message) {
        if (AdContext.context == null) return;
        Context context = (Context) AdContext.context;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + delayMs, alarm(context, id, title, message));
    }

    public static void cancelNotification(int id) {
        if (AdContext.context == null) return;
        Context context = (Context) AdContext.context;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(alarm(context, id, null, null));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /** Declared in the manifest, so the system starts it for the alarm without the game running. */
    public static class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("message"))
                    .setAutoCancel(true);
            manager.notify(intent.getIntExtra("id", 0), builder.build());
        }
    }
}
