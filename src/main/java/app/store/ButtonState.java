package app.store;

import app.action.ViewAction;
import app.entities.TextEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.platform.Bitmap;

/**
 * One state of a {@link MultiStateButton} (canPurchase, canUpgrade, purchased, ...): the bitmap
 * and text object shown while the state is active (the button has the focus) and while it is not,
 * and the actions a press runs in this state.
 */
public class ButtonState {
    public String stateName;
    public String baseName;
    public String onBitmapFile, offBitmapFile;
    public String onTextKey, offTextKey;
    public MultiStateButton owner;
    public Bitmap onBitmap, offBitmap;
    /** The bitmap drawn now: onBitmap while active, offBitmap otherwise. */
    public Bitmap bitmap;
    public TextEntity onText, offText;
    public ViewAction[] actions;
    public boolean active = true;
    public boolean selected = true;
    public boolean pressed;

    public ButtonState(String onBitmapFile, String offBitmapFile, String onTextKey, String offTextKey, String stateName, String baseName, MultiStateButton owner) {
        this.onBitmapFile = onBitmapFile;
        this.offBitmapFile = offBitmapFile;
        this.onTextKey = onTextKey;
        this.offTextKey = offTextKey;
        this.stateName = stateName;
        this.baseName = baseName;
        this.owner = owner;
    }

    /**
     * Loads the bitmaps and finds the text objects by name. The actions are the owner's
     * "&lt;stateName&gt;Actions" property, or its "actions" when the state has none of its own.
     */
    public void load() {
        onBitmap = new Bitmap(onBitmapFile);
        // With one file for both states, one Bitmap is shared. dispose relies on this to free it
        // only once.
        offBitmap = offBitmapFile.equals(onBitmapFile) ? onBitmap : new Bitmap(offBitmapFile);
        onText = findText(onTextKey);
        offText = findText(offTextKey);
        String actionData = null;
        if (owner.properties != null) {
            // A state's own "<stateName>Actions" wins over the generic "actions". Without
            // properties, parseActions is given null.
            actionData = (String) owner.properties.get(stateName + "Actions");
            if (actionData == null) actionData = (String) owner.properties.get("actions");
        }
        actions = owner.parseActions(actionData);
        // Runs after the bitmaps exist, so bitmap matches the active flag set before load.
        applyActive(active);
    }

    /** Looks the text objects up again under the owner's base name. */
    public void initialize(String baseName, MultiStateButton button) {
        this.baseName = baseName;
        this.owner = button;
        // A lookup under the prefixed name that finds nothing keeps the text object found before.
        TextEntity text = findText(baseName + onTextKey);
        if (text != null) onText = text;
        text = findText(baseName + offTextKey);
        if (text != null) offText = text;
    }

    public TextEntity findText(String key) {
        // Returns null for a null or empty key, before the level's named entities exist, or when
        // the name belongs to something other than a TextEntity.
        if (key == null || key.equals("") || LevelManager.namedEntities == null) return null;
        Object entity = LevelManager.namedEntities.get(key);
        return entity instanceof TextEntity ? (TextEntity) entity : null;
    }

    public void setActive(boolean active) {
        // Only the flag changes; bitmap and texts follow at the next applyActive, show or syncTo.
        this.active = active;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Shows the bitmap that goes with the active flag. */
    public void applyActive(boolean active) {
        this.active = active;
        bitmap = active ? onBitmap : offBitmap;
        // Falls back to the other bitmap when one failed to load, so bitmap is null only when both
        // are.
        if (bitmap == null) bitmap = active ? offBitmap : onBitmap;
    }

    public void show() {
        applyActive(active);
        syncTo(owner);
    }

    /** The text that goes with the active flag is shown with its button; the other is hidden. */
    public void syncTo(MultiStateButton button) {
        if (onText != null) onText.hide = button.hide || !active;
        // When on and off text are the same object, this second assignment leaves it shown in both
        // states, hidden only with the button.
        if (offText != null) offText.hide = button.hide || (active && offText != onText);
    }

    public void onTouch(int x, int y, int pointer, MultiStateButton button) {
        pressed = true;
        button.pressed = true;
    }

    /** Runs the state's actions on the button. */
    public void press(MultiStateButton button) {
        pressed = true;
        button.runActions(actions);
    }

    public void release(MultiStateButton button) {
        pressed = false;
        button.pressed = false;
    }

    public void dispose() {
        if (onBitmap != null) onBitmap.dispose();
        if (offBitmap != null && offBitmap != onBitmap) offBitmap.dispose();
        // Cleared so that a second dispose finds nothing left to free.
        onBitmap = offBitmap = bitmap = null;
        onText = offText = null;
        actions = null;
        owner = null;
    }
}
