/*
 * Builds one collider per Spine bounding-box attachment on a skeleton and presents them as a
 * single Collider. Construction (or reinitialize) scans every slot and makes a
 * PolygonBoundsCollider when the attachment name is in areaNames, and a BoundingBoxCollider
 * otherwise. updateBounds then refreshes every child and unions their integer bounds. Queries such
 * as overlaps, containsPoint, raycast and the intersection methods forward to the children in list
 * order and then merge or short-circuit their answers. The composite owns the scratch sets and the
 * points list and reuses them across calls, and dispose tears down the children, the points and
 * the owner.
 */
package collision;

import app.core.ObjectList;
import app.core.ObjectSet2;
import app.debug.DebugManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

public class CompositeCollider extends Collider {
	public Skeleton skeleton;
	public SkeletonBounds bounds;
	public ObjectList colliders;
	/**
	 * Union of the children's bounds, truncated to int; it stays at the inverted sentinel values
	 * (min above max) when there are no children.
	 */
	public int minX, maxX, minY, maxY;

	public AnimatedGameObject owner;
	/**
	 * overlaps holds the children hit by the latest overlaps() call; scratch also gathers hits but
	 * is only cleared on reinitialize.
	 */
	public ObjectSet2 scratch, overlaps;
	/**
	 * Reused result list for the intersection queries; each call clears it, so a caller that keeps
	 * the returned list sees it change on the next query.
	 */
	public ObjectList points;
	/**
	 * Reentry guard for dispose: it is set for the length of one teardown, so a nested call that
	 * reaches dispose again returns at once.
	 */
	public boolean disposing = false;

	/**
	 * With no area names, containsName is always false, so every bounding box becomes a
	 * BoundingBoxCollider.
	 */
	public CompositeCollider(Skeleton skeleton, AnimatedGameObject owner){
		this(skeleton, owner, (String [])null);
	}
	@Override
	public void dispose() {
		if(disposing)
			return;
		disposing = true;

		// Children are disposed before the list is cleared.
		if (colliders != null){
			for (int i = 0; i < colliders.size(); i++) {
				if (colliders.get(i) != null)
					((Collider)(colliders.get(i))).dispose();
			}
			colliders.clear();
		}
		colliders = null;
		scratch = null;
		bounds = null;
		skeleton = null;
		// The owner is deallocated as well, not just unlinked, so disposing the composite also
		// tears down the game object it was built for.
		if (owner != null)
			owner._deallocateClass();
		owner = null;
		overlaps = null;
		// Disposes the entries appended from the children's results by the last intersection
		// query.
		if (points != null){
			for (int i = 0; i < points.size(); i++) {
				if (points.get(i) != null)
					((Vector22)points.get(i)).dispose();
			}
			points.clear();
		}
		points = null;

		disposing = false;
	}
	@Override
	public void release() {
		// Unlike dispose, this only drops references: children, owner and points are neither
		// disposed nor cleared, and points is kept.
		colliders = null;
		scratch = null;
		bounds = null;
		skeleton = null;

		owner = null;
		overlaps = null;	
	}
	@Override
	public float getMaxY() {
		return maxY;
	}

	@Override
	public float getHeight() {
		return maxY - minY;
	}

	@Override
	public float getMinX() {
		return minX;
	}

	@Override
	public ObjectList getIntersections(Vector22 ray1, Vector22 ray2) {
		// Visits every entry of colliders.
		points.clear();
		for (int i = 0; i < colliders.size(); i++) {
			ObjectList intersections = ((Collider)colliders.get(i)).getIntersections(ray1, ray2);
			// Results come grouped by child, in list order.
			appendAll(points, intersections);
			
		}
		return points;
	}

	@Override
	public boolean raycast (Vector22 p1, Vector22 p2, Vector22 p3, Vector22 p4, Vector22 ipoint) {
		// Stops at the first child, in list order, whose raycast returns true; later children are
		// not tried.
		for(int i = 0; i < colliders.size(); i++){
			if(((Collider)colliders.get(i)).raycast(p1, p2, p3, p4, ipoint))
				return true;
		}
		return false;
	}


	@Override
	public ObjectList getIntersectionsAll(Vector22 ray1, Vector22 ray2) {
		points.clear();
		for (int i = 0; i < colliders.size(); i++) {
			ObjectList intersections = ((Collider) colliders.get(i)).getIntersectionsAll(ray1, ray2);
			appendAll(points, intersections);
		}
		return points;
	}
	/**
	 * Appends by reference and in order; from must not be null.
	 */
	public final void appendAll(ObjectList into, ObjectList from) {
		for (int i = 0; i < from.size(); i++) {
			into.add(from.get(i));
		}
	}

	@Override
	public float[] getMinVertices(float offset){
		// Eight slots start at Float.MAX_VALUE, meaning unset; each child's array fills the slots
		// still unset, so earlier children take priority and any slot no child fills stays at
		// MAX_VALUE.
		float[] all = {Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE};
		for (int i = 0; i < colliders.size(); i++)
			fillUnset(all,((Collider)( colliders.get(i))).getMinVertices(offset),Float.MAX_VALUE);
		return all;
	}
	@Override
	public float[] getMaxVertices(float offset){
		float[] all = {Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE};
		for (int i = 0; i < colliders.size(); i++)
			fillUnset(all,((Collider)( colliders.get(i))).getMaxVertices(offset),Float.MAX_VALUE);
		return all;
	}


	// writes the next non-filter values of unfilled into the slots of filled that still hold filter
	public final void fillUnset(float[] filled, float[] unfilled, float filter){
		int idx = 0;
		for (int i = 0; i < filled.length && idx < unfilled.length ; i++){
			if(filled[i] == filter && unfilled[idx] != filter)
				filled[i] = unfilled[idx++];
		}
	}

	@Override
	public float getMaxX() {
		return maxX;
	}

	@Override
	public float getMinY() {
		return minY;
	}

	@Override
	public float getWidth() {
		return maxX - minX;
	}

	@Override
	public boolean overlaps(Collider other) {
		// Every child is tested with no early exit, so the overlaps set ends up holding all
		// children that hit; the local boolean shadows the field, hence this.overlaps for the set.
		overlaps.clear();
		boolean overlaps = false;
		for (int i = 0; i < colliders.size(); i++) {
			final Collider each = ((Collider) colliders.get(i));
			if (each.overlaps(other)) {
				this.overlaps.add(each);
				scratch.add(each);
				overlaps = true;
			}
		}
		return overlaps;
	}

	@Override
	public boolean containsPoint(float x, float y) {
		for (int i = 0; i < colliders.size(); i++) {
			// True as soon as any child contains the point.
			if (((Collider) colliders.get(i)).containsPoint(x, y)) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void draw( PolygonSpriteBatch batch, Vector22 game_position){
		// Children draw only while the collision debug flag is on.
		if(DebugManager.collisionsAndPaths){
			for (int i = 0; i < colliders.size(); i++)
				((Collider) colliders.get(i)).draw( batch,game_position );
		}
	}
	@Override
	public void setAnimationName(String name){
		// Children get the name before the composite's own super call.
		for (int i = 0; i < colliders.size(); i++) 
			((Collider) colliders.get(i)).setAnimationName(name);
		super.setAnimationName(name);
	}

	@Override
	public void updateBounds() {
		// Starts from inverted sentinels so the first child's values replace them; each child is
		// refreshed before its bounds are read. The float bounds are cast to int, which truncates
		// toward zero: a child minX of -3.7 becomes -3 and a maxX of 12.9 becomes 12.
		minX = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		minY = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;
		for (int i = 0; i < colliders.size(); i++) {
			Collider collider = (Collider) colliders.get(i);
			collider.updateBounds();
			minX = Math.min(minX, (int) collider.getMinX());
			maxX = Math.max(maxX, (int) collider.getMaxX());
			minY = Math.min(minY, (int) collider.getMinY());
			maxY = Math.max(maxY, (int) collider.getMaxY());
		}
	}

	public PolygonBoundsCollider createPolygonCollider(AnimatedGameObject gameObject, Slot slot,
			BoundingBoxAttachment boundingBox, String name) {
		Vector22 gamePos2 = gameObject.position;
		float[] gmePos = {gamePos2.x , gamePos2.y, gamePos2.z};
		// Uses the attachment's stored vertices as given, without the slot's bone transform; they
		// are split into (x, y) pairs and scanned for the first bounds, so {0,0, 4,0, 4,2} gives
		// three vertices with x from 0 to 4 and y from 0 to 2.
		float[] worldVertices = boundingBox.getVertices();
		float[][] vert = new float[worldVertices.length / 2][2];

		float minX, maxX, minY, maxY;
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = -Integer.MAX_VALUE;
		for (int i = 0, n = worldVertices.length; i < n; i += 2) {
			final float x = worldVertices[i];
			final float y = worldVertices[i + 1];
			minX = Math.min(minX, x);
			minY = Math.min(minY, y);
			maxX = Math.max(maxX, x);
			maxY = Math.max(maxY, y);

			float[] each = vert[i/2];
			each[0] = x;
			each[1] = y;
		}

		// Bounds are truncated to int before being passed on.
		return new PolygonBoundsCollider(gameObject, slot, boundingBox, name, gmePos, vert, (int) minX, (int) maxX,
				(int)minY, (int)maxY);
	}
	public Collider getCollider(int index) { 
		return ((Collider) colliders.get(index)); 
	}

	/**
	 * Returns the index of the first child whose name equals name, or -1 when none does.
	 */
	public int indexOfCollider(String name) {
		for (int i = 0; i < colliders.size(); i++)
			if (((Collider) colliders.get(i)).name.equals(name))
				return i;
		return -1;
	}

	/**
	 * False for a null name or a null list; each entry of target is compared with equals and must
	 * not be null.
	 */
	public final boolean containsName(String name, String[] target){
		if (target == null) return false;
		if(name == null)return false;
		for(int i = 0; i < target.length; i++){
			if(target[i].equals(name)){
				return true;
			}
		}
		return false;
	}
	public CompositeCollider(Skeleton skeleton,  AnimatedGameObject owner,  String... areaNames) {
		id = nextId++;
		bounds = new SkeletonBounds();
		parent = this;
		// The owner's animation position is refreshed before SkeletonBounds is updated from the
		// skeleton; a null owner skips that step.
		if(owner != null)
			owner.animation.updatePosition();
		this.skeleton = skeleton;
		bounds.update(skeleton, true);
		colliders = new ObjectList();
		this.owner = owner;
		scratch = new ObjectSet2();
		overlaps = new ObjectSet2();
		points = new ObjectList();

		// Each slot is looked up for an attachment named exactly like the slot itself; slots with
		// none, or whose attachment is not a bounding box, get no collider. Children keep slot
		// order.
		Array<Slot> slots = skeleton.getSlots();
		for (int i = 0; i < slots.size; i++) {
			String slotName = slots.get(i).getData().getName();
			Attachment attachment = skeleton.getAttachment(slotName, slotName);
			if (attachment == null || !(attachment instanceof BoundingBoxAttachment)) continue;

			BoundingBoxAttachment boundingBox = (BoundingBoxAttachment) attachment;
			Collider collider = containsName(attachment.getName(), areaNames) 
					? createPolygonCollider(owner, slots.get(i), boundingBox, slotName)
							: new BoundingBoxCollider(owner, slots.get(i), boundingBox, slotName); 
			colliders.add(collider);
		}
		// Computes the composite bounds at once, so the getters are valid right after
		// construction.
		updateBounds();
	}
	/**
	 * Reuses the SkeletonBounds, list and sets made by the constructor, so it cannot run after
	 * dispose or release have nulled them. It takes a fresh id, is the only place scratch is
	 * cleared, and rebuilds the children exactly as the constructor does.
	 */
	public void reinitialize(Skeleton skeleton, AnimatedGameObject owner, String ... areaNames) {
		id = nextId++;
		parent = this;
		if(owner != null)
			owner.animation.updatePosition();
		this.skeleton = skeleton;
		bounds.update(skeleton, true);
		colliders.clear();
		this.owner = owner;
		scratch.clear();
		overlaps.clear();
		points.clear();

		Array<Slot> slots = skeleton.getSlots();
		for (int i = 0; i < slots.size; i++) {
			String slotName = slots.get(i).getData().getName();
			Attachment attachment = skeleton.getAttachment(slotName, slotName);
			if (attachment == null || !(attachment instanceof BoundingBoxAttachment)) continue;

			BoundingBoxAttachment boundingBox = (BoundingBoxAttachment) attachment;
			Collider collider = containsName(attachment.getName(), areaNames) 
					? createPolygonCollider(owner, slots.get(i), boundingBox, slotName)
							: new BoundingBoxCollider(owner, slots.get(i), boundingBox, slotName); 
			colliders.add(collider);
		}
		updateBounds();
	}
	/**
	 * Child collider for a bounding box outside areaNames: it keeps only an axis-aligned box,
	 * recomputed from the slot's world vertices on each updateBounds.
	 */
	public class BoundingBoxCollider extends BoundedCollider {
		public Slot slot;
		public BoundingBoxAttachment boundingBox;
		public float worldVertices[];

		public BoundingBoxCollider(AnimatedGameObject gameObject, Slot slot,
				BoundingBoxAttachment boundingBox, String name) {
			super(gameObject);
			this.slot = slot;
			this.name = name;
			this.boundingBox = boundingBox;
			// The buffer is sized to the attachment's vertex array; computeWorldVertices fills it
			// with stride 2.
			this.worldVertices = new float[boundingBox.getVertices().length];
		}

		@Override
		public void updateBounds() {
			// With no attachment on the slot the bounds become inverted (min above max), which the
			// composite's min/max union ignores.
			if (slot.getAttachment() == null) {
				minX = Integer.MAX_VALUE;
				maxX = Integer.MIN_VALUE;
				minY = Integer.MAX_VALUE;
				maxY = Integer.MIN_VALUE;
				return;
			}
			// World coordinates come from the slot's bone, so the skeleton's world transform must
			// be current before this call.
			boundingBox.computeWorldVertices(slot, 0, boundingBox.getWorldVerticesLength(), worldVertices, 0, 2);
			float minX, maxX, minY, maxY;
			minX = minY = Integer.MAX_VALUE;
			maxX = maxY = -Integer.MAX_VALUE;
			for (int i = 0, n = worldVertices.length; i < n; i += 2) {
				final float worldVertX = worldVertices[i];
				final float worldVertY = worldVertices[i + 1];
				minX = Math.min(minX, worldVertX);
				minY = Math.min(minY, worldVertY);
				maxX = Math.max(maxX, worldVertX);
				maxY = Math.max(maxY, worldVertY);
			}
			this.minX = (int) minX;
			this.maxX = (int) maxX;
			this.minY = (int) minY;
			this.maxY = (int) maxY;
		}
}

	/**
	 * Child collider for area-named bounding boxes: a full polygon whose vertices are kept
	 * relative to the slot's bone, with offset holding the bone's world position.
	 */
	public class PolygonBoundsCollider extends Collider2 {
		public Slot slot;
		public BoundingBoxAttachment boundingBox;
		public float worldVertices[];
		public Bone bone;

		public PolygonBoundsCollider(AnimatedGameObject gameObject, Slot slot,
				BoundingBoxAttachment boundingBox, String name, float[] position, float[][] vertices,
				float minX, float maxX, float minY, float maxY) {
			super(name, position, vertices, minX, maxX, minY, maxY,null);
			this.slot = slot;
			bone = slot.getBone();
			this.boundingBox = boundingBox;
			this.worldVertices = new float[boundingBox.getVertices().length];
		}

		@Override
		public void draw(PolygonSpriteBatch batch, Vector22 game_position){
			// Draws the polygon at offset minus the game position, the same bone-relative layout
			// that updateBounds writes.
			if (DebugManager.collisionsAndPaths) {
				Vector22[] vert = this.vertices;
				int n = vert.length;
				Color bcolor = color;
				float clrAlpha = bcolor.r, clrBlue = bcolor.g;
				float clrRd=bcolor.b,clrGreen = bcolor.a;
				Bitmap.drawPolyPoints(batch, vert, 2, n, 
						(int)(clrAlpha * 255.f), (int)(clrBlue * 255.f),
						(int)(clrRd * 255.f), (int)(clrGreen * 255.f),
						-game_position.x + offset[0], (-game_position.y)  + offset[1], true);

			}
		}

		/**
		 *get vertices from the skeleton
		 */
		@Override
		public void updateBounds() {
			Attachment attachment = slot.getAttachment();
			// With no attachment, the bounds collapse to zero and every vertex to the origin, so
			// the composite's union then includes the point (0, 0).
			if (attachment == null){
				maxY=minY=maxX=minX=0;
				for (int i=0;i<vertices.length;i++){
					vertices[i].set(0, 0);
				}

				return ;
			}
			// update bounding collider postion
			offset[0] = slot.getBone().getWorldX();
			offset[1] = slot.getBone().getWorldY();

			boundingBox.computeWorldVertices(slot, 0, boundingBox.getWorldVerticesLength(), worldVertices, 0, 2);
			float minX, maxX, minY, maxY;
			minX = minY = Integer.MAX_VALUE;
			maxX = maxY = -Integer.MAX_VALUE;
			for (int i = 0, n = worldVertices.length; i < n; i += 2) {
				final float x = worldVertices[i];
				final float y = worldVertices[i + 1];
				minX = Math.min(minX, x);
				minY = Math.min(minY, y);
				maxX = Math.max(maxX, x);
				maxY = Math.max(maxY, y);

				vertices[i /2].x =  x - slot.getBone().getWorldX();
				vertices[i /2].y =  y - slot.getBone().getWorldY();
			}
			
			// Bounds stay in world coordinates, truncated to int, even though the vertices are
			// bone-relative.
			this.minX = (int) minX;
			this.maxX = (int) maxX;
			this.minY = (int) minY;
			this.maxY = (int) maxY;

		}
	}

	
};
