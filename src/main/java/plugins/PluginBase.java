package plugins;

import org.json.JSONObject;

/**
 * A sign-in plugin. signIn answers through the callback's onResult with the account id, the
 * profile JSON text, or an error text.
 */
public abstract class PluginBase {
    public abstract void initialize();

    /**
     * PluginState takes an answer as success only when there is an id and no error.
     */
    public abstract void signIn(ResultCallback callback);

    public abstract void signOut();

    public abstract JSONObject buildProfileJson(String id, String profile);
}
