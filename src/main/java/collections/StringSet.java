package collections;

import app.core.ObjectList;

/**
 * A list of names, as app.core.ObjectList is, under the name the asset bundle cache uses; its
 * text form is "[a, b]".
 */
public class StringSet extends ObjectList {
}
