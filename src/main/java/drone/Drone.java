/*
 * Base class for drones that follow the player, run a timed firing phase and then remove
 * themselves. Subclasses set the three animation ids, start the enter animation and replace
 * activeTimer after super(). The constructor builds the shared skeleton and collider, then asks
 * the subclass for its bullet spawner. When the enter animation completes, the loop plays,
 * activeTimer restarts and the spawner is activated; when activeTimer fires, the spawner is
 * switched off and the exit animation plays, and its completion marks the drone for removal.
 */
package drone;

import app.core.PlatformService;
import app.menu.GameplayView;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.SpineSkeleton;
import collision.BoundedCollider;

public class Drone extends AnimatedGameObject {

    /**
     * Animation ids are hashes of the animation names; they are compared against the ids passed to
     * animationStateComplete.
     */
    public static final int machineGunEnter = PlatformService.hashString("machineGun_enter");
    public static final int machineGunExit = PlatformService.hashString("machineGun_exit");
    public static final int machineGun = PlatformService.hashString("machineGun");

    public static final int omniShootEnter = PlatformService.hashString("omniShoot_enter");
    public static final int omniShootExit = PlatformService.hashString("omniShoot_exit");
    public static final int omniShoot = PlatformService.hashString("omniShoot");

    public static final int rocketShootEnter = PlatformService.hashString("rocketShoot_enter");
    public static final int rocketShootExit = PlatformService.hashString("rocketShoot_exit");
    public static final int rocketShoot = PlatformService.hashString("rocketShoot");

    public static final int healShootEnter = PlatformService.hashString("healShoot_enter");
    public static final int healShootExit = PlatformService.hashString("healShoot_exit");
    public static final int healShoot = PlatformService.hashString("healShoot");

    public BulletSpawner spawner;
    public int shootExitAnim;
    public int shootLoopAnim;
    public int shootStartAnim;


    /**
     * Default lifetime of 10, which the subclasses replace with a booster value after super().
     */
    public CountdownTimer activeTimer = new CountdownTimer(10);

    public Drone(int id, MapObjectData data) {
        super(id, data);

        AnimationIds.loadDrone();

        animation = new SpineAnimation(this, AnimationIds.droneAnim);
        collision = new BoundedCollider(this, 0, 0);
        collision.setAnimationName("ignoreCollisions");

        // Called last so that overrides can use animation to find bones, but it runs before
        // subclass constructor bodies and field initializers, so overrides see those fields at
        // their defaults.
        createBulletSpawner();
    }

    /**
     * Does nothing by default and leaves spawner null; every use of spawner in this class checks
     * for null.
     */
    public void createBulletSpawner(){
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void animationStateComplete(int animationId) {
        if(animationId == shootStartAnim){
            // The lifetime is counted from the end of the enter animation, not from construction.
            activeTimer.restart();
            animation.setAnimation(shootLoopAnim, false, -1);
            if(spawner != null){
                spawner.activate();
            }
        }else if(animationId == shootExitAnim){
            setRemove(true);
        }
    }

    @Override
    public void update() {
        if(spawner != null){
            spawner.update();
        }

        animation.updatePosition();
        collision.updateBounds();

        // follow the player, staying 100 units behind
        position.x = GeometryUtils.lerp(position.x, GameplayView.gameWorld.getPlayer().position.x - 100, 0.1f);
        position.y = GeometryUtils.lerp(position.y, GameplayView.gameWorld.getPlayer().position.y, 0.1f);

        if(activeTimer.tick()){
            activeTimer.stop();
            if(spawner != null) {
                spawner.setActive(false);
            }
            animation.setAnimation(shootExitAnim, false, 1);
        }
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        SpineSkeleton.drawWithLayer(batch, animation.renderer.skeleton, cameraPosition);
    }
}
