/*
 * Sets up a map object that, on an external detonate event, runs a blink, explode and remove
 * animation sequence, and that can be cancelled back to idle. The constructor loads a
 * configuration shared by all instances, reads per-object physics overrides, builds the Spine
 * animation and collider, and then sets up a BoneExplosionEffect. Spine events and animation
 * completions move the object through its states. When the explosion finishes, the object is
 * marked for removal and event 617 is sent to the game world and to the gameplay view. isExploding
 * is static, so every instance reads and writes one flag.
 */
package com.taltavik.newgameproject;

import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import app.core.PlatformService;
import com.taltavik.gamemanager.GameEntity;
import app.menu.GameplayView;

public class BombSite extends AnimatedGameObject {
    public boolean deallocating = false;
    public static EnemyConfig sharedConfig;
    public static GameEntity sharedAnimation;
    public BoneExplosionEffect blastEffect;
    public int blinkLoop;
    public static boolean isExploding;

    /**
     * The order matters: the config must load before readPhysics and initBlast read it, and the
     * animation must exist before initBlast reads the skeleton's bones.
     */
    public BombSite( MapObjectData ed) {
        super(350, ed);
        AnimationIds.loadBombSite();
        loadConfig();
        readPhysics(ed);
        animation = new com.taltavik.gamemanager.SpineAnimation(this, AnimationIds.bombSiteAnim);
        isExploding = false;
        // -1 keeps the idle animation playing until another state replaces it.
        animation.setAnimation(GameConstants.BombSiteAnimations.IDLE, false, -1);
        collision = new BoundedCollider(this);
        collision.setAnimationName("layerPowerUp");
        initBlast(sharedConfig);
    }



    /**
     * Loads the CSV once and shares it across instances until _deallocateStatic clears it.
     */
    public static void loadConfig() {
        if (sharedConfig != null) return;
        sharedConfig = new EnemyConfig("Configs/GameObjects/BombSite.csv");
    }


    private void readPhysics(MapObjectData ed) {
        // A map attribute overrides the shared config value. Attributes are stored as strings and
        // parsed here.
        gravity = (ed.attributes.containsKey("gravity")) ? Float.parseFloat((String) ed.attributes.get("gravity")) : sharedConfig.gravity;
        maxVelocityY = (ed.attributes.containsKey("maxDownwardVelocity")) ? Float.parseFloat((String) ed.attributes.get("maxDownwardVelocity")) : sharedConfig.maxDownwardVelocity;
        // Fractional values are truncated, so an attribute of "3.7" becomes 3.
        blinkLoop = (int) getConfigFloat("blinkLoop");
        platform_canBeSkipped = true;
    }

    public static void _deallocateStatic() {
        if (sharedAnimation != null) {
            sharedAnimation._deallocateClass();
        }
        sharedAnimation = null;

        if (sharedConfig != null) {
            sharedConfig.dispose();
        }
        sharedConfig = null;
    }

    public static void _initStatic() {
        sharedConfig = null;
        sharedAnimation = null;
        isExploding = false;
    }


    private void onBlinkFinished() {
        animation.setAnimation(GameConstants.BombSiteAnimations.EXPLODE, false, 1);
        isExploding = false;
    }

    public final void detonate() {
        isExploding = true;
        sharedAnimation = null;
        animation.setAnimation(GameConstants.BombSiteAnimations.BLINK_LOOP, false, blinkLoop);
    }

    public final void cancelDetonate() {
        isExploding = false;
        animation.setAnimation(GameConstants.BombSiteAnimations.CANCEL, false, 1);
    }

    public final float getConfigFloat(String key) {
        // The instance's map attribute wins over the shared config entry. If neither has the key,
        // Float.parseFloat receives null and throws.
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(key, (String) sharedConfig.config.get(key)));
    }

    public void initBlast(EnemyConfig sharedData) {
        Array boneRefs = animation.renderer.skeleton.getBones();

        if (sharedData != null) {
            // randomBlasts is a comma-separated list of effect names, each hashed into an id.
            // Without it, two built-in names are used.
            String[] splitter = sharedData.randomBlasts != null ? GeometryUtils.splitByRegex(sharedData.randomBlasts, ",") : new String[]{"smallBlast", "inAirExplosionBIG"};
            int[] nameIn = new int[splitter.length];

            for (int i = 0; i < nameIn.length; i++) {
                nameIn[i] = PlatformService.hashString(splitter[i]);
            }
            int blastIn = sharedData.bigBlast != null ? PlatformService.hashString(sharedData.bigBlast) : VFX.SMALL_BLAST;
            // A dieBlastTime of 0 is treated as unset and replaced by a 0.2 delay.
            float delay= sharedData.dieBlastTime == 0 ? 0.2f : sharedData.dieBlastTime;

            blastEffect = new BoneExplosionEffect(this, nameIn, blastIn, delay, boneRefs);
        }

    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the superclass teardown runs, then clears the guard so a
        // later call works again.
        if (deallocating) return;
        deallocating = true;
        if (blastEffect != null) {
            blastEffect.release();
        }
        blastEffect = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int id, float secs, String ev) {
        // Spine event 70 starts the blast and spawns explosions at the bones; event 60 finishes
        // it. Both assume blastEffect was created, which needs a shared config.
        if(id == 60){
            blastEffect.onFinish();
        }
        else if(id == 70) {
            blastEffect.onStart();
            blastEffect.spawnExplosionsAtBones();
        }
    }
    @Override
    public void animationStateComplete(int id) {

        // Completion chain: BLINK_LOOP (repeated blinkLoop times) leads to one BLINK, then to
        // EXPLODE. The end of EXPLODE removes the object, and the end of CANCEL returns to the
        // looping idle.
        if (id == GameConstants.BombSiteAnimations.BLINK_LOOP) {
            animation.setAnimation(GameConstants.BombSiteAnimations.BLINK, false, 1);
        }
        else if (id == GameConstants.BombSiteAnimations.BLINK) {
            onBlinkFinished();
        }
        else if (id == GameConstants.BombSiteAnimations.EXPLODE) {
            setRemove(true);
            GameplayView.gameWorld.broadcastEvent(617, this);
            GameplayView.getInstance().onAnimationEvent(617, this, null);
        }
        else if (id == GameConstants.BombSiteAnimations.CANCEL){
            animation.setAnimation(GameConstants.BombSiteAnimations.IDLE, false, -1);
        }
    }

    @Override
    public void onExternalEvent(int id, GameEntity obj) {
        super.onExternalEvent(id, obj);
        if (id == 616) {
            detonate();
        }
        else if (id == 614) {
            cancelDetonate();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch pbs, com.taltavik.gamemanager.Vector22 cameraPos) {
        com.taltavik.platform.SpineSkeleton.drawWithLayer(pbs, animation.renderer.skeleton, cameraPos);
        collision.draw(pbs, cameraPos);
    }

    @Override
    public void update() {
        ObjectUpdater.beginUpdate(this);
        // Gravity is applied before the animation and collider follow the new position, so both
        // reflect this frame's movement.
        ObjectUpdater.applyGravity(this);
        if (blastEffect != null) {
            blastEffect.update();
        }
        animation.updatePosition();
        collision.updateFromLinkedBody();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(AnimatedGameObject obj) { return false; }
}
