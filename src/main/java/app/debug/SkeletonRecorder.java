package app.debug;

import com.badlogic.gdx.utils.StringBuilder;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Vector22;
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
        frameLog.append("frame#").append(frameCount).append("\n");
    }

    /**
     * Records the skeleton's id, position relative to the given origin, and scale.
     */
    public static void recordSkeleton(Skeleton skeleton, Vector22 origin) {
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
        frameLog.append("@").append(skeleton.hashCode()).append("\n");
    }

    /**
     * Writes the skeleton's position relative to the origin.
     */
    public static void writeSkeletonPosition(Skeleton skeleton, Vector22 origin) {
        frameLog.append("pos:")
                .append((int) (skeleton.getX() - origin.x))
                .append(",")
                .append((int) (skeleton.getY() - origin.y))
                .append("\n");
    }

    /**
     * Writes the skeleton's X and Y scale to the log.
     */
    public static void writeSkeletonScale(Skeleton skeleton) {
        frameLog.append("scale:")
                .append(skeleton.getRootBone().getScaleX())
                .append(",")
                .append(skeleton.getRootBone().getScaleY())
                .append("\n");
    }
}
