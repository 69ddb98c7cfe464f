/*
 * A pooled missile that holds a position, runs two chained timers and then plays a one-shot
 * missile animation whose event and completion decide its effect. Each reuse starts with
 * initialize(boolean, float), which sets the mode, resets the timers and picks the idle animation.
 * In player-targeting mode it starts on the player's position, and the animation event turns on
 * isAcidBody so that onCollision damages the player. Otherwise the event spawns an explosion
 * through a Bullet. When the animation finishes, the object is flagged for removal and onDestroy
 * hands it back to MarkerMissleManager.
 */
package com.taltavik.newgameproject;

import collision.CompositeCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeleton;
import app.core.PlatformService;
import app.menu.GameplayView;
import app.gameobjects.PlayerCharacter;

public class MarkerMissle extends AnimatedGameObject
{
    private static final float lerpSpeed = 0.05f;
    private static final float offsetRadius = 0.0f;
    /**
     * The 1.6 default holds only until initialize sets a delay; in player-targeting mode no delay
     * is set, so this value or the last one applied stays in force.
     */
    private CountdownTimer shootDelayTimer = new CountdownTimer(1.6f);
    private CountdownTimer lockOnTimer = new CountdownTimer(2.0f);
    int idle = PlatformService.hashString("idle");
    int missileAnim = PlatformService.hashString("missile1");
    int playerIdle = PlatformService.hashString("playerIdle");
    int playerMissileAnim = PlatformService.hashString("playerMissile");

    public boolean targetPlayer = false;
    // Set on a marker that is spawned straight into the scene (SniperMarker.spawnMarker).
    public boolean active;
    /**
     * Reused helper through which animationEvent spawns the explosion.
     */
    private final Bullet explosionFrame;

    public MarkerMissle(int entityId, MapObjectData data)
    {
        super(entityId, data);
        damage = 1.0f;
        animation = new SpineAnimation(this, AnimationIds.markerMissileAnim);
        collision = new CompositeCollider(animation.renderer.skeleton, this);
        collision.setAnimationName("enemyLayer");
        this.explosionFrame = new Bullet();
    }

    public MarkerMissle()
    {
        super(365);
        damage = 1.0f;
        animation = new SpineAnimation(this, AnimationIds.markerMissileAnim);
        collision = new CompositeCollider(animation.renderer.skeleton, this);
        collision.setAnimationName("enemyLayer");
        this.explosionFrame = new Bullet();
        this.drawOrder = 50;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName)
    {
        if (!targetPlayer)
        {
            explosionFrame.spawnFlat(position, 600, 700, "playerExplosion", 100, null, 1.0f);

        } else {

            // Only from here on does onCollision deal damage; initialize clears the flag again on
            // reuse.
            this.isAcidBody =true;
        }
    }

    @Override
    public void animationStateComplete(int track)
    {
        setRemove(true);
        // Only markers not aimed at the player count toward the airstrike total, so only they
        // decrement it.
        if (!targetPlayer)
            SpecialSpawner.decrementAirstrikeCount();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    public void initialize()
    {
        setRemove(false);
    }

    public void initialize(boolean targetPlayer, float delay)
    {
        this.isAcidBody = false;

        setRemove(false);
        this.targetPlayer = targetPlayer;
        shootDelayTimer.stop();
        // The lock-on phase has zero length; once it reports done, update stops it and starts the
        // shoot delay.
        lockOnTimer.setDuration(0.0f);
        lockOnTimer.restart();
        if (!targetPlayer)
        {
            animation.setAnimation(playerIdle, true, -1);
            shootDelayTimer.setDuration(delay);
        }
        else
        {
            animation.setAnimation(idle, true, -1);
            position.x = GameplayView.instance.gameWorld.getPlayer().position.x;
            position.y = GameplayView.instance.gameWorld.getPlayer().position.y;
        }
        animation.updatePosition();
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        // ID 100 is the player
        if(other.ID == PlayerCharacter.PLAYER_ID && isAcidBody)
            other.takeDamage(this,1);

        return false;
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the manager's pool, which is why initialize resets its per-use
        // state.
        MarkerMissleManager.getInstance().recycle(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 layerPosition)
    {
        SpineSkeleton.drawWithLayer(polyBatch, animation.renderer.skeleton, layerPosition);
    }

    @Override
    public void update()
    {
        // Follow the vertical movement of the camera formation
        if(CameraFollowFormation.getInstance()!=null) {
            // This is the difference between the formation's current and previous y. For example,
            // a move from 100 to 103 shifts the marker up by 3, keeping it vertically fixed
            // relative to the camera.
            float offsetY = CameraFollowFormation.getInstance().position.y - CameraFollowFormation.getInstance().oldY;
            position.y+=offsetY;
        }
        if (lockOnTimer.tick())
        {
            lockOnTimer.stop();
            shootDelayTimer.restart();
        }
        if (shootDelayTimer.tick())
        {
            shootDelayTimer.stop();
            // Player-targeting missiles keep enemy-layer collision, while the other kind switches
            // to ignoreCollisions. Each then plays its missile animation once, and its end
            // triggers removal.
            if (targetPlayer)
            {
                collision.setAnimationName("enemyLayer");
                animation.setAnimation(missileAnim, true, 1);
            }
            else
            {
                collision.setAnimationName("ignoreCollisions");
                animation.setAnimation(playerMissileAnim, true, 1);
            }
            animation.updatePosition();
        }
        animation.updatePosition();
        collision.updateBounds();
    }

}
