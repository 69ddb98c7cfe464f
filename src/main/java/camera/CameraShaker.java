package camera;

import app.core.PlatformService;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ShakeEffect;

/**
 * Camera shakes that bullets start on impact: a decaying up-and-down shake of the world camera,
 * or a named shake animation of the camera's shaker skeleton.
 */
public class CameraShaker {

    /**
     * Shakes the world camera for durationMs, starting at amplitude and stepping every intervalMs;
     * a running shake is replaced only when force is set.
     */
    public static void shake(int durationMs, float amplitude, int intervalMs, boolean force) {
        if (GameManager.s_cameraManager == null) return;
        ShakeEffect shaker = GameManager.s_cameraManager.shaker;
        // With no shaker, or one still running and no force, the call changes nothing.
        if (shaker == null || (shaker.active && !force)) return;
        shaker.amplitude = amplitude;
        shaker.durationMs = durationMs;
        shaker.startTime = PlatformService.currentTimeMillis();
        shaker.totalOffset = 0;
        // intervalMs becomes seconds for the timer, which then counts in frames: 50 ms is 0.05 s,
        // about 3 frames. The timer starts at once.
        shaker.tween = new CountdownTimer(intervalMs / 1000f, true);
        shaker.active = true;
        // isShaking is static and shared.
        ShakeEffect.isShaking = true;
    }

    /** Plays the shake animation whose hashed name is shakeId once; name tells the log who shook. */
    public static void playEffect(int shakeId, String name) {
        if (GameManager.s_cameraManager == null) return;
        // The priority here is always 1.
        GameManager.s_cameraManager.playShake(shakeId, 1, name);
    }
}
