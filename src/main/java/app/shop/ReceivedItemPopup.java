/*
 * One item in the claim sequence: a looping Spine animation with a "You Received" title above it
 * and the item's flavor text below, all centred on the camera. The constructor loads the animation
 * from a path built from the item id and measures both strings once at their scales. update
 * advances the animation; paint draws the skeleton and then the two text lines over it.
 * Deallocation releases the store once, behind a re-entry guard.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import camera.CameraController;
import app.core.PlatformService;
import app.entities.SpineLoader;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.shop.ShopScreen;
import com.taltavik.platform.SpineSkeleton;

public class ReceivedItemPopup extends AnimatedGameObject {
    public String title;
    public String itemName;
    public String itemId;
    public float titleScale;
    public float nameScale;
    public float titleWidth;
    public float nameWidth;
    public ShopScreen store;
    public boolean isDeallocating;

    public ReceivedItemPopup(String usr, ShopScreen store) {
        super(-1);
        this.isDeallocating = false;
        this.itemId = usr;
        this.store = store;
        // Placed at the camera centre at construction; nothing here moves it afterwards.
        this.position = new Vector22(CameraController.getCenterX(), CameraController.getCenterY());
        // The asset path is the item id appended to a fixed folder, so each id shown needs a
        // matching animation asset; the load scale is 0.45.
        this.animation = new SpineAnimation(this, new SpineLoader("Images/GUI/storeItemAssets/animations/" + this.itemId, 0.45f));
        // Plays the animation whose name hashes from "animation", looping.
        this.animation.setAnimation(PlatformService.hashString("animation"), true, -1);
        this.title = "You Received";
        this.titleScale = 3.0f;
        // Widths are precomputed for centring; changing a string or its scale requires measuring
        // again.
        this.titleWidth = store.font.getTextWidth(this.title) * this.titleScale;
        this.itemName = ShopManager.getFlavorText(this.itemId);
        this.nameScale = 2.0f;
        this.nameWidth = store.font.getTextWidth(this.itemName) * this.nameScale;
        this.rotation = 45.0f;
    }

    @Override
    public void _deallocateClass() {
        // The guard keeps a callback from super._deallocateClass() from releasing the store twice.
        if (!this.isDeallocating) {
            this.isDeallocating = true;
            if (this.store != null) {
                this.store.release();
            }
            // Once store is null, paint must not run, since it draws text through store.font.
            this.store = null;
            super._deallocateClass();
            this.isDeallocating = false;
        }
    }

    @Override
    public void update() {
        this.animation.updatePosition();
    }

    @Override
    public void paint(PolygonSpriteBatch p, Vector22 cameraPos) {
        int src = p.getBlendSrcFunc();
        int dst = p.getBlendDstFunc();
        SpineSkeleton.drawInternal(p, this.animation.renderer.skeleton, cameraPos, false);
        // restore the blend function changed by the skeleton draw
        p.setBlendFunction(src, dst);
        // The title sits 0.3 × screenHeight above the camera centre and the name the same distance
        // below.
        this.store.font.drawTinted(this.title, p, (CameraController.getCenterX() - cameraPos.x) - (this.titleWidth / 2.0f), ((CameraController.getCenterY() - (GameManager.screenHeight * 0.3f)) - cameraPos.y) - (this.store.font.getLineHeight() / 2), 255, 255, 255, 255, this.titleScale);
        // Each line subtracts half its scaled width to centre horizontally and half the unscaled
        // line height to centre vertically.
        this.store.font.drawTinted(this.itemName, p, (CameraController.getCenterX() - cameraPos.x) - (this.nameWidth / 2.0f), ((CameraController.getCenterY() + (GameManager.screenHeight * 0.3f)) - cameraPos.y) - (this.store.font.getLineHeight() / 2), 255, 255, 255, 255, this.nameScale);
    }

    @Override
    public boolean onCollision(AnimatedGameObject hitter) {
        // Returns false for every hitter.
        return false;
    }

    @Override
    public void animationEvent(int nameId, float time, String eventName) {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationStateComplete(int state) {
    }
}
