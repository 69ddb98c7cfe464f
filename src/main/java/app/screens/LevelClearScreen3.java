package app.screens;

import app.config.ValueListener;
import app.gameobjects.Wallet;
import app.mission.Actor;
import app.mission.SideMissionManager;
import app.rewards.RewardState;
import app.shop.TimeFormat;
import app.entities.SpineLoader;
import collision.CollisionManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputMapper;

import java.io.IOException;

/**
 * Mission clear screen: plays the clear animation, fades in an overlay and
 * slides in a stats panel that counts up accuracy, deaths, time, cash and gold.
 */
public class LevelClearScreen3 extends GameScreen implements ValueListener {

    // ------------------ Countdown Timers ------------------
    public CountdownTimer pauseTimer = new CountdownTimer(1f); // Delay before the stats panel sound
    public CountdownTimer countTimer = new CountdownTimer(1f); // Delay between stat row transitions
    public CountdownTimer hideTimer = new CountdownTimer(0.5f); // Delay before leaving after the banner is tapped

    // ------------------ Rendering & Assets ------------------
    public SpriteFont font;  // Font used to render text elements

    public String[] rowLabels; // Labels for each row in the stats panel, e.g., "ACCURACY", "TIME LAPSED"
    public float[] rowY;// Y-coordinates of each row in the stats panel

    public FrameSprite missionBanner;// Banner for the completed mission, used for touch detection

    // ------------------ Animation / Logic State ------------------
    public int state;// Current animation/state of the screen

    public SpineSkeleton animController; // Mission clear animation
    public SpineLoader missionAnim;
    public static Bitmap sharedBitmap;
    public CountdownTimer introTimer;// Timer for triggering when off screen elements begin to move
    public CountdownTimer endTimer; // Timer for keeping rows visible after all values are displayed
    public CountdownTimer tickTimer;



    public int selectedIndex = -999;  // Currently selected index, -999 for none

    public long lastTime;  // Last progress time reported by the sound callback
    public int lives;      // Value shown in the TIME LAPSED row

    // ------------------ Sliding & Position Variables ------------------
    public static float panelX; // X position for mission panel animation (starts off-screen)
    public static float centerX = GameManager.screenWidth / 2;// X-coordinate for centering mission panels
    public static float centerY = GameManager.screenHeight / 2; // Y position for mission panel animation (centered)
    public static float labelX; // X position for mission labels (offset from panelX)

    // ------------------ Stats Tracking ------------------

    public int stepIndex = -1;    // Index controlling which stat is being displayed/animated

    public int tickCount;    // Number of stat update frames

    public int timeElapsed, goldCount, cashCount, deaths, accuracy; // Values for different stats: accuracy %, deaths count, time lapsed, cash, gold

    // ------------------ Boolean Flags ------------------

    public boolean isInitialized; // Indicates if the screen UI has been initialized

    public boolean isDisposed = false;    // Indicates if the screen has been disposed

    public static int maxAlpha = 255;

    public int overlayAlpha;

    /**
     * Constructor — loads the screen images and builds the UI.
     */
    public LevelClearScreen3(int id, GameView gameView) {
        super(id, gameView);

        AnimationIds.loadLevelClearScreen();

        onPause();

        GameEvents.stopAllSounds();
    }

    /**
     * Static method to clean up shared resources when screen is destroyed
     */
    public static void releaseSharedBitmap() {
        // Shared bitmap cleanup helper for static resources.
        if (sharedBitmap != null) {
            sharedBitmap.dispose(); // Dispose shared bitmap to free memory
        }
        sharedBitmap = null; // Clear reference to avoid memory leaks
    }


    /**
     * UI step sequencer
     * 0 = accuracy
     * 1 = deaths
     * 2 = time
     * 3 = cash
     * 4 = gold
     */
    private int tickValue(int index, int finalValue, int currentValue) {
        // While the pause between rows runs, every row keeps its current value. Each row call
        // ticks the shared timer, so it advances once per row per frame.
        if (countTimer.isRunning()) {
            if (countTimer.tick()) {
                countTimer.stop();
            }
            return currentValue;
        } else if (index == stepIndex) {
            // Moves 80% of the way to the target and rounds up, so the value climbs every frame
            // and cannot stall short of it. Example: 0 toward 87 gives 70, then 84, then 87.
            currentValue = (int) Math.ceil(
                    GeometryUtils.lerp(currentValue, finalValue, 0.8f)
            );
            // The row is done. The value snaps to the target, the loop sound gives way to the
            // finish sound, the next row is unlocked and the pause between rows restarts.
            if (currentValue >= finalValue) {
                if(index == 6 && !endTimer.isRunning() && state == 6){
                    endTimer.restart();
                }
                stepIndex++;
                GameEvents.stopSound(367);
                currentValue = finalValue;
                GameEvents.playSoundSimple(368, false);
                countTimer.restart();
            } else {
                // lastTime comes from onProgress, so the loop sound is started again only when it
                // is not playing.
                if (!GameEvents.isSoundPlaying(367, lastTime))
                    GameEvents.playSoundAsyncDefault(367, true, this);
            }
        } else if (index > stepIndex) {
            return 0;
        } else {
            return finalValue;
        }
        return currentValue;
    }

    /**
     * Moves the overlay alpha toward maxAlpha
     */
    private void fadeIn() {
        // With maxAlpha at 190 from load and a step of 3 per frame, the fade from 0 takes 64
        // frames.
        overlayAlpha = (int) GeometryUtils.moveTowards(overlayAlpha, maxAlpha, 3); // Fade in the overlay screen

    }

    /**
     * State 1 runs after the clear animation ends. Once the overlay is fully faded in, the panel
     * slide (state 3) begins.
     */
    private void onFadeInComplete() {
        fadeIn(); //Fade in overlay
        if (overlayAlpha == maxAlpha) {
            introTimer.restart(); // Start the intro timer for stat rows
            MusicManager.requestDefaultFade();
            state = 3;
            pauseTimer.restart();
        }
    }

    /**
     * Fade out ends in state 6, the stats state, not in a leaving state.
     */
    private void fadeOut() {
        overlayAlpha = (int) GeometryUtils.moveTowards(overlayAlpha, 0, 3); // Fade out the overlay screen

        if (overlayAlpha == 0) state = 6;
    }

    private void slideStatsIn() {
        if (!introTimer.isRunning()) {
            // Labels trail the panel by 1.5 row widths and are computed before panelX moves, so
            // they lag one frame behind it.
            labelX = panelX - AnimationIds.statsRowBitmap.getWidth() * 1.5f; // Update label position based on panelX
            panelX = GeometryUtils.lerp(panelX, centerX, 0.1f); // Slide panel to center

            // A 10% lerp only approaches its target, so the panel is treated as arrived within 0.3
            // px. Arrival enables the banner and starts the stats.
            if (Math.abs(panelX - centerX) < 0.3f) {
                missionBanner.active = true;
                state = 6;
            }
        } else {
            if (introTimer.tick()) {
                introTimer.stop();
            }
        }
        // The panel sound plays once, after pauseTimer's first second. This check runs whether the
        // intro delay is still pending or not.
        if (pauseTimer.tick()) {
            pauseTimer.stop();
            GameEvents.playSoundSimple(370, false);
        }
    }

    /**
     * Slides toward 1.3 screen widths, which is past the right edge, then starts the fade out
     * (state 2).
     */
    private void slidePanelOut() {
        labelX = panelX - AnimationIds.statsRowBitmap.getWidth() * 1.5f; // Update label position based on panelX
        panelX = GeometryUtils.lerp(panelX, GameManager.screenWidth * 1.3f, 0.08f); // Slide panel out to the right

        if (Math.abs(panelX - (GameManager.screenWidth * 1.3f)) < 0.3f) {
            state = 2;
        }
    }

    /**
     * Updates all stat rows using the row-slot sequencer
     */
    private void updateStats() {
        tickCount++;

        accuracy = tickValue(0, (int) GameProgress.accuracy.getAccuracy(), accuracy);

        deaths = tickValue(1, GameProgress.getMissCount(), deaths);

        timeElapsed = tickValue(2, lives, timeElapsed);

        // With gold hidden, row 4 is never counted, so stepIndex stops at 4.
        if (!GameConfigManager.goldHidden) {
            goldCount = tickValue(4, (int) SideMissionManager.progress.currentMission.gold, goldCount);
        }

        // Gold is ticked before cash in each frame, but it is unlocked only after cash finishes,
        // so rows still complete in index order.
        cashCount = tickValue(3, (int) SideMissionManager.progress.currentMission.cash, cashCount);

    }

    /**
     * Utility to draw text centered at given position with optional scale
     */
    public void drawCenteredText(PolygonSpriteBatch batch, String text, float centerX, float centerY, SpriteFont font, float scale) {
        float w = font.getTextWidth(text) / 2 * scale; // Calculate scaled width centered
        float h = font.getLineHeight() * scale / 2f; // Calculate scaled height centered
        font.drawTinted(text, batch, centerX - w, centerY - h, 255, 255, 255, 255, scale); // Draw centered text
    }

    @Override
    public void dispose() {
        // Guards against re-entry while disposing. The flag is cleared at the end so a later
        // dispose runs again.
        if (isDisposed) return;
        isDisposed = true;

        if (introTimer != null) introTimer.clearFlag();
        introTimer = null;

        if (endTimer != null) endTimer.clearFlag();
        endTimer = null;

        if (pauseTimer != null) pauseTimer.clearFlag();
        pauseTimer = null;

        if (countTimer != null) countTimer.clearFlag();
        countTimer = null;

        if (missionBanner != null) missionBanner.dispose();
        missionBanner = null;

        if (hideTimer != null) hideTimer.clearFlag();
        hideTimer = null;

        if (font != null) font.dispose();
        font = null;

        if (tickTimer != null) tickTimer.clearFlag();
        tickTimer = null;

        if (animController != null) animController.dispose();
        animController = null;

        if (missionAnim != null) missionAnim.dispose();
        missionAnim = null;

        // Members are released before the superclass dispose runs.
        super.dispose();
        isDisposed = false;
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Any animation end counts as the clear animation finishing and starts the fade in.
        state = 1;
    }

    @Override
    public void load() {
        InputMapper.setEnabled(true);
        // The TIME LAPSED row counts up to this value, which is read once per load.
        lives = GameProgress.getTimerValue();
        GameEvents.stopAllSounds();

        MusicManager.requestDefaultFade();

        missionBanner.active = false;

        centerX = GameManager.screenWidth / 2;
        // The panel starts two screen widths to the right so it can slide into the center.
        panelX = GameManager.screenWidth * 2.0f; // Start off-screen to the right
        labelX = panelX - AnimationIds.statsRowBitmap.getWidth() * 1.5f;

        overlayAlpha = 0;

        state = 0;
        // The overlay fades only to 190 here, not to the field's default of 255.
        maxAlpha = 190;
        animController.setAnimation(LevelClearScreen.MISSION_CLEAR_ID, 1);

        RewardState mission = SideMissionManager.progress;
        // Every call to load records the mission reward and credits the wallet again.
        mission.rewards.add(mission.currentMission);
        Wallet.addCurrency(mission.currentMission.cash, 1);
        Wallet.addCurrency(mission.currentMission.gold, 0);
        transition = new Actor();
        transition.addButton(missionBanner);
        transition.setFocus(missionBanner);
    }


    @Override
    public void unload() {
    }


    /**
     * Creates the banner, font, row layout, clear animation, labels and timers.
     */
    @Override
    public void onPause() {

        isInitialized = false;
        // The banner is built at 90% of the screen in both axes, with two frames.
        missionBanner = FrameSprite.createFrames(2223, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{AnimationIds.continueButtonUp, AnimationIds.continueButtonDown});

        try {
            if (font == null) font = new SpriteFont("fonts/white/White");
        } catch (IOException e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
        rowY = new float[5];
        float verticalGap = AnimationIds.statsPanelBitmap.getHeight() / 8;  // Space between rows
        // Rows are spaced an eighth of the panel height apart plus 6 px. The first row sits 2.5
        // gaps below the panel top.
        rowY[0] = (GameManager.screenHeight / 2 - AnimationIds.statsPanelBitmap.getHeight() / 2) + verticalGap * 2.5f;


        if(missionAnim == null){
            missionAnim = new SpineLoader("Images/GUI/LevelClearScreen/missionClearAnim", 1.00f);
        }

        animController = new SpineSkeleton(this, missionAnim);

        for (int j = 1; j < rowY.length; j++) {
            rowY[j] = rowY[j - 1] + verticalGap + 6;
        }
        rowLabels = new String[5];
        rowLabels[0] = "ACCURACY";
        rowLabels[1] = "DEATHS";
        rowLabels[2] = "TIME LAPSED";
        rowLabels[3] = "CASH EARNED";
        // With gold hidden, rowLabels[4] stays null, and paintOverlay skips that row.
        if (!GameConfigManager.goldHidden) rowLabels[4] = "GOLD EARNED";

        introTimer = new CountdownTimer(1f);
        // The 50000 s duration means the stats stay up until the banner is used, unless endTimer
        // is ticked some other way.
        endTimer = new CountdownTimer(50000f);
        tickTimer = new CountdownTimer(2f);
    }

    @Override
    public void onTouch(int key_Touch) {
        if (transition != null) {
            transition.keyDown(key_Touch);
            // Key 118 acts as a touch drag at the center of the selected button.
            if (key_Touch == 118 && transition.getFocused() != null)
                onPointerDragged(0, (int) transition.getFocused().getVolume(), (int) transition.getFocused().getProgress());
        }
    }

    @Override
    public void setState(int key_Touch) {
        if (transition != null) {
            transition.keyUp(key_Touch);
            // Releasing key 118 acts as a pointer up at the selected button, which confirms the
            // banner.
            if (key_Touch == 118 && transition.getFocused() != null)
                onPointerUp(0, (int) transition.getFocused().getVolume(), (int) transition.getFocused().getProgress());
        }
    }

    @Override
    public void onTrackChanged(int trackIndex, int key) {
        if (transition != null) transition.resize(trackIndex, key);
    }

    @Override
    public void update3() {
    }

    @Override
    public void paint2(PolygonSpriteBatch polyBatch) {
        LevelManager.getInstance().paintWorld(polyBatch);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polyBatch) {
        // The clear animation is drawn only in state 0. Later states show only the overlay and the
        // panel.
        if (state == 0) SpineSkeleton.drawSkeleton(polyBatch, animController.skeleton);

        Bitmap.drawRect(polyBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, overlayAlpha);

        Bitmap.drawBitmap(polyBatch, AnimationIds.statsPanelBitmap, panelX - AnimationIds.statsPanelBitmap.getWidth() / 2, centerY - AnimationIds.statsPanelBitmap.getHeight() / 2);

        drawCenteredText(polyBatch, com.taltavik.newgameproject.LevelManager.currentMode.title, panelX, GameManager.screenHeight / 2 - AnimationIds.statsPanelBitmap.getHeight() * 0.42f, font, 1.7f);

        drawCenteredText(polyBatch, "success".toUpperCase(), panelX, GameManager.screenHeight / 2 - AnimationIds.statsPanelBitmap.getHeight() * 0.32f, font, 1.4f);

        for (int i = 0; i < rowY.length; i++) {
            // Skips the last row, the gold row, when gold is hidden.
            if (GameConfigManager.goldHidden && i == rowY.length - 1) continue;
            Bitmap.drawBitmap(polyBatch, AnimationIds.statsRowBitmap, labelX, rowY[i]);

            float rowX = (labelX) + AnimationIds.statsRowBitmap.getWidth() * 0.07f;
            float rowYc = rowY[i] + AnimationIds.statsRowBitmap.getHeight() / 2 - (font.getLineHeight() / 2) * 0.7f;
            font.drawScaled(polyBatch, rowLabels[i], rowX, rowYc, 0.7f);
        }

        float statX = labelX + AnimationIds.statsPanelBitmap.getWidth() * 0.5f;

        font.drawScaled(polyBatch, accuracy + " %", statX, rowY[0] + AnimationIds.statsRowBitmap.getHeight() / 2 - (font.getLineHeight() / 2) * 1.2f, 1.2f);
        font.drawScaled(polyBatch, deaths + "", statX, rowY[1] + AnimationIds.statsRowBitmap.getHeight() / 2 - (font.getLineHeight() / 2) * 1.2f, 1.2f);
        font.drawScaled(polyBatch, TimeFormat.format(timeElapsed) + "", statX, rowY[2] + AnimationIds.statsRowBitmap.getHeight() / 2 - (font.getLineHeight() / 2) * 1.2f, 1.2f);

        if (!GameConfigManager.goldHidden){
            font.drawScaled(polyBatch, goldCount + " " + Wallet.getCurrencySymbol(0), statX, rowY[4] + AnimationIds.statsRowBitmap.getHeight() / 2 - (font.getLineHeight() / 2) * 1.2f, 1.2f);
        }
        font.drawScaled(polyBatch, cashCount + "", statX, rowY[3] + AnimationIds.statsRowBitmap.getHeight() / 2 - (font.getLineHeight() / 2) * 1.2f, 1.2f);

        // Draw mission banner if visible
        if (state == 6) {
            missionBanner.draw(polyBatch);
        }

        if (transition != null && state == 6)
            transition.paint(polyBatch);
    }

    @Override
    public void onProgress(int trackIndex, long timeInMilliseconds, float progress) {
        lastTime = timeInMilliseconds;
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        if (missionBanner.hitTest(x, y)) {
            missionBanner.advanceFrame();
            GameEvents.playSoundSimple(157, false);
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // Tapping the banner starts the 0.5 s delay before leaving. start then raises the restart
        // flag when it expires.
        if (missionBanner.hitTest(x, y)) {
            missionBanner.advanceFrame();
            hideTimer.restart();

            GameOverScreen.showPlayerStats();
            transition.reset();
        }
    }

    @Override
    public void start() {
        if (transition != null) transition.update();
        // Once the leave delay expires, the rest of the frame is skipped.
        if (hideTimer.tick()) {
            hideTimer.stop();
            LevelClearScreen.setRestartFlag();
            selectedIndex = -999;
            return;
        }
        CollisionManager.checkCollisions();


        switch (state) {
            case 0:
                // The skeleton is re-centered on the screen every frame while it plays.
                animController.skeleton.setX(GameManager.screenWidth / 2);
                animController.skeleton.setY(GameManager.screenHeight / 2);
                animController.update();
                break;
            case 1:
                onFadeInComplete();
                break;
            case 3:
                slideStatsIn();
                break;
            case 4:
                slidePanelOut();
                break;
            case 2:
                fadeOut();
                break;
            case 6:
                // Unlocks row 0 on the first frame in state 6.
                if (stepIndex == -1) {
                    stepIndex++;
                }
                if (endTimer.tick()) {
                    state = 4;
                    GameEvents.playSoundSimple(369, false);
                }
                // Rows count only while endTimer is idle. endTimer expiring starts the slide out
                // (state 4).
                if (!endTimer.isRunning()) {
                    updateStats();
                }
                break;
        }

        GameProgress.tryContinueLevel();
    }

    @Override
    public void onMessage2(String message) {
    }

    @Override
    public void onCommand(int commandId, int value, String[] params) {
    }
}
