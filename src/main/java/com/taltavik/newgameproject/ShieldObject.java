/*
 * Runs a timed player shield held in a static instance, with a static countdown timer that each
 * new shield replaces. The duration is a booster value when RemoteConfig is enabled, and otherwise
 * a map attribute or booster-config entry. Each update pins the shield to the player's "body"
 * bone. When the running timer's tick returns true, the shield stops the timer, marks itself for
 * removal, resets the gameplay view's animation time and clears instance. dismiss does the same
 * but keeps instance, and reactivate cancels the removal and restarts the timer.
 */
package com.taltavik.newgameproject;

import soldabex.BoosterManager;
import soldabex.RemoteConfig;
import app.gameobjects.PlayerCharacter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeleton;
import collision.BoundedCollider;
import app.menu.GameplayView;

public class ShieldObject extends SimpleGameObject {
    public static ShieldObject instance;
    public static CountdownTimer shieldTimer;
    public EnemyConfig shieldConfig;

    public ShieldObject(int id, MapObjectData params) {
        super(id, params);
        initialize();
    }

    @Override
    public void dismiss() {
        shieldTimer.stop();
        setRemove(true);
        GameplayView.getInstance().resetAnimationTime();
    }

    public static ShieldObject getInstance() {
        return instance;
    }

    /**
     * Stops the shared timer, if any, and clears instance without marking the object for removal.
     */
    public static void release() {
        if (shieldTimer != null) {
            shieldTimer.stop();
        }
        instance = null;
    }

    /**
     * With RemoteConfig enabled and applyBooster set, the key is ignored and the booster value
     * "shield", default 25, is used. Otherwise the map attribute wins over the config entry, and
     * the text found is parsed as a float.
     */
    private float readShieldTimer(String key, boolean applyBooster) {
        float tempValue;
        if (RemoteConfig.enabled && applyBooster) {
            tempValue = BoosterManager.getBoosterValue("shield", 25.0F);
        } else
            tempValue = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(key, (String) shieldConfig.config.get(key)));
        return tempValue;
    }

    @Override
    public void update() {
        animation.updatePosition();
        collision.updateBounds();
        GameEntity player = GameplayView.gameWorld.getPlayer();
        // Replaces the initial position from initialize with the world position of the player's
        // "body" bone every frame.
        position.x = player.animation.renderer.skeleton.findBone("body").getWorldX();
        position.y = player.animation.renderer.skeleton.findBone("body").getWorldY();
        if (shieldTimer.isRunning() && shieldTimer.tick()) {
            shieldTimer.stop();
            setRemove(true);
            GameplayView.getInstance().resetAnimationTime();
            instance = null;
        }
    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int track) {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 point) {
        // The root bone is reset to scale 8 and rotation -90 before every draw.
        animation.renderer.skeleton.getRootBone().setScale(8);
        animation.renderer.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.drawWithLayer(spriteBatch, animation.renderer.skeleton, point);
        collision.draw(spriteBatch, point);
    }

    public void reactivate() {
        setRemove(false);
        shieldTimer.restart();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * The timer is built and started here, so update can call tick on the first frame. The
     * starting position is offset from the player by its collider width and height until the first
     * update moves it onto the body bone.
     */
    public void initialize() {
        shieldConfig = AnimationIds.boosterConfig;
        animation = new SpineAnimation(this, AnimationIds.boostersAnim);
        animation.renderer.setAnimationByNameLooped("shield", true);
        collision = new BoundedCollider(this);
        collision.boundedCollider.offsetX = 0;
        collision.boundedCollider.offsetY = 0;
        collision.setAnimationName("playerLayer");
        shieldTimer = new CountdownTimer(readShieldTimer("ShieldTimer", true));
        shieldTimer.restart();
        PlayerCharacter player = GameplayView.gameWorld.getPlayer();
        position.x = player.position.x + player.collision.getWidth();
        position.y = player.position.y + player.collision.getHeight();
        instance = this;
    }

    @Override
    public boolean onCollision(AnimatedGameObject p) {
        return false;
    }

    /**
     * Bounds are a box the size of the collider centred on the position.
     */
    @Override
    public void updateObjectBounds() {
        left = position.x - collision.getWidth() / 2;
        right = position.x + collision.getWidth() / 2;
        top = position.y - collision.getHeight() / 2;
        bottom = position.y + collision.getHeight() / 2;
    }
}
