/*
 * Pooled marker projectile that moves forward each update. Once it crosses the camera's top edge,
 * it turns itself off and hands off to a newly created level entity. The hand-off builds map data
 * for a "SniperMarkerSingle" entity at spawnPosition, one draw order above the player, and adds it
 * through the level loader. The only static state is the pool. Each instance owns its
 * spawnPosition vector and frees it during deallocation.
 */
package app.enemy;

import camera.CameraController;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.menu.GameplayView;
import camera.GameContext;
import com.taltavik.newgameproject.MarkerMissle;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.LevelManager;

/**
 * Sniper marker projectile.
 * <p>
 * Moves each frame; once it is above the top of the view it removes itself
 * and spawns a "SniperMarkerSingle" entity at its spawn position.
 */
public class SniperMarker extends BaseBullet {

    /**
     * Shared pool. onDestroy releases into it, and _deallocateStatic deallocates every pooled
     * marker before disposing it.
     */
    public static ObjectPool pool;

    public SniperMarker() {
        super(612, 2);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if (animation.renderer != null) {
            bloodBone = this.animation.renderer.skeleton.findBone("bloodBone");
        }

        // Allocated once per instance and kept across pool reuse. Callers set its coordinates
        // before the marker crosses the top, since spawnMarker reads them then.
        spawnPosition = new Vector22();
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] poolsNode = pool.pools.values();
            int length = pool.pools.size();
            for (int i = 0; i < length; i++) {
                ObjectList obj = (ObjectList) poolsNode[i];
                for (int j = 0; j < obj.size(); j++) {
                    if (obj.get(j) != null) {
                        ((SniperMarker) obj.get(j))._deallocateClass();
                    }
                }
                obj.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;

    }

    @Override
    public void onDestroyed() {

    }

    @Override
    public void onCollided(AnimatedGameObject obj) {

    }


    @Override
    public void onHit(AnimatedGameObject gameObject) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 cameraOffset) {
        SpineSkeleton.drawWithLayer(spriteBatch, animation.renderer.skeleton, cameraOffset);
    }

    @Override
    public void updateBullet() {
        // Moves the inherited position by one step, with a factor of 1.0.
        BulletSteering.advanceBy(this, 1.0f);

        // Nulling the collider stops further hits, and the destroyed and remove flags take the
        // marker out of play in the same update that spawns the entity.
        if (position.y < CameraController.getTop()) {
            collision = null;
            isDestroyed = true;
            setRemove(true);

            spawnMarker();
        }
    }

    public final void spawnMarker() {
        // A new map-data object is built on every call, and it carries no custom attributes.
        com.taltavik.newgameproject.MapObjectData entityMapInfo = new com.taltavik.newgameproject.MapObjectData();
        entityMapInfo.name = "SniperMarkerSingle";
        // The z component is the player's draw order plus one, so a player at order 10 puts the
        // new entity at 11.
        entityMapInfo.position = new float[]{spawnPosition.x, spawnPosition.y, GameplayView.gameWorld.getPlayer().drawOrder + 1.0f};
        entityMapInfo.rotation = new float[]{0.0f, 0.0f, 0.0f};
        // Scale is 1 on x and y and 0 on z, and the tint is opaque white.
        entityMapInfo.scale = new float[]{1.0f, 1.0f, 0.0f};
        entityMapInfo.tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        entityMapInfo.attributes = new ObjectMap();

        MarkerMissle spawnRequest = new MarkerMissle(2, entityMapInfo);
        // The request is marked active before it is handed to the loader.
        spawnRequest.active = true;

        // Passes the entity name and the empty attribute map along with the request.
        LevelObjectLoader.addEntityWithGameObject(LevelManager.getInstance(), spawnRequest, spawnRequest.entityMapInfo.name, spawnRequest.entityMapInfo.attributes);
    }

    @Override
    public void onDestroy() {
        // Returns the marker to the shared pool.
        pool.release(this);
    }

    public boolean isDeallocating = false;

    @Override
    public void _deallocateClass() {

        // Re-entry guard around the teardown below.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        // spawnPosition is disposed and cleared before the superclass teardown. A deallocated
        // marker therefore cannot spawn again without a new vector.
        if (spawnPosition != null) spawnPosition.dispose();
        spawnPosition = null;


        super._deallocateClass();
        isDeallocating = false;
    }


    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    /**
     * Position where the spawned entity appears. It is distinct from the marker's own moving
     * position.
     */
    public Vector22 spawnPosition;
}
