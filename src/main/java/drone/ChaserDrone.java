/*
 * A drone that fires missiles with isChaser set, five per spawn over angles 80 to 100 from the
 * shoot1 bone. It reuses the rocket animations and stays active for the "chaserDrone" booster
 * value, 25 by default. Its spawner is built inside the Drone constructor, before this constructor
 * body runs, so the name that links spawner and drone is predicted there and assigned for real
 * after super(). Drone activates the spawner once the enter animation finishes.
 */
package drone;

import app.core.ObjectMap;
import app.menu.GameplayView;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.MapObjectData;
import soldabex.BoosterManager;

public class ChaserDrone extends Drone{

    /**
     * Static and only ever incremented here, so each new ChaserDrone gets the next number in its
     * name.
     */
    public static int instanceCount = 0;

    // Left without an initializer so it keeps its value across the super() call.
    private boolean nameAssigned;

    public ChaserDrone(MapObjectData data) {
        super(88, data);

        activeTimer = new CountdownTimer(BoosterManager.getBoosterValue("chaserDrone",25f));

        shootStartAnim = Drone.rocketShootEnter;
        shootLoopAnim = Drone.rocketShoot;
        shootExitAnim = Drone.rocketShootExit;

        animation.setAnimation(shootStartAnim, false, 1);

        // Runs after super(); the spawner created during super() already used this same name.
        name = "ChaserDrone" + (++instanceCount);
        nameAssigned = true;
    }

    @Override
    public void createBulletSpawner() {
        MapObjectData data = new MapObjectData();
        ObjectMap p = new ObjectMap();
        // instanceCount has not been incremented yet at this point, so with 0 this gives
        // ChaserDrone1, the same name the constructor then assigns.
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
        // Links the spawner to this drone by name, which is why name must already be set above.
        a.put("parent", name);
        a.put("activate", "true");
        a.put("angleRange", "80,85,90,95,100");
        a.put("animation", "missile8");
        a.put("bulletDamage", "2");
        a.put("bulletSpeedRange", "10");
        a.put("isAdditiveAnim", "false");
        a.put("parentBone", "shootBone");
        a.put("playerBullets", "true");
        a.put("spawnInterval", "5");
        a.put("simultaneousBullets", "5");
        a.put("offsetXGap", "0");
        a.put("offsetXNoOfBullets", "0");
        a.put("isChaser", "true");
        a.put("chasingTimer", "999");
        data.attributes = a;

        spawner = new BulletSpawner(data);
        LevelManager.getInstance().addEntity(spawner);
        // The bone is looked up in the drone's skeleton, which exists because Drone creates
        // animation before calling this method.
        spawner.parentBone = (animation.renderer.skeleton.findBone("shoot1"));
        spawner.createdAllObjects();
    }
}
