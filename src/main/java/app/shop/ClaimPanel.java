/*
 * Overlay screen that shows received items one at a time and tells the store once the last one is
 * acknowledged. setItems builds a ReceivedItemPopup for each id and goes back to the first.
 * Painting and the per-frame start() call only touch the popup at currentIndex, so setItems must
 * run before either, since popups is null until then. A CountdownTimer of 0.5, started in the
 * constructor, blocks taps until start() sees it tick and stops it. Each later pointer-up moves to
 * the next item with a sound, or calls store.onAllClaimed past the end.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.shop.ShopScreen;
import camera.CameraController;

public class ClaimPanel extends GameScreen {
    public int currentIndex;
    public ReceivedItemPopup[] popups;
    public final ShopScreen store;
    public CountdownTimer timer;
    public boolean isDisposing = false;
    public String claimText;
    public float claimTextScale;
    public float claimTextWidth;

    public ClaimPanel(int screenId, ShopScreen store) {
        super(screenId, store);
        this.store = store;
        this.claimText = "Press To Claim";
        this.claimTextScale = 1.0f;
        // Measured once at the current scale and used to centre the prompt; it must be recomputed
        // if claimText or claimTextScale changes.
        this.claimTextWidth = store.font.getTextWidth(this.claimText) * this.claimTextScale;
        this.timer = new CountdownTimer(0.5f);
        this.timer.restart();
    }

    public void setItems(String[] itemIds, ShopScreen store) {
        this.popups = new ReceivedItemPopup[itemIds.length];
        int i = 0;
        while (i < itemIds.length) {
            this.popups[i] = new ReceivedItemPopup(itemIds[i], store);
            i++;
        }
        this.currentIndex = 0;
        GameEvents.playSoundSimple(154, false);
    }

    @Override
    public void dispose() {
        // The guard stops re-entry if super.dispose() calls back into dispose while fields are
        // being cleared.
        if (!this.isDisposing) {
            this.isDisposing = true;
            this.popups = null;
            if (this.timer != null) {
                this.timer.clearFlag();
            }
            this.timer = null;
            super.dispose();
            this.isDisposing = false;
        }
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch p) {
        this.popups[this.currentIndex].paint(p, LevelManager.getInstance().cameraPosition);
        // The prompt is centred horizontally on the camera centre, 0.4 × screenHeight offset from
        // it vertically, and shifted by half the line height. Subtracting cameraPosition turns
        // these into camera-relative coordinates.
        this.store.font.drawTinted(this.claimText, p, (CameraController.getCenterX() - LevelManager.getInstance().cameraPosition.x) - (this.claimTextWidth / 2.0f), ((CameraController.getCenterY() + (GameManager.screenHeight * 0.4f)) - LevelManager.getInstance().cameraPosition.y) - (this.store.font.getLineHeight() / 2), 255, 255, 255, 255, this.claimTextScale);
    }

    @Override
    public void onPointerUp(int x, int y, int id) {
        if (!this.timer.isRunning()) {
            // Example with 3 items: from index 2 the index becomes 3, which is ≥ 3. It is restored
            // to 2 and onAllClaimed runs, and it runs again on each further tap.
            int i = this.currentIndex;
            this.currentIndex = i + 1;
            // past the last item: stay on it and finish
            if (this.currentIndex >= this.popups.length) {
                this.currentIndex = i;
                this.store.onAllClaimed();
            } else {
                GameEvents.playSoundSimple(154, false);
            }
        }
    }

    @Override
    public void onCommand(int c, int p, String[] m) {
    }

    @Override
    public void setState(int s) {
        // State 118 is handled exactly like a tap.
        if (s == 118) {
            onPointerUp(0, 0, 0);
        }
    }

    @Override
    public void paint2(PolygonSpriteBatch p) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void update3() {
    }

    @Override
    public void onPointerDown(int x, int y, int id) {
    }

    @Override
    public void onPointerDragged(int x, int y, int id) {
    }

    @Override
    public void start() {
        // The timer only advances here, so taps stay blocked until this has run enough frames for
        // tick() to report completion.
        if (this.timer.tick()) {
            this.timer.stop();
        }
        this.popups[this.currentIndex].update();
    }

    @Override
    public void onTouch(int s) {
    }

    @Override
    public void onMessage2(String msg) {
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }
}
