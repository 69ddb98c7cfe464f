/*
 * Turns events from Switch_v2 objects into changes to the current camera node, the camera target,
 * shakes and spine effects, vibration, the warning screen and enemy effects. One shared instance
 * lives in a static field: getInstance creates it on first use and _deallocateClass clears it.
 * Both onSwitchEvent overloads read the current node from CameraController and skip camera events
 * when there is none, while warning and enemyBlink events run regardless.
 */
package com.taltavik.gamemanager;

import camera.CameraController;
import camera.CameraNode;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.WarningScreen;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.enemies.EnemyBase;
import app.menu.GameplayView;
import rendering.Painter;

public class CameraSwitchController extends GameEntity {
    /**
     * Stays set until _deallocateClass, so later getInstance calls return it and ignore their
     * argument.
     */
    public static CameraSwitchController instance = null;
    public CameraSwitchController(MapObjectData objectData) {
        super(objectData);
    }
    /**
     * With data the instance is only constructed; with null a fresh MapObjectData is reset and
     * named after this class, and only then is the new entity registered with the LevelManager
     * through LevelObjectLoader.
     */
    public static CameraSwitchController getInstance(MapObjectData objectData) {
        if(instance == null) {
            if(objectData != null) {
                instance = new CameraSwitchController(objectData);
            } else {
                objectData = new MapObjectData();
                objectData.reset();
                objectData.name = CameraSwitchController.class.getSimpleName();
                instance = new CameraSwitchController(objectData);
                LevelObjectLoader.addEntityWithGameObject(LevelManager.getInstance(), instance, instance.name, objectData.attributes);
            }
        }

        return instance;
    }
    @Override public void update() {}
    @Override public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector2) {
        Painter.paint(polygonSpriteBatch, vector2);
    }
    @Override public void animationEvent(int i, float v, String s) {}

    @Override public void animationStateComplete(int i) {}
    @Override public void delayedUpdate() {}

    @Override public void resetEntity() {}

    /**
     * Used to handle events triggered by {@code Switch_v2} objects.
     *
     * @param sender    The switch that generated the event.
     * @param eventName Identifies the event. Supported events:
     *                  - drawOrder
     *                  - offsetX, offsetY, lerp, scaleMax (camera config values)
     *                  - showWarning (the switch name starts at character 22)
     * @param value     Target value for the specified variable.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sender, String eventName, float value) {
        // Sets z position and drawOrder to the same value, e.g. 3.0 gives position.z == drawOrder
        // == 3.0.
        switch (eventName) {
            case "drawOrder" -> position.z = this.drawOrder = value;
        }
        CameraNode camera = CameraController.getCurrentNode();
        // Camera events need a current node; without one they are ignored.
        if(camera != null) {
            // Compared ignoring case, unlike drawOrder above; each value is written to both the
            // node's camConfig and its configData.
            if (eventName.equalsIgnoreCase("offsetX")) {
                camera.camConfig.offsetX = camera.configData.offsetX = value;
            } else if (eventName.equalsIgnoreCase("offsetY")) {
                camera.camConfig.offsetY = camera.configData.offsetY = value;
            } else if (eventName.equalsIgnoreCase("lerp")) {
                camera.camConfig.lerp = camera.configData.lerp = value;
            } else if (eventName.equalsIgnoreCase("scaleMax")) {
                camera.camConfig.scaleMax = camera.configData.scaleMax = value;
            }
        }

        // Uses contains, so any name holding showWarning matches; a name shorter than 22
        // characters makes substring throw.
        if (eventName.contains("showWarning")) {
            String screenID = eventName.substring(22);
            Switch_v2 switchObj = (Switch_v2) LevelManager.namedEntities.get(screenID);
            // Returns to GameplayView.lastScreen, then hands the looked-up switch to WarningScreen
            // through its static field.
            GameplayView.setScreen(GameplayView.lastScreen);
            WarningScreen.switchScreen = switchObj;
        }
    }

    /**
     * Used to handle events triggered by {@code Switch_v2} objects.
     *
     * @param sender    The switch that generated the event.
     * @param eventName Identifies the event. Supported events:
     *                  - setCamNode / set (switch to the named camera node)
     *                  - setTargetObject (set another one or Player)
     *                  - isTrapPlayerX, isTrapPlayerY, lockScrollX, lockScrollY ("true" or other)
     *                  - scrollFunction (name of a scroll mode)
     *                  - spineShake in format "effectName*priority"
     *                  - shake in format "duration-value-duration", durations in seconds
     *                  - vibrate
     *                  - showWarning, enemyBlink
     * @param value     Target value for the specified variable.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sender, String eventName, String value) {
        CameraNode camera = CameraController.getCurrentNode();
        if (camera != null) {
            if (eventName.equalsIgnoreCase("setCamNode") || eventName.equalsIgnoreCase("set")) {
                // Unknown node names are ignored; a found node is activated with the current node
                // passed in.
                CameraNode node = CameraController.getNode(value);
                if (node != null) {
                    node.activate(CameraController.getCurrentNode());
                }
            } else if (eventName.equalsIgnoreCase("setTargetObject")) {
                // The value Player replaces the named lookup with the game world's player before
                // the target is set.
                GameEntity go = (GameEntity) LevelManager.namedEntities.get(value);
                if (value.equals("Player")) {
                    go = GameplayView.gameWorld.getPlayer();
                }
                CameraController.setTarget(go);
            } else if (eventName.equalsIgnoreCase("isTrapPlayerX")) {
                camera.camConfig.trapPlayerX = camera.configData.trapPlayerX = value.equalsIgnoreCase("true");
            } else if (eventName.equalsIgnoreCase("isTrapPlayerY")) {
                camera.camConfig.trapPlayerY = camera.configData.trapPlayerY = value.equalsIgnoreCase("true");
            } else if (eventName.equalsIgnoreCase("lockScrollX")) {
                // Stored as a byte: 1 for "true" in any case, -1 for any other text.
                camera.camConfig.lockScrollX = camera.configData.lockScrollX = (byte) (value.equalsIgnoreCase("true") ? 1 : -1);
            } else if (eventName.equalsIgnoreCase("lockScrollY")) {
                camera.camConfig.lockScrollY = camera.configData.lockScrollY = (byte) (value.equalsIgnoreCase("true") ? 1 : -1);
            } else if (eventName.equalsIgnoreCase("scrollFunction")) {
                // Stores the index of the first scroll mode matching ignoring case; with no match
                // the setting is left as it was.
                for (int w = 0; w < CameraNode.scrollModes.length; w++) {
                    if (value.equalsIgnoreCase(CameraNode.scrollModes[w])) {
                        camera.camConfig.scrollFunction = camera.configData.scrollFunction = w;
                        break;
                    }
                }
            } else if (eventName.equalsIgnoreCase("spineShake")) {
                playSpineShake(value, camera);
            } else if (eventName.equalsIgnoreCase("shake")) {
                // "0.5-4-0.25" becomes shake(500, 4.0, 250): both durations go from seconds to
                // truncated milliseconds; fewer than three parts makes the array access throw.
                String[] params = GeometryUtils.splitByRegex(value,"-");
                CameraController.shake((int)(Float.parseFloat(params[0])*1000), Float.parseFloat(params[1]), (int)(Float.parseFloat(params[2])*1000));
            } else if (eventName.equalsIgnoreCase("vibrate")) {
                String[] attributes = GeometryUtils.splitByRegex(value, "-");
                GameConfigManager.sendEventFromArgs(attributes);
            }
        }
        if (eventName.contains("showWarning")) {
            String screenID = eventName.substring(22);
            Switch_v2 switchObj = (Switch_v2) LevelManager.namedEntities.get(screenID);
            GameplayView.setScreen(GameplayView.lastScreen);
            WarningScreen.switchScreen = switchObj;
        } else if (eventName.contains("enemyBlink")) {
            // Boolean.parseBoolean enables effects only for "true" in any case; other text
            // disables them.
            EnemyBase.setFxEnabled(Boolean.parseBoolean(value));
        }
    }

    /**
     * "hit*3" adds the effect hashed from "hit" with priority 3, and "hit" alone uses priority 1;
     * a non-numeric priority makes parseInt throw. A label of node id and value is passed only
     * when topLevelDebug is on.
     */
    public final void playSpineShake(String value, CameraNode camera) {
        String[] att = value.split("\\*");
        int priority = 1;
        if (att.length != 1) {
            priority = Integer.parseInt(att[1]);
        }
        CameraController.addSpineEffect(PlatformService.hashString(att[0]), priority, DebugManager.topLevelDebug?camera.id + " " + value:null);
    }

    @Override
    public void _deallocateClass() {
        // Lets the next getInstance build and register a fresh controller.
        instance = null;
        super._deallocateClass();
    }
}
