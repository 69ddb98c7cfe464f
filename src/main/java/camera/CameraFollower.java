package camera;

/**
 * An entity that keeps its place on screen: CameraController calls followCamera after each camera
 * update, for every follower added with addFollower.
 */
public interface CameraFollower {
    /**
     * Called once per camera update, after the level's cameraPosition is set.
     */
    void followCamera();
}
