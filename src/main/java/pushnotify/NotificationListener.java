package pushnotify;

/**
 * Told when the notification manager is ready (PushNotificationHandler.onManagerReady).
 */
public interface NotificationListener {
    /**
     * Carries no data. It only signals that the manager is ready.
     */
    void onReady();
}
