package camera;

/**
 * Told after each camera update, for every listener added with CameraController.addListener.
 */
public interface CameraListener {
    /**
     * Called after every follower has run followCamera for this frame.
     */
    void onCameraUpdate();
}
