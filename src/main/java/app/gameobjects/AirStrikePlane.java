/*
 * Flies a plane across the top of the camera view that keeps pace with the player's horizontal
 * motion, drops bombs on screen columns at a fixed interval and damages each enemy it touches. The
 * constructor loads the shared CSV config before initialize, because initialize reads
 * attackInterval and movementSpeed from it. Each update shifts the plane, pins its height,
 * advances the attack timer and calls fireAtTarget when it fires, which aims a reused
 * TrailSettings and hands it to AirStrikeBomb.spawn. Enemies already hit sit in the static
 * hitObjects map, which all planes share and each new plane clears.
 */
package app.gameobjects;

import com.taltavik.platform.SpineSkeleton;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ShuffleBag;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.ObjectUpdater;
import com.taltavik.newgameproject.VFXData;
import collision.BoundedCollider;
import app.core.ObjectIterator;
import app.core.ObjectMap;
import app.core.PlatformService;
import camera.CameraController;
import app.menu.GameplayView;
import app.bullet.BaseBullet;
import app.bullet.TrailSettings;
import playerbullets.AirStrikeBomb;
import com.taltavik.gamemanager.LevelManager;
import app.gameobjects.PlayerCharacter;

public class AirStrikePlane extends AnimatedGameObject {

    public static EnemyConfig sharedConfig;
    /**
     * Keyed by enemy UID; an enemy already in it is not damaged again until the next plane's
     * constructor clears the map.
     */
    public static ObjectMap hitObjects;
    public TrailSettings vfxSprite;
    public float angle;
    public float maxHeight;
    public final PlayerCharacter player;
    public float attackInterval;
    public CountdownTimer attackTimer;
    public Bone explosionBone;
    public final VFXData impactVfx;
    public ShuffleBag targetIndices;
    public boolean deallocating = false;

    public AirStrikePlane(PlayerCharacter player) {
        super(312);

        this.player = player;
        AnimationIds.loadAirStriker();
        loadSharedConfig();
        initialize();
        updateObjectBounds();
        // Drawn two layers above the player, read from the game world's player rather than the
        // constructor argument.
        this.drawOrder = GameplayView.gameWorld.getPlayer().drawOrder + 2.0f;

        if (hitObjects == null) {
            hitObjects = new ObjectMap();
        }
        hitObjects.clear();

        // Runs before the first fireAtTarget, which calls AirStrikeBomb.spawn.
        BaseBullet.createAirStrikeBombPool();
        impactVfx = VFXData.parseSpec((String) sharedConfig.config.get("impactVFX"));
        // Target column numbers 1 to 10, drawn one at a time by fireAtTarget.
        targetIndices = new ShuffleBag(new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
    }

    private void loadSharedConfig() {
        if (sharedConfig == null) {
            sharedConfig = new EnemyConfig("Configs/GameObjects/Player/AirStrikePlane.csv");
        }
        currentHP = maxHP = sharedConfig.hp;
        attackInterval = sharedConfig.timeInterval;
        movementSpeed = sharedConfig.speed;
    }

    private void fireAtTarget() {
        // angle from the bone position to one of ten columns near the bottom of the screen
        final float spawnX = explosionBone.getWorldX();
        final float spawnY = explosionBone.getWorldY() + animation.getHeight() / 2;

        int targetInterval = ((Integer)targetIndices.next()).intValue();

        // Midpoint of column k of ten equal slices of the camera width, i.e. left + width * (2k -
        // 1) / 20; with left 0, width 1000 and k 3 this is (200 + 300) / 2 = 250.
        float targetWorldX = (CameraController.getLeft() + CameraController.getWidth() * ((targetInterval - 1.0f) / 10)
                + (CameraController.getLeft() + CameraController.getWidth() * ((float)targetInterval / 10))) / 2;

        // This local angle shadows the field that update increments; the aim point's y is
        // getBottom() minus 10% of the view height.
        float angle = (float) GeometryUtils.negatedAngle(spawnX, spawnY, targetWorldX,
                CameraController.getBottom() - (CameraController.getHeight() * 0.1f));

        vfxSprite.setMotion(
                spawnX,
                spawnY,
                1.0f,
                1.0f,
                2.0f,
                2.0f,
                0.0f,
                2.0f,
                false,
                this.drawOrder - 1.0f
        );

        // The angle is truncated to whole degrees and handed over through TrailSettings fields:
        // widthStart holds the cosine, widthEnd the negated sine and startY the direction minus
        // 180; for 90 degrees that is 0, -1 and -90.
        int trajectoryDirection = (int) angle;
        float trajectorySin = -GeometryUtils.sinDegrees(trajectoryDirection);
        float trajectoryCos = GeometryUtils.cosDegrees(trajectoryDirection);
        vfxSprite.widthStart = trajectoryCos;
        vfxSprite.widthEnd = trajectorySin;
        vfxSprite.startY = trajectoryDirection - 180;
        vfxSprite.materialA=impactVfx;
        // The same vfxSprite instance is reconfigured and passed on every shot.
        AirStrikeBomb.spawn(vfxSprite);
    }

    /**
     * Disposes the shared config and calls _deallocateClass on every enemy recorded in hitObjects
     * before dropping the map; _initStatic only nulls the same fields without disposing anything.
     */
    public static void _deallocateStatic() {
        if (sharedConfig != null) sharedConfig.dispose();
        sharedConfig = null;
        if (hitObjects != null) {
            ObjectIterator gameObjectsIterator = hitObjects.keyIterator();
            while (gameObjectsIterator.next()) {
                if (hitObjects.get((Integer) gameObjectsIterator.current()) != null)
                    ((GameEntity) hitObjects.get((Integer) gameObjectsIterator.current()))._deallocateClass();
            }
            hitObjects.clear();
            hitObjects = null;
        }
    }

    public static void _initStatic() {
        sharedConfig = null;
        hitObjects = null;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while super._deallocateClass runs; the flag is reset at the end
        // so a later call runs the cleanup again.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        if (vfxSprite != null) vfxSprite.dispose();
        vfxSprite = null;
        if (attackTimer != null) attackTimer.clearFlag();
        attackTimer = null;
        explosionBone = null;
        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {
        animation = new SpineAnimation(this, AnimationIds.airStrikerAnim);
        animation.setAnimation(GameConstants.AirStrikePlaneAnims.fly, false, -1);
        SpineSkeleton.setFlipX(animation.renderer.skeleton, true);
        explosionBone = animation.renderer.skeleton.findBone("explosionBone1");

        collision = new BoundedCollider(this);
        collision.setAnimationName("bulletIgnorePlatform");

        // Starts at the left edge of the view, 15% of its height below the top; update overrides
        // the height every frame.
        position.x = CameraController.getLeft();
        position.y = CameraController.getTop() - CameraController.getHeight() * 0.15f;
        velocity.x = movementSpeed;
        velocity.y = 1;
        angle = 0;
        maxHeight = 100f;

        // The interval comes from the CSV, so loadSharedConfig must already have run.
        attackTimer = new CountdownTimer(attackInterval);
        attackTimer.restart();

        vfxSprite = new TrailSettings();
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        // Only enemies are damaged, at a fixed 2.0, and only while their UID is absent from
        // hitObjects; the method returns false in every case.
        if (other.isEnemy && hitObjects.get(other.getUID()) == null) {
            hitObjects.put(other.getUID(), other);
            other.takeDamage(this, 2.0f);
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        // Only the collider is drawn here.
        collision.draw(polygonSpriteBatch, point);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Move along with the player horizontally.
        if (player.velocity.x != 0) {
            // Adds the player's signed horizontal speed, so the plane keeps its place relative to
            // the player while the player moves.
            position.x += player.velocity.x * player.movingDirection * deltaTime;
        }

        //Check if plane has exited camera view.
        if (position.x > CameraController.getRight() + animation.getWidth()) {
            // Removal is only flagged; the rest of this update still runs, including a possible
            // bomb.
            setRemove(true);
        }

        //Apply offsets to position of plane.
        float planeOpenOffsetAngle = 1.5f;
        angle += planeOpenOffsetAngle;
        float offset = (float) (CameraController.getTop() - CameraController.getHeight() * 0.05);
        // Height is reset to 5% of the view below the top before updateMovement, so the vertical
        // velocity of 1 cannot build up across frames.
        position.y = offset;

        ObjectUpdater.updateMovement(this);

        //Fire bomb at the random target position.
        if (attackTimer.advance(this.deltaTime)) {
            fireAtTarget();
        }

        animation.updatePosition();
        collision.updateBounds();
    }
}
