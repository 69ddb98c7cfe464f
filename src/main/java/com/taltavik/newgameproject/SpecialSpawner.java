/*
 * Spawns player power-ups at the player's current position. Each one is built as a MapObjectData
 * from string-valued property maps and handed to the LevelManager. spawnBooster is the entry
 * point: it lowercases the type and sends it to one of several paths, namely singleton shield and
 * magnet boosters, player-bound bullet spawners, a laser or drone object, a scripted airstrike, or
 * spawnDrone for any other name. Static state is shared across calls. currentBooster holds the
 * last booster object built, which updateCurrentBooster dismisses, and airstrikeCount tracks
 * airstrike missiles, raised here, lowered by decrementAirstrikeCount and zeroed by clearBoosters.
 */
package com.taltavik.newgameproject;

import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.menu.GameplayView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import drone.AutoHealDrone;
import drone.ChaserDrone;
import drone.Drone;
import drone.MachineGunDrone;
import drone.OmniShootDrone;
import drone.RocketLauncherDrone;
import java.util.Collections;

public class SpecialSpawner {

    /**
     * Last booster object built by spawnBooster. It is reset to null at the start of every call,
     * so it stays null when a call only reactivated a booster, added a bullet spawner, ran an
     * airstrike or spawned a drone.
     */
    public static SimpleGameObject currentBooster;

    /**
     * Screen-fraction X positions for airstrike markers, filled once with 12 values and reshuffled
     * on each airstrike. The Y and delay lists are shuffled separately, so the X, Y and delay
     * pairings change between airstrikes.
     */
    public static ObjectList airstrikeXs = new ObjectList();
    public static ObjectList airstrikeYs = new ObjectList();
    public static ObjectList airstrikeDelays = new ObjectList();
    /**
     * Count of airstrike missiles spawned and not yet reported through decrementAirstrikeCount.
     * Each airstrike adds one per X entry, which is 12.
     */
    public static int airstrikeCount = 0;

    /**
     * Creates a drone at the player's position from a case-sensitive type name such as
     * "chaserDrone". An unrecognised name builds nothing, and nothing is added to the level.
     */
    public static void spawnDrone(String droneType) {
        MapObjectData data = new MapObjectData();
        Vector22 spawnPoint = GameplayView.gameWorld.getPlayer().position;
        float spawnX = spawnPoint.x;
        float spawnY = spawnPoint.y;

        ObjectMap jSONObject = new ObjectMap();
        jSONObject.put("position", "(" + spawnX + ", " + spawnY + " , " + GameplayView.gameWorld.getPlayer().drawOrder + "1 )");
        jSONObject.put("type", "gameObject");
        jSONObject.put("mapPath", MapObjectData.currentMapPath);
        jSONObject.put("scale", "(" + 1.0F + ", " + 1.0F + ", " + 1.0F + ")");
        jSONObject.put("rotation", "(0, 0, 0)");

        data.loadProperties(LevelManager.getInstance(), jSONObject);
        data.loadProperties(LevelManager.getInstance(), jSONObject);

        // Assigning attributes replaces whatever loadProperties left in that field, so the drone
        // starts with only the activate flag.
        ObjectMap jSONObject2 = new ObjectMap();
        jSONObject2.put("activate", "true");
        data.attributes = jSONObject2;

        Drone drone = null;
        switch (droneType) {

            case "machineGunDrone":
                drone = new MachineGunDrone(data);
                break;
            case "rocketLauncherDrone":
                drone = new RocketLauncherDrone(data);
                break;
            case "omniDrone":
                drone = new OmniShootDrone(data);
                break;
            case "chaserDrone":
                drone = new ChaserDrone(data);
                break;
            case "autoHealDrone":
                drone = new AutoHealDrone(data);
                break;

        }
        if (drone != null) {
            LevelManager.getInstance().addEntity(drone);
        }
    }

    /**
     * Builds a player BulletSpawner that fires one bullet of damage 2 within a 90-degree range at
     * a spawn interval of 0.3, then activates it and adds it to the level.
     */
    public static void spawnMachineGunSpawner() {
        MapObjectData data;
        data = new MapObjectData();

        ObjectMap jSONObject = new ObjectMap();
        jSONObject.put("position", "(" + GameplayView.gameWorld.getPlayer().position.x + ", " + GameplayView.gameWorld.getPlayer().position.y + " , 9.0)");
        jSONObject.put("name", "BulletSpawner_" + "machineGun" + "player");
        jSONObject.put("type", "gameObject");
        jSONObject.put("attributes", "");
        jSONObject.put("scale", "(0.3, 0.3, " + 0.3 + ")");
        jSONObject.put("rotation", "(0, 0, 0)");
        jSONObject.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");

        data.loadProperties(LevelManager.getInstance(), jSONObject);

        // Every attribute value is stored as text, so numbers are concatenated with "" first. For
        // example, "" + 0.3 gives "0.3".
        ObjectMap jSONObject2 = new ObjectMap();
        jSONObject2.put("activate", "true");
        jSONObject2.put("angleRange", "90");
        jSONObject2.put("animation", "playerBullet" + 20);
        jSONObject2.put("bulletDamage", "" + 2);
        jSONObject2.put("bulletSpeedRange", "" + 35);
        jSONObject2.put("isAdditiveAnim", "false");
        jSONObject2.put("parentBone", "shootBone");
        jSONObject2.put("playerBullets", "true");
        jSONObject2.put("spawnInterval", "" + 0.3);
        jSONObject2.put("simultaneousBullets", "" + 1);
        jSONObject2.put("offsetXGap", "" + 0);
        jSONObject2.put("offsetXNoOfBullets", "" + 0);

        data.attributes = jSONObject2;

        BulletSpawner bulletSpawner = new BulletSpawner(data);
        // The parentBone attribute only names the bone. Here the spawner gets the player's actual
        // shootBone object, and this must happen before createdAllObjects and activate run.
        bulletSpawner.parentBone = GameplayView.gameWorld.getPlayer().shootBone;
        bulletSpawner.createdAllObjects();
        bulletSpawner.activate();
        LevelManager.getInstance().addEntity(bulletSpawner);
    }

    /**
     * Follows the same build, attach and activate sequence as spawnMachineGunSpawner, but sets up
     * omnidirectional fire: six simultaneous bullets over 360 degrees at speed 30 with a spawn
     * interval of 2.
     */
    public static void spawnOmniSpawner() {
        MapObjectData data = new MapObjectData();

        ObjectMap jSONObject = new ObjectMap();
        jSONObject.put("position", "(" + GameplayView.gameWorld.getPlayer().position.x + ", " + GameplayView.gameWorld.getPlayer().position.y + " , 9.0)");
        jSONObject.put("name", "BulletSpawner_" + "Omni" + "Player");
        jSONObject.put("type", "gameObject");
        jSONObject.put("attributes", "");
        jSONObject.put("scale", "(0.3, 0.3, " + 0.3 + ")");
        jSONObject.put("rotation", "(0, 0, 0)");
        jSONObject.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");

        data.loadProperties(LevelManager.getInstance(), jSONObject);
        ObjectMap jSONObject2 = new ObjectMap();
        jSONObject2.put("activate", "true");
        jSONObject2.put("angleRange", "360");
        jSONObject2.put("animation", "playerBullet" + 66);
        jSONObject2.put("bulletDamage", "" + 2);
        jSONObject2.put("bulletSpeedRange", "" + 30);
        jSONObject2.put("isAdditiveAnim", "false");
        jSONObject2.put("parentBone", "shootBone");
        jSONObject2.put("playerBullets", "true");
        jSONObject2.put("spawnInterval", "" + 2);
        jSONObject2.put("simultaneousBullets", "" + 6);
        jSONObject2.put("offsetXGap", "" + 0);
        jSONObject2.put("offsetXNoOfBullets", "" + 0);
        jSONObject2.put("omnidirectionalShoot", "true");
        jSONObject2.put("maxNoOfBullets", "" + -1);

        data.attributes = jSONObject2;

        final BulletSpawner bulletSpawner = new BulletSpawner(data);
        bulletSpawner.parentBone = GameplayView.gameWorld.getPlayer().shootBone;
        bulletSpawner.createdAllObjects();
        bulletSpawner.activate();
        LevelManager.getInstance().addEntity(bulletSpawner);
    }

    /**
     * Returns the booster object built by this call, or null for reactivations, bullet spawners,
     * airstrikes and the default drone path. New magnet and shield objects are added to the level
     * and made children of the player.
     */
    public static SimpleGameObject spawnBooster(String boosterType) {
        currentBooster = null;
        MapObjectData data = new MapObjectData();
        Vector22 vector22 = GameplayView.gameWorld.getPlayer().position;
        float x = vector22.x;
        float y = vector22.y;
        ObjectMap jSONObject = new ObjectMap();
        // The id from PlatformService.nextUniqueId is appended to the name, as in
        // BoosterVariant_magnet_<id>.
        jSONObject.put("name", "BoosterVariant_" + boosterType + "_" + PlatformService.nextUniqueId());
        jSONObject.put("position", "(" + (x) + ", " + (y) + " , 9.0)");
        jSONObject.put("type", "gameObject");
        jSONObject.put("mapPath", MapObjectData.currentMapPath);
        jSONObject.put("scale", "(" + 1.0F + ", " + 1.0F + ", " + 1.0F + ")");
        jSONObject.put("rotation", "(0, 0, 270)");

        data.loadProperties(LevelManager.getInstance(), jSONObject);
        ObjectMap jSONObject2 = new ObjectMap();
        jSONObject2.put("activate", "true");
        data.attributes = jSONObject2;


        // The type is lowercased so that "Magnet" or "machineGun" still match. The default branch
        // passes the original casing on to spawnDrone.
        switch (boosterType.toLowerCase()) {
            case "magnet":
                // An existing magnet is reactivated instead of a second one being created. That
                // leaves currentBooster null for the call.
                if (CoinMagnet.getInstance() != null) {
                    CoinMagnet.getInstance().reactivate();
                } else {
                    currentBooster = new CoinMagnet(202020, data);
                    currentBooster.resourceKey = "magnet";
                    LevelManager.getInstance().addEntity(currentBooster);
                    GameplayView.gameWorld.getPlayer().addChild(currentBooster);
                }
                break;
            case "shield":
                if (ShieldObject.getInstance() != null) {
                    ShieldObject.getInstance().reactivate();
                } else {
                    currentBooster = new ShieldObject(303030, data);
                    currentBooster.resourceKey = "shield";
                    LevelManager.getInstance().addEntity(currentBooster);
                    GameplayView.gameWorld.getPlayer().addChild(currentBooster);
                }
                break;
            case "laser":
                currentBooster = new LaserWeapon(404040, data);
                currentBooster.resourceKey = "laser";

                break;
            case "machinegun":
                spawnMachineGunSpawner();
                break;
            case "omnigun":
                spawnOmniSpawner();
                break;
            case "drone1":
                currentBooster = new DroneObject(505050, data);
                break;
            case "drone2":
                currentBooster = new DroneObject(606060, data);
                break;
            case "airstrike":
                // The lists are filled only when empty, so their values persist across airstrikes
                // and only their order changes.
                if (airstrikeXs.size() == 0) {
                    airstrikeXs.add(0.4f);
                    airstrikeXs.add(0.3f);
                    airstrikeXs.add(0.7f);
                    airstrikeXs.add(0.5f);
                    airstrikeXs.add(0.6f);
                    airstrikeXs.add(0.2f);

                    airstrikeXs.add(0.7f);
                    airstrikeXs.add(0.5f);
                    airstrikeXs.add(0.6f);
                    airstrikeXs.add(0.2f);
                    airstrikeXs.add(0.3f);
                    airstrikeXs.add(0.2f);
                }
                Collections.shuffle(airstrikeXs.items);
                if (airstrikeYs.size() == 0) {
                    airstrikeYs.add(0.1f);
                    airstrikeYs.add(0.3f);
                    airstrikeYs.add(0.8f);
                    airstrikeYs.add(0.5f);
                    airstrikeYs.add(0.2f);
                    airstrikeYs.add(0.4f);

                    airstrikeYs.add(0.8f);
                    airstrikeYs.add(0.7f);
                    airstrikeYs.add(0.3f);
                    airstrikeYs.add(0.4f);
                    airstrikeYs.add(0.8f);
                    airstrikeYs.add(0.4f);
                }
                Collections.shuffle(airstrikeYs.items);
                if (airstrikeDelays.size() == 0) {
                    airstrikeDelays.add(0.5f);
                    airstrikeDelays.add(0.7f);
                    airstrikeDelays.add(0.2f);
                    airstrikeDelays.add(1.0f);
                    airstrikeDelays.add(1.2f);
                    airstrikeDelays.add(0.5f);

                    airstrikeDelays.add(0.2f);
                    airstrikeDelays.add(1.0f);
                    airstrikeDelays.add(1.4f);
                    airstrikeDelays.add(0.5f);
                    airstrikeDelays.add(0.7f);
                    airstrikeDelays.add(0.2f);
                }
                Collections.shuffle(airstrikeDelays.items);
                // Spawns one marker missile per X entry, scaling each fraction by the screen size
                // before converting it to world space. For example, 0.4 on a 1280-pixel-wide
                // screen gives screen X 512 before GeometryUtils.toWorldX. Index i also reads the
                // Y and delay lists, which hold 12 entries like the X list.
                for (int i = 0; i < airstrikeXs.size(); i++) {
                    MarkerMissleManager.getInstance().spawn(GeometryUtils.toWorldX((float) GameManager.screenWidth * (Float) airstrikeXs.get(i)),
                            GeometryUtils.toWorldY((float) GameManager.screenHeight * (Float) airstrikeYs.get(i)), false, (Float) airstrikeDelays.get(i));
                    airstrikeCount += 1;
                }
                break;
            default:
                spawnDrone(boosterType);
                break;
        }
        return currentBooster;
    }

    /**
     * Releases the shield and magnet singletons and zeroes the pending airstrike count.
     */
    public static void clearBoosters() {
        ShieldObject.release();
        CoinMagnet.release();
        airstrikeCount = 0;
    }

    /**
     * Floors the count at zero, so reports that arrive after clearBoosters has reset the count
     * cannot drive it negative.
     */
    public static void decrementAirstrikeCount() {
        airstrikeCount--;
        if (airstrikeCount < 0) {
            airstrikeCount = 0;
        }
    }

    public static void updateCurrentBooster() {
        // currentBooster is null after reactivations, gun spawns, airstrikes and drone spawns, so
        // in those cases this method does nothing.
        if (currentBooster != null) {
            // Ends only the most recently returned booster, since a later spawnBooster call
            // replaces or clears currentBooster.
            currentBooster.dismiss();
        }
    }
}
