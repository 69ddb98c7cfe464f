/*
 * Runs a timed magnet booster that rides on the player. initialize reads coin-pull factors and a
 * duration from map properties or booster config, starts a countdown and publishes the object
 * through the static instance. Each update snaps the position to the world position of the
 * player's "body" bone. When the countdown tick reports completion, update stops the timer, flags
 * the object for removal, resets the gameplay view's animation time and clears instance. dismiss
 * and reactivate toggle removal and the timer without touching instance, while release stops the
 * timer and clears instance.
 */
package com.taltavik.newgameproject;

import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import collision.BoundedCollider;
import collision.Collider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class CoinMagnet extends SimpleGameObject {
    /**
     * Static, so creating a new magnet replaces the timer of any earlier one; dismiss, reactivate
     * and release all act on whichever timer was created last.
     */
    public static com.taltavik.gamemanager.CountdownTimer magnetTimer;
    /**
     * Static pull factors read in initialize from CoinLerpX and CoinLerpY; they keep their last
     * values after the magnet is removed.
     */
    public static float coinLerpX;
    public static float coinLerpY;
    /**
     * Set only at the end of initialize, so getInstance returns null while the constructor is
     * still running; cleared by release and by timer expiry in update, but not by dismiss.
     */
    public static CoinMagnet instance = null;
    public EnemyConfig entityConfig;

    public CoinMagnet(int subType, MapObjectData mapData) {
        super(subType, mapData);
        initialize();
    }

    public static CoinMagnet getInstance() {
        return instance;
    }

    public static void release() {
        if (magnetTimer != null)
            magnetTimer.stop();
        instance = null;
    }

    /**
     * A property on the map object overrides the value in the booster config, and either way the
     * text goes through Float.parseFloat, so a missing or non-numeric entry throws. Only when
     * remote config is enabled and isBoosterObject is true does the parsed value also pass through
     * the booster manager under the magnet key.
     */
    private float readFloatConfig(String config, boolean isBoosterObject) {
        if (soldabex.RemoteConfig.enabled && isBoosterObject) {
            return soldabex.BoosterManager.getBoosterValue("magnet", Float.parseFloat((String) entityMapInfo.properties.getOrDefault(config, (String) entityConfig.config.get(config))));
        } else {
            return Float.parseFloat((String) entityMapInfo.properties.getOrDefault(config, (String) entityConfig.config.get(config)));
        }
    }

    @Override
    public void dismiss() {
        // Unlike expiry in update, this leaves instance set, so reactivate can bring the same
        // object back.
        magnetTimer.stop();
        setRemove(true);
        GameplayView.getInstance().resetAnimationTime();
    }

    public void reactivate() {
        setRemove(false);
        magnetTimer.restart();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int id) {

    }

    public void initialize() {

        entityConfig = AnimationIds.boosterConfig;

        animation = new com.taltavik.gamemanager.SpineAnimation(this, AnimationIds.boostersAnim);
        animation.renderer.setAnimationByNameLooped("magnet", true);

        Collider newCollision = new BoundedCollider(this);
        collision = newCollision;
        BoundedCollider shape = newCollision.boundedCollider;
        shape.offsetX = 0;
        shape.offsetY = 0;
        newCollision.setAnimationName("playerLayer");

        coinLerpX = readFloatConfig("CoinLerpX", false);
        coinLerpY = readFloatConfig("CoinLerpY", false);

        // Only the duration takes the booster path, so a booster value can change how long the
        // magnet lasts but not the pull factors.
        magnetTimer = new com.taltavik.gamemanager.CountdownTimer(readFloatConfig("MagnetTimer", true));
        magnetTimer.restart();

        PlayerCharacter player = GameplayView.gameWorld.getPlayer();

        // Starting spot offset by the player's collider size; update overwrites it with the body
        // bone position on the first frame.
        position.x = player.position.x + player.collision.getWidth();
        position.y = player.position.y + player.collision.getHeight();
        instance = this;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, com.taltavik.gamemanager.Vector22 vector22) {
        // Scale and rotation are forced on the root bone every frame, so whatever the animation
        // sets there is replaced before drawing.
        animation.renderer.skeleton.getRootBone().setScale(8.0f);
        animation.renderer.skeleton.getRootBone().setRotation(-90.0f);
        com.taltavik.platform.SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, vector22);
        collision.draw(polygonSpriteBatch, vector22);
    }

    @Override
    public void update() {
        animation.updatePosition();
        collision.updateBounds();
        com.taltavik.gamemanager.GameEntity player = GameplayView.gameWorld.getPlayer();
        // Follows the drawn body bone rather than player.position, so the magnet tracks the
        // animation's movement of the body as well.
        position.x = player.animation.renderer.skeleton.findBone("body").getWorldX();
        position.y = player.animation.renderer.skeleton.findBone("body").getWorldY();
        if (magnetTimer.isRunning()) {
            // tick is only consulted while the timer runs; a true result means the countdown has
            // ended, and this is the only path that both removes the object and clears instance.
            if (magnetTimer.tick()) {
                magnetTimer.stop();
                setRemove(true);
                GameplayView.getInstance().resetAnimationTime();
                instance = null;
            }
        }

    }

    @Override
    public boolean onCollision(com.taltavik.gamemanager.AnimatedGameObject gameObject) {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        // Box centred on the position and as wide and tall as the collider; top takes the smaller
        // y value.
        left = position.x - collision.getWidth() / 2;
        right = position.x + collision.getWidth() / 2;
        top = position.y - collision.getHeight() / 2;
        bottom = position.y + collision.getHeight() / 2;
    }
}
