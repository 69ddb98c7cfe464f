/*
 * Represents one selectable level on the map: a rectangular tap area tied to a Level, its
 * LevelIcon and a frame picked from the area's side-mission group. The constructor derives the
 * state code (current, completed or locked), builds the icon and registers it globally. A tap
 * shows the icon's pop-up and plays a sound; once the pop-up clip completes, the icon calls
 * onSelected, which starts the level and updates the level-select GUI, or shows the energy dialog.
 * The PlaybackControl methods are answered with icon size, bounds, camera position and scale
 * values. Node and icon deallocate each other, each guarded by its own flag.
 */
package app.levelselect;

import app.action.ViewAction;
import app.core.PlatformService;
import app.entities.MovingPlatform;
import app.gameobjects.PlayerProgress;
import app.mission.GameScreen;
import app.mission.PlaybackControl;
import app.mission.SideMissionGroup;
import app.mission.SideMissionManager;
import app.store.ActionButton;
import app.store.ButtonEntity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class LevelNode extends GameEntity implements PlaybackControl {
    /**
     * STATE_CURRENT is 0 by default; these codes match the state values the constructor assigns
     * and that LevelIcon receives as its type.
     */
    public static int STATE_CURRENT;
    public static int STATE_LOCKED = 1;
    public static int STATE_COMPLETED = 2;
    public static int STATE_DEFAULT_FRAME = 3;
    /**
     * Shared by every node: loaded by the first constructor that finds it null and disposed in
     * _deallocateStatic.
     */
    public static SpriteFont levelFont;
    /**
     * World-space tap bounds, tested by containsPoint and halved by the tutorial offset methods.
     */
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public Level level;
    public LevelIcon icon;
    public SideMissionGroup frameSet;
    /**
     * Filled by selectFrame from the chosen mission entry: frameIndex from waves, originX, originY
     * and rotation from the multiplier fields, frameAlpha from timers.
     */
    public int frameIndex;
    public float originX;
    public float originY;
    public float frameAlpha;
    public float rotation;
    public int state = 0;
    public boolean deallocating = false;
    public SideMissionGroup.SideMission currentFrame;
    /**
     * Icon scale captured by setLooping(true); setTime multiplies by it and setLooping(false)
     * restores it. It stays 0 until the first capture.
     */
    public float savedScale;

    public static void _deallocateStatic() {
        if (levelFont != null) {
            levelFont.dispose();
        }
        levelFont = null;
    }

    public static void _initStatic() {
        levelFont = null;
    }

    /**
     * Leaves every field at its default, so level and icon stay null.
     */
    public LevelNode(int i, MapObjectData entityMapInfo) {
    }

    public LevelNode(MapObjectData entityMapInfo, int i, float f, float f2, float f3, float f4) {
        this.minX = f;
        this.maxX = f2;
        this.minY = f3;
        this.maxY = f4;
        // A failed lookup is only printed when debugLogging is on, and construction goes on with
        // level left null.
        try {
            this.level = (Level) LevelManager.levelList.get(i);
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
        this.entityMapInfo = entityMapInfo;
        if (levelFont == null) {
            try {
                levelFont = new SpriteFont("fonts/levelSelectAreaFont/levelSelectAreaFont");
            } catch (IOException e) {
                if (GameConfigManager.debugLogging) e.printStackTrace();
            }
        }
        // Replaces the map object's rotation with zeros before the icon is built from the same
        // MapObjectData.
        float[] fArr = new float[3];
        entityMapInfo.rotation = fArr;
        fArr[0] = 0.0f;
        fArr[1] = 0.0f;
        fArr[2] = 0.0f;
        // Example: if index 4 is the last unlocked level, node 4 gets 0; an unlocked node 2 gets
        // 2; a node whose level is not unlocked gets 1.
        if (i == LevelManager.getLastUnlocked()) {
            this.state = 0;
        } else if (this.level.isUnlocked()) {
            this.state = 2;
        } else {
            this.state = 1;
        }
        // The icon gets the same state code as its type and this node as the target of its
        // completion callback, and is added to the global allEntities list.
        this.icon = new LevelIcon(10, entityMapInfo, this.state, this.level);
        this.icon.setLevelNode(this);
        com.taltavik.gamemanager.LevelManager.getInstance().allEntities.addItem(this.icon);
        this.position = new Vector22(entityMapInfo.position[0], entityMapInfo.position[1]);
        // The area id is parsed as an integer, so a non-numeric id throws NumberFormatException
        // here.
        this.frameSet = SideMissionManager.getMission(Integer.parseInt(this.level.getAreaId()));
        selectFrame(STATE_DEFAULT_FRAME);
    }

    /**
     * Strict comparisons leave the edges out: with minX 0 and maxX 10, x = 10 is outside.
     */
    public boolean containsPoint(float f, float f2) {
        return f > this.minX && f < this.maxX && f2 > this.minY && f2 < this.maxY;
    }

    /**
     * Reads entry i of the frame set; a waveIndex of -999 picks a random index below waves.length,
     * for example 0 to 3 for four waves. The same index reads timers, so timers must be at least
     * as long as waves.
     */
    public void selectFrame(int i) {
        SideMissionGroup.SideMission sideMission = (SideMissionGroup.SideMission) this.frameSet.allMissions.get(i);
        int i2 = sideMission.waveIndex;
        if (i2 == -999) {
            i2 = PlatformService.randomIntBelow(sideMission.waves.length);
        }
        this.frameIndex = (int) sideMission.waves[i2];
        this.originX = sideMission.xpMultiplier;
        this.originY = sideMission.hpMultiplier;
        this.rotation = sideMission.cashMultiplier;
        this.frameAlpha = sideMission.timers[i2];
        this.currentFrame = sideMission;
    }

    /**
     * Runs after the icon's clip completes. Locked nodes only play sound 152. Current or completed
     * nodes start the level when PlayerProgress.hasLevelAtLeast passes for the level's difficulty;
     * otherwise a game-pausing energy dialog is shown.
     */
    public void onSelected() {
        int i = this.state;
        if (i != 0 && i != 2) {
            GameEvents.playSoundSimple(152, false);
        } else if (PlayerProgress.hasLevelAtLeast(this.level.getDifficulty())) {
            // The level is started first, then the two cinematics and the unhide actions run
            // against the game LevelManager instance.
            LevelManager.startLevelById(this.level.getIndex());
            ViewAction create = ViewAction.create("playCinematic", "s_Cinematic_Node.050", null);
            ViewAction create2 = ViewAction.create("playCinematic", "s_Cinematic_Node.008", null);
            ViewAction[] parseItemList = GeometryUtils.parseItemList("unhide>s_GUNS.048,unhide>s_GUNS.043", null);
            create.execute(com.taltavik.gamemanager.LevelManager.getInstance(), null);
            create2.execute(com.taltavik.gamemanager.LevelManager.getInstance(), null);
            for (int i2 = 0; i2 < parseItemList.length; i2++) {
                parseItemList[i2].execute(com.taltavik.gamemanager.LevelManager.getInstance(), null);
            }
            ((MovingPlatform) com.taltavik.gamemanager.LevelManager.namedEntities.get("levelSelectGUI_Deco_Polygon.005")).setVisible(true);
            // These lookups are cast without null checks, so each name must be registered with the
            // matching button type.
            ButtonEntity button002 = (ActionButton) com.taltavik.gamemanager.LevelManager.namedEntities.get("s_GUI_Button.002");
            ButtonEntity button016 = (ActionButton) com.taltavik.gamemanager.LevelManager.namedEntities.get("s_GUI_Button.016");
            ButtonEntity button003 = (ActionButton) com.taltavik.gamemanager.LevelManager.namedEntities.get("s_GUI_Button.003");
            ButtonEntity button004 = (ActionButton) com.taltavik.gamemanager.LevelManager.namedEntities.get("s_GUI_Button.004");
            button002.reloadState();
            button016.reloadState();
            button003.reloadState();
            ((ActionButton) com.taltavik.gamemanager.LevelManager.namedEntities.get("s_GUI_Button.001")).locked = false;
            button004.reloadState();
        } else {
            PlatformService.showDialog(2021, "Out of Energy!", "When your stamina gets depleted you need to either buy an energy drink or wait until it recharges.", "Recharge").pausesGame = true;
        }
    }

    /**
     * Always shows the icon's pop-up. A sound is chosen only for current or completed nodes: 157
     * when the level is not locked and progress allows it, 152 otherwise; locked nodes get no
     * sound here. The arguments are not read.
     */
    public void onTap(int i, int i2, int i3) {
        this.icon.showPopUp();
        int i4 = this.state;
        if (i4 == 0 || i4 == 2) {
            if (!this.level.locked && PlayerProgress.hasLevelAtLeast(this.level.getDifficulty())) {
                GameEvents.playSoundSimple(157, false);
            } else {
                GameEvents.playSoundSimple(152, false);
            }
        }
    }

    /**
     * Deallocates the icon under the deallocating guard, so the icon's call back into this node
     * returns at once; icon is nulled afterwards.
     */
    @Override
    public void _deallocateClass() {
        if (!this.deallocating) {
            this.deallocating = true;
            LevelIcon levelIcon = this.icon;
            if (levelIcon != null) {
                levelIcon._deallocateClass();
            }
            this.icon = null;
            super._deallocateClass();
            this.deallocating = false;
        }
    }

    @Override
    public void animationEvent(int i, float f, String str) {
    }

    @Override
    public void animationStateComplete(int i) {
    }

    @Override
    public void restart() {
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * The PlaybackControl getters return map values: speed is the icon animation height, time its
     * width and duration position.z.
     */
    @Override
    public float getSpeed() {
        return this.icon.animation.getHeight();
    }

    /**
     * Half the bound height, for example minY 2 and maxY 10 give 4; abs keeps it positive if the
     * bounds are given in reverse.
     */
    @Override
    public float getTutorialHeightOffset() {
        return Math.abs(this.minY - this.maxY) / 2.0f;
    }

    @Override
    public float getTutorialWidthOffset() {
        return Math.abs(this.minX - this.maxX) / 2.0f;
    }

    @Override
    public float getTime() {
        return this.icon.animation.getWidth();
    }

    /**
     * Scales the root bone relative to the saved scale: savedScale 1.5 and f 2 give 3. Without a
     * prior setLooping(true), savedScale is 0 and the bone scale becomes 0.
     */
    @Override
    public void setTime(float f) {
        this.icon.setBoneScale(f * this.savedScale);
    }

    /**
     * true captures the icon's current scaleX; false writes it back to both the object scale and
     * the bone scale.
     */
    @Override
    public void setLooping(boolean z) {
        if (z) {
            this.savedScale = this.icon.getScaleX();
        } else {
            this.icon.setScale(this.savedScale);
            this.icon.setBoneScale(this.savedScale);
        }
    }

    @Override
    public float getDuration() {
        return this.position.z;
    }

    @Override
    public void onPressedEventForTutorial(int i, int i2, int i3) {
    }

    /**
     * Converts screen coordinates to world space before the bounds test, and marks the overlay
     * event consumed only on a hit.
     */
    @Override
    public void onReleasedEventForTutorial(int i, int i2, int i3) {
        if (containsPoint(GeometryUtils.toWorldX((float) i2), GeometryUtils.toWorldY((float) i3))) {
            onTap(i, i2, i3);
            GameScreen.overlayScreen.consumed = true;
        }
    }

    /**
     * Draws the node's camera-space x and y as red text at its position minus the camera offset.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
        String str = getVolume() + ", " + getProgress();
        Vector22 vector222 = this.position;
        Bitmap.drawTextRed(polygonSpriteBatch, str, (vector222.x - vector22.x) - 0.0f, (vector222.y - vector22.y) - 0.0f);
    }

    @Override
    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
        super.paintEntity(polygonSpriteBatch, vector22);
    }

    /**
     * Paints the icon skeleton and then its tutorial GUI layer.
     */
    @Override
    public void paintForTutorialGUIOnPaint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
        this.icon.paint(polygonSpriteBatch, vector22);
        this.icon.paintForTutorialGUIOnPaint(polygonSpriteBatch, vector22);
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    /**
     * Simulates a tap at the node's own position, truncated to int.
     */
    @Override
    public void release() {
        Vector22 vector22 = this.position;
        onTap(0, (int) vector22.x, (int) vector22.y);
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public float getProgress() {
        return GeometryUtils.toCameraY(this.position.y);
    }

    @Override
    public String toString() {
        Level level2 = this.level;
        if (level2 != null) {
            return level2.toString().trim();
        }
        return super.toString();
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void update() {
    }

    @Override
    public float getVolume() {
        return GeometryUtils.toCameraX(this.position.x);
    }

    /**
     * Completion is reported from the hide flag.
     */
    @Override
    public boolean isComplete() {
        return this.hide;
    }
}
