package app.attribution;

import java.util.ArrayList;

/**
 * The install attribution received from an attribution source: the names of its attributes, each
 * prefixed by the source (for example "AF_media_source"). ready is set once one has arrived.
 */
public class AttributionStore {
    private static final AttributionStore instance = new AttributionStore();

    public volatile boolean ready;
    private final ArrayList<String> keys = new ArrayList<>();

    public static AttributionStore getInstance() {
        return instance;
    }

    public synchronized ArrayList<String> getKeys() {
        // Returns a copy, so callers can hold it while more attribution is stored.
        return new ArrayList<>(keys);
    }

    /** Takes attributes written as "name=value,name=value". */
    public synchronized void storeAttribution(String attribution, String prefix) {
        if (attribution != null) {
            // Values are dropped and an entry without '=' is taken whole.
            // "media_source=x,campaign" with prefix "AF_" gives AF_media_source and AF_campaign.
            // An empty string adds the bare prefix.
            for (String pair : attribution.split(",")) {
                int eq = pair.indexOf('=');
                String key = prefix + (eq < 0 ? pair : pair.substring(0, eq));
                if (!keys.contains(key)) keys.add(key);
            }
        }
        // Set even when attribution is null.
        ready = true;
    }
}
