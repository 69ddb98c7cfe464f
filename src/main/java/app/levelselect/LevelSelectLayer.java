/*
 * Runs the level-select screen: two static node lists shared by every instance, camera zoom tied
 * to the current level number, and tap detection that routes short presses to the node under the
 * finger. onEnter syncs currentLevel with the last unlocked level, zooms to it and hands both
 * lists to the world actor as buttons. Key presses step currentLevel between 0 and 9 and zoom only
 * for 1 to 9. A release counts as a tap only when it moved fewer than 3 pixels horizontally.
 */
package app.levelselect;

import app.core.ObjectIterator;
import app.core.ObjectList;
import app.mission.Actor;
import app.mission.GameScreen;

import camera.CameraController;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.LevelManager;

import app.ui.ScreenBase;

public class LevelSelectLayer extends ScreenBase {
    /**
     * Static, so every instance and releaseNodes share them; the constructor and initLists replace
     * them with empty lists.
     */
    public static ObjectList levelNodes;
    public static ObjectList secondaryNodes;
    public static int currentLevel;
    public int lastTouchX;
    public boolean deallocating = false;

    /**
     * Deallocates every non-null node in both lists, clears them and then nulls them; initLists or
     * a new layer must follow before onEnter or onRelease iterate the lists.
     */
    public static void releaseNodes() {
        ObjectList objectList = levelNodes;
        if (objectList != null) {
            for (int i = 0; i < levelNodes.size(); i++) {
                if (levelNodes.get(i) != null) {
                    ((LevelNode) levelNodes.get(i))._deallocateClass();
                }
            }
            levelNodes.clear();
        }
        levelNodes = null;
        ObjectList objectList2 = secondaryNodes;
        if (objectList2 != null) {
            for (int i2 = 0; i2 < secondaryNodes.size(); i2++) {
                if (secondaryNodes.get(i2) != null) {
                    ((LevelNode) secondaryNodes.get(i2))._deallocateClass();
                }
            }
            secondaryNodes.clear();
        }
        secondaryNodes = null;
    }

    public static void initLists() {
        levelNodes = new ObjectList();
        secondaryNodes = new ObjectList();
    }

    public LevelSelectLayer(int i, String[] strArr, GameScreen gameScreen) {
        super(i, strArr, gameScreen);
        levelNodes = new ObjectList();
        secondaryNodes = new ObjectList();
    }

    /**
     * Parses the last unlocked level's name as an integer, so names must be numeric; the same
     * number is used as the zoom index and stored in currentLevel.
     */
    public void refreshCurrentLevel() {
        CameraController.setZoom(Integer.parseInt(LevelManager.getLevelName(LevelManager.getLastUnlocked())), false);
        currentLevel = Integer.parseInt(LevelManager.getLevelName(LevelManager.getLastUnlocked()));
    }

    /**
     * The guard makes a nested dispose call during super.dispose return without running it twice.
     */
    @Override
    public void dispose() {
        if (!this.deallocating) {
            this.deallocating = true;
            super.dispose();
            this.deallocating = false;
        }
    }

    @Override
    public void keyPressed(int i) {
        // Ignored while an overlay is open. KEY_SELECT steps forward to at most 9, every other key
        // back to at least 0. Example: at 1 a back key gives 0, which updates currentLevel but
        // skips the zoom, since only 1 to 9 zoom.
        if (GameScreen.overlayScreen == null) {
            if (Actor.KEY_SELECT == i) {
                int i3 = currentLevel;
                if (i3 < 9) {
                    currentLevel = i3 + 1;
                }
            } else {
                int i4 = currentLevel;
                if (i4 > 0) {
                    currentLevel = i4 - 1;
                }
            }
            int i5 = currentLevel;
            if (i5 <= 9 && i5 > 0) {
                CameraController.setZoom(i5, false);
            }
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        currentLevel = Integer.parseInt(LevelManager.getLevelName(LevelManager.getLastUnlocked()));
        CameraController.setZoom(currentLevel, true);
        Actor actor = this.owner.world;
        if (actor != null) {
            // Both setButtons calls need the world actor; the secondary nodes are passed as a
            // fresh list copy in a second call.
            actor.setButtons(levelNodes);
        }
        ObjectList objectList = new ObjectList();
        ObjectIterator it = secondaryNodes.iterator();
        while (it.next()) {
            objectList.add((LevelNode) it.current());
        }
        Actor actor2 = this.owner.world;
        if (actor2 != null) {
            actor2.setButtons(objectList);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        super.paint(polygonSpriteBatch);
    }

    @Override
    public void onPress(int i, int i2, int i3) {
        this.lastTouchX = i2;
    }

    @Override
    public void onDrag(int i, int i2, int i3) {
        super.onDrag(i, i2, i3);
        // Presses and drags update this, so a release compares against the latest touch x.
        this.lastTouchX = i2;
    }

    @Override
    public boolean onRelease(int i, int i2, int i3) {
        // Returns false without a tap when the base class handled the release, a focus target is
        // set, or x moved 3 or more pixels: a press at 100 released at 102 taps, released at 103
        // it does not.
        if (super.onRelease(i, i2, i3) || com.taltavik.gamemanager.LevelManager.focusTarget != null || Math.abs(this.lastTouchX - i2) >= 3) {
            return false;
        }
        // Level nodes are tested before secondary nodes, and the first node containing the world
        // point gets the tap; true is returned only then.
        int i4 = 0;
        while (i4 < levelNodes.size()) {
            LevelNode levelNode = (LevelNode) levelNodes.get(i4);
            if (!levelNode.containsPoint(GeometryUtils.toWorldX((float) i2), GeometryUtils.toWorldY((float) i3))) {
                i4++;
            } else {
                levelNode.onTap(i, i2, i3);
                return true;
            }
        }
        for (int i5 = 0; i5 < secondaryNodes.size(); i5++) {
            LevelNode missionNode = (LevelNode) secondaryNodes.get(i5);
            if (missionNode.containsPoint(GeometryUtils.toWorldX((float) i2), GeometryUtils.toWorldY((float) i3))) {
                missionNode.onTap(i, i2, i3);
                return true;
            }
        }
        return false;
    }
}
