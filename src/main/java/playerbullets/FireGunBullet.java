/*
 * Flame emitter that follows the owning player's gun or muzzle bone each update, draws a particle
 * effect there, and, while its emit timer runs, spawns PlayerCustomBullet projectiles along the
 * aim direction. The projectiles are described through one shared TrailSettings record. A charge
 * sound starts when onProgress receives a valid sound id, and each update eases its volume toward
 * fadeDirection. stopEmitter drops fadeDirection to 0 and lets the effect finish.
 * particleEffectComplete then stops the sound and marks the bullet for removal. Config and pool
 * are static and shared by every instance: _initStatic resets them, the first construction loads
 * the config, and _deallocateStatic tears both down.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.bullet.TrailSettings;
import app.config.ValueListener;
import app.gameobjects.PlayerCharacter;
import app.core.ObjectList;
import app.core.SoundPlayer;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.VFXData;
import app.weapons.FireGun;

/**
 * Flame emitter bullet that stays attached to the owner's muzzle bone, spawns PlayerCustomBullet
 * bullets and fades a looping charge sound.
 */
public class FireGunBullet extends BaseBullet implements ValueListener {

    /**
     * Shared by all instances and filled once by loadConfig; the animation names below are read
     * from it at the same time.
     */
    public static EnemyConfig fireGunConfig;

    public static ObjectPool pool;
    public boolean isDeallocating = false;

    public ParticleFX effect;
    public static String animName;
    public static String criticalAnimName;

    public CountdownTimer emitTimer;
    public CountdownTimer updateTimer;
    public CountdownTimer spawnTimer;
    public TrailSettings customBulletData;
    /**
     * Target volume for the fade in updateBullet: 1 after onProgress starts the sound, 0 after
     * stopEmitter.
     */
    public int fadeDirection;
    public FireGun attachedEmitter;
    public SoundPlayer chargeSound;
    /**
     * Sound instance id from onProgress; -1 means no sound was started, and chargeSound then stays
     * unset.
     */
    public long soundId;
    /**
     * Current eased volume, moved 10% of the way toward fadeDirection on each update.
     */
    public float fadeValue;

    public FireGunBullet() {
        super(116,  1);

        this.isAdditiveAnim = false;
        loadConfig();
        this.setTrailVfxId(fireGunConfig);
        this.impactSoundId = 13;

        // The emitter lives 0.4 s, projectiles are spawned every 0.3 s while it runs, and
        // hitRecords are cleared every 0.1 s.
        this.emitTimer = new CountdownTimer(0.4f);
        this.updateTimer = new CountdownTimer(0.1f);
        this.spawnTimer = new CountdownTimer(0.3f);

        this.customBulletData = new TrailSettings();
    }

    //############## DALLOC STATIC ###################
    public static void _deallocateStatic() {

        // The config is disposed before the pool, so instances deallocated below cannot rely on
        // it.
        if (fireGunConfig != null) fireGunConfig.dispose();
        fireGunConfig = null;
        if (pool != null) {
            // Each value in pool.pools is an ObjectList of recycled instances; each is
            // deallocated, then the list is cleared and the pool disposed.
            Object[] pooledObjects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objArray = (ObjectList) pooledObjects[i];
                for (int j = 0; j < objArray.size(); j++) {
                    if (objArray.get(j) != null)((FireGunBullet) objArray.get(j))._deallocateClass();
                }
                objArray.clear();
            }
            pool.dispose();
        }
        pool = null;

    }

    //############## INIT STATIC ###################
    public static void _initStatic() {
        fireGunConfig = null; pool = null;
    }

    private void loadConfig() {
        if (fireGunConfig == null) {
            fireGunConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/FireGun.csv");
            animName = (String) fireGunConfig.config.get("anim");
            criticalAnimName = (String) fireGunConfig.config.get("criticalAnim");

            VFXData.parseSpecWithType(animName, 3);
            VFXData.parseSpecWithType(criticalAnimName, 3);
        }
    }

    @Override
    public void updateAnimation() {

    }

    @Override
    public void updateBullet() {
        Bone flameBone;

        // The owner must be a PlayerCharacter, otherwise this cast throws ClassCastException.
        PlayerCharacter player = (PlayerCharacter) owner;
        // Bone-aimed players emit from the gun bone, others from the muzzle point.
        if (player.usesBoneAim()) flameBone = player.getGunBone();
        else flameBone = player.getMuzzlePoint();

        this.position.x = flameBone.getWorldX();
        this.position.y = flameBone.getWorldY();
        rotation =  player.getAimAngle();

        effect.setBone(flameBone);
        // The effect's animation time carries the aim angle offset by 90, e.g. rotation 30 gives
        // 60.
        effect.setAnimationTime(-rotation + 90);

        effect.update();

        // When the 0.4 s emit window ends, the emitter is released and the timer stopped, so the
        // spawn branch below stops creating projectiles.
        if (this.emitTimer.advance(deltaTime)) {
            stopEmitter();
            this.emitTimer.stop();
        }

        // Periodically spawns a damaging projectile along the flame direction
        if (this.spawnTimer.advance(deltaTime)) {
            float cos = GeometryUtils.cosDegrees(this.rotation);
            float sin = -GeometryUtils.sinDegrees(this.rotation);
            // The TrailSettings fields are filled by position, not by name, and must match what
            // PlayerCustomBullet.initFromData reads: widthStart/widthEnd become its velocity and
            // spreadY its HP. With rotation 0 the direction is (1, 0); with rotation 90 it is (0,
            // -1), because sin is negated.
            customBulletData.speed = position.x;
            customBulletData.startX = position.y;
            customBulletData.widthStart = cos;
            customBulletData.widthEnd = sin;
            customBulletData.spreadY = maxHP;
            customBulletData.fadeRate = drawOrder + 1;
            customBulletData.endSpeed = damage;
            customBulletData.fadeOut = this.isCritical;
            // The record is refreshed on every spawn tick, but a projectile is only spawned while
            // the emit window is still open.
            if (this.emitTimer.isRunning()) {
                PlayerCustomBullet.spawn(customBulletData);
            }
        }

        if (updateTimer.advance(deltaTime)) hitRecords.clear();

        if (this.chargeSound != null) {
            float targetValue =  fadeDirection;
            // Example: starting from 0.1 with target 1, the volume goes to 0.19, then 0.271. After
            // stopEmitter it falls by 10% of the remainder each update.
            this.fadeValue = GeometryUtils.lerp(fadeValue, targetValue, 0.1f);
            this.chargeSound.updateVolume(this.soundId,  this.fadeValue);
        }
    }

    @Override
    public void checkCollisions() {}

    @Override
    public void resolveCollision() {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 cameraDrawOffset) {
        effect.paint(spriteBatch, cameraDrawOffset);
    }

    @Override
    public void onHit(AnimatedGameObject obj) {
    }

    @Override
    public void onCollided(AnimatedGameObject obj) {

    }

    @Override
    public void onDestroyed() {

    }

    @Override public void animationEvent(int trackIndex, float deltaTime, String event)
    {

    }

    @Override public void animationStateComplete(int trackIndex)
    {

    }

    /**
     * Critical and normal shots pick different charge sounds.
     */
    public final SoundPlayer selectSound(boolean isCritical) {
        return isCritical ? GameEvents.getSound(2191) : GameEvents.getSound(219);
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: a nested call during super._deallocateClass returns at once.
        if (this.isDeallocating) return;
        this.isDeallocating = true;
        super._deallocateClass();
        this.isDeallocating = false;
    }

    @Override
    public void onDestroy() {
        // The instance goes back to the pool first. If it is destroyed before the emit window
        // ends, the emitter is still released.
        pool.release(this);
        if (this.emitTimer.isRunning()) {
            stopEmitter();
            this.emitTimer.stop();
        }
    }

    public void setEmitter(FireGun emitter) {
        this.attachedEmitter = emitter;
    }

    /**
     * Acts only while an emitter is attached and then detaches it, so repeated calls are no-ops.
     * It clears the gun's target, stops new particles, and lets the effect remove itself once
     * finished.
     */
    public void stopEmitter() {
        if (this.attachedEmitter != null) {
              this.attachedEmitter.setTarget(null);
              this.setEmitter(null);
              this.effect.stopEmission();
              this.effect.markRemoveOnComplete();
              this.fadeDirection = 0;
        }
    }

    @Override
    public void onProgress(int type, long id, float time) {
        // The id is stored even when it is -1. Only a valid id selects the sound and starts the
        // fade-in at volume 0.1.
        this.soundId = id;
        if (this.soundId != -1) {
            this.chargeSound = selectSound(this.isCritical);
            this.fadeValue = 0.1f;
            fadeDirection = 1;
            this.chargeSound.updateVolume(id, fadeValue);
        }
    }

    @Override
    public void checkForRemove() {
        // Leaving bulletRemoveRect stops the looping sound before destruction, so it does not keep
        // playing.
        if (!GeometryUtils.rectOverlaps(this, LevelManager.bulletRemoveRect)) {
            if (this.chargeSound != null) this.chargeSound.stopPlayback(this.soundId);
            this.isOutOfBounds = true;
            destroyBullet();
        }
    }
    @Override
    public void particleEffectComplete(ParticleEffect particleEffect)
    {
        // Reached once the stopped effect has finished; this is the normal end of the bullet.
        if (chargeSound != null) chargeSound.stopPlayback(this.soundId);
        this.setRemove(true);
    }

    @Override
    public void playImpactVFX() {
        // A trailVfxId of 0 means no impact effect; otherwise it is drawn at 40% of the bullet's
        // scale.
        if (this.trailVfxId != 0) {
            AdditiveVFX.createAdditiveVFX(this.trailVfxId, this.getImpactPosition(), false, 1, this.rotation, this.getScaleX()*0.4f, false,  this);
        }
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are a fixed 20 by 20 box centred on the emitter position, independent of the
        // effect's size.
        float widthValue = 10f;
        left = position.x - widthValue;
        right = position.x + widthValue;

        top = position.y - 10f;
        bottom = position.y + 10f;
    }
}
