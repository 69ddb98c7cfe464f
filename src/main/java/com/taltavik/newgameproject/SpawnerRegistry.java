/*
 * Loads the playerGuns map, collects its BulletSpawner objects and groups them by their namespace
 * attribute, keeping the "default" group in defaultSpawners and the other groups in
 * spawnersByNamespace. loadSpawners must run before getSpawners or getString, which read the lists
 * it builds and the shuffle bag over the non-default namespace names.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ShuffleBag;
import app.core.ObjectMap;
import app.core.ObjectList;

public class SpawnerRegistry {
    public static ObjectList defaultSpawners;

    public static ObjectMap spawnersByNamespace;
    public static ObjectMap cache = new ObjectMap();
    public static ShuffleBag stringSource;

    public static void clearDefault(){
        defaultSpawners = null;
    }
    public static ObjectList getSpawners(String namespace) {
        // Returns null for a namespace with no spawners, and for "default" after clearDefault has
        // run.
        return namespace.equals("default") ? defaultSpawners : (ObjectList) spawnersByNamespace.get(namespace);
    }

    public static String getString() {
        // Draws a non-default namespace name from the shuffle bag built in loadSpawners.
        return (String) stringSource.next();
    }

    public static LevelManager gameManager;

    public static void loadSpawners() {
        LevelManager.tempEntities = null;
        gameManager = LevelManager.createInstance();
        String levelName = "maps/playerGuns/playerGuns.map";
        gameManager.load(0x66, new String[]{levelName}, null, ".tex", "gameData", new LevelObjectLoader());
        ObjectList spawners = new ObjectList();
        for (int i = 0; i < gameManager.gameObjects.count(); i++) {
            AnimatedGameObject gameObject = (AnimatedGameObject) gameManager.gameObjects.get(i);
            // Every object selected by name must be a BulletSpawner, because the loop below casts
            // each one.
            if (gameObject.name.contains("BulletSpawner")) {
                spawners.add(gameObject);
            }
        }

        spawnersByNamespace = new ObjectMap();
        ObjectList loadedDefaults = null;

        for (int i = 0; i < spawners.size(); i++) {
            BulletSpawner bulletSpawner = (BulletSpawner) spawners.get(i);
            String namespace = (String) bulletSpawner.entityMapInfo.attributes.get("namespace");
            // Spawners with no namespace attribute are skipped.
            if (namespace != null) {
                ObjectList namespaceSpawners = namespace.equals("default") ? loadedDefaults : (ObjectList) spawnersByNamespace.get(namespace);
                // A list is created on the first spawner of a namespace; only non-default lists are stored in the map.
                // The "default" list is kept locally while loading and published to defaultSpawners.
                if (namespaceSpawners == null) {
                    namespaceSpawners = new ObjectList();
                }
                namespaceSpawners.add(bulletSpawner);
                if (!namespace.equals("default")) {
                    spawnersByNamespace.put(namespace, namespaceSpawners);
                    if (LevelManager.tempEntities == null) {
                        LevelManager.tempEntities = new ObjectMap();
                    }
                    // Non-default spawners are also registered in tempEntities under their name
                    // plus namespace; for example, a spawner named A in namespace x is keyed "Ax".
                    LevelManager.tempEntities.put(bulletSpawner.name + namespace, bulletSpawner);
                } else {
                    loadedDefaults = namespaceSpawners;
                    defaultSpawners = namespaceSpawners;
                }
            }
        }
        // Objects are created only after grouping, and the registry then drops its reference to
        // the level manager.
        gameManager.createAllObjects();
        stringSource = new ShuffleBag(spawnersByNamespace.keys());
        gameManager = null;
    }
}
