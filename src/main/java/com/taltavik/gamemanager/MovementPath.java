/*
 * Turns a level-map path description into world-space vertices with one speed factor per segment,
 * and then moves an owning entity along them. The map constructor parses and offsets the geometry
 * once. The static attach helpers give each entity its own copy through the copy constructor,
 * which shares the vertex array but copies the speed array, and then call initialize to pick the
 * starting segment and velocity. On each step, advance either scales the velocity directly by the
 * segment's factor or, in lerp mode, eases currentSpeed toward targetSpeed. When the start point
 * gets close to the target vertex, advanceVertex moves fromIndex and toIndex on by direction,
 * using one of three end-of-path modes.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.debug.DebugManager;

public class
MovementPath {

    /**
     * Key/value pairs parsed from the ';'-separated "attributes" string, such as isLerp, lerpStep,
     * speed and belongsTo.
     */
    public ObjectMap attributes;
    public int speedSlot;

    public float extraFloat;
    public boolean extraFlag;

    public float extraFloat2;
    /**
     * +1 or -1, the step taken through the vertex array when moving to the next vertex.
     */
    public int direction = 1;

    /**
     * Lerp mode only: the unit direction that applySpeed multiplies by currentSpeed.
     */
    public Vector22 baseVelocity;
    public Vector22 snapshotVelocity;
    public Vector22 savedPosition;
    public boolean disposing = false;

    /**
     * Indexed by the lower vertex index of a segment, so the segment between vertices 2 and 3 uses
     * speedFactors[2].
     */
    public float[] speedFactors;
    /**
     * The four bounds are the "bounds" offsets [minX, minY, maxX, maxY] added to the map position.
     */
    public float minX;
    public float maxX;
    public float maxY;
    public float minY;

    /**
     * Set by the mere presence of the isLerp key; its value is not read.
     */
    public boolean isLerp = false;
    public float lerpStep;
    /**
     * The segment chosen by initialize; restoreSavedSegment returns the owner to it.
     */
    public int savedFrom;
    public int savedTo;

    /**
     * Set by advanceVertex at a path end. In lerp mode it keeps the end speed set there for one
     * vertex instead of replacing it with the new segment's speed.
     */
    public boolean endReached;
    public float currentSpeed;
    public float targetSpeed;

    /**
     * One row of x, y, z per vertex in world space; copies made by the copy constructor point to
     * this same array.
     */
    public float[][] vertices;
    public int fromIndex;
    public int toIndex;
    public String pathName;
    public boolean looped;

    public GameEntity owner;

    public MovementPath(ObjectMap attr) {
        // Vertex and edge lists arrive as "(a,b,c),(d,e,f)" text, split on the "),(" separator
        // into rows.
        float[] position = GeometryUtils.parseFloatVector((String) attr.get("position"));
        String[] vertexStrings = GeometryUtils.splitByDelimiter((String) attr.get("vertices"), "),(");
        float[][] points = GeometryUtils.parseFloatMatrix(vertexStrings);
        String[] edgeStrings = GeometryUtils.splitByDelimiter((String) attr.get("edges"), "),(");
        float[][] edges = GeometryUtils.parseFloatMatrix(edgeStrings);
        String[] attrStrings = GeometryUtils.splitByDelimiter((String) attr.get("attributes"), ";");
        ObjectMap attributes = GeometryUtils.parseKeyValues(attrStrings, "=");

        // Only the "verts" and "indices" entries of the mesh result are used; indices fixes the
        // segment order that the speed factors follow.
        ObjectMap meshData = GeometryUtils.convexHullMesh(points, edges);
        float[][] verts = (float[][]) meshData.get("verts");

        int[] indices = (int[]) meshData.get("indices");
        float[] bounds = GeometryUtils.parseFloatVector((String) attr.get("bounds"));

        // Bounds are stored relative to the path position and are made absolute here.
        this.minX = position[0] + bounds[0];
        this.minY = position[1] + bounds[1];
        this.maxX = position[0] + bounds[2];
        this.maxY = position[1] + bounds[3];

        this.attributes = attributes;
        speedFactors = buildSegmentSpeeds(attr, indices);
        pathName = (String) attr.get("name");

        if (attributes.containsKey("isLerp")) {
            isLerp = true;
        }
        // Uses 0.05 when the lerpStep attribute is missing.
        lerpStep = Float.parseFloat((String) attributes.getOrDefault("lerpStep", "0.05"));

        // Moves every vertex into world space, so position must hold at least three components.
        for (int i = 0; i < verts.length; i++) {
            verts[i][0] += position[0];
            verts[i][1] += position[1];
            verts[i][2] += position[2];
        }

        this.vertices = verts;
    }

    public MovementPath(MovementPath other) {
        this.minX = other.minX;
        this.maxX = other.maxX;
        this.maxY = other.maxY;
        this.minY = other.minY;
        this.vertices = other.vertices;

        // Copied element by element, so per-entity speed edits do not reach the template path or
        // other copies.
        this.speedFactors = new float[other.speedFactors.length];
        System.arraycopy(other.speedFactors, 0, this.speedFactors, 0, this.speedFactors.length);
        this.fromIndex = other.fromIndex;
        this.toIndex = other.toIndex;
        this.savedFrom = other.savedFrom;
        this.savedTo = other.savedTo;
        this.direction = other.direction;
        this.looped = other.looped;

        this.extraFlag = other.extraFlag;
        // These vectors are shared with the source, but initialize replaces both with new vectors.
        this.snapshotVelocity = other.snapshotVelocity;
        this.savedPosition = other.savedPosition;

        this.owner = other.owner;
        this.currentSpeed = other.currentSpeed;
        this.extraFloat = other.extraFloat;
        this.extraFloat2 = other.extraFloat2;

        this.isLerp = other.isLerp;
        this.lerpStep = other.lerpStep;

        this.pathName = other.pathName;
    }

    /**
     * offset -1 makes initialize start at the vertex nearest the entity. Owner is set only after
     * initialize, which reads the host argument rather than owner. onPathCreate then receives a
     * copy that is fully set up.
     */
    public static void attachPath(MovementPath path, GameEntity entity) {
        MovementPath pathCopy = new MovementPath(path);
        entity.pathWay = pathCopy;
        pathCopy.initialize(entity, -1);
        pathCopy.owner = entity;
        entity.onPathCreate(pathCopy);
    }

    /**
     * Returns null when there is no speed key. "speed=2,3" yields [2.0, 3.0], one value per edge
     * in the order the edges are listed.
     */
    public static float[] parseSpeeds(ObjectMap attr) {
        String[] attrStrings = GeometryUtils.splitByDelimiter((String) attr.get("attributes"), ";");
        ObjectMap attributes = GeometryUtils.parseKeyValues(attrStrings, "=");
        String speedString = (String) attributes.get("speed");
        if (speedString == null) {
            return null;
        }

        String[] speedTokens = GeometryUtils.splitByDelimiter(speedString, ",");
        return GeometryUtils.parseFloatArray(speedTokens);
    }

    /**
     * Reorders per-edge speeds into mesh order. For example, mesh indices [0,1,2], edges
     * (1,2),(0,1) and speed "2,3" match to [1,0] and give [3.0, 2.0]. When no speed is given,
     * every segment gets 1.0. The result has one entry per edge.
     */
    public static float[] buildSegmentSpeeds(ObjectMap attr, int[] meshIndices) {
        String[] edgeStrings = GeometryUtils.splitByDelimiter((String) attr.get("edges"), "),(");
        float[][] edges = GeometryUtils.parseFloatMatrix(edgeStrings);
        int[] matchedIndices = matchEdgeIndices(meshIndices, edges);
        float[] allSpeeds = parseSpeeds(attr);

        float[] segmentSpeeds = new float[matchedIndices.length];
        if (allSpeeds != null) {
            for (int i = 0; i < segmentSpeeds.length; i++) {
                segmentSpeeds[i] = allSpeeds[matchedIndices[i]];
            }
            return segmentSpeeds;
        }

        for (int i = 0; i < segmentSpeeds.length; i++) {
            segmentSpeeds[i] = 1.0f;
        }
        return segmentSpeeds;
    }

    /**
     * For each consecutive pair of mesh indices, including the wrap from the last index to the
     * first, finds the edge with those two endpoints in either order. Where several edges match,
     * the later edge index is kept.
     */
    public static int[] matchEdgeIndices(int[] meshIndices, float[][] edges) {
        int[] snakeIndices = new int[edges.length];
        for (int i = 0; i < meshIndices.length; i++) {
            for (int j = 0; j < edges.length; j++) {
                if (
                        (edges[j][0] == meshIndices[i] && edges[j][1] == meshIndices[(i + 1) % meshIndices.length]) ||
                                (edges[j][1] == meshIndices[i] && edges[j][0] == meshIndices[(i + 1) % meshIndices.length])
                ) {

                    // The modulo keeps the write inside the array when there are more mesh indices
                    // than edges.
                    snakeIndices[i % snakeIndices.length] = j;
                }
            }
        }
        return snakeIndices;
    }


    /**
     * belongsTo is a comma-separated list of entity names. Names with no entity, and entities
     * whose parentWave is set, are skipped. Each matching entity gets its own copy of the path.
     */
    public static void attachAll(ObjectMap pathEntries) {
        ObjectIterator keys = pathEntries.keyIterator();
        while (keys.next()) {
            MovementPath path = (MovementPath) pathEntries.get((String) keys.current());
            String[] nameTokens = GeometryUtils.splitByRegex((String) path.attributes.get("belongsTo"), ",");
            for (int i = 0; i < nameTokens.length; i++) {
                GameEntity entity = (GameEntity) LevelManager.namedEntities.get(nameTokens[i]);
                if (entity != null && entity.parentWave == null) {
                    attachPath(path, entity);
                }
            }
        }
    }

    /**
     * Same lookup as attachAll, but a path is attached only to entities whose ID matches an entity
     * in waveEntities. An ID that appears several times in that list attaches the path again each
     * time.
     */
    public static void attachToWaves(ObjectMap pathEntries, ObjectList waveEntities) {
        ObjectIterator keys = pathEntries.keyIterator();
        while (keys.next()) {
            MovementPath path = (MovementPath) pathEntries.get((String) keys.current());
            String[] nameTokens = GeometryUtils.splitByRegex((String) path.attributes.get("belongsTo"), ",");
            for (int i = 0; i < nameTokens.length; i++) {
                GameEntity entity = (GameEntity) LevelManager.namedEntities.get(nameTokens[i]);
                if (entity != null && entity.parentWave == null) {
                    ObjectIterator waveKeys = waveEntities.iterator();
                    while (waveKeys.next()) {
                        GameEntity waveEntity = (GameEntity) waveKeys.current();
                        if (entity.ID == waveEntity.ID) {
                            attachPath(path, entity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike attachPath, owner is set before initialize, and offset may name the starting vertex
     * directly.
     */
    public static void attachCopy(GameEntity entity, MovementPath oldPath, MovementPath newPath, int offset) {
        MovementPath pathCopy = new MovementPath(newPath);
        entity.pathWay = pathCopy;
        pathCopy.owner = entity;
        pathCopy.initialize(entity, offset);
    }

    /**
     * Does nothing when no LevelManager instance exists; otherwise the template path is looked up
     * by name in pathsByName.
     */
    public static void attachNamed(GameEntity entity, String pathName, int offset) {
        if(LevelManager.getInstance() == null){
            return;
        }
        MovementPath newPath = (MovementPath) LevelManager.getInstance().pathsByName.get(pathName);
        attachCopy(entity, entity.pathWay, newPath, offset);
    }

    /**
     * Releases the velocity and position vectors, and calls _deallocateClass on the owner before
     * dropping the reference.
     */
    public void dispose() {
        if (disposing) return;
        disposing = true;

        attributes = null;

        if (snapshotVelocity != null) snapshotVelocity.dispose();
        snapshotVelocity = null;
        if (savedPosition != null) savedPosition.dispose();
        savedPosition = null;
        if (owner != null) owner._deallocateClass();
        owner = null;
        if (baseVelocity != null) baseVelocity.dispose();
        baseVelocity = null;
        disposing = false;
    }

    /**
     * Swaps the segment ends so the owner heads back toward the vertex it came from; for example,
     * from 2 to 3 becomes from 3 to 2. When both indices are equal, only fromIndex moves, to the
     * last vertex. The returned vector runs from the new from-vertex to the new to-vertex, scaled
     * by that segment's factor. This method does not assign the owner's velocity itself.
     */
    public Vector22 reverseDirection() {
        int swap = toIndex;
        direction = -direction;

        int tempFrom = fromIndex;
        if (swap == tempFrom) {
            fromIndex = vertices.length - 1;
        } else {
            toIndex = tempFrom;
            fromIndex = swap;
        }

        Vector22 unit = GeometryUtils.unitVectorTo(
                new Vector22(vertices[fromIndex][0], vertices[fromIndex][1]), new Vector22(vertices[toIndex][0], vertices[toIndex][1])
        );

        unit.x = speedFactors[Math.min(fromIndex, toIndex)] * unit.x;
        unit.y = speedFactors[Math.min(fromIndex, toIndex)] * unit.y;

        return unit;
    }

    /**
     * Asking for the current direction only recomputes the velocity. Otherwise the segment ends
     * are swapped as in reverseDirection, and updateVelocity aims from the owner's actual
     * position.
     */
    public void setDirection(int dir) {
        int swap = toIndex;
        if (dir == direction) {
            this.updateVelocity();
            return;
        }
        direction = dir;
        int tempFrom = fromIndex;

        if (swap == tempFrom) {
            fromIndex = vertices.length - 1;
        } else {
            toIndex = tempFrom;
            fromIndex = swap;
        }
        this.updateVelocity();
    }

    /**
     * Matching ignores case, and other strings are ignored. The path reverses only when the
     * current segment heads the opposite way on that axis: "left" reverses a segment heading
     * toward larger x, and "up" reverses one heading toward larger y. A segment with no change
     * along that axis is left alone.
     */
    public void steer(String dir) {
        if (dir.equalsIgnoreCase("left")) {
            if (vertices[toIndex][0] > vertices[fromIndex][0]) {
                owner.velocity = reverseDirection();
            }
        } else if (dir.equalsIgnoreCase("right")) {
            if (vertices[toIndex][0] < vertices[fromIndex][0]) {
                owner.velocity = reverseDirection();
            }
        } else if (dir.equalsIgnoreCase("up")) {
            if (vertices[toIndex][1] > vertices[fromIndex][1]) {
                owner.velocity = reverseDirection();
            }
        } else if (dir.equalsIgnoreCase("down")) {
            if (vertices[toIndex][1] < vertices[fromIndex][1]) {
                owner.velocity = reverseDirection();
            }
        }
    }

    public void drawPath(PolygonSpriteBatch pb2d, Vector22 screenOffset) {
        // Drawn only while the debug flag for collisions and paths is on.
        if (!DebugManager.collisionsAndPaths) return;

        if (looped) {
            for (int i = 0; i < vertices.length; i++) {
                // Looped paths also draw the closing segment from the last vertex back to the
                // first. Red and green are 100 + 10 × speed factor, so speed 2 draws (120, 120,
                // 0).
                Bitmap.drawLine(pb2d, vertices[i][0] - screenOffset.x, vertices[i][1] - screenOffset.y, vertices[(i + 1) % vertices.length][0] - screenOffset.x, vertices[(i + 1) % vertices.length][1] - screenOffset.y, 3, (int) (100 + 10 * speedFactors[Math.min(i, (i + 1) % (vertices.length-0))]), (int) (100 + 10 * speedFactors[Math.min(i, (i + 1) % (vertices.length-0))]), 0, 255);
            }
            return;
        }
        // An open path stops one short, so no closing segment is drawn.
        for (int i = 0; i < vertices.length - 1; i++) {
            Bitmap.drawLine(pb2d, vertices[i][0] - screenOffset.x, vertices[i][1] - screenOffset.y, vertices[(i + 1) % vertices.length][0] - screenOffset.x, vertices[(i + 1) % vertices.length][1] - screenOffset.y, 3, (int) (100 + 10 * speedFactors[Math.min(i, (i + 1) % (vertices.length-0))]), (int) (100 + 10 * speedFactors[Math.min(i, (i + 1) % (vertices.length-0))]), 0, 255);
        }
    }

    /**
     * Reruns initialize on this same instance, with no copy made.
     */
    public void reattach(GameEntity entity, int offset) {
        this.initialize(entity, offset);
    }

    /**
     * Places the owner exactly on the saved start vertex and restores the saved segment before
     * recomputing its velocity.
     */
    public void restoreSavedSegment() {
        owner.position.x = vertices[savedFrom][0];
        owner.position.y = vertices[savedFrom][1];
        fromIndex = savedFrom;
        toIndex = savedTo;
        updateVelocity();
    }

    public void initialize(GameEntity host, int offset) {
        if(host.entityMapInfo.properties != null){
            if (host.entityMapInfo.properties.containsKey("direction")) {
                // Only the sign matters: any value of 0 or more gives direction +1, and a negative
                // value gives -1.
                direction = Float.parseFloat((String) host.entityMapInfo.properties.get("direction")) >= 0 ? 1 : -1;
            }
            if (host.entityMapInfo.properties.containsKey("isLooped")) {
                looped = true;
            }
        }

        // A negative offset means start from the vertex nearest the host position.
        if (offset < 0) {
            fromIndex = GeometryUtils.indexOfNearestPoint(vertices, host.position);
        } else {
            fromIndex = offset;
        }

        toIndex = fromIndex + direction;

        // For example, starting at vertex 0 with direction -1: a looped path targets the last
        // vertex, and an open path flips direction and targets vertex 1.
        if (toIndex < 0) {
            if (looped) {
                toIndex = vertices.length - 1;
            } else {
                direction = -direction;
                toIndex = fromIndex + direction;
            }
        }

        // With 5 vertices, starting at 4 with direction +1, a looped path wraps to vertex 0 and an
        // open path turns back toward vertex 3.
        if (toIndex >= vertices.length) {
            if (looped) {
                toIndex = (fromIndex + direction) % vertices.length;
            } else {
                direction = -direction;
                toIndex = fromIndex + direction;
            }
        }

        savedFrom = fromIndex;
        savedTo = toIndex;

        // Aims from the host's current position rather than from the start vertex, so a host that
        // is off the path heads straight for the target vertex.
        Vector22 defaultVelocity = GeometryUtils.unitVectorTo(host.position, new Vector22(vertices[toIndex][0], vertices[toIndex][1]));
        host.velocity = defaultVelocity;

        // In lerp mode the velocity stays a unit vector, and only targetSpeed is set, from
        // speedFactors[1].
        if (isLerp && speedFactors.length >= 2) {
            targetSpeed = speedFactors[1];
        } else if (fromIndex > 0 && toIndex > 0) {
            defaultVelocity.x = speedFactors[Math.min(fromIndex, toIndex)] * host.velocity.x;
            host.velocity.y = speedFactors[Math.min(fromIndex, toIndex)] * host.velocity.y;
        } else {
            // Used whenever either index is 0, so any segment touching vertex 0 moves at
            // speedFactors[0].
            defaultVelocity.x *= speedFactors[0];
            defaultVelocity.y *= speedFactors[0];
        }

        // baseVelocity, snapshotVelocity and savedPosition all start from the host's resulting
        // velocity components, as new vectors.
        baseVelocity = new Vector22();
        baseVelocity.y = host.velocity.y;
        baseVelocity.x = host.velocity.x;

        snapshotVelocity = new Vector22();
        snapshotVelocity.x = host.velocity.x;
        snapshotVelocity.y = host.velocity.y;

        savedPosition = new Vector22();
        savedPosition.x = snapshotVelocity.x;
        savedPosition.y = snapshotVelocity.y;
    }

    /**
     * Aims from the owner's position at the target vertex and scales by the segment's factor. For
     * example, from 3 to 2 uses speedFactors[2], and any segment touching vertex 0 uses
     * speedFactors[0].
     */
    public void updateVelocity() {
        owner.velocity =
                GeometryUtils.unitVectorTo(owner.position, new Vector22(vertices[toIndex][0], vertices[toIndex][1]));

        if (fromIndex > 0 && toIndex > 0) {
            owner.velocity.x = speedFactors[Math.min(fromIndex, toIndex)] * owner.velocity.x;
            owner.velocity.y = speedFactors[Math.min(fromIndex, toIndex)] * owner.velocity.y;
        } else {
            owner.velocity.x *= speedFactors[0];
            owner.velocity.y *= speedFactors[0];
        }
    }

    /**
     * Each call moves currentSpeed a lerpStep fraction toward targetSpeed, then scales
     * baseVelocity by it into result.
     */
    public final void applySpeed(Vector22 result, int idx) {
        currentSpeed = GeometryUtils.lerp(currentSpeed, targetSpeed, lerpStep);
        result.x = baseVelocity.x * currentSpeed;
        result.y = baseVelocity.y * currentSpeed;
    }

    public Vector22 advance(Vector22 startPt, Vector22 result, float lookAhead, int idx) {
        // idx selects the end-of-path mode that advanceVertex uses when a vertex is reached.
        if (!isLerp)
            return advanceNoLerp(startPt, result, lookAhead, idx);
        else return advanceLerp(startPt, result, lookAhead, idx);
    }

    public Vector22 advanceLerp(Vector22 startPt, Vector22 result, float lookAhead, int idx) {
        // Compares squared distances to avoid a square root. The vertex counts as reached within
        // lookAhead × currentSpeed, so with lookAhead 2 and speed 3 it is reached within 6 units
        // (squared, 36).
        boolean reachedVertex = (startPt.x - vertices[toIndex][0]) * (startPt.x - vertices[toIndex][0]) + (startPt.y - vertices[toIndex][1]) * (startPt.y - vertices[toIndex][1]) <= lookAhead * lookAhead * currentSpeed * currentSpeed;
        if (reachedVertex) {
            owner.onEdgeComplete(vertices[toIndex][0], vertices[toIndex][1]);
            boolean canAdvance = advanceVertex(idx);
            if (canAdvance) {
                // After an end is reached, the target speed set by advanceVertex is kept for this
                // segment, and the flag is cleared.
                if (!endReached) {
                    targetSpeed = speedFactors[Math.min(fromIndex, toIndex)];
                } else {
                    endReached = false;
                }
                baseVelocity = GeometryUtils.unitVectorBetween(startPt.x, startPt.y, vertices[toIndex][0], vertices[toIndex][1]);
            } else {
                // Mode 2 stops at the ends, so a zero base direction makes the result zero
                // whatever the speed.
                baseVelocity.x = 0f;
                baseVelocity.y = 0f;
            }
            applySpeed(result, speedSlot);
        } else {
            applySpeed(result, speedSlot);
        }

        return result;

    }

    @Override
    public String toString() {
        return pathName + " belonging to " + owner;
    }

    public final boolean advanceVertex(int idx) {
        // Mode 0 wraps and mode 1 turns back. Mode 2 stops at either end and returns false. Any
        // other value leaves the indices unchanged and returns true. Every end case calls
        // onPathEndReached and sets targetSpeed from speedFactors[vertices.length - 2].
        switch (idx) {
            case 0:
                int nextIdx = toIndex;
                nextIdx += direction;
                // Java's % keeps the sign, so stepping back from 0 gives -1 and is caught just
                // below. Stepping forward from the last vertex of 4 gives 0, and fromIndex then
                // computes to -1, so a forward wrap also reports an end.
                toIndex = nextIdx % vertices.length;
                if (toIndex < 0) {
                    toIndex = vertices.length - 1;
                    owner.onPathEndReached();
                    endReached = true;
                    targetSpeed = speedFactors[vertices.length - 2];
                }
                fromIndex = (toIndex - direction) % vertices.length;
                if (fromIndex < 0) {
                    fromIndex = vertices.length - 1;
                    owner.onPathEndReached();
                    endReached = true;
                    targetSpeed = speedFactors[vertices.length - 2];
                }
                break;
            case 1:
                nextIdx = toIndex;
                nextIdx += direction;
                toIndex = nextIdx;

                // Example with 4 vertices, from 2, to 3 and direction +1: the step to 4 is out of
                // range, so direction becomes -1, toIndex becomes 2, and the recomputation below
                // sets fromIndex to 3.
                if (toIndex >= vertices.length || toIndex < 0) {
                    direction = -direction;
                    toIndex = fromIndex;
                    fromIndex = nextIdx;
                    owner.onPathEndReached();
                    targetSpeed = speedFactors[vertices.length - 2];
                    endReached = true;
                }
                fromIndex = (toIndex - direction) % vertices.length;
                break;
            case 2:
                nextIdx = toIndex;
                nextIdx += direction;
                toIndex = nextIdx;
                fromIndex = toIndex - direction;
                // Before the start, both indices collapse to 0; past the end, both collapse to
                // vertices.length - 2. Returning false makes the caller zero the motion.
                if (toIndex < 0) {
                    toIndex = 0;
                    fromIndex = 0;
                    owner.onPathEndReached();
                    targetSpeed = speedFactors[vertices.length - 2];
                    endReached = true;
                    return false;
                }

                if (toIndex >= vertices.length) {
                    toIndex = vertices.length - 2;
                    fromIndex = vertices.length - 2;
                    owner.onPathEndReached();
                    targetSpeed = speedFactors[vertices.length - 2];
                    endReached = true;
                    return false;
                }
        }
        return true;
    }

    public Vector22 advanceNoLerp(Vector22 startPt, Vector22 result, float lookAhead, int idx) {
        // Set before the distance check so the reach radius uses the current segment's speed.
        currentSpeed = speedFactors[Math.min(fromIndex, toIndex)];
        boolean reachedVertex = (startPt.x - vertices[toIndex][0]) * (startPt.x - vertices[toIndex][0]) + (startPt.y - vertices[toIndex][1]) * (startPt.y - vertices[toIndex][1]) <= lookAhead * lookAhead * currentSpeed * currentSpeed;

        if (reachedVertex) {
            owner.onEdgeComplete(vertices[toIndex][0], vertices[toIndex][1]);
            boolean canAdvance = advanceVertex(idx);

            if (canAdvance) {
                currentSpeed = speedFactors[Math.min(fromIndex, toIndex)];
                result = GeometryUtils.unitVectorBetween(startPt.x, startPt.y, vertices[toIndex][0], vertices[toIndex][1]);
                result.x = currentSpeed * result.x;
                result.y = currentSpeed * result.y;

                // Shifts the owner back by one step of the new velocity (movementSpeed × result).
                if (owner.shouldSnapOnEdgeVertex) {
                    owner.position.x -= owner.movementSpeed * result.x;
                    owner.position.y -= owner.movementSpeed * result.y;
                }
            } else {
                result.x = 0f;
                result.y = 0f;
            }
        }

        // When no vertex was reached, the caller's result vector is returned unchanged.
        return result;
    }
}
