/*
 * Draws a map-placed sprite bound to one level, whose numeric id comes from the "levelName" map
 * attribute, and overlays a red tick bitmap whenever isLocked is set. The constructor resolves the
 * Level; onCreatedAllObjects later sets isLocked from that level's completion state and, if the
 * level is not unlocked, hides the sprite and every child. paint applies a per-axis parallax
 * offset and the tint colour, and centres the bitmap on position. lockIcon is static state shared
 * by every instance, reset by _initStatic and disposed by _deallocateStatic.
 */
package app.hud;

import camera.CameraController;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.entities.ContainerEntity;
import app.entity.StatEntity;
import app.debug.DebugManager;
import camera.GameContext;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

public class LevelLockSprite extends ContainerEntity {
    public Level level;
    public boolean isLocked;

    public static Bitmap lockIcon;

    public static void _initStatic() {
        lockIcon = null;
    }

    public static void _deallocateStatic() {
        if(lockIcon != null)lockIcon.dispose();
        lockIcon = null;
    }

    public LevelLockSprite(MapObjectData mapInfo) {
        super(mapInfo);
        String levelName = (String) mapInfo.attributes.get("levelName");
        // Integer.parseInt throws if the attribute is missing or is not a plain decimal integer,
        // so each map object of this type needs a numeric "levelName".
        int levelId = Integer.parseInt(levelName);

        this.level = LevelManager.findLevel(levelId);

        if (GameConfigManager.compactLayout) {
            // Compact layout squashes only the height, for example a Y scale of 1.0 becomes 0.6,
            // and moves the sprite 40 units along y.
            setScale(getScaleX(), getScaleY() * 0.6f);
            position.y -= 40;
        }
    }

    /**
     * Re-entry guard: if the superclass teardown calls back into this method, the nested call
     * returns at once; the flag is cleared afterwards so a later deallocation still runs.
     */
    public boolean isDeallocating = false;
    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        level = null;
        super._deallocateClass();
        isDeallocating = false;

    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 point) {
        if (!shouldPaint() || this.hide) {
            return;
        }

        // Parallax shift is the camera's distance from the entity times the factor, or zero on a
        // locked axis; e.g. camera x 500, position x 300, factor 0.2 gives +40.
        float x_WorldOffset = (CameraController.getPositionX() - this.position.x) * ((!isParallaxXLocked()) ? getParallaxFactor() : 0);
        float y_WorldOffset = ((CameraController.getPositionY() - this.position.y) * ((!isParallaxYLocked()) ? getParallaxFactor() : 0));
        // Alpha 0..1 is scaled to 0..255 and truncated, so 0.5 becomes 127; the debug flag
        // overrides it with a fixed 100.
        int transparency = (int) (this.tintColor.a * 255.0f);
        if (DebugManager.decorationTransparent) {
            transparency = 100;
        }
            Bitmap.renderBitmap(
                batch,
                this.bitmap,
                this.position.x - this.width / 2.0f - point.x + x_WorldOffset,
                this.position.y - this.height / 2.0f - point.y + y_WorldOffset,
                -1,
                -1,
                -1,
                -1,
                (int) (this.tintColor.r * 255.0f),
                (int) (this.tintColor.g * 255.0f),
                (int) (this.tintColor.b * 255.0f),
                transparency,
                this.pivot.x,
                this.pivot.y,
                this.rotation,
                getScaleX(),
                getScaleY()
            );
            // The tick is placed 10% of the width right of centre, level with the sprite's top
            // edge, at 1.5 times scale, and uses the same parallax shift so it stays on the
            // sprite.
            if (this.isLocked) {
                Bitmap.drawBitmapFloat(batch, AnimationIds.redTickBitmap,
                        this.position.x + width * 0.1f - point.x + x_WorldOffset,
                        this.position.y - this.height / 2.0f - point.y + y_WorldOffset,
                        0,
                        0,
                        0, 1.5f, 1.5f);
            }

        drawBounds(batch,point);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String levelName = (String) this.entityMapInfo.attributes.get("levelName");
        int idAsInt = Integer.parseInt(levelName);
        // isLocked is taken from isCompleted(), so the tick marks levels that are completed.
        this.isLocked = LevelManager.findLevel(idAsInt).isCompleted();
        // Hiding is a one-time step at load; nothing shown here sets hide back to false.
        if (!this.level.isUnlocked()) {
            hide = true;
            if (childrenList != null) {
                for (int i = 0; i < this.childrenList.size(); i++) {
                    // StatEntity
                    if (childrenList.get(i) instanceof StatEntity && !GameConfigManager.keepHideConditions) {
                        try {
                            try {
                                ((GameEntity) (childrenList.get(i))).entityMapInfo.attributes.remove("hideCondition");
                            } catch (Exception e) {
                                if (GameConfigManager.debugLogging) e.printStackTrace();
                            }

                            ((StatEntity) (childrenList.get(i))).hideConditions = null;
                        } catch (Exception e) {
                            if (GameConfigManager.debugLogging) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // ContainerEntity
                    if (childrenList.get(i) instanceof ContainerEntity && !GameConfigManager.keepHideConditions) {
                        try {
                            try {
                                ((GameEntity) (childrenList.get(i))).entityMapInfo.attributes.remove("hideCondition");
                            } catch (Exception e) {
                                if (GameConfigManager.debugLogging) e.printStackTrace();
                            }
                            ((ContainerEntity) (childrenList.get(i))).visibilityConditions = null;
                        } catch (Exception e) {
                            if (GameConfigManager.debugLogging)
                                e.printStackTrace();
                        }
                    }

                    ((GameEntity) (childrenList.get(i))).hide = true;
                }
            }

        }
    }

    @Override
    public void update() {
        super.update();
    }


}
