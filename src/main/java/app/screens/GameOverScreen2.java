/*
 * Runs the level-failed overlay as a frame-driven state machine: load resets the screen and starts
 * a fade to a dark overlay, start advances one step per frame through fade-in, panel slide-in,
 * row-by-row counting, slide-out and fade-out, and paintOverlay draws whatever the shared position
 * and value fields hold at that moment. onPause, which the constructor calls, builds the buttons,
 * font, row layout and timers that load and the drawing code rely on. Key and pointer input reach
 * the two buttons through the transition Actor. A released button arms a short timer, and when it
 * expires start hands pendingAction to GameConfigManager.startLevel.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputMapper;
import app.gameobjects.PlayerProgress;
import app.mission.Actor;
import collision.CollisionManager;

import java.io.IOException;

// Level failed screen that slides in a stats panel and counts up the values
public class GameOverScreen2 extends GameScreen implements app.config.ValueListener {

    /**
     * One-second timer restarted when the fade-in ends; during the slide-in its expiry plays sound
     * 370 once.
     */
    public CountdownTimer shakeTimer = new CountdownTimer(1f);

    /**
     * Keeps the panel off-screen for one second after the fade-in before it starts sliding; built
     * in onPause.
     */
    public CountdownTimer waveTimer;
    public CountdownTimer slowTimer;
    /**
     * Index of the stats row now counting: -1 before counting starts, rows below it show their
     * target, rows above it show 0, and it moves on each time a row reaches its target.
     */
    public int displayedWave = -1;

    /**
     * Alpha, 0 to 255, of the black rectangle painted over the world; it steps 3 per frame toward
     * alpha or toward 0.
     */
    public int fadeValue;

    /**
     * Fade-in target, static and so shared by all instances; load sets it to 190 and
     * onAnimationComplete to 255.
     */
    public static int alpha = 255;
    public boolean finished;
    /**
     * Horizontal centre of the stats panel; statsX is the left edge of the rows, 1.5 row widths to
     * its left.
     */
    public static float panelX;
    /**
     * Computed once, when the class loads; load refreshes centerX, but centerY keeps its first
     * value.
     */
    public static float centerX = GameManager.screenWidth / 2;
    public static float centerY = GameManager.screenHeight / 2;
    public static float statsX;
    public float[] rowY;
    /**
     * Values currently shown in the rows, moved toward their targets by animateCount through
     * updateCounters.
     */
    public int waveValue;
    public int accuracyPercent;
    public int enemiesKilledValue;
    public int accuracyValue;
    public int deathsValue;
    public int cashValue;

    public static Bitmap overlayBitmap;
    public String[] labels;

    public SpriteFont font;
    public long lastTime;

    public boolean initialized;
    /**
     * Holds one of the STATE_ constants; start dispatches on it every frame.
     */
    public int state;
    public CountdownTimer fadeTimer;

    /**
     * Counts updateCounters calls, so counting runs only on every third call.
     */
    public int frameCounter = 0;

    /**
     * Runs after a row finishes; while it runs, animateCount freezes every row.
     */
    public CountdownTimer flashTimer = new CountdownTimer(1f);

    public FrameSprite menuButton;
    public FrameSprite retryButton;

    /**
     * Half-second delay between a button release and start calling startLevel with pendingAction.
     */
    public CountdownTimer buttonTimer = new CountdownTimer(0.5f);
    /**
     * -999 means no action is chosen; the menu button sets 500, and start puts -999 back after
     * using the value.
     */
    public int pendingAction = -999;
    public boolean disposed = false;

    /**
     * Calls onPause directly so the buttons, font, layout and timers exist before load
     * dereferences menuButton and retryButton.
     */
    public GameOverScreen2(int id, GameView view) {
        super(id, view);
        AnimationIds.loadLevelClearScreen();
        this.onPause();
        GameEvents.loadGameOverSounds();
    }

    /**
     * Static, so the shared bitmap can be released without an instance; nulling it afterwards
     * makes a second call skip the dispose.
     */
    public static void unloadBitmap() {
        if (overlayBitmap != null) {
            overlayBitmap.dispose();
        }
        overlayBitmap = null;
    }

    /**
     * Returns the value to show for row index on this step. The active row moves toward target
     * with lerp factor 0.8, rounded up, while sound 367 loops. When a step reaches or passes
     * target, the row snaps to target, the next row becomes active, sound 368 plays and the flash
     * pause begins. Rows after the active one read 0 and rows before it read their target.
     */
    private int animateCount(int index, int target, int currentValue) {
        // Every call ticks the flash timer, so in one updateCounters pass the rows called after
        // the one that stops it resume counting at once.
        if (flashTimer.isRunning()) {
            if (flashTimer.tick()) {
                flashTimer.stop();
            }
            return currentValue;
        }

        if (index == displayedWave) {
            // Rounding up with ceil lets the value land on target rather than stay just below it;
            // with lerp as a + (b - a) * t, 0 toward 10 gives 8, then ceil(9.6) = 10, which ends
            // the row.
            int nextValue = (int) Math.ceil(GeometryUtils.lerp(currentValue, target, 0.8f));
            if (nextValue >= target) {
                if (index == 6 && !slowTimer.isRunning() && this.state == 6) {
                    slowTimer.restart();
                }
                displayedWave++;
                GameEvents.stopSound(367);
                GameEvents.playSoundSimple(368, false);
                flashTimer.restart();
                return target;
            }
            // lastTime comes from onProgress; the loop is started only when it is not already
            // playing, so repeated steps don't stack it.
            if (!GameEvents.isSoundPlaying(367, lastTime)) {
                GameEvents.playSoundAsyncDefault(367, true, this);
            }
            return nextValue;
        } else if (index > displayedWave) {
            return 0;
        }
        return target;
    }

    private void fadeIn() {
        fadeValue = (int) GeometryUtils.moveTowards(fadeValue, alpha, 3f);

    }



    /**
     * Leaves the fade-in only when fadeValue equals alpha exactly, then starts the one-second hold
     * and the shake sound timer together.
     */
    private void stateFadeIn() {
        fadeIn();
        if (fadeValue == alpha) {
            waveTimer.restart();
            MusicManager.requestDefaultFade();
            this.state = STATE_RSTATS;
            shakeTimer.restart();  // reset and start 1s shake timer
        }
    }

    private void fadeOut() {
        fadeValue = (int) GeometryUtils.moveTowards(fadeValue, 0, 3f);
        // 6 is STATE_STATS_DONE, so once the overlay is fully clear the state machine goes back to
        // the counting case.
        if (fadeValue == 0) this.state = 6;
    }

    /**
     * While waveTimer runs the panel waits off-screen. After it stops, panelX lerps toward centerX
     * with factor 0.1 each frame, and once it is within 0.3 pixels the buttons are enabled and
     * counting begins. statsX is taken before the lerp, so the rows trail the panel by one frame.
     */
    private void slideInPanel() {

        if (!waveTimer.isRunning()) {
            statsX = panelX - AnimationIds.statsRowBitmap.getWidth() * 1.5f;


            panelX = GeometryUtils.lerp(panelX, centerX, 0.1f);

            if (Math.abs(panelX - centerX) < 0.3f) {
                retryButton.active = menuButton.active = true;
                this.state = STATE_STATS_DONE;
            }
        } else if (waveTimer.tick()) {
            waveTimer.stop();
        }

        // Ticked on every slide-in frame, including the hold, and stopped after firing so sound
        // 370 plays only once.
        if (shakeTimer.tick()) {
            shakeTimer.stop();

            GameEvents.playSoundSimple(370, false);
        }

    }

    /**
     * Moves the panel off to the right, toward 1.3 screen widths, with factor 0.08 and hands over
     * to STATE_FADEOUT within 0.3 pixels; as in slideInPanel, statsX lags by one frame.
     */
    private void slideOutPanel() {
        float targetX = GameManager.screenWidth * 1.3f;
        statsX = panelX - AnimationIds.statsRowBitmap.getWidth() * 1.5f;

        panelX = GeometryUtils.lerp(panelX, targetX, 0.08f);
        if (Math.abs(panelX - targetX) < 0.3f) {
            this.state = STATE_FADEOUT;
        }
    }

    /**
     * The values are not in order: STATE_STATS_DONE is 6, and the literal 6 in fadeOut and
     * animateCount is the same state.
     */
    private static final int STATE_FADEIN = 1, STATE_FADEOUT = 2, STATE_RSTATS = 3, STATE_STATS_DONE = 6, STATE_SLIDE_OUT = 4;

    /**
     * Row targets in order: refill count, accuracy truncated to int, remaining enemies plus
     * special kills, miss count, then 0 for the last two rows.
     */
    private void updateCounters() {
        // update every 3 frames
        frameCounter++;
        if (frameCounter % 3 != 0) return;

        waveValue = animateCount(0, PlayerProgress.getRefillCount(), waveValue);
        accuracyPercent = animateCount(1, (int) GameProgress.accuracy.getAccuracy(), accuracyPercent);
        enemiesKilledValue = animateCount(2, (int) (GameProgress.getRemainingEnemies() + GameProgress.getSpecialKills()), enemiesKilledValue);
        accuracyValue = animateCount(3, GameProgress.getMissCount(), accuracyValue);
        deathsValue = animateCount(4, 0, deathsValue);
        cashValue = animateCount(5, 0, cashValue);
    }

    public void drawCenteredText(PolygonSpriteBatch spriteBatch, String text, float x, float y, SpriteFont font, float scale) {
        // Calculate half the text width
        float halfTextWidth = font.getTextWidth(text) / 2 * scale;

        // Calculate text height
        float textHeight = font.getLineHeight() * scale;

        // Draw the text with alignment adjustment
        font.drawTinted(text, spriteBatch, x - halfTextWidth, y - (textHeight / 2), 255, 255, 255, 255, scale);
    }

    /**
     * The disposed flag makes a nested call during cleanup return at once; putting it back to
     * false at the end lets a later dispose run in full.
     */
    @Override
    public void dispose() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;

        // Each resource is released only if present and is then nulled, so a partly built screen
        // can still be disposed.
        if (waveTimer != null) {
            waveTimer.clearFlag();
        }
        waveTimer = null;
        if (slowTimer != null) {
            slowTimer.clearFlag();
        }
        slowTimer = null;

        if (shakeTimer != null) {
            shakeTimer.clearFlag();
        }
        shakeTimer = null;
        if (flashTimer != null) {
            flashTimer.clearFlag();
        }
        flashTimer = null;

        if (menuButton != null) {
            menuButton.dispose();
        }
        menuButton = null;

        if (retryButton != null) {
            retryButton.dispose();
        }
        retryButton = null;
        if (buttonTimer != null) {
            buttonTimer.clearFlag();
        }
        buttonTimer = null;

        if (font != null) {
            font.dispose();
        }
        font = null;
        if (fadeTimer != null) {
            fadeTimer.clearFlag();
        }
        fadeTimer = null;

        super.dispose();
        this.disposed = false;
    }

    /**
     * Raises the fade target to fully opaque for later fade-ins and sets finished.
     */
    @Override
    public void onAnimationComplete(int id) {
        alpha = 255;

        finished = true;
    }

    @Override
    public void load() {

        InputMapper.setEnabled(true);
        GameEvents.stopAllSounds();

        MusicManager.requestDefaultFade();



        GameEvents.playSoundSimple(151, false);
        menuButton.active = retryButton.active = false;

        centerX = GameManager.screenWidth / 2;
        panelX = GameManager.screenWidth * 2f;
        statsX = panelX - AnimationIds.statsRowBitmap.getWidth() * 1.5f;

        fadeValue = 0;
        state = STATE_FADEIN;
        alpha = 190;
        // Lives at zero or below are refilled from the config before the player can retry.
        if (PlayerProgress.getLives() <= 0) {
            PlayerProgress.resetLivesFromConfig();
        }
        transition = new Actor();

        // subscribe buttons to transition
        transition.addButton(menuButton);
        transition.addButton(retryButton);

        transition.setFocus(menuButton);
    }

    @Override
    public void unload() {

    }

    /**
     * Rebuilds the buttons, row layout, labels and the wave, slow and fade timers. The font loads
     * only while it is null, and a failed load is printed only with debug logging on, leaving font
     * null.
     */
    @Override
    public void onPause() {
        initialized = false;

        menuButton = FrameSprite.createFrames(222, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{AnimationIds.menuButtonBitmap, AnimationIds.menuButtonPressedBitmap});
        retryButton = FrameSprite.createFrames(2223, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{AnimationIds.retryButtonBitmap, AnimationIds.retryButtonPressedBitmap});



        try {
            if (font == null) font = new SpriteFont("fonts/white/White");
        } catch (IOException e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }

        // one extra row when the gold row is shown
        rowY = new float[GameConfigManager.goldDisabled ? 5 : 6];
        // For a 900-pixel panel the spacing is 100, so rowY[0] = H/2 - 450 + 250 = H/2 - 200, and
        // each later row adds 106.
        float rowSpacing = AnimationIds.statsPanelBitmap.getHeight() / 9;
        rowY[0] = GameManager.screenHeight / 2 - AnimationIds.statsPanelBitmap.getHeight()/2 + 2.5f * rowSpacing;
        for (int i = 1; i < rowY.length; i++) {
            rowY[i] = rowY[i - 1] + rowSpacing + 6f;
        }

        // labels has one entry per row, so with gold disabled only the first five are set.
        labels = new String[rowY.length];
        labels[0] = "NO. OF WAVES";
        labels[1] = "ACCURACY";
        labels[2] = "ENEMIES KILLED";
        labels[3] = "DEATHS";
        labels[4] = "CASH EARNED";
        if(!GameConfigManager.goldDisabled){
            labels[5] = "GOLD EARNED";
        }
        waveTimer = new CountdownTimer(1.0f);
        slowTimer = new CountdownTimer(50000.0f);
        fadeTimer = new CountdownTimer(2.0f);

    }

    /**
     * Forwards a key press to the transition. Key 118 also presses the focused button, passing its
     * getVolume() and getProgress() as the x and y that onPointerDragged hit-tests.
     */
    @Override
    public void onTouch(int type) {


        if (transition != null) {
            transition.keyDown(type);
            // 118 presses the focused button like a touch
            if (type == 118 && transition.getFocused() != null) {
                this.onPointerDragged(0, (int) transition.getFocused().getVolume(), (int) transition.getFocused().getProgress());
            }

        }
    }



    /**
     * Key-release counterpart of onTouch; the simulated onPointerUp is what runs the focused
     * button's action.
     */
    @Override
    public void setState(int eventType) {
        if (transition != null) {
            transition.keyUp(eventType);
            // 118 releases the focused button like a touch
            if (eventType == 118 && transition.getFocused() != null)
                this.onPointerUp(0, (int) transition.getFocused().getVolume(), (int) transition.getFocused().getProgress());
        }

    }

    @Override
    public void update3() {

    }

    /**
     * Draws the game world beneath the overlay that paintOverlay adds.
     */
    @Override
    public void paint2(PolygonSpriteBatch spriteBatch) {
        com.taltavik.gamemanager.LevelManager.getInstance().paintWorld(spriteBatch);
    }

    /**
     * Draws everything from panelX, statsX and the shown values, so the state methods only have to
     * move those fields.
     */
    @Override
    public void paintOverlay(PolygonSpriteBatch spriteBatch) {
// Draw black screen (full screen)
        Bitmap.drawRect(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, fadeValue);

        Bitmap.drawBitmap(spriteBatch, AnimationIds.statsPanelBitmap, panelX - AnimationIds.statsPanelBitmap.getWidth() / 2, centerY - AnimationIds.statsPanelBitmap.getHeight() / 2);


        // The title and FAILED are centred on panelX, at 42% and 32% of the panel height above the
        // screen centre, at scales 1.7 and 1.4.
        drawCenteredText(spriteBatch, LevelManager.currentMode.title, panelX, GameManager.screenHeight / 2 - AnimationIds.statsPanelBitmap.getHeight() * 0.42f, font, 1.7f);


        drawCenteredText(spriteBatch, "Failed".toUpperCase(), panelX, GameManager.screenHeight / 2 - AnimationIds.statsPanelBitmap.getHeight() * 0.32f, font, 1.4f);

        // Draw rows and labels
        for (int i = 0; i < rowY.length; i++) {
            Bitmap.drawBitmap(spriteBatch, AnimationIds.statsRowBitmap, statsX, rowY[i]);
            // Labels start 7% into each row and are vertically centred at scale 0.7.
            font.drawScaled(spriteBatch, labels[i], statsX + AnimationIds.statsRowBitmap.getWidth() * 0.07f, rowY[i] + AnimationIds.statsRowBitmap.getHeight() / 2 - (font.getLineHeight() / 2) * 0.7f, 0.7f);
        }

        // Draw right-side values
        float valX = statsX + AnimationIds.statsPanelBitmap.getWidth() * 0.5f;
        // Values sit half a panel width right of statsX at scale 1.2, centred the same way; the
        // sixth value is drawn only with gold enabled, matching rowY's length.
        font.drawScaled(spriteBatch, "" + waveValue, valX, rowY[0] + AnimationIds.statsRowBitmap.getHeight() / 2 - (font.getLineHeight() / 2) * 1.2f, 1.2f);
        font.drawScaled(spriteBatch, accuracyPercent + " %", valX, rowY[1] + AnimationIds.statsRowBitmap.getHeight() / 2 - (font.getLineHeight() / 2) * 1.2f, 1.2f);
        font.drawScaled(spriteBatch, "" + enemiesKilledValue, valX, rowY[2] + AnimationIds.statsRowBitmap.getHeight() / 2 - (font.getLineHeight() / 2) * 1.2f, 1.2f);
        font.drawScaled(spriteBatch, accuracyValue+ "", valX, rowY[3] + AnimationIds.statsRowBitmap.getHeight() / 2 - (font.getLineHeight() / 2) * 1.2f, 1.2f);
        font.drawScaled(spriteBatch, deathsValue+" ", valX, rowY[4] + AnimationIds.statsRowBitmap.getHeight() / 2 - (font.getLineHeight() / 2) * 1.2f, 1.2f);
        if(!GameConfigManager.goldDisabled)font.drawScaled(spriteBatch, cashValue+" "+ SpriteFont.separator, valX, rowY[5] + AnimationIds.statsRowBitmap.getHeight() / 2 - (font.getLineHeight() / 2) * 1.2f, 1.2f);

        // The buttons and the transition are drawn only once the panel has reached the centre, the
        // same moment the buttons become active.
        if(state==STATE_STATS_DONE){
            menuButton.draw(spriteBatch);
            retryButton.draw(spriteBatch);
            if(transition!=null) transition.paint(spriteBatch);
        }

    }

    /**
     * Keeps the time that animateCount passes to isSoundPlaying.
     */
    @Override
    public void onProgress(int id, long lastTime, float dt) {
        this.lastTime = lastTime;
    }


    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    /**
     * Menu is tested first, so where both buttons contain the point only menu reacts; each press
     * advances the button frame and plays sound 157.
     */
    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        if (menuButton.hitTest(x, y)) {

            menuButton.advanceFrame();
            GameEvents.playSoundSimple(157, false);

        } else if (retryButton.hitTest(x, y)) {
            retryButton.advanceFrame();
            GameEvents.playSoundSimple(157, false);
        }

    }

    /**
     * Menu sets pendingAction to 500 and reselects the current mode by its title; retry shows
     * player stats and leaves pendingAction as it is. Both restart buttonTimer, so start launches
     * the level half a second later, and both reset the transition.
     */
    @Override
    public void onPointerUp(int pointer, int x, int y) {
        if (menuButton.hitTest(x, y)) {

            menuButton.advanceFrame();

            pendingAction = 500;
            buttonTimer.restart();
            LevelManager.selectModeByName(LevelManager.currentMode.title);


            this.transition.reset();
        }


        else if (retryButton.hitTest(x, y)) {

            retryButton.advanceFrame();

            buttonTimer.restart();
            GameOverScreen.showPlayerStats();
            this.transition.reset();
        }

        // A button still on frame 1 is advanced again, so it leaves that frame even when the
        // release lands outside it.
        if (menuButton.frameIndex == 1) menuButton.advanceFrame();
        if (retryButton.frameIndex == 1) retryButton.advanceFrame();

    }


    /**
     * Per-frame update. The button timer comes first: when it fires it starts the level and skips
     * the rest of the frame. Otherwise collisions are checked, the current state advances and
     * tryContinueLevel runs.
     */
    @Override
    public void start() {
        if (transition != null) transition.update();
        if (buttonTimer.tick()) {
            buttonTimer.stop();
            GameConfigManager.startLevel(pendingAction);

            pendingAction = -999; // reset
            return;
        }
        CollisionManager.checkCollisions();
        switch (this.state) {
            case STATE_FADEIN:
                stateFadeIn();
                break;
            case STATE_FADEOUT:
                fadeOut();
                break;
            case STATE_RSTATS:
                slideInPanel();
                break;

            case STATE_STATS_DONE:
                // start wave counting only once when panel reaches center
                if (displayedWave == -1) displayedWave++; // start counting first wave
                // When slowTimer fires, the panel starts sliding out with sound 369; while it
                // runs, counting is paused.
                if (slowTimer.tick()) {
                    // Timer finished → move to next state
                    this.state = STATE_SLIDE_OUT;
                    GameEvents.playSoundSimple(369, false);
                }

                // Continue counting only if the slow timer is NOT running
                if (!slowTimer.isRunning()) {
                    updateCounters(); // counts one by one
                }
                break;
            case STATE_SLIDE_OUT:
                slideOutPanel();
                break;
        }

        GameProgress.tryContinueLevel();
    }

    @Override
    public void onMessage2(String message) {

    }

    /**
     * Commands, like messages in onMessage2, are ignored by this screen.
     */
    @Override
    public void onCommand(int command, int param, String[] args) {

    }
}
