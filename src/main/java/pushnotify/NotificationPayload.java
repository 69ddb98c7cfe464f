package pushnotify;

import org.json.JSONObject;

/**
 * A notification as the push service delivered it.
 */
public class NotificationPayload {
    /**
     * Nothing in this class sets it, so it is null until the receiver fills it.
     */
    public JSONObject data;
}
