package collections;

import app.core.ObjectMap;

/**
 * Asset bundle names to their checksums, as app.core.ObjectMap holds them.
 */
public class BundleRegistry extends ObjectMap {
}
