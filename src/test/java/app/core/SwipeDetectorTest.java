/*
 * Feeds pointer paths into a SwipeDetector and records each swipe code, followed by its pointer
 * id, through a GameManager subclass installed on a fresh GameGDX. The asserts show that one drag
 * reports at most one swipe and that a path must be long enough to count.
 */
package app.core;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A pointer's path becomes one swipe code (118/119 horizontal, 120/121 vertical) for the game. */
public class SwipeDetectorTest {
    private final List<Integer> codes = new ArrayList<>();
    private SwipeDetector detector;

    @Before
    public void setUp() throws Exception {
        HeadlessGame.start();
        GameGDX gdx = new GameGDX(null);
        gdx.game = new GameManager() {
            @Override
            public void handleSwipe(int code, int pointer) {
                codes.add(code);
                codes.add(pointer);
            }
        };
        detector = new SwipeDetector();
    }

    private void drag(int pointer, int... xy) throws InterruptedException {
        for (int i = 0; i < xy.length; i += 2) {
            detector.addPoint(pointer, xy[i], xy[i + 1]);
            // A short sleep between points gives the path elapsed time between its samples.
            Thread.sleep(3);
        }
    }

    @Test
    public void leftwardDragFiresOneSwipe() throws Exception {
        drag(2, 500, 300, 440, 305, 400, 310);
        // Two checkSwipes calls before the release still yield a single 118 for pointer 2.
        detector.checkSwipes();
        detector.checkSwipes();
        detector.release(2);
        assertEquals(Arrays.asList(118, 2), codes);
    }

    @Test
    public void tieGoesVerticalAndShortPathsFireNothing() throws Exception {
        // A 50 by 50 drag fires nothing, while a 100 by 100 drag, equal on both axes, gives the
        // vertical code 121.
        drag(0, 100, 100, 150, 150);
        detector.release(0);
        assertEquals(Arrays.asList(), codes);

        drag(1, 100, 100, 200, 200);
        detector.release(1);
        assertEquals(Arrays.asList(121, 1), codes);
    }
}
