/*
 * Offers the player three randomly picked boosters, each drawn by its own Spine skeleton pinned to
 * a bone named booster1 to booster3 on the screen skeleton. Releasing the pointer over a booster
 * plays its pressed animation. When that animation finishes, a rewarded ad is requested with the
 * item as listener. A granted reward queues a drone spawn named after the booster and leaves the
 * screen. Dragging across the screen skeleton's bounding box plays the loseit animation, and
 * onAnimationComplete leaves when handed that event. Every exit ends in
 * GameplayView.setScreen(null).
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.core.ItemFilter;
import app.core.ObjectList;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.debug.DebugManager;
import app.mission.TransitionListener;
import app.menu.GameplayView;
import collision.HitGrid;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ScrollingBackground;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.BoosterList;
import com.taltavik.newgameproject.BoosterTypes;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.SpecialSpawner;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class BoosterScreen extends GameScreen implements ItemFilter {

    /**
     * Only written in load, which sets it to false.
     */
    public static boolean active = false;

    /**
     * Animation ids are hashed names, compared with animator.animationId and with the event passed
     * to onAnimationComplete.
     */
    public static final int idleAnim = PlatformService.hashString("idle");
    public static final int loseitAnim = PlatformService.hashString("loseitPressed");

    public ObjectList boosters;
    public SpineSkeleton animator;
    public final HitGrid collider;
    public ScrollingBackground background;

    public BoosterScreen(int id, GameView app, String name) {
        super(id, app, name);
        // Runs before any SpineSkeleton is built from the AnimationIds fields below.
        AnimationIds.loadBoostersGui();
        animator = new SpineSkeleton(this, AnimationIds.boostersScreenAnim);
        collider = new HitGrid(animator.skeleton);
        animator.setAnimation(idleAnim, -1);
        // Must follow the animator creation, because createBoosters looks up each item's bone on
        // animator.skeleton.
        createBoosters(buildBoosterList());
        background = new ScrollingBackground("Images/GUI/Boosters/screen/road.png");
    }

    public static void requestExit(BoosterScreen screen) {
        screen.exit();
    }

    public final void exit() {
        exitScreen();
    }

    /**
     * Both ItemFilter methods return false, so this screen neither accepts nor rejects any sprite.
     */
    public boolean accepts(FrameSprite sprite) {
        return false;
    }

    public boolean rejects(FrameSprite sprite) {
        return false;
    }

    public void onAnimationComplete(int event) {
        if (event == loseitAnim) {
            exitScreen();
        }
    }

    /**
     * Replaces boosters with one BoosterItem per entry, anchoring entry i to bone booster(i+1), so
     * the first entry goes to booster1. The bone is only read later, in BoosterItem.update and
     * draw.
     */
    public final void createBoosters(ObjectList list) {
        boosters = new ObjectList();
        for (int i = 0; i < list.size(); ++i) {
            final BoosterTypes.BoosterItem data = (BoosterTypes.BoosterItem) list.get(i);
            final Bone slot = animator.skeleton.findBone("booster" + (i + 1));
            BoosterItem item = new BoosterItem(data, slot, this);
            boosters.add(item);
        }
    }

    /**
     * Draws three entries one at a time, handing pickRandomBooster the list built so far so each
     * pick can see the earlier ones. The count of three matches the bones booster1 to booster3.
     */
    public final ObjectList buildBoosterList() {
        ObjectList list = new ObjectList();
        for (int i = 0; i < 3; ++i) {
            final BoosterTypes.BoosterItem data = BoosterList.pickRandomBooster(list);
            list.add(data);
        }
        return list;
    }

    public void load() {
        active = false;
    }

    public void unload() {
    }

    public void onPause() {
    }

    /**
     * Refreshes the world behind, scrolls the background by 10, then centres and updates the
     * screen skeleton. The screen skeleton is handled before the boosters because each BoosterItem
     * reads its bone's world position.
     */
    public void start() {
        GameplayView.getInstance().updateWorld();
        this.background.scroll(10);
        animator.skeleton.setX(GameManager.screenWidth / (2));
        animator.skeleton.setY(GameManager.screenHeight / (2));
        animator.update();

        for (int i = 0; i < boosters.size(); ++i) {
            ((BoosterItem) boosters.get(i)).update();
        }
        // Refreshing the bounds after the animation step makes onPointerDragged test against the
        // current pose.
        collider.updateBounds();
    }


    public void update3() {
    }

    public void paint2(PolygonSpriteBatch gl) {
        GameplayView.getInstance().drawWorld(gl);
    }


    /**
     * Draw order puts the background at the back, then the screen skeleton, then the boosters on
     * top.
     */
    public void paintOverlay(PolygonSpriteBatch gl) {
        background.draw(gl);
        SpineSkeleton.drawSkeleton(gl, animator.skeleton);

        for (int i = 0; i < boosters.size(); ++i) {
            ((BoosterItem) boosters.get(i)).draw(gl);
        }
    }

    public void setState(int sub) {
    }

    public void onPointerDown(int id, int x, int y) {
    }

    public void onPointerDragged(int id, int x, int y) {
        // hitTest returns a name string, and only a hit on "boundingbox" counts. The animationId
        // check keeps repeated drag events from restarting loseit while it plays.
        if (collider.hitTest(x, y).equals("boundingbox")) {
            if (animator.animationId != loseitAnim) {
                animator.setAnimation(loseitAnim, 1);
            }
        }
    }

    public void onPointerUp(int id, int x, int y) {
        // The break stops a release over overlapping items from selecting more than one, so only
        // the first booster hit is selected.
        for (int i = 0; i < boosters.size(); ++i) {
            BoosterItem item = (BoosterItem) boosters.get(i);
            if (item.hitTest(x, y)) {
                item.playSelect();
                break;
            }
        }
    }

    public void onTouch(int type) {
    }

    public void onMessage2(String msg) {
    }

    public void onCommand(int cmd, int param, String[] name) {
    }

    /**
     * This single exit is used by exit, requestExit, the loseit completion and
     * BoosterItem.activate.
     */
    public final void exitScreen() {
        GameplayView.setScreen(null);
    }

    /**
     * One selectable booster with its own skeleton and hit grid, placed on a bone of the screen
     * skeleton. It listens to its skeleton for the end of the pressed animation and takes the ad
     * outcome through the TransitionListener callbacks.
     */
    public class BoosterItem implements SkeletonListener, TransitionListener {
        public BoosterScreen screen;
        public BoosterTypes.BoosterItem data;
        public Bone bone;
        public SpineSkeleton animator;
        public HitGrid collider;

        /**
         * This instance idleAnim shadows the outer static idleAnim and holds the booster's own
         * data.id.
         */
        public int idleAnim;
        public int completeAnim;

        public BoosterItem(BoosterTypes.BoosterItem data, Bone location, BoosterScreen screen) {
            this.screen = screen;
            this.data = data;
            this.bone = location;
            animator = new SpineSkeleton(this, AnimationIds.boostersGuiAnim);
            collider = new HitGrid(animator.skeleton);
            idleAnim = data.id;
            completeAnim = data.pressedId;
            animator.setAnimation(idleAnim, -1);
        }

        /**
         * Both ad failures put the item back to its idle animation without activating it.
         */
        public void onNoInternet() {
            animator.setAnimation(idleAnim, -1);
        }

        public void onNoVideo() {
            animator.setAnimation(idleAnim, -1);
        }

        public void onRewardGranted() {
            activate();
        }

        public void animationInterruptedOfSkeleton(int event, int loop) {
        }

        public void animationEventOfSkeleton(int event, float time, String type) {
        }

        /**
         * Reacts only to the end of the pressed animation started by playSelect. The ad tag is
         * built by string concatenation, so it uses data's toString and not data.name.
         */
        public void animationStateCompleteOfSkeleton(int event) {
            if (event == completeAnim) {
                GameConfigManager.showRewardedAdWithListener("Booster_" + data, this, "Booster_" + data);
            }
        }

        /**
         * postRunnable defers the spawn to a later run on the libGDX application thread, while
         * requestExit runs at once, so the screen is already cleared when the drone spawns.
         */
        public final void activate() {
            animator.setAnimation(idleAnim, -1);
            // Spawn the booster..
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    SpecialSpawner.spawnDrone(getData(BoosterItem.this).name);
                }
            });
            requestExit(screen);
        }

        public static BoosterTypes.BoosterItem getData(BoosterItem item) {
            return item.data;
        }

        public boolean hitTest(float xx, float yy) {
            if (collider.hitTest(xx, yy).equals("boundingbox")) {
                return true;
            }
            return false;
        }

        public void playSelect() {
            // Plays the pressed animation without looping, and its completion triggers the ad
            // request.
            animator.setAnimationLooped(completeAnim, false);
            GameConfigManager.showHint();
        }

        public void draw(PolygonSpriteBatch gl) {
            SpineSkeleton.drawSkeleton(gl, animator.skeleton);
            // The hit grid is drawn with a zero offset. The red name label only appears with
            // topLevelDebug, 50 units left of and 50 above the bone.
            collider.draw(gl, Vector22.ZERO);

            if (DebugManager.topLevelDebug) {
                Bitmap.drawTextRed(gl, data.name, bone.getWorldX() - 50, bone.getWorldY() + 50);
            }
        }

        /**
         * Pins the item's skeleton to its bone, then advances it and refreshes its hit bounds, so
         * hitTest follows the bone.
         */
        public void update() {
            animator.skeleton.setX(bone.getWorldX());
            animator.skeleton.setY(bone.getWorldY());
            animator.update();
            collider.updateBounds();
        }
    }
}
