package collections;

import app.core.ObjectMap;

/**
 * A map of keys to values, as app.core.ObjectMap is, under the name its callers use: asset
 * bundle indexes, request parameters and the events of a skeleton's frames.
 */
public class EventTimeline extends ObjectMap {
    /** Same as put; the skeleton loaders add each frame's event under its frame number. */
    public void add(Object key, Object value) {
        // Key and value go to put unchanged, so ObjectMap's rules on repeated keys hold here.
        put(key, value);
    }
}
