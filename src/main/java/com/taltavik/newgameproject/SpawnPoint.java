package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;

/**
 * A point of the map from which waves spawn their objects. WaveManager.linkEntities hands it to
 * the waves and managers named in its "belongsTo" attribute; only enabled points are picked. The
 * "enabled" attribute (default true) sets the flag, and a switch can change it later.
 */
public class SpawnPoint extends AnimatedGameObject {
    public boolean enabled;

    public SpawnPoint(MapObjectData info) {
        // 356 is ObjectTypes.SPAWN_POINT, which createEntity registers itself and
        // Wave.recreateEntities keeps.
        super(356, info);
        // Only "true" in any case reads as true; other text reads as false. A missing attribute
        // reads as true.
        enabled = Boolean.parseBoolean((String) info.attributes.getOrDefault("enabled", "true"));
    }

    public static void _deallocateStatic() {
    }

    @Override
    public void onSwitchEvent(Switch_v2 trigger, String command, String value) {
        // Other commands go on to the base class.
        if (command.equals("enabled")) {
            // Same parsing: any value other than "true", null included, disables the point.
            enabled = Boolean.parseBoolean(value);
        } else {
            super.onSwitchEvent(trigger, command, value);
        }
    }

    @Override
    public void update() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector22 cameraPos) {
    }

    @Override
    public void resetEntity() {
        // Reading the attribute again undoes any switch change on reset.
        enabled = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("enabled", "true"));
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(AnimatedGameObject obj) {
        return false;
    }

    @Override
    public void animationEvent(int soundStringIndex, float polyRuntime, String soundType) {
    }

    @Override
    public void animationStateComplete(int index) {
    }
}
