/*
 * Hazard that hurts whatever touches it, with its rectangle taken from map data and its stats from
 * a shared CSV config that map attributes can override. The constructor fixes the build order:
 * bounds from map data, config and attribute values, then an animator and collider. It is static
 * and not targetable. On contact, onPlayerCollision picks a path by the target's state and hands
 * off to damageTarget, which sends event 10. applyHitAndEffect spawns a hit effect only when that
 * event actually lowered the target's HP. The static config is loaded once per class and lives
 * until _deallocateStatic clears it.
 */
package com.taltavik.newgameproject;

import app.core.PlatformService;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseAnimator;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;
import app.gameobjects.PlayerCharacter;
import cinematic.Cinematic;
import collision.BoundedCollider;
import app.enemies.EnemyBase;
import utils.GameUtils;
import app.core.ObjectMap;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.AnimatedGameObject;

public class DamagingObject extends EnemyBase {

    public int animationId;
    /**
     * Shared by every instance; the first loadConfig creates it and _deallocateStatic disposes it,
     * so the next instance reloads the CSV.
     */
    public static EnemyConfig config;
    public boolean deallocating = false;


    public DamagingObject(MapObjectData mapInfo) {
        super(351, mapInfo);
        this.rotation = mapInfo.rotation[0];
        this.facingDirection = GeometryUtils.signOf(mapInfo.scale[0]);
        // The flags set after the init calls override whatever the superclass constructor gave
        // them.
        this.isStaticObject = true;

        initBounds(mapInfo);
        loadConfig();
        this.applyProperties(mapInfo.attributes);
        initialize();
        updateObjectBounds();
        this.doesShockDamage=false;
        this.targetable = false;
    }

    private void initBounds(MapObjectData mapInfo) {

        // Map bounds are offsets from the position, e.g. x 100 with bounds[0] -20 and bounds[2] 30
        // gives left 80 and right 130.
        float pX = this.position.x;
        left = mapInfo.bounds[0] + pX;
        right = pX + mapInfo.bounds[2];

        float pY = this.position.y;
        top = mapInfo.bounds[1] + pY;
        bottom = pY + mapInfo.bounds[3];

    }

    private void applyProperties(ObjectMap attr) {

    }

    private void initCollision() {

        collision = new BoundedCollider(this, this.entityMapInfo.bounds);
        collision.setAnimationName("environmentalDamage");

    }

    public static void _deallocateStatic() {

        if (config != null) {
            config.dispose();
        }
        config = null;
    }

    @Override
    public void onPlayerCollision(AnimatedGameObject player) {
        // Dead targets are ignored; enemy-owned targets and the main character get the hit effect,
        // and anything else only the damage event.
        if (player.currentHP > 0) {
            if (player.enemy != null && !player.enemy.dying) {
                applyHitAndEffect(player);
            } else if (player.ID == 100) { // ID 100: the main character
                if(((PlayerCharacter) player).canTakeDamage())
                applyHitAndEffect(player);
            } else {
                damageTarget(player);
            }
        }
    }

    @Override
    public void paintBody(PolygonSpriteBatch polyBatch, Vector22 cameraPos) {
        collision.draw(polyBatch, cameraPos);
    }

    @Override
    public void applyDamage(GameEntity other, float damageTaken) {
        // Only type-2 entities get a response, through event 12.
        if (other.type == 2) {
            other.onExternalEvent(12, this);
        }
    }

    @Override
    public void updateMovement() {
        collision.updateBounds();
    }

    public final void applyHitAndEffect(GameEntity other) {
        // HP is sampled before the damage event so the effect only spawns if the event really
        // lowered it.
        float prevHP = other.currentHP;
        damageTarget(other);

        if (prevHP > other.currentHP) {
            AnimatedGameObject effect = VFX.createVFX(this.animationId, other.position, false, 1, this.rotation, this.getScaleX(), this.facingDirection == -1, this);
            if (effect != null) {
                // One layer above the target, e.g. drawOrder 5 gives 6.
                effect.drawOrder = other.drawOrder + 1;
            }
        }
    }

    public final void damageTarget(GameEntity player) {
        player.onExternalEvent(10, this);
    }

    public void loadConfig(){

        if (config == null) {
            config = new EnemyConfig("Configs/GameObjects/enemies/DamagingObject.csv");
        }

        // A map attribute "HP" of "50" sets current and max HP to 50; without it, config.hp is
        // turned into a string and parsed back.
        this.currentHP = this.maxHP = Float.parseFloat( (String) entityMapInfo.attributes.getOrDefault("HP",config.hp+""));
        this.damage = Float.parseFloat( (String) entityMapInfo.attributes.getOrDefault("damage",config.damage+""));
        this.animationId = PlatformService.hashString(getConfigString("animationName"));
    }

    public String getConfigString(String key) {

        // A map attribute with the same key wins over the CSV entry.
        return (String) entityMapInfo.attributes.getOrDefault(key,(String) config.config.get(key));

    }

    @Override
    public void _deallocateClass() {
        // The flag stops a re-entrant call during teardown and is cleared after, so a later call
        // runs again.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationStateComplete(int f) {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String behaviour, float value) {
        // Case-insensitive; a value of 1 marks the object for removal, any other value clears that
        // mark.
        if(behaviour.equalsIgnoreCase("remove")) setRemove(value==1);
    }

    public void initialize(){


        // A do-nothing animator whose size is the bounds rectangle, truncated to int, e.g. left 80
        // and right 130 give width 50.
        animation = new BaseAnimator() {

            @Override
            public void clearState() {
            }

            @Override
            public void setAnimation(int trackIndex, boolean loop, int animationId) {
            }

            @Override
            public void setSpeed(int trackIndex) {
            }

            @Override
            public void updatePosition() {

            }

            @Override
            public int getHeight() {
                return (int) (bottom - top) ;
            }

            @Override
            public int getWidth() {
                return (int) (right - left) ;
            }
        };

        // Must come after the animator exists.
        initCollision();

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {

    }

    @Override
    public void onCinematicEvent(String eventName, String[] data, Cinematic event) {
    }


    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 cameraPos) {
        // Outline of the bounds in screen space, with the camera position subtracted from each
        // corner.
        Bitmap.drawLine(spriteBatch,left-cameraPos.x,top-cameraPos.y,left-cameraPos.x,bottom-cameraPos.y,3,255,0,255,255);
        Bitmap.drawLine(spriteBatch,left-cameraPos.x,top-cameraPos.y,right-cameraPos.x,top-cameraPos.y,3,255,0,255,255);
        Bitmap.drawLine(spriteBatch,left-cameraPos.x,bottom-cameraPos.y,right-cameraPos.x,bottom-cameraPos.y,3,255,0,255,255);
        Bitmap.drawLine(spriteBatch,right-cameraPos.x,bottom-cameraPos.y,right-cameraPos.x,top-cameraPos.y,3,255,0,255,255);
    }

    @Override
    public void updateObjectBounds() {
        // Re-derives the rectangle from the stored map data and the current position.
        initBounds(entityMapInfo);
    }
}
