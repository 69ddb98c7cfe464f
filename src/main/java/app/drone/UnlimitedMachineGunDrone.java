/*
 * A second machine-gun drone under id 861 that finds, aims at and fires on the closest target like
 * the limited version, but fireFromBone never lowers health, so shots do not use up its count. The
 * shop's machineGunDrone stats set its starting health and damage. It uses its own config file,
 * the alternate skeleton and the alternate impact colour, and it draws a single glyph in place of
 * the health text. As with the limited drone, loadConfig must run before construction,
 * delayedUpdate supplies the target that update and fireFromBone use, and animation events on
 * tracks 9 and 10 fire the shots.
 */
package app.drone;

import app.bullet.BaseBullet;
import app.gameobjects.PlayerCharacter;
import app.powerups.PowerUpManager;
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

public class UnlimitedMachineGunDrone extends DroneBase {
    /**
     * loadConfig sets this, and the constructor and loadAnimationLoops read it; nothing shown here
     * disposes or clears it.
     */
    public static EnemyConfig config;
    public boolean deallocating = false;
    public GameEntity target;
    public Vector22 aimPosition;
    /**
     * targetAngle is computed in update, and currentAngle is the smoothed rotation given to the
     * left and right bones.
     */
    public float aimAngle, targetAngle, currentAngle;
    /**
     * Created on the first shot, and only its effect names are copied into each bullet.
     */
    public MachineGun bulletData;
    public Bone shoot1Bone, shoot2Bone, leftBone, rightBone;

    /**
     * Used as effects.materialA for every bullet.
     */
    public VFXData muzzleFlash;

    public UnlimitedMachineGunDrone(PlayerCharacter owner, float x, float y) {
        super(owner, 861, x, y);
        // Health comes from shop stat index 1 and damage from index 0; non-numeric labels make the
        // parse calls throw NumberFormatException.
        health = Integer.parseInt(ShopManager.getStatLabel(1, "machineGunDrone"));
        maxHealth = health;
        callDelayedUpdateEvery(30);
        this.damage = Float.parseFloat(ShopManager.getStatLabel(0, "machineGunDrone"));

        // Must come before the setAnimation call, which uses standloop.
        loadAnimationLoops();
        setupBlastEffect(config);
        // findBone returns null for a missing bone, and update calls setRotation on leftBone and
        // rightBone without a check.
        shoot1Bone = animation.renderer.skeleton.findBone("shoot1");
        shoot2Bone = animation.renderer.skeleton.findBone("shoot2");
        leftBone = animation.renderer.skeleton.findBone("leftBone");

        rightBone = animation.renderer.skeleton.findBone("rightBone");
        animation.renderer.mixAnimations(GameConstants.AnimationStates.idle, GameConstants.AnimationStates.attack, 0.1f);
        animation.renderer.mixAnimations(GameConstants.AnimationStates.attack, GameConstants.AnimationStates.idle, 0.1f);
        animation.setAnimation(GameConstants.AnimationStates.idle, false, standloop);
        aimPosition = new Vector22();
        muzzleFlash = VFXData.parseSpecWithType("playerMachineGun_impact1", 2);
    }

    /**
     * Returns false and refills the existing drone when id 861 is already owned; otherwise it
     * spawns a new one and returns true.
     */
    public static boolean spawn(PlayerCharacter owner) {
        if (owner.hasDrone(861)) {
            owner.refillDrone(861);
            return false;
        }
        DroneBase noozleDrone1 = new UnlimitedMachineGunDrone(owner, owner.position.x, owner.position.y);
        // The UID suffix keeps each spawned drone's name distinct.
        spawnDrone(owner, noozleDrone1, "MachineGunDroneUnlimited" + noozleDrone1.UID);
        return true;
    }

    public static void loadConfig() {
        config = new EnemyConfig("Configs/GameObjects/Player/Drone/UnlimitedMGDrone.csv");
    }

    /**
     * Throws NullPointerException when config has not been loaded.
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
    public void drawHealthText(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPosition, float y, float x) {
        // Draws a single glyph in white at scale 1.5, lifted half a line height plus 5 above y,
        // instead of a number.
        PowerUpManager.hudGroup.drawTinted("`", polygonSpriteBatch, x - cameraPosition.x, y - cameraPosition.y - PowerUpManager.hudGroup.lineHeight / 2 - 5, 255, 255, 255, 255, 1.5f);
    }

    @Override
    public void playStandLoop() {
        animation.setAnimation(GameConstants.AnimationStates.idle, true, standloop);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        // The cached target belongs to the level, so only the reference is cleared.
        target = null;
        shoot1Bone = null;
        shoot2Bone = null;
        leftBone = null;
        rightBone = null;
        // After this, update must not run again, since aimPosition and the bones are null.
        if (aimPosition != null) aimPosition.dispose();
        aimPosition = null;

        super._deallocateClass();
        // Cleared only after the superclass cleanup, so nested calls are blocked while it runs.
        deallocating = false;
    }

    @Override
    public void createAnimation() {

        // Loads the ids before mgDroneAltAnim is read.
        AnimationIds.loadMachineGunDrone();
        animation = new SpineAnimation(this, AnimationIds.mgDroneAltAnim, true);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventname) {
        // Tracks 70 and 60 start and end the blast, tracks 9 and 10 fire from shoot1 and shoot2,
        // and other indices do nothing.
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
        // A finished death animation removes the drone from the world and from its owner.
        if (stateIndex == GameConstants.AnimationStates.death) {
            setRemove(true);
            owner.removeDrone(this);
            return;
        } else if (stateIndex == GameConstants.AnimationStates.idle) {
            // As written, the drone attacks only when a target exists and canAttack() returns
            // false.
            if (target == null || canAttack()) {
                animation.setAnimation(GameConstants.AnimationStates.idle, true, standloop);
            } else {
                animation.setAnimation(GameConstants.AnimationStates.attack, false, attackloop);
            }
        } else if (stateIndex == GameConstants.AnimationStates.attack) {
            // Returning to idle lets its completion repeat the attack decision above.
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
        // A null result makes fireFromBone skip shooting and makes update return to idle with a
        // zero aim angle.
        target = LevelManager.getInstance().findClosestTarget(position, //center of the search
                5.0F * 1000,  //search radius
                null
        );
    }

    private void fireFromBone(Bone e) {
        if (target == null) return;
        float bx = e.getWorldX();
        float by = e.getWorldY();

        // Negating the sine matches the negated angle; for example, 90 degrees gives a direction
        // of (0, -1).
        aimAngle = (float) GeometryUtils.negatedAngle(bx, by, target.position.x, target.position.y);
        float dx = GeometryUtils.cosDegrees(aimAngle);
        float dy = -GeometryUtils.sinDegrees(aimAngle);

        if (bulletData == null) bulletData = (MachineGun) MachineGun.createGun(owner);

        // The shared effects object is refilled before every shot, with the alternate impact
        // colour.
        effects.materialA = muzzleFlash;
        effects.nameA = this.bulletData.effects.nameA;
        effects.colorR = GameConstants.GameDefines.altImpactColorR;

        effects.nameC = bulletData.effects.nameC;

        // The bullet faces aimAngle - 180 and is drawn one layer above the drone.
        effects.setMotion(bx, by, dx, dy, getScaleX() * 1, getScaleY() * 1, aimAngle - 180, damage, false, drawOrder + 1);
        effects.effectOwner = this;
        BaseBullet b = PlayerMachineGunBullet.spawn(effects);
        // No health is deducted here, unlike the limited drone, so shots never trigger death.
        if (b != null) b.skipRemove = true;

    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPosition) {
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
            animation.setAnimation(GameConstants.AnimationStates.death, false, 1);
        } else if (target != null) {
            aimPosition.set(position);
            this.targetAngle = (float) GeometryUtils.negatedAngleBetween(aimPosition, target.position);
            faceTarget(target);
            if (facingDirection == -1)
                angle = 180 - angle;
        } else {
            // With no target, the gun bones ease back toward 0 degrees.
            animation.setAnimation(GameConstants.AnimationStates.idle, false, standloop);
            syncFacingFromOwner();
            angle = 0;
        }
        if (blastEffect != null) blastEffect.update();

        // Closes 5% of the gap per update; for example, from 0 toward 40 gives 2.
        currentAngle = GeometryUtils.lerpAngle(currentAngle, angle, 0.05f);


        // Subtracting -6 adds 6 degrees to the smoothed angle.
        leftBone.setRotation(currentAngle - -6F);
        rightBone.setRotation(currentAngle - -6F);
        SpineSkeleton.setFlipX(animation.renderer.skeleton, facingDirection == -1);
        animation.updatePosition();
    }

    @Override
    public void updateObjectBounds() {
        // The bounds are a fixed 200 by 200 square centred on the position.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }
}
