/*
 * Builds a drawable, optionally parallax-shifted polygon entity from map data: the constructor
 * turns the local bounds into world edges, packs each polygon into a PolygonFace and derives a pan
 * factor from the depth value. Every draw, bounds and visibility test adds a pan of (reference
 * centre − position) × moveSpeed on each unlocked axis. Platforms given an originalBounds
 * attribute add themselves to two static collections. spawnGroupedEntities must run after those
 * platforms are built: it groups them by bounds and position under new PathMover parents, then
 * empties both collections. Registered platforms scroll their UVs in updateFromParentEmpty;
 * unregistered ones do it in paint.
 */
package app.entities;

import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.ObjectSet2;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import camera.CameraController;
import cinematic.Cinematic;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.DebugStopToggleView;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.PathMover;
import com.taltavik.platform.Bitmap;

public class MovingPlatform extends GameEntity {

    /**
     * Holds one float[] per distinct bounds value. registerBounds compares the four values itself
     * before adding, so platforms with equal but separate arrays all end up under the first array
     * registered.
     */
    public static final ObjectSet2 boundsRegistry = new ObjectSet2();
    /**
     * Maps each registered bounds array to the ObjectList of platforms that share it. Both static
     * collections live across instances until spawnGroupedEntities clears them.
     */
    public static final ObjectMap boundsToPlatforms = new ObjectMap();

    /**
     * blendAmount and fadeAmount are passed straight to drawSpriteMeshScaled. drawAlpha is
     * recomputed on every visible paint.
     */
    public float blendAmount;
    public float fadeAmount;
    /**
     * When non-null, these points form a polygon that is tested against player positions in paint;
     * a hit lowers drawAlpha to 100.
     */
    public Vector22[] polygonPoints;
    public int drawAlpha;

    /**
     * Guards _deallocateClass against a nested call while super._deallocateClass is running.
     */
    public boolean deallocating = false;
    /**
     * Chooses where UV scrolling runs: in paint while false, in updateFromParentEmpty while true.
     * spawnGroupedEntities sets it back to false for moveWithPlayer children.
     */
    public boolean boundsRegistered = false;

    /**
     * Local offsets from position in the order left, top, right, bottom. This is the same array as
     * mapInfo.bounds, not a copy.
     */
    public float[] bounds;
    /**
     * World edges as built, before screen expansion. updateFromParent shifts them by the same
     * deltas as the live edges.
     */
    public float originalLeft;
    public float originalRight;
    public float originalTop;
    public float originalBottom;
    public PolygonFace[] faces;
    /**
     * moveSpeed is the parallax factor: each pan is (reference x or y − position) × moveSpeed, so
     * a value of 0 disables panning.
     */
    public boolean moves;
    public float moveSpeed;
    public boolean lockX;
    public boolean lockY;
    /**
     * Per-step UV deltas. uvOffsetX and uvOffsetY accumulate them so the stored UVs can be wrapped
     * by 1 once the running offset passes a whole tile.
     */
    public float uvScrollX;
    public float uvScrollY;
    public float uvOffsetX;
    public float uvOffsetY;
    /**
     * Length of the diagonal of the local bounds box.
     */
    public float boundsSize;
    public boolean visible;

    public MovingPlatform(MapObjectData mapInfo) {
        super(mapInfo);
        // World edge = position + local offset. For example, position x 500 with bounds[0] = -50
        // gives left 450.
        bounds = mapInfo.bounds;
        left = originalLeft = mapInfo.position[0] + bounds[0];
        right = originalRight = mapInfo.position[0] + bounds[2];
        top = originalTop = mapInfo.position[1] + bounds[1];
        bottom = originalBottom = mapInfo.position[1] + bounds[3];

        // Builds one face per polygon. The colour source is picked by priority: per-vertex tints
        // first, then per-polygon colours, then the single tintColor.
        faces = new PolygonFace[mapInfo.vertices.length];
        if (mapInfo.tintVertices != null) {
            buildFacesVertexColors(mapInfo);
        } else if (mapInfo.tintColors != null) {
            buildFacesGradientColors(mapInfo);
        } else {
            buildFacesSolidColors(mapInfo);
        }

        // position[2] acts as depth, and any |z| above 20 moves. The "move" attribute overrides
        // this; its default string is the computed value, so leaving the attribute out keeps that
        // value.
        moves = Math.abs(mapInfo.position[2]) > 20;
        moves = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("move", moves + ""));

        // moveWithPlayer forces moving on and replaces the depth with the attribute's number, in
        // both mapInfo and position.z. Later steps read the replaced value.
        if (mapInfo.attributes.containsKey("moveWithPlayer")){
            moves = true;
            moveWithPlayer = true;

            mapInfo.position[2] = Float.parseFloat((String) mapInfo.attributes.get("moveWithPlayer"));
            position.z = mapInfo.position[2];
        }

        // moveSpeed = −z/1000, so z = 300 gives −0.3 and z = −200 gives 0.2. A platform that does
        // not move gets 0, so every pan is zero.
        moveSpeed = moves ? -mapInfo.position[2] / 1000.0f : 0;

        // A locked axis multiplies its pan by 0. Both flags and moveSpeed must be set before
        // expandBoundsForScreen, which reads them.
        lockX = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("lockX", "false"));
        lockY = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("lockY", "false"));

        // Expansion runs only for |z| up to 1000, where the factor |z|/(1000 − |z|) in
        // expandBoundsForScreen has a non-negative denominator.
        if (Math.abs(mapInfo.position[2]) <= 1000)
            expandBoundsForScreen(mapInfo);

        // Measured from (bounds[0], bounds[1]) to (bounds[2], bounds[3]).
        boundsSize = GeometryUtils.distance(bounds[0], bounds[1], bounds[2], bounds[3]);

        visible = true;

        // Converts the world-unit speed into a UV delta per step by dividing by the width. Speed 2
        // over a width of 400 gives uvScrollX = −0.005. When originalBounds is present, it
        // supplies the width and also triggers registration.
        if (mapInfo.attributes.containsKey("uvScrollSpeedX")) {

            float[] originalBounds = bounds;
            if ((mapInfo.attributes.get("originalBounds") != null)) {
                originalBounds = GeometryUtils.parseFloatVector((String) mapInfo.attributes.get("originalBounds"));
            }

            float width = Math.abs(originalBounds[2] - originalBounds[0]);
            uvScrollX = -Float.parseFloat((String) mapInfo.attributes.get("uvScrollSpeedX")) / width;
            if ((mapInfo.attributes.get("originalBounds") != null)) {
                registerBounds(originalBounds);
            }
        }

        // Divides by the height (bounds[3] − bounds[1]). Registration is skipped if the X branch
        // already registered, so the platform is not added to its list twice.
        if (mapInfo.attributes.containsKey("uvScrollSpeedY")) {

            float[] originalBounds = bounds;
            if ((mapInfo.attributes.get("originalBounds") != null)) {
                originalBounds = GeometryUtils.parseFloatVector((String) mapInfo.attributes.get("originalBounds"));
            }

            float width = Math.abs(originalBounds[3] - originalBounds[1]);
            uvScrollY = -Float.parseFloat((String) mapInfo.attributes.get("uvScrollSpeedY")) / width;
            if (!boundsRegistered && (mapInfo.attributes.get("originalBounds") != null)) {
                registerBounds(originalBounds);
            }
        }
    }

    /**
     * The (short) cast keeps only the low 16 bits, so an index above 32767 would come out
     * negative.
     */
    public static short[] toShortArray(int[] intArray) {
        short[] shortArray = new short[intArray.length];
        for (int i = 0; i < intArray.length; i++) {
            shortArray[i] = (short) intArray[i];
        }
        return shortArray;
    }

    /**
     * For each registered bounds key, collects the distinct positions of its platforms, creates
     * one PathMover per position and adopts the platforms at that position as its children. At the
     * end it clears both static collections, so a second call with no new registrations does
     * nothing.
     */
    public static void spawnGroupedEntities() {
        ObjectIterator boundKeys = boundsRegistry.iterator();
        ObjectList indexedPositions = new ObjectList();
        while (boundKeys.next()) {
            indexedPositions.clear();
            float[] key = (float[]) boundKeys.current();
            ObjectList eList = (ObjectList) boundsToPlatforms.get(key);
            for (int e = 0; e < eList.size(); e++) {
                Vector22 position = ((MovingPlatform) eList.get(e)).position;
                // The first position is always kept. A later one is kept only if no kept position
                // lies within 1 unit on both axes: (100,200) and (100.5,200.2) merge, while
                // (102,200) stays separate.
                if (indexedPositions.size() == 0) {
                    indexedPositions.add(((MovingPlatform) eList.get(e)).position);
                } else {
                    // present stays true only while no kept position matches.
                    boolean present = true;
                    for (int i = 0; i < indexedPositions.size(); i++) {
                        Vector22 indexedPosition = (Vector22) indexedPositions.get(i);
                        if (Math.abs(indexedPosition.x - position.x) < 1 && Math.abs(indexedPosition.y - position.y) < 1) {
                            present = false;
                        }
                    }
                    if (present) {
                        indexedPositions.add(position);
                    }
                }
            }
            for (int e = 0; e < indexedPositions.size(); e++) {
                // Each group gets fresh map data with depth 0 and the shared bounds array. The
                // bounds hash plus a random int keeps the names apart.
                MapObjectData mapInfo = new MapObjectData();
                mapInfo.reset();
                mapInfo.position[0] = ((Vector22) indexedPositions.get(e)).x;
                mapInfo.position[1] = ((Vector22) indexedPositions.get(e)).y;
                mapInfo.position[2] = 0;
                mapInfo.bounds = key;
                mapInfo.name = "EmptyObject" + key.hashCode() + PlatformService.randomInt();

                PathMover pathMover = new PathMover(mapInfo);
                pathMover.childrenList = new ObjectList();

                // Children are matched against pathMover.position using the same 1-unit tolerance,
                // so each platform joins the mover placed at its merged position.
                for (int i = 0; i < eList.size(); i++) {
                    Vector22 position = ((MovingPlatform) eList.get(i)).position;
                    if (Math.abs(position.x - pathMover.position.x) < 1 && Math.abs(position.y - pathMover.position.y) < 1) {
                        pathMover.childrenList.add((GameEntity) eList.get(i));
                        // Clearing the flag returns these children's UV scrolling to paint instead
                        // of updateFromParentEmpty.
                        if (((MovingPlatform) eList.get(i)).moveWithPlayer) {
                            ((MovingPlatform) eList.get(i)).boundsRegistered = false;
                        }
                    }
                }
                pathMover.useEmptyChildUpdate = true;
                pathMover.setOnGround = true;
                // The level updates the mover's bounds before the mover is added with its game
                // object.
                LevelManager.getInstance().updateEntityBounds(pathMover);
                LevelObjectLoader.addEntityWithGameObject(LevelManager.getInstance(), pathMover, mapInfo.name, mapInfo.attributes);
            }
        }
        indexedPositions.clear();
        boundsRegistry.clear();
        boundsToPlatforms.clear();
    }

    /**
     * With an empty registry, the array becomes the first key. Otherwise a linear scan looks for a
     * key with the same four values and appends this platform to that key's list, keeping the
     * first-seen array as the key. Only when no key matches is this array added as a new key with
     * its own list.
     */
    public final void registerBounds(float[] bounds) {
        boundsRegistered = true;
        if (boundsRegistry.size() == 0) {
            boundsRegistry.add(bounds);
            ObjectList eList = (ObjectList) boundsToPlatforms.get(bounds);
            if (eList == null) {
                eList = new ObjectList();
            }
            eList.add(this);
            boundsToPlatforms.put(bounds, eList);
        } else {
            ObjectIterator elementsInBoundRegistry = boundsRegistry.iterator();
            boolean found = false;

            while (elementsInBoundRegistry.next()) {
                float[] nextElement = (float[]) elementsInBoundRegistry.current();

                if (nextElement[0] == bounds[0] && nextElement[1] == bounds[1] && nextElement[2] == bounds[2] && nextElement[3] == bounds[3]) {
                    ObjectList eList = (ObjectList) boundsToPlatforms.get(nextElement);
                    found = true;

                    if (eList == null) {
                        eList = new ObjectList();
                    }
                    eList.add(this);
                    boundsToPlatforms.put(nextElement, eList);
                    break;
                }
            }

            if (!found) {
                boundsRegistry.add(bounds);
                ObjectList eList = (ObjectList) boundsToPlatforms.get(bounds);

                if (eList == null) {
                    eList = new ObjectList();
                }
                eList.add(this);
                boundsToPlatforms.put(bounds, eList);
            }
        }
    }

    /**
     * Writes 5 floats per vertex: x, y, packed colour, u, v. Every vertex gets the same tintColor,
     * and the face also takes the polygon's triangle indices and bitmap.
     */
    public final void buildFacesSolidColors(MapObjectData mapInfo) {
        for (int i = 0; i < mapInfo.vertices.length; i++) {
            float[] vertices = new float[mapInfo.vertices[i].length * 5];
            for (int j = 0, k = 0; j < mapInfo.vertices[i].length; j++, k += 5) {
                vertices[k] = mapInfo.vertices[i][j][0];
                vertices[k + 1] = mapInfo.vertices[i][j][1];
                vertices[k + 2] = Color.toFloatBits(mapInfo.tintColor[0], mapInfo.tintColor[1], mapInfo.tintColor[2], mapInfo.tintColor[3]);
                vertices[k + 3] = mapInfo.uvs[i][j][0];
                vertices[k + 4] = mapInfo.uvs[i][j][1];
            }
            faces[i] = new PolygonFace(vertices, MovingPlatform.toShortArray(mapInfo.triangles[i]), mapInfo.bitmaps[i]);
        }
    }

    /**
     * Uses one colour per polygon (tintColors[i]) for all of its vertices. If tintColors is null,
     * the vertex array stays all zeros but the face is still built.
     */
    public final void buildFacesGradientColors(MapObjectData mapInfo) {
        for (int i = 0; i < mapInfo.vertices.length; i++) {
            float[] vertices = new float[mapInfo.vertices[i].length * 5];
            if (mapInfo.tintColors != null) {
                for (int j = 0, k = 0; j < mapInfo.vertices[i].length; j++, k += 5) {
                    vertices[k] = mapInfo.vertices[i][j][0];
                    vertices[k + 1] = mapInfo.vertices[i][j][1];
                    float[] colors = mapInfo.tintColors[i];
                    vertices[k + 2] = Color.toFloatBits(colors[0], colors[1], colors[2], colors[3]);
                    vertices[k + 3] = mapInfo.uvs[i][j][0];
                    vertices[k + 4] = mapInfo.uvs[i][j][1];
                }
            }
            faces[i] = new PolygonFace(vertices, MovingPlatform.toShortArray(mapInfo.triangles[i]), mapInfo.bitmaps[i]);
        }
    }

    /**
     * Uses a separate colour for each vertex, from tintVertices[i][j].
     */
    public final void buildFacesVertexColors(MapObjectData mapInfo) {
        for (int i = 0; i < mapInfo.vertices.length; i++) {
            float[] vertices = new float[mapInfo.vertices[i].length * 5];
            if (mapInfo.tintVertices != null) {
                for (int j = 0, k = 0; j < mapInfo.vertices[i].length; j++, k += 5) {
                    vertices[k] = mapInfo.vertices[i][j][0];
                    vertices[k + 1] = mapInfo.vertices[i][j][1];
                    float[] colors = mapInfo.tintVertices[i][j];
                    vertices[k + 2] = Color.toFloatBits(colors[0], colors[1], colors[2], colors[3]);
                    vertices[k + 3] = mapInfo.uvs[i][j][0];
                    vertices[k + 4] = mapInfo.uvs[i][j][1];
                }
            }
            faces[i] = new PolygonFace(vertices, MovingPlatform.toShortArray(mapInfo.triangles[i]), mapInfo.bitmaps[i]);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Widens the live edges so a panned platform still overlaps the update area. The factor is
     * |z|/(1000 − |z|). For example, with z = 500 (factor 1), screenWidth 1000 (half of 2.2
     * screens is 1100), bounds[0] = −50 and moveSpeed −0.5 (sign −1), left moves out by 1100 − 50
     * = 1050.
     */
    public void expandBoundsForScreen(MapObjectData mapInfo) {
        if (!lockX) {
            left -= ((((GameManager.screenWidth * 2.2f) / 2.0f) - bounds[0] * Math.signum(moveSpeed)) * (Math.abs(mapInfo.position[2]) / (1000.0f - Math.abs(mapInfo.position[2]))));
            right += ((((GameManager.screenWidth * 2.2f) / 2.0f) + bounds[2] * Math.signum(moveSpeed)) * (Math.abs(mapInfo.position[2]) / (1000.0f - Math.abs(mapInfo.position[2]))));
        }
        if (!lockY) {
            top -= ((((GameManager.screenHeight * 2.2f) / 2.0f) - bounds[1] * Math.signum(moveSpeed)) * (Math.abs(mapInfo.position[2]) / (1000.0f - Math.abs(mapInfo.position[2]))));
            bottom += ((((GameManager.screenHeight * 2.2f) / 2.0f) + bounds[3] * Math.signum(moveSpeed)) * (Math.abs(mapInfo.position[2]) / (1000.0f - Math.abs(mapInfo.position[2]))));
        }
    }

    @Override
    public void _deallocateClass() {
        // A nested call made during super._deallocateClass returns here. The flag is cleared
        // afterwards, so a later call runs again.
        if (deallocating) return;
        deallocating = true;
        faces = null;
        bounds = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // GUI entities are tested against the screen, shifted by paintOffset, instead of against
        // rect.
        if (this.isGUIEntity) {
            return left - LevelManager.paintOffset.x < GameManager.screenWidth && right - LevelManager.paintOffset.x > 0.0f && top - LevelManager.paintOffset.y < GameManager.screenHeight && bottom - LevelManager.paintOffset.y > 0.0f;
        }
        if (rect.type == 1001) {
            // The pan is taken from the camera position and applied to the raw bounds, not the
            // expanded edges. With camera x 800, position x 500 and moveSpeed −0.3, panX is −90.
            float panX = (CameraController.getPositionX() - position.x) * (lockX ? 0.0f : moveSpeed);
            float panY = (CameraController.getPositionY() - position.y) * (!lockY ? moveSpeed : 0.0f);

            float boundLeft = position.x + panX + bounds[0];
            float boundRight = position.x + panX + bounds[2];
            float boundTop = position.y + panY + bounds[1];
            float boundBottom = position.y + panY + bounds[3];

            // AABB overlap test with the provided rectangle.
            return boundLeft < rect.right && boundRight > rect.left && boundTop < rect.bottom && boundBottom > rect.top;
        } else {
            // Any other rect type uses the expanded-edge test in shouldUpdateObject.
            return shouldUpdateObject(rect);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch polyBatch, Vector22 cameraPosition) {
        // This pan centres on LevelManager.updateRect, not on the camera, so the lines show the
        // region that the update test uses.
        float panX = (LevelManager.updateRect.getCenterX() - position.x) * (lockX ? 0.0f : moveSpeed);
        float panY = (LevelManager.updateRect.getCenterY() - position.y) * (!lockY ? moveSpeed : 0.0f);
        // When the grid is on, draws the four expanded edges 3 units wide, each in its own colour.
        if (DebugManager.showGrid) {
            Bitmap.drawLine(polyBatch, left + panX - cameraPosition.x, top + panY - cameraPosition.y, left + panX - cameraPosition.x, bottom + panY - cameraPosition.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(polyBatch, right + panX - cameraPosition.x, top + panY - cameraPosition.y, right + panX - cameraPosition.x, bottom + panY - cameraPosition.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(polyBatch, right + panX - cameraPosition.x, top + panY - cameraPosition.y, left + panX - cameraPosition.x, top + panY - cameraPosition.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(polyBatch, right + panX - cameraPosition.x, bottom + panY - cameraPosition.y, left + panX - cameraPosition.x, bottom + panY - cameraPosition.y, 3, 0, 0, 255, 255);
        }
    }

    @Override
    public float getBottomWithParallax() {
        // Each of the four edge getters adds the same shift that shouldUpdateObject applies for a
        // rect centred on updateRect's centre.
        float panY = (LevelManager.updateRect.getCenterY() - position.y) * (lockY ? 0.0f : moveSpeed);
        return bottom + panY;
    }

    @Override
    public PolygonFace[] getFaces() {
        return faces;
    }

    @Override
    public float getLeftWithParallax() {
        float panX = (LevelManager.updateRect.getCenterX() - position.x) * (lockX ? 0.0f : moveSpeed);
        return left + panX;
    }

    @Override
    public float getRightWithParallax() {
        float panX = (LevelManager.updateRect.getCenterX() - position.x) * (lockX ? 0.0f : moveSpeed);
        return right + panX;
    }

    @Override
    public float getTopWithParallax() {
        float panY = (LevelManager.updateRect.getCenterY() - position.y) * (lockY ? 0.0f : moveSpeed);
        return top + panY;
    }

    @Override
    public void onCinematicEvent(String event, String[] args, Cinematic timeline) {
        // Reads args[1], so the event needs at least two arguments. Any value other than "true"
        // hides the platform.
        if (event.equalsIgnoreCase("visible")) {
            visible = args[1].equalsIgnoreCase("true");
        }
    }

    @Override
    public void onExternalEvent(int eventID, GameEntity collidedWith) {
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String attribute, String action) {
        // Any action other than "true" hides the platform.
        if (attribute.equalsIgnoreCase("visible")) {
            visible = action.equalsIgnoreCase("true");
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraPosition) {
        // Skips both UV scrolling and drawing while decoration polygons are stopped.
        if (DebugStopToggleView.decoPolygonStopped) return;// deco polygon stopped
        // Each unpaused step adds uvScrollX to the offset and to every vertex u. Once the offset
        // passes 1, each u and the offset drop by 1. With a step of 0.3, the offsets run 0.3, 0.6,
        // 0.9, 1.2, and on that fourth step u changes by −0.7 while the offset becomes 0.2.
        if (!boundsRegistered && !GameConfigManager.paused && uvScrollX != 0) {
            uvOffsetX += uvScrollX;
            for (PolygonFace moversFace : faces) {
                for (int regularFaceIndex = 0; regularFaceIndex < moversFace.vertices.length; regularFaceIndex += 5) {
                    float uvValue = moversFace.vertices[regularFaceIndex + 3];
                    if (uvOffsetX > 1.0f) uvValue = uvValue - 1.0f;
                    moversFace.vertices[regularFaceIndex + 3] =  uvValue + uvScrollX;
                }
            }
            if (uvOffsetX > 1.0f) {
                uvOffsetX = uvOffsetX - 1.0f;
            }
        }
        // Same as the X pass, but on v (index 4), and wrapping in both directions: past 1 it
        // subtracts 1, below −1 it adds 1.
        if (!boundsRegistered && !GameConfigManager.paused && uvScrollY != 0) {
            uvOffsetY += uvScrollY;
            for (PolygonFace moversFace : faces) {
                for (int regularFaceIndex = 0; regularFaceIndex < moversFace.vertices.length; regularFaceIndex += 5) {
                    float uvValue = moversFace.vertices[regularFaceIndex + 4];
                    if (uvOffsetY > 1.0f) {
                        uvValue = uvValue - 1.0f;
                    } else if (uvOffsetY < -1.0f) {
                        uvValue = uvValue + 1.0f;
                    }
                    moversFace.vertices[regularFaceIndex + 4] =  uvValue + uvScrollY;
                }
            }
            if (uvOffsetY > 1.0f) {
                uvOffsetY = uvOffsetY - 1.0f;
            } else if (uvOffsetY < -1.0f) {
                uvOffsetY = uvOffsetY + 1.0f;
            }
        }
        if (visible) {
            float panX = (CameraController.getPositionX() - position.x) * (lockX ? 0.0f : moveSpeed);
            float panY = (CameraController.getPositionY() - position.y) * (!lockY ? moveSpeed : 0.0f);
            // The debug transparency mode forces alpha 100; otherwise the tint's alpha is scaled
            // to 0–255.
            if (DebugManager.decorationTransparent) drawAlpha = 100;
            else drawAlpha = (int) (tintColor.a * 255);
            // Every object in gameWorld is cast to PlayerCharacter, so that list must hold only
            // players. Both player and polygon are placed in screen space with the same pan. The
            // break exits only the player loop, not the chainCount loop.
            if (polygonPoints != null) {
                for (int chainCount = 0; chainCount < polygonPoints.length; chainCount++) {
                    for (ObjectIterator miniBeeIIterator = GameplayView.gameWorld.getObjects().iterator(); miniBeeIIterator.next(); ) {
                        PlayerCharacter miniBeePlayer = (PlayerCharacter) miniBeeIIterator.current();
                        if (GeometryUtils.pointInPolygon(miniBeePlayer.position.x - cameraPosition.x, miniBeePlayer.position.y - cameraPosition.y, polygonPoints, position.x - cameraPosition.x + panX, position.y - cameraPosition.y + panY)) {
                            drawAlpha = 100;
                            break;
                        }
                    }
                }
            }
            // Each face is drawn at the panned screen position, using depth, rotation, scale, the
            // tint's RGB scaled to 0–255, and the chosen alpha.
            for (PolygonFace moversFace : faces) {
                Bitmap.drawSpriteMeshScaled(polyBatch, moversFace.vertices, position.x - cameraPosition.x + panX, position.y - cameraPosition.y + panY, position.z, rotation, getScaleX(), getScaleY(), moversFace.triangles, moversFace.texture, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), drawAlpha, blendAmount, fadeAmount);
            }
         }



    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true when the attribute is absent, and a true value records this
        // entity with recordRemoval.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            LevelManager.getInstance().recordRemoval(this);
        }
    }

    @Override
    public void setTintFromMapInfo(MapObjectData mapInfo) {
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // The GUI screen test applies only when paintOffset exists; otherwise the code falls
        // through to the rect test.
        if (this.isGUIEntity){
            if (LevelManager.paintOffset != null) {
                return left - LevelManager.paintOffset.x < GameManager.screenWidth && right - LevelManager.paintOffset.x > 0.0f && top - LevelManager.paintOffset.y < GameManager.screenHeight && bottom - LevelManager.paintOffset.y > 0.0f;
            }
        }

        // Both shifts take rect's centre as the reference point and are applied to the
        // screen-expanded edges.
        float horizontalParallaxShift = (rect.getCenterX() - position.x) * (lockX ? 0.0f : moveSpeed);
        float verticalParallaxShift = (rect.getCenterY() - position.y) * (!lockY ? moveSpeed : 0.0f);

        return left + horizontalParallaxShift < rect.right && right + horizontalParallaxShift > rect.left && top + verticalParallaxShift < rect.bottom && bottom + verticalParallaxShift > rect.top;
    }

    @Override
    public void update() {
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate(){
        // Does nothing without a timeline manager or while its direction is 0.
        if(currentEntityTimeLineManager == null || currentEntityTimeLineManager.direction == 0) {
            return;
        }
        // Recomputes the edges from the current position before any speed matching.
        updateObjectBounds();
        if (moveWithPlayer) {
            if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.hasUvAnimation && currentEntityTimeLineManager.currentTime != 0) {
                LevelManager lmInstance = LevelManager.getInstance();
                // Compares the camera's x movement this step with the expected speed uvScroll ×
                // width / endTime. With uvScroll 1, width 400 and endTime 100, the expected speed
                // is 4. A camera step of 6 gives a variation of −0.5, so direction −1 and speed
                // 0.5. A step of 2 gives direction 1 and speed 0.5.
                float cameraSpeedX = lmInstance.cameraPosition.x - lmInstance.lastCameraPosition.x;
                float boundSize = bounds[2] - bounds[0];
                float expectedCameraUVSpeedX = currentEntityTimeLineManager.uvScroll * boundSize / currentEntityTimeLineManager.endTime;
                float percentVariation = (expectedCameraUVSpeedX - cameraSpeedX) / expectedCameraUVSpeedX;
                if (Math.abs(cameraSpeedX) > 0) {
                    if (percentVariation < 0) {
                        currentEntityTimeLineManager.direction = -1;
                    } else {
                        currentEntityTimeLineManager.direction = 1;
                    }
                    currentEntityTimeLineManager.speed = Math.abs(percentVariation);
                } else {
                    // A camera with no x movement resets playback to forward at normal speed.
                    currentEntityTimeLineManager.speed = 1;
                    currentEntityTimeLineManager.direction = 1;
                }
            }
        }
    }

    @Override
    public void updateFromParent(float dx, float dy, float previousValue, float previousXSpeedFinal, float previousFinalXForce) {
        // Moves the live edges and the original edges by the parent's delta, keeping them in step
        // with the parent mover.
        super.updateFromParent(dx, dy, previousValue, previousXSpeedFinal, previousFinalXForce);

        left += dx;
        right += dx;

        top += dy;
        bottom += dy;

        originalLeft += dx;
        originalRight += dx;

        originalTop += dy;
        originalBottom += dy;
    }

    @Override
    public void updateFromParentEmpty() {
        super.updateFromParentEmpty();
        // Only registered platforms scroll here; unregistered ones scroll in paint, so no platform
        // scrolls in both places.
        if (!boundsRegistered) {
            return;
        }
        // Uses the same wrap rule as paint. The X pass here skips while the game is paused.
        if (uvScrollX != 0 && !GameConfigManager.paused) {
            uvOffsetX += uvScrollX;
            for (PolygonFace moversFace : faces) {
                for (int regularFaceIndex = 0; regularFaceIndex < moversFace.vertices.length; regularFaceIndex += 5) {
                    float uvValue = moversFace.vertices[regularFaceIndex + 3];
                    if (uvOffsetX > 1.0f) uvValue = uvValue - 1.0f;
                    moversFace.vertices[regularFaceIndex + 3] =  uvValue + uvScrollX;
                }
            }
            if (uvOffsetX > 1.0f) {
                uvOffsetX = uvOffsetX - 1.0f;
            }
        }
        if (uvScrollY != 0) {
            uvOffsetY += uvScrollY;
            for (PolygonFace moversFace : faces) {
                for (int regularFaceIndex = 0; regularFaceIndex < moversFace.vertices.length; regularFaceIndex += 5) {
                    float uvValue = moversFace.vertices[regularFaceIndex + 4];
                    if (uvOffsetY > 1.0f) {
                        uvValue = uvValue - 1.0f;
                    } else if (uvOffsetY < -1.0f) {
                        uvValue = uvValue + 1.0f;
                    }
                    moversFace.vertices[regularFaceIndex + 4] =  uvValue + uvScrollY;
                }
            }
            if (uvOffsetY > 1.0f) {
                uvOffsetY = uvOffsetY - 1.0f;
            } else if (uvOffsetY < -1.0f) {
                uvOffsetY = uvOffsetY + 1.0f;
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        // Overwrites the edges from position and bounds alone, so any widening from
        // expandBoundsForScreen no longer applies after this runs.
        left = position.x + bounds[0];
        right = position.x + bounds[2];
        top = position.y + bounds[1];
        bottom = position.y + bounds[3];
    }
}
