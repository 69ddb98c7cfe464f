/*
 * Moves a chain of cross-segments, built from a polygon outline, along the parent's path and keeps
 * a Collider2 in step with them. The constructor pairs vertex i with its mirror from the end of
 * the outline and keeps copies of the segments, the position and a second Collider2 for reset. The
 * first update runs setup, which registers the collider with the level and gives each segment its
 * own MovementPath. Each later update advances every segment, rewrites the two collider vertices
 * it owns and moves the collider offset to position. reset restores the copies, unregisters the
 * collider and clears the paths, so the next update repeats setup.
 */
package collision;

import app.core.ObjectMap;
import app.debug.DebugManager;
import app.debug.GameLog;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.MovementPath;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.GameEntity;

public class SnakeCollider extends GameEntity{
	/**
	 * Distance between the two ends of the first segment, measured once at construction.
	 */
	public float segmentLength;
	public Collider2 collider;
	public Vector22[][] segments;
	/**
	 * Step time used by update; nothing in this class assigns it.
	 */
	public float deltaTime;
	/**
	 * Source of pathWay in setup, and deallocated along with this entity; it must be set before
	 * the first update.
	 */
	public GameEntity parent;
	public Vector22 initialPosition;
	public Vector22[][] initialSegments;
	public Collider2 initialCollider;
	public MovementPath[] segmentPaths;
	public Vector22[] directions;
	public Vector22 targetPoint;
	public Vector22 scratch;
	/**
	 * forward is false when the first segment's first point lies left of the second segment's
	 * first point.
	 */
	public boolean disposing = false, dirty = false, forward = true; 
	public SnakeCollider(String name, float[] position, float[][] vertices, ObjectMap physicsName) {
		super();
		ID = 10;
		this.name = name;
		targetPoint = new Vector22();
		scratch = new Vector22();
		// An odd count is only logged; the integer division then leaves the middle vertex
		// unpaired, so 7 vertices give 3 segments pairing 0-6, 1-5 and 2-4, with vertex 3 unused.
		if (vertices.length % 2 != 0) GameLog.logMessage("SnakeCollider must contain even number of vertices");
		segments = new Vector22[vertices.length / 2][2];
		directions = new Vector22[vertices.length / 2];

		this.position = new Vector22(position[0],position[1]);

		// each segment pairs vertex i with its mirror from the end of the outline
		for (int i = 0; i < vertices.length / 2; i++) {
			// With six vertices the pairs are 0-5, 1-4 and 2-3.
			segments[i][0] = new Vector22( vertices[ i][0],  vertices[ i][1]);
			segments[i][1] = new Vector22(vertices[vertices.length - i-1][0],
					vertices[vertices.length - i-1][1]);
		}
		segmentLength = GeometryUtils.distanceBetween(segments[0][0], segments[0][1]);
		collider = new Collider2(name, position, vertices, 0, 0, 0, 0, physicsName);
		collider.ownedShape = this;

		// Reads segments[1], so the outline needs at least four vertices.
		if (segments[0][0].x < segments[1][0].x) {
			forward = false;
		}
		// The copies are new Vector22 objects, so later moves of the segments do not alter them.
		this.initialPosition = new Vector22(this.position);
		this.initialSegments = new Vector22[this.segments.length][2];

		for (int i = 0; i < segments.length; i++) {
			this.initialSegments[i][0] = new Vector22(this.segments[i][0]);
			this.initialSegments[i][1] = new Vector22(this.segments[i][1]);
			
		}
		// A second Collider2 built from the same input, kept only as the source of offset and
		// vertices for reset.
		this.initialCollider = new Collider2(name, position, vertices, 0, 0, 0, 0, physicsName);
	}
	public void setup() {
		// Registers the collider with the level list; reset removes it again and the next setup
		// adds it back.
		LevelManager.getInstance().collisionPolys.add(collider);
		pathWay = parent.pathWay;
		if (pathWay == null) {
			GameLog.logMessage("Path is not found for SnakeCollision");
		}
		segmentPaths = new MovementPath[segments.length];
		for (int i = 0; i < segmentPaths.length; i++) {
			segmentPaths[i] = new MovementPath(pathWay);
			// The midpoint is local, so position is added to get the world point that the first
			// direction is aimed from, toward the path's current target vertex.
			Vector22 p = GeometryUtils.midpointOfPair(segments[i]);
			p.x += position.x;
			p.y += position.y;
			directions[i] = GeometryUtils.unitVectorTo(p,
					new Vector22(pathWay.vertices[pathWay.toIndex][0], pathWay.vertices[pathWay.toIndex][1]));
		
		}
		// Every segment path after the first has its speed factors set to 1, so only the leading
		// segment keeps the path's own speed factors.
		for (int i = 1; i < segmentPaths.length; i++) {
			for (int k = 0; k < pathWay.speedFactors.length; k++)
				segmentPaths[i].speedFactors[k] = 1;
		}
	}

	public float segmentAngle(Vector22 direction) {
		float angle = -GeometryUtils.angleDegrees(-direction.x, direction.y);
		return angle;
	}

	/**
	 * Rotates p in place about around and returns p itself; p (2, 1) turned about (1, 1) by 90
	 * degrees becomes (1, 2).
	 */
	public Vector22 rotatePointAbout(Vector22 p, Vector22 around, float thetaDegrees) {
		final float sn = GeometryUtils.sinDegrees(thetaDegrees);
		final float cs = GeometryUtils.cosDegrees(thetaDegrees);
		p.x -= around.x;
		p.y -= around.y;
		final float x = p.x, y = p.y;
		p.x = x * cs - y * sn + around.x;
		p.y = x * sn + y * cs + around.y;
		return p;
	}
	public final void updateSegment(int segmentId, float deltaTime) {
		
		// Midpoint before the move, in local coordinates; it is both the pivot for the rotation
		// and the base for dx and dy below.
		Vector22 prev = GeometryUtils.midpointOfPair(segments[segmentId]);
		targetPoint.set(prev.x + position.x,  prev.y + position.y);
		// targetPoint goes to advance at the world midpoint from before the move; the segment then
		// moves 2 * deltaTime along the returned direction, so a deltaTime of 0.5 with direction
		// (1, 0) shifts both ends by (1, 0).
		directions[segmentId] = segmentPaths[segmentId].advance(targetPoint, directions[segmentId], deltaTime * 2, 0);

		Vector22[] segment = segments[segmentId];
		segment[0].x += 2 * deltaTime * directions[segmentId].x;
		segment[0].y += 2 * deltaTime * directions[segmentId].y;
		segment[1].x += 2 * deltaTime * directions[segmentId].x;
		segment[1].y += 2 * deltaTime * directions[segmentId].y;
		
		float angle = segmentAngle(directions[segmentId]);

		// Rotated copies are written, so the segments themselves stay unrotated; the two indices
		// match the constructor's pairing of vertex i with its mirror.
		collider.vertices[segmentId] = rotatePointAbout(new Vector22(segments[segmentId][0]), prev, angle);
		collider.vertices[collider.vertices.length - segmentId-1] = rotatePointAbout(new Vector22(segments[segmentId][1]), prev, angle);

		// Nonzero only if advance wrote a new position into targetPoint; that offset is then added
		// to both ends.
		float dx = targetPoint.x - (prev.x + position.x);
		float dy = targetPoint.y - (prev.y + position.y);

		if (dx != 0 || dy != 0){
			Vector22[] segment2  = segments[segmentId];
			segment2[0].x += dx;
			segment2[0].y += dy;
			segment2[1].x += dx;
			segment2[1].y += dy;
		}
	}

	@Override
	public void _deallocateClass() {
		// Deallocating also deallocates parent; the guard stops a nested call that comes back here
		// from running the teardown twice.
		if(disposing)
			return;
		disposing = true;

		segments = null;
		directions = null;
		segmentPaths = null;
		if (collider != null)
			collider.dispose();
		collider = null;
		if (parent != null)
			parent._deallocateClass();
		parent = null;

		if (initialPosition != null)
			initialPosition.dispose();
		initialPosition = null;
		initialSegments = null;
		if (initialCollider != null)
			initialCollider.dispose();
		initialCollider = null;
		if (targetPoint != null)
			targetPoint.dispose();
		targetPoint = null;
		if (scratch != null)
			scratch.dispose();
		scratch = null;
		super._deallocateClass();

		disposing = false;
	}

	@Override
	public void animationEvent(int trackIndex, float time, String eventName) {

	}

	@Override
	public void animationStateComplete(int trackIndex) {

	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void paint(PolygonSpriteBatch spriteBatch, Vector22 g) {
		// Draws only while top-level debug is on.
		if (!DebugManager.topLevelDebug) return;
		
		if (collider != null)
			collider.draw( spriteBatch,g );
		if (pathWay != null)
			pathWay.drawPath( spriteBatch,g );
	}

	@Override
	public void reset() {
		super.reset();
		position.x = initialPosition.x;
		position.y = initialPosition.y;
		dirty = false;
		for (int i = 0; i < segments.length; i++) {
			segments[i][0].set(initialSegments[i][0]);
			segments[i][1].set( initialSegments[i][1]);
		}
		// System.arraycopy on the vertex array copies element references, so collider then shares
		// its Vector22 entries with initialCollider; updateSegment replaces entries with new
		// objects rather than changing them.
		System.arraycopy(initialCollider.offset, 0, collider.offset, 0, initialCollider.offset.length);
		System.arraycopy(initialCollider.vertices, 0, collider.vertices, 0, initialCollider.vertices.length);
		collider.recalculateBounds();
		LevelManager.getInstance().collisionPolys.remove(collider);
		// Clearing the paths makes the next update call setup again, registering the collider
		// again and rebuilding each segment's path and direction.
		segmentPaths = null;
	}

	@Override
	public void resetEntity() {

	}

	@Override
	public void update() { 
		// Setup runs here, on the first update and on the first update after each reset.
		if (segmentPaths == null) setup();
		for (int i = 0; i < segmentPaths.length; i++) {
			updateSegment(i, deltaTime);
		}
		// The collider vertices are local, so the offset places them at the entity's world
		// position; bounds are recomputed only after both the vertices and the offset have
		// changed.
		collider.offset[0] =  (position.x);
		collider.offset[1] =  (position.y);
		collider.recalculateBounds();
	}

}
