/*
 * Drives one item button in the store or armory scroller, drawing the item either as its own Spine
 * animation or, for items the shop reports as disabled, as a static bitmap scaled with the
 * button's animation. setup must run first: it sets the label, track, rotation and click actions,
 * registers the entity with LevelManager and chooses the drawing mode. Each syncPosition then
 * creates the Spine animation on first use, eases the item's scale towards targetScale, decides
 * visibility for ID 1007 and scrolls the parent StoreLevel so the current item is centred. The
 * static current field is shared by all instances and is set by resetSelectedState; releasing a
 * button selects it through refreshStoreState, while animation completions chain idle, click and
 * select behaviour.
 */
package app.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Slot;
import app.store.LevelButton;
import app.store.ScrollingButtonBar;
import app.shop.ShopManager;
import app.mission.StoreUtils;
import app.mission.GameScreen;
import app.menu.GameplayView;
import app.action.PausePlayerTutsSwitchAction;
import app.action.ViewAction;
import app.levels.ArmoryLevel;
import app.entities.SpineLoader;
import app.storelevel.StoreLevel;
import app.core.PlatformService;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GunArmory;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class StoreItemEntity extends LevelButton {

    /**
     * The selected item, shared by all instances; _deallocateStatic deallocates it and clears the
     * reference.
     */
    public static StoreItemEntity current = null;

    public boolean isDeallocating = false;
    public Bitmap itemImage;
    /**
     * currentScale moves towards targetScale on every syncPosition call while a Spine animation
     * exists.
     */
    public float currentScale = 1;
    public float targetScale = 1;
    public boolean usesBitmap;
    public int trackIndex;

    public SpineAnimation spineAnimation;
    public StoreLevel parentStage;
    /**
     * Both limits are fixed once, at class load, from scrollCenterX; with a centre of 400 they are
     * 300 and 500.
     */
    public static int leftLimit = (int) (ScrollingButtonBar.scrollCenterX - 100.0F);
    public static int rightLimit = (int) (ScrollingButtonBar.scrollCenterX + 100.0F);
    public boolean storeMode;

    public StoreItemEntity(SpineLoader d, MapObjectData mapInfo, int stageId, int levelId) {
        super(d, mapInfo, stageId, levelId);
        // actionState is replayed after the idle or click animation finishes.
        actionState = PlatformService.hashString("idle");
        isGUIEntity = true;
    }

    @Override
    public boolean isComplete() {
        // In the armory, scrolling buttons (names containing "scrollingButton__") always report
        // complete; everywhere else completion simply mirrors hide.
        if(GameManager.currentCanvas instanceof ArmoryLevel && name.contains("scrollingButton__")){
            return true;
        }
        return hide;
    }

    public static void _deallocateStatic() {
        if(current != null){
            current._deallocateClass();
        }
        current = null;
    }

    @Override
    public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        // In store mode the base button content is skipped and only the item itself is drawn.
        if(!storeMode){
            super.paintContent(polygonSpriteBatch,point);

        }
        if (!usesBitmap) {
            if(spineAnimation != null) {
                // The blend function is saved and restored so that whatever the skeleton draw
                // leaves on the batch, later draws use the previous blend.
                int prevSrcFactor = polygonSpriteBatch.getBlendSrcFunc();
                int prevDstFactor = polygonSpriteBatch.getBlendDstFunc();

                SpineSkeleton.drawInternal(polygonSpriteBatch, spineAnimation.renderer.skeleton, point, false);

                polygonSpriteBatch.setBlendFunction(prevSrcFactor,prevDstFactor);


            }
        } else {
            // The bitmap is centred on position with its pivot at the centre, and both axes use
            // the "main" bone's X scale times currentScale, so it grows and shrinks with the
            // button animation.
            Bitmap.drawBitmapFloat(polygonSpriteBatch, itemImage,
                                    position.x - point.x - (itemImage.getWidth() / 2),
                                    position.y - point.y - (itemImage.getHeight() / 2),
                                    itemImage.getWidth() / 2,
                                    itemImage.getHeight() / 2,
                                    0,
                                  animator.animation.renderer.skeleton.findBone("main").getScaleX() * currentScale,
                                  animator.animation.renderer.skeleton.findBone("main").getScaleX() * currentScale);
        }
        drawBounds(polygonSpriteBatch,point);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Always false, so point hit tests made through this method never hit the item.
        return false;
    }

    @Override
    public void runActions(ViewAction[] actions) {
        // Store selection state is refreshed before the actions run, so the actions see the new
        // selection.
        refreshStoreState();
        super.runActions(actions);

    }

    @Override
    public void onHeld(int x, int y, int pX) {
        // Bitmap items ignore holds.
        if (!usesBitmap) {
            super.onHeld(x, y, pX);
        }
    }

    @Override
    public void onPressed(int x, int y, int pX) {
        super.onPressed(x, y, pX);
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        if(spineAnimation != null) {
            spineAnimation.clearState();
        }
        spineAnimation = null;
        if(itemImage != null){
            itemImage.dispose();
        }
        itemImage = null;

        // Teardown also deallocates the parent StoreLevel cached in syncPosition, so this item
        // owns that cleanup.
        if(parentStage != null) {
            parentStage._deallocateClass();
        }
        parentStage = null;

        super._deallocateClass();
        isDeallocating = false;

    }

    @Override
    public void animationStateComplete(int animState) {

        // Idle and click completions both replay actionState; a click also runs steamActions built
        // in setup, and a select completion is passed up to a StoreLevel parent.
        if (animState == idleState) {
            playAnimation(actionState, -1);
        } else if (animState == clickState) {
            playAnimation(actionState, -1);
            runActions(steamActions);
        } else if (animState == selectState) {

            if (this.parent instanceof StoreLevel) {
                StoreLevel obj = (StoreLevel) parent;
                obj.onChildAnimationComplete(animState);
            }
        }
    }

    @Override
    public void onReleased(int x, int y, int pX) {

        // Releases are ignored in store mode and at the end of a drag.
        if (storeMode) {
            return;
        }

        if (GameScreen.dragged) {
            return;
        }


        // ID 1007 scrolls the parent instead of running the normal release; e.g. scrollCenterX 400
        // and position.x 650 gives scrollTo(-250). The cast requires a StoreLevel parent.
        if(ID == 1007){
            StoreLevel parentStageStore = (StoreLevel) this.parent;
            parentStageStore.scrollTo(-position.x + ScrollingButtonBar.scrollCenterX,true);
            return;
        }
        super.onReleased(x, y, pX);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // While idling the item always counts as on screen; otherwise this is an overlap test with
        // top smaller than bottom.
        if(animator.animation.currentAnimation == idleState){
            return true;
        }
        return (top < rect.bottom && bottom > rect.top && left < rect.right && right > rect.left);
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are the animation's size times scale around position; width 200, scale 0.5 and x
        // 300 give left 250 and right 350.
        left = position.x - ((animator.animation.getWidth() * getScaleX()) / 2);
        right = position.x + ((animator.animation.getWidth() * getScaleX()) / 2);
        top = position.y - ((animator.animation.getHeight() * getScaleY()) / 2);
        bottom = position.y + ((animator.animation.getHeight() * getScaleY()) / 2);
    }

    @Override
    public void syncPosition() {
        if(1007 == ID){
            // Hidden by default on each call, then re-shown by either condition below.
            hide = true;
            // only the current item is shown, and only while it sits between 20% and 40% of the screen width
            if(current != null  && current.equals(this)
                    && position.x - LevelManager.paintOffset.x < GameManager.screenWidth *0.4f && position.x - LevelManager.paintOffset.x > GameManager.screenWidth *0.2f){
                hide = false;
            }else if (GameManager.currentCanvas.platformType == 509){
                hide = false;
            }
        }

        // shouldUpdateObject always returns true here, so the animation is built on the first call
        // where none exists, the item is not disabled and the ID is not 1009.
        boolean shouldUpdate = shouldUpdateObject(LevelManager.paintRect);
        if (shouldUpdate && spineAnimation == null && !ShopManager.isItemDisabled(label) && ID != 1009) {
            spineAnimation = new SpineAnimation(this, StoreUtils.loadAnimation(StoreUtils.getScale(label), label));
            spineAnimation.setAnimation(trackIndex, false, -1);
        }

        if (parentStage == null) {
            // Cached once; the parent must be a StoreLevel or the cast throws.
            parentStage = (StoreLevel) parent;
        }

        super.syncPosition();
        if(spineAnimation != null) {
            currentScale = GeometryUtils.lerp(currentScale, targetScale, 0.03f);
            if(!hide) {
                // Only visible items get their root bone scaled from the button's "root" bone and
                // currentScale, rotated, and positioned.
                spineAnimation.renderer.skeleton.getRootBone().setScale(animator.animation.renderer.skeleton.findBone("root").getScaleX() * currentScale);
                spineAnimation.renderer.skeleton.getRootBone().setRotation(this.rotation);

                spineAnimation.updatePosition();
            }

        }

        // Automatic centring is skipped on platform type 509.
        if(GameManager.currentCanvas.platformType != 509){
            scrollParentToItem();
        }

        // The "max" item shows the first primary gun again on every sync.
        if(label != null && label.equals("max")){
            showEquippedGun();
        }
    }

    public final void scrollParentToItem() {
        if(ID != 1007) return;

        if(StoreItemEntity.current == null || StoreItemEntity.current.UID != UID){
            return;
        }

        if(GameScreen.dragged){
            return;
        }
        // The item's centre lands on scrollCenterX; scrolling is skipped while the parent reports
        // it cannot scroll.
        if(parentStage.canScroll()){
            // Position is the item's centre, so the item's centre lands on scrollCenterX.
            parentStage.scrollTo( -position.x + ScrollingButtonBar.scrollCenterX,true);
        }
    }

    public final void setGunImage(Bitmap gunImage) {

        String gunSlotName = getGunSlotName();
        // Requires spineAnimation to exist: the "gunPlacement" attachment is set on the slot
        // before the bitmap is applied to it.
        Slot slot = spineAnimation.renderer.skeleton.findSlot(gunSlotName);
        String gunAttachmentName = "gunPlacement";
        spineAnimation.renderer.skeleton.setAttachment(gunSlotName, gunAttachmentName);
        GeometryUtils.applyBitmapToSlot(slot,gunImage);
    }

    public final String getGunSlotName() {
        return null;
    }

    public boolean first = true;
    public void setup(String itemName, int trackIndex, JsonValue attachments) {
        playAnimation(PlatformService.hashString("entry"), 1);
        isGUIEntity = true;
        position.z = 100;
        this.label = itemName;
        hide = false;
        spineAnimation = null;
        int itemType = ShopManager.getItemCategory(itemName);
        this.trackIndex = trackIndex;
        LevelManager.getInstance().allEntities.addItem(this);
        // Items in categories 1 and 7 are tilted 30 degrees; all others are upright.
        if (itemType == 1 || itemType == 7) {
            rotation = 30;
        } else {
            rotation = 0;
        }


        // ID 1009 keeps whatever steamActions it already had.
        if (ID != 1009)
            steamActions = parseAttachments(attachments);

        usesBitmap = false;
        if (ShopManager.isItemDisabled(itemName)) {
            usesBitmap = true;
        }

        animator.active = true;
        if (usesBitmap) {
            // The image path is the fixed folder plus the item name, loaded only for bitmap items.
            itemImage = new Bitmap("Images/GUI/storeItemAssets/images/" + itemName);
        }

    }

    public void refreshStoreState() {


        StoreUtils.setSelectedId(label);

        // Non-premium items get index 101; premium items missing from the shop get 100; premium
        // shop items get -999; the last two are left unchanged in store mode.
        if (!ShopManager.isItemPremium(label)) {
            StoreUtils.setSelectedIndex(101);
        } else if (!ShopManager.isItemInShop(label)) {

            if (!storeMode) {
                StoreUtils.setSelectedIndex(100);
            }

        } else if (!storeMode) {
            StoreUtils.setSelectedIndex(-999);
        }

        // For ID 1007 with a live game world, the scene is cleared before the player tutorial
        // runs.
        if(1007 == ID && GameplayView.gameWorld != null ){
            PausePlayerTutsSwitchAction.clearScene();
            ArmoryLevel.runPlayerTutorial();
        }

        // GUI event 8000 is sent on every refresh, whichever branch ran.
        LevelManager.getInstance().sendGuiEvent(8000);
    }

    /**
     * Makes this item the current one and plays its select animation; its end is passed to the
     * parent StoreLevel.
     */
    public void resetSelectedState() {
        current = this;
        playAnimation(selectState, 1);
    }

    /**
     * Shows the first primary gun on the model
     */
    public void showEquippedGun() {
        // Nothing changes when no primary gun is equipped.
        if (GunArmory.getPrimaryAt(0) == null) {
            return;
        }

        Bitmap gunImage = StoreUtils.loadImage(GunArmory.getPrimaryAt(0).weaponName);
        setGunImage(gunImage);

    }


    public final ViewAction[] parseAttachments(JsonValue value) {
        if (value == null) {
            return null;
        }

        // One action per JSON child, built from the child's name and its string value; an empty
        // object gives an empty array and null gives null.
        ViewAction[] actions = new ViewAction[value.size];

        for (int i = 0; i < value.size; i++) {
            actions[i] = ViewAction.create(value.get(i).name, value.getString(i), this);
        }
        return actions;
    }
}
