/*
 * A drone whose spawner fires two bullets per spawn, every 0.1, from the "main" bone. It stays
 * active for the "machineGunDrone" booster value, 25 by default. Drone's constructor calls
 * createBulletSpawner before this constructor body runs, so the spawner's name is predicted from
 * instanceCount + 1, and the constructor then assigns that same name.
 */
package drone;

import app.core.ObjectMap;
import app.menu.GameplayView;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.MapObjectData;
import soldabex.BoosterManager;

public class MachineGunDrone extends Drone{

    public static int instanceCount = 0;

    // Left without an initializer so it keeps its value across the super() call.
    private boolean nameAssigned;

    public MachineGunDrone(MapObjectData data) {
        super(86, data);

        shootStartAnim = Drone.machineGunEnter;
        shootLoopAnim = Drone.machineGun;
        shootExitAnim = Drone.machineGunExit;

        animation.setAnimation(shootStartAnim, false, 1);

        // Setting this after setAnimation is fine, since Drone restarts this timer when the enter
        // animation completes.
        activeTimer = new CountdownTimer(BoosterManager.getBoosterValue("machineGunDrone",25f));

        // Runs after super(); the spawner created during super() already used this same name.
        name = "MachineGunDrone" + (++instanceCount);
        nameAssigned = true;
    }

    @Override
    public void createBulletSpawner() {
        MapObjectData data = new MapObjectData();
        ObjectMap p = new ObjectMap();
        // instanceCount is incremented only after super(), so with 3 earlier drones this yields
        // MachineGunDrone4, matching what the constructor assigns.
        if (!nameAssigned) name = "MachineGunDrone" + (instanceCount + 1);

        p.put("position", "(" + GameplayView.gameWorld.getPlayer().position.x + ", " + GameplayView.gameWorld.getPlayer().position.y + " , 9.0)");
        p.put("name", "BulletSpawner_"+name);

        p.put("type", "gameObject");
        p.put("attributes", "");
        p.put("scale", "(0.3, 0.3, 0.3)");
        p.put("rotation", "(0, 0, 0)");
        p.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");

        data.loadProperties(LevelManager.getInstance(), p);


        ObjectMap a = new ObjectMap();
        // Ties the spawner to this drone by its name, hence the name is fixed before this line.
        a.put("parent", name);
        a.put("activate", "true");
        a.put("angleRange", "90");
        a.put("animation", "playerBullet20");
        a.put("bulletDamage", "0.3");
        a.put("bulletSpeedRange", "40");
        a.put("isAdditiveAnim", "false");
        a.put("parentBone", "shootBone");
        a.put("playerBullets", "true");
        a.put("spawnInterval", "0.1");
        a.put("simultaneousBullets", "2");
        a.put("offsetXGap", "50");
        a.put("offsetXNoOfBullets", "2");
        data.attributes = a;

        spawner = new BulletSpawner(data);
        LevelManager.getInstance().addEntity(spawner);
        // Unlike the missile drones, this spawner hangs from the "main" bone rather than "shoot1".
        spawner.parentBone = (animation.renderer.skeleton.findBone("main"));
        spawner.createdAllObjects();
    }
}
