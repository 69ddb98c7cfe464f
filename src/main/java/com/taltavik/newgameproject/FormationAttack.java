/*
 * Plays a Spine formation animation as a bullet-like object and, once started, spawns a
 * CustomVfxObject child at each skeleton bone whose string form contains "energyBall". Settings
 * come from the map object's string attributes and are parsed before initialize builds the remove
 * timer and animation from them. Spawning starts on external event 604 or an "activate" switch
 * event with delay 1. After that, update grows the scale toward 1, moves the object only at full
 * scale, and flags it for removal when the remove timer runs out. Loaded skeleton data is cached
 * per formation name in a static map shared by all instances.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.EnemyHealthBar;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;
import app.entities.SpineLoader;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.enemies.EnemyBase;
import com.taltavik.gamemanager.GameEntity;

public class FormationAttack extends AnimatedGameObject {
    public static final int animationId = PlatformService.hashString("animation");

    /**
     * Maps a formation name to its SpineLoader; clearCache sets it to null, and loadImage or
     * _initStatic creates it again.
     */
    public static ObjectMap imageCache = new ObjectMap();
    public String formationName;
    public String objectAnimName;
    public float animationSpeed;
    public Array energyBones;
    public ObjectList vfxObjects;

    public CountdownTimer removeTimer;
    public float removeTime;

    public boolean started;

    public EnemyBase spawner;
    public boolean removeOnOwnerDie;

    public boolean deallocating = false;

    public static void clearCache() {
        if (imageCache == null) return;
        ObjectIterator imagePoolKeys = imageCache.keyIterator();
        while (imagePoolKeys.next()) {
            // Each cached loader is disposed before the map is dropped, so any later loadImage
            // call loads the data again.
            SpineLoader spineState = (SpineLoader) imageCache.get((String) imagePoolKeys.current());
            spineState.dispose();
        }
        if (imageCache != null)
            imageCache.clear();
        imageCache = null;

    }

    public FormationAttack(MapObjectData entityMapInfo) {
        super(428, entityMapInfo);
        // Must come before initialize, which reads removeTime, formationName and animationSpeed.
        loadParameters(entityMapInfo.attributes);
        initialize();

        updateObjectBounds();
        isBullet = true;
    }

    private void loadParameters(ObjectMap attributes) {
        // A missing key uses the default string; a malformed number makes Float.parseFloat throw
        // NumberFormatException, and parseBoolean gives false for anything other than "true" in
        // any case.
        velocity.x = Float.parseFloat((String) attributes.getOrDefault("speedX", "0"));
        velocity.y = Float.parseFloat((String) attributes.getOrDefault("speedY", "0"));
        formationName = (String) attributes.getOrDefault("formationName", "star");
        objectAnimName = (String) attributes.getOrDefault("objectAnim", "energyBall9");
        animationSpeed = Float.parseFloat((String) attributes.getOrDefault("animationSpeed", "1"));
        removeTime = Float.parseFloat((String) attributes.getOrDefault("removeTime", "300"));
        removeOnOwnerDie = Boolean.parseBoolean((String) attributes.getOrDefault("removeOnOwnerDie", "true"));
    }

    @Override
    public void resetGameObject() {
    }

    public static void _initStatic() {
        imageCache = new ObjectMap();
    }

    @Override
    public void animationStateComplete(int track) {
    }

    @Override
    public void animationEvent(int track, float time, String event) {
    }

    @Override
    public boolean onCollision(AnimatedGameObject otherGameObject) {
        return false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public EnemyHealthBar getHealthBar(MapObjectData entityMapInfo) {
        return null;
    }

    public final void collectEnergyBones() {
        Array bones = animation.renderer.skeleton.getBones();
        // A fresh array is built on every call, so bones are re-read from the current skeleton
        // each time.
        energyBones = new Array();
        for (int i = 0; i < bones.size; i++) {
            if (((Bone) bones.get(i)).toString().contains("energyBall")) {
                energyBones.add((Bone) bones.get(i));
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the parent class deallocates
        if (deallocating) {
            return;
        }
        // The flag is cleared after the parent finishes, so a later deallocation runs again.
        deallocating = true;
        energyBones = null;
        vfxObjects = null;
        if (removeTimer != null) {
            removeTimer.dispose();
        }
        removeTimer = null;
        super._deallocateClass();
        deallocating = false;
    }

    public void startVfxSpawning() {
        started = true;

        collectEnergyBones();

        // Each call builds new lists and adds new children, so a second start spawns a second set
        // of effects.
        vfxObjects = new ObjectList();
        for (int i = 0; i < energyBones.size; i++) {

            // Every effect gets this object's own attributes map, with animationName set to
            // objectAnimName just before construction.
            entityMapInfo.attributes.put("animationName", objectAnimName);
            CustomVfxObject vfx = new CustomVfxObject(entityMapInfo, (Bone) energyBones.get(i));
            // The fraction keeps each effect at or above this object in draw order in random
            // order; a roll of 37 gives drawOrder + 0.37.
            vfx.drawOrder = this.drawOrder + (PlatformService.randomIntInRange(0, 100) / 100f);
            // Index 0 gives "CustomVFX.000" and index 12 gives "CustomVFX.0012".
            vfx.name = "CustomVFX.00" + i;
            vfx.linkedEnemy = spawner;
            LevelObjectLoader.registerEntityAndGameObject(LevelManager.getInstance(), vfx, vfx.name);
            vfxObjects.add(vfx);

            addChild (vfx);

        }

        // Restarting here makes removeTime count from the start of spawning, not from
        // construction.
        removeTimer.restart();
    }

    public final SpineLoader loadImage(String formationName) {
        // The cache is created again here if clearCache has set it to null.
        if (imageCache == null) {
            imageCache = new ObjectMap();
        }
        String fullName = formationName;
        SpineLoader spriteFrameRotateAnimation = (SpineLoader) imageCache.get(fullName);

        if (spriteFrameRotateAnimation == null) {
            // Each formation name is loaded from its folder only once; later objects with the same
            // name share the loader.
            spriteFrameRotateAnimation = new SpineLoader("Images/GameObjects/FormationAttack/" + fullName, AnimationIds.formationAttackScale);
            imageCache.put(fullName, spriteFrameRotateAnimation);
        }

        return spriteFrameRotateAnimation;
    }

    public void initialize() {
        removeTimer = new CountdownTimer(removeTime);
        animation = new SpineAnimation(this, loadImage(formationName));
        animation.setAnimation(animationId, false, -1);
        animation.renderer.setTimeScale(animationSpeed);
        Skeleton skeleton = animation.renderer.skeleton;
        // The skeleton root takes the object's scale so the animation starts at the same size as
        // the object.
        skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updatePosition();
    }

    @Override
    public void onCreatedAllObjects() {
        String spawnerName = (String) entityMapInfo.attributes.get("spawner");
        if (spawnerName != null) {
            // Looked up here, after every object exists, because the named spawner may be
            // registered after this object.
            spawner = (EnemyBase) LevelManager.namedEntities.get(spawnerName);
        }
    }

    @Override
    public void onDestroy() {
        // Outside a wave nothing is sent; inside one, event 607 goes through onExternalEvent to
        // the parent wave.
        if (parentWave != null)
            onExternalEvent(607, this);
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity sender) {
        switch (eventId){
            // When our owner dies remove ourselves from the game
            case 611:
            if(removeOnOwnerDie){
                this.setRemove(true);
            }
            break;
            case 604 :
                startVfxSpawning();
                break;

            case 607:
                // Events 607 and 606 are passed to the parent wave with the wave itself as sender.
                parentWave.onExternalEvent(607,parentWave);
                break;

            case 606:
                parentWave.onExternalEvent(606,parentWave);
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String type, float activationDelay) {
        if (type.equals("activate")) {
            // Only an exact delay of 1 starts spawning; other delays and other types are ignored.
            if (activationDelay == 1) {
               startVfxSpawning();
            }
        }
    }

    @Override
    public void update() {
        if (started) {
            // Stopping after the first expiry keeps setRemove from being called again on later
            // frames.
            if (removeTimer.advance(deltaTime)) {
                this.setRemove(true);
                removeTimer.stop();
            }
            if (getScaleX() < 1.0f) {
                // From a scale of 0.5 it takes about 50 updates to reach 1.0, and movement waits
                // until then.
                setScale(getScaleX() + 0.01f);
            } else {
                // With speedX 2 and deltaTime 1 the object moves 2 units to the right per update.
                position.x += velocity.x * deltaTime;
                position.y += velocity.y * deltaTime;
            }
            animation.renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        }
        // Runs even before start, so the animation stays on the object while it waits.
        animation.updatePosition();
    }


    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {

        if (DebugManager.collisionsAndPaths) {
            for (int i = 0; energyBones != null && i < energyBones.size; i++) {
                // Draws a 20 by 20 square centred on each energy bone, moved into screen space by
                // subtracting the view point.
                Bitmap.drawPixelRect(polygonSpriteBatch, (int) (((Bone)energyBones.get(i)).getWorldX()) - point.x - 10, (int) ((Bone)energyBones.get(i)).getWorldY() - point.y - 10, 20, 20, 255, 255, 0, 255);
            }
        }

        drawBounds(polygonSpriteBatch, point);
    }

}
