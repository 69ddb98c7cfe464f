/*
 * Checks how key events reach an InputListener bound to handler 1: from GameManager through the
 * current view into InputManager, stopped when a screen entity claims the key, muted by focusing
 * the handler until resume, and turned into press and release pairs by a handler's repeat timer.
 * Each listener callback is recorded as a string in heard, so the asserts check both which events
 * arrive and their order.
 */
package app.controls;

import app.core.HeadlessGame;
import app.dialog.BlankScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.EmptyGameView;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Game keys travel GameManager -> current view -> InputManager -> PlayerInputHandler -> listener. */
public class KeyRoutingTest {
    private final List<String> heard = new ArrayList<>();
    private final InputListener listener = new InputListener() {
        public void onCancelAll() {
            heard.add("cancel");
        }

        public void onActionPressed(AG2Action action) {
            heard.add("+" + action);
        }

        public void onActionReleased(AG2Action action) {
            heard.add("-" + action);
        }
    };

    @Before
    public void setUp() throws Exception {
        HeadlessGame.start();
        new GameGDX(null);
        GameManager.reset();
        InputManager.reset(false);
        // Handler number 1 is the one every test dispatches to, focuses or fetches from
        // InputManager.handlers.
        InputManager.setListenerFor(listener, 1);
        InputManager.pushDefaultInput();
    }

    @Test
    public void keysReachThePlayerThroughTheViewUnlessAnOverlayTakesThem() {
        // The gameplay view hands keys on to InputManager the way GameplayView.onMouseDown/Up do.
        GameManager.currentCanvas = new EmptyGameView() {
            public void onMouseDown(int key, int handler) {
                InputManager.dispatchKeyDown(key, handler);
            }

            public void onMouseUp(int key, int handler) {
                InputManager.dispatchKeyUp(key, handler);
            }
        };
        GameManager game = new GameManager();
        // Key 117 reaches the listener as a press and a release of RIGHT, and key 131 arrives as
        // -PAUSE even though no press of it came first.
        game.keyPressed(117, InputHandler.currentInput);
        game.keyReleased(117, InputHandler.currentInput);
        game.keyReleased(131, InputHandler.currentInput);
        assertEquals("[+RIGHT, -RIGHT, -PAUSE]", heard.toString());

        final List<Integer> overlayKeys = new ArrayList<>();
        // The second entity claims every key by returning true; the asserts show that key 116
        // reaches it once and that heard keeps its three entries.
        GameManager.currentCanvas.entities.add(new BlankScreen(4));
        GameManager.currentCanvas.entities.add(new BlankScreen(4) {
            public boolean onKeyPressed(int keyCode) {
                overlayKeys.add(keyCode);
                return true;
            }
        });
        game.keyPressed(116, InputHandler.currentInput);
        assertEquals("[116]", overlayKeys.toString());
        assertEquals(3, heard.size());
    }

    @Test
    public void focusCancelsOnceAndDropsKeysUntilResumed() {
        // Focusing handler 1 sends one cancel; key 114 and a second focus call add nothing, and
        // only after resume does key 115 arrive as +DOWN.
        InputManager.focusHandler(1);
        InputManager.dispatchKeyDown(114, 1);
        InputManager.focusHandler(1);
        InputManager.resume();
        InputManager.dispatchKeyDown(115, 1);
        assertEquals("[cancel, +DOWN]", heard.toString());
    }

    @Test
    public void repeatedPressesCountAsHeldUntilTheRepeatTimerRunsOut() {
        InputHandler handler = (InputHandler) InputManager.handlers.get(1);
        // Four fires and then a release leave four entries and no -SHOOT yet, so the release is
        // held back while presses count as repeated.
        for (int i = 0; i < 4; i++) handler.repeater.fire();
        handler.repeater.release();
        assertEquals(4, heard.size());

        // After 31 update frames the repeat timer has run out and the held release arrives as
        // -SHOOT; a later single fire and release then arrive at once as a pair.
        for (int frame = 0; frame < 31; frame++) handler.updateInput();
        assertEquals("-SHOOT", heard.get(4));
        handler.repeater.fire();
        handler.repeater.release();
        assertEquals("[-SHOOT, +SHOOT, -SHOOT]", heard.subList(4, 7).toString());
    }
}
