package collision;

import app.core.ObjectList;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Collider2 answers the world's hit questions: a shot's segment against its edges, a point inside
 * it, and another collider touching it. Vertices are stored relative to the offset.
 */
public class ColliderHitTest {
    /** A square of half-size h around (x, y). */
    private static Collider2 square(float x, float y, float h) {
        // Relative to the offset: with h = 10 around (100, 100), this spans 90..110 on both axes.
        float[][] vertices = {{-h, -h}, {h, -h}, {h, h}, {-h, h}};
        // The bounds are passed separately and must match the vertices.
        return new Collider2("box", new float[]{x, y, 0}, vertices, x - h, x + h, y - h, y + h, null);
    }

    @Test
    public void shotThroughTheColliderHitsBothEdges() {
        Collider2 box = square(100, 100, 10);
        // y = 105 crosses the square (90..110); y = 115 passes above it.
        assertTrue(box.intersectsLine(80, 105, 120, 105));
        assertFalse(box.intersectsLine(80, 115, 120, 115));
        ObjectList hits = box.getIntersections(new Vector22(80, 105), new Vector22(120, 105));
        assertEquals(2, hits.size());
        // Hits come in edge order, not by distance from the start: the right edge (x = 110, the
        // second edge) comes before the left edge (x = 90, the fourth).
        assertEquals(110, ((Vector22) hits.get(0)).x, 1e-4);
        assertEquals(90, ((Vector22) hits.get(1)).x, 1e-4);
    }

    @Test
    public void pointInsideIsFoundAtTheColliderOffset() {
        Collider2 box = square(100, 100, 10);
        assertTrue(box.containsPoint(95, 104));
        // (5, 4) would be inside the raw vertices; false shows the offset is applied.
        assertFalse(box.containsPoint(5, 4));
        // The bounds test is strict: a point on the outline is outside.
        assertFalse(box.containsPoint(90, 100));
    }

    @Test
    public void colliderWhollyInsideAnotherOverlapsIt() {
        Collider2 big = square(100, 100, 50);
        Collider2 small = square(110, 110, 5);
        // No edges cross here, yet a collider wholly inside counts as overlapping, both ways
        // round.
        assertTrue(big.overlaps(small));
        assertTrue(small.overlaps(big));
        assertFalse(big.overlaps(square(300, 100, 5)));
    }

    @Test
    public void parallelOrShortSegmentsDoNotIntersect() {
        assertNull(GeometryUtils.segmentIntersection(0, 0, 10, 0, 0, 1, 10, 1));
        // The lines cross at (5, 0), but this segment stops at y = 1.
        assertNull(GeometryUtils.segmentIntersection(0, 0, 10, 0, 5, 1, 5, 3));
        // Touching at an endpoint counts as a hit.
        Vector22 touch = GeometryUtils.segmentIntersection(0, 0, 10, 0, 10, -5, 10, 5);
        assertEquals(10, touch.x, 1e-4);
        assertEquals(0, touch.y, 1e-4);
    }
}
