/*
 * A player-owned drone that keeps finding the closest target, turns its two gun bones toward it
 * and fires machine-gun bullets from two muzzle bones, spending a shot count that is stored as its
 * health. On the interval set with callDelayedUpdateEvery(30), delayedUpdate refreshes the target.
 * Each update, update smooths the bone angle toward the target and switches to death once health
 * runs out. animationStateComplete alternates the idle and attack states, and animation events on
 * tracks 9 and 10 call fireFromBone. The static config must be loaded by loadConfig before any
 * instance is built, because the constructor reads loop counts and the blast effect from it.
 */
package app.drone;

import app.bullet.BaseBullet;
import app.debug.DebugManager;
import app.gameobjects.PlayerCharacter;
import app.shop.ShopManager;
import app.weapons.MachineGun;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;

import playerbullets.PlayerMachineGunBullet;

public class MachineGunDrone extends DroneBase {
    /**
     * Re-entry guard for _deallocateClass, so a nested call during super._deallocateClass returns
     * at once.
     */
    public boolean deallocating = false;
    /**
     * Shared by every instance: loadConfig sets it, the constructor and loadAnimationLoops read
     * it, _deallocateStatic disposes it and unloadConfig only drops the reference.
     */
    public static EnemyConfig config;
    public GameEntity target;
    public float aimAngle;
    /**
     * targetAngle is the drone-to-target angle found in update, and currentAngle is the smoothed
     * value written to the left and right bones.
     */
    public float targetAngle, currentAngle;
    /**
     * Created on the first shot in fireFromBone, and only its effect names are read from it.
     */
    public MachineGun bulletData;
    public Bone shoot1Bone, shoot2Bone, leftBone, rightBone;
    public Vector22 aimPosition;
    public final VFXData muzzleFlash;
    /**
     * Assigned as effects.materialA for every bullet this drone fires.
     */
    public VFXData impactEffect;

    public MachineGunDrone(PlayerCharacter owner, float x, float y) {
        super(owner, 86, x, y);
        // Shop stat index 1 is the starting ammo and index 0 is the damage; Integer.parseInt and
        // Float.parseFloat throw NumberFormatException if the label text is not a number.
        setAmmo(Integer.parseInt(ShopManager.getStatLabel(1, "machineGunDrone")));
        callDelayedUpdateEvery(30);
        this.damage = Float.parseFloat(ShopManager.getStatLabel(0, "machineGunDrone"));

        // Must run before the setAnimation call below, which passes standloop.
        loadAnimationLoops();
        setupBlastEffect(config);
        // findBone returns null for a missing bone name, so a skeleton without leftBone or
        // rightBone makes update fail at setRotation.
        shoot1Bone = animation.renderer.skeleton.findBone("shoot1");
        shoot2Bone = animation.renderer.skeleton.findBone("shoot2");
        leftBone = animation.renderer.skeleton.findBone("leftBone");

        rightBone = animation.renderer.skeleton.findBone("rightBone");
        // Blends 0.1 in both directions, so switching between idle and attack does not snap.
        animation.renderer.mixAnimations(GameConstants.AnimationStates.idle, GameConstants.AnimationStates.attack, 0.1f);
        animation.renderer.mixAnimations(GameConstants.AnimationStates.attack, GameConstants.AnimationStates.idle, 0.1f);
        animation.setAnimation(GameConstants.AnimationStates.idle, false, standloop);
        aimPosition = new Vector22();
        muzzleFlash = VFXData.parseSpecWithType("playerMachineGun_impact1", 2);
        impactEffect = VFXData.parseSpecWithType("energyBall_impact75", 2);
    }

    /**
     * Disposes the shared config used by all instances and clears it, so loadConfig must run again
     * before the next spawn.
     */
    public static void _deallocateStatic() {
        if (config != null) config.dispose();
        config = null;
    }

    /**
     * When the owner already has drone 86, that drone is refilled and null is returned, so at most
     * one instance is added per owner through this path.
     */
    public static DroneBase spawn(PlayerCharacter owner) {
        if (owner.hasDrone(86)) {
            owner.refillDrone(86);
            return null;
        }
        DroneBase machineGunDrone1 = new MachineGunDrone(owner, owner.position.x, owner.position.y);
        // The UID suffix keeps each spawned drone's name distinct.
        spawnDrone(owner, machineGunDrone1, "MachineGunDrone" + machineGunDrone1.UID);
        return machineGunDrone1;
    }

    public static void unloadConfig() {

        config = null;
    }

    public static void loadConfig() {
        config = new EnemyConfig("Configs/GameObjects/Player/Drone/MachineGunDrone.csv");
    }

    /**
     * Throws NullPointerException if loadConfig has not been called.
     */
    private void loadAnimationLoops() {
        standloop = readConfigInt(config, "standLoop");
        attackloop = readConfigInt(config, "attackLoop");
    }

    @Override
    public void playIdleLoop() {
        // Differs from playStandLoop only in passing -1 instead of standloop.
        animation.setAnimation(GameConstants.AnimationStates.idle, true, -1);
    }

    @Override
    public void playStandLoop() {
        animation.setAnimation(GameConstants.AnimationStates.idle, true, standloop);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        // The cached target is owned by the level, so it is only dereferenced here.
        target = null;
        shoot1Bone = null;
        shoot2Bone = null;
        leftBone = null;
        rightBone = null;
        // After this runs, update must not be called again, because aimPosition and the bones are
        // null.
        if (aimPosition != null) aimPosition.dispose();
        aimPosition = null;

        super._deallocateClass();
        // The flag is cleared only after the superclass cleanup, so re-entry is blocked for its
        // whole duration.
        deallocating = false;
    }

    @Override
    public void createAnimation() {

        // Loads the animation ids before mgDroneAnim is read.
        AnimationIds.loadMachineGunDrone();
        animation = new SpineAnimation(this, AnimationIds.mgDroneAnim, true);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventname) {
        // Tracks 70 and 60 start and end the blast effect, tracks 9 and 10 fire from shoot1 and
        // shoot2, and any other index is ignored.
        switch (trackIndex) {
            case 60:
                blastEffect.onFinish();
                break;

            case 70:
                blastEffect.onStart();
                blastEffect.spawnExplosionsAtBones();
                break;
            case 10:
                fireFromBone(shoot2Bone);
                break;
            case 9:
                fireFromBone(shoot1Bone);
                break;
        }


    }

    @Override
    public void animationStateComplete(int stateIndex) {
        // A finished death animation removes the drone from the world and from the owner's drone
        // list.
        if (stateIndex == GameConstants.AnimationStates.death) {
            setRemove(true);
            owner.removeDrone(this);
            return;
        }
        if (stateIndex == GameConstants.AnimationStates.idle) {
            // As the condition is written, the drone stays idle when there is no target or
            // canAttack() is true, and attacks only when a target exists and canAttack() is false.
            if (target == null || canAttack()) {
                animation.setAnimation(GameConstants.AnimationStates.idle, true, standloop);
            } else {
                animation.setAnimation(GameConstants.AnimationStates.attack, false, attackloop);
            }
        } else if (stateIndex == GameConstants.AnimationStates.attack) {
            // Attack always goes back to idle, whose completion runs the check above again.
            animation.setAnimation(GameConstants.AnimationStates.idle, false, standloop);

        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
        // The result can be null; fireFromBone then returns without firing, and update switches to
        // idle and zeroes the aim.
        target = LevelManager.getInstance().findClosestTarget(position, //center of the search
                5.0F * 1000,  //search radius
                null
        );
    }

    public void setAmmo(int ammo) {
        // Ammo is stored as health and maxHealth, so each shot lowers health and update starts the
        // death animation at zero; for example, 50 ammo allows 50 spawned bullets.
        this.health = ammo;
        this.maxHealth = ammo;
    }

    public final void fireFromBone(Bone e) {
        if (target == null) return;
        float bx = e.getWorldX();
        float by = e.getWorldY();

        // The sine is negated to match the negated angle; for example, aimAngle 0 gives (1, 0) and
        // aimAngle 90 gives (0, -1).
        aimAngle = (float) GeometryUtils.negatedAngle(bx, by, target.position.x, target.position.y);
        float dx = GeometryUtils.cosDegrees(aimAngle);
        float dy = -GeometryUtils.sinDegrees(aimAngle);

        if (bulletData == null) bulletData = (MachineGun) MachineGun.createGun(owner);

        // effects is one object reused for every shot, so each field the bullet needs is
        // overwritten here before spawning.
        effects.materialA = impactEffect;
        effects.nameA = this.bulletData.effects.nameA;
        effects.colorR = GameConstants.GameDefines.impactColorR;

        effects.nameC = bulletData.effects.nameC;


        // The bullet is rotated by aimAngle - 180, uses the shop damage, and draws one layer above
        // the drone.
        effects.setMotion(bx, by, dx, dy, getScaleX() * 1, getScaleY() * 1, aimAngle - 180, damage, false, drawOrder + 1);
        effects.effectOwner = this;
        BaseBullet b = PlayerMachineGunBullet.spawn(effects);
        if (b != null) b.skipRemove = true;
        // Ammo is spent only when spawn returned a bullet and the debug infinite-ammo switch is
        // off.
        if (b != null && !DebugManager.infiniteAmmo)
            health--;

    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPosition) {
        // The HUD is drawn first, so the skeleton is drawn over it.
        drawHud(polygonSpriteBatch, cameraPosition);
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, cameraPosition);

    }

    @Override
    public void paintDebug(PolygonSpriteBatch debugLayer, Vector22 cameraPosition) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldUpdateObject(Rect bounds) {
        return true;
    }

    @Override
    public void update() {
        // starts from the target angle of the previous update
        float angle = this.targetAngle;
        if (health <= 0) {
            // This is set again on every update while health is zero or below.
            animation.setAnimation(GameConstants.AnimationStates.death, false, 1);
        } else if (target != null) {
            aimPosition.set(position);
            this.targetAngle = (float) GeometryUtils.negatedAngleBetween(aimPosition, target.position);
            faceTarget(target);
            if (facingDirection == -1)
                angle = 180 - angle;
        } else {
            animation.setAnimation(GameConstants.AnimationStates.idle, false, standloop);
            syncFacingFromOwner();
            // With no target, the bones ease back toward 0 degrees.
            angle = 0;
        }
        if (blastEffect != null) blastEffect.update();

        // Moves 5% of the remaining angle per update; for example, going from 0 toward 40 gives 2
        // after one update.
        currentAngle = GeometryUtils.lerpAngle(currentAngle, angle, 0.05f);


        // Subtracting -6 adds 6 degrees, so a currentAngle of 10 gives a rotation of 16.
        leftBone.setRotation(currentAngle - -6F);
        rightBone.setRotation(currentAngle - -6F);
        SpineSkeleton.setFlipX(animation.renderer.skeleton, facingDirection == -1);
        animation.updatePosition();

    }

    @Override
    public void updateObjectBounds() {
        // The bounds are a fixed 200 by 200 box centred on the position.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }
}
