/*
 * Shows one level's button on the level-select map as a Spine animation whose clip follows the
 * level's state and boss flag, and reports back to its LevelNode when a clip finishes. LevelNode
 * creates it with the node's state as type, links itself through setLevelNode and adds it to the
 * global entity list. A tap calls showPopUp, which turns interactive off and plays the pop-up
 * clip. When the animator reports a completed clip, animationStateComplete picks the next clip and
 * calls LevelNode.onSelected. Each update pushes the stored scale to the skeleton's root bone,
 * passes interactive to setFlip and refreshes the collision bounds.
 */
package app.levelselect;

import app.core.PlatformService;

import collision.HitGrid;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BaseAnimator;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.Level;
import com.taltavik.platform.SpineSkeleton;

public class LevelIcon extends AnimatedGameObject {
    /**
     * Clip ids are hashes of fixed clip names, computed once when the class loads and passed to
     * setAnimation.
     */
    public static final int BOSS_LOCK_ICON = PlatformService.hashString("bossLockIcon");
    public static final int BOSS_OPENED = PlatformService.hashString("bossOpened");
    public static final int BOSS_OPENED_1 = PlatformService.hashString("bossOpened1");
    public static final int BOSS_RUNNING_WHEEL = PlatformService.hashString("bossRunningWeel");
    public static final int LEVEL_OPENED = PlatformService.hashString("levelOpened");
    public static final int POP_UP = PlatformService.hashString("popUp");
    public static final int LEVEL_RUNNING_WHEEL = PlatformService.hashString("levelRunningWeel");
    public static final int LEVEL_OPENED_1 = PlatformService.hashString("levelOpened1");
    public static final int LOCK_ICON = PlatformService.hashString("lockIcon");
    public Level level;
    public Bone bone;
    public LevelNode levelNode;
    /**
     * State code from LevelNode: 0 for the last unlocked level, 1 for a locked level, 2 for other
     * unlocked levels; playStateAnimation and animationStateComplete branch on it.
     */
    public int type;
    /**
     * Re-entrancy guard for _deallocateClass, because this icon and its LevelNode deallocate each
     * other.
     */
    public boolean disposing = false;
    /**
     * Cleared by showPopUp and set again by playStateAnimation; update forwards it to setFlip
     * every frame.
     */
    public boolean interactive = true;
    public String label = "Coming Soon";
    /**
     * Root-bone scale applied on each update; setBoneScale only stores it, so a change shows on
     * the next update.
     */
    public float scale = 1.0f;

    public LevelIcon(int i, MapObjectData entityMapInfo, int i2, Level level2) {
        super(i, entityMapInfo);
        // The level-select clips are loaded before the SpineAnimation below reads
        // AnimationIds.levelSelectAnim.
        AnimationIds.loadLevelSelectView();
        this.position = new Vector22(entityMapInfo.position[0], entityMapInfo.position[1]);
        this.level = level2;
        this.animation = new SpineAnimation(this, AnimationIds.levelSelectAnim);
        this.type = i2;
        // playStateAnimation reads level, so level must be assigned first; the bone and the hit
        // grid both need the renderer's skeleton, so they come after the animation exists.
        playStateAnimation(i2);
        loadBone();
        BaseAnimator baseAnimator = this.animation;
        baseAnimator.updatePosition();
        baseAnimator.updatePosition();
        baseAnimator.updatePosition();
        this.collision = new HitGrid(this.animation.renderer.skeleton);
    }

    public void setLevelNode(LevelNode levelNode2) {
        this.levelNode = levelNode2;
    }

    /**
     * Caches the skeleton root bone only when the animation and its renderer exist; otherwise bone
     * keeps its previous value.
     */
    public void loadBone() {
        BaseAnimator baseAnimator = this.animation;
        if (baseAnimator != null && baseAnimator.renderer != null) {
            this.bone = this.animation.renderer.skeleton.getRootBone();
        }
    }

    public void setBoneScale(float f) {
        this.scale = f;
    }

    /**
     * Chooses the idle clip from the state code and boss flag: 0 gives an opened clip, 1 a lock
     * icon, any other value the running-wheel clip for a boss or LEVEL_OPENED otherwise, so a
     * non-boss level with code 2 plays LEVEL_OPENED. It also makes the icon interactive again
     * after a pop-up.
     */
    public void playStateAnimation(int i) {
        this.interactive = true;
        if (i == 0) {
            if (this.level.bossLevel) {
                this.animation.setAnimation(BOSS_OPENED, false, -1);
            } else {
                this.animation.setAnimation(LEVEL_OPENED_1, false, -1);
            }
        } else if (i == 1) {
            if (this.level.bossLevel) {
                this.animation.setAnimation(BOSS_LOCK_ICON, false, -1);
            } else {
                this.animation.setAnimation(LOCK_ICON, false, -1);
            }
        } else if (this.level.bossLevel) {
            this.animation.setAnimation(BOSS_RUNNING_WHEEL, false, -1);
        } else {
            this.animation.setAnimation(LEVEL_OPENED, false, -1);
        }
    }

    /**
     * Marks the icon non-interactive and starts the pop-up clip; when that clip completes,
     * animationStateComplete takes over.
     */
    public void showPopUp() {
        this.interactive = false;
        this.animation.setAnimation(POP_UP, true, 1);
    }

    /**
     * Clears references and deallocates the linked node. Trace: the node sets its own flag and
     * calls this method, this method sets disposing and calls the node's _deallocateClass, which
     * sees its flag and returns at once.
     */
    @Override
    public void _deallocateClass() {
        if (!this.disposing) {
            this.disposing = true;
            this.bone = null;
            this.level = null;
            LevelNode levelNode2 = this.levelNode;
            if (levelNode2 != null) {
                levelNode2._deallocateClass();
            }
            this.levelNode = null;
            super._deallocateClass();
            this.disposing = false;
        }
    }

    @Override
    public void animationEvent(int i, float f, String str) {
    }

    @Override
    public void animationStateComplete(int i) {
        // Needs level and levelNode to be set; after _deallocateClass level is null. A locked
        // level keeps its current clip and never reaches onSelected.
        Level level2 = this.level;
        if (level2.locked) {
            return;
        }
        // Type 1 replays the lock clip through playStateAnimation; other types switch to the boss
        // opened clip or the level running-wheel clip. In every unlocked case the node's
        // onSelected runs afterwards.
        int i2 = this.type;
        if (i2 != 1) {
            if (level2.bossLevel) {
                this.animation.setAnimation(BOSS_OPENED, false, -1);
            } else {
                this.animation.setAnimation(LEVEL_RUNNING_WHEEL, false, -1);
            }
        } else {
            playStateAnimation(i2);
        }
        this.levelNode.onSelected();
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }

    /**
     * Reapplies the state clip after the base class handles the event, which also makes the icon
     * interactive again.
     */
    @Override
    public void onGUIExternalEvent(int i) {
        super.onGUIExternalEvent(i);
        playStateAnimation(this.type);
    }

    @Override
    public void update() {
        // Reads the root bone from the skeleton each frame instead of using the cached bone field.
        this.animation.renderer.skeleton.getRootBone().setScale(this.scale);
        this.animation.setFlip(this.interactive);
        this.collision.updateBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
        // Draws only the skeleton, through SpineSkeleton.drawWithLayer at the given camera offset.
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, this.animation.renderer.skeleton, vector22);
    }
}
