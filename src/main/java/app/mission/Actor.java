package app.mission;

import app.core.DeferredList;
import app.core.ObjectList;
import collision.HitGrid;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.platform.Bitmap;

/**
 * Keyboard and controller focus over a group of buttons: keys 114-117 move the focus up, down,
 * left and right to the nearest selectable button, and key 118 presses (restart) and releases
 * (release) the focused one. A PlaybackControl gives its centre as getVolume/getProgress and its
 * size as getTime/getSpeed; setLooping and setTime scale the focused button.
 */
public class Actor {
    /**
     * Keys 114 to 117 must stay consecutive, because keyDown treats the range KEY_UP..KEY_RIGHT as
     * direction keys.
     */
    public static final int KEY_UP = 114;
    public static final int KEY_DOWN = 115;
    public static final int KEY_LEFT = 116;
    public static final int KEY_RIGHT = 117;
    public static final int KEY_SELECT = 118;

    /**
     * Holds only PlaybackControl entries, each once, since findButton and the loops cast every
     * entry.
     */
    public ObjectList buttons = new ObjectList();
    /**
     * These are names, not controls: hiding applies to every button with that name and survives
     * setButtons.
     */
    public ObjectList hiddenNames = new ObjectList();
    public ObjectList visibleNames = new ObjectList();
    public HitGrid grid;
    public PlaybackControl focused;
    public PlaybackControl pressed;
    /**
     * Zero or less turns off the on-screen bounds check in canFocus.
     */
    public int width, height;
    public boolean enabled = true;
    /**
     * Counts updates since the focus last changed and drives the pulse.
     */
    public int frame;

    /**
     * Active means shown: a hidden button reports isComplete.
     */
    public static boolean isActivated(PlaybackControl control) {
        return control != null && !control.isComplete();
    }

    /**
     * Selectable means shown and placed: a bounding box with no slot reports Float.MAX_VALUE.
     */
    public static boolean isSelectable(PlaybackControl control) {
        return isActivated(control) && control.getVolume() != Float.MAX_VALUE
                && control.getProgress() != Float.MAX_VALUE;
    }

    public static String nameOf(PlaybackControl control) {
        if (control instanceof Attachment)
            return ((Attachment) control).getName();
        if (control instanceof GameEntity)
            return ((GameEntity) control).name;
        // For a null control String.valueOf gives "null", so no exception comes from this branch.
        return String.valueOf(control);
    }

    public void addButton(PlaybackControl control) {
        // Null and duplicate controls are ignored, so readGrid can add the same boxes on every
        // update.
        if (control != null && !buttons.contains(control))
            buttons.add(control);
    }

    public void setButtons(PlaybackControl[] controls) {
        // The list is cleared even when the argument is null. focused and pressed keep their
        // controls.
        buttons.clear();
        if (controls == null)
            return;
        for (int i = 0; i < controls.length; i++)
            addButton(controls[i]);
    }

    /**
     * Takes the PlaybackControl entries of the list; other entries are skipped.
     */
    public void setButtons(ObjectList list) {
        buttons.clear();
        if (list == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof PlaybackControl)
                addButton((PlaybackControl) list.get(i));
        }
    }

    public void setButtons(DeferredList list) {
        buttons.clear();
        if (list == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof PlaybackControl)
                addButton((PlaybackControl) list.get(i));
        }
    }

    /**
     * The buttons become the grid's bounding boxes, re-read on every update, so the grid may
     * still be null or change its boxes later.
     */
    public void setGroup(HitGrid hitGrid, boolean focusFirst) {
        grid = hitGrid;
        // readGrid only adds. Earlier buttons stay, and boxes later removed from the grid stay in
        // the list.
        readGrid();
        // With no start, findNext returns the first focusable button in list order, or null.
        if (focusFirst)
            setFocus(findNext(null, 0));
    }

    public void readGrid() {
        if (grid == null || grid.shapes == null)
            return;
        Array<BoundingBoxAttachment> boxes = grid.shapes.getBoundingBoxes();
        for (int i = 0; i < boxes.size; i++)
            addButton(boxes.get(i));
    }

    public ObjectList getButtons() {
        return buttons;
    }

    public PlaybackControl findButton(String name) {
        for (int i = 0; i < buttons.size(); i++) {
            PlaybackControl control = (PlaybackControl) buttons.get(i);
            // The first button with that name in list order wins.
            if (nameOf(control).equals(name))
                return control;
        }
        return null;
    }

    public void removeButton(String name) {
        removeButton(findButton(name));
    }

    public void removeButton(PlaybackControl control) {
        if (control == null)
            return;
        buttons.remove(control);
        // Going through setFocus turns off the removed control's looping.
        if (focused == control)
            setFocus(null);
        // The pressed control is dropped without release, so no key-up reaches it.
        if (pressed == control)
            pressed = null;
    }

    public void focusButton(String name) {
        PlaybackControl control = findButton(name);
        if (control != null)
            setFocus(control);
    }

    /**
     * Named buttons stay out of the navigation until shown again.
     */
    public void hide(String name) {
        if (!hiddenNames.contains(name))
            hiddenNames.add(name);
        // Hiding the focused button clears the focus; a pressed one stays pressed.
        if (focused != null && nameOf(focused).equals(name))
            setFocus(null);
    }

    public void show(String name) {
        // Showing a button does not give it the focus back.
        hiddenNames.remove(name);
    }

    /**
     * Named buttons may take the focus even where they lie outside the resized screen.
     */
    public void setVisible(ObjectList names) {
        visibleNames.clear();
        if (names != null)
            visibleNames.addAll(names);
    }

    public boolean canFocus(PlaybackControl control) {
        if (!isSelectable(control))
            return false;
        String name = nameOf(control);
        if (hiddenNames.contains(name))
            return false;
        // Before a size is set, every shown, placed and unhidden button may take the focus. Names
        // in visibleNames skip the bounds check.
        if (width <= 0 || height <= 0 || visibleNames.contains(name))
            return true;
        float x = control.getVolume();
        float y = control.getProgress();
        // Only the centre is tested, inclusively, so a button half off screen still counts. With
        // width 800, a centre x of 800 passes and 801 fails.
        return x >= 0 && x <= width && y >= 0 && y <= height;
    }

    public void setFocus(PlaybackControl control) {
        // Focusing the same control again does nothing, so its pulse frame is not restarted.
        if (control == focused)
            return;
        // The old control stops looping before the new one starts, so at most one loops.
        if (focused != null)
            focused.setLooping(false);
        focused = control;
        frame = 0;
        if (focused != null)
            focused.setLooping(true);
    }

    public PlaybackControl getFocused() {
        return focused;
    }

    public void reset() {
        setFocus(null);
        pressed = null;
    }

    /**
     * While disabled, keys and the mouse move no focus and nothing is drawn.
     */
    public void disable() {
        enabled = false;
    }

    public void enable() {
        enabled = true;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The focused button pulses in scale while it can take the focus.
     */
    public void update() {
        readGrid();
        // A focused button that is hidden or off screen keeps the focus but stops pulsing.
        if (focused != null && canFocus(focused)) {
            frame++;
            // Scale swings between 0.95 and 1.05. One cycle takes about 63 updates (2π / 0.1).
            focused.setTime(1f + 0.05f * (float) Math.sin(frame * 0.1f));
        }
    }

    public void keyDown(int key) {
        if (!enabled)
            return;
        if (key == KEY_SELECT) {
            // Select on a focus that cannot take the focus does nothing, and pressed keeps any
            // earlier control.
            if (focused != null && canFocus(focused)) {
                pressed = focused;
                pressed.restart();
            }
            return;
        }
        // A focus that can no longer be focused counts as none, so any arrow jumps to the first
        // focusable button.
        if (key >= KEY_UP && key <= KEY_RIGHT)
            setFocus(findNext(canFocus(focused) ? focused : null, key));
    }

    public void keyUp(int key) {
        if (!enabled)
            return;
        if (key == KEY_SELECT && pressed != null) {
            // Cleared before release, so a second key-up releases nothing.
            PlaybackControl control = pressed;
            pressed = null;
            control.release();
        }
    }

    /**
     * The mouse focuses the button under it.
     */
    public void onMouseMoved(int x, int y) {
        if (!enabled)
            return;
        for (int i = 0; i < buttons.size(); i++) {
            PlaybackControl control = (PlaybackControl) buttons.get(i);
            // getTime and getSpeed are the full width and height, so halving them tests the box
            // around the centre, edges included. The first hit in list order wins.
            if (canFocus(control) && Math.abs(x - control.getVolume()) <= control.getTime() / 2
                    && Math.abs(y - control.getProgress()) <= control.getSpeed() / 2) {
                setFocus(control);
                // Moving over no button keeps the current focus.
                return;
            }
        }
    }

    /**
     * The nearest button in the key's direction, weighing the sideways distance twice; with no
     * start, the first button that can take the focus. Null when there is none.
     */
    public PlaybackControl findNext(PlaybackControl from, int key) {
        PlaybackControl best = null;
        float bestScore = Float.MAX_VALUE;
        for (int i = 0; i < buttons.size(); i++) {
            PlaybackControl control = (PlaybackControl) buttons.get(i);
            if (control == from || !canFocus(control))
                continue;
            // With no start, the first focusable button is returned at once, whatever the key.
            if (from == null)
                return control;
            float dx = control.getVolume() - from.getVolume();
            float dy = control.getProgress() - from.getProgress();
            float along, across;
            if (key == KEY_RIGHT) {
                along = dx;
                across = dy;
            } else if (key == KEY_LEFT) {
                along = -dx;
                across = dy;
            } else if (key == KEY_UP) {
                along = dy;
                across = dx;
            } else {
                // Any key other than RIGHT, LEFT and UP is handled as DOWN.
                along = -dy;
                across = dx;
            }
            // Only buttons strictly ahead count. A button level with the start is never reached by
            // this key.
            if (along <= 0)
                continue;
            // Example: 100 ahead and 30 aside scores 160, which beats 50 ahead and 60 aside at
            // 170.
            float score = along + 2 * Math.abs(across);
            // Strictly less, so on a tie the earlier button in the list wins.
            if (score < bestScore) {
                bestScore = score;
                best = control;
            }
        }
        // With nothing ahead, the focus stays on the start.
        return from == null ? null : (best != null ? best : from);
    }

    /**
     * Frames the focused button.
     */
    public void paint(PolygonSpriteBatch batch) {
        if (!enabled || focused == null || !canFocus(focused))
            return;
        float left = focused.getVolume() - focused.getTime() / 2;
        float right = focused.getVolume() + focused.getTime() / 2;
        float bottom = focused.getProgress() - focused.getSpeed() / 2;
        float top = focused.getProgress() + focused.getSpeed() / 2;
        // A frame 2 wide along the same box the mouse test uses.
        Bitmap.drawLine(batch, left, bottom, right, bottom, 2, 255, 255, 255, 255);
        Bitmap.drawLine(batch, right, bottom, right, top, 2, 255, 255, 255, 255);
        Bitmap.drawLine(batch, right, top, left, top, 2, 255, 255, 255, 255);
        Bitmap.drawLine(batch, left, top, left, bottom, 2, 255, 255, 255, 255);
    }

    public void dispose() {
        // The pulse is stopped before the control is forgotten. pressed is dropped without
        // release.
        if (focused != null)
            focused.setLooping(false);
        focused = null;
        pressed = null;
        grid = null;
        // width, height, enabled and frame are kept across dispose.
        buttons.clear();
        hiddenNames.clear();
        visibleNames.clear();
    }
}
