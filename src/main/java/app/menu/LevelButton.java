/*
 * Drives one level-select button by pairing a level index and screen location with a
 * LevelSelectNode borrowed from a static pool of 100 nodes that initPool builds once. Each update
 * checks whether the location's y lies inside a padded visible band. On entry it attaches a pooled
 * node and configures its animation, stars and position through setupAnimations, and on exit it
 * returns the node to the pool. Touches go to the node's hit test. The rejects callback shows a
 * lock or energy dialog, or starts the level and deducts its difficulty. recycleAll clears and
 * drops the pool, so the next constructor rebuilds it.
 */
package app.menu;

import app.core.ItemFilter;
import app.core.ObjectList;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.debug.DebugManager;
import app.gameobjects.PlayerProgress;
import app.gameobjects.StaminaRechargeTimer;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.LevelSelectNode;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class LevelButton
implements SkeletonListener,
ItemFilter {
    /**
     * Animation names are held as PlatformService.hashString ids. setupAnimations passes these ids
     * to setAnimationLooped, and initPool turns them back into names with getCachedString to
     * create each node.
     */
    public static final int ANIM_IDLE = PlatformService.hashString("idle");
    public static final int ANIM_CLICKED = PlatformService.hashString("clicked");
    public static final int ANIM_CURRENT_LEVEL = PlatformService.hashString("idle_currentLevel");
    public static final int ANIM_LOCK = PlatformService.hashString("idle_lock");
    /**
     * Static pool of LevelSelectNode objects shared by all buttons. attach takes nodes from the
     * front and detach appends them at the end.
     */
    public static ObjectList buttons;
    public LevelSelectNode view;
    public Vector22 location;
    public int levelIndex;
    /**
     * Set true on each update while the button is on screen, and false once it leaves.
     */
    public boolean highlighted;
    /**
     * True while view holds a node taken from buttons. update uses it so attach and detach run
     * only when visibility changes.
     */
    public boolean attached;

    public LevelButton(int index, Vector22 vector) {
        // Builds the pool on first use. Later constructors find it non-null and skip the work.
        LevelButton.initPool();
        levelIndex = index;
        location = vector;
    }

    // Shared pool of level nodes; visible buttons borrow one and return it when scrolled off
    public static void initPool() {
        if (buttons != null) return;
        // The list is assigned before the loop, so the LevelButton constructors called inside it
        // see a non-null pool and return from initPool at once instead of recursing.
        buttons = new ObjectList();
        int i = 0;
        while (i < 100) {
            // Each node starts at screen centre with new index-0 LevelButton objects as listener
            // and last argument, and gets its animation names in the order idle, lock, clicked,
            // current-level. attach later sets the real index and listener.
            LevelSelectNode node = LevelSelectNode.create(i, new SpineSkeleton(new LevelButton(0, Vector22.ZERO), AnimationIds.levelSelectAnim), GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f, new String[] {PlatformService.getCachedString(ANIM_IDLE), PlatformService.getCachedString(ANIM_LOCK), PlatformService.getCachedString(ANIM_CLICKED), PlatformService.getCachedString(ANIM_CURRENT_LEVEL)}, new LevelButton(0, Vector22.ZERO));
            buttons.add(node);
            ++i;
        }
    }

    public void sendTouch(int x, int y) {
        // Any exception from the node's hit test is caught and dropped, so a touch here never
        // passes an error to the caller.
        try {
            this.view.hitTest(x, y);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    @Override
    public void animationEventOfSkeleton(int id, float time, String event) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int id, int nextId) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {
    }

    @Override
    public boolean accepts(FrameSprite frameSprite) {
        return false;
    }

    @Override
    public boolean rejects(FrameSprite frameSprite) {
        // Energy recharged since the last look is counted first.
        StaminaRechargeTimer.load();
        // A level counts as locked only when its index is past LevelManager.getLastUnlocked(),
        // unlockAllLevels is off and levelLockEnabled is on. For example, with last unlocked 7,
        // index 8 is locked and 7 is not.
        if (this.levelIndex > LevelManager.getLastUnlocked() && !GameConfigManager.unlockAllLevels && GameConfigManager.levelLockEnabled) {
            PlatformService.showDialogWithCheckboxes(1, "Level Locked", "Complete the previous level to unlock", new String[] {"OK"}, null, new boolean[] {true});
        } else if (!PlayerProgress.hasLevelAtLeast(LevelManager.findLevel(this.levelIndex).getDifficulty())) {
            // As LevelNode.onSelected: its "Recharge" button (LevelSelectScreen.onCommand) opens the recharge popup.
            PlatformService.showDialog(2021, "Out of Energy!", "When your stamina gets depleted you need to either buy an energy drink or wait until it recharges.", "Recharge");
        } else {
            // The level starts before the deduction because the amount taken is read from
            // LevelManager.getCurrentLevel(), not from this button's index.
            LevelManager.startLevelById(this.levelIndex);
            // Playing the level takes its energy; a recharge window starts unless one runs already.
            PlayerProgress.onEnergyRestored(-LevelManager.getCurrentLevel().getDifficulty());
            if (!StaminaRechargeTimer.isRecharging()) StaminaRechargeTimer.refresh();
            GameConfigManager.startLevel(GameView.activateSkinExperiment());
        }
        // Every branch returns false, so this filter never rejects a sprite; its effect is the
        // dialog or the level start above.
        return false;
    }

    /**
     * Clears the node's frames and drops this button's references to the node and location. The
     * node is not put back into buttons here, and any exception is swallowed.
     */
    public void releaseView() {
        try {
            if (this.view != null) {
                this.view.clearFrames();
            }
            this.view = null;
            this.location = null;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * The visible band extends 200 units past GameManager.s_x at each end. With screenHeight 800
     * and s_x 0, y must lie strictly between -200 and 1000, so a node attaches slightly before it
     * scrolls into view.
     */
    public final boolean isOnScreen(Vector22 vector) {
        float y = vector.y;
        float height = GameManager.screenHeight;
        float offset = GameManager.s_x;
        return y > offset - 200.0f && y < height - offset + 200.0f;
    }

    public void attach() {
        this.attached = true;
        // Takes the first pooled node and gives it this button's level index, then removes it from
        // the pool so no other button can take it while this one holds it.
        this.view = (LevelSelectNode)buttons.get(0);
        this.view.levelIndex = this.levelIndex;
        buttons.removeAt(0);
        // setupAnimations must run after view is assigned, because it works entirely on view.scene
        // and location.
        this.setupAnimations();
        this.view.setListener(this);
    }

    public void detach() {
        this.attached = false;
        // Appends the node to the end of the pool. view still points at it until the next attach
        // replaces it.
        buttons.add(this.view);
    }

    /**
     * Clears frames on each node left in the pool and drops the list, so a later constructor
     * builds a fresh pool of 100. Nodes held by attached buttons are not in the list and are not
     * cleared here.
     */
    public static void recycleAll() {
        try {
            int i;
            for (i = 0; i < buttons.size(); ++i) {
                ((LevelSelectNode)buttons.get(i)).clearFrames();
            }
            buttons.clear();
        }
        catch (Exception exception) {
            // empty catch block
        }
        buttons = null;
    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        this.view.drawWithLabel(spriteBatch, GameConfigManager.mediumFont);
        if (DebugManager.topLevelDebug || GameConfigManager.unlockAllLevels) {
            // The level number is drawn 1-based, so levelIndex 4 shows "5".
            Bitmap.font.drawRounded("" + (this.levelIndex + 1), spriteBatch, this.view.getX(), this.view.getY());
        }
    }

    public final void setupAnimations() {
        // Resetting to the setup pose and blanking all six star attachments first keeps a reused
        // pool node from carrying the stars or bone scale of the level it showed before.
        this.view.scene.skeleton.setToSetupPose();
        this.view.scene.skeleton.setAttachment("blankStar", null);
        this.view.scene.skeleton.setAttachment("blankStar2", null);
        this.view.scene.skeleton.setAttachment("blankStar3", null);
        this.view.scene.skeleton.setAttachment("Star1", null);
        this.view.scene.skeleton.setAttachment("Star2", null);
        this.view.scene.skeleton.setAttachment("Star3", null);
        // The last unlocked level loops the current-level animation with its root bone scaled to
        // 0.1. Earlier levels loop idle, and later ones loop the lock animation.
        if (this.levelIndex == LevelManager.getLastUnlocked()) {
            this.view.scene.setAnimationLooped(ANIM_CURRENT_LEVEL, true);
            this.view.scene.skeleton.getRootBone().setScaleX(0.1f);
            this.view.scene.skeleton.getRootBone().setScaleY(0.1f);
        } else if (this.levelIndex < LevelManager.getLastUnlocked()) {
            this.view.scene.setAnimationLooped(ANIM_IDLE, true);
        } else {
            this.view.scene.setAnimationLooped(ANIM_LOCK, true);
        }
        // 3 stars shows Star1 to Star3, 1 shows Star1, and 2 shows Star1 and Star2. Any other
        // count, such as 0, leaves all six star attachments hidden.
        switch (LevelManager.getLevelStars(this.levelIndex)) {
            case 3: {
                this.view.scene.skeleton.setAttachment("blankStar", null);
                this.view.scene.skeleton.setAttachment("blankStar2", null);
                this.view.scene.skeleton.setAttachment("blankStar3", null);
                this.view.scene.skeleton.setAttachment("Star1", "Star");
                this.view.scene.skeleton.setAttachment("Star2", "Star");
                this.view.scene.skeleton.setAttachment("Star3", "Star");
                break;
            }
            case 1: {
                this.view.scene.skeleton.setAttachment("blankStar", null);
                this.view.scene.skeleton.setAttachment("Star1", "Star");
                break;
            }
            case 2: {
                this.view.scene.skeleton.setAttachment("blankStar", null);
                this.view.scene.skeleton.setAttachment("blankStar2", null);
                this.view.scene.skeleton.setAttachment("Star1", "Star");
                this.view.scene.skeleton.setAttachment("Star2", "Star");
            }
        }
        // Moving the node and updating it here applies the new pose and attachments before the
        // first draw.
        this.view.setPosition(this.location.x, this.location.y);
        this.view.update();
    }

    public void update() {
        // Attaching on entering the band and detaching on leaving it means only buttons near the
        // screen hold pooled nodes.
        if (this.isOnScreen(this.location)) {
            if (!this.attached) {
                this.attach();
            }
            this.highlighted = true;
            this.view.setPosition(this.location.x, this.location.y);
            this.view.update();
            // Unlocked every-fifth levels swap their base attachment to bossPanel. This runs on
            // each on-screen update, after view.update().
            if (LevelManager.isEveryFifth(this.levelIndex) && this.levelIndex <= LevelManager.getLastUnlocked()) {
                this.view.scene.skeleton.setAttachment("base", "bossPanel");
                return;
            }
        } else {
            if (this.attached) {
                this.detach();
            }
            this.highlighted = false;
        }
    }
}
