/*
 * Spine entity that builds its own SpineAnimation from the loaded atlas and skeleton data. It
 * always plays the heavyGunStand animation in place of any animation from the map. It reports
 * itself inside every rect and always asks to be updated.
 */
package app.hud;

import app.core.PlatformService;
import app.entities.SpineEntity;
import app.entities.SpineLoader;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.SpineSkeleton;

public class HeavyGunCharacter extends SpineEntity {
    public HeavyGunCharacter(SpineLoader spineLoaderPlayer, MapObjectData mapEntity) {
        super(spineLoaderPlayer, mapEntity);
    }

    @Override
    public void createAnimation(SpineLoader spineLoaderPlayer) {
        // A hook run before the animation is created; in this class it does nothing.
        initAnimationState();
        animation = new SpineAnimation(this, new SpineSkeleton(this, spineData.atlas, spineData.skeletonData));
        // Copies the loader's skeleton path onto the new renderer.
        animation.renderer.skeletonPath = spineLoaderPlayer.skeletonPath;
    }

    @Override
    public void setAnimation(SpineLoader spineLoaderPlayer, MapObjectData mapEntity) {
        // The map entity is ignored, and the animation is looked up by the hashed name.
        animation.setAnimation(PlatformService.hashString("heavyGunStand"), false, -1);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    public void initAnimationState() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        super.paint(polygonSpriteBatch, point);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Returns true for any rect, so this entity is updated whatever the given rect is.
        return true;
    }
}
