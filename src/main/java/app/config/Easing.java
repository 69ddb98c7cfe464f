/*
 * Cubic ease-in-out from start to end over duration, returning end once elapsed passes duration or
 * duration is zero.
 */
package app.config;

public class Easing {

    public static float easeInOutCubic(float start, float end, float elapsed, float duration) {
        if (elapsed > duration || duration == 0) return end;
        float diff = (end - start);
        float easeVal = elapsed / (duration / 2f);
        float result;
        // For 0 to 10 over duration 2, elapsed 0.5 gives easeVal 0.5 and 0.625; elapsed 1.5 gives
        // 9.375.
        if (easeVal < 1) {
            result = diff / 2 * easeVal * easeVal * easeVal;
        } else {
            easeVal -= 2;
            result = diff / 2 * (easeVal * easeVal * easeVal + 2);
        }
        return result + start;
    }

    public static float ease(float start, float end, float elapsed, float duration) {
        return easeInOutCubic(start, end, elapsed, duration);
    }
}
