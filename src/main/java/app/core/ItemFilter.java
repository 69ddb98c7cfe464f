package app.core;

import com.taltavik.gamemanager.FrameSprite;

/**
 * Predicate pair over sprites; implementations decide accepts and rejects independently.
 */
public interface ItemFilter {
    public boolean accepts(FrameSprite sprite);

    public boolean rejects(FrameSprite sprite);
}
