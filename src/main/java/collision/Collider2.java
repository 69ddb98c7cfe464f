package collision;

import app.entities.MovingPlatform;
import app.entities.SpinningEntity;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.ObjectSet2;
import app.debug.DebugManager;
import app.store.ButtonEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

public class Collider2 extends Collider {
    public static final int FLAG_DEATH = (int) Math.pow(2.0, 0.0);
    public static final int FLAG_IGNORE_PLAYER_BULLETS = (int) Math.pow(2.0, 1.0);
    public static final int FLAG_HURT = (int) Math.pow(2.0, 2.0);
    public static final int FLAG_POLY = (int) Math.pow(2.0, 3.0);
    public static final int FLAG_IGNORE_ENEMY = (int) Math.pow(2.0, 4.0);
    public static final int FLAG_IGNORE_PLAYER = (int) Math.pow(2.0, 5.0);
    public static final int FLAG_IGNORE_SHADOW = (int) Math.pow(2.0, 6.0);
    public static final int FLAG_DONT_PATROL = (int) Math.pow(2.0, 7.0);
    public static final int FLAG_IGNORE_ENEMY_SIDE = (int) Math.pow(2.0, 8.0);
    public static final int FLAG_UNUSED_8 = (int) Math.pow(2.0, 9.0);
    public static final int FLAG_IGNORE_BULLETS = (int) Math.pow(2.0, 10.0);
    public static final int FLAG_HURT_NO_COLLISION = (int) Math.pow(2.0, 11.0);
    public static final int FLAG_IGNORE_ENEMY_BULLETS = (int) Math.pow(2.0, 12.0);
    public static final int FLAG_KILL_VFX = (int) Math.pow(2.0, 13.0);
    public static final int FLAG_IGNORE_POWER_UPS = (int) Math.pow(2.0, 14.0);
    public static final int FLAG_IGNORE_RISING_BULLETS = (int) Math.pow(2.0, 15.0);
    /** Set on the body of a SpinningEntity, which carries what stands on it. */
    public static final int FLAG_PLATFORM = (int) Math.pow(2.0, 16.0);
    public boolean isPoly; //Flag_poly
    public boolean ignoresEnemy;
    public boolean ignoresPlayer;
    public boolean ignoresBullets;
    public boolean ignoresPowerUps; //Flag_ignore_power_ups
    public boolean flagF;
    public boolean skippable;
    public boolean ignoresEnemyBullets;
    public boolean killVfx;
    public float playerSlidingSpeed;
    public float lastDeltaY;
    public float lastDeltaX;
    public boolean ignoresShadow;
    public boolean ignoresRisingBullets;
    public boolean dontPatrol;
    public boolean flagQ;
    public boolean flagR;
    public boolean forceChaserHammerCollision;
    public boolean obstructsPlayerHandGrenade;
    public boolean obstructsAirStrikeBomb;
    public int damage;
    public float flagW;
    public float flagX;
    public int collisionFlags;
    public boolean tooManySides;
    public SnakeCollider ownedShape;
    public SpinningEntity attachedBody;
    /** Set when a SpinningEntity takes this collider as its body; movesEnemy: it carries enemies too ("moveEnemy"). */
    public boolean isAttached, movesEnemy;
    /** The map's "parent" property: the entity this collider's owner hangs from. */
    public String parentName;
    public float priority;
    public AnimatedGameObject linkedBody;
    public ObjectList collisionResults;
    public boolean dontSpawn;
    public boolean shock;
    public boolean ignoresTopAndSideCollision;
    public boolean ignoresTopCollision;
    public boolean deathCollider;
    public boolean hurtCollider;
    public boolean hurtNoCollisionCollider;
    public boolean bossOrFishCollider;
    public int[] animationIds;
    public float[] offset;
    public Vector22 center;
    public Vector22 tmpStart = new Vector22();
    public Vector22 tmpEnd = new Vector22();
    public Vector22 tmpPoint3 = new Vector22();
    public Vector22 tmpPoint4 = new Vector22();
    public Vector22 tmpGap = new Vector22();
    public boolean isDisposing = false;
    public Vector22[] vertices;
    public Vector22[] baseVertices;
    public ObjectMap properties;
    public ObjectList tempResults;
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public ObjectList extraPoints = new ObjectList();
    /** What stands on this collider (a ride lands on it). */
    public ObjectSet2 ridingObjects = new ObjectSet2();

    /**
     * Initializes a 2D collision object with the given parameters.
     * Sets the collider's name, position offset, vertices, and collision boundaries.
     * Applies properties from the 'properties' parameter if it is not null.
     */
    public Collider2(String name, float[] offset, float[][] vertices, float minX, float maxX, float minY, float maxY, ObjectMap properties) {
        // Ids come from a shared counter, so every collider gets a distinct id; translateIn uses
        // it to remove this collider from spatial grid cells.
        this.id = Collider.nextId++;
        this.name = name;
        this.offset = offset;
        // Center starts at the offset and afterwards moves with it in setOffset and translateIn;
        // rotateAround rotates around this center.
        this.center = new Vector22(offset[0], offset[1]);
        this.vertices = new Vector22[vertices.length];
        this.baseVertices = new Vector22[this.vertices.length];
        this.properties = properties;
        tempResults = new ObjectList();
        // Properties are applied before the vertices are set; applyProperties reads
        // this.properties, so the field must be assigned first.
        if (properties != null) {
            applyProperties(properties);
        }
        // Vertices are stored relative to the offset; baseVertices keep the unrotated shape that
        // updateBounds rotates from.
        setVertices(vertices);
        // The bounds passed in are kept as given and are not recomputed from the vertices here.
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // Points the base-class collider2 reference at this object, so Collider.overlaps on
        // another collider routes here for a polygon test.
        collider2 = this;
    }


    /**
     * Dispatches the given list of Collider2 objects to the entities named by their "belongsTo" property.
     * If the collider is a decoOverlapPlayerCollider, its vertices are made relative to the owning platform
     * and handed to it as polygon points; the collider is then removed from the list and dispatching goes on.
     * If the collider belongs to a spinning entity or button entity, it is attached to the entity.
     *
     * @param colliders The list of Collider2 objects to be dispatched to entities.
     */
    public static void dispatchColliders(ObjectList colliders) {
        // The loop reads size() on every pass; removing an entry would shift the later ones down,
        // which is why the removal branch steps the index back.
        for (int i = 0; i < colliders.size(); i++) {
            Collider2 collider = (Collider2) colliders.get(i);
            String name = collider.name.toUpperCase();
            // Every collider handed in must carry a properties map; a null map throws here.
            String belongsTo = (String) collider.properties.get("belongsTo");
            GameEntity belongsToEntity = (GameEntity) LevelManager.namedEntities.get(belongsTo);
            DebugManager.logInternal("Collider: " + name + " belongsTo: " + belongsToEntity, (short) 1);
            // A decoOverlapPlayerCollider is handed to its platform and taken out of the list;
            // dispatching then goes on with the collider that moved into its slot.
            if (collider.name.contains("decoOverlapPlayerCollider")) {
                MovingPlatform platform = (MovingPlatform) belongsToEntity;
                for (int j = 0; j < collider.vertices.length; j++) {
                    // Turns the offset-relative vertices into platform-relative ones: vertex +
                    // offset - platform position. Example: offset (100, 50), platform at (90, 40),
                    // vertex (5, 5) becomes (15, 15). The owning entity must be a MovingPlatform,
                    // or the cast fails.
                    collider.vertices[j].x -= platform.position.x - collider.offset[0];
                    collider.vertices[j].y -= platform.position.y - collider.offset[1];
                }
                // The platform receives the collider's own vertex array, not a copy, so later
                // changes to either one show in both.
                platform.polygonPoints = collider.vertices;
                colliders.remove(collider);
                i--;
                continue;
            }
            // Colliders whose owner is missing or of any other type are left in the list
            // unattached.
            if (belongsToEntity != null) {
                if (belongsToEntity instanceof SpinningEntity) {
                    SpinningEntity spinningEntity = (SpinningEntity) belongsToEntity;
                    spinningEntity.attachBody(collider);
                } else if (belongsToEntity instanceof ButtonEntity) {
                    ButtonEntity button = (ButtonEntity) belongsToEntity;
                    button.initCollider(collider);
                }
            }
        }
    }


    /**
     * Checks whether a point lies inside the collider's polygon.
     * The bounding box is tested first; only points inside it are tested against the polygon.
     */
    public boolean isPointInside(float pointX, float pointY) {
        // The bounds test is strict, so a point lying exactly on the bounding box edge counts as
        // outside without any polygon test.
        if (pointX > minX && pointX < maxX && pointY > minY && pointY < maxY) {
            return GeometryUtils.pointInPolygon(pointX, pointY, vertices, offset[0], offset[1]);
        }
        return false;
    }

    /**
     * Checks if a line segment intersects with the collider's edges.
     * The line segment is represented by two points (start and end).
     * The segment is checked against each pair of consecutive vertices.
     * If any intersection is found, the method returns true. Otherwise, it returns false.
     * The line segment intersection check is performed using the segmentsIntersect method.
     */
    public boolean intersectsSegment(Vector22 start, Vector22 end) {
        // The index is advanced inside the body (++j), and the modulo joins the last vertex back
        // to the first, so the polygon is treated as closed. Example: with 4 vertices, the edges
        // run 0-1, 1-2, 2-3 and 3-0.
        for (int j = 0; j < vertices.length; ) {
            // Builds new vectors for every edge on every call; the tmp fields are not used here.
            Vector22 firstPoint = new Vector22(vertices[j].x + offset[0], vertices[j].y + offset[1]);
            Vector22 secondPoint = new Vector22(vertices[++j % vertices.length].x + offset[0], vertices[j % vertices.length].y + offset[1]);
            if (GeometryUtils.segmentsIntersect(start, end, firstPoint, secondPoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if a line defined by two points (x1, y1 and x2, y2) intersects with the collider's edges.
     * This method first checks if the line crosses the collider's bounding box. If it does, it proceeds to check if the line segment intersects with any of the collider's edges.
     * The line segment intersection check is performed using the intersectsSegment method.
     * If any intersection is found, the method returns true, indicating that the line intersects with the collider. Otherwise, it returns false.
     */
    public boolean intersectsLine(float x1, float y1, float x2, float y2) {
        // The cheap bounding-box test runs first, so the exact edge test runs only for segments
        // that can reach the box.
        if (segmentCrossesBox(x1, y1, x2, y2)) {
            // Reuses the shared tmpStart and tmpEnd fields, so this is not reentrant:
            // overlapsBoundedCollider sets those same fields before calling it, and saves its
            // corner points before the call overwrites them.
            tmpStart.set(x1, y1);
            tmpEnd.set(x2, y2);
            return intersectsSegment(tmpStart, tmpEnd);
        }
        return false;
    }

    /**
     * Checks if a rectangle defined by a Rect object overlaps with the collider's bounding box.
     */
    public boolean overlapsRect(Rect rect) {
        // The comparisons are strict, so boxes that only touch along an edge do not count as
        // overlapping.
        return this.minX < rect.right && this.maxX > rect.left && this.minY < rect.bottom && this.maxY > rect.top;
    }

    /**
     * At most one role is taken from the name, matched without regard to case and tested in this
     * order. "hurtNoCollisionCollider" is checked before "hurtCollider" because the first name
     * also contains the second.
     */
    public final void applyProperties(ObjectMap properties) {
        if (GeometryUtils.containsIgnoreCase(name, "deathCollider")) {
            deathCollider = true;
            // Death colliders always ignore shadow, but only the boolean is set;
            // FLAG_IGNORE_SHADOW is not added here.
            ignoresShadow = true;
            collisionFlags |= FLAG_DEATH;
            if (GeometryUtils.containsIgnoreCase(name, "shock")) {
                shock = true;
            }
        } else if (GeometryUtils.containsIgnoreCase(name, "polyCollider")) {
            isPoly = true;
            collisionFlags |= FLAG_POLY;
        } else if (GeometryUtils.containsIgnoreCase(name, "hurtNoCollisionCollider")) {
            hurtNoCollisionCollider = true;
            collisionFlags |= FLAG_HURT_NO_COLLISION;
            // Damage defaults to 1. A value that is not an integer string throws
            // NumberFormatException, and so does a value stored under the key that is not a
            // String.
            this.damage = Integer.parseInt((String) properties.getOrDefault("damage", "1"));
            if (GeometryUtils.containsIgnoreCase(name, "shock")) {
                shock = true;
            }
        } else if (GeometryUtils.containsIgnoreCase(name, "hurtCollider")) {
            hurtCollider = true;
            collisionFlags |= FLAG_HURT;
            this.damage = Integer.parseInt((String) properties.getOrDefault("damage", "1"));
            if (GeometryUtils.containsIgnoreCase(name, "shock")) {
                shock = true;
            }
        } else if (GeometryUtils.containsIgnoreCase(name, "bossCollider") || GeometryUtils.containsIgnoreCase(name, "fishCollider")) {
            bossOrFishCollider = true;
        }

        parentName = (String) this.properties.get("parent");
        // Only the presence of each key matters below; whatever value is stored with it is
        // ignored, except for priority and playerSlidingSpeed.
        if (this.properties.containsKey("ignoreTopAndSideCollision")) {
            this.ignoresTopAndSideCollision = true;
        }

        if (this.properties.containsKey("ignoreTopCollision")) {
            this.ignoresTopCollision = true;
        }

        if (this.properties.containsKey("ignoreEnemy")) {
            this.ignoresEnemy = true;
            collisionFlags |= FLAG_IGNORE_ENEMY;
        }
        // This option and ignoreEnemySide set only a bit in collisionFlags; there is no matching
        // boolean field.
        if (this.properties.containsKey("ignorePlayerBullets")) {
            collisionFlags |= FLAG_IGNORE_PLAYER_BULLETS;
        }
        if (this.properties.containsKey("forceChaserHammerCollision")) {
            this.forceChaserHammerCollision = true;
        }
        if (this.properties.containsKey("obstructAirStrikeBomb")) {
            this.obstructsAirStrikeBomb = true;
        }
        if (this.properties.containsKey("obstructPlayerHandGrenade")) {
            this.obstructsPlayerHandGrenade = true;
        }
        if (this.properties.containsKey("ignorePlayer")) {
            this.ignoresPlayer = true;
            collisionFlags |= FLAG_IGNORE_PLAYER;
        }
        if (this.properties.containsKey("ignoreBullets")) {
            this.ignoresBullets = true;
            collisionFlags |= FLAG_IGNORE_BULLETS;
        }
        if (this.properties.containsKey("ignorePowerUps")) {
            this.ignoresPowerUps = true;
            collisionFlags |= FLAG_IGNORE_POWER_UPS;
        }
        if (this.properties.containsKey("ignoreRisingBullets")) {
            this.ignoresRisingBullets = true;
            collisionFlags |= FLAG_IGNORE_RISING_BULLETS;
        }
        if (this.properties.containsKey("ignoreShadow")) {
            this.ignoresShadow = true;
            collisionFlags |= FLAG_IGNORE_SHADOW;
        }
        if (this.properties.containsKey("dontPatrol")) {
            this.dontPatrol = true;
            collisionFlags |= FLAG_DONT_PATROL;
        }
        if (this.properties.containsKey("ignoreEnemySide")) {
            collisionFlags |= FLAG_IGNORE_ENEMY_SIDE;
        }
        if (this.properties.containsKey("priority")) {
            // The key is known to exist at this point, so the "0" default is never used; a value
            // that does not parse as a float throws.
            this.setPriority(Float.parseFloat((String) properties.getOrDefault("priority", "0")));
        }
        if (this.properties.containsKey("skippable")) {
            this.skippable = true;
        }
        if (this.properties.containsKey("playerSlidingSpeed")) {
            this.playerSlidingSpeed = Float.parseFloat((String) this.properties.get("playerSlidingSpeed"));
        }
        if (this.properties.containsKey("ignoreEnemyBullets")) {
            this.ignoresEnemyBullets = true;
            collisionFlags |= FLAG_IGNORE_ENEMY_BULLETS;
        }
        // killVFX also turns on the enemy, player, bullet and enemy-bullet ignores, together with
        // their flag bits, no matter whether those keys are present.
        if (this.properties.containsKey("killVFX")) {
            this.killVfx = true;
            this.ignoresEnemy = true;
            this.ignoresPlayer = true;
            this.ignoresBullets = true;
            this.ignoresEnemyBullets = true;
            collisionFlags |= FLAG_IGNORE_ENEMY | FLAG_IGNORE_PLAYER | FLAG_IGNORE_BULLETS | FLAG_IGNORE_ENEMY_BULLETS | FLAG_KILL_VFX;
        }
        if (this.properties.containsKey("dontSpawn")) {
            this.dontSpawn = true;
        }
    }

    /**
     * Updates the bounding box of the collider based on the given rotation angle.
     * The vertices are recomputed from the base vertices, and the extra points are rotated around the offset.
     * The minX, maxX, minY, and maxY values are recalculated to reflect the new bounding box.
     * The new positions are calculated using trigonometric functions (sine and cosine).
     */
    public void updateBounds(float rotation) {
        // The rotation is given in degrees. sin and cos are worked out once and reused for every
        // extra point.
        float sin = GeometryUtils.sinDegrees(rotation);
        float cos = GeometryUtils.cosDegrees(rotation);
        // Vertices are always rebuilt from baseVertices, so repeated calls do not build up
        // rounding error, and the rotation given is absolute rather than added to the current
        // angle.
        GeometryUtils.rotatePointsAboutOrigin(this.baseVertices, rotation, this.vertices);
        for (int j = 0; j < extraPoints.size(); j++) {
            Vector22 point = (Vector22) extraPoints.get(j);
            float rotatedX = GeometryUtils.affineX(offset[0], offset[1], point.x, point.y, cos, sin);
            float rotatedY = GeometryUtils.affineY(offset[0], offset[1], point.x, point.y, cos, sin);
            point.x = rotatedX;
            point.y = rotatedY;
        }
        // Extra points are rotated once and then dropped from the list. The Vector22 objects
        // themselves are not released here.
        extraPoints.clear();
        // There must be at least one vertex; an empty array throws here.
        float minX = this.vertices[0].x;
        float maxX = this.vertices[0].x;
        float minY = this.vertices[0].y;
        float maxY = this.vertices[0].y;
        for (int j = 1; j < this.vertices.length; j++) {
            minX = Math.min(minX, this.vertices[j].x);
            maxX = Math.max(maxX, this.vertices[j].x);
            minY = Math.min(minY, this.vertices[j].y);
            maxY = Math.max(maxY, this.vertices[j].y);

        }
        // The box is computed in local space and then moved by the offset into world coordinates.
        this.minX = minX + this.offset[0];
        this.maxX = maxX + this.offset[0];
        this.minY = minY + this.offset[1];
        this.maxY = maxY + this.offset[1];

    }

    /**
     * Rotates the collider around a specified point by a given angle.
     * The collider's position offset is computed from the point and the center using the rotation.
     * The vertices and the bounding box are then updated for the rotation.
     */

    public void rotateAround(Vector22 point, float rotation) {
        // The offset becomes the pivot point rotated around the center, by the same degree angle
        // that is then applied to the vertices.
        float newX = GeometryUtils.rotatedX(point.x, point.y, this.center.x, this.center.y, rotation);
        float newY = GeometryUtils.rotatedY(point.x, point.y, this.center.x, this.center.y, rotation);
        this.offset[0] = newX;
        this.offset[1] = newY;
        updateBounds(rotation);
    }


    /**
     * Sets the position offset of the collider and updates its bounding box accordingly.
     * The center position and the extra points are moved by the change in offset.
     * The last translation values are stored.
     */
    public void setOffset(float x, float y) {
        // The previous offset is saved first, so the change can be applied to the center, the
        // bounds and the extra points without recomputing them from the vertices.
        float oldOffsetX = offset[0];
        float oldOffsetY = offset[1];
        offset[0] = x;
        offset[1] = y;
        // Example: going from offset (10, 20) to (15, 18) gives a change of (5, -2), and the
        // bounding box moves by exactly that amount.
        float deltaX = offset[0] - oldOffsetX;
        float deltaY = offset[1] - oldOffsetY;
        this.center.x = this.center.x + deltaX;
        this.center.y = this.center.y + deltaY;
        this.minX = this.minX + deltaX;
        this.maxX = this.maxX + deltaX;
        this.minY = this.minY + deltaY;
        this.maxY = this.maxY + deltaY;
        // Unlike translateIn, this does not update the spatial grid; callers have to do that
        // themselves.
        for (int j = 0; j < this.extraPoints.size(); j++) {
            Vector22 point = (Vector22) this.extraPoints.get(j);
            point.x += deltaX;
            point.y += deltaY;
        }
        this.lastDeltaX = deltaX;
        this.lastDeltaY = deltaY;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    public void translate(float deltaX, float deltaY) {
        translateIn(deltaX, deltaY, LevelManager.getInstance());
    }

    /**
     * Translates the collider's position by the given change in x and y coordinates within a specific level.
     * The collider is first removed from every spatial grid cell it is registered in.
     * The collider's offset position, center position, and minX, maxX, minY, and maxY values are updated accordingly.
     * The lastDeltaX and lastDeltaY values are updated to reflect the new translation.
     * Finally the collider is registered in the spatial grid again.
     */

    public void translateIn(float changeX, float changeY, LevelManager levelManager) {
        // The collider is taken out of every grid cell listed in animationIds before the bounds
        // change, so updateCollider can put it back under the new bounds. animationIds must not be
        // null.
        for (int i = 0; i < this.animationIds.length; i++) {
            levelManager.spatialGrid.getCell(this.animationIds[i]).getColliders().remove(this.id);
        }
        this.offset[0] += changeX;
        this.offset[1] += changeY;
        this.center.x = this.center.x + changeX;
        this.center.y = this.center.y + changeY;
        this.minX += changeX;
        this.maxX += changeX;
        this.minY += changeY;
        this.maxY += changeY;
        // Records only the latest change, not a running total of all moves.
        this.lastDeltaX = changeX;
        this.lastDeltaY = changeY;
        levelManager.spatialGrid.updateCollider(this);
    }


    /**
     * Recalculates the bounding box of the collider based on its vertices.
     * The minX, maxX, minY, and maxY values are updated to encompass the entire collider.
     * The bounding box is then translated based on the collider's offset.
     * The collider is updated in the spatial grid to reflect its new position.
     */
    public void recalculateBounds() {
        // Starts from vertex 0, so the array must not be empty. Because of the else-if, a vertex
        // that lowers the minimum is not also tested against the maximum; this is fine, since min
        // and max both begin at the same vertex.
        this.minX = this.maxX = this.vertices[0].x;
        this.minY = this.maxY = this.vertices[0].y;
        for (int j = 0; j < this.vertices.length; j++) {
            if (this.minX > this.vertices[j].x) {
                this.minX = this.vertices[j].x;
            } else if (this.maxX < this.vertices[j].x) {
                this.maxX = this.vertices[j].x;
            }

            if (this.minY > this.vertices[j].y) {
                this.minY = this.vertices[j].y;
            } else if (this.maxY < this.vertices[j].y) {
                this.maxY = this.vertices[j].y;
            }
        }
        this.minX += this.offset[0];
        this.maxX += this.offset[0];
        this.minY += this.offset[1];
        this.maxY += this.offset[1];
        // The grid update is skipped when no level exists, for example while the level is still
        // being built.
        if (LevelManager.getInstance() != null) {
            LevelManager.getInstance().spatialGrid.updateCollider(this);
        }
    }

    @Override
    public void dispose() {
        // Guards against running again while disposal is in progress. The flag is cleared at the
        // end, so a later call would run the whole disposal again.
        if (this.isDisposing) return;
        this.isDisposing = true;
        // The arrays are dropped before the owned objects are deallocated; after this, any method
        // that reads offset or vertices throws.
        this.offset = null;
        this.vertices = null;
        this.properties = null;
        if (this.ownedShape != null) {
            this.ownedShape._deallocateClass();
        }
        this.ownedShape = null;
        if (this.attachedBody != null) {
            this.attachedBody._deallocateClass();
        }
        this.attachedBody = null;
        if (this.tmpStart != null) this.tmpStart.dispose();
        this.tmpStart = null;
        if (this.tmpEnd != null) this.tmpEnd.dispose();
        this.tmpEnd = null;
        if (this.tmpPoint3 != null) this.tmpPoint3.dispose();
        this.tmpPoint3 = null;
        if (this.tmpPoint4 != null) this.tmpPoint4.dispose();
        this.tmpPoint4 = null;
        if (this.tmpGap != null) this.tmpGap.dispose();
        this.tmpGap = null;

        this.baseVertices = null;
        if (this.center != null) this.center.dispose();
        this.center = null;

        if (this.linkedBody != null) this.linkedBody._deallocateClass();
        this.linkedBody = null;
        if (this.extraPoints != null) {
            for (int j = 0; j < this.extraPoints.size(); j++) {
                if (this.extraPoints.get(j) != null) {
                    ((Vector22) extraPoints.get(j)).dispose();
                }
            }
            this.extraPoints.clear();
        }
        this.extraPoints = null;
        if (this.collisionResults != null) {
            for (int j = 0; j < this.collisionResults.size(); j++) {
                // Entries are assumed to be Vector22, as getIntersections fills them.
                if (this.collisionResults.get(j) != null) {
                    ((Vector22) collisionResults.get(j)).dispose();
                }
            }
            this.collisionResults.clear();
        }
        this.collisionResults = null;
        // Runs after the fields of this class are cleared, so the base-class cleanup sees them
        // already null.
        super.dispose();
        this.isDisposing = false;
    }

    @Override
    public float getMaxY() {
        return this.maxY;
    }

    @Override
    public float getHeight() {
        return this.maxY - this.minY;
    }

    @Override
    public float getMinX() {
        return this.minX;
    }

    @Override
    public ObjectList getIntersections(Vector22 pos1, Vector22 pos2) {
        // The list is created lazily and then reused; draw replaces it, so a list returned earlier
        // may no longer be the current one.
        if (collisionResults == null) {
            collisionResults = new ObjectList();
        }
        // Results from the previous call are discarded. Callers that need to keep them must copy
        // them before calling again.
        collisionResults.clear();
        for (int j = 0; j < this.vertices.length; ) {
            this.tmpStart.x = vertices[j].x + offset[0];
            this.tmpStart.y = vertices[j].y + offset[1];

            this.tmpEnd.x = vertices[++j % vertices.length].x + offset[0];
            this.tmpEnd.y = vertices[j % vertices.length].y + offset[1];
            // Every edge that hits is added; results come in edge order, not sorted by distance.
            Vector22 intersection = GeometryUtils.segmentIntersectionPoint(tmpStart, tmpEnd, pos1, pos2);
            if (intersection != null) this.collisionResults.add(intersection);
        }
        return collisionResults;
    }

    @Override
    public boolean raycast(Vector22 pos1, Vector22 pos2, Vector22 result, Vector22 debugStart, Vector22 debugEnd) {
        // Returns the first hit in edge order, which is not necessarily the one closest to pos1.
        for (int j = 0; j < this.vertices.length; ) {
            this.tmpStart.x = vertices[j].x + offset[0];
            this.tmpStart.y = vertices[j].y + offset[1];

            this.tmpEnd.x = vertices[++j % vertices.length].x + offset[0];
            this.tmpEnd.y = vertices[j % vertices.length].y + offset[1];
            Vector22 intersection = GeometryUtils.segmentIntersectionPoint(tmpStart, tmpEnd, pos1, pos2);
            if (intersection != null) {
                // Besides the hit point, the endpoints of the edge that was struck are written
                // out, so the edge can be drawn.
                result.set(intersection);
                debugStart.set(tmpStart);
                debugEnd.set(tmpEnd);
                return true;
            }
        }
        return false;
    }

    @Override
    public float[] getXIntersectionsAtY(float y) {
        int size = vertices.length;
        // Unused slots keep Float.MAX_VALUE, which marks the end of the results; callers must stop
        // at the first slot holding that value.
        float[] intersections = new float[]{
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE
        };
        int count = 0;
        // At most 8 crossings are recorded; any further edges are never examined.
        for (int j = 0; j < size && count < 8; ) {
            Vector22 firstPoint = vertices[j];
            Vector22 secondPoint = vertices[++j % vertices.length];
            // Strict comparisons on both sides, so a vertex that lies exactly on the scan line, or
            // a horizontal edge, gives no crossing.
            if ((firstPoint.y + offset[1] < y && secondPoint.y + offset[1] > y) || (firstPoint.y + offset[1] > y && secondPoint.y + offset[1] < y)) {
                //intersection
                float slope = (secondPoint.y - firstPoint.y) / (secondPoint.x - firstPoint.x);
                //y=mx+b
                //x = (y-b)/m
                intersections[count] = (((y - firstPoint.y - offset[1]) / slope) + firstPoint.x + offset[0]);
                count++;
            }
        }
        if (count == 8) { //Should be impossible on convex polygons and only occur when the limit is too low.
            DebugManager.logInternal(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! ", (short) 2);
        }
        return intersections;
    }

    @Override
    public float[] getYIntersectionsAtX(float x) {
        int size = vertices.length;
        float[] intersections = new float[]{
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE
        };
        int count = 0;
        for (int j = 0; j < size && count < 8; ) {
            Vector22 firstPoint = vertices[j];
            Vector22 secondPoint = vertices[++j % vertices.length];
            // An edge parallel to the scan line, or an endpoint lying exactly on it, is skipped,
            // so slope never comes from a zero-width edge here.
            if ((firstPoint.x + offset[0] < x && secondPoint.x + offset[0] > x) || (firstPoint.x + offset[0] > x && secondPoint.x + offset[0] < x)) {
                //intersection
                float slope = (secondPoint.y - firstPoint.y) / (secondPoint.x - firstPoint.x);
                intersections[count++] = (((slope * (x - firstPoint.x - offset[0])) + firstPoint.y) + offset[1]);
            }
        }
        if (count == 8) { //Should be impossible on convex polygons and only occur when the limit is too low.
            DebugManager.logInternal(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return intersections;
    }

    @Override
    public float getMaxX() {
        return this.maxX;
    }

    @Override
    public float getMinY() {
        return this.minY;
    }

    @Override
    public float getWidth() {
        return this.maxX - this.minX;
    }


    /**
     * Checks if this collider overlaps with the given collider 'g'.
     * The check depends on what the other collider holds, tested in this order:
     * a hit grid, a polygon collider, a bounded collider, or a nested collider
     * (in which case the other collider performs the check against this one).
     * Returns false if it holds none of these.
     */

    @Override
    public boolean overlaps(Collider g) {
        // The checks run in this order and the first match decides; a collider carrying several
        // shape kinds is tested only as the first one found.
        if (g.hitGrid != null) {
            return overlapsHitGrid(g);
        } else if (g.collider2 != null) {
            return overlapsCollider(g.collider2);
        } else if (g.boundedCollider != null) {
            return overlapsBoundedCollider(g.boundedCollider);
        } else if (g.parent != null) {
            // The other collider turns the test around, so the nested case is resolved from its
            // side.
            return g.overlaps(this);
        }
        return false;
    }

    @Override
    public boolean containsPoint(float pointX, float pointY) {
        return isPointInside(pointX, pointY);
    }

    /**
     * Draws the collider's outline and offset dot when collision debugging is enabled.
     * The outline colour depends on the collider's flags (ignores enemy, ignores player,
     * death, ignores bullets, hurt, hurt without collision, or default red).
     * A warning text is drawn for colliders with too many sides.
     * The method finally replaces the collisionResults list with a new one.
     */

    @Override
    public void draw(PolygonSpriteBatch g, Vector22 origin) {
        // The first true flag picks the colour, so, for example, a death collider that also
        // ignores enemies is drawn in the ignore-enemy colour.
        if (DebugManager.collisionsAndPaths) {
            if (ignoresEnemy) {
                Bitmap.drawPolyPoints(g, vertices, 2, vertices.length, 0, 255, 0, 255, -origin.x + offset[0], -origin.y + offset[1], true);
            } else if (ignoresPlayer) {
                Bitmap.drawPolyPoints(g, vertices, 2, vertices.length, 0, 0, 255, 255, -origin.x + offset[0], -origin.y + offset[1], true);
            } else if (deathCollider) {
                Bitmap.drawPolyPoints(g, vertices, 2, vertices.length, 0, 0, 0, 255, -origin.x + offset[0], -origin.y + offset[1], true);
            } else if (ignoresBullets) {
                Bitmap.drawPolyPoints(g, vertices, 2, vertices.length, 0, 100, 100, 255, -origin.x + offset[0], -origin.y + offset[1], true);
            } else if (hurtCollider) {
                Bitmap.drawPolyPoints(g, vertices, 2, vertices.length, 250, 24, 150, 255, -origin.x + offset[0], -origin.y + offset[1], true);
            } else if (hurtNoCollisionCollider) {
                Bitmap.drawPolyPoints(g, vertices, 2, vertices.length, 250, 70, 160, 255, -origin.x + offset[0], -origin.y + offset[1], true);
            } else {
                Bitmap.drawPolyPoints(g, vertices, 2, vertices.length, 255, 0, 0, 255, -origin.x + offset[0], -origin.y + offset[1], true);
            }

            //Center dot
            Bitmap.drawDotAtCamera(g, center.x, center.y, origin);

        }
        if (DebugManager.topLevelDebug && this.tooManySides) {
            Bitmap.drawTextColored(g, "This Collider has too many sides", offset[0] - origin.x, offset[1] - origin.y + 30, 255, 0, 0, 255);
        }
        // Draws one dot for each extra point, but every dot is placed at tmpGap rather than at the
        // point itself.
        for (int j = 0; j < this.extraPoints.size(); j++) {
            Vector22 p = (Vector22) extraPoints.get(j);
            Bitmap.drawDot(g, tmpGap.x - origin.x, tmpGap.y - origin.y);
        }
        // Every draw call replaces the results list, so lists handed out earlier by
        // getIntersections go stale.
        this.collisionResults = new ObjectList();
    }

    @Override
    public void updateFromLinkedBody() {
        // The offset is set first and the rotation applied afterwards, because rotateAround uses
        // the center that setOffset has just moved.
        if (this.linkedBody != null) {
            this.setOffset(this.linkedBody.position.x, this.linkedBody.position.y);
            this.rotateAround(this.linkedBody.position, this.linkedBody.rotation);
        }
    }

    /**
     * Checks if a segment defined by two points (ax, ay and bx, by) crosses the collider's bounding box.
     * The method first checks if the segment is completely outside the bounding box.
     * If it is, it returns false.
     * If the segment is not completely outside the bounding box, it calculates the slope of the segment.
     * It then checks if the segment intersects with any of the sides of the bounding box.
     * If any intersection is found, it returns true.
     * Otherwise, it returns false.
     */
    public boolean segmentCrossesBox(float ax, float ay, float bx, float by) {
        float left = this.minX;
        float top = this.minY;
        float right = this.maxX;
        float bottom = this.maxY;

        // SEGMENT COMPLETELY OUTSIDE RECTANGLE
        if ((ax <= left && bx <= left) || (ay <= top && by <= top) || (ax >= right && bx >= right) || (ay >= bottom && by >= bottom)) {
            return false;
        }
        // A vertical segment makes slope infinite: the left and right tests give non-finite y and
        // fail, and the top and bottom tests divide by infinity, giving x = ax, which lies inside
        // the box.
        float slope = (by - ay) / (bx - ax);
        // LEFT
        float y = ay + (left - ax) * slope;
        if (y > top && y < bottom) {
            return true;
        }
        // RIGHT
        y = ay + (right - ax) * slope;
        if (y > top && y < bottom) {
            return true;
        }
        // TOP
        float x = ax + (top - ay) / slope;
        if (x > left && x < right) {
            return true;
        }
        // BOTTOM
        x = ax + (bottom - ay) / slope;
        return x > left && x < right;
    }

    @Override
    public String toString() {
        return (name);
    }

    public final boolean overlapsBounds(Collider2 g) {
        return this.minX < g.maxX && this.maxX > g.minX && this.minY < g.maxY && this.maxY > g.minY;
    }

    public final void setVertices(float[][] vertices) {
        // Each vertex gets two separate Vector22 objects, so rotating the working vertices never
        // changes the base shape. The input must hold at least this.vertices.length rows.
        for (int j = 0; j < this.vertices.length; j++) {
            this.vertices[j] = new Vector22(vertices[j][0], vertices[j][1]);
            baseVertices[j] = new Vector22(vertices[j][0], vertices[j][1]);
        }
    }

    /**
     * Checks for a collision between this collider and another polygon collider.
     * The bounding boxes are compared first, then every edge of this collider is tested
     * against every edge of the other collider, and finally the other collider's vertices
     * are tested for containment.
     *
     * @param other The other collider to check for a collision with.
     * @return True if a collision has occurred, false otherwise
     */
    private boolean overlapsCollider(Collider2 other) {
        // The bounding-box test rejects most pairs before the edge-against-edge work, which costs
        // the product of the two vertex counts.
        if (!this.overlapsBounds(other)) {
            return false;
        }
        // Every edge pair is tested, so a 6-sided and an 8-sided collider need up to 48 segment
        // tests.
        int count = this.vertices.length;
        Vector22[] otherVertices = other.vertices;
        for (int i2 = 0; i2 < count; i2++) {
            this.tmpStart.x = vertices[i2].x + this.offset[0];
            this.tmpStart.y = vertices[i2].y + this.offset[1];
            this.tmpEnd.x = vertices[(i2 + 1) % count].x + this.offset[0];
            this.tmpEnd.y = vertices[(i2 + 1) % count].y + this.offset[1];
            for (int j = 0; j < otherVertices.length; j++) {
                this.tmpPoint3.x = otherVertices[j].x + other.offset[0];
                this.tmpPoint3.y = otherVertices[j].y + other.offset[1];
                this.tmpPoint4.x = otherVertices[(j + 1) % otherVertices.length].x + other.offset[0];
                this.tmpPoint4.y = otherVertices[(j + 1) % otherVertices.length].y + other.offset[1];
                if (GeometryUtils.segmentsIntersect(this.tmpStart, this.tmpEnd, this.tmpPoint3, this.tmpPoint4)) {
                    return true;
                }
            }
        }
        // Catches one collider lying wholly inside the other, where no edges cross: the other's
        // vertices in this one, then this one's vertices in the other.
        for (int j = 0; j < otherVertices.length; j++) {
            Vector22 v2 = otherVertices[j];
            if (this.containsPoint(v2.x + other.offset[0], v2.y + other.offset[1])) {
                return true;
            }
        }
        for (int j = 0; j < count; j++) {
            Vector22 v1 = vertices[j];
            if (other.containsPoint(v1.x + this.offset[0], v1.y + this.offset[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks for a collision between this collider and the hit grid of another collider.
     * Every edge of this collider is tested against every edge of the hit grid's polygons,
     * then the polygons' points are tested for containment.
     *
     * @param other The other collider whose hit grid is checked.
     * @return True if a collision has occurred, false otherwise.
     */
    private boolean overlapsHitGrid(Collider other) {
        // Hit-grid polygons are flat x,y lists already in world coordinates, so no offset is added
        // to them.
        Array<FloatArray> polygons = other.hitGrid.shapes.getPolygons();
        int count = this.vertices.length;
        for (int i2 = 0; i2 < polygons.size; i2++) {
            FloatArray polygon = polygons.get(i2);
            for (int i = 0; i < count; i++) {
                this.tmpStart.x = vertices[i].x + offset[0];
                this.tmpStart.y = vertices[i].y + offset[1];
                this.tmpEnd.x = vertices[(i + 1) % count].x + offset[0];
                this.tmpEnd.y = vertices[(i + 1) % count].y + offset[1];
                for (int k = 0; k < polygon.size; k += 2) //Polygon
                {
                    this.tmpPoint3.x = polygon.get(k);
                    this.tmpPoint3.y = polygon.get(k + 1);
                    // The modulo wraps to the first point, closing the polygon. Example: with 8
                    // values (4 points), the last edge runs from index 6 to index 0.
                    this.tmpPoint4.x = polygon.get((k + 2) % polygon.size);
                    this.tmpPoint4.y = polygon.get((k + 3) % polygon.size);
                    if (GeometryUtils.segmentsIntersect(this.tmpStart, this.tmpEnd, this.tmpPoint3, this.tmpPoint4)) {
                        return true;
                    }
                }
            }
        }
        // Catches a hit-grid polygon lying wholly inside this collider. The reverse case, this
        // collider lying inside a polygon, is not checked.
        for (int i = 0; i < polygons.size; i++) { //Contains
            FloatArray polygon = polygons.get(i);
            for (int j = 0; j < polygon.size; j += 2) //Polygon
            {
                if (containsPoint(polygon.get(j), polygon.get(j + 1))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a list of intersection points between this collider and another collider.
     *
     * @param other The other collider to find intersection points with.
     * @return A list of intersection points between the two colliders.
     */
    public ObjectList getIntersectionsWith(Collider2 other) {
        // A new list on every call, unlike getIntersections, so the results stay valid after later
        // calls.
        ObjectList result = new ObjectList();
        for (int j = 0; j < this.vertices.length; j++) {
            this.tmpStart.x = this.vertices[j].x + this.offset[0];
            this.tmpStart.y = this.vertices[j].y + this.offset[1];

            this.tmpEnd.x = this.vertices[(j + 1) % this.vertices.length].x + this.offset[0];
            this.tmpEnd.y = this.vertices[(j + 1) % this.vertices.length].y + this.offset[1];
            for (int k = 0; k < other.vertices.length; k++) {
                this.tmpPoint3.x = other.vertices[k].x + other.offset[0];
                this.tmpPoint3.y = other.vertices[k].y + other.offset[1];
                this.tmpPoint4.x = other.vertices[(k + 1) % other.vertices.length].x + other.offset[0];
                this.tmpPoint4.y = other.vertices[(k + 1) % other.vertices.length].y + other.offset[1];
                Vector22 intersection = GeometryUtils.segmentIntersection(this.tmpStart.x, this.tmpStart.y, this.tmpEnd.x, this.tmpEnd.y, this.tmpPoint3.x, this.tmpPoint3.y, this.tmpPoint4.x, this.tmpPoint4.y);
                if (intersection != null) result.add(intersection);
            }
        }
        return result;
    }

    /**
     * Results come in pairs: the x of each crossing, then the edge angle in degrees. So 16 slots
     * hold at most 8 crossings.
     */
    public float[] getAngleIntersectionsX(float y) {
        int size = vertices.length;
        float[] intersections = new float[]{
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE
        };
        int count = 0;
        for (int j = 0; j < size && count < 16; ) {
            Vector22 firstPoint = vertices[j];
            Vector22 secondPoint = vertices[++j % vertices.length];
            if ((firstPoint.y + offset[1] < y && secondPoint.y + offset[1] > y) || (firstPoint.y + offset[1] > y && secondPoint.y + offset[1] < y)) {
                //intersection
                float slope = (secondPoint.y - firstPoint.y) / (secondPoint.x - firstPoint.x);
                float x = (((y - firstPoint.y - offset[1]) / slope) + firstPoint.x + offset[0]);
                intersections[count++] = x;

                // Infinite slope means a vertical edge, reported as 90 degrees. A downward
                // vertical edge gives negative infinity but is still reported as +90.
                if (Float.isInfinite(slope)) {
                    slope = 90;
                } else {
                    // Example: slope -1 gives -45 degrees, and slope 1 gives 45.
                    slope = GeometryUtils.atanDegrees(Math.abs(slope)) * Math.signum(slope);
                }
                intersections[count++] = slope;
            }
        }
        if (count == 16) { //Should be impossible on convex polygons and only occur when the limit is too low.
            DebugManager.logInternal(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!!", (short) 2);
        }
        return intersections;
    }

    /**
     * Same paired layout as getAngleIntersectionsX: the y of each crossing, then the edge angle in
     * degrees.
     */
    public float[] getAngleIntersectionsY(float x) {
        int size = vertices.length;
        float[] intersections = new float[]{
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MAX_VALUE
        };
        int count = 0;
        for (int j = 0; j < size && count < 16; ) {
            Vector22 firstPoint = vertices[j];
            Vector22 secondPoint = vertices[++j % vertices.length];
            if ((firstPoint.x + offset[0] < x && secondPoint.x + offset[0] > x) || (firstPoint.x + offset[0] > x && secondPoint.x + offset[0] < x)) {
                //intersection
                float slope = (secondPoint.y - firstPoint.y) / (secondPoint.x - firstPoint.x);
                float y = (((slope) * (x - firstPoint.x - offset[0])) + firstPoint.y) + offset[1];
                intersections[count++] = (y);
                // Unreachable in practice: the strict x test means the two endpoints have
                // different x, so the slope is finite.
                if (Float.isInfinite(slope)) {
                    slope = 90;
                } else {
                    if (slope >= 0) {
                        slope = GeometryUtils.atanDegrees(Math.abs(slope));
                    } else {
                        slope = -GeometryUtils.atanDegrees(Math.abs(slope));
                    }
                }
                intersections[count++] = slope;

            }
        }
        if (count == 16) { //Should be impossible on convex polygons and only occur when the limit is too low.
            DebugManager.logInternal(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return intersections;
    }


    /**
     * Checks for a collision between this collider and a bounded (rectangular) collider.
     * The rectangle's edges are tested against this collider, then its corners are tested for containment.
     *
     * @param bounds The bounded collider to check for a collision.
     * @return True if a collision has occurred, false otherwise.
     */
    private boolean overlapsBoundedCollider(BoundedCollider bounds) {
        // Leaves early when the boxes are disjoint. Touching edges still go on to the edge tests,
        // unlike overlapsRect.
        if ((!(bounds.minX > this.maxX || bounds.maxX < this.minX || bounds.minY > this.maxY || bounds.maxY < this.minY)) == false) return false;
        // The four corners are kept in the tmp fields, because intersectsLine overwrites tmpStart
        // and tmpEnd; corner values are copied out before each call.
        this.tmpStart.set(bounds.minX, bounds.minY);
        this.tmpEnd.set(bounds.maxX, bounds.minY);
        this.tmpPoint3.set(bounds.maxX, bounds.maxY);
        this.tmpPoint4.set(bounds.minX, bounds.maxY);
        if (this.intersectsLine(this.tmpStart.x, this.tmpStart.y, this.tmpEnd.x, this.tmpEnd.y)) return true;
        if (this.intersectsLine(this.tmpEnd.x, this.tmpEnd.y, this.tmpPoint3.x, this.tmpPoint3.y)) return true;
        if (this.intersectsLine(this.tmpPoint3.x, this.tmpPoint3.y, this.tmpPoint4.x, this.tmpPoint4.y)) return true;
        if (this.intersectsLine(this.tmpPoint4.x, this.tmpPoint4.y, bounds.minX, bounds.minY)) return true;
        // Catches a rectangle lying wholly inside this collider, where no edges cross.
        if (this.containsPoint(bounds.minX, bounds.maxY)) {
            return true;
        }
        if (this.containsPoint(bounds.minX, bounds.minY)) {
            return true;
        }
        if (this.containsPoint(bounds.maxX, bounds.maxY)) {
            return true;
        }
        if (this.containsPoint(bounds.maxX, bounds.minY)) {
            return true;
        }
        return false;
    }

    public float getPriority() {
        return this.priority;
    }


    /**
     * Copy constructor: the offset array read must hold at least three entries, and the copy gets
     * a fresh id, its own offset array and its own vertex objects, but shares the properties map
     * and the animationIds array with the source.
     */
    public Collider2(Collider2 collider, String name) {
        this(name,
                new float[]{collider.offset[0], collider.offset[1], collider.offset[2]},
                new float[collider.vertices.length][2],
                collider.minX,
                collider.maxX,
                collider.minY,
                collider.maxY,
                collider.properties);

        // The delegated constructor was given all-zero vertices, so the real vertex coordinates
        // are copied here afterwards; base vertices are reset to the same local values.
        float[][] verts = new float[collider.vertices.length][2];
        for (int i = 0; i < collider.vertices.length; i++) {
            verts[i][0] = collider.vertices[i].x;
            verts[i][1] = collider.vertices[i].y;
        }
        setVertices(verts);

        // Set after construction because the main constructor leaves animationIds null, and
        // translateIn reads it without a null check.
        this.animationIds = collider.animationIds;

    }
}
