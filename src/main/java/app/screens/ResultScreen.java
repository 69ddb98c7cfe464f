/*
 * Shows the end-of-level results over the paused game world: a darkening overlay, a stats panel
 * that slides in, counters that count up row by row, and retry and menu buttons. start() runs a
 * state machine once per frame: 1 fades the overlay in, 3 slides the panel to the centre, 6 shows
 * the buttons and animates the counters, 4 slides the panel out, and 2 fades the overlay back
 * down. The constructor calls onPause() to build the buttons, font, row layout and timers; load()
 * must run after it to reset positions and state and to set up the button focus Actor. Key and
 * pointer input both end in onPointerUp(), which arms actionTimer so that start() later calls
 * GameConfigManager.startLevel with pendingAction.
 */
package app.screens;

import app.config.ValueListener;
import app.gameobjects.PlayerProgress;
import app.shop.TimeFormat;
import app.mission.Actor;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import collision.CollisionManager;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputMapper;

import java.io.IOException;

public class ResultScreen extends GameScreen implements ValueListener {

    /**
     * Horizontal centre of the stats panel; load() parks it at twice the screen width so the panel
     * starts off-screen to the right.
     */
    public static float panelX;
    /**
     * Left edge of the stat rows, recomputed as panelX minus 1.5 row widths on every slide step so
     * the rows move with the panel.
     */
    public static float statsX;
    public static float centerX = GameManager.screenWidth / 2;
    public static float centerY = GameManager.screenHeight / 2;
    /**
     * Overlay opacity at which the fade-in stops; load() sets it to 190 and onAnimationComplete()
     * raises it to 255.
     */
    public static int alpha = 255;
    public static Bitmap background;
    /**
     * Last timestamp reported through onProgress(), passed to the sound-playing check while the
     * counters run.
     */
    public long timeStamp;
    public float[] rowY;
    public String[] labels;
    public boolean exitRequested, loaded;
    public int state;
    public FrameSprite leftButton, rightButton;
    public SpriteFont font;
    /**
     * Level number handed to startLevel when actionTimer fires; -999 means none has been chosen.
     */
    public int pendingAction;
    public int cashAtStart, accuracyCount, deathCount, cashCount, goldCount;
    public CountdownTimer slideTimer, resetTimer, pressTimer, actionTimer,cashTimer;
    public CountdownTimer fadeTimer;
    /**
     * Set while dispose() runs, so a nested call returns at once.
     */
    public boolean disposing13;
    public int fadeValue;
    /**
     * Index of the counter row that is counting up; it stays -1 until state 6 is first reached.
     */
    public int animStep;
    public int frameCounter;
    public int timeValue;

    /**
     * Frees the shared background bitmap and clears the reference, so a second call does nothing.
     */
    public static void releaseBackground() {
        if (background != null) {
            background.dispose();
        }
        background = null;
    }

    /**
     * Loads the level-clear art before calling onPause(), because onPause() reads those bitmaps to
     * build the buttons and the row layout.
     */
    public ResultScreen(int id, GameView view) {
        super(id, view);
        pendingAction = -999;
        pressTimer = new CountdownTimer(1);
        resetTimer = new CountdownTimer(1);
        disposing13 = false;
        actionTimer = new CountdownTimer(0.5f);
        animStep = -1;
        AnimationIds.loadLevelClearScreen();
        onPause();
        GameEvents.loadIncrementingSound();
    }

    /**
     * Centres the text on centerX and y, scaling its measured width and line height by the same
     * factor as the glyphs.
     */
    public void drawCentered(PolygonSpriteBatch polygonSpriteBatch, String text, float centerX, float y, SpriteFont font, float scale) {
        font.drawTinted(text, polygonSpriteBatch, centerX - font.getTextWidth(text) / 2 * scale, y - font.getLineHeight() * scale / 2, 255, 255, 255, 255, scale);
    }

    /**
     * Returns the value a counter row should show this frame. While resetTimer runs as a pause
     * between rows, every row keeps its previous value. The row whose index equals animStep steps
     * toward its target with a looping sound. When it reaches the target, the value is clamped,
     * animStep moves on, the loop stops, a finish sound plays and the pause restarts. For example,
     * with animStep 2, rows 0 and 1 show their targets, row 2 counts, and rows 3 and 4 show 0.
     */
    public final int animateValue(int index, int targetValue, int previousValue) {
        if (resetTimer.isRunning()) {
            if (resetTimer.tick()) {
                resetTimer.stop();
            }
            return previousValue;
        }
        if (index == animStep) {
            int newValue = (int) Math.ceil(GeometryUtils.lerp(previousValue, targetValue, 0.8f));
            if (newValue >= targetValue) {
                newValue = targetValue;
                if(index==6 && !cashTimer.isRunning() && state ==6)
                {
                    cashTimer.restart();
                }
                animStep++;
                GameEvents.stopSound(367);
                GameEvents.playSoundSimple(368, false);
                resetTimer.restart();
            } else {
                if (!GameEvents.isSoundPlaying(367,timeStamp))
                    GameEvents.playSoundAsyncDefault(367, true, this);
            }
            return newValue;
        } else if (index > animStep) {
            return 0;
        }
        return targetValue;
    }

    /**
     * Moves the overlay opacity 3 units per call toward alpha; the int cast keeps fadeValue a
     * whole number for the equality test in stateFadeIn().
     */
    public final void fadeUp() {
        fadeValue = (int) GeometryUtils.moveTowards(fadeValue, alpha, 3f);
    }

    /**
     * Once the overlay reaches alpha, arms fadeTimer as a hold before the slide and pressTimer for
     * a delayed sound, then switches to state 3.
     */
    public final void stateFadeIn() {
        fadeUp();
        if (fadeValue == alpha) {
            fadeTimer.restart();
            MusicManager.requestDefaultFade();
            state = 3;
            pressTimer.restart();
        }
    }

    public final void fadeDown() {
        fadeValue = (int) GeometryUtils.moveTowards(fadeValue, 0, 3f);
        if (fadeValue == 0) {
            state = 6;
        }
    }

    /**
     * While fadeTimer runs, the panel waits. After that, panelX moves 10% of the remaining
     * distance toward centerX on each call; once it is within 0.3 pixels, both buttons are enabled
     * and state 6 begins.
     */
    public final void slideIn() {
        if (!fadeTimer.isRunning()) {
            // statsX is taken from panelX before this call's move, so the rows trail the panel by
            // one step.
            statsX = panelX - AnimationIds.statsRowBitmap.getWidth() * 1.5f;
            panelX = GeometryUtils.lerp(panelX, centerX, 0.1f);
            float MIN_X = 0.3f;
            if (Math.abs(panelX - centerX) < MIN_X) {
                leftButton.active = rightButton.active = true;
                state = 6;
            }
        } else if (fadeTimer.tick()) {
            fadeTimer.stop();
        }
        // pressTimer plays its sound once when it fires, and is stopped so the sound does not
        // repeat.
        if (pressTimer.tick()) {
            pressTimer.stop();
            GameEvents.playSoundSimple(370, false);
        }
    }

    /**
     * Eases the panel 8% per call toward 1.3 screen widths, past the right edge; once it is within
     * 0.3 pixels, state 2 begins the fade-out.
     */
    public final void slideOut() {
            statsX = panelX - AnimationIds.statsRowBitmap.getWidth() * 1.5f;
            panelX = GeometryUtils.lerp(panelX, GameManager.screenWidth * 1.3f, 0.08f);
            float MIN_X = 0.3f;
            if (Math.abs(panelX - GameManager.screenWidth * 1.3f) < MIN_X) {
                state = 2;
            }
    }

    /**
     * Advances the five counters only when frameCounter reaches a multiple of three (3, 6, 9 and
     * so on). Targets come from game progress, from the timer value captured in load(), or are 0
     * for cash and gold.
     */
    public final void updateCounters() {
        frameCounter++;
        if (frameCounter % 3 != 0)
            return;
        accuracyCount = animateValue(0, (int) GameProgress.accuracy.getAccuracy(), accuracyCount);
        deathCount = animateValue(1, GameProgress.getMissCount(), deathCount);
        timeValue = animateValue(2, cashAtStart, timeValue);
        cashCount = animateValue(3, 0, cashCount);
        goldCount= animateValue(4,0,goldCount);
    }

    /**
     * Stops and drops every timer, then disposes the buttons, the font and the base screen. The
     * guard is cleared at the end, so a later call runs again, and the null checks let it pass
     * over the already-cleared fields.
     */
    @Override
    public void dispose() {
        if (disposing13)
            return;
        disposing13 = true;

        if (fadeTimer != null)
            fadeTimer.clearFlag();
        fadeTimer = null;
        if (cashTimer != null)
            cashTimer.clearFlag();
        cashTimer = null;
        if (pressTimer != null)
            pressTimer.clearFlag();
        pressTimer = null;
        if (resetTimer != null)
            resetTimer.clearFlag();
        resetTimer = null;
        if(leftButton!=null)
            leftButton.dispose();
        leftButton = null;
        if(rightButton!=null)
            rightButton.dispose();
        rightButton = null;
        if (actionTimer != null)
            actionTimer.clearFlag();
        actionTimer = null;
        if(font!=null)
            font.dispose();
        font=null;

        if (slideTimer != null)
            slideTimer.clearFlag();
        slideTimer = null;

        super.dispose();
        disposing13 = false;
    }

    @Override
    public void onAnimationComplete(int animationId) {
        alpha = 255;
        exitRequested = true;
    }

    /**
     * Captures the timer value shown as time lapsed and silences sounds. It disables the buttons
     * until the panel has slid in, parks the panel off-screen, and starts state 1 with an overlay
     * target of 190. Lives at zero or below are refilled from config. A new Actor gives keyboard
     * focus over both buttons, starting on retry.
     */
    @Override
    public void load() {
        InputMapper.setEnabled(true);
        cashAtStart = GameProgress.getTimerValue();

        GameEvents.stopAllSounds();
        MusicManager.requestDefaultFade();
        GameEvents.playSoundSimple(151, false);
        leftButton.active = rightButton.active = false;
        centerX = GameManager.screenWidth / 2;
        panelX = GameManager.screenWidth * 2.0f;
        statsX = panelX - AnimationIds.statsRowBitmap.getWidth() * 1.5f;
        fadeValue = 0;
        state = 1;
        alpha = 190;
        if(PlayerProgress.getLives() <=0)
            PlayerProgress.resetLivesFromConfig();

        transition = new Actor();
        transition.addButton(leftButton);
        transition.addButton(rightButton);
        transition.setFocus(leftButton);
    }

    @Override
    public void unload() {
    }

    /**
     * Rebuilds both buttons at 10% and 90% of the width near the bottom, loads the font only once,
     * lays out five rows and creates fresh timers.
     */
    @Override
    public void onPause() {
        loaded = false;
        leftButton = FrameSprite.createFrames(222, (int) (GameManager.screenWidth * 0.10f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{AnimationIds.retryButtonBitmap, AnimationIds.retryButtonPressedBitmap});
        rightButton = FrameSprite.createFrames(2223, (int) (GameManager.screenWidth * 0.90f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{AnimationIds.menuButtonBitmap, AnimationIds.menuButtonPressedBitmap});
        try {
            if (font == null) {
                font = new SpriteFont("fonts/white/White");
            }
        } catch (IOException e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
        int numRows = 5;
        rowY = new float[numRows];
        int padding = 6;
        // The panel height is split into eight units. With a 400-pixel panel on a 720-pixel
        // screen, rowHeight is 50, row 0 sits at 360 - 200 + 125 = 285, and each later row is 56
        // pixels lower.
        int rowHeight = AnimationIds.statsPanelBitmap.getHeight() / (numRows + 3);
        // top row
        this.rowY[0] = GameManager.screenHeight / 2-AnimationIds.statsPanelBitmap.getHeight()/2 + rowHeight * 2.5f;
        for (int i = 1; i < this.rowY.length; i += 1) {
            this.rowY[i] = this.rowY[i - 1] + rowHeight + padding;
        }
        // The last label stays null when gold is disabled; paintOverlay() skips that row in that
        // case.
        labels = new String[]{"ACCURACY", "DEATHS", "TIME LAPSED","CASH EARNED", null};
        if(!GameConfigManager.goldDisabled)
            labels[labels.length-1]="GOLD EARNED";
        fadeTimer = new CountdownTimer(1f);
        cashTimer = new CountdownTimer(50000);
        slideTimer=new CountdownTimer(2);
    }

    /**
     * Forwards the key press to the focus Actor; the focused button's getVolume() and
     * getProgress() values serve as the press position.
     */
    @Override
    public void onTouch(int message) {
        if (this.transition != null) {
            this.transition.keyDown(message);
            // key 118 acts as a press on the selected button
            if (message == 118) {
                if (this.transition.getFocused() != null) {
                    this.onPointerDown(0, (int) this.transition.getFocused().getVolume(), (int) this.transition.getFocused().getProgress());
                }
            }
        }

    }

    /**
     * Release counterpart of onTouch(): forwards the key-up, and key 118 releases the focused
     * button through onPointerUp().
     */
    @Override
    public void setState(int i) {
        if (this.transition != null) {
            this.transition.keyUp(i);
            if (i == 118) {
                if (this.transition.getFocused() != null) {
                    this.onPointerUp(0, (int) this.transition.getFocused().getVolume(), (int) this.transition.getFocused().getProgress());
                }
            }
        }
    }

    @Override
    public void onTrackChanged(int i, int i1) {
        if (this.transition != null) {
            this.transition.resize(i, i1);
        }
    }

    @Override
    public void update3() {

    }

    /**
     * Draws the level world beneath the overlay, so the results appear over the stopped game.
     */
    @Override
    public void paint2(PolygonSpriteBatch polygonSpriteBatch) {
        com.taltavik.gamemanager.LevelManager.getInstance().paintWorld(polygonSpriteBatch);
    }

    /**
     * Draws in order: the black overlay at fadeValue opacity, the panel with the mode title and
     * the FAILED heading, the row bitmaps and labels, the values half a panel width to the right
     * of statsX, and the buttons only in state 6.
     */
    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawRect(polygonSpriteBatch,0,0,GameManager.screenWidth,GameManager.screenHeight,0,0,0,fadeValue);

        Bitmap.drawBitmap(polygonSpriteBatch, AnimationIds.statsPanelBitmap, panelX - AnimationIds.statsPanelBitmap.getWidth() / 2, centerY - AnimationIds.statsPanelBitmap.getHeight() / 2);
        drawCentered(polygonSpriteBatch, LevelManager.currentMode.title, panelX, GameManager.screenHeight / 2 - AnimationIds.statsPanelBitmap.getHeight() *0.42f, font, 1.7f);
        drawCentered(polygonSpriteBatch, "Failed".toUpperCase(), panelX, GameManager.screenHeight / 2 - AnimationIds.statsPanelBitmap.getHeight() * 0.32f, font, 1.4f);
        for (int i = 0; i < this.rowY.length; i++) {
            // Leaving out the gold row when gold is disabled also keeps its null label from being
            // drawn.
            if(!(GameConfigManager.goldDisabled && i==this.rowY.length-1)) {
            Bitmap.drawBitmap(polygonSpriteBatch, AnimationIds.statsRowBitmap, statsX, this.rowY[i]);
            font.drawScaled(polygonSpriteBatch, this.labels[i], statsX + AnimationIds.statsRowBitmap.getWidth() * 0.07f, this.rowY[i] + ((AnimationIds.statsRowBitmap.getHeight() / 2) - (font.getLineHeight() / 2) * 0.7f), 0.7f);
            }
        }
        float x = statsX + AnimationIds.statsPanelBitmap.getWidth() * 0.5f;
        font.drawScaled(polygonSpriteBatch, accuracyCount + "", x, this.rowY[0] + ((AnimationIds.statsRowBitmap.getHeight() / 2) - (font.getLineHeight() / 2) * 1.2f), 1.2f);
        font.drawScaled(polygonSpriteBatch, deathCount + "", x, this.rowY[1] + ((AnimationIds.statsRowBitmap.getHeight() / 2) - (font.getLineHeight() / 2) * 1.2f), 1.2f);

        font.drawScaled(polygonSpriteBatch, TimeFormat.format(timeValue)+ "", x, this.rowY[2] + ((AnimationIds.statsRowBitmap.getHeight() / 2) - (font.getLineHeight() / 2) * 1.2f), 1.2f);
        font.drawScaled(polygonSpriteBatch, cashCount + "", x, this.rowY[3] + ((AnimationIds.statsRowBitmap.getHeight() / 2) - (font.getLineHeight() / 2) * 1.2f), 1.2f);
        if(!GameConfigManager.goldDisabled)
            font.drawScaled(polygonSpriteBatch,goldCount+" "+SpriteFont.separator,x,this.rowY[4] + ((AnimationIds.statsRowBitmap.getHeight() / 2) - (font.getLineHeight() / 2) * 1.2f),1.2f);

        if (state == 6) {
            leftButton.draw(polygonSpriteBatch);
            rightButton.draw(polygonSpriteBatch);
            if (this.transition != null) {
                this.transition.paint(polygonSpriteBatch);
            }
        }
    }

    @Override
    public void onProgress(int i, long l, float v) {
        timeStamp=l;
    }

    @Override
    public void onPointerDragged(int pointer, int screenX, int screenY) {

    }

    /**
     * Checks retry first, then menu; the button under the pointer switches to its pressed frame
     * and a click plays.
     */
    @Override
    public void onPointerDown(int pointer, int screenX, int screenY) {
        if (leftButton.hitTest(screenX, screenY)) {
            leftButton.advanceFrame();
            GameEvents.playSoundSimple(157, false);
        } else if (rightButton.hitTest(screenX, screenY)) {
            rightButton.advanceFrame();
            GameEvents.playSoundSimple(157, false);
        }
    }

    /**
     * A release over retry sets pendingAction to 500, reselects the current mode by its title and
     * arms actionTimer. A release over menu only arms actionTimer, so pendingAction keeps its
     * current value.
     */
    @Override
    public void onPointerUp(int pointer, int screenX, int screenY) {
        if (leftButton.hitTest(screenX, screenY)) {
            leftButton.advanceFrame();
            pendingAction = 500;
            actionTimer.restart();
            LevelManager.selectModeByName(LevelManager.currentMode.title);
        } else if (rightButton.hitTest(screenX, screenY)) {
            rightButton.advanceFrame();
            actionTimer.restart();
        }
        // A button still on frame 1 after the release, such as one pressed here but released
        // elsewhere, is advanced again so it is not left drawn as pressed.
        if (leftButton.frameIndex == 1)
            leftButton.advanceFrame();
        if (rightButton.frameIndex == 1)
            rightButton.advanceFrame();
    }

    /**
     * When actionTimer fires, the chosen level starts, pendingAction goes back to the none marker
     * and the rest of the frame is skipped. Otherwise, collisions are checked and the current
     * state's step runs before tryContinueLevel().
     */
    @Override
    public void start() {
        if (this.transition != null) {
            transition.update();
        }
        if (actionTimer.tick()) {
            actionTimer.stop();
            GameConfigManager.startLevel(pendingAction);
            pendingAction = -999;
            return;
        }
        CollisionManager.checkCollisions();
        switch (state) {
            case 1:
                stateFadeIn();
                break;
            case 2:
                fadeDown();
                break;
            case 3:
                    slideIn();
                break;
            case 4:
                slideOut();
                break;
            case 6:
                // The first frame in state 6 moves animStep from -1 to 0, so row 0 begins
                // counting.
                if (animStep == -1) {
                    animStep++;
                }
                // When cashTimer fires, a sound plays and the panel starts sliding out.
                if(cashTimer.tick())
                {
                    state=4;
                    GameEvents.playSoundSimple(369,false);
                }
                // The counters advance only while cashTimer is stopped.
                if(!cashTimer.isRunning())
                    updateCounters();
                break;
        }
        GameProgress.tryContinueLevel();
    }


    @Override
    public void onCommand(int id, int listenerId, String[] values) {

    }

    @Override
    public void onMessage2(String message) {

    }

}
