/*
 * A drone whose spawner emits 12 bullets every 0.5 across a 360 angle range with
 * omnidirectionalShoot set, from the "main" bone. It stays active for the "omniDrone" booster
 * value, 25 by default. Drone's constructor runs createBulletSpawner before this constructor body,
 * so the spawner's name is predicted from instanceCount + 1 and then assigned for real after
 * super(). Drone activates the spawner when the enter animation completes.
 */
package drone;

import app.core.ObjectMap;
import app.menu.GameplayView;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.MapObjectData;
import soldabex.BoosterManager;

public class OmniShootDrone extends Drone {

    /**
     * Static and only incremented in the constructor, so each new drone gets the next number in
     * its name.
     */
    public static int instanceCount = 0;

    // Left without an initializer so it keeps its value across the super() call.
    private boolean nameAssigned;

    public OmniShootDrone(MapObjectData data) {
        super(362, data);

        activeTimer = new CountdownTimer(BoosterManager.getBoosterValue("omniDrone",25f));

        shootStartAnim = Drone.omniShootEnter;
        shootLoopAnim = Drone.omniShoot;
        shootExitAnim = Drone.omniShootExit;

        animation.setAnimation(shootStartAnim, false, 1);
        // Runs after super(); the spawner created during super() already used this same name.
        name = "OmniShootDrone" + (++instanceCount);
        nameAssigned = true;
    }

    @Override
    public void createBulletSpawner() {
        MapObjectData data = new MapObjectData();
        ObjectMap p = new ObjectMap();
        // With instanceCount 0 this gives OmniShootDrone1, the name the constructor assigns right
        // after super().
        if (!nameAssigned) name = "OmniShootDrone" + (instanceCount + 1);

        p.put("position", "(" + GameplayView.gameWorld.getPlayer().position.x + ", " + GameplayView.gameWorld.getPlayer().position.y + " , 9.0)");
        p.put("name", "BulletSpawner_"+name);

        p.put("type", "gameObject");
        p.put("attributes", "");
        p.put("scale", "(0.3, 0.3, 0.3)");
        p.put("rotation", "(0, 0, 0)");
        p.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");

        data.loadProperties(LevelManager.getInstance(), p);


        ObjectMap a = new ObjectMap();
        // The spawner's parent is this drone's name, which is why the name must be known already.
        a.put("parent", name);
        a.put("activate", "true");
        a.put("angleRange", "360");
        a.put("animation", "playerBullet5");
        a.put("bulletDamage", "1");
        a.put("bulletSpeedRange", "25");
        a.put("isAdditiveAnim", "false");
        a.put("parentBone", "shootBone");
        a.put("playerBullets", "true");
        a.put("spawnInterval", "0.5");
        a.put("simultaneousBullets", "12");
        a.put("offsetXGap", "0");
        a.put("offsetXNoOfBullets", "0");
        a.put("omnidirectionalShoot", "true");

        a.put("maxNoOfBullets", "-1");
        data.attributes = a;

        spawner = new BulletSpawner(data);
        LevelManager.getInstance().addEntity(spawner);
        // animation already exists here because Drone creates it before calling this method.
        spawner.parentBone = (animation.renderer.skeleton.findBone("main"));
        spawner.createdAllObjects();
    }

}
