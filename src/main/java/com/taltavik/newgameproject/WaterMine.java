/*
 * Hazard enemy that waits in place or along a path until the player comes within range, then
 * switches to its active animation and starts a countdown. When the countdown ends it registers
 * its spawnInfo with the level and flags itself for removal. Stats come from one static CSV
 * config, loaded on first use, and any map attribute with the same key overrides the config value.
 * The constructor calls loadConfig, then initialize, then setupAnimations, because the timer needs
 * timeInterval and the animation must exist before setupAnimations uses it.
 */
package com.taltavik.newgameproject;

import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.enemies.Drawer;
import app.enemies.EnemyBase;
import app.menu.GameplayView;
import states.MineStates;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;

public class WaterMine extends EnemyBase {
    public static EnemyConfig waterMineConfig;
    public CountdownTimer intervalTimer;
    public float timeInterval;
    public int idleAnim, activeAnim;
    public boolean applyGravity;

    public boolean blockDeallocation = false;
    public SpawnInfo spawnInfo;
    public WaterMine(MapObjectData entityMapInfo) {
        super(91, entityMapInfo);
        isHazard = true;
        targetable = false;
        type = type;
        loadConfig();
        initialize();
        setupAnimations();
        spawnInfo = new SpawnInfo();
    }

    private void setupAnimations() {
        // Type 1 uses its own idle and active pair; every other type uses the default pair.
        if(type==1){
            idleAnim = MineStates.typeOneIdle;
            activeAnim = MineStates.typeOneActive;
        }else{
            idleAnim = MineStates.defaultIdle;
            activeAnim = MineStates.defaultActive;
        }
        animation.setAnimation(idleAnim, false, -1);
        animation.updatePosition();
    }

    @Override
    public void onPlayerCollision(AnimatedGameObject obj) {
    }

    @Override
    public void paintBody(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        // After explode the mine is flagged but may still be painted once, so drawing stops here.
        if (shouldRemove()) {
            return;
        }
        Drawer.draw(this, polygonSpriteBatch, cameraPos);
    }

    @Override
    public void applyDamage(GameEntity entity, float deltaTime) {

    }

    @Override
    public void updateMovement() {
        if (pathWay != null) {
            followPath();
        }
        // The isRunning check starts the countdown only once per activation, instead of restarting
        // it every frame while the player stays in range.
        if (isPlayerInRange()&& !intervalTimer.isRunning()) {
            animation.setAnimation(activeAnim, false, -1);
            intervalTimer.restart();

        }

        // explode runs on the frame that tick reports true.
        if (intervalTimer.tick()) {
            explode();
        }

        collision.updateBounds();
        animation.updatePosition();

    }

    public void explode(){
        // Passes the SpawnInfo created in the constructor with a null third argument, then flags
        // the mine for removal.
        LevelObjectLoader.registerEntityAndGameObject(LevelManager.getInstance(),spawnInfo,null);
        setRemove(true);
    }


    public void loadConfig() {
        if (waterMineConfig == null) {
            waterMineConfig = new EnemyConfig("Configs/GameObjects/enemies/WaterEnemy/EnemyWaterMines.csv");
        }
        // Defaults are turned into strings so the attribute and the config value go through the
        // same parseFloat; a non-numeric attribute throws NumberFormatException.
        maxHP = currentHP = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("HP", "" + waterMineConfig.hp));
        damage = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("damage", "" + waterMineConfig.damage));
        range = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("range", "" + waterMineConfig.range));
        timeInterval = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("timeInterval", "" + waterMineConfig.timeInterval));
        movementSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("speed", "" + waterMineConfig.speed));
        gravity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("gravity", "" + waterMineConfig.gravity));
        maxVelocityY = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("maxDownwardVelocity", "" + waterMineConfig.maxDownwardVelocity));
        // parseBoolean gives true only for "true", ignoring case, so a missing or misspelled value
        // gives false.
        applyGravity = (Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("applyGravity", "false")));
    }

    public boolean isPlayerInRange() {
        // Strict comparison: a player exactly at range is not in range.
        if (GeometryUtils.distanceBetween(GameplayView.gameWorld.getPlayer().position, position) < range) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        // Guards against a nested call while super._deallocateClass runs, and is reset afterward.
        blockDeallocation = true;
        if (intervalTimer != null) {
            intervalTimer.clearFlag();
        }
        intervalTimer = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    public void initialize(){

        AnimationIds.loadLandMines();
        this.animation = new SpineAnimation(this, AnimationIds.landMinesAnim, true);
        this.collision = new BoundedCollider(this, 60, 0);
        collision.setAnimationName("enemyLayer");
        intervalTimer = new CountdownTimer(timeInterval);
        // Matching ignores case: "pingPong" gives 1 and "once" gives 2, and "loop" or any other
        // value leaves this.pathType unchanged.
        String pathType = "loop";
        if(entityMapInfo.attributes.containsKey("pathType")){
            pathType = (String) this.entityMapInfo.attributes.get("pathType");
        }
        if (pathType.equalsIgnoreCase("pingPong")) {
            this.pathType = 1;
        } else if (pathType.equalsIgnoreCase("once")) {
            this.pathType = 2;
        }

        setOnGround = true;

    }


}
