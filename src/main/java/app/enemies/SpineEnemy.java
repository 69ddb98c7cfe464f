package app.enemies;

import app.entities.SpineLoader;
import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;

/**
 * An enemy whose look is a custom Spine skeleton from the map (a player skin, a victory pose or
 * any custom animation). It follows its path or parent bone and draws its skeleton.
 */
public class SpineEnemy extends EnemyBase {

    public SpineEnemy(SpineLoader skeleton, MapObjectData mapInfo) {
        // The map's enemyId picks the ride a downed rideable enemy gives (VehicleSwapper: tank ids, submarine ids, else aircraft).
        super(Integer.parseInt((String) mapInfo.attributes.getOrDefault("enemyId", "-1")), mapInfo);
        animation = new SpineAnimation(this, skeleton);
        // A missing HP gives maxHP 0, which updateMovement never removes. A non-numeric HP or
        // enemyId throws NumberFormatException.
        currentHP = maxHP = Float.parseFloat((String) mapInfo.attributes.getOrDefault("HP", "0"));
        collision = new BoundedCollider(this, mapInfo.bounds);
        collision.setAnimationName("enemyLayer");
        // A killed enemy blinks for this long, then leaves with its map children (its gun).
        deathTimer = new CountdownTimer(1.0f);
        String anim = (String) mapInfo.attributes.get("animToSet");
        // The animation is set only when the skeleton has it; an unknown name is ignored.
        if (anim != null && skeleton.skeletonData.findAnimation(anim) != null) {
            animation.renderer.setAnimationByNameLooped(anim, true);
        }
    }

    @Override
    public void paintBody(PolygonSpriteBatch polyBatch, Vector22 cam) {
        Drawer.draw(this, polyBatch, cam);
    }

    @Override
    public void onPlayerCollision(AnimatedGameObject otherGameObject) {
    }

    @Override
    public void updateMovement() {
        // At zero HP, only an enemy with HP that cannot be ridden is removed; a rideable one
        // stays.
        if (currentHP <= 0 && maxHP > 0 && !canPlayerRide) onOutOfHealthRemove();
        // A parent bone wins over the path, except during a cinematic, when the path is followed
        // if there is one.
        if (parentBone != null && !isCinematicPlaying) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        } else if (pathWay != null) {
            followPath();
        }
        // Runs every frame, after position is set, so the skeleton follows it.
        animation.updatePosition();
    }
}
