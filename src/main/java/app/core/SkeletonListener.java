package app.core;

/**
 * Receives completion, interruption and named-event callbacks for skeleton animations, identified
 * by entry and track indices.
 */
public interface SkeletonListener {
    void animationStateCompleteOfSkeleton(int entryId);

    void animationInterruptedOfSkeleton(int trackIndex, int entryId);

    void animationEventOfSkeleton(int trackIndex, float eventTime, String eventName);
}
