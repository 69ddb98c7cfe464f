/*
 * Shakes a camera vertically with an offset that decays and alternates in sign, then moves it back
 * by the total offset applied. While active, each tick of the tween flips the direction and nudges
 * the camera by the amplitude, reduced linearly by elapsed over durationMs. Once durationMs has
 * passed, it undoes the offset and goes inactive.
 */
package com.taltavik.gamemanager;

import app.core.PlatformService;
import com.badlogic.gdx.graphics.OrthographicCamera;

public class ShakeEffect {
    public CountdownTimer tween;
    public int direction = -1;
    public float amplitude;
    public int durationMs;
    public long startTime;
    public boolean active;
    public float totalOffset = 0;

    public static boolean isShaking = false;
    public final void updateShake(OrthographicCamera camera)
    {
        if (tween.tick())
        {
            long current = PlatformService.currentTimeMillis();
            int elapsed = (int) (current - startTime);
            if(elapsed < durationMs)
            {
                direction *= -1;

                // For example, amplitude 10, durationMs 500 and elapsed 250 give 5, which is
                // applied as +5 or -5 and rounded to two decimals.
                float decayingValue = GeometryUtils.lerp(amplitude, 0, (float) elapsed / durationMs);
                decayingValue *= direction;
                float roundedValue = (float) (Math.round(decayingValue * 100.0f) / 100.0f); //round to 2 digits

                // The rounded value is summed, so the undo step moves back exactly what was
                // applied.
                totalOffset += roundedValue;

                nudgeCamera(0, roundedValue, camera);

            }
            else
            {
                moveCamera(0, -totalOffset, camera); //undo the accumulated offset
                tween.stop();
                active = false;
                isShaking = false;
            }
        }
    }

    public void moveCamera(float dx, float dy, OrthographicCamera camera)
    {
        camera.translate(dx, dy);
        camera.update(false);
    }

    /**
     * Unlike moveCamera, this does not refresh the camera matrices; the offset takes effect at the
     * camera's next update.
     */
    public void nudgeCamera(float dx, float dy, OrthographicCamera camera)
    {
        camera.translate(dx, dy);
    }

    public void applyShake(OrthographicCamera camera) {

        if(active) {
            updateShake(camera);
        }
    }
}
