/*
 * Configures a map object that runs a list of view actions whenever it receives a cinematic event.
 * The actions are parsed from the object's "action" attribute in onCreatedAllObjects, which also
 * looks up the toggle buttons named in "toggleButtonsToCheck". checkToggles runs the same actions,
 * but only when those buttons exist and none is toggled on. Before onCreatedAllObjects runs, and
 * after deallocation, the actions array is null, so runActions does nothing.
 */
package app.mission;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import app.action.ViewAction;
import app.store.ToggleButton;
import cinematic.Cinematic;

public class ButtonActionTutorial extends AnimatedGameObject {
    public boolean deallocating = false;
    public ViewAction[] actions;
    public ToggleButton[] toggleButtons;

    public ButtonActionTutorial(MapObjectData properties) {
        super(100, properties);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onCinematicEvent(String event, String[] parameters, Cinematic cinematic) {
        super.onCinematicEvent(event, parameters, cinematic);
        runActions();
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // The attribute is a comma-separated list of pairs joined by ">". For example,
        // "open>shop,close>map" yields two actions, created as create("open", "shop") and
        // create("close", "map").
        actions = parseActions((String) entityMapInfo.attributes.get("action"));
        String toggleButtonNames = (String) entityMapInfo.attributes.get("toggleButtonsToCheck");
        if (toggleButtonNames != null) {
            // The lookup runs after all objects are created, so every named entity already exists
            // in LevelManager.namedEntities. The array keeps the order of the names in the
            // attribute.
            String[] buttonNames = GeometryUtils.splitByRegex(toggleButtonNames, ",");
            toggleButtons = new ToggleButton[buttonNames.length];
            for (int i = 0; i < buttonNames.length; i++) {
                toggleButtons[i] =  (ToggleButton) LevelManager.namedEntities.get(buttonNames[i]);
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch ex, Vector22 vector22) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {

    }

    private ViewAction[] parseActions(String actionSequence) {
        // A missing or empty attribute gives a zero-length array, so runActions loops zero times
        // rather than returning on null.
        if (actionSequence == null || actionSequence.equals("")) {
            return new ViewAction[0];
        }
        String[] actionV2s = GeometryUtils.splitByRegex(actionSequence, ",");
        ViewAction[] actions = new ViewAction[actionV2s.length];
        for (int i = 0; i < actionV2s.length; i++) {
            String[] config = GeometryUtils.splitByRegex(actionV2s[i], ">");
            actions[i] = ViewAction.create(config[0], config[1], null);
        }
        return actions;
    }

    // Runs the actions only while none of the checked buttons is toggled
    public void checkToggles () {
        // Without a "toggleButtonsToCheck" attribute this array stays null, and checkToggles never
        // runs the actions.
        if (toggleButtons == null) return;

        for (int i = 0; i < toggleButtons.length; i++) {
            if (toggleButtons[i].toggledOn) {
                return;
            }
        }

        runActions();
    }

    public final void runActions() {
        if (actions == null) return;
        for (int i = 0; i < actions.length; i++) {
            actions[i].execute(LevelManager.getInstance(), null);
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry: a nested call made during super._deallocateClass returns at
        // once. The flag is cleared afterwards, so a later call does the full cleanup again.
        if(deallocating) return;
        deallocating = true;

        actions = null;
        toggleButtons = null;
        super._deallocateClass();
        deallocating = false;
    }
}
