/*
 * Runs the level-clear results overlay as a state machine kept in phase and advanced by each call
 * of start. A Spine animation plays first in phase 0, and its completion callback moves to phase
 * 1, which raises the dim overlay's alpha. Phase 3 then slides the stats panel from off-screen
 * right to the centre, and phase 6 counts six stat rows up one after another through
 * animateCounter, pausing on fadeTween between rows. When statsTween fires, phase 4 slides the
 * panel off to the right and phase 2 lowers the alpha, then control returns to phase 6. Panel and
 * row x positions are static fields shared by every instance and reset in load, and a hit on the
 * continue button starts countTween, whose expiry in start sets the restart flag.
 */
package app.screens;

import collision.CollisionManager;
import app.config.ValueListener;
import app.entities.SpineLoader;
import app.gameobjects.PlayerProgress;
import app.gameobjects.Wallet;
import app.mission.Actor;
import app.mission.SideMissionManager;
import app.rewards.RewardState;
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
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputMapper;

import java.io.IOException;

public class LevelClearScreen2 extends GameScreen implements ValueListener {
    /**
     * Static x of the panel centre; statsX is recomputed from it on each moving step, one and a
     * half row-bitmap widths to its left, so the rows travel with the panel.
     */
    public static float panelX;
    public static float statsX;
    public static float centerX = GameManager.screenWidth / 2;
    public static float centerY = GameManager.screenHeight / 2;
    public static Bitmap panelBitmap;
    public int freeCount;
    public int cashEarned;
    public int noOfWaves;
    public int deaths;
    /**
     * Target value for panelAlpha in phase 1; load resets it to 190, and stepPanelIn needs
     * panelAlpha to equal it exactly before it moves on.
     */
    public static int PANEL_TARGET_X = 190;
    public int accuracy;
    public int enemiesKilled;
    public SpineLoader panelAnim;
    public SpineSkeleton panelAnimator;
    public int frameCounter;
    public CountdownTimer slideInTween;
    public CountdownTimer statsTween;
    public boolean loaded;
    public long progressTime;
    public FrameSprite continueButton;
    public CountdownTimer countTween;
    public SpriteFont font;
    public CountdownTimer scoreTimer;
    /**
     * Alpha of the full-screen black rectangle drawn in paintOverlay, raised toward PANEL_TARGET_X
     * in phase 1 and lowered toward 0 in phase 2.
     */
    public int panelAlpha;
    /**
     * Top y of each of the six stat rows, computed in onPause from the panel bitmap height.
     */
    public float[] rowY;
    public String[] rowLabels;
    /**
     * Step read by start and paintOverlay: 0 opening animation, 1 dim in, 3 panel in, 6 counting
     * or waiting, 4 panel out, 2 dim out.
     */
    public int phase;
    public CountdownTimer panelTween;
    public CountdownTimer fadeTween;
    public int waveIndex = -999;
    public boolean finished = false;
    /**
     * Index of the counter now counting up: -1 until phase 6 first runs, then 0 to 5, and 6 once
     * every row is done; higher indices show 0 and lower ones their target.
     */
    public int nextWave;

    public LevelClearScreen2(int id, GameView parent) {
        super(id, parent);
        
        // These timers are created once here; onPause builds the others, and countTween sets the
        // delay between releasing continue and the restart flag being set in start.
        this.panelTween = new CountdownTimer(1.0f);
        this.fadeTween = new CountdownTimer(1.0f);
        this.countTween = new CountdownTimer(0.5f);
        
        // -1 holds every counter at 0 until phase 6 first runs and moves it to 0.
        this.nextWave = -1;
        AnimationIds.loadLevelClearScreen();
        // onPause builds the continue button, font, row layout, animator and the other timers, so
        // it must run before load, which uses the button and animator.
        this.onPause();
        GameEvents.loadVictorySounds();
    }
    
    /**
     * Disposes the shared static panel bitmap if present and clears the field, so a second call
     * does nothing.
     */
    public static void releaseBitmap() {
        Bitmap bitmap = LevelClearScreen2.panelBitmap;
        if (bitmap != null) {
            bitmap.dispose();
        }
        LevelClearScreen2.panelBitmap = null;
    }
    
    /**
     * Advances one stat counter and returns its new shown value; n is the counter's index, n2 its
     * target and n3 its current value. Only the counter whose index equals nextWave moves; each
     * finished counter advances nextWave and starts fadeTween, and while that runs every call
     * returns its current value unchanged, which gives a pause between rows.
     */
    private int animateCounter(final int n, final int n2, final int n3) {
        if (this.fadeTween.isRunning()) {
            if (this.fadeTween.tick()) {
                this.fadeTween.stop();
            }
            return n3;
        }
        if (n == this.nextWave) {
            // Moves the shown value toward the target with GeometryUtils.lerp at factor 0.8,
            // rounded up with Math.ceil; once the result reaches or passes the target, the counter
            // finishes.
            final int n4 = (int) Math.ceil(GeometryUtils.lerp(n3, n2, 0.8f));
            if (n4 >= n2) {
            	if ( n == 7) {
	                if (!this.statsTween.isRunning() && this.phase == 6) {
		                this.statsTween.restart();
	                }
            	}
                // Hands counting to the next index, stops sound 367, which plays while counting,
                // plays 368 and starts fadeTween as the pause before the next row.
                ++this.nextWave;
                GameEvents.stopSound(367);
                GameEvents.playSoundSimple(368, false);
                this.fadeTween.restart();
                return n2;
            }
            // Starts sound 367 only when it is not already playing, checked against the
            // progressTime reported by onProgress.
            if (!GameEvents.isSoundPlaying(367, this.progressTime)) {
                GameEvents.playSoundAsyncDefault(367, true, this);
            }
            return n4;
        }
        else {
            // Counters not reached yet show 0, and those already finished show their full target.
            if (n > this.nextWave) {
                return 0;
            }
            return n2;
        }
    }
    
    /**
     * Moves panelAlpha toward PANEL_TARGET_X with a step of 3 through GeometryUtils.moveTowards,
     * cast back to int.
     */
    private void slideInPanel() {
        this.panelAlpha = (int)GeometryUtils.moveTowards((float)this.panelAlpha, (float)LevelClearScreen2.PANEL_TARGET_X, 3.0f);
    }
    
    /**
     * Phase 1: once the alpha equals the target, starts slideInTween as a wait before the panel
     * moves, fades the music, restarts panelTween and enters phase 3.
     */
    private void stepPanelIn() {
        this.slideInPanel();
        if (this.panelAlpha == LevelClearScreen2.PANEL_TARGET_X) {
            this.slideInTween.restart();
            MusicManager.requestDefaultFade();
            this.phase = 3;
            this.panelTween.restart();
        }
    }
    
    /**
     * Phase 2: lowers the alpha toward 0 with step 3 and returns to phase 6 when it reaches 0.
     */
    private void stepPanelOut() {
        if ((this.panelAlpha = (int)GeometryUtils.moveTowards((float)this.panelAlpha, 0.0f, 3.0f)) == 0) {
            this.phase = 6;
        }
    }
    
    /**
     * Phase 3: waits until slideInTween is no longer running, then moves panelX toward centerX
     * with lerp factor 0.1. statsX is taken from the previous panelX first; for example, panelX
     * 1000 and a row bitmap 200 wide give statsX 700. Within 0.3 of centre the continue button is
     * activated and phase 6 begins.
     */
    private void stepStatsIn() {
        if (!this.slideInTween.isRunning()) {
            LevelClearScreen2.statsX = LevelClearScreen2.panelX - AnimationIds.statsRowBitmap.getWidth() * 1.5f;
            LevelClearScreen2.panelX = GeometryUtils.lerp(LevelClearScreen2.panelX, (float)LevelClearScreen2.centerX, 0.1f);
            if (Math.abs(LevelClearScreen2.panelX - LevelClearScreen2.centerX) < 0.3f) {
                this.continueButton.active = true;
                this.phase = 6;
            }
        }
        else if (this.slideInTween.tick()) {
            this.slideInTween.stop();
        }
        // panelTween, restarted together with slideInTween, plays sound 370 when it expires and is
        // then stopped.
        if (this.panelTween.tick()) {
            this.panelTween.stop();
            GameEvents.playSoundSimple(370, false);
        }
    }
    
    /**
     * Phase 4: moves the panel toward 1.3 screen widths, past the right edge, with lerp factor
     * 0.08; within 0.3 of that x, phase 2 starts lowering the dim alpha.
     */
    private void slideStatsRight() {
        LevelClearScreen2.statsX = LevelClearScreen2.panelX - AnimationIds.statsRowBitmap.getWidth() * 1.5f;
        LevelClearScreen2.panelX = GeometryUtils.lerp(LevelClearScreen2.panelX, (float)(GameManager.screenWidth * 1.3f), 0.08f);
        if (Math.abs(LevelClearScreen2.panelX - GameManager.screenWidth * 1.3f) < 0.3f) {
            this.phase = 2;
        }
    }
    
    /**
     * Runs the six counters in row order, each index matching the row it is drawn on in
     * paintOverlay. Index 0 targets the refill count, 1 the accuracy cut to int, 2 remaining
     * enemies plus special kills, 3 the miss count, 4 the mission cash and 5 the mission gold.
     */
    private void updateStats() {
        ++this.frameCounter;
        this.accuracy = this.animateCounter(0, PlayerProgress.getRefillCount(), this.accuracy);
        this.enemiesKilled = this.animateCounter(1, (int)GameProgress.accuracy.getAccuracy(), this.enemiesKilled);
        this.cashEarned = this.animateCounter(2, (int)(GameProgress.getRemainingEnemies() + GameProgress.getSpecialKills()), this.cashEarned);
        this.deaths = this.animateCounter(3, GameProgress.getMissCount(), this.deaths);
        this.noOfWaves = this.animateCounter(4, (int)SideMissionManager.progress.currentMission.cash, this.noOfWaves);
        this.freeCount = this.animateCounter(5, (int)SideMissionManager.progress.currentMission.gold, this.freeCount);
    }
    
    /**
     * Draws s centred on (n, n2), in untinted white. The x is reduced by half the text width and
     * the y by half the line height, each multiplied by the scale n3.
     */
    public void drawCentered(final PolygonSpriteBatch polygonSpriteBatch, final String s, float n, final float n2, final SpriteFont spriteFont, final float n3) {
        n -= spriteFont.getTextWidth(s) / 2 * n3;
        spriteFont.drawTinted(s, polygonSpriteBatch,n, n2 - spriteFont.getLineHeight() * n3 / 2.0f, 255, 255, 255, 255, n3);
    }
    
    @Override
    public void dispose() {
        // finished is true only while dispose runs, so a nested call returns at once; it is
        // cleared at the end so a later dispose releases resources again.
        if (this.finished) {
            return;
        }
        this.finished = true;
        if (this.slideInTween != null) {
            this.slideInTween.clearFlag();
        }
        this.slideInTween = null;
        if (this.statsTween != null) {
            this.statsTween.clearFlag();
        }
        this.statsTween = null;
        if (this.panelTween != null) {
            this.panelTween.clearFlag();
        }
        this.panelTween = null;
        if (this.fadeTween != null) {
            this.fadeTween.clearFlag();
        }
        this.fadeTween = null;
        if (this.continueButton != null) {
            this.continueButton.dispose();
        }
        this.continueButton = null;
        if (this.countTween != null) {
            this.countTween.clearFlag();
        }
        this.countTween = null;
        if (this.font != null) {
            this.font.dispose();
        }
        this.font = null;
        if (this.scoreTimer != null) {
            this.scoreTimer.clearFlag();
        }
        this.scoreTimer = null;
        if (this.panelAnimator != null) {
            this.panelAnimator.dispose();
        }
        this.panelAnimator = null;
        if (this.panelAnim != null) {
            this.panelAnim.dispose();
        }
        this.panelAnim = null;
        // The parent's dispose runs only after this class's own resources are released.
        super.dispose();
        this.finished = false;
    }
    
    @Override
    public void onAnimationComplete(final int n) {
        // Any completion callback, whatever its id, moves to phase 1 and starts the dim-in after
        // the opening animation.
        this.phase = 1;
    }
    
    @Override
    public void load() {
        InputMapper.setActive(true);
        GameEvents.stopAllSounds();
        MusicManager.requestDefaultFade();
        // The button stays inactive until the panel reaches the centre in phase 3.
        this.continueButton.active = false;
        LevelClearScreen2.centerX = GameManager.screenWidth / 2;
        // Starts the panel at twice the screen width, off the right edge, with the rows one and a
        // half row widths to its left.
        LevelClearScreen2.statsX = (LevelClearScreen2.panelX = GameManager.screenWidth * 2);
        LevelClearScreen2.statsX -= AnimationIds.statsRowBitmap.getWidth() * 1.5f;
        this.panelAlpha = 0;
        this.phase = 0;
        LevelClearScreen2.PANEL_TARGET_X = 190;
        // Plays the mission-clear animation shown in phase 0; its completion moves to phase 1.
        this.panelAnimator.setAnimation(LevelClearScreen.MISSION_CLEAR_ID, 1);
        RewardState progress = SideMissionManager.progress;
        // Each call of load records the current mission as a reward and credits its cash (type 1)
        // and gold (type 0) to the wallet, so load must run once per clear.
        progress.rewards.add(progress.currentMission);
        Wallet.addCurrency(SideMissionManager.progress.currentMission.cash, 1);
        Wallet.addCurrency(SideMissionManager.progress.currentMission.gold, 0);
        // New focus container holding only the continue button; it takes key input and is drawn in
        // phase 6.
        this.transition = new Actor();
        this.transition.addButton(this.continueButton);
        this.transition.setFocus(this.continueButton);
    }
    
    @Override
    public void unload() {
    }
    
    @Override
    public void onPause() {
        this.loaded = false;
        // Rebuilt on every onPause at 90% of screen width and height, with up and down frames.
        this.continueButton = FrameSprite.createFrames(2223, (int)(GameManager.screenWidth * 0.9f), (int)(GameManager.screenHeight * 0.9f), new Bitmap[] { AnimationIds.continueButtonUp, AnimationIds.continueButtonDown });
        try {
            // The font is loaded once; a failed load is logged only with debug logging on and
            // leaves font null.
            if (this.font == null) {
                this.font = new SpriteFont("fonts/white/White");
            }
        }
        catch (IOException ex) {
            if (GameConfigManager.debugLogging) {
                ex.printStackTrace();
            }
        }
        this.rowY = new float[6];
        // Row unit i is the panel height divided by 11 in integer division. The first row sits 3.5
        // units below the panel's top, and each further row adds one unit plus 7. For example, a
        // panel 440 high on a screen 800 high gives i 40, rowY[0] 400 - 220 + 140 = 320, then 367,
        // 414 and so on.
        int i = AnimationIds.statsPanelBitmap.getHeight() / 11;
        this.rowY[0] = GameManager.screenHeight / 2 - AnimationIds.statsPanelBitmap.getHeight() / 2 + 3.5f * i;
        int n = 1;
        while (true) {
            final float[] rowY = this.rowY;
            if (n >= rowY.length) {
                break;
            }
            rowY[n] = rowY[n - 1] + i + 7.0f;
            ++n;
        }
        // The Spine data is loaded once and kept; the skeleton is rebuilt on each call with this
        // screen as its listener.
        if (this.panelAnim == null) {
            this.panelAnim = new SpineLoader("Images/GUI/LevelClearScreen/missionClearAnim", 1.0f);
        }
        this.panelAnimator = new SpineSkeleton(this, this.panelAnim);
        (this.rowLabels = new String[6])[0] = "NO. OF WAVES";
        this.rowLabels[1] = "ACCURACY";
        this.rowLabels[2] = "ENEMIES KILLED";
        this.rowLabels[3] = "DEATHS";
        this.rowLabels[4] = "CASH EARNED";
        // With ads disabled the sixth label stays null, and paintOverlay skips that row and its
        // value.
        if (!GameConfigManager.adsDisabled) {
            this.rowLabels[5] = "GOLD EARNED";
        }
        this.slideInTween = new CountdownTimer(1.0f);
        // statsTween decides when counting gives way to phase 4; its expiry is checked in phase 6.
        this.statsTween = new CountdownTimer(50000.0f);
        this.scoreTimer = new CountdownTimer(2.0f);
    }
    
    @Override
    public void onTouch(final int n) {
        // Forwards key presses to the focus container. Key code 118 on a focused element is
        // replayed as a pointer drag at the coordinates returned by that element's getVolume and
        // getProgress, so a key presses the continue button like a touch.
        if (this.transition != null) {
            this.transition.keyDown(n);
            if (n == 118 && this.transition.getFocused() != null) {
                this.onPointerDragged(0, (int)this.transition.getFocused().getVolume(), (int)this.transition.getFocused().getProgress());
            }
        }
    }
    
    @Override
    public void setState(final int n) {
        // Mirrors onTouch for key release: key 118 is replayed as a pointer release, which
        // activates the continue button.
        if (this.transition != null) {
            this.transition.keyUp(n);
            if (n == 118 && this.transition.getFocused() != null) {
                this.onPointerUp(0, (int)this.transition.getFocused().getVolume(), (int)this.transition.getFocused().getProgress());
            }
        }
    }
    
    @Override
    public void onCommand(final int n, final int n2, final String[] array) {
    }
    
    @Override
    public void onTrackChanged(final int n, final int n2) {
        if (this.transition != null) {
            this.transition.resize(n, n2);
        }
    }
    
    @Override
    public void onProgress(final int n, final long progressTime, final float n2) {
        // Keeps the latest reported time for the sound check in animateCounter.
        this.progressTime = progressTime;
    }
    
    @Override
    public void update3() {
    }
    
    @Override
    public void paint2(final PolygonSpriteBatch polygonSpriteBatch) {
        LevelManager.getInstance().paintWorld(polygonSpriteBatch);
    }
    
    @Override
    public void paintOverlay(final PolygonSpriteBatch polygonSpriteBatch) {
        // The Spine animation is drawn only in phase 0; after that the panel and rows fill the
        // screen.
        if (this.phase == 0) {
            SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.panelAnimator.skeleton);
        }
        // Full-screen black rectangle with panelAlpha as its alpha argument, so phases 1 and 2
        // fade it.
        Bitmap.drawRect(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, this.panelAlpha);
        Bitmap.drawBitmap(polygonSpriteBatch, AnimationIds.statsPanelBitmap, LevelClearScreen2.panelX - AnimationIds.statsPanelBitmap.getWidth() / 2, LevelClearScreen2.centerY - AnimationIds.statsPanelBitmap.getHeight() / 2);
        this.drawCentered(polygonSpriteBatch, com.taltavik.newgameproject.LevelManager.currentLevel.name, LevelClearScreen2.panelX, GameManager.screenHeight / 2 - AnimationIds.statsPanelBitmap.getHeight() * 0.42f, this.font, 1.7f);
        this.drawCentered(polygonSpriteBatch, "Success".toUpperCase(), LevelClearScreen2.panelX, GameManager.screenHeight / 2 - AnimationIds.statsPanelBitmap.getHeight() * 0.32f, this.font, 1.4f);
        for (int i = 0; i < this.rowY.length; ++i) {
            // With ads disabled the last row, gold, is not drawn.
            if (!GameConfigManager.adsDisabled || i != this.rowY.length - 1) {
                Bitmap.drawBitmap(polygonSpriteBatch, AnimationIds.statsRowBitmap, LevelClearScreen2.statsX, this.rowY[i]);
                this.font.drawScaled(polygonSpriteBatch, this.rowLabels[i], LevelClearScreen2.statsX + AnimationIds.statsRowBitmap.getWidth() * 0.07f, this.rowY[i] + AnimationIds.statsRowBitmap.getHeight() / 2 - this.font.getLineHeight() / 2 * 0.7f, 0.7f);
            }
        }
        // Value column x, offset from statsX by half the panel bitmap's width rather than the row
        // bitmap's.
        final float n = LevelClearScreen2.statsX + AnimationIds.statsPanelBitmap.getWidth() * 0.5f;
        this.font.drawScaled(polygonSpriteBatch, new StringBuilder().append("").append(this.accuracy).toString(), n, this.rowY[0] + AnimationIds.statsRowBitmap.getHeight() / 2 - this.font.getLineHeight() / 2 * 1.2f, 1.2f);
        // Counter index 1 is drawn as a percentage.
        this.font.drawScaled(polygonSpriteBatch, new StringBuilder().append(this.enemiesKilled).append(" ").append("%").toString(), n, this.rowY[1] + AnimationIds.statsRowBitmap.getHeight() / 2 - this.font.getLineHeight() / 2 * 1.2f, 1.2f);
        this.font.drawScaled(polygonSpriteBatch, new StringBuilder().append("").append(this.cashEarned).toString(), n, this.rowY[2] + AnimationIds.statsRowBitmap.getHeight() / 2 - this.font.getLineHeight() / 2 * 1.2f, 1.2f);
        this.font.drawScaled(polygonSpriteBatch, new StringBuilder().append("").append(this.deaths).toString(), n, this.rowY[3] + AnimationIds.statsRowBitmap.getHeight() / 2 - this.font.getLineHeight() / 2 * 1.2f, 1.2f);
        this.font.drawScaled(polygonSpriteBatch, this.noOfWaves + " ", n, this.rowY[4] + AnimationIds.statsRowBitmap.getHeight() / 2 - this.font.getLineHeight() / 2 * 1.2f, 1.2f);
        if (!GameConfigManager.adsDisabled) {
            this.font.drawScaled(polygonSpriteBatch, this.freeCount + " " + SpriteFont.separator, n, this.rowY[5] + AnimationIds.statsRowBitmap.getHeight() / 2 - this.font.getLineHeight() / 2 * 1.2f, 1.2f);
        }
        // The continue button and the focus highlight show only in phase 6.
        if (this.phase == 6) {
            this.continueButton.draw(polygonSpriteBatch);
        }
        if (this.transition != null && this.phase == 6) {
            this.transition.paint(polygonSpriteBatch);
        }
    }
    
    @Override
    public void onPointerDown(final int n, final int n2, final int n3) {
    }
    
    @Override
    public void onPointerDragged(final int n, final int n2, final int n3) {
        // Pressing over the button shows its next frame and plays sound 157.
        if (this.continueButton.hitTest(n2, n3)) {
            this.continueButton.advanceFrame();
            GameEvents.playSoundSimple(157, false);
        }
    }
    
    @Override
    public void onPointerUp(final int n, final int n2, final int n3) {
        // Releasing over the button starts countTween, shows the player stats and resets the focus
        // container; the restart itself waits until countTween expires in start.
        if (this.continueButton.hitTest(n2, n3)) {
            this.continueButton.advanceFrame();
            this.countTween.restart();
            GameOverScreen.showPlayerStats();
            this.transition.reset();
        }
    }
    
    @Override
    public void start() {
        if (this.transition != null) {
            this.transition.update();
        }
        // When countTween expires the restart flag is set, and the rest of the call, including
        // collisions and phase work, is skipped.
        if (this.countTween.tick()) {
            this.countTween.stop();
            LevelClearScreen.setRestartFlag();
            this.waveIndex = -999;
            return;
        }
        // Collisions are checked on every call in all phases.
        CollisionManager.checkCollisions();
        switch (this.phase) {

            case 0: {
                this.panelAnimator.skeleton.setX(GameManager.screenWidth / 2);
                this.panelAnimator.skeleton.setY(GameManager.screenHeight / 2);
                this.panelAnimator.update();
                break;
            }
            case 1: {
                this.stepPanelIn();
                break;
            }
            case 2: {
                this.stepPanelOut();
                break;
            }
            case 3: {
                this.stepStatsIn();
                break;
            }
            case 4: {
                this.slideStatsRight();
                break;
            }
            case 6: {
                // Enters counting once: -1 becomes 0 so that animateCounter starts on row 0.
                if (this.nextWave == -1) {
                    ++this.nextWave;
                }
                // When statsTween expires the panel starts leaving in phase 4.
                if (this.statsTween.tick()) {
                    this.phase = 4;
                    GameEvents.playSoundSimple(369, false);
                }
                // Counters advance only on calls where statsTween reports it is not running.
                if (!this.statsTween.isRunning()) {
                    this.updateStats();
                    break;
                }
                break;
            }
        }
        // Runs after the phase step on every call not ended by countTween.
        GameProgress.tryContinueLevel();
    }
    
    @Override
    public void onMessage2(final String s) {
    }
}
