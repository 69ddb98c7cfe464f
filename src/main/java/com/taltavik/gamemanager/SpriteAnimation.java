/*
 * Plays frame-by-frame bitmap animations for a game entity. Each call to setFrames or setBitmaps
 * appends one animation row to frames and a matching row of per-frame durations, so animations are
 * indexed in the order they were added. setAnimation selects a row and a repeat count held in
 * frame. updatePosition then moves trackIndex through the row in steps of 16, scaled by the
 * owner's deltaTime, and calls the owner's animationStateComplete when the repeat count runs down
 * to zero.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import app.core.SpriteFrame;

public class SpriteAnimation extends BaseAnimator {
    /**
     * One row per animation, parallel to frames; each entry is how long that frame stays shown,
     * and -1 holds the frame indefinitely.
     */
    public int[][] frameDurations;
    /**
     * Time spent on the current frame: raised by 16 each updatePosition and reset to 0 on every
     * frame change.
     */
    public int frameTimer;
    public boolean releasing = false;

    public SpriteAnimation(GameEntity owner) {
        // Starts with one empty row, so the first animation added fills index 0 instead of growing
        // the arrays.
        this.frames = new SpriteFrame[1][];
        this.frameDurations = new int[1][];
        // A negative repeat count never counts down to exactly 0, so the animation loops until
        // setAnimation or setSpeed sets a count.
        this.frame = -1;
        this.owner = owner;
    }

    @Override
    public void dispose() {
        if (releasing) return;
        releasing = true;
        frameDurations = null;
        super.dispose();
        releasing = false;
    }

    @Override
    public void setFrames(SpriteFrame[] spriteFrameArr, int i) {
        SpriteFrame[][] spriteFrameArr2 = this.frames;
        // The last row is empty only before the first animation; after that both arrays are grown
        // by GeometryUtils with a count of 1 before the last row is written.
        if (spriteFrameArr2[spriteFrameArr2.length - 1] != null) {
            this.frames = GeometryUtils.growRowArray(spriteFrameArr2, 1);
            this.frameDurations = GeometryUtils.growIntMatrix(this.frameDurations, 1);
        }
        SpriteFrame[][] spriteFrameArr3 = this.frames;
        spriteFrameArr3[spriteFrameArr3.length - 1] = spriteFrameArr;
        int[] newIntArray = new int[spriteFrameArr.length];
        for (int i2 = 0; i2 < spriteFrameArr.length; i2++) {
            // The total time i is split evenly with integer division: 500 over 3 frames gives 166
            // each, and the remainder is dropped.
            newIntArray[i2] = i / spriteFrameArr.length;
        }
        int[][] iArr = this.frameDurations;
        iArr[iArr.length - 1] = newIntArray;
    }

    @Override
    public void setBitmaps(Bitmap[] bitmaps, int i) {
        SpriteFrame[][] spriteFrameArr = this.frames;
        if (spriteFrameArr[spriteFrameArr.length - 1] != null) {
            this.frames = GeometryUtils.growRowArray(spriteFrameArr, 1);
            this.frameDurations = GeometryUtils.growIntMatrix(this.frameDurations, 1);
        }
        SpriteFrame[][] spriteFrameArr2 = this.frames;
        // Bitmaps are wrapped into frames first; durations use the same even split as setFrames.
        spriteFrameArr2[spriteFrameArr2.length - 1] = createFrames(bitmaps);
        int[] newIntArray = new int[bitmaps.length];
        for (int i2 = 0; i2 < bitmaps.length; i2++) {
            newIntArray[i2] = i / bitmaps.length;
        }
        int[][] iArr = this.frameDurations;
        iArr[iArr.length - 1] = newIntArray;
    }

    @Override
    public void clearState() {
        SpriteFrame[][] spriteFrameArr = this.frames;
        if (spriteFrameArr != null) {
            SpriteFrame.disposeFrameGrid(spriteFrameArr);
        }
        // Afterwards no frames, durations or owner remain, so no size query or animation step may
        // follow without new frames.
        this.frames = null;
        this.owner = null;
        this.frameDurations = null;
    }

    @Override
    public int getHeight() {
        // Size of the frame now shown in the current animation, taken from its source bitmap.
        return frames[this.currentAnimation][this.trackIndex].originalHeight;
    }

    @Override
    public int getWidth() {
        return frames[this.currentAnimation][this.trackIndex].originalWidth;
    }

    @Override
    public void setAnimation(int animType, boolean loop, int animSpeed) {
        int i2 = this.currentAnimation;
        // Progress restarts on a change of animation or a looped request for the same one; a
        // non-looped request for the animation already playing keeps its frame, timer and repeat
        // count.
        if (i2 == animType && loop || i2 != animType) {
            this.trackIndex = 0;
            this.frame = animSpeed;
            this.frameTimer = 0;
        }
        this.currentAnimation = animType;
    }

    @Override
    public void setSpeed(int animSpeed) {
        // Only the repeat count changes; the current frame and timer stay as they are.
        this.frame = animSpeed;
    }

    @Override
    public void updatePosition() {
        int i = this.frame;
        // A repeat count of 0 means the animation has finished and stays on its frame.
        if (i != 0) {
            int deltaMS = this.frameTimer + 16;
            this.frameTimer = deltaMS;
            GameEntity gameObject = this.owner;

            int i2 = this.frameDurations[this.currentAnimation][this.trackIndex];

            // With -1 the timer still rises but the frame never changes.
            if (i2 == -1) return;

            float t = gameObject != null ? gameObject.deltaTime : 1.0f;
            // deltaTime scales the threshold, and a missing owner counts as 1. With a duration of
            // 166 and deltaTime 1, the frame changes on the 11th call (176 > 166). With deltaTime
            // 2 the threshold halves to 83, so the 6th call (96) advances.
            if ((float) deltaMS > ((float) i2) * (1.0f / t)) {
                int i3 = this.trackIndex + 1;
                this.trackIndex = i3;
                this.frameTimer = 0;
                // Past the last frame the row wraps to 0 and one repeat is used up; the owner is
                // told only when the count reaches exactly 0.
                if (i3 >= this.frames[this.currentAnimation].length) {
                    this.trackIndex = 0;
                    int i4 = i - 1;
                    this.frame = i4;
                    if (gameObject != null && i4 == 0) {
                        gameObject.animationStateComplete(this.currentAnimation);
                    }
                }
            }
        }
    }

    @Override
    public void setTrack(int i) {
        updatePosition();
    }

    @Override
    public void setFlip(boolean flip) {
        // The flip argument is ignored; like setTrack, this only advances one update step.
        updatePosition();
    }

    /**
     * Frames get zero offsets and the bitmap's own width and height as their original size.
     */
    public final SpriteFrame[] createFrames(Bitmap[] bitmaps) {
        SpriteFrame[] spriteFrameArr = new SpriteFrame[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            spriteFrameArr[i] = new SpriteFrame();
            spriteFrameArr[i].image = bitmaps[i];
            spriteFrameArr[i].offsetX = 0;
            spriteFrameArr[i].offsetY = 0;
            spriteFrameArr[i].originalWidth = bitmaps[i].getWidth();
            spriteFrameArr[i].originalHeight = bitmaps[i].getHeight();
        }
        return spriteFrameArr;
    }
}
