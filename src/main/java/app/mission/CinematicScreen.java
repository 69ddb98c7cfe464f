/*
 * Runs a scripted GUI screen with id 514 that is built from fixed lists of node and button names.
 * The constructor parses the cinematic action groups and clears LevelManager.currentMode. initGame
 * fills the name lists that GameScreen works from and sets the ScreenBase that follows. At run
 * time, updateGame moves focus to "s_button_1", onCreate can restart one toggle control in place
 * of the base setup, and onResume resets the seen flag and, for most pending states, the session
 * data.
 */
package app.mission;

import app.core.ObjectList;
import app.ui.ScreenBase;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GunArmory;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.GameConstants;

public class CinematicScreen extends GameScreen {
    /**
     * Static, so it is shared by every instance; onResume sets it back to false each time the
     * screen resumes.
     */
    public static boolean cinematicSeen;
    /**
     * Guards clearEntities against being entered again while the base cleanup is still running.
     */
    public boolean inOnUpdate = false;

    public static void initialize() {
    }

    public CinematicScreen() {
        super(514);
        actionGroups = GeometryUtils.parseItemList("playCinematic>Cinematic_Node.003,playCinematic>Cinematic_Node.001,playCinematic>Cinematic_Node.007,playCinematic>Cinematic_Node.018,playCinematic>Cinematic_Node.020,playCinematic>s_Cinematic_Node.28621,playCinematic>s_Cinematic_Node.001", null);
        LevelManager.currentMode = null;

    }

    @Override
    public void clearEntities() {
        // A nested call made from inside super.clearEntities returns here at once, so the base
        // cleanup runs once for each outer call.
        if (inOnUpdate) {
            return;
        }

        inOnUpdate = true;
        super.clearEntities();
        inOnUpdate = false;
    }

    @Override
    public void updateGame() {
        PlaybackControl playbackControl = world.getFocused();
        // Focus moves only when the focused control has finished or can no longer be selected, and
        // only when it is the control whose string form contains "s_GUI_MultiStateButton.053".
        if (playbackControl != null && (playbackControl.isComplete() || !Actor.isSelectable(playbackControl))) {
            if (playbackControl.toString().contains("s_GUI_MultiStateButton.053")) {
                world.focusButton("s_button_1");
            }
        }
    }

    @Override
    public void onResume() {
        cinematicSeen = false;
        super.onResume();
        // A pending state id of 500 keeps the current session data; any other id resets it with
        // the airstrike setup.
        if(getPendingStateId() != 500) {
            LevelManager.resetSessionDataWithAirstrike();
            GunArmory.doNothing();
        }
    }

    @Override
    public void onCreate() {
        ObjectList all = world.getButtons();
        if(all != null) {
            // Only the first incomplete, selectable control whose string form contains
            // "s_GUI_ButtonToggle.001" is restarted and released. The return then skips
            // super.onCreate, so the base setup runs only when the list is null or has no such
            // control.
            for (int rifleIndex = 0; rifleIndex < all.size(); rifleIndex++) {
                if(!((PlaybackControl) all.get(rifleIndex)).isComplete()) {
                    if (Actor.isSelectable((PlaybackControl) all.get(rifleIndex)) && ((PlaybackControl) all.get(rifleIndex)).toString().contains("s_GUI_ButtonToggle.001")) {
                        ((PlaybackControl) all.get(rifleIndex)).restart();
                        ((PlaybackControl) all.get(rifleIndex)).release();
                        return;
                    }
                }
            }
        }
        super.onCreate();
    }

    @Override
    public void initGame() {

        // The following screen gets id 2007, the level config for this platformType, and this
        // screen as its parent.
        nextScreen = new ScreenBase(2007, GameConstants.LevelData.getConfig(platformType), this);
        pendingMap = "survivalOptionPanel_GUI_Button.001";

        // These lists are inherited from GameScreen and hold entity names, not objects. They are
        // matched by name, so each string must equal a scene node name exactly.
        entityNames.add("s_button_1");
        lateNames.add("s_GUI_MultiStateButton.003");
        lateNames.add("s_GUI_MultiStateButton.022");
        lateNames.add("s_GUI_MultiStateButton.001");
        lateNames.add("s_GUI_MultiStateButton.043");
        lateNames.add("s_GUI_MultiStateButton.068");
        lateNames.add("s_GUI_MultiStateButton.044");
        lateNames.add("s_GUI_MultiStateButton.075");
        lateNames.add("s_GUI_MultiStateButton.017");
        lateNames.add("s_GUI_MultiStateButton");
        lateNames.add("s_GUI_MultiStateButton.011");
        lateNames.add("s_GUI_MultiStateButton.035");
        lateNames.add("s_GUI_MultiStateButton.065");
        lateNames.add("s_GUI_MultiStateButton.034");
        lateNames.add("s_GUI_MultiStateButton.060");

        visibleEntities.add("s_GUI_Button.35882");
        visibleEntities.add("s_GUI_Button.35885");
        visibleEntities.add("s_GUI_Button.35883");
        visibleEntities.add("s_GUI_Button.35884");
        visibleEntities.add("s_GUI_Button.001");
        visibleEntities.add("s_GUI_Button.009");
    }

    @Override
    public void onMouseUp(int x, int y) {
        super.onMouseUp(x, y);
    }
}
