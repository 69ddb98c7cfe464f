package camera;

import app.core.ObjectMap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

/**
 * The settings of a camera node, read from the node's map attributes under their own names. A
 * value the map does not give is -999 (false for the flags), which CameraNode.validate reports as
 * missing and apply does not copy.
 */
public class CameraConfig {
    /**
     * A map value of exactly -999 also reads as missing.
     */
    public static final int MISSING = -999;

    /** Top-left corner of the view the node moves the camera to; null when it moves nowhere. */
    public Vector22 camRect;
    public float zoom = MISSING, minZoom = MISSING, lerp = MISSING;
    /** Largest zoom the node allows. */
    public float scaleMax = MISSING;
    public float offsetX = MISSING, offsetY = MISSING;
    public float leftLimit = MISSING, rightLimit = MISSING, topLimit = MISSING, bottomLimit = MISSING;
    /** 1 locks the axis, -1 frees it. */
    public int lockScrollX = MISSING, lockScrollY = MISSING;
    /** Frames to wait before the locks take hold. */
    public int lockDelay = MISSING;
    /** Index into CameraNode.scrollModes. */
    public int scrollFunction = MISSING;
    /** Updates after which the node disables itself. */
    public int disableAfter = MISSING;
    public boolean cameraFlag, levelFlag, persistent;
    /** Keep the player inside the view on that axis. */
    public boolean trapPlayerX, trapPlayerY;

    public CameraConfig(ObjectMap rect, ObjectMap attributes, Vector22 position) {
        // bounds must hold at least two numbers; the first two, offset by position, give camRect.
        float[] bounds = GeometryUtils.parseFloatVector((String) rect.get("bounds"));
        // So this constructor always sets camRect; only a copy of a config without one has it
        // null.
        camRect = new Vector22(bounds[0] + position.x, bounds[1] + position.y);
        zoom = number(attributes, "zoom");
        minZoom = number(attributes, "minZoom");
        lerp = number(attributes, "lerp");
        scaleMax = number(attributes, "scaleMax");
        offsetX = number(attributes, "offsetX");
        offsetY = number(attributes, "offsetY");
        leftLimit = number(attributes, "leftLimit");
        rightLimit = number(attributes, "rightLimit");
        topLimit = number(attributes, "topLimit");
        bottomLimit = number(attributes, "bottomLimit");
        // The int cast keeps -999 as MISSING and truncates fractions: "1.7" becomes 1.
        lockScrollX = (int) number(attributes, "lockScrollX");
        lockScrollY = (int) number(attributes, "lockScrollY");
        lockDelay = (int) number(attributes, "lockDelay");
        disableAfter = (int) number(attributes, "disableAfter");
        String mode = (String) attributes.get("scrollFunction");
        // Case-sensitive match; an unknown mode leaves MISSING, and with repeated names the last
        // match wins.
        for (int i = 0; mode != null && i < CameraNode.scrollModes.length; i++) {
            if (CameraNode.scrollModes[i].equals(mode)) scrollFunction = i;
        }
        // A missing value or anything but "true" (in any case) gives false.
        cameraFlag = Boolean.parseBoolean((String) attributes.get("cameraFlag"));
        levelFlag = Boolean.parseBoolean((String) attributes.get("levelFlag"));
        persistent = Boolean.parseBoolean((String) attributes.get("persistent"));
        // Read from isTrapPlayerX and isTrapPlayerY, not from the field names.
        trapPlayerX = Boolean.parseBoolean((String) attributes.get("isTrapPlayerX"));
        trapPlayerY = Boolean.parseBoolean((String) attributes.get("isTrapPlayerY"));
    }

    public CameraConfig(CameraConfig other) {
        camRect = other.camRect == null ? null : new Vector22(other.camRect);
        // Fields start MISSING, so apply copies exactly what other sets; the flags, which apply
        // skips, follow.
        apply(other);
        cameraFlag = other.cameraFlag;
        levelFlag = other.levelFlag;
        persistent = other.persistent;
        trapPlayerX = other.trapPlayerX;
        trapPlayerY = other.trapPlayerY;
    }

    private static float number(ObjectMap attributes, String key) {
        Object value = attributes.get(key);
        // A value that is not a number throws NumberFormatException, which is not caught here.
        return value == null ? MISSING : Float.parseFloat((String) value);
    }

    /** Takes every value the other config gives; what it leaves missing stays as it is. */
    public void apply(CameraConfig other) {
        // The flags are never applied, so a layered config keeps its own.
        if (other.camRect != null) camRect = new Vector22(other.camRect);
        if (other.zoom != MISSING) zoom = other.zoom;
        if (other.minZoom != MISSING) minZoom = other.minZoom;
        if (other.lerp != MISSING) lerp = other.lerp;
        if (other.scaleMax != MISSING) scaleMax = other.scaleMax;
        if (other.offsetX != MISSING) offsetX = other.offsetX;
        if (other.offsetY != MISSING) offsetY = other.offsetY;
        if (other.leftLimit != MISSING) leftLimit = other.leftLimit;
        if (other.rightLimit != MISSING) rightLimit = other.rightLimit;
        if (other.topLimit != MISSING) topLimit = other.topLimit;
        if (other.bottomLimit != MISSING) bottomLimit = other.bottomLimit;
        if (other.lockScrollX != MISSING) lockScrollX = other.lockScrollX;
        if (other.lockScrollY != MISSING) lockScrollY = other.lockScrollY;
        if (other.lockDelay != MISSING) lockDelay = other.lockDelay;
        if (other.scrollFunction != MISSING) scrollFunction = other.scrollFunction;
        if (other.disableAfter != MISSING) disableAfter = other.disableAfter;
    }

    /** Debug drawing: the limits that are set, as lines through the hit point. */
    public void paint(PolygonSpriteBatch g, Vector22 cameraOffset, Vector22 hitPoint) {
        if (leftLimit != MISSING) Bitmap.drawLine(g, leftLimit - cameraOffset.x, hitPoint.y - cameraOffset.y - 200, leftLimit - cameraOffset.x, hitPoint.y - cameraOffset.y + 200, 2, 255, 0, 0, 255);
        if (rightLimit != MISSING) Bitmap.drawLine(g, rightLimit - cameraOffset.x, hitPoint.y - cameraOffset.y - 200, rightLimit - cameraOffset.x, hitPoint.y - cameraOffset.y + 200, 2, 255, 0, 0, 255);
        if (topLimit != MISSING) Bitmap.drawLine(g, hitPoint.x - cameraOffset.x - 200, topLimit - cameraOffset.y, hitPoint.x - cameraOffset.x + 200, topLimit - cameraOffset.y, 2, 255, 0, 0, 255);
        if (bottomLimit != MISSING) Bitmap.drawLine(g, hitPoint.x - cameraOffset.x - 200, bottomLimit - cameraOffset.y, hitPoint.x - cameraOffset.x + 200, bottomLimit - cameraOffset.y, 2, 255, 0, 0, 255);
    }

    public void dispose() {
        // Only camRect is dropped; the numbers and flags stay.
        camRect = null;
    }
}
