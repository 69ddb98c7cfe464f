/*
 * Draws a health bar for its parent object: a small three-layer bar, or a boss bar with an extra
 * cap image. Each update eases displayedHP toward the parent's current HP. When fadeOut is set, it
 * also fades the bar out once the HP has not changed for the timer's duration. When attached to a
 * parent bone, it copies the bone's position, rotation and scale. Settings come from the object's
 * map attributes, with a shared CSV config as fallback. Without a bone, updateFromParent moves the
 * bar with its parent. update and the bounds checks read parent directly, so a parent must be set
 * before they run.
 */
package com.taltavik.newgameproject;

import app.debug.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

public class SmallHealthBar extends AnimatedGameObject {

    /**
     * alpha is the drawn opacity and eases toward fadeAlpha, the target, which drops to 0 when the
     * fade timer fires.
     */
    public int fadeAlpha, alpha = 255;
    /**
     * Parent HP seen at the previous fade step; any change restarts the fade.
     */
    public float lastHP;
    public boolean rotateWithBone, ignoreBoneScale, rotateWithParent, isBoss, fadeOut;
    public static EnemyConfig config;
    public CountdownTimer fadeTimer;
    /**
     * Eased HP used for the fill width, so the bar shrinks smoothly rather than jumping.
     */
    public float displayedHP;
    public boolean disposing = false;

    public SmallHealthBar(MapObjectData objectData) {
        super(357, objectData);

        // The config must be loaded before loadSettings, which falls back to it.
        ensureConfigLoaded();
        AnimationIds.loadSmallHealthBar();

        loadSettings();
        fadeTimer = new CountdownTimer(1f);
        alpha = 255;
    }

    public static void ensureConfigLoaded() {
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/SmallHealthBar.csv");
    }

    public SmallHealthBar() {
        super(357);

        ensureConfigLoaded();
        AnimationIds.loadSmallHealthBar();

        loadSettings();
        fadeTimer = new CountdownTimer(1f);
        alpha = 255;
    }

    private void loadSettings() {
        // Keys beginning with "dont" are inverted; when both sources lack a key,
        // parseBoolean(null) gives false, so rotation with the bone stays on.
        rotateWithBone = !Boolean.parseBoolean(readSetting("dontRotateWithParentBone"));
        ignoreBoneScale = Boolean.parseBoolean(readSetting("ignoreParentBoneScale"));
        rotateWithParent = !Boolean.parseBoolean(readSetting("dontRotateWithParent"));
        // A missing "visible" setting leaves the bar hidden.
        hide = !Boolean.parseBoolean(readSetting("visible"));
        isBoss = Boolean.parseBoolean(readSetting("bossBar"));
        fadeOut = Boolean.parseBoolean(readSetting("fadeOutBar"));
    }

    // map attribute first, config file value as fallback
    private String readSetting(String key) {
        // The config lookup runs even when the map attribute exists.
        return (String) entityMapInfo.attributes.getOrDefault(key, config.config.get(key));
    }

    @Override
    public void _deallocateClass() {
    }

    @Override
    public void animationEvent(int arg0, float arg1, String arg2) {
    }

    @Override
    public void animationStateComplete(int arg0) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect arg0) {
        return parent.areObjectBoundsInsideRect(arg0);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public boolean onCollision(AnimatedGameObject obj) {
        return false;
    }

    @Override
    public void onExternalEvent(int arg0, GameEntity arg1) {
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String param1, String param2) {
        // Only a case-insensitive "true" shows the bar; any other value hides it.
        if (param1.equalsIgnoreCase("visible"))
            hide = !(param2.equalsIgnoreCase("true"));
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        // The bar stays on screen after the parent dies until displayedHP has eased down to 0.1 or
        // less.
        if (parent != null) if (!parent.hide)
            if (!hide) if (!(displayedHP <= 0.1f && parent.currentHP <= 0)) {
                float x = position.x - cameraPos.x, y = position.y - cameraPos.y, rot = rotation, sx = getScaleX(), sy = getScaleY();
                // Fill fraction: displayedHP 30 with maxHP 120 gives 0.25, so a quarter of the
                // fill image is drawn.
                float h = displayedHP / parent.maxHP;

                Bitmap back = isBoss ? AnimationIds.healthBarBitmap1 : AnimationIds.smallBarBitmap;
                // Background drawn whole and centred on the position, rotating and scaling about
                // its centre.
                Bitmap.renderBitmap(polygonSpriteBatch, back, x - (back.getWidth() / 2), y - (back.getHeight() / 2), -1, -1, -1, -1, 255, 255, 255, alpha, back.getWidth() / 2, back.getHeight() / 2, rot, sx, sy);

                Bitmap fill = isBoss ? AnimationIds.healthBarBitmap2 : AnimationIds.smallFillBitmap;
                // The fill is cropped to width times h but placed at the full image's top-left, so
                // the visible part starts at the left edge.
                Bitmap.renderBitmap(polygonSpriteBatch, fill, x - (fill.getWidth() / 2), y - (fill.getHeight() / 2), 0, 0, fill.getWidth() * h, fill.getHeight(), 255, 255, 255, alpha, fill.getWidth() / 2, fill.getHeight() / 2, rot, sx, sy);

                Bitmap frame = isBoss ? AnimationIds.healthBarBitmap3 : AnimationIds.smallBarOutlineBitmap;
                // Draw order is background, fill, then frame on top.
                Bitmap.renderBitmap(polygonSpriteBatch, frame, x - (frame.getWidth() / 2), y - (frame.getHeight() / 2), -1, -1, -1, -1, 255, 255, 255, alpha, frame.getWidth() / 2, frame.getHeight() / 2, rot, sx, sy);
                if (isBoss) {
                    // cap sits left of the frame
                    x = x - AnimationIds.healthBarBitmap3.getWidth() * sx * 0.5f - AnimationIds.healthBarBitmap4.getWidth() * sx * 0.5f;
                    // With frame width 200, cap width 40 and sx 1, the cap centre sits 120 left of
                    // the bar centre, so its right edge meets the frame's left edge.
                    Bitmap cap = AnimationIds.healthBarBitmap4;
                    Bitmap.renderBitmap(polygonSpriteBatch, cap, x - (cap.getWidth() / 2), y - (cap.getHeight() / 2), -1, -1, -1, -1, 255, 255, 255, alpha, cap.getWidth() / 2, cap.getHeight() / 2, rot, sx, sy);
                }

                if (DebugManager.topLevelDebug) {
                    Bitmap.drawDotAtCameraColored(polygonSpriteBatch, position.x, position.y, cameraPos, RgbaColor.YELLOW);
                }
            }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        super.paintDebug(polygonSpriteBatch, cameraPos);
        Bitmap.drawDotColored(polygonSpriteBatch, position.x - cameraPos.x, position.y - cameraPos.y, RgbaColor.YELLOW);
    }

    @Override
    public boolean shouldUpdateObject(Rect arg0) {
        return parent.shouldUpdateObject(arg0);
    }

    @Override
    public void update() {
        // HP easing always runs; fading only when fadeOut is set; bone following only with a
        // parent bone.
        updateDisplayedHP();
        if (fadeOut) updateFade();
        if (parentBone != null)
            followParentBone();
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void updateFromParent(float delta_a, float delta_b, float delta_rotation, float scale_a, float scale_b) {
        // Skipped when the parent neither moved nor rotated.
        if (delta_rotation == 0 && delta_b == 0 && delta_a == 0)
            return;

        // Bone-attached bars are positioned by update instead.
        if (parentBone != null)
            return;

        saveOldParameters();
        position.x += delta_a;
        position.y += delta_b;

        if (rotateWithParent) {
            // The position is replaced by the affineX/affineY result, computed from the parent's
            // position and this bar's shifted position before the rotation changes.
            float px = GeometryUtils.affineX(parent.position.x, parent.position.y, position.x, position.y, scale_a, scale_b), py = GeometryUtils.affineY(parent.position.x, parent.position.y, position.x, position.y, scale_a, scale_b);
            float xx = position.x, yy = position.y;
            rotation += delta_rotation;

            position.x = xx + (px - xx);
            position.y = yy + (py - yy);
        }

        // The bar is re-registered in the spatial grid only when a level manager exists and
        // gameObject is set.
        if (LevelManager.getInstance() != null)
            if (gameObject != null)
                LevelManager.getInstance().spatialGrid.updateEntityCells(this);

        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        // Fixed bounds 200 wide and 200 high around the position, whatever the bar's size.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }

    public final void followParentBone() {
        position.x = parentBone.getWorldX();
        position.y = parentBone.getWorldY();
        if (rotateWithBone) rotation = parentBone.getRotation();
        if (!ignoreBoneScale) setScale(parentBone.getScaleX(), parentBone.getScaleY());
    }

    public final void updateFade() {
        // Any HP change makes the bar fully opaque again and restarts the fade countdown.
        if (lastHP != parent.currentHP) {
            fadeTimer.restart();
            alpha = 255;
            fadeAlpha = 255;
        }

        alpha = (int) GeometryUtils.lerp(alpha, fadeAlpha, 0.1f);
        // Once the timer fires, the target drops to 0 and alpha keeps easing toward it.
        if (fadeTimer.advance(deltaTime)) fadeAlpha = 0;
        lastHP = parent.currentHP;
    }

    public final void updateDisplayedHP() {
        float t;
        // The bar drains twice as fast once the parent's HP is at or below zero; both rates are
        // scaled by deltaTime.
        if (parent.currentHP <= 0) t = 0.1f;
        else t = 0.05f;

        displayedHP = GeometryUtils.lerp(displayedHP, parent.currentHP, t * deltaTime);
    }
}
