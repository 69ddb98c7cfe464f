package app.debug;

import com.badlogic.gdx.utils.StringBuilder;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Vector2;
import app.core.ObjectMap;

/**
 * Records spine skeleton positions and scales every few frames into a text buffer.
 * Skeletons are registered when first recorded.
 */
public class SkeletonRecorder {
    public static boolean isRecording = false;
    public static ObjectMap<Integer, Skeleton> trackedSkeletons = new ObjectMap<>();
    public static StringBuilder frameLog = new StringBuilder("#data\n");
    private static final int logInterval = 6; // Record every 6th frame.
    public static int frameCount = 0;

    /**
     * Registers a skeleton to be tracked during recording.
     */
    public static void trackSkeleton(Skeleton skeleton) {
        // Keys are hash codes, so two skeletons with the same hash overwrite each other.
        trackedSkeletons.put(skeleton.hashCode(), skeleton);
    }

    /**
     * Advances the frame counter and writes a frame header on every logInterval-th frame.
     */
    public static void advanceFrame() {
        // Pre-increment means the first header is written at frame 6, then 12, and so on.
        if (++frameCount % logInterval != 0) return;
        frameLog.n("frame#").d(frameCount).n("\n");
    }

    /**
     * Records the skeleton's id, position relative to the given origin, and scale.
     */
    public static void recordSkeleton(Skeleton skeleton, Vector2 origin) {
        // This uses the same modulus as advanceFrame, so records land only under a frame header.
        // The caller must advance the frame first.
        if (frameCount % logInterval != 0) return;
        if (trackedSkeletons.get(skeleton.hashCode()) == null) {
            trackSkeleton(skeleton);
        }
        writeSkeletonId(skeleton);
        writeSkeletonPosition(skeleton, origin);
        writeSkeletonScale(skeleton);
    }

    /**
     * Writes the skeleton's unique ID (hash code) to the log.
     */
    public static void writeSkeletonId(Skeleton skeleton) {
        frameLog.n("@").d(skeleton.hashCode()).n("\n");
    }

    /**
     * Writes the skeleton's position relative to the origin.
     */
    public static void writeSkeletonPosition(Skeleton skeleton, Vector2 origin) {
        frameLog.n("pos:")
                .d((int) (skeleton.n() - origin.x))
                .n(",")
                .d((int) (skeleton.o() - origin.y))
                .n("\n");
    }

    /**
     * Writes the skeleton's X and Y scale to the log.
     */
    public static void writeSkeletonScale(Skeleton skeleton) {
        frameLog.n("scale:")
                .c(skeleton.k().j())
                .n(",")
                .c(skeleton.k().k())
                .n("\n");
    }
}
