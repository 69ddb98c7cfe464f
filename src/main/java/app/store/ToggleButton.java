package app.store;

import com.taltavik.newgameproject.MapObjectData;

/**
 * An ActionButton that stays on or off: a press switches toggledOn, and the release runs the
 * actions as ActionButton does, with the look of the state kept.
 */
public class ToggleButton extends ActionButton {
    public boolean toggleable = true;

    public ToggleButton(MapObjectData mapInfo, int layerId, int categoryId) {
        super(mapInfo, layerId, categoryId);
    }

    @Override
    public void onPressed(int x, int y, int pointer) {
        // Presses are ignored while hidden, cooling down, click-locked or not toggleable.
        if (!hide && !cooldown.isRunning() && !noClickLocked && toggleable) {
            // The switch happens on press; the release's onReset then keeps the new state.
            setActive(!toggledOn);
        }
    }

    /**
     * A release resets the look to the current state instead of switching it off.
     */
    @Override
    public void onReset() {
        setActive(toggledOn);
    }

    public void setActive(boolean on) {
        toggledOn = on;
        setImageForState(on);
        setTextVisibility(on);
        updateImageVisibility();
    }
}
