/*
 * Builds game entities from a level's map object records and registers them in the shared
 * LevelManager lists and name tables, as a WaveListener. onSpawn, onEvent and onStateChange each
 * turn the raw ObjectMap into a fresh MapObjectData. They then pick what to build by testing
 * substrings of the upper-cased object name, or the event name or object type, and the first match
 * wins. Entities from createEntity either wait in the wave tables, when they carry a parentWave
 * attribute, or go straight into the scene. onEntityAdded replaces a MovingPlatform of subType
 * "moving" with a SpinningEntity. LevelManager.namedEntities is a static map that every path here
 * writes into.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GeometryUtils;
import app.entities.MovingPlatform;
import app.entities.SpinningEntity;
import app.entities.SpineLoader;
import app.bullet.CollisionGrid;
import app.enemy.CustomBullet;
import cinematic.Cinematic;
import cinematic.CinematicManager;
import collision.Collider2;
import app.controls.InputManager;
import debug.Debug;
import app.enemies.EnemyBase;
import enemies.SniperMarkerCreator;
import app.menu.GameplayView;
import app.gameobjects.ExplosiveObject;
import gameobjects.HoverBoard;
import app.gameobjects.PlayerCharacter;
import app.mission.ButtonActionTutorial;
import app.mission.ClaimPanel;
import app.mission.GUIEntity;
import gui.LootCrateDisplay;
import gui.SideMissionSpot;
import gui.SkillDisplay;
import app.nodes.MusicNode;
import app.nodes.SoundNode;
import app.store.ActionButton;
import app.store.ButtonEntity;
import app.store.LevelButton;
import app.store.MainMenuButton;
import app.store.MultiStateButton;
import app.store.ToggleButton;
import shop.ConfirmationButton;
import app.items.ItemButton;
import app.buttons.BuildButton;
import app.buttons.UpgradeButton;
import app.storelevel.StoreLevel;
import app.config.PickupObject;
import app.entity.SimpleStatEntity;
import app.entity.SkillStatEntity;
import laser.LaserNode;
import com.taltavik.newgameproject.GameConstants;
import app.levelselect.LevelNode;
import spawn.SpawnPointPlayer;
import camera.CameraAutoScroll;
import camera.CameraNode;
import app.core.ObjectMap;
import app.core.ObjectIterator;
import app.core.TextResourceLoader;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.WaveListener;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CameraSwitchController;
import com.taltavik.gamemanager.ExplosionSpawner;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SlowMoDrawOrder;
import com.taltavik.gamemanager.SystemEntity;
import com.taltavik.gamemanager.Utility;
import app.core.PlatformService;

public class LevelObjectLoader implements WaveListener
{
    public int loadCount = 0;
    @Override
    public void onSpawn(LevelManager levelManager, ObjectMap spawnPointData) {
        MapObjectData info = new MapObjectData();



        // loadProperties fills every field read below, including the lowEndDevice flag, so it must
        // run before the flag check.
        info.loadProperties(levelManager,spawnPointData);
        // Objects flagged for low-end devices are dropped before anything is built or registered,
        // so no table ever sees them.
        if(info.lowEndDevice)
            return; //do not load this item


        // Entities that createEntity registers itself, or does not recognise, come back as null
        // and are ignored there.
        addToWaveOrScene(levelManager,info);
    }

    @Override
    public void onEntityAdded(LevelManager levelManager, GameEntity entity) {
        if (entity instanceof SystemEntity) {
        }
        if (entity instanceof MovingPlatform) {
            MovingPlatform currentTransformPlatform = (MovingPlatform) entity;
            // The cast means a non-String subType value throws ClassCastException instead of being
            // skipped.
            String subType = (String) currentTransformPlatform.entityMapInfo.attributes.get("subType");
            //loading and setting speed
            if (subType != null) {
                // The match ignores case, so "Moving" also converts the platform; any other
                // subType leaves it as it was added.
                if (subType.equalsIgnoreCase("moving")) {
                    createMovingNode(levelManager, currentTransformPlatform);
                }
            }
        }
    }

    @Override
    public void onEvent(LevelManager levelManager, ObjectMap entityData, String eventName) {
        MapObjectData info = new MapObjectData();
        info.loadProperties(levelManager,entityData);
        // The name is upper-cased once, and each test upper-cases its literal, so every match
        // below is a case-insensitive substring test. Branch order decides ties: a name holding
        // both "cameraBound" and "Switch" takes the first branch and builds nothing.
        String entityName =  info.name.toUpperCase();

        if (entityName.contains("cameraBound".toUpperCase())) {
            // camera bound objects are not handled here
        } else if (entityName.contains("TestConvex".toUpperCase())) {
            // Both strings are split on "),(" before parsing, so the vertex and edge lists must be
            // written as parenthesised tuples joined that way.
            Utility.testConvexity(GeometryUtils.convexHullMesh(
                    GeometryUtils.parseFloatMatrix(GeometryUtils.splitByDelimiter((String) entityData.get("vertices"), "),(")),
                    GeometryUtils.parseFloatMatrix(GeometryUtils.splitByDelimiter((String) entityData.get("edges"), "),("))));
        } else if (entityName.contains("LevelAnimation".toUpperCase())) {
            GeometryUtils.parseFloatVector((String) entityData.get("scale"));
        } else if (entityName.contains("LevelSelectArea".toUpperCase())) {
            // The bounds string must hold at least four numbers, or the reads below throw
            // ArrayIndexOutOfBoundsException.
            float[] args = GeometryUtils.parseFloatVector((String) entityData.get("bounds"));
            float drawX = args[0];
            float drawY = args[1];
            float boundWidth = args[2];
            float boundHeight = args[3];

            // Each bound is offset by the object position, so the third and fourth numbers act as
            // the far corner rather than a size. Position (100,50) with bounds (10,20,40,30) gives
            // x 110 to 140 and y 70 to 80.
            float locX = drawX + info.position[0];
            float locY = drawY + info.position[1];
            float sizeX = boundWidth + info.position[0];
            float sizeY = boundHeight + info.position[1];

            // levelID must be an integer string; if it is missing or not numeric, Integer.parseInt
            // throws NumberFormatException.
            int id = Integer.parseInt((String) info.attributes.get("levelID"));
            LevelNode lArea = new LevelNode(info, id, locX, sizeX, locY, sizeY);
            GameConstants.levelSelectAreas.add(lArea);
            // Unlike the other branches, this registers under the upper-cased name, so lookups
            // must use that form.
            LevelManager.namedEntities.put(entityName, lArea);
        } else if (info.type.equalsIgnoreCase("camNode")) {
            if (entityName.contains("TeleportNode".toUpperCase()))
                CameraNode.createTeleportNode(info.position, entityData);
            else if (entityName.contains("LevelSelectNode".toUpperCase()))
                CameraNode.createLevelSelectNode(info.position, entityData);
            else
                CameraNode.createNode(info.position, entityData);
        } else if (info.type.equalsIgnoreCase("camRect")) {
            CameraNode.createRect(info.position, entityData);
        } else if (entityName.contains("Switch".toUpperCase())) {
            createSwitch(levelManager, info);
        } else if (GeometryUtils.sameTextIgnoreCase(eventName, "soundNode")) {
            SoundNode soundNode = new SoundNode(info);
            LevelObjectLoader.registerEntity(levelManager, soundNode, info.name);
        } else if (GeometryUtils.sameTextIgnoreCase(eventName, "musicNode")) {
            MusicNode soundNode = new MusicNode(info);
            LevelObjectLoader.registerEntity(levelManager, soundNode, info.name);
        } else if (eventName.equalsIgnoreCase("cinematicNode") || entityName.contains("animation_Node".toUpperCase()) || entityName.contains("Cinematic_Node".toUpperCase())) {

            // Cinematics go to CinematicManager and namedEntities only, not to allEntities.
            Cinematic cinematic = new Cinematic(info.name, info.position, info.bounds, info.attributes, levelManager, info);
            CinematicManager.register(cinematic);
            LevelManager.namedEntities.put(info.name, cinematic);
        }
    }

    @Override
    public void onMessage(Collider2 controllerData, ObjectMap messageData) {

    }

    public final GameEntity createEnemyCustomAnim(LevelManager levelManager, MapObjectData info){
        GameEntity instance = null;
        // Only names containing enemyCustomAnim produce an instance. Other names that reached this
        // method through the "Enemy" test in createEntity return null and are dropped.
        if (info.name.toUpperCase().contains("enemyCustomAnim".toUpperCase())) {
            instance = LevelManager.getInstance().createEnemyCustomAnimation(info.properties);
        }
        if (instance != null) {
            instance.create();
            // The cast requires the created instance to be an EnemyBase, otherwise
            // ClassCastException.
            levelManager.soundEntities.add((EnemyBase) instance);
        }
        return instance;


    }


    public final void addToWaveOrScene(LevelManager levelManager,MapObjectData info){
        GameEntity entity = createEntity(levelManager,info);

        if(entity == null)
            return;

        // Wave children are only recorded by name, with their game object in spawnEntities. They
        // are not added to allEntities or gameObjects here.
        if(entity.entityMapInfo.attributes.containsKey("parentWave")) {
            LevelManager.namedEntities.put(entity.entityMapInfo.name, entity);
            LevelManager.spawnEntities.put(entity.entityMapInfo.name, entity.gameObject);
        }else{
            addEntityWithGameObject(levelManager, entity, info.name, info.attributes);
        }
    }





    /**
     * Builds a synthetic map record and feeds it through onSpawn, so the object gets the same
     * low-end filtering, name dispatch and wave handling as one read from a level.
     */
    public void spawnGameObject(LevelManager levelManager,String animationPackName,float x, float y) {
        // The third coordinate is fixed at 15; x 2.5 and y 4 give the position "(2.5,4.0,15)".
        String values = x + "," + y + ",15";
        ObjectMap eData = new ObjectMap();
        eData.put("name", animationPackName);
        eData.put("rotation", "(0,0,0");
        eData.put("bounds", "(-30,-30,30,30)");
        eData.put("scale", "(1,1,1");

        String attributes = "";
        // A .csv pack is flattened into "key=value;" pairs and the trailing semicolon is cut, so
        // keys a=1 and b=2 become "a=1;b=2". A CSV with no entries reaches substring with an end
        // of -1 and throws.
        if (animationPackName.endsWith(".csv")) {
            ObjectMap data = TextResourceLoader.loadProperties(animationPackName);
            ObjectIterator iterator = data.keyIterator();

            while (iterator.next()) {
                attributes += (String) iterator.current() + "=" + (String) data.get((String) iterator.current()) + ";";
            }
            eData.put("attributes", attributes.substring(0, attributes.length() - 1));
        } else {
            eData.put("attributes", attributes);
        }


        eData.put("position", "(" + values + ")");
        eData.put("type", "gameObject");

        onSpawn(levelManager, eData);

    }

    /******************************** Global functions *************************************/

    /**
     * Add game object to the levelManager.
     */
    public static void addGameObject(LevelManager levelManager, AnimatedGameObject gameObject) {
        levelManager.gameObjects.add(gameObject);
    }

    /**
     * Registers the entity to allEntities list and, if a name is given, to namedEntities.
     */
    public static void registerEntity(LevelManager levelManager, GameEntity entity, String name) {
        // Entities go to allEntities here, while addEntityToScene uses pendingEntities instead.
        levelManager.allEntities.addItem(entity);
        if (name != null)
            LevelManager.namedEntities.put(name, entity);
    }

    /**
     * Adds the bullet to the given collision grid and, if a name is given, to namedEntities.
     */
    public static void registerNamedObject(CollisionGrid collisionGrid, CustomBullet bullet, String name) {
        collisionGrid.getSourceEntities().add(bullet);
        if (name != null)
            LevelManager.namedEntities.put(name, bullet);
    }

    /**
     * Adds an object to scene which will be available in namedEntities as well
     */
    public static void addEntityToScene(LevelManager levelManager, GameEntity object, String name, ObjectMap data) {
        // Unlike registerEntity, the name is stored without a null check.
        LevelManager.namedEntities.put(name, object);
        levelManager.pendingEntities.addItem(object);

        // Entities without a game object are still named and queued; only the gameObjects list is
        // skipped.
        AnimatedGameObject gameObject = object.gameObject;
        if (gameObject != null)
            levelManager.gameObjects.add(gameObject);
    }


    /**
     * Does the same as addEntityToScene, but adds to allEntities instead of pendingEntities.
     */
    public static void addEntityWithGameObject(LevelManager levelManager, GameEntity entity,
                                                  String name, ObjectMap data) {
        LevelManager.namedEntities.put(name, entity);
        levelManager.allEntities.addItem(entity);

        AnimatedGameObject gameObject = entity.gameObject;
        if (gameObject != null)
            levelManager.gameObjects.add(gameObject);

    }

    public static void registerGlobalNamedObject(LevelManager levelManager, CustomBullet newObject, String name) {

        // Uses the singleton grid, not one owned by the given level manager.
        CollisionGrid.getInstance().getSourceEntities().add(newObject);

        if (name != null)
            LevelManager.namedEntities.put(name, newObject);
    }


    /**
     * Registers the entity to allEntities list and adds the game object for this entity to gameObjects list.
     */
    public static void registerEntityAndGameObject(LevelManager levelManager, GameEntity entity, String name) {
        registerEntity(levelManager, entity, name);
        // The entity itself must be an AnimatedGameObject, as PlayerCharacter is when createEntity
        // calls this, or the cast throws.
        addGameObject(levelManager, (AnimatedGameObject) entity);
    }
    /**************************** End Of Global functions ***********************************/

    public final GameEntity createSwitch(LevelManager levelManager, MapObjectData info) {
        GameEntity obj = null;

        obj = new Switch_v2(info);

        // Both branches register the switch in the scene at once. A wave switch is also recorded
        // in spawnEntities, unlike the wave children in addToWaveOrScene, which stay out of the
        // scene.
        if(obj.entityMapInfo.attributes.containsKey("parentWave")) {
            addEntityWithGameObject(levelManager, obj, info.name, info.attributes);
            LevelManager.spawnEntities.put(obj.entityMapInfo.name, obj.gameObject);
        }else{
            addEntityWithGameObject(levelManager, obj, info.name, info.attributes);
        }


        ((Switch_v2) obj).onCreate();

        // The switch is returned only after onCreate has run, and it is already registered by
        // then.
        return obj;
    }

    @Override
    public void onStateChange(LevelManager levelManager, ObjectMap entityData, String entityName) {
        MapObjectData info = new MapObjectData();
        // Only the animated button name is compared exactly, and against upper case, so a caller
        // must pass it upper-cased to use loadSpriteAttachment.
        if (!entityName.equals("GUI_Button_Animated".toUpperCase()))
            info.loadProperties(levelManager,entityData);
        else
            info.loadSpriteAttachment(levelManager,entityData);

        // Returns null for names it does not build, such as GUI_Text, and those are then ignored.
        GameEntity entity = createGuiElement(levelManager, info, entityName);
        if (entity instanceof ButtonEntity) {
            ButtonEntity btn = (ButtonEntity) entity;
            // Buttons also go into activeEntities, on top of the common registration below.
            levelManager.activeEntities.addItem(btn);
        }
        if (entity != null) {
            addEntityWithGameObject(levelManager, entity, info.name, info.attributes);
            // create runs only after the entity is registered.
            entity.create();
        }
    }

    public final GameEntity createGuiElement(LevelManager levelManager, MapObjectData info, String name) {
        GUIEntity guiElement = null;

        // The folder of mapPath becomes the mapDataPath attribute: "levels/menu/main.map" gives
        // "levels/menu". A mapPath with no "/" makes lastIndexOf return -1, and substring throws.
        info.attributes.put("mapDataPath", info.mapPath.substring(0, info.mapPath.lastIndexOf("/")));

        // Checked before GUI_Button, because every animated button name also contains "GUI_BUTTON"
        // and would otherwise become an ActionButton.
        if (name.toUpperCase().contains("GUI_Button_Animated".toUpperCase())) {
            SpineLoader spineNode = LevelManager.getInstance().loadSpriteImage(info.attachedSpinePath, info.mapPath);
            // The mere presence of shopCategory selects the main-menu button; its value is not
            // read.
            boolean menuButton = info.attributes.containsKey("shopCategory");
            if (menuButton)
                guiElement = new MainMenuButton(spineNode, info,
                        2, 1006);
            else
                guiElement = new LevelButton(spineNode, info,
                        2, 1006);
        } else if (name.toUpperCase().contains("GUI_Button".toUpperCase())) {
            guiElement = new ActionButton(info, 1, 1001);
        } else if (name.toUpperCase().contains("GUI_Toggle_Button".toUpperCase())) {

            guiElement = new ToggleButton(info, 1, 1002);
        } else if (name.toUpperCase().contains("GUI_Text")) {
            // text elements are not created here
        } else if (name.toUpperCase().contains("GUI_MultiStateButton".toUpperCase())) {
            // The MultiStateButton family returns straight away. A non-null subType not listed
            // below falls out of the chain and leaves guiElement null.
            String buttonType = (String) info.attributes.getOrDefault("subType", null);
            if (buttonType == null)
                return new MultiStateButton(info, 1, 1005);
            else if (buttonType.equals("upgrades"))
                return new UpgradeButton(info, 1, 1003);
            else if (buttonType.equals("confirmationButton"))
                return new ConfirmationButton(info, 1, 1004);
            else if (buttonType.equals("purchaseAndUnlock"))
                return new BuildButton(info, 1, 1004);
            else if (buttonType.equals("equip")) {
                return new ItemButton(info, 1, 1008);
            }
        } else if (name.toUpperCase().contains("GUI_Button_Animated")) {

        } else if (name.toUpperCase().contains("GUI_Toggle_Button_Animated")) {

        } else if (name.toUpperCase().contains("GUI_Bar".toUpperCase())) {

            // The length of the bounds array alone decides which stat entity is built.
            if (info.bounds.length <= 3) {
                return new SimpleStatEntity(info);
            } else {
                return new SkillStatEntity(info);
            }
        }
        return guiElement;
    }

    /**
     * The first matching substring wins, so order matters. "waveCounter" is tested before "wave"
     * so it never becomes a Wave, and "smallHealthBar" comes before "health" so it is not a
     * pickup. The player, Wave_Manager, wave, SpawnPoint, Switch, parachute and ObjectSpawner
     * branches register their objects themselves and leave obj null, so addToWaveOrScene does not
     * register them twice.
     */
    public GameEntity createEntity(LevelManager levelManager, MapObjectData info)
    {
        GameEntity obj = null;
        if (info.name.toUpperCase().contains("EmptyObject".toUpperCase())) {

            obj = new PathMover(info);
        } else if (info.name.toUpperCase().contains("BulletSpawner".toUpperCase())) {
            obj = new BulletSpawner(info);
        } else if (info.name.toUpperCase().contains("checkPoint".toUpperCase())) {
            obj = new Checkpoint(info);
        } else if (info.name.toUpperCase().contains("dailyPackDisplay".toUpperCase())) {
            obj = new ClaimPanel(info);
        } else if (info.name.toUpperCase().contains("menuLootCrateDisplay".toUpperCase())) {
            obj = new LootCrateDisplay(info);
        } else if (info.name.toUpperCase().contains("smallHealthBar".toUpperCase())) {
            obj = new SmallHealthBar(info);
        } else if (info.name.toUpperCase().contains("skillDisplayObject".toUpperCase())) {
            obj = new SkillDisplay(info);
        } else if (info.name.toUpperCase().contains("sideMissionSpot".toUpperCase())) {
            obj = new SideMissionSpot(info);
            obj.name = info.name;
            // Side mission spots are also kept in a global list, with their name copied over from
            // the map record.
            GameConstants.sideMissionSpots.add(obj);
        } else if (info.name.toUpperCase().contains("SpawnPointPlayer".toUpperCase())) {
            obj = new SpawnPointPlayer(info);

        } else if (info.name.toUpperCase().contains("scrollObjectParent".toUpperCase())) {
            obj = new StoreLevel(info);

        } else if (info.name.toUpperCase().contains("guiGlobalAction".toUpperCase())) {
            obj = new ButtonActionTutorial(info);

        } else if (info.name.toUpperCase().contains("CustomVFX".toUpperCase())) {
            obj = new CustomVfxObject(info);

        } else if (info.name.toUpperCase().contains("DamagingObject".toUpperCase())) {
            obj = new DamagingObject(info);

        } else if (info.name.toUpperCase().contains("Enemy".toUpperCase())) {

            obj = createEnemyCustomAnim(levelManager, info);

        } else if (info.name.toUpperCase().contains("player".toUpperCase()) && !info.name.toUpperCase().contains("spawnPoint".toUpperCase())) {
            Debug.log("player found");
            // No player is built when the first map path contains "playerGuns".
            if (levelManager.mapPaths[0].contains("playerGuns"))
                return null;

            PlayerCharacter player;
            player = new PlayerCharacter(info);
            // The player is set up in a fixed order: create, reset, applyAttributes,
            // initDrawOrder, setLayer, register its visuals, add to the world, register, bind
            // input, then finishInit last.
            player.create();
            player.reset();
            player.applyAttributes(info, true);
            player.initDrawOrder();
            player.setLayer(1);
            // A random suffix gives each player's visual entity its own key in namedEntities.
            LevelObjectLoader.registerEntity(LevelManager.getInstance(), player.visualEntity, "slowMoVisuals." + PlatformService.randomInt());
            GameplayView.gameWorld.add(player);
            LevelObjectLoader.registerEntityAndGameObject(levelManager, player, info.name);
            InputManager.setListenerFor(player, player.playerIndex);
            player.finishInit();
        } else if (info.name.toUpperCase().contains("Wave_Manager".toUpperCase())) {
            WaveManager manager = new WaveManager(info);
            manager.create();
            LevelObjectLoader.registerEntity(levelManager, manager, info.name);
            levelManager.gameObjects.add(manager);
        }

        else if (info.name.toUpperCase().contains("AdditiveObjectManager".toUpperCase())) {
            obj = new DrawOrderObject(info);
        }else if (info.name.toUpperCase().contains("FormationAttack".toUpperCase())) {
            // When formations are disabled, obj stays null and nothing is registered.
            if (!GameConfigManager.formationDisabled)
                obj = new FormationAttack(info);
        } else if (info.name.toUpperCase().contains("GlobalObject".toUpperCase())) {
            // A shared instance is returned, so several GlobalObject records resolve to the same
            // controller.
            obj = CameraSwitchController.getInstance(info);
        } else if (info.name.toUpperCase().contains("laserNode".toUpperCase())) {

            // A laser node is built only when no level is current or the current level has fewer
            // than 5 difficulty stars.
            if (com.taltavik.newgameproject.LevelManager.getCurrentLevel() == null || com.taltavik.newgameproject.LevelManager.getCurrentLevel().difficulty < 5)
                obj = new LaserNode(info);
        } else if (info.name.toUpperCase().contains("directionPointer".toUpperCase())) {
            obj = new DirectionPointer(info);
        } else if (info.name.toUpperCase().contains("bombSite".toUpperCase())) {
            obj = new BombSite(info);
        } else if (info.name.toUpperCase().contains("slowMoDrawOrder".toUpperCase())) {
            obj = new SlowMoDrawOrder(info);
        } else if (info.name.toUpperCase().contains("waveCounter".toUpperCase())) {

        } else if (info.name.toUpperCase().contains("wave".toUpperCase())) {
            Wave wave = new Wave(info);
            // Waves are kept only in waveEntities and are not added to allEntities.
            LevelManager.waveEntities.put(info.name, wave);
        } else if (info.name.toUpperCase().contains("SpawnPoint".toUpperCase()) && !info.name.toUpperCase().contains("player".toUpperCase())) {
            // A name holding both "player" and "SpawnPoint" but not "SpawnPointPlayer", such as
            // "PlayerSpawnPoint", is excluded here and by the player branch. It falls through to
            // the later tests.
            SpawnPoint spawnP = new SpawnPoint(info);
            LevelObjectLoader.registerEntity(levelManager, spawnP, info.name);
            // Spawn points are both registered as entities and indexed in spawnWaves under the
            // same name.
            LevelManager.spawnWaves.put(info.name, spawnP);
        } else if (PowerUp.isPowerUpName(info.name)) {
            // PowerUp.isPowerUpName decides this case, not a substring test, so its place in the
            // chain fixes which names reach it.
            obj = new PowerUp(info);
        } else if (info.name.toUpperCase().contains("SimpleObject".toUpperCase())) {
            obj = new CameraFollowFormation(info);
        } else if (info.name.toUpperCase().contains("TutorialMessage".toUpperCase())) {

            obj = new ControllerHintView(info);
        } else if (info.name.toUpperCase().contains("CameraObject".toUpperCase())) {
            obj = new CameraObject(info);
        } else if (info.name.toUpperCase().contains("HoverBoard".toUpperCase())) {
            obj = new HoverBoard(info);
        } else if (info.name.toUpperCase().contains("HelpText".toUpperCase())) {
            obj = new ExplosionSpawner(info);
        } else if (info.name.toUpperCase().contains("SniperMarkerCreator".toUpperCase())) {
            obj = new SniperMarkerCreator(info);
        } else if (info.name.toUpperCase().contains("SniperMarkerSingle".toUpperCase())) {
            obj = new MarkerMissle(2, info);
        } else if (info.name.toUpperCase().contains("RewardBasket".toUpperCase())) {
            obj = new SwitchTrigger(113, info);

        } else if (info.name.toUpperCase().contains("ExplosiveObject".toUpperCase())) {
            obj = new ExplosiveObject(421, info);
        } else if (info.name.toUpperCase().contains("DecorationTruck".toUpperCase())) {
            obj = new RideableVehicle(info);
        } else if (info.name.toUpperCase().contains("Switch".toUpperCase())) {
            // createSwitch registers the switch itself, so obj stays null.
            createSwitch(levelManager, info);
        } else if (info.name.toUpperCase().contains("CameraAutoScroll".toUpperCase())) {
            obj = new CameraAutoScroll(info);

        } else if (info.name.toUpperCase().contains("BubbleGenerator".toUpperCase())) {
            obj = new BubbleGene(info);

        } else if (info.name.toUpperCase().contains("HumanRescue".toUpperCase())) {
            obj = new PowerUpPickup(info);
        }else if(info.name.toUpperCase().contains("coin".toUpperCase()))
        {
            obj = new CoinPickup(info);
        }else if(info.name.toUpperCase().contains("health".toUpperCase()))
        {
            obj = new PickupObject(info);
        }
        else if (info.name.toUpperCase().contains("landMine".toUpperCase())) {
            obj = new WaterMine(info);

        } else if (info.name.toUpperCase().contains("parachute".toUpperCase())) {
            Parachute parachute = new Parachute(info);
            LevelObjectLoader.registerEntity(levelManager, parachute, info.name);
            levelManager.gameObjects.add(parachute);
        } else if (info.name.toUpperCase().contains("ObjectSpawner".toUpperCase())) {
            ObjectSpawner spawner = new ObjectSpawner(info);
            // The spawner is added to allEntities without a name, so it does not appear in
            // namedEntities.
            levelManager.allEntities.addItem(spawner);
            levelManager.gameObjects.add(spawner);
        } else if (info.name.toUpperCase().contains("TutorialPanel".toUpperCase())) {
            obj = new AirStrikeActivator(info);
        }


        return obj;

    }

    public final void createMovingNode(LevelManager levelManager, MovingPlatform currentTransformPlatform) {
        // Every attribute is read as a string with a default: start angle 0, destination 360,
        // angular velocity 0, speed 0, path type loop, stop timer 0 and one stop division.
        // rotationType has no default.
        String startAngle = (String) currentTransformPlatform.entityMapInfo.attributes.getOrDefault("startAngle", "0");
        String endAngle = (String) currentTransformPlatform.entityMapInfo.attributes.getOrDefault("destinationAngle", "360");
        String angularVelocity = (String) currentTransformPlatform.entityMapInfo.attributes.getOrDefault("angularVelocity", "0");
        String bitRotate = (String) currentTransformPlatform.entityMapInfo.attributes.get("rotationType");
        String speed = (String) currentTransformPlatform.entityMapInfo.attributes.getOrDefault("speed", "0");
        String pathType = (String) currentTransformPlatform.entityMapInfo.attributes.getOrDefault("pathType", "loop");
        String stopTimer = (String) currentTransformPlatform.entityMapInfo.attributes.getOrDefault("stopTimer", "0");
        String stopDivisions = (String) currentTransformPlatform.entityMapInfo.attributes.getOrDefault("stopDivisions", "1");


        SpinningEntity spinningEntity = new SpinningEntity(currentTransformPlatform.entityMapInfo);


        spinningEntity.name = currentTransformPlatform.name;
        // Position, bounds and faces are reference assignments, so the spinning entity shares
        // those objects with the platform it replaces.
        spinningEntity.position = currentTransformPlatform.position;
        spinningEntity.startPosition.x = currentTransformPlatform.position.x;
        spinningEntity.startPosition.y = currentTransformPlatform.position.y;
        spinningEntity.setPosition(currentTransformPlatform.position.x, currentTransformPlatform.position.y);
        spinningEntity.bounds = currentTransformPlatform.bounds;
        spinningEntity.faces = currentTransformPlatform.faces;
        spinningEntity.moveSpeed = currentTransformPlatform.moveSpeed;
        spinningEntity.rotation = currentTransformPlatform.rotation;



        String lockX1 = (String) currentTransformPlatform.entityMapInfo.attributes.getOrDefault("lockX", "false");
        // Only the exact lowercase "true" sets a lock; "TRUE" leaves it false.
        if (lockX1.equals("true")) {
            spinningEntity.lockX = true;
        } else {
            spinningEntity.lockX = false;
        }

        // Only the key's presence is checked, so any value, even "false", locks rotation.
        if (currentTransformPlatform.entityMapInfo.attributes.containsKey("dontRotateWithParent"))
        {
            spinningEntity.lockRotation = true;
        }

        String lockY1 = (String) currentTransformPlatform.entityMapInfo.attributes.getOrDefault("lockY", "false");
        if (lockY1.equals("true")) {
            spinningEntity.lockY = true;
        } else {
            spinningEntity.lockY = false;
        }

        String lockX2 = (String) currentTransformPlatform.entityMapInfo.attributes.getOrDefault("staticX", "false");
        if (lockX2.equals("true")) {
            spinningEntity.lockX2 = true;
        } else {
            spinningEntity.lockX2 = false;
        }

        String lockY2 = (String) currentTransformPlatform.entityMapInfo.attributes.getOrDefault("staticY", "false");
        if (lockY2.equals("true")) {
            spinningEntity.lockY2 = true;
        } else {
            spinningEntity.lockY2 = false;
        }

        spinningEntity.left = currentTransformPlatform.left;
        spinningEntity.right = currentTransformPlatform.right;
        spinningEntity.bottom = currentTransformPlatform.bottom;
        spinningEntity.top = currentTransformPlatform.top;

        // The platform is swapped for the spinning entity in allEntities. The put below then
        // points its name at the replacement.
        levelManager.allEntities.removeItem(currentTransformPlatform);
        levelManager.allEntities.addItem(spinningEntity);

        LevelManager.namedEntities.put(spinningEntity.name, spinningEntity);

        spinningEntity.setParentName(currentTransformPlatform.entityMapInfo.attributes);


        float sweepStart = Float.parseFloat(startAngle);
        float sweepEnd = Float.parseFloat(endAngle);
        float v = Float.parseFloat(angularVelocity);
        // setSweep takes the end angle first, then the start angle and the velocity.
        spinningEntity.setSweep(sweepEnd, sweepStart, v);
        // stopTimer must be an integer string; a value such as "1.5" throws NumberFormatException.
        spinningEntity.setSwingMode(Integer.parseInt(stopTimer));
        int stopDivisionVal = Integer.parseInt(stopDivisions);
        // The pause interval is the sweep split into equal parts; a sweep from 0 to 360 with
        // stopDivisions 4 gives a stop every 90 degrees. It reads sweepStart and sweepEnd back
        // from the entity, so it must come after setSweep.
        spinningEntity.wrapAngle = (float) Math.abs(spinningEntity.sweepStart - spinningEntity.sweepEnd) / (float) stopDivisionVal;

        // setMovementSpeed gets the parsed speed, which is 0 when no speed attribute is set.
        spinningEntity.setMovementSpeed(Float.parseFloat(speed));
        // "loop", the default, and unknown path types make no setPathDirection call.
        if (pathType.equalsIgnoreCase("pingPong")) {
            spinningEntity.setPathDirection(1);
        } else if (pathType.equalsIgnoreCase("once")) {
            spinningEntity.setPathDirection(2);
        }
        // without a rotation type the angular motion is reset
        if (bitRotate != null) {
            // An unrecognised rotationType keeps the parsed sweep but sets no movement type.
            if (bitRotate.equalsIgnoreCase("once")) {
                spinningEntity.setMovementType(2);
            } else if (bitRotate.equalsIgnoreCase("pingPong")) {
                spinningEntity.setMovementType(1);
            } else
            if (bitRotate.equalsIgnoreCase("loop")) {
                spinningEntity.setMovementType(3);
            }
            else if (bitRotate.equalsIgnoreCase("path")) {
                spinningEntity.setMovementType(4);
            }


        } else {
            // wrapAngle was already computed from the parsed angles, so it keeps that value after
            // the sweep is zeroed here.
            spinningEntity.setSweep(0, 0, 0);
        }


        LevelManager.namedEntities.put(spinningEntity.name, spinningEntity);

        // create runs last, after every lock, sweep and speed setting is in place.
        spinningEntity.create();
    }



}
