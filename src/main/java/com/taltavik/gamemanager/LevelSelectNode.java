/*
 * Level-select button drawn as a Spine skeleton and hit-tested through a HitGrid built on that
 * skeleton, instead of through the bounds box. create wires the parts in a set order, and then
 * state changes go through setState, which plays one of four animation ids hashed from names.
 * Completion callbacks from the skeleton move the state on and notify the ItemFilter listener.
 * update keeps the skeleton and its bounds current and can copy scale, rotation and colour from a
 * linked bone. Drawing and updating both wait until delayTimer has run out.
 */
package com.taltavik.gamemanager;

import collision.HitGrid;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import app.core.ItemFilter;
import app.core.PlatformService;
import app.core.SkeletonListener;

public class LevelSelectNode extends FrameSprite implements SkeletonListener {
    public SpineSkeleton scene;
    /**
     * Holds four entries, one per state 0 to 3. -999 marks a name that was null.
     */
    public int[] animationIds;
    public int state;
    /**
     * While this is positive, update only counts it down and both draw methods draw nothing.
     */
    public float delayTimer = 0.0f;
    /**
     * Bit 4 copies the linked bone's scale, bit 8 its rotation and bit 16 its skeleton's colour
     * onto this root bone or skeleton.
     */
    public short boneFlags = 0;
    public HitGrid skeleton;
    public Bone bone;
    public Bone labelBone;
    public String text2;
    /**
     * Remembers the last animation id, so that update knows when the skeleton is being held in its
     * setup pose.
     */
    public int lastApplied;
    public boolean disposing = false;
    public int levelIndex;

    public LevelSelectNode(int id) {
        super(id);
    }

    public static LevelSelectNode create(int id, SpineSkeleton scene, float posX, float posY, String[] animationNames, ItemFilter listener) {
        LevelSelectNode node = new LevelSelectNode(id);
        node.scene = scene;
        // Order matters: the HitGrid needs the skeleton before its bounds are updated, setState
        // needs the ids parsed first, and setPosition reads the HitGrid bounds.
        node.skeleton = new HitGrid(scene.skeleton);
        node.scene.update();
        node.skeleton.updateBounds();
        scene.setOwner(node);
        node.parseAnimationIds(animationNames);
        node.setState(0);
        node.listener = listener;
        node.setPosition((int) posX, (int) posY);
        node.update();
        // This may be null if the skeleton has no bone with this name, and drawWithLabel checks
        // for that.
        node.labelBone = scene.skeleton.findBone("levelNumber");
        return node;
    }

    private void applyAnimation(int animationId, boolean loop) {
        // -999 comes from a null animation name, and then the skeleton is reset to its setup pose
        // instead of playing.
        if (animationId == -999) {
            this.scene.skeleton.setBonesToSetupPose();
        } else {
            this.scene.setAnimationLooped(animationId, loop);
        }

        this.lastApplied = animationId;
    }

    @Override
    public float getX() {
        return this.x;
    }

    @Override
    public float getY() {
        return this.y;
    }

    @Override
    public void draw(PolygonSpriteBatch batch) {
        if (!(this.delayTimer > 0.0F)) {
            SpineSkeleton.drawSkeleton(batch, this.scene.skeleton);
            this.skeleton.draw(batch, Vector22.ZERO);
            if (this.text2 != null) {
                Bitmap.drawTextRed(batch, this.text2, this.minX, this.getY());
            }

        }
    }

    @Override
    public void drawDebugBounds(PolygonSpriteBatch batch) {
    }

    @Override
    public void setPosition(float posX, float posY) {
        this.x = posX;
        this.y = posY;
        this.scene.skeleton.setPosition(posX, posY);
        this.skeleton.updateBounds();
        // The bounds are copied from the HitGrid after it is refreshed and cut to whole numbers.
        this.minX = (int) this.skeleton.getMinX();
        this.maxX = (int) this.skeleton.getMaxX();
        this.minY = (int) this.skeleton.getMaxY();
        this.maxY = (int) this.skeleton.getMinY();
    }

    @Override
    public void advanceFrame() {
    }

    @Override
    public void update() {
        if (!(this.delayTimer > 0.0F)) {
            // Changes are copied only when a bone is linked and at least one flag bit is set.
            if (this.boneFlags != 0 && this.bone != null) {
                if ((this.boneFlags & 4) != 0) {
                    this.scene.skeleton.getRootBone().setScale(this.bone.getScaleX(), this.bone.getScaleY());
                }

                if ((this.boneFlags & 8) != 0) {
                    this.scene.skeleton.getRootBone().setRotation(this.bone.getRotation());
                }

                if ((this.boneFlags & 16) != 0) {
                    this.scene.skeleton.setColor(this.bone.getSkeleton().getColor());
                }
            }

            // Skips advancing the scene while the setup pose from a -999 id is held, so the pose
            // stays as it is.
            if (this.lastApplied != -999) {
                this.scene.update();
                this.skeleton.updateBounds();
            }

        } else {
            // Each call subtracts 16.6666. A timer of 50 reaches 0.0002 after three calls and goes
            // below zero on the fourth, so it is positive on three update calls and the fourth
            // call runs normally.
            this.delayTimer -= 16.6666F;
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // State chain: 0 finishing moves to 1; 2 (the tap) finishing notifies rejects, where the
        // listeners handle a tap, then returns to 1; 3 finishing notifies accepts; 1 loops.
        if (animationId == this.animationIds[0]) {
            this.setState(1);
        } else if (animationId != this.animationIds[1]) {
            if (animationId == this.animationIds[2]) {
                if (this.listener != null) {
                    this.listener.rejects(this);
                }

                this.setState(1);
                // onSelected is called after the state has been set back to 1, so a subclass hook
                // sees the idle animation already applied.
                this.onSelected();
            } else if (animationId == this.animationIds[3] && this.listener != null) {
                this.listener.accepts(this);
            }
        }

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float time, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

    @Override
    public int getId() {
        return this.objectId;
    }

    public void drawWithLabel(PolygonSpriteBatch batch, SpriteFont font) {
        if (!(this.delayTimer > 0.0F)) {
            SpineSkeleton.drawSkeleton(batch, this.scene.skeleton);
            this.skeleton.draw(batch, Vector22.ZERO);
            if (this.text2 != null) {
                Bitmap.drawTextRed(batch, this.text2, this.minX, this.getY());
            }

            // Numbers are drawn only for levels up to LevelManager.getLastUnlocked(), and only
            // when the skeleton has the label bone.
            if (this.labelBone != null && this.levelIndex <= LevelManager.getLastUnlocked()) {
                // every fifth level shows no number
                if (this.levelIndex + 1 > 0) {
                    if ((this.levelIndex + 1) % 5 != 0) {
                        // The label shows the index plus one. levelIndex 6 shows "7", while
                        // levelIndex 4 gives 5, a multiple of 5, and shows nothing.
                        this.drawLabel(batch, "" + (this.levelIndex + 1), this.labelBone.getWorldX(), this.labelBone.getWorldY(), font, 2.0F, 255, 255, 255);
                    }
                } else {
                    this.drawLabel(batch, "" + (this.levelIndex + 1), this.labelBone.getWorldX(), this.labelBone.getWorldY(), font, 2.0F, 255, 255, 255);
                }

            }
        }
    }

    public final void drawLabel(PolygonSpriteBatch batch, String label, float posX, float posY, SpriteFont font, float scale, int red, int green, int blue) {
        // Width divided by 1.7 shifts the text left by a bit more than half its width. For width
        // 34 and scale 2 the shift is 40.
        float offsetX = font.getTextWidth(label) / 1.7F * scale;
        float offsetY = font.getLineHeight() / 2.0F * scale;
        font.drawTinted(label, batch, posX - offsetX, posY - offsetY, red, green, blue, 255, scale);
    }

    public void onSelected() {
    }

    public int[] parseAnimationIds(String[] names) {
        // Each name is hashed with PlatformService.hashString so that it can be compared with the
        // ids given to the completion callback. names must have at least four elements.
        this.animationIds = new int[]{
                names[0] != null ? PlatformService.hashString(names[0]) : -999,
                names[1] != null ? PlatformService.hashString(names[1]) : -999,
                names[2] != null ? PlatformService.hashString(names[2]) : -999,
                names[3] != null ? PlatformService.hashString(names[3]) : -999};
        return this.animationIds;
    }

    /**
     * Values other than 0 to 3 store the state but apply no animation.
     */
    public void setState(int newState) {
        this.state = newState;
        switch (newState) {
            case 0:
                this.applyAnimation(this.animationIds[0], false);
                break;
            case 1:
                this.applyAnimation(this.animationIds[1], true);
                break;
            case 2:
                this.applyAnimation(this.animationIds[2], false);
                break;
            case 3:
                this.applyAnimation(this.animationIds[3], false);
        }

    }

    @Override
    public void dispose() {
        if (!this.disposing) {
            this.disposing = true;
            if (this.scene != null) {
                // The scene and HitGrid are disposed before the base class disposes any frames.
                this.scene.dispose();
            }

            this.scene = null;
            if (this.skeleton != null) {
                this.skeleton.dispose();
            }

            this.skeleton = null;
            this.bone = null;
            this.animationIds = null;
            super.dispose();
            this.disposing = false;
        }
    }

    @Override
    public boolean hitTest(int px, int py) {
        // Uses the skeleton's shape instead of the bounds box and does not look at active. A hit
        // starts the tap animation and shows a hint.
        boolean hit = this.skeleton.containsPoint(px, py);
        if (hit) {
            this.setState(2);
            GameConfigManager.showHint();
        }

        return hit;
    }

    @Override
    public void clearFrames() {
        // Only drops the references, without disposing the scene or the HitGrid.
        this.skeleton = null;
        this.scene = null;
    }
}
