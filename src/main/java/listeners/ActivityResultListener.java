package listeners;

/**
 * Activity events that AdContext hands on to each of its listeners (ads, sign-in, lifecycle
 * handler). The Object arguments are the Android activity or intent, or null.
 */
public interface ActivityResultListener {
    void onStart();

    void onStop();

    void onPause(Object activity);

    void onResume(Object activity);

    /**
     * The request and result codes arrive as the activity got them. data is the intent, or null.
     */
    void onActivityResult(int requestCode, int resultCode, Object data);

    void onNewIntent(Object intent);

    void onDestroy(Object activity);
}
