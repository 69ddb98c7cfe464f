/*
 * Runs a selection screen where the player scrolls two horizontal lists, plane skins and boosters,
 * laid out on bones of one Spine skeleton, and picks one of each. The constructor loads skin data
 * from RemoteConfig or a bundled JSON file and sizes the static slot counts from the loaded lists.
 * It then finds the bones and builds one slot item per entry, so these steps must run in that
 * order. The touch callbacks share dragPointer, lastTouchX, dragDistance and scrollVelocity:
 * onTouchUp claims a pointer on a list, onTouchDown feeds horizontal motion into scrollVelocity,
 * and onTouchDragged either ends the drag or, for short movements, selects the touched slot.
 * updateLogic applies and damps the scroll each frame and mirrors the chosen booster onto the
 * skeleton, while renderHud draws the skeleton, slots and labels.
 */
package soldabex;

import app.shop.MessageCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.SpineSkeleton;
import app.core.ObjectList;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.gameobjects.PlayerProgress;
import app.mission.TransitionListener;
import collision.HitGrid;

public class SoldaBexScreen extends GameView implements SkeletonListener, TransitionListener, MessageCallback {
    /**
     * Animation ids are hashed names, compared against the ids passed to
     * animationStateCompleteOfSkeleton.
     */
    public static final int IDLE_ANIM = PlatformService.hashString("idle");
    public static final int PLAY_ANIM = PlatformService.hashString("play");
    /**
     * Not final: the constructor overwrites both counts with the sizes of the loaded skin and
     * booster lists, and every instance shares them.
     */
    public static int PLANE_SLOT_COUNT = 8;
    public static int BOOSTER_SLOT_COUNT = 5;
    public Bone soldaBexBone;
    public Bone playerPlaneNameBone;
    public Bone scoreBone;
    public Bone boosterLabelBone;
    public Bone[] planeBones;
    public Bone[] boosterBones;
    /**
     * Skin entries in config order; the index of each matches its plane slot and plane bone.
     */
    public final ObjectList skins;
    public SkinItem[] planeSlots;
    public BoosterItem[] boosterSlots;
    public SpineSkeleton skeletonAnimation;
    public HitGrid hitDetector;
    public Bone playerPlaneBone;
    public Bone boosterBone;
    /**
     * Index into skins, read every frame by updateLogic and renderHud.
     */
    public int selectedPlane;
    /**
     * Index into BoosterManager.boosterList, or -1 when no booster is equipped; -1 clears the
     * skeleton's booster attachment and shows the BOOSTERS label.
     */
    public int selectedBooster = -1;
    /**
     * Horizontal pixels per frame added to the active list's root bone; touch input sets it and
     * applyScroll decays it.
     */
    public float scrollVelocity = 0.0F;
    public Bone boosterSelectBone;
    /**
     * True when the last list touched was the planes, false for boosters; picks which list
     * applyScroll moves.
     */
    public boolean planeSelected;
    public int lastTouchX;
    // -999 means no pointer is currently dragging a list
    public int dragPointer = -999;
    public int dragDistance;
    /**
     * Stays false until the first onTouchUp, and onTouchDragged ignores all input while it is
     * false.
     */
    public boolean touchActive = false;

    @Override
    public void onCreate() {
        // Starts level 505, the same target as the back box.
        GameConfigManager.startLevel(505);
    }
    public SoldaBexScreen() {
        this.platformType = 531;
        AnimationIds.loadSkinSelect();
        this.skeletonAnimation = new SpineSkeleton(this, AnimationIds.shipSelectAnim);
        this.skeletonAnimation.skeleton.setPosition((float)GameManager.screenWidth * 0.5F, (float)GameManager.screenHeight * 0.5F);
        // The skeleton is positioned, set to idle and updated four times before HitGrid is built
        // from it and before any bone is looked up.
        this.skeletonAnimation.setAnimationLooped(IDLE_ANIM, true);
        this.skeletonAnimation.update();
        this.skeletonAnimation.update();
        this.skeletonAnimation.update();
        this.skeletonAnimation.update();
        this.hitDetector = new HitGrid(this.skeletonAnimation.skeleton);
        RemoteConfig.load();
        this.playerPlaneBone = this.skeletonAnimation.skeleton.findBone("playerPlane");
        this.skins = new ObjectList();
        JsonValue skinConfig;
        // Remote skin data is used when present; otherwise the bundled file is parsed.
        if (RemoteConfig.skinConfig != null) {
            skinConfig = RemoteConfig.skinConfig;
        } else {
            skinConfig = new JsonReader().parse(Gdx.files.internal("Configs/playerSkins.json"));
        }

        // Each child's JSON name serves as both the skin id and the image file name. Cost is
        // stored as text and parsed, so a non-numeric cost throws NumberFormatException. The
        // stored price is the integer third, e.g. 250 becomes 83.
        for(int index = 0; index < skinConfig.size; ++index) {
            JsonValue skinValue = skinConfig.get(index);
            String name = skinValue.getString("name");
            String costText = skinValue.getString("cost");
            int cost = Integer.parseInt(costText);
            String id = skinValue.name;
            String imagePath = "Images/GUI/playerSkins/" + skinValue.name;
            this.skins.add(new Skin(id, name, cost / 3, imagePath, this.playerPlaneBone));
        }

        BoosterManager.loadBoosters();
        // The counts must be set before initBones and createSlots, which size their arrays from
        // them.
        PLANE_SLOT_COUNT = this.skins.size();
        BOOSTER_SLOT_COUNT = BoosterManager.boosterList.size();
        this.initBones();
        this.createSlots();
        PlayerProgress.resetProgress();
        GameEvents.loadSound(222, "audio/player/powerUp/powerUp.ogg");
        GameEvents.loadSound(153, "audio/gui/itemBought.ogg");
        // An unknown equipped skin id maps to slot 0, while an unknown or null booster id maps to
        // -1.
        this.selectedPlane = this.findSkinIndex(PlayerProgress.getEquippedSkin());
        this.selectedBooster = this.findBoosterIndex(PlayerProgress.getEquippedBooster());
    }
    @Override
    public void updateLogic() {
        // Scrolling moves the root bone before the skeleton and hit bounds are updated for this
        // frame.
        this.applyScroll();
        this.skeletonAnimation.update();
        this.hitDetector.updateBounds();
        ((Skin) this.skins.get(this.selectedPlane)).updateBone();

        int index;
        for(index = 0; index < this.planeSlots.length; ++index) {
            this.planeSlots[index].update();
        }

        for(index = 0; index < this.boosterSlots.length; ++index) {
            this.boosterSlots[index].update();
        }

        if (this.selectedBooster != -1) {
            // The attachment name is "booster/" plus the booster id, e.g. an id of shield gives
            // booster/shield.
            this.skeletonAnimation.skeleton.setAttachment("booster", "booster/" + ((Booster) BoosterManager.boosterList.get(this.selectedBooster)).getId());
        } else {
            this.skeletonAnimation.skeleton.setAttachment("booster", null);
        }

    }

    /**
     * Returns every plane and booster slot to its idle look; called before a new slot is selected.
     */
    public void resetSlots() {

        for (int index = 0; index < this.planeSlots.length; ++index) {
            this.planeSlots[index].showIdle();
        }

        for (int index = 0; index < this.boosterSlots.length; ++index) {
            this.boosterSlots[index].showIdle();
        }

    }

    @Override
    public void onMessage(String message) {
    }
    /**
     * Linear search by id; a null id or no match returns -1, meaning no booster.
     */
    public final int findBoosterIndex(String boosterId) {
        if (boosterId == null) {
            return -1;
        } else {
            for (int index = 0; index < BoosterManager.boosterList.size(); ++index) {
                if (((Booster) BoosterManager.boosterList.get(index)).getId().equals(boosterId)) {
                    return index;
                }
            }
            return -1;
        }
    }

    /**
     * Unlike findBoosterIndex, an unknown id returns 0, so the first skin is selected instead of
     * none; a null id matches nothing and also gives 0.
     */
    public final int findSkinIndex(String skinId) {
        for (int index = 0; index < this.skins.size(); ++index) {
            if (((Skin) this.skins.get(index)).getId().equals(skinId)) {
                return index;
            }
        }

        return 0;
    }
    @Override
    public void onAnalyticsEvent(int i, String s) {}

    @Override
    public void onCommand(int x, int i, String[] s) {}

    /**
     * Slot bones are named plane1 to planeN and booster1 to boosterN, with N the current slot
     * counts. boosterBone and boosterLabelBone are both looked up under the name booster.
     */
    public final void initBones() {
        this.soldaBexBone = this.skeletonAnimation.skeleton.findBone("soldaBex");
        this.boosterSelectBone = this.skeletonAnimation.skeleton.findBone("boosterSelect");
        this.playerPlaneNameBone = this.skeletonAnimation.skeleton.findBone("playerPlaneName");
        this.boosterBone = this.skeletonAnimation.skeleton.findBone("booster");
        this.scoreBone = this.skeletonAnimation.skeleton.findBone("scoreBone");
        this.boosterLabelBone = this.skeletonAnimation.skeleton.findBone("booster");
        this.planeBones = new Bone[PLANE_SLOT_COUNT];
        this.boosterBones = new Bone[BOOSTER_SLOT_COUNT];

        int index;
        for(index = 0; index < PLANE_SLOT_COUNT; ++index) {
            this.planeBones[index] = this.skeletonAnimation.skeleton.findBone("plane" + (index + 1));
        }

        for(index = 0; index < BOOSTER_SLOT_COUNT; ++index) {
            this.boosterBones[index] = this.skeletonAnimation.skeleton.findBone("booster" + (index + 1));
        }

    }

    /**
     * Moves the root bone of the active list by scrollVelocity but stops at the ends. With a
     * screen 1000 wide, a leftward scroll stops once the last bone is left of x 800, and a
     * rightward scroll once the first bone is right of x 150. When it stops early the velocity is
     * not decayed, so it stays until touch input changes it.
     */
    public final void applyScroll() {
        Bone firstBone;
        Bone lastBone;
        if (this.planeSelected) {
            firstBone = this.planeBones[0];
            lastBone = this.planeBones[this.planeBones.length - 1];
        } else {
            firstBone = this.boosterBones[0];
            lastBone = this.boosterBones[this.boosterBones.length - 1];
        }

        if (this.scrollVelocity < 0.0F && lastBone.getWorldX() < (float)GameManager.screenWidth * 0.8F) {
            return;
        }

        if (this.scrollVelocity > 0.0F && firstBone.getWorldX() > (float)GameManager.screenWidth * 0.15F) {
            return;
        }

        if (this.planeSelected) {
            this.soldaBexBone.setX(this.soldaBexBone.getX() + this.scrollVelocity);
        } else {
            this.boosterSelectBone.setX(this.boosterSelectBone.getX() + this.scrollVelocity);
        }

        // Eases the velocity toward zero with factor 0.1 on each frame the list moved.
        this.scrollVelocity = GeometryUtils.lerp(this.scrollVelocity, 0.0F, 0.1F);
    }

    /**
     * Slot i pairs bone i with entry i of the matching list, so each list needs at least as many
     * entries as slots; the constructor ensures this by taking the counts from the list sizes.
     */
    public final void createSlots() {
        this.planeSlots = new SkinItem[PLANE_SLOT_COUNT];

        int index;
        for(index = 0; index < this.planeSlots.length; ++index) {
            this.planeSlots[index] = new SkinItem(index, this.planeBones[index], (Skin) this.skins.get(index));
        }

        this.boosterSlots = new BoosterItem[BOOSTER_SLOT_COUNT];

        for(index = 0; index < this.boosterSlots.length; ++index) {
            this.boosterSlots[index] = new BoosterItem(index, this.boosterBones[index], (Booster) BoosterManager.boosterList.get(index));
        }

    }

    @Override
    public void renderSprites(PolygonSpriteBatch batch, float delta) {
    }

    @Override
    public void render3D(ModelBatch batch) {
    }

    @Override
    public void renderHud(PolygonSpriteBatch batch) {
        // Draw order sets layering: the skeleton first, then the selected skin, the texts and the
        // slots on top.
        SpineSkeleton.drawSkeleton(batch, this.skeletonAnimation.skeleton);
        ((Skin) this.skins.get(this.selectedPlane)).draw(batch);
        GameConfigManager.smallFont.drawCenteredScaled(batch, ((Skin) this.skins.get(this.selectedPlane)).getName(), this.playerPlaneNameBone.getWorldX(), this.playerPlaneNameBone.getWorldY(), this.playerPlaneNameBone.getScaleX());
        // The coin count is drawn at scoreBone, scaled by that bone's X scale.
        GameConfigManager.smallFont.drawCenteredScaled(batch, GameProgress.getCoins() + "", this.scoreBone.getWorldX(), this.scoreBone.getWorldY(), this.scoreBone.getScaleX());

        int index;
        for(index = 0; index < this.planeSlots.length; ++index) {
            // keeps the watch-ads button of each slot off screen
            this.planeSlots[index].animator.skeleton.findBone("watch_Ads").setPosition(-100000.0F, -100000.0F);
            this.planeSlots[index].draw(batch);
        }

        for(index = 0; index < this.boosterSlots.length; ++index) {
            this.boosterSlots[index].draw(batch);
        }

        // Shows the equipped booster's name in upper case, or the generic label when none is
        // equipped.
        if (this.selectedBooster != -1) {
            GameConfigManager.smallFont.drawCenteredScaled(batch, ((Booster)BoosterManager.boosterList.get(this.selectedBooster)).getName().toUpperCase(), this.boosterLabelBone.getWorldX(), this.boosterLabelBone.getWorldY(), this.boosterLabelBone.getScaleX());
        } else {
            GameConfigManager.smallFont.drawCenteredScaled(batch, "BOOSTERS", this.boosterLabelBone.getWorldX(), this.boosterLabelBone.getWorldY(), this.boosterLabelBone.getScaleX());
        }

    }

    @Override
    public void onDestroy() {
    }

    /**
     * Unlocks the skin or booster whose id equals skinID; the id is checked against both lists and
     * every match is unlocked. skinID must not be null.
     */
    public void unlockItem(String skinID) {
        int index;
        for(index = 0; index < this.planeSlots.length; ++index) {
            if (skinID.equals(this.planeSlots[index].skin.getId())) {
                this.planeSlots[index].skin.unlock(true, true, true);
            }
        }

        for(index = 0; index < this.boosterSlots.length; ++index) {
            if (skinID.equals(this.boosterSlots[index].booster.getId())) {
                this.boosterSlots[index].booster.unlock(true, true);
            }
        }

    }


    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // Only the pointer claimed in onTouchUp scrolls. Velocity blends with factor 0.5 toward
        // the movement since the last event, e.g. x going from 100 to 130 gives a target of 30.
        if (this.dragPointer == pointer) {
            this.scrollVelocity = GeometryUtils.lerp(this.scrollVelocity, (float)(x - this.lastTouchX), 0.5F);
            this.lastTouchX = x;
            // Fast rightward moves above 20 update the velocity but are not added to dragDistance;
            // leftward moves of any speed are added.
            if (this.scrollVelocity > 20.0F) {
                return;
            }

            this.dragDistance += (int)Math.abs(this.scrollVelocity);
        }

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // Enables onTouchDragged from here on.
        touchActive = true;
        int index;

        // A touch on a coin box or on a booster's touch area is left to that slot and ends
        // handling here.
        for (index = 0; index < this.planeSlots.length; ++index) {
            if (this.planeSlots[index].isCoinBoxTouchable(x, y)) {
                return;
            }
        }

        for (index = 0; index < this.boosterSlots.length; ++index) {
            if (this.boosterSlots[index].canTouch(x, y)) {
                return;
            }
        }

        String boxName = this.hitDetector.hitTest(x, y);

        // Touching either list makes it the one that scrolls, and claims this pointer only if no
        // pointer is already dragging.
        if (boxName.contains("plane")) {
            this.planeSelected = true;
            if (this.dragPointer == -999) {
                this.dragPointer = pointer;
                this.lastTouchX = x;
                this.dragDistance = 0;
            }
        } else if (boxName.contains("booster")) {
            this.planeSelected = false;
            if (this.dragPointer == -999) {
                this.dragPointer = pointer;
                this.lastTouchX = x;
                this.dragDistance = 0;
            }
        }


        // play_box starts the one-shot play animation; when it completes,
        // animationStateCompleteOfSkeleton starts level 500.
        if (boxName.contains("play_box")) {
            this.skeletonAnimation.setAnimationLooped(PLAY_ANIM, false);
        } else if (boxName.contains("back_box")) {
            GameConfigManager.startLevel(505);
        }
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        if (!touchActive) return;
        // Releasing the dragging pointer ends the drag; if it moved more than 10 pixels in total,
        // it counts as a scroll and selects nothing.
        if (this.dragPointer == pointer) {
            this.dragPointer = -999;
            if (this.dragDistance > 10) {
                return;
            }
        }

        int index;
        for (index = 0; index < this.planeSlots.length; ++index) {
            if (this.planeSlots[index].onTouch(x, y)) {
                return;
            }
        }

        for (index = 0; index < this.boosterSlots.length; ++index) {
            if (this.boosterSlots[index].onTouch(x, y)) {
                return;
            }
        }

        String boxName = this.hitDetector.hitTest(x, y);
        if (boxName.contains("plane")) {
            this.resetSlots();

            // The slot number is parsed from the box name, e.g. plane3_box becomes 3 and then
            // index 2; it must be below the slot count to be selected.
            index = Integer.parseInt(boxName.replace("_box", "").replace("plane", "")) - 1;
            if (index < PLANE_SLOT_COUNT) {
                this.selectedPlane = index;
                this.planeSlots[selectedPlane].onClick();
            }
        } else if (boxName.contains("booster")) {
            this.resetSlots();

            index = Integer.parseInt(boxName.replace("_box", "").replace("booster", "")) - 1;
            if (index < BOOSTER_SLOT_COUNT) {
                this.selectedBooster = index;
                this.boosterSlots[selectedBooster].onClick();
            }
        }

        // A release that reaches this point stops the list from scrolling.
        this.scrollVelocity = 0.0F;
        if (this.dragPointer == pointer) {
            this.dragPointer = -999;
        }

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animID) {
        // Only the end of PLAY_ANIM is handled; it leaves this screen for level 500.
        if (animID == PLAY_ANIM) {
            GameConfigManager.startLevel(500);
        }

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onRewardGranted() {
    }

    @Override
    public void onNoInternet() {
    }

    @Override
    public void onNoVideo() {
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onMouseMove(int i, int i1) {
    }

    @Override
    public void onMouseDown(int i, int i1) {
    }

    @Override
    public void onMouseUp(int i, int i1) {
    }

}
