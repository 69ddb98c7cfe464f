/*
 * Captures an entity's transform and tint when constructed, and uses them as a baseline for
 * restoring and for measuring changes. serialize and toString report the current transform as the
 * baseline change applied to the six pipe-separated fields of the entity's "scene_0_values"
 * attribute (x, y, z, rotation, scaleX, scaleY). When that attribute is missing, the baseline
 * itself is used. saveState and restoreSavedState keep a second, independent transform slot.
 */
package app.debug;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.MapObjectData;
import app.core.ObjectMap;

/**
 * Saves and restores the position, rotation, scale and tint of an entity.
 * Each snapshot stores the entity, its initial (base) transform values and a second saved transform,
 * and can serialize the current transform relative to the "scene_0_values" attribute.
 */
public class TransformSnapshot {
    /**
     * Held by reference; both restore methods write straight into this entity.
     */
    public GameEntity entity;
    /**
     * Captured once in the constructor and never updated afterwards.
     */
    public float initialX, initialY, initialZ, initialRotation, initialScaleX, initialScaleY;
    public float initialTintR, initialTintG, initialTintB, initialTintA;

    /**
     * All zero until saveState is called, so calling restoreSavedState before that moves the
     * entity to the origin with zero scale.
     */
    public float savedX, savedY, savedZ, savedRotation, savedScaleX, savedScaleY;

    /**
     * Added with no separating comma.
     */
    public String extraSuffix = "";  // appended to the end of the serialized string
    /**
     * Any non-null value makes isAtInitialState return false.
     */
    public String pendingAction = null;
    /**
     * Serialized as the text "null" while unset; cleared by both restore methods.
     */
    public String customProp = null;

    public TransformSnapshot(GameEntity entity) {
        // Missing name, map info and attributes are filled in first, so the attribute lookups in
        // the getScene methods can read them.
        if (entity.name == null) {
            entity.name = "null";
        }
        if (entity.entityMapInfo == null) {
            entity.entityMapInfo = new MapObjectData();
        }
        if (entity.entityMapInfo.attributes == null) {
            entity.entityMapInfo.attributes = new ObjectMap<String, String>();
        }

        initialX = entity.position.x;
        initialY = entity.position.y;
        initialZ = entity.position.z;
        initialRotation = entity.rotation;
        initialScaleX = entity.getScaleX();
        initialScaleY = entity.getScaleY();

        initialTintR = entity.tintColor.r;
        initialTintG = entity.tintColor.g;
        initialTintB = entity.tintColor.b;
        initialTintA = entity.tintColor.a;

        this.entity = entity;
    }

    /**
     * Restores the entity's transform and tint to the snapshot's initial values.
     */
    public void restoreInitialState() {
        entity.position.x = initialX;
        entity.position.y = initialY;
        entity.position.z = initialZ;
        // drawOrder follows z. updateSpeedFromDepth runs only after both values are in place.
        entity.drawOrder = entity.position.z;
        SceneEditor.updateSpeedFromDepth(entity);
        entity.rotation = initialRotation;
        entity.setScale(initialScaleX, initialScaleY);

        Color tintColor = entity.tintColor;
        tintColor.r = initialTintR;
        tintColor.g = initialTintG;
        tintColor.b = initialTintB;
        tintColor.a = initialTintA;

        // pendingAction is left unchanged here.
        customProp = null;
    }

    public float getSceneX() {
        if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
            // Field 0 of the pipe-split attribute. A non-numeric field makes Float.parseFloat
            // throw NumberFormatException.
            return Float.parseFloat(GeometryUtils.splitByDelimiter((String) entity.entityMapInfo.attributes.get("scene_0_values"), "|")[0]);
        }
        return initialX;
    }

    public float getSceneY() {
        if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
            // Field 1, or initialY if the attribute is absent.
            return Float.parseFloat(GeometryUtils.splitByDelimiter((String) entity.entityMapInfo.attributes.get("scene_0_values"), "|")[1]);
        }
        return initialY;
    }

    public float getSceneZ() {
        if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
            // Field 2, or initialZ if the attribute is absent.
            return Float.parseFloat(GeometryUtils.splitByDelimiter((String) entity.entityMapInfo.attributes.get("scene_0_values"), "|")[2]);
        }
        return initialZ;
    }

    public float getSceneRotation() {
        if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
            // Field 3, or initialRotation if the attribute is absent.
            return Float.parseFloat(GeometryUtils.splitByDelimiter((String) entity.entityMapInfo.attributes.get("scene_0_values"), "|")[3]);
        }
        return initialRotation;
    }

    public float getSceneScaleX() {
        if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
            // Field 4, or initialScaleX if the attribute is absent.
            return Float.parseFloat(GeometryUtils.splitByDelimiter((String) entity.entityMapInfo.attributes.get("scene_0_values"), "|")[4]);
        }
        return initialScaleX;
    }

    public float getSceneScaleY() {
        if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
            // Field 5, or initialScaleY if the attribute is absent.
            return Float.parseFloat(GeometryUtils.splitByDelimiter((String) entity.entityMapInfo.attributes.get("scene_0_values"), "|")[5]);
        }
        return initialScaleY;
    }

    /**
     * Serializes the current transform into a string for map storage.
     */
    public String serialize() {
        // Position and rotation add the change. For example, a scene x of 100, an initialX of 40
        // and a current x of 55 give 100 + 55 - 40 = 115.
        float x = getSceneX() + entity.position.x - initialX;
        float y = getSceneY() + entity.position.y - initialY;
        float rotation = getSceneRotation() + entity.rotation - initialRotation;
        // Scale multiplies by the ratio instead. For example, a scene scaleX of 2, an initial 0.5
        // and a current 1 give 2 * 2 = 4.
        float sx = getSceneScaleX() * (entity.getScaleX() / initialScaleX);
        float sy = getSceneScaleY() * (entity.getScaleY() / initialScaleY);
        float z = getSceneZ() + entity.position.z - initialZ;

        // Tint is written as absolute current values, not relative to the baseline.
        String tintStr = entity.tintColor.r + "|" + entity.tintColor.g + "|" + entity.tintColor.b + "|" + entity.tintColor.a;

        return "positionX=" + x +
                ",positionY=" + y +
                ",rotation=" + rotation +
                ",scaleX=" + sx +
                ",scaleY=" + sy +
                ",positionZ=" + z +
                ",tintColor=" + tintStr +
                ",customProp=" + customProp +
                extraSuffix;
    }

    /**
     * Returns true if the entity is at its initial state (no pending changes to save).
     */
    public boolean isAtInitialState() {
        if (entity.position != null) {
            // Transform differences are rounded to 2 places, so a drift of 0.004 rounds to 0 and
            // counts as unchanged. Tint channels must match exactly.
            if (roundTo2Places(entity.position.x - initialX) == 0
                    && roundTo2Places(entity.position.y - initialY) == 0
                    && roundTo2Places(entity.position.z - initialZ) == 0
                    && roundTo2Places(entity.rotation - initialRotation) == 0
                    && roundTo2Places(entity.getScaleX() - initialScaleX) == 0
                    && roundTo2Places(entity.getScaleY() - initialScaleY) == 0
                    && entity.tintColor.r == initialTintR
                    && entity.tintColor.g == initialTintG
                    && entity.tintColor.b == initialTintB
                    && entity.tintColor.a == initialTintA
                    && pendingAction == null
                    && customProp == null) {
                return true;
            } else {
                return false;
            }
        } else {
            // A null position is treated as unchanged.
            return true;
        }
    }
    /**
     * Saves the entity's current transform as the snapshot's state.
     */
    public void saveState() {
        // Only the transform is stored; tint and customProp are not.
        savedX = entity.position.x;
        savedY = entity.position.y;
        savedZ = entity.position.z;
        savedRotation = entity.rotation;
        savedScaleX = entity.getScaleX();
        savedScaleY = entity.getScaleY();
    }

    /**
     * Restores the entity's transform to the snapshot's saved values.
     */
    public void restoreSavedState() {
        entity.position.x = savedX;
        entity.position.y = savedY;
        entity.position.z = savedZ;
        entity.drawOrder = entity.position.z;
        SceneEditor.updateSpeedFromDepth(entity);
        entity.rotation = savedRotation;
        // Unlike restoreInitialState, the tint is not touched here.
        entity.setScale(savedScaleX, savedScaleY);
        customProp = null;
    }
    /**
     * Rounds a float to 2 decimal places.
     */
    public float roundTo2Places(float num) {
        // Math.round returns an integer, and it is cast to float before dividing so the division
        // is not integer division. For example, 1.236 becomes 123.6, rounds to 124, and gives
        // 1.24.
        return (float) Math.round(num * 100) / 100;
    }
    @Override
    public String toString() {
        // Shows the same values serialize computes, rounded to 2 places, without tint or
        // customProp.
        return "x = " + roundTo2Places(getSceneX() + entity.position.x - initialX) +
                " y = " + roundTo2Places(getSceneY() + entity.position.y - initialY) +
                " z = " + roundTo2Places(getSceneZ() + entity.position.z - initialZ) +
                " rot = " + roundTo2Places(getSceneRotation() + entity.rotation - initialRotation) +
                " sx = " + roundTo2Places(getSceneScaleX() * (entity.getScaleX() / initialScaleX)) +
                " sy = " + roundTo2Places(getSceneScaleY() * (entity.getScaleY() / initialScaleY));
    }

}
