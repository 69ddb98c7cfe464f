package camera;

import app.menu.GameplayView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

import app.core.ObjectMap;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.GameLog;

/**
 * Represents a node in a camera system, which defines a rectangular area in the world (area) and manages the camera
 * behavior when the player enters or interacts with this node. Each CameraNode is responsible for adjusting
 * the camera's position, zoom, and scroll behavior based on the node's properties.
 *
 * The CameraNode holds the state of the camera, manages its movement and interpolation towards target bounds,
 * and determines how the camera reacts when it moves into this node.
 */
public class CameraNode {

    /**
     * Counts activations. checkLock and linkTo compare it with disableAfter to retire a node after
     * that many uses.
     */
    public int updateCount = 0;
    public boolean disposed = false;

    // -1 when no edge is anchored, otherwise the anchored edge (0 to 3)
    public int anchorMode = -1;
    /**
     * The world coordinate of the edge held in place while anchorMode is not -1.
     */
    public float anchorEdge;
    /**
     * The area that defines the boundaries of this camera node.
     * It is a rectangular region in the world within which this camera node is active.
     */
    public Rect area;

    /**
     * The target position for the camera to focus on.
     * This is typically the player's position or any other object the camera should follow.
     */
    public Vector22 focus;

    /**
     * The desired position of the camera, based on the node's logic.
     * It represents the final camera position that is smoothly interpolated with the actual camera position.
     */
    public Vector22 desiredPosition;

    /**
     * The primary configuration for the camera, such as its zoom level, lock constraints, and interpolation settings.
     */
    public CameraConfig camConfig;


    /**
     * The actual bounds of the camera view, including the camera structure, zoom, and potential adjustments.
     * This rectangle determines the portion of the game world the camera will render.
     */
    public Rect bounds;

    /**
     * The offset of the camera along the X-axis, determined by the camera's interpolation.
     * This is used for smooth scrolling when the camera moves to follow the player or object.
     */
    public float offsetX;

    /**
     * The offset of the camera along the Y-axis, derived from the configured vertical offset.
     */
    public float offsetY;

    /**
     * The camera bounds kept from the previous update; the current bounds are smoothed from these.
     */
    public Rect targetBounds;

    /**
     * Forces a transition in activate even when the config has no camRect.
     */
    public boolean forceMove;

    /**
     * The last target bounds, which are used for interpolation when moving to the next target.
     */
    public Rect lastTarget;

    /**
     * Flag indicating whether the camera is currently moving towards its target bounds.
     */
    public boolean moving;

    /**
     * The current zoom level of the camera.
     */
    public float zoom;

    /**
     * The blend factor used for smooth interpolation of the camera position.
     */
    public static float blend;


    public Vector22 camPosition;

    /**
     * Width over height of the screen, used to keep resized bounds at screen proportions; 1280x720
     * gives about 1.78.
     */
    public static final float screenAspect = (float) GameManager.screenWidth / GameManager.screenHeight;
    public Rect tmpBounds;
    public boolean visited;

    /**
     * Never read in the shown code.
     */
    public int linkTargetId = 9994;

    public CameraConfig configData;
    public String id;

    public static final String[] scrollModes = {"scrollOnGround", "scrollAlways"};

    public int activateMode;

    public Vector22 hitPoint = new Vector22();

    /**
     * Constructs a CameraNode with a specified area, position, and configuration settings.
     *
     * @param id         The identifier of this camera node.
     * @param position   The world position of the camera node.
     * @param rect       The rectangle data to define the area.
     * @param attributes Additional attributes for configuring the camera behavior.
     */
    public CameraNode(String id, Vector22 position, ObjectMap rect, ObjectMap attributes) {
        // Parsing the "bounds" string from the rect map into a float array using GeometryUtils.
        // This allows the program to extract the bounding rectangle parameters (left, top, right, bottom) from a string.
        // The method parseFloatVector converts the string representation of the rectangle into float values.
        float[] floats = GeometryUtils.parseFloatVector((String) rect.get("bounds"));

        // The rectangle's left, top, right, and bottom values are calculated by adding the position offsets.
        // These values are used to create the area of the camera node.
        int left = (int) (floats[0] + position.x);  // Adds the X position to the left value of the rectangle.
        // Values from "bounds" are offsets relative to the node's position. Each sum is cut to an
        // int, so fractional parts are dropped.
        int top = (int) (floats[1] + position.y);   // Adds the Y position to the top value of the rectangle.
        int right = (int) (floats[2] + position.x); // Adds the X position to the right value of the rectangle.
        int bottom = (int) (floats[3] + position.y); // Adds the Y position to the bottom value of the rectangle.

        // Creates the rectangular area for the camera node.
        // The left, top, width (right - left), and height (bottom - top) are used to define the rectangle.
        this.area = new Rect(left, top, right - left, bottom - top);

        // Creates a new CameraConfig instance for this camera node, passing in mappings of configuration settings.
        this.configData = new CameraConfig(rect, attributes, position);
        // The node's own config never keeps a camRect, so `moving = configData.camRect != null`
        // only comes out true if something sets camRect after construction.
        this.configData.camRect = null;

        // determine activation mode
        String ma = (String) attributes.getOrDefault("activateBy", "playerCollision");
        // A missing "activateBy" falls back to player collision.
        if (ma.equals("cameraCollision")) {
            activateMode = 0;
        } else if (ma.equals("playerCollision")) {
            activateMode = 1;
        } else if (ma.equals("cameraTopCollision")) {
            activateMode = 4;
        } else if (ma.equals("cameraRightCollision")) {
            activateMode = 3;
        } else if (ma.equals("cameraBottomCollision")) {
            activateMode = 5;
        } else if (ma.equals("cameraLeftCollision")) {
            activateMode = 2;
        } else {
            // Unknown activation names fall back to player collision (mode 1).
            activateMode = 1;
        }


        // Sets the initial position of the camera to the provided position.
        this.camPosition = position;

        // Initializes the desiredPosition to a new, zeroed vector.
        // This will be used later to store the desired target position of the camera.
        this.desiredPosition = new Vector22();

        this.id = id;

    }

    /** Makes the node of a CAMNODE map entity (its bounds are in the entity, its settings in "attributes") and hands it to CameraController. */
    public static CameraNode createNode(float[] position, ObjectMap entityData) {
        ObjectMap attributes = GeometryUtils.parseKeyValues(GeometryUtils.splitByDelimiter((String) entityData.get("attributes"), ";"), "=");
        CameraNode node = new CameraNode((String) entityData.get("name"), new Vector22(position[0], position[1]), entityData, attributes);
        CameraController.addNode(node);
        return node;
    }

    public static CameraNode createTeleportNode(float[] position, ObjectMap entityData) {
        return createNode(position, entityData);
    }

    public static CameraNode createLevelSelectNode(float[] position, ObjectMap entityData) {
        return createNode(position, entityData);
    }

    /**
     * A CAMRECT map entity: the view a node moves the camera to. Its bounds give the top-left
     * corner; it belongs to the node whose area holds that corner.
     */
    public static void createRect(float[] position, ObjectMap entityData) {
        float[] bounds = GeometryUtils.parseFloatVector((String) entityData.get("bounds"));
        CameraController.addRect(new Vector22(bounds[0] + position[0], bounds[1] + position[1]));
    }

    public static void noop() {

    }

    public void dispose() {
        if (disposed) return;
        disposed = true;

        if (configData != null) configData.dispose();
        configData = null;

        if (camConfig != null) camConfig.dispose();
        camConfig = null;

        if ((area != null)) area.dispose();
        area = null;

        if ((camPosition != null)) camPosition.dispose();
        camPosition = null;

        if ((targetBounds != null)) targetBounds.dispose();
        targetBounds = null;

        if ((bounds != null)) bounds.dispose();
        bounds = null;

        if ((desiredPosition != null)) desiredPosition.dispose();
        desiredPosition = null;

        if ((focus != null)) focus.dispose();
        focus = null;

        if ((tmpBounds != null)) tmpBounds.dispose();
        tmpBounds = null;

        if ((lastTarget != null)) lastTarget.dispose();
        lastTarget = null;

        if ((hitPoint != null)) hitPoint.dispose();
        hitPoint = null;

        // Reset at the end so dispose can run again. Fields already nulled are skipped by the null
        // checks.
        disposed = false;

    }

    /**
     * Activate the camera node to update the camera based on this node's configuration.
     * If no parent node is provided, it activates as the "primeNode" node.
     *
     * @param parent The parent camera node, if one exists.
     */
    public void activate(CameraNode parent) {
        // The first node to activate creates the shared config and bounds. Later nodes only merge
        // into them.
        if (parent == null) {
            // If no parent is provided, activate this node as the "primeNode" node.
            boolean nodeCorrect = this.validate();
            if (!nodeCorrect) {
                GameLog.logMessage(id + " should be primeNode!!!");
            }

            // A copy is made, so later apply calls change the shared config and not this node's
            // configData.
            GameContext.activeConfig = new CameraConfig(this.configData);

            // Bounds cover the screen size divided by zoom; a 1280 wide screen at zoom 2 shows 640
            // world units across.
            GameContext.bounds = new Rect(GameContext.activeConfig.camRect.x, GameContext.activeConfig.camRect.y, (float) GameManager.screenWidth / GameContext.activeConfig.zoom, (float) GameManager.screenHeight / GameContext.activeConfig.zoom);

            moving = configData.camRect != null;
            zoom = configData.zoom;

        } else {
            // Apply the camera config from this node
            GameContext.activeConfig.apply(configData);

            // Inherits the parent's zoom and offsets so the handover does not jump.
            zoom = parent.zoom;
            //switch the camnode
            GameContext.switchNode(this);
            moving = configData.camRect != null;
            // Shares the parent's Rect itself, not a copy.
            targetBounds = parent.targetBounds;
            offsetX = parent.offsetX;
            offsetY = parent.offsetY;
        }

        // Set target position for the camera if necessary
        if (moving || forceMove) {
            // The transition starts from a copy of the current bounds, so the changes that follow
            // do not move the start point.
            this.setTarget(GameContext.bounds.clone());
        }

        applyFlags();
        updateCount++;

    }

    /**
     * Applies anchor limits to the camera bounds, ensuring the camera doesn't exceed certain limits.
     * This method checks if the camera should be anchored based on its current position and bounds.
     */
    public final void applyAnchorLimits() {
        // -999 means no minimum zoom is set. No anchoring happens while the lock countdown is
        // still running.
        if (camConfig.minZoom == CameraConfig.MISSING || camConfig.lockDelay > 0) return;


        Rect tempBounds = bounds.clone();

        if (camConfig.lockScrollY == 1) {
            // A focus within 50 units of an edge grows the view toward it, keeps screen
            // proportions and records the far edge as the anchor.
            if (focus.y < bounds.getY() + 50) {
                tempBounds.setHeight(bounds.getBottom() - focus.y + 50);
                tempBounds.setWidth(screenAspect * tempBounds.getHeight());
                tempBounds.setY(focus.y - 50);
                anchorMode = 2;
                anchorEdge = bounds.getBottom();
            } else if (focus.y > bounds.getBottom() - 50) {
                tempBounds.setHeight(focus.y + 50 - tempBounds.getTop());
                tempBounds.setWidth(screenAspect * tempBounds.getHeight());
                anchorMode = 0;
                anchorEdge = bounds.getTop();
            }
        }

        if (camConfig.lockScrollX == 1) {
            if (focus.x < bounds.getLeft() + 50) {
                tempBounds.setWidth(bounds.getRight() - focus.x + 50);
                tempBounds.setHeight(tempBounds.getWidth() / screenAspect);
                tempBounds.setX(focus.x - 50);
                anchorMode = 1;
                anchorEdge = bounds.getRight();
            } else if (focus.x > bounds.getRight() - 50) {
                tempBounds.setWidth(focus.x + 50 - tempBounds.getLeft());
                tempBounds.setHeight(tempBounds.getWidth() / screenAspect);
                anchorMode = 3;
                anchorEdge = bounds.getLeft();
            }
        }

        // The growth is kept only while the zoom it gives stays above minZoom. For example, 1280 /
        // 800 gives 1.6.
        float newZoom = GameManager.screenWidth / tempBounds.getWidth();
        if (newZoom > camConfig.minZoom) bounds.set(tempBounds);

        // Within 0.001 of the configured zoom the view is back to normal size, so the anchor is
        // released.
        if (Math.abs(newZoom - camConfig.zoom) < 0.001f) anchorMode = -1;

        if ((camConfig.lockScrollX == -1 && camConfig.lockScrollY == -1) || camConfig.minZoom == CameraConfig.MISSING)
            anchorMode = -1;
    }

    /**
     * Switches from the given node to this one, unless it is this node, it is disabled,
     * or this node has reached its activation limit.
     */
    public void linkTo(CameraNode p) {

        // Marked visited even when the switch is refused below.
        visited = true;

        // this cam node is already active or switched with
        if (p.equals(this)) return;
        if (!p.isEnabled()) return;

        // -999 means no limit on activations.
        if (configData.disableAfter != CameraConfig.MISSING && updateCount >= configData.disableAfter)
            return;

        // The previous node is checked here and may be disabled, so its lock state is settled
        // before this node takes over.
        p.checkLock(this);
        activate(p);
    }

    public void resetVisit() {
        visited = false;
    }

    public void onUpdate() {

    }

    public void checkLock(CameraNode p) {

        if (configData.disableAfter != CameraConfig.MISSING && updateCount >= configData.disableAfter) {
            if (!configData.persistent) {
                GameContext.disableNode(this);
            }
        }

    }


    /**
     * Starts a smooth transition of the camera from the given bounds.
     *
     * @param targetBounds The bounds the transition starts from.
     */
    public void setTarget(Rect targetBounds) {
        moving = true;
        // blend is static, so starting any node's transition resets the progress shared by all
        // nodes.
        blend = 0;
        this.lastTarget = targetBounds;
    }

    /**
     * @param worldX X-position of the point in world coordinates
     * @param worldY Y-position of the point in world coordinates
     * @return true if region contains the point, false otherwise
     */
    public boolean containsPoint(float worldX, float worldY) {

        // Strict comparisons, so points exactly on the edge are outside.
        return (worldX > area.getLeft() && worldX < area.getRight() && worldY > area.getTop() && worldY < area.getBottom());
    }

    // In camera activation mode checks the camera bounds against the area, otherwise the given position
    public boolean overlaps(Rect bounds, Vector22 cameraPos) {

        if (activateMode == 0)
            return (bounds.getLeft() < area.getRight() && bounds.getRight() > area.getLeft() && bounds.getTop() < area.getBottom() && bounds.getBottom() > area.getTop());

        // Every mode other than 0, including the edge-collision modes 2 to 5, tests the position
        // point.
        return (cameraPos.x > area.getLeft()) && (cameraPos.x < area.getRight()) && (cameraPos.y > area.getTop()) && (cameraPos.y < area.getBottom());

    }

    public final boolean isAnchorBlocked() {
        // With minZoom equal to zoom, nothing can grow, so no block is needed.
        if (anchorMode == -1 || camConfig.minZoom == camConfig.zoom) return false;

        if (anchorMode == 2) {
            // Blocked when keeping the focus 50 units from the anchored edge would need a larger
            // view than minZoom allows. For example, 720 / 1.5 = 480 units.
            if ((targetBounds.getBottom() - focus.y) + 50 > GameManager.screenHeight / camConfig.minZoom) {
                return true;
            }
        } else if (anchorMode == 0) {
            if (focus.y - targetBounds.getTop() + 50 > GameManager.screenHeight / camConfig.minZoom) {
                return true;
            }
        } else if (anchorMode == 1) {
            if ((targetBounds.getRight() - focus.x) + 50 > GameManager.screenWidth / camConfig.minZoom) {
                return true;
            }
        } else if (anchorMode == 3) {
            if ((focus.x - targetBounds.getLeft() + 50 > GameManager.screenWidth / camConfig.minZoom)) {
                return true;
            }
        }

        return false;
    }

    public boolean validate() {
        String errorMessage = "";
        if (configData.camRect == null) errorMessage += "[*]Cam Rect is missing\n";
        if (configData.offsetX == CameraConfig.MISSING) errorMessage += "[*]offsetX is missing\n";
        if (configData.offsetY == CameraConfig.MISSING) errorMessage += "[*]offsetY is missing\n";
        // For lock settings, 0 means the value is missing. 1 means locked and -1 means unlocked.
        if (configData.lockScrollX == 0) errorMessage += "[*]lockScrollX is missing\n";
        if (configData.lockScrollY == 0) errorMessage += "[*]lockScrollY is missing\n";
        if (configData.scrollFunction == CameraConfig.MISSING) errorMessage += "[*]scrollFunction is missing\n";
        if (configData.lerp == CameraConfig.MISSING) errorMessage += "[*]lerp is missing\n";

        if (errorMessage.equals("")) return true;

        DebugManager.log("CamNode " + id + " is not primeNode for following reasons\n" + errorMessage);
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Locks the camera on its axes once the lock countdown has run out.
     */
    public final void lockAxes() {

        // lockDelay counts down in updates. paint divides it by 60 to show it as seconds.
        if (camConfig.lockDelay > 0) {
            camConfig.lockDelay--;
            return;
        }

        // lock the x axis
        if (camConfig.lockScrollX == 1) {
            bounds.setX(targetBounds.getX());
        }

        // lock the y axis
        if (camConfig.lockScrollY == 1) {
            bounds.setY(targetBounds.getY());
        }

    }

    /**
     * Paints the camera node's area to visualize its bounds and interaction zones.
     *
     * @param g Canvas for drawing.
     */
    public void paint(PolygonSpriteBatch g, Vector22 cameraOffset) {

        try {
            // Debug drawing. The active node is green and the others are grey. Any exception is
            // logged so drawing carries on.
            if (GameContext.activeNode.equals(this)) {
                Bitmap.drawPixelRect(g, area.getX() - cameraOffset.x, area.getY() - cameraOffset.y, area.getWidth(), area.getHeight(), 0, 255, 0, 150);
            } else {
                Bitmap.drawPixelRect(g, area.getX() - cameraOffset.x, area.getY() - cameraOffset.y, area.getWidth(), area.getHeight(), 128, 128, 128, 100);
            }

            hitPoint.x = area.getLeft();
            hitPoint.y = area.getTop();

            configData.paint(g, cameraOffset, hitPoint);


            // Draw lock countdown if applicable
            if (GameContext.activeNode.equals(this)) {
                if (camConfig.lockScrollX == 1 || camConfig.lockScrollY == 1) {
                    if (camConfig.lockDelay > 0) {
                        Bitmap.drawTextColored(g, "Locking in " + (camConfig.lockDelay / 60), area.getX() - cameraOffset.x, camPosition.y - cameraOffset.y, 255, 255, 255, 255);
                    }
                }
            }
        } catch (Exception e) {
            DebugManager.log("Exception in CamNode paint :)");
        }
    }

    /**
     * Paints the anchor status hint on the screen, displaying anchor information based on the anchor mode.
     *
     * @param g Canvas for drawing.
     */
    public void paintAnchorHint(PolygonSpriteBatch g) {

        // Anchor modes: 0 is top, 1 is right, 2 is bottom and 3 is left. The hint for the left and
        // right modes is rotated 90 or 270 degrees.
        switch (anchorMode) {
            case 0:
                Bitmap.drawTextRaw(g, "ANCHORED", 350, 0, 255, 0, 0, 150);
                break;
            case 1:
                Bitmap.drawTextBox(g, "ANCHORED", 800f, 200f, 255, 0, 0, 150, 1f, 0f, 0f, 270f);
                break;
            case 2:
                Bitmap.drawTextRaw(g, "ANCHORED", 350, 450, 255, 0, 0, 150);
                break;
            case 3:
                Bitmap.drawTextBox(g, "ANCHORED", 0f, 200f, 255, 0, 0, 150, 1f, 0f, 0f, 90f);
                break;

        }

    }

    /**
     * This method checks if the camera's bounds exceed the defined limits of worldBounds. If they do,
     * it adjusts the camera's position to keep within the limits while preserving the camera's area size.
     */
    public final void clampToBounds() {
        // camera is not locked in X axis
        if (camConfig.lockScrollX != 1) {
            // check if camera bounds exceed worldBounds limits
            // check left boundary
            if (desiredPosition.x - bounds.getWidth() / 2 <= camConfig.leftLimit && camConfig.leftLimit != CameraConfig.MISSING) {
                // Only one side per axis is clamped. If the view is wider than the limits, the
                // left or bottom limit wins.
                desiredPosition.x = camConfig.leftLimit + bounds.getWidth() / 2;
            }
            // else check right boundary
            else if (desiredPosition.x + bounds.getWidth() / 2 >= camConfig.rightLimit && camConfig.rightLimit != CameraConfig.MISSING) {
                desiredPosition.x = camConfig.rightLimit - bounds.getWidth() / 2;
            }
        }

        // camera is not locked in Y axis
        if (camConfig.lockScrollY != 1) {
            // check if camera bounds exceed worldBounds limits
            // check bottom boundary
            if (desiredPosition.y + bounds.getHeight() / 2 >= camConfig.bottomLimit && camConfig.bottomLimit != CameraConfig.MISSING) {
                desiredPosition.y = camConfig.bottomLimit - bounds.getHeight() / 2;
            }
            // else check top boundary
            else if (desiredPosition.y - bounds.getHeight() / 2 <= camConfig.topLimit && camConfig.topLimit != CameraConfig.MISSING) {
                desiredPosition.y = camConfig.topLimit + bounds.getHeight() / 2;
            }
        }
    }

    /**
     * Tries to follow the player's movement, adjusting the camera's position both horizontally and vertically.
     */
    public void followCamera() {
        updateHorizontal();
        updateVertical();
        clampToBounds();
        // desiredPosition is the centre, so the top-left corner is found by subtracting half the
        // size.
        bounds.setX(desiredPosition.x - bounds.getWidth() / 2);
        bounds.setY(desiredPosition.y - bounds.getHeight() / 2);
    }

    /**
     * Centers the desired position on the current bounds and applies the configured scroll function.
     */
    public void snapToTarget() {
        // The centre is set first so that scroll modes which skip an axis keep the current centre
        // on it.
        desiredPosition.x = GeometryUtils.average(bounds.getLeft(), bounds.getRight());
        desiredPosition.y = GeometryUtils.average(bounds.getTop(), bounds.getBottom());
        switch (camConfig.scrollFunction) {
            case 0: {
                // Mode 0 scrolls vertically only while the player is on the ground. Mode 1 always
                // scrolls.
                followOnGround();
                break;
            }
            case 1: {
                followCamera();
                break;
            }

            default: {
                if (DebugManager.topLevelDebug)
                    DebugOverlay.recordValueA("CameraController", "Scroll function is absent for CamNode " + id);
                DebugManager.log("Scroll function is absent for CamNode " + id);
            }

        }
    }

    @Override
    public String toString() {
        return id;
    }

    public final void followOnGround() {
        updateHorizontal();

        // follow player when they are on the ground
        if (GameplayView.gameWorld.getPlayer().isOnGround) {
            updateVertical();
        }
        clampToBounds();
        bounds.setX(desiredPosition.x - bounds.getWidth() / 2);
        bounds.setY(desiredPosition.y - bounds.getHeight() / 2);

    }

    public final void updateHorizontal() {

        // maximum horizontal offset from the focus
        float maxScroll = bounds.getWidth() * (0.5f - camConfig.offsetX);

        int id = GameContext.target.ID;

        // targets 100 and 1010 look ahead in their facing direction while moving
        if (id == 100 || id == 1010) {
            // The sign of the facing direction picks the side. Offsets only move toward it while
            // the player's x speed is above 2.
            maxScroll *= GameplayView.gameWorld.getPlayer().facingDirection;
            if (Math.abs(GameplayView.gameWorld.getPlayer().velocity.x) > 2.0f) {
                // A factor of 0.02 closes 2% of the gap each update, so the lead builds up slowly.
                offsetX = GeometryUtils.lerp(offsetX, maxScroll, 0.02f);
            }
        } else {
            offsetX = GeometryUtils.lerp(offsetX, maxScroll, 0.02f);
        }

        desiredPosition.x = focus.x + offsetX;
    }

    public final void updateVertical() {
        // Vertical offset is set straight away with no smoothing.
        offsetY = bounds.getHeight() * (0.5f - camConfig.offsetY);
        desiredPosition.y = focus.y + offsetY;
    }

    /**
     * Applies this node's world flags from its configuration.
     */
    public final void applyFlags() {

        if (configData.cameraFlag) {
            GameplayView.gameWorld.setCameraFlag(true);
        } else {
            GameplayView.gameWorld.setCameraFlag(false);
        }

        if (configData.levelFlag) {
            GameplayView.gameWorld.setLevelFlag(true);
        } else {
            GameplayView.gameWorld.setLevelFlag(false);
        }


    }

    public void lerpToTarget() {

        // This is the view width at the target zoom, not a zoom factor.
        float targetZoom = (float) GameManager.screenWidth / camConfig.zoom;

        float targetH = targetZoom / screenAspect;

        Rect targetRect = new Rect(camConfig.camRect.x, camConfig.camRect.y, targetZoom, targetH);
        if (GameContext.focusOnTarget) {
            // lock focus to the center of the target rectangle
            focus.x = targetRect.getCenterX();
            focus.y = targetRect.getCenterY();
        } else {
            if (camConfig.lockScrollX != 1) targetRect.setX(bounds.getX());
            if (camConfig.lockScrollY != 1) targetRect.setY(bounds.getY());
        }

        // Ends the transition once blend is within 0.02 of 1. Because blend moves toward 1
        // geometrically, it would never reach 1 exactly.
        if (Math.abs(blend - 1f) < 0.02f) {
            moving = false;
        }
        bounds.setX(GeometryUtils.lerp(lastTarget.getX(), targetRect.getX(), blend));
        bounds.setY(GeometryUtils.lerp(lastTarget.getY(), targetRect.getY(), blend));
        bounds.setWidth(GeometryUtils.lerp(lastTarget.getWidth(), targetRect.getWidth(), blend));
        bounds.setHeight(GeometryUtils.lerp(lastTarget.getHeight(), targetRect.getHeight(), blend));

        // Applied after the bounds are set, so the first frame still uses blend 0 and starts at
        // lastTarget.
        blend = GeometryUtils.lerp(blend, 1, camConfig.lerp);

        // Keeps targetBounds in step so smoothing continues from here once the transition ends.
        targetBounds.set(bounds);
        zoom = camConfig.zoom;
    }


    /**
     * Updates the camera's movement and adjusts its bounds based on its configuration and the player's position.
     */
    public void update() {


        // While paused, the camera and its shared state stay frozen.
        if (GameContext.isPaused()) return;


        // Every node works on the shared config and Rects, so changes here affect the active
        // camera directly.
        camConfig = GameContext.activeConfig;
        bounds = GameContext.bounds;
        targetBounds = GameContext.targetBounds;


        focus = GameContext.target.position;
        // Follows the target before size and smoothing, so the position is worked out at the old
        // size.
        snapToTarget();


        if (zoom == camConfig.zoom) {
            bounds.setWidth(GameManager.screenWidth / camConfig.zoom);
            bounds.setHeight(GameManager.screenHeight / camConfig.zoom);
        } else {
            // Each update eases the size 30% toward the target zoom. zoom itself is only snapped
            // once within 0.001, and is otherwise set at the end from the width.
            bounds.setWidth(GameManager.screenWidth / GeometryUtils.lerp(zoom, camConfig.zoom, 0.3f));
            bounds.setHeight(GameManager.screenHeight / GeometryUtils.lerp(zoom, camConfig.zoom, 0.3f));


            zoom = Math.abs(zoom - camConfig.zoom) < 0.001f ? camConfig.zoom : zoom;
        }

        // While anchoring would go past minZoom, the previous frame's bounds are kept unchanged.
        if (isAnchorBlocked()) {
            bounds.setWidth(targetBounds.getWidth());
            bounds.setHeight(targetBounds.getHeight());
            bounds.set(targetBounds);
        } else if (moving) {
            lerpToTarget();
            // Returns early, so locking, anchoring and the zoom update are skipped during a
            // transition.
            return;
        } else {
            // Weights lean toward the new bounds as lerp grows. A lerp of 0 keeps the previous
            // frame.
            bounds.setX(GeometryUtils.lerp(targetBounds.getX(), bounds.getX(), camConfig.lerp));
            bounds.setY(GeometryUtils.lerp(targetBounds.getY(), bounds.getY(), camConfig.lerp));
            bounds.setWidth(GeometryUtils.lerp(targetBounds.getWidth(), bounds.getWidth(), camConfig.lerp));
            bounds.setHeight(GeometryUtils.lerp(targetBounds.getHeight(), bounds.getHeight(), camConfig.lerp));

        }

        // manage camera locking behaviour
        if (!GameContext.lockingEnabled) return;
        if (camConfig.lockScrollX == 1 || camConfig.lockScrollY == 1) {
            lockAxes();

        }

        if (anchorMode != -1) {
            switch (anchorMode) {
                case 2:
                    // Keeps the anchored edge fixed while the size changes. For the bottom and
                    // right modes, the size is subtracted from that edge.
                    bounds.setY(targetBounds.getBottom() - bounds.getHeight());
                    break;
                case 0:
                    bounds.setY(targetBounds.getY());
                    break;
                case 3:
                    bounds.setX(targetBounds.getX());
                    break;
                case 1:
                    bounds.setX(targetBounds.getRight() - bounds.getWidth());
                    break;
            }

        }

        applyAnchorLimits();

        // Stored as the starting point for smoothing in the next update.
        targetBounds.set(bounds);

        float widthFactor = (float) GameManager.screenWidth / bounds.getWidth();
        zoom = widthFactor;
        // Zoom comes from the actual view width and never drops below minZoom.
        zoom = widthFactor < camConfig.minZoom ? camConfig.minZoom : widthFactor;


    }

}
