package app.store;

import com.taltavik.newgameproject.MapObjectData;

/**
 * A {@link ButtonState} that is switched on and off: each press flips it, and it shows the
 * on bitmap and text while on.
 */
public class ToggleButtonState extends ButtonState {
    public MapObjectData mapData;
    public boolean toggledOn;

    public ToggleButtonState(String onBitmapFile, String offBitmapFile, String onTextKey, String offTextKey, String stateName, String baseName, MapObjectData mapData, MultiStateButton owner) {
        super(onBitmapFile, offBitmapFile, onTextKey, offTextKey, stateName, baseName, owner);
        this.mapData = mapData;
    }

    @Override
    public void applyActive(boolean active) {
        // The argument is ignored: the look always follows toggledOn, whatever load or show pass.
        super.applyActive(toggledOn);
    }

    @Override
    public void press(MultiStateButton button) {
        // Flipped before super.press, so the actions run with the new state shown.
        toggledOn = !toggledOn;
        applyActive(toggledOn);
        super.press(button);
    }
}
