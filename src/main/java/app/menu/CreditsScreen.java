/*
 * Shows a scrolling credits list with a background, an optional privacy-policy button, an Actor
 * for key-driven focus and, when enabled, the player ID. The constructor sets the text fonts,
 * builds a tree of TextGroup and TextLabel widgets laid out from scrollY, and loads the images.
 * Each updateLogic tick then lowers scrollY by scrollSpeed, adds the drag offset and lays the tree
 * out again, resetting scrollY to the screen height when the list passes either end. Key codes and
 * touch callbacks change the speed, the drag offset and pointer tracking. Either exitRequested or
 * the exit timer makes updateLogic call openWarehouse instead of scrolling.
 */
package app.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.StaticDeallocator;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import app.mission.Actor;
import utils.AppInfo;
import app.cloud.CloudPrefs;
import app.core.PlatformService;

public class CreditsScreen extends GameView {
    /**
     * Static, so it is shared by every instance; onResume resumes music only when it equals 506,
     * and reset() sets it back to 0.
     */
    public static int sourceScreenId;
    public static String sourceName;
    /**
     * Evaluated once when the class is initialized, so it keeps the screenHeight of that moment;
     * with a height of 1000 it is 700. The constructor starts scrollY here.
     */
    public static final float INITIAL_SCROLL_Y = GameManager.screenHeight * 0.7f;
    /**
     * Added to scrollY on every scrolling tick. onTouchDown sets it to the change in y since
     * lastTouchY, and onTouchUp and onTouchDragged set it back to zero.
     */
    public float dragDelta;
    public float lastTouchY;
    /**
     * onTouchDown ignores every pointer except this one. onTouchUp sets it, and onTouchDragged
     * sets it to -99 so that no pointer is tracked.
     */
    public int activePointer;
    public Widget credits;
    public Bitmap background;
    public FrameSprite privacyButton;
    public Vector22 privacyButtonPosition;
    /**
     * Blocks repeated privacy-button taps: each accepted tap restarts it, and updateLogic stops it
     * once tick() reports true.
     */
    public CountdownTimer clickCooldown = new CountdownTimer(2.0f);
    /**
     * Reentrancy guard for clearEntities.
     */
    public boolean disposing = false;
    /**
     * onTouchDragged restarts exitTimer only when its pointer equals this value; the touch
     * handlers set it to -99.
     */
    public int exitPointer = -999;
    /**
     * Subtracted from scrollY each tick. Key 114 doubles it, key 115 negates and doubles it, and
     * releasing either key restores 1.
     */
    public float scrollSpeed;
    public float scrollY;
    public CountdownTimer exitTimer;
    public boolean exitRequested;
    /**
     * Stays false unless set from outside; it gates both drawing and hit-testing of the privacy
     * button.
     */
    public boolean showPrivacyButton;
    public Actor actor;

    /**
     * Clears the static source-screen state that instances share.
     */
    public static void reset() {
        sourceScreenId = 0;
        sourceName = null;
    }

    public static void loadStatics() {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderSprites(PolygonSpriteBatch polygonSpriteBatch, float f) {
    }

    /**
     * initAssets runs first so that the static TextGroup and TextLabel fonts are set before
     * buildCreditsList creates widgets. scrollY must be set before buildCreditsList, which lays
     * the tree out at (int) scrollY.
     */
    public CreditsScreen() {
        super("ViewCredits");
        this.platformType = 502;
        this.scrollSpeed = 1.0f;
        this.scrollY = INITIAL_SCROLL_Y;
        initAssets();
        buildCreditsList();
        GameEvents.stopAllSounds();
        loadPrivacyPanel();
        this.exitTimer = new CountdownTimer(0.05f);
        this.exitRequested = false;
        this.showPrivacyButton = false;
        this.actor = new Actor();
    }

    @Override
    public void onCreate() {
        // With exitRequested set, the next updateLogic call skips scrolling and goes straight to
        // openWarehouse.
        this.exitRequested = true;
    }

    @Override
    public void onMouseMove(int i, int i2) {
    }

    /**
     * The parameter i is a key code. With 114 held repeatedly the speed goes 1 → 2 → 4. With 115
     * it goes 1 → -2, and pressing again gives 4, so the scroll direction flips on each press.
     */
    @Override
    public void onMouseDown(int i, int i2) {
        Actor actor = this.actor;
        if (actor != null) {
            actor.keyDown(i);
            // key 118 acts as a touch at the actor's cursor
            if (i == 118 && this.actor.getFocused() != null) {
                // The focused item's getVolume and getProgress are passed as the touch's x and y.
                onTouchUp(0, (int) this.actor.getFocused().getVolume(), (int) this.actor.getFocused().getProgress());
            }
        }
        if (i == 114) {
            this.scrollSpeed *= 2.0f;
        } else if (i == 115) {
            this.scrollSpeed = -this.scrollSpeed * 2.0f;
        } else if (i == 101) {
            openWarehouse();
        }
    }

    @Override
    public void onMouseUp(int i, int i2) {
        // Releasing 114 or 115 undoes any doubling or reversal by setting scrollSpeed to 1.
        Actor actor = this.actor;
        if (actor != null) {
            actor.keyUp(i);
            if (i == 118 && this.actor.getFocused() != null) {
                // A release of key 118 reaches onTouchDragged, which clears the drag and the
                // pointer tracking.
                onTouchDragged(0, (int) this.actor.getFocused().getVolume(), (int) this.actor.getFocused().getProgress());
            }
        }
        if (i == 114 || i == 115) {
            this.scrollSpeed = 1.0f;
        }
    }

    @Override
    public void renderHud(PolygonSpriteBatch gLPolygonSpriteBatch) {
        // The background is centred with integer division. For a 1280-wide screen and a 1024-wide
        // bitmap, x = 640 - 512 = 128. Later draws lie on top: credits, the button, the actor,
        // then the player ID.
        Bitmap bitmap = this.background;
        Bitmap.drawBitmap(gLPolygonSpriteBatch, bitmap, (GameManager.screenWidth / 2) - (bitmap.getWidth() / 2), (GameManager.screenHeight / 2) - (this.background.getHeight() / 2));
        this.credits.draw(gLPolygonSpriteBatch);
        if (this.showPrivacyButton) {
            this.privacyButton.draw(gLPolygonSpriteBatch);
        }
        Actor actor = this.actor;
        if (actor != null) {
            actor.paint(gLPolygonSpriteBatch);
        }
        // A failure while drawing the player ID is printed and does not escape renderHud.
        try {
            if (GameConfigManager.showPlayerId) {
                String str = "Player ID:" + AppInfo.getPlayerId() + " ";
                // The text is drawn at 0.3 scale, so only 0.3 of its half width is subtracted.
                // With a screen width of 1000 and a text width of 600, x = 500 - 90 = 410. It is
                // drawn at 97% of the height with alpha 100.
                GameConfigManager.titleFont.drawTinted(str, gLPolygonSpriteBatch, (GameManager.screenWidth * 0.5f) - ((GameConfigManager.titleFont.getTextWidth(str) / 2) * 0.3f), (int) (GameManager.screenHeight * 0.97f), 255, 255, 255, 100, 0.3f);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onTouchDown(int i, int i2, int i3) {
        // Only the pointer recorded by onTouchUp is followed. With lastTouchY 400 and a new y of
        // 420, dragDelta becomes 20 and is added to scrollY on every tick until it is cleared. A
        // touch near an edge then ends tracking through onTouchDragged.
        if (this.activePointer != i) {
            return;
        }
        float f = i3;
        this.dragDelta = f - this.lastTouchY;
        this.lastTouchY = f;
        if (isEdgeTouch(i2, i3)) {
            onTouchDragged(i, i2, i3);
        }
    }

    @Override
    public void onTouchDragged(int i, int i2, int i3) {
        // Everything is cleared afterwards, so onTouchDown ignores further events until onTouchUp
        // sets a pointer again.
        if (i == this.exitPointer) {
            this.exitTimer.restart();
        }
        this.dragDelta = 0.0f;
        this.exitPointer = -99;
        this.activePointer = -99;
    }

    @Override
    public void onTouchUp(int i, int i2, int i3) {
        // Tracking of pointer i starts at y i3 with no drag. For the privacy button, the cooldown
        // is restarted before opening the policy, so a second tap while it runs is ignored.
        this.exitPointer = -99;
        this.activePointer = i;
        this.lastTouchY = i3;
        this.dragDelta = 0.0f;
        if (this.showPrivacyButton && this.privacyButton.hitTest(i2, i3) && !this.clickCooldown.isRunning()) {
            this.clickCooldown.restart();
            GameConfigManager.openPrivacyPolicy();
            CloudPrefs.services.showConsent();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void updateLogic() {
        Actor actor = this.actor;
        if (actor != null) {
            actor.update();
        }
        // Stopping the cooldown once tick() reports true is what lets the privacy button accept
        // taps again.
        if (this.clickCooldown.tick()) {
            this.clickCooldown.stop();
        }
        // exitTimer is only ticked while no exit is requested, because && skips the right side
        // otherwise. With scrollY 700, scrollSpeed 1 and dragDelta 0 the new value is 699; a
        // dragDelta of 20 makes it 719.
        if (!this.exitRequested && !this.exitTimer.tick()) {
            float f = this.scrollY - this.scrollSpeed + (this.dragDelta * 1.0f);
            this.scrollY = f;
            this.credits.layout(f);
            Widget credits = this.credits;
            // restart the scroll once the list has left the screen
            if (credits.endPos < 0.0f) {
                this.scrollY = GameManager.screenHeight;
            }
            // Both checks read startPos and endPos from the layout just done at f, so a reset to
            // screenHeight reaches the widgets only at the next tick's layout. If startPos exceeds
            // screenHeight, scrollY is pinned there.
            float startY = credits.startPos;
            int i = GameManager.screenHeight;
            if (startY > i) {
                this.scrollY = i;
            }
            return;
        }
        // The exit path is reached when an exit was requested or the timer's tick reported true.
        this.exitTimer.stop();
        openWarehouse();
    }

    @Override
    public void onAnalyticsEvent(int i, String str) {
    }

    @Override
    public void onEnterState(String str) {
    }

    @Override
    public void onExitState(String str) {
    }

    @Override
    public void onCommand(int i, int i2, String[] strArr) {
    }

    @Override
    public void onResume() {
        // Frees this view's resources and the static allocations; music is resumed only when the
        // source screen id is 506.
        clearEntities();
        StaticDeallocator.releaseAllStatics();
        if (sourceScreenId == 506) {
            MusicManager.resumeMusic();
        }
    }

    @Override
    public void clearEntities() {
        // Each resource is disposed if present and then set to null, so a second call only finds
        // nulls. exitTimer and actor are not released here.
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        Widget widget = this.credits;
        if (widget != null) {
            widget.dispose();
        }
        this.credits = null;
        Bitmap bitmap = this.background;
        if (bitmap != null) {
            bitmap.dispose();
        }
        this.background = null;
        FrameSprite frameSprite = this.privacyButton;
        if (frameSprite != null) {
            frameSprite.dispose();
        }
        this.privacyButton = null;
        Vector22 vector22 = this.privacyButtonPosition;
        if (vector22 != null) {
            vector22.dispose();
        }
        this.privacyButtonPosition = null;
        CountdownTimer countdownTimer = this.clickCooldown;
        if (countdownTimer != null) {
            countdownTimer.dispose();
        }
        this.clickCooldown = null;
        this.disposing = false;
    }

    // true when the touch is near any edge of the screen
    public final boolean isEdgeTouch(int i, int i2) {
        // For a height of 1000, y below 50 or above 950 counts as an edge. Otherwise x is tested:
        // for a width of 800, x below 40 or above 760 counts.
        float f = i2;
        int i3 = GameManager.screenHeight;
        if (f >= i3 * 0.05f && f <= i3 * 0.95f) {
            float f2 = i;
            int i4 = GameManager.screenWidth;
            return f2 < ((float) i4) * 0.05f || f2 > ((float) i4) * 0.95f;
        }
        return true;
    }

    public final void buildCreditsList() {
        TextGroup textGroup = new TextGroup("Air Force 1945");
        if (PlatformService.isAndroid() || PlatformService.isIOS()) {
            textGroup.addChild(new TextLabel(" "));
            textGroup.addChild(new TextLabel("Version " + AppInfo.getVersion()));
        }
        Widget buildCopyrightPage = buildCopyrightPage();
        Widget buildCreditsPage = buildCreditsPage();
        TextGroup textGroup2 = new TextGroup("");
        this.credits = textGroup2;
        textGroup2.addChild(textGroup);
        this.credits.addChild(new TextGroup(""));
        this.credits.addChild(buildCopyrightPage);
        this.credits.addChild(new TextGroup(""));
        this.credits.addChild(buildCreditsPage);
        this.credits.addChild(new TextGroup(""));
        this.credits.addChild(new TextGroup(""));
        this.credits.addChild(new TextGroup("THANKS FOR PLAYING!!"));
        // Laying out once here means the first drawn frame already starts at the initial scroll
        // position.
        this.credits.layout((int) this.scrollY);
    }

    public final Widget buildCopyrightPage() {
        TextGroup textGroup = new TextGroup("Copyright 2020");
        textGroup.addChild(new TextLabel("Bluefield Studio Co."));
        textGroup.addChild(new TextLabel(""));
        textGroup.addChild(new TextLabel("Game characters, Bluefield Studio"));
        textGroup.addChild(new TextLabel("and logo are copyrights of Bluefield"));
        textGroup.addChild(new TextLabel(" Studio Co. and are protected by"));
        textGroup.addChild(new TextLabel("copyrights and trademark laws."));
        textGroup.addChild(new TextLabel(""));
        textGroup.addChild(new TextLabel("All rights reserved"));
        TextGroup textGroup2 = new TextGroup("Bluefield Studio");
        TextGroup textGroup3 = new TextGroup("Info and Support");
        textGroup3.addChild(new TextLabel("www.bluefield.example"));
        textGroup3.addChild(new TextLabel("support@bluefield.example"));
        Widget buildPrivacyPage = buildPrivacyPage();
        Widget buildDisclaimerPage = buildDisclaimerPage();
        TextGroup textGroup4 = new TextGroup("");
        textGroup4.addChild(textGroup);
        textGroup4.addChild(new TextGroup(""));
        textGroup4.addChild(textGroup2);
        textGroup4.addChild(new TextGroup(""));
        textGroup4.addChild(textGroup3);
        textGroup4.addChild(new TextGroup(""));
        textGroup4.addChild(buildPrivacyPage);
        textGroup4.addChild(new TextGroup(""));
        textGroup4.addChild(buildDisclaimerPage);
        return textGroup4;
    }

    public final Widget buildPrivacyPage() {
        TextGroup textGroup = new TextGroup("Privacy Policy");
        textGroup.addChild(new TextLabel("www.bluefield.example/privacy"));
        return textGroup;
    }

    public final Widget buildDisclaimerPage() {
        TextGroup textGroup = new TextGroup("Disclaimer");
        textGroup.addChild(new TextLabel("This software is provided without"));
        textGroup.addChild(new TextLabel("warranty of any kind. Developer"));
        textGroup.addChild(new TextLabel("will not be liable to any damages"));
        textGroup.addChild(new TextLabel("or loss relating to your use"));
        textGroup.addChild(new TextLabel("of this software"));
        textGroup.addChild(new TextLabel("Visit www.bluefield.example"));
        textGroup.addChild(new TextLabel("for more details"));
        return textGroup;
    }

    /**
     * Each role group ends with a blank label as spacing. All role groups go under one heading
     * group that starts with an empty group.
     */
    public final Widget buildCreditsPage() {
        TextGroup textGroup = new TextGroup("Design");
        textGroup.addChild(new TextLabel("Alex Morgan"));
        textGroup.addChild(new TextLabel(""));
        TextGroup textGroup2 = new TextGroup("Programming");
        textGroup2.addChild(new TextLabel("Jordan Lee"));
        textGroup2.addChild(new TextLabel(""));
        TextGroup textGroup3 = new TextGroup("Art");
        textGroup3.addChild(new TextLabel("Taylor Brooks"));
        textGroup3.addChild(new TextLabel("Casey Reed"));
        textGroup3.addChild(new TextLabel("Riley Hart"));
        textGroup3.addChild(new TextLabel(""));
        TextGroup textGroup4 = new TextGroup("Animation");
        textGroup4.addChild(new TextLabel("Morgan Blake"));
        textGroup4.addChild(new TextLabel(""));
        TextGroup textGroup5 = new TextGroup("Testing");
        textGroup5.addChild(new TextLabel("Jamie Cole"));
        textGroup5.addChild(new TextLabel("Drew Parker"));
        textGroup5.addChild(new TextLabel(""));
        TextGroup textGroup6 = new TextGroup("Music & Sounds");
        textGroup6.addChild(new TextLabel("www.zapsplat.com"));
        textGroup6.addChild(new TextLabel("www.soundscrate.com"));
        textGroup6.addChild(new TextLabel("www.opengameart.org"));
        textGroup6.addChild(new TextLabel(""));
        TextGroup textGroup7 = new TextGroup("Quality Assurance");
        textGroup7.addChild(new TextLabel("Sam Ellis"));
        textGroup7.addChild(new TextLabel("Alex Morgan"));
        textGroup7.addChild(new TextLabel(""));
        TextGroup textGroup8 = new TextGroup("Special Thanks to");
        textGroup8.addChild(new TextLabel(""));
        textGroup8.addChild(new TextLabel("libGDX"));
        textGroup8.addChild(new TextLabel("Blender"));
        textGroup8.addChild(new TextLabel("Audacity"));
        textGroup8.addChild(new TextLabel(""));
        TextGroup textGroup9 = new TextGroup("CREDITS");
        textGroup9.addChild(new TextGroup(""));
        textGroup9.addChild(textGroup);
        textGroup9.addChild(textGroup2);
        textGroup9.addChild(textGroup3);
        textGroup9.addChild(textGroup4);
        textGroup9.addChild(textGroup5);
        textGroup9.addChild(textGroup6);
        textGroup9.addChild(textGroup7);
        textGroup9.addChild(textGroup8);
        return textGroup9;
    }

    /**
     * Starts level 505 through GameConfigManager; it is used by key 101 and by the exit path of
     * updateLogic.
     */
    public final void openWarehouse() {
        GameConfigManager.startLevel(505);
    }

    /**
     * The button is created at 9% of the width and 10% of the height; on a 1280x720 screen that
     * gives (115, 72). The assignment expressions store the same values in privacyButtonPosition.
     */
    public final void loadPrivacyPanel() {
        this.background = new Bitmap("Images/GUI/LevelClearScreen/SCREEN.png");
        Vector22 vector22 = new Vector22();
        vector22.x = (int) (GameManager.screenWidth * 0.1f);
        vector22.y = (int) (GameManager.screenHeight * 0.9f);
        Vector22 vector222 = new Vector22();
        this.privacyButtonPosition = vector222;
        this.privacyButton = FrameSprite.createImage(13, (int) (vector222.x = (int) (GameManager.screenWidth * 0.09f)), (int) (vector222.y = (int) (GameManager.screenHeight * 0.1f)), new Bitmap("Images/privacyPolicy.png"), 100.0f, 100.0f);
    }

    /**
     * A failure while setting fonts is swallowed; it is printed only when debugLogging is on.
     */
    public final void initAssets() {
        try {
            TextGroup.setFont(GameConfigManager.giantFont, 30);
            TextLabel.configure(GameConfigManager.smallFont, 10);
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
    }
}
