/*
 * A pickup built on CoinPickup that shows the power-up Spine animation and uses a BoundedCollider
 * named "onlyWithPlayer". Collecting it adds a coin through GameProgress, plays sound 222, marks
 * the object for removal and tells the player. update can set hide, which stops collection and
 * drawing.
 */
package app.config;

import app.menu.GameplayView;

import collision.BoundedCollider;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.CoinPickup;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.DifficultyManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.SpineSkeleton;

public class PickupObject extends CoinPickup {
    /**
     * Only this constructor loads the power-up animations. The coordinate constructor uses
     * AnimationIds.powerUpAnim as already loaded.
     */
    public PickupObject(MapObjectData data) {
        super(data);
        AnimationIds.loadPowerUp();
        this.animation = new SpineAnimation(this, AnimationIds.powerUpAnim);
        this.animation.setAnimation(healthId, false, -1);
        collision = new BoundedCollider(this);
        collision.boundedCollider.offsetX = -1300;
        collision.boundedCollider.offsetY = -1300;
        collision.setAnimationName("onlyWithPlayer");
    }

    public PickupObject(float f2, float f3) {
        super(f2, f3);
        this.animation = new SpineAnimation(this, AnimationIds.powerUpAnim);
        this.animation.setAnimation(healthId, false, -1);
        collision = new BoundedCollider(this);
        collision.boundedCollider.offsetX = -1300;
        collision.boundedCollider.offsetY = -1300;
        collision.setAnimationName("onlyWithPlayer");
    }

    @Override
    public void collect() {
        // The collider is renamed to "ignoreCollisions" before the coin is counted.
        if (hide) return;
        collected = true;
        collision.setAnimationName("ignoreCollisions");
        GameProgress.collectCoin();
        GameEvents.playSoundWithVolume(222, 1.0f, false);
        setRemove(true);
        GameplayView.gameWorld.getPlayer().onCoinCollected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears CoinPickup's static last reference only when it points at this pickup.
        if (equals(CoinPickup.getLast())) CoinPickup.clearLast();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector2) {
        if (hide) return;
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, this.animation.renderer.skeleton, vector2);
        this.collision.draw(polygonSpriteBatch, vector2);
    }

    @Override
    public void update() {
        // hide is set here but never cleared in this class, so once hidden the pickup stays
        // hidden.
        if (DifficultyManager.isThresholdReached() && !GameConfigManager.giveHeartOnDifficultLevel) {
            hide = true;
        }
        if (GameConfigManager.hasEnoughLevelsForAd()) {
            hide = true;
        }
        super.update();
    }
}
