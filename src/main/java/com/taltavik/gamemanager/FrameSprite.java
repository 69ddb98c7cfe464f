/*
 * Represents one screen item that is empty, a single bitmap, a cycling set of bitmap frames, or a
 * text label, as chosen by kind. The static factories build on one another: createAnimation goes
 * through createImage, which goes through createEmpty. Each ends in setPosition, which derives the
 * minX/maxX/minY/maxY box from x, y, width, height and both scale fields. hitTest and the edge
 * getters read only that box, so a scale change needs a later setPosition call. drawWithAlpha
 * sends the text kind to drawText and the other visible kinds to the current frame. The
 * PlaybackControl methods are answered from this geometry rather than from any playback state.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import app.core.ItemFilter;
import app.debug.DebugManager;
import app.mission.PlaybackControl;

public class FrameSprite implements PlaybackControl {
    public float scaleX = 1.0f, scaleY = 1.0f;
    /**
     * Multiplies scaleX only when a bitmap is drawn and never enters the bounds box; setTime sets
     * it and setLooping puts it back to 1.
     */
    public float extraScale = 1.0f;
    /**
     * 0: empty
     * 1: normal
     * 2: animation
     * 3: text
     */
    public short kind;
    /**
     * Indexed by frameIndex for kinds 1 and 2; for the text kind frameIndex is only a 0/1
     * highlight switch read by drawText.
     */
    public Bitmap[] frames;
    public int frameIndex;
    public ItemFilter listener;
    public String text;
    public int objectId, width, height;
    public float x, y;
    /**
     * Bounds box filled in by setPosition and setText and read by hitTest, the edge getters and
     * the debug drawing.
     */
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    /**
     * An inactive sprite is skipped by drawWithAlpha and hitTest, and isComplete reports it as
     * finished.
     */
    public boolean active;
    /**
     * True only while dispose runs, so a nested dispose call returns at once.
     */
    public boolean disposing = false;

    public FrameSprite(int objectId) {
        this.objectId = objectId;
        this.listener = null;
    }

    public static FrameSprite createLabeledFrames(int id, String label, int posX, int posY, Bitmap[] bitmaps, float scaleX, float scaleY) {
        // bitmaps must hold at least one element, because the first frame gives the size used for
        // the bounds.
        FrameSprite sprite = createAnimation(id, posX, posY, bitmaps, bitmaps[0].getWidth(), bitmaps[0].getHeight());
        sprite.scaleX = scaleX;
        sprite.text = label;
        sprite.scaleY = scaleY;
        // Runs setPosition again because the scales changed after createEmpty had already computed
        // the box at scale 1.
        sprite.setPosition(sprite.getX(), sprite.getY());
        return sprite;
    }

    public static FrameSprite createEmpty(int id, float posX, float posY, float spriteWidth, float spriteHeight) {
        FrameSprite sprite = new FrameSprite(id);
        // Fractional sizes are cut toward zero, so a width of 40.9 is stored as 40.
        sprite.width = (int) spriteWidth;
        sprite.height = (int) spriteHeight;
        sprite.setPosition(posX, posY);
        sprite.kind = 0;
        sprite.active = false;
        return sprite;
    }

    public static FrameSprite createFromBitmap(int id, float posX, float posY, Bitmap bitmap) {
        return createImage(id, posX, posY, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Draws the bitmap at its natural size only for drawing, while spriteWidth and spriteHeight
     * set only the hit box.
     */
    public static FrameSprite createImage(int id, float posX, float posY, Bitmap bitmap, float spriteWidth, float spriteHeight) {
        FrameSprite sprite = createEmpty(id, posX, posY, spriteWidth, spriteHeight);
        sprite.frames = new Bitmap[]{bitmap};
        sprite.frameIndex = 0;
        sprite.kind = 1;
        sprite.active = true;
        return sprite;
    }

    public static FrameSprite createText(int id, String label, int posX, int posY, int textWidth, int textHeight) {
        return createScaledText(id, label, posX, posY, textWidth, textHeight, 1.0f);
    }

    public static FrameSprite createScaledText(int id, String label, int posX, int posY, int textWidth, int textHeight, float scale) {
        FrameSprite sprite = new FrameSprite(id);
        sprite.scaleX = scale;
        // The size is scaled here, and setPosition scales it by scaleX again. For textWidth 100
        // and scale 2, width is 200 and the half-extent is 200*2*1/2 = 200, so minX = posX - 200.
        sprite.width = (int) (textWidth * scale);
        sprite.height = (int) (textHeight * scale);
        sprite.setPosition(posX, posY);
        sprite.kind = 3;
        sprite.active = true;
        sprite.text = label;
        return sprite;
    }

    public static FrameSprite createFrames(int id, int posX, int posY, Bitmap[] bitmaps) {
        FrameSprite sprite = createAnimation(id, posX, posY, bitmaps, bitmaps[0].getWidth(), bitmaps[0].getHeight());
        // This sets the default value again, so the box computed at scale 1 stays valid and no
        // setPosition call is needed.
        sprite.scaleX = 1.0f;
        return sprite;
    }

    public static FrameSprite createScaledFrames(int id, int posX, int posY, Bitmap[] bitmaps, float scale) {
        FrameSprite sprite = createAnimation(id, posX, posY, bitmaps, bitmaps[0].getWidth(), bitmaps[0].getHeight());
        sprite.scaleX = scale;
        // setPosition is called so that the bounds take the new scaleX into account.
        sprite.setPosition(sprite.getX(), sprite.getY());
        return sprite;
    }

    public static FrameSprite createAnimation(int id, int posX, int posY, Bitmap[] bitmaps, float spriteWidth, float spriteHeight) {
        // Passes a null bitmap so that the image setup (size, position, active) can be reused, and
        // then the whole array replaces the single-frame array.
        FrameSprite sprite = createImage(id, posX, posY, null, spriteWidth, spriteHeight);
        sprite.frames = bitmaps;
        sprite.frameIndex = 0;
        sprite.kind = 2;
        return sprite;
    }

    public float getBottom() {
        return this.minY;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public void draw(PolygonSpriteBatch batch) {
        this.drawWithAlpha(batch, 255.0F);
        this.drawDebugBounds(batch);
    }

    public void drawWithAlpha(PolygonSpriteBatch batch, float alpha) {
        if (this.kind != 0 && this.active) {
            if (this.kind != 3) {
                Bitmap bitmap = this.frames[this.frameIndex];
                // The frame is centred on (x, y) with its pivot at its own centre. A 64x32 frame
                // at (100, 50) gives left 68, top 34 and pivot (32, 16).
                int left = (int) this.x - this.frames[this.frameIndex].getWidth() / 2;
                int top = (int) this.y - this.frames[this.frameIndex].getHeight() / 2;
                int pivotX = this.frames[this.frameIndex].getWidth() / 2;
                int pivotY = this.frames[this.frameIndex].getHeight() / 2;
                float scale = this.scaleX;
                float extra = this.extraScale;
                // Both axes use scaleX times extraScale, and the 0 argument means no rotation.
                com.taltavik.platform.Bitmap.drawBitmapAlpha(batch, bitmap, left, top, pivotX, pivotY, 0.0F, scale * extra, scale * extra, alpha);
                this.drawDebugBounds(batch);
            } else {
                this.drawText(batch);
            }
        }

    }

    public void drawDebugBounds(PolygonSpriteBatch batch) {
        // Math.abs gives a positive size whichever of the two edges is larger.
        if (DebugManager.topLevelDebug) {
            com.taltavik.platform.Bitmap.drawRectFilled(batch, this.minX, this.minY, Math.abs(this.minX - this.maxX), Math.abs(this.minY - this.maxY), 255, 0, 0, 255, 1);
        }

    }

    public void setListener(ItemFilter newListener) {
        this.listener = newListener;
    }

    public void setPosition(float posX, float posY) {
        this.x = posX;
        this.y = posY;
        // The half-extent is width*scaleX*scaleY/2 on both axes. For width 40, scaleX 2 and scaleY
        // 1.5 this is 60, so minX = x - 60 and maxX = x + 60.
        this.minX = posX - this.width * this.scaleX * this.scaleY / 2.0F;
        this.maxX = posX + this.width * this.scaleX * this.scaleY / 2.0F;
        this.minY = posY - this.height * this.scaleX * this.scaleY / 2.0F;
        this.maxY = posY + this.height * this.scaleY * this.scaleX / 2.0F;
    }

    public void setText(String newText, float textWidth) {
        this.text = newText;
        // Only the horizontal size and edges are recomputed, so the vertical bounds keep their old
        // values.
        this.width = (int) (textWidth * this.scaleX);
        this.minX = this.x - textWidth * this.scaleX * this.scaleY / 2.0F;
        this.maxX = this.x + textWidth * this.scaleX * this.scaleY / 2.0F;
    }

    public void advanceFrame() {
        // For text, the index alternates 0, 1, 0, ..., and this turns the green highlight box in
        // drawText on and off.
        if (this.kind == 3) {
            ++this.frameIndex;
            if (this.frameIndex > 1) {
                this.frameIndex = 0;
            }
        }

        if (this.kind == 2) {
            ++this.frameIndex;
            // Wraps after the last frame, so with 3 frames the index goes 0, 1, 2, 0.
            if (this.frameIndex >= this.frames.length) {
                this.frameIndex = 0;
            }
        }

    }

    /**
     * Does nothing here, and subclasses override it to advance their own state once per frame.
     */
    public void update() {
    }

    public void dispose() {
        // Nulling frames afterwards means a second call has nothing left to dispose.
        if (!this.disposing) {
            this.disposing = true;
            int index;
            if (this.frames != null) {
                for (index = 0; index < this.frames.length; ++index) {
                    this.frames[index].dispose();
                }
            }

            this.frames = null;
            this.listener = null;
            this.disposing = false;
        }
    }

    @Override
    public void restart() {
    }

    public boolean hitTest(int px, int py) {
        if (this.active) {
            float fx = (float) px;
            float fy = (float) py;
            // The comparisons are strict, so a point exactly on an edge misses. With minX 40 and
            // maxX 160, px 40 fails and px 41 hits.
            if (fx > this.minX && fx < this.maxX && fy > this.minY && fy < this.maxY) {
                return true;
            }
        }

        return false;
    }

    public void clearFrames() {
        // Any exception from a bitmap's dispose is swallowed, so frames is still set to null
        // afterwards.
        try {
            if (this.frames != null) {
                for (int index = 0; index < this.frames.length; ++index) {
                    this.frames[index].dispose();
                }
            }
        } catch (Exception ignored) {
        }

        this.frames = null;
    }

    public final void drawText(PolygonSpriteBatch batch) {
        if (this.frameIndex > 0) {
            com.taltavik.platform.Bitmap.drawPixelRect(batch, this.minX, this.minY, this.maxX - this.minX, this.maxY - this.minY, 0, 255, 0, 255);
        }

        float textWidth = com.taltavik.platform.Bitmap.font.getTextWidth(this.text);
        float widthScale = this.scaleX;
        float lineHeight = com.taltavik.platform.Bitmap.font.getLineHeight();
        float heightScale = this.scaleX;
        // The text is drawn at scale scaleX squared and centred on (x, y). For scaleX 2 and a text
        // width of 30, the scale is 4 and the left edge is x - 60.
        com.taltavik.platform.Bitmap.drawTextScaled(batch, this.text, this.x - textWidth * this.scaleX * widthScale / 2.0F, this.y - lineHeight * heightScale * heightScale / 2.0F, heightScale * heightScale);
        // These four calls draw a red outline of the bounds box around the label.
        com.taltavik.platform.Bitmap.drawLine(batch, this.minX, this.minY, this.maxX, this.minY, 1, 255, 0, 0, 255);
        com.taltavik.platform.Bitmap.drawLine(batch, this.maxX, this.minY, this.maxX, this.maxY, 1, 255, 0, 0, 255);
        com.taltavik.platform.Bitmap.drawLine(batch, this.minX, this.minY, this.minX, this.maxY, 1, 255, 0, 0, 255);
        com.taltavik.platform.Bitmap.drawLine(batch, this.minX, this.maxY, this.maxX, this.maxY, 1, 255, 0, 0, 255);
    }

    @Override
    public float getSpeed() {
        // Returns the height of the bounds box.
        return this.getTop() - this.getBottom();
    }

    public float getTop() {
        return this.maxY;
    }

    public int getId() {
        return this.objectId;
    }

    @Override
    public float getTime() {
        // Returns the width of the bounds box.
        return this.getRight() - this.getLeft();
    }

    @Override
    public void setTime(float scale) {
        this.extraScale = scale;
    }

    @Override
    public void release() {
    }

    public float getLeft() {
        return this.minX;
    }

    @Override
    public void setLooping(boolean looping) {
        // Ignores the argument and only resets the draw multiplier to 1.
        this.extraScale = 1.0F;
    }

    public float getRight() {
        return this.maxX;
    }

    @Override
    public float getDuration() {
        return 0.0F;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public float getProgress() {
        // Returns the centre y, and getVolume returns the centre x.
        return this.y;
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + this.objectId;
    }

    @Override
    public boolean isPaused() {
        // Is always true, and together with isPlaying returning false it means the sprite never
        // reports itself as playing.
        return true;
    }

    @Override
    public float getVolume() {
        return this.x;
    }

    @Override
    public boolean isComplete() {
        return !this.active;
    }
}
