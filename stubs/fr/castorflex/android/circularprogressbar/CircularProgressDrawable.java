// Stand-in for castorflex's SmoothProgressBar (library-circular): an indeterminate spinner drawable; a plain stand-in that draws nothing.
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CircularProgressDrawable extends Drawable {
    private final float sweepSpeed;
    private final float strokeWidth;

    private CircularProgressDrawable(float sweepSpeed, float strokeWidth) {
        this.sweepSpeed = sweepSpeed;
        this.strokeWidth = strokeWidth;
    }

    /**
     * Draws nothing, and setAlpha and setColorFilter are ignored, where the library's drawable
     * paints an animated arc using the built sweep speed and stroke width.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private float sweepSpeed = 1f;
        private float strokeWidth;

        public Builder(Context context) {
            strokeWidth = 4f * context.getResources().getDisplayMetrics().density;
        }

        public Builder sweepSpeed(float sweepSpeed) {
            this.sweepSpeed = sweepSpeed;
            return this;
        }

        public Builder strokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(sweepSpeed, strokeWidth);
        }
    }
}
