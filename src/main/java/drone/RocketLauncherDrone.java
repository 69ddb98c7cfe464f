/*
 * A drone that fires two missiles per spawn, every 1.5, from the "shoot1" bone, using the rocket
 * animations. Its lifetime is the "rocketLauncherDrone" booster value, 25 by default. Its spawner
 * is built during the Drone constructor and activated right there, so it is active from
 * construction on, and Drone activates it again when the enter animation completes.
 */
package drone;

import app.core.ObjectMap;
import app.menu.GameplayView;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.MapObjectData;
import soldabex.BoosterManager;

public class RocketLauncherDrone extends Drone{

    public static int instanceCount = 0;

    // Left without an initializer so it keeps its value across the super() call.
    private boolean nameAssigned;

    public RocketLauncherDrone(MapObjectData data) {
        super(93, data);

        shootStartAnim = Drone.rocketShootEnter;
        shootLoopAnim = Drone.rocketShoot;
        shootExitAnim = Drone.rocketShootExit;

        animation.setAnimation(shootStartAnim, false, 1);

        activeTimer = new CountdownTimer(BoosterManager.getBoosterValue("rocketLauncherDrone",25f));

        // Uses this class's own instanceCount with the ChaserDrone prefix; the spawner built
        // during super() already took this same name.
        name = "ChaserDrone" + (++instanceCount);
        nameAssigned = true;
    }

    @Override
    public void createBulletSpawner() {
        MapObjectData data = new MapObjectData();
        ObjectMap p = new ObjectMap();
        // instanceCount is incremented only in the constructor, so here it is one behind: a count
        // of 0 gives the suffix 1.
        if (!nameAssigned) name = "ChaserDrone" + (instanceCount + 1);

        p.put("position", "(" + GameplayView.gameWorld.getPlayer().position.x + ", " + GameplayView.gameWorld.getPlayer().position.y + " , 9.0)");
        p.put("name", "BulletSpawner_"+name);

        p.put("type", "gameObject");
        p.put("attributes", "");
        p.put("scale", "(0.3, 0.3, 0.3)");
        p.put("rotation", "(0, 0, 0)");
        p.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");

        data.loadProperties(LevelManager.getInstance(), p);

        ObjectMap a = new ObjectMap();
        a.put("parent", name);
        a.put("activate", "true");
        a.put("angleRange", "90");
        a.put("animation", "missile13");
        a.put("bulletDamage", "2");
        a.put("bulletSpeedRange", "20");
        a.put("isAdditiveAnim", "false");
        a.put("parentBone", "shootBone");
        a.put("playerBullets", "true");
        a.put("spawnInterval", "1.5");
        a.put("simultaneousBullets", "2");
        a.put("offsetXGap", "50");
        a.put("offsetXNoOfBullets", "2");
        data.attributes = a;

        spawner = new BulletSpawner(data);
        LevelManager.getInstance().addEntity(spawner);
        // The shoot1 bone is looked up in the drone's skeleton, which Drone creates before calling
        // this method.
        spawner.parentBone = (animation.renderer.skeleton.findBone("shoot1"));
        spawner.createdAllObjects();
        spawner.activate();
    }
}
