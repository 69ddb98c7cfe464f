/*
 * Shows the level-clear results screen: load() records the result (star rating, completion, unlock
 * of the next level, best rank), sends analytics and picks the idle animations, and start() runs
 * once per frame to update effects and the step chosen by the static stateIndex. paintOverlay
 * draws the background, two Spine skeletons, texts placed at bone positions, an optional rating
 * panel and blast effects. Taps on named boxes of the stats skeleton only start click animations;
 * onAnimationComplete acts on them when they end (navigate, show a rewarded ad). onPause builds
 * the skeletons, timers and positions and must run before anything reads them, which is why the
 * constructor calls it first. While the save-progress popup is active it takes input, painting and
 * the frame update.
 */
package app.screens;

import app.data.PropertyBag;
import app.base.Analytics;
import collision.CollisionManager;
import collision.HitGrid;
import constants.Sounds;
import app.core.GamePrefs;
import app.config.ValueListener;
import app.core.ObjectList;
import app.core.PlatformService;
import app.core.RatingPrompt;
import app.debug.DebugManager;
import utils.AppInfo;
import app.dialog.DialogAssets;
import tracking.Tracker;
import app.gameobjects.PlayerProgress;
import app.gameobjects.Wallet;
import app.entities.SpineLoader;
import app.menu.GameplayView;
import app.mission.Actor;
import app.mission.RankCalculator;
import app.mission.TransitionListener;
import app.core.ItemFilter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelSelectNode;
import com.taltavik.gamemanager.PointOffset;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.AssetBundleCache;
import com.taltavik.newgameproject.DifficultyManager;
import com.taltavik.newgameproject.ExperienceManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectPool;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.ResultStrings;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.screens.SaveYourProgressPopUp;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputMapper;
import com.taltavik.riextensions.admanager.AdManager;
import soldabex.RemoteConfig;

/**
 * Besides the screen callbacks it serves as its own rewarded-ad listener (onRewardGranted), as the
 * filter of the overlay button (accepts/rejects) and as the owner of both skeletons, whose
 * animation events arrive here.
 */
public class LevelClearScreen extends GameScreen implements TransitionListener, ItemFilter, ValueListener
{
    /**
     * Cleared by load(); the static fields are shared by every instance of this screen and outlive
     * it, and resetStatics restores only some of them.
     */
    public static boolean pendingLevelClear;
    /**
     * Horizontal position of the sliding stats panel, eased by updatePanelSlide and
     * updateSlideAnimation; load() starts it at twice the screen width.
     */
    public static float ribbonPos;
    public static float ribbonOffsetX;
    /**
     * Chooses the step start() runs each frame: 1 score count-up, 2 count-down and exit, 3 panel
     * slide in, 4 slide out, 5 completion, 6 stat counters; any other value runs none of them.
     * load() sets it to 5.
     */
    public static int stateIndex;
    /**
     * Reset to false by load(); updateCompletion only finishes the level once it is true.
     */
    public static boolean isAdDone;
    public static final int MISSION_CLEAR_ID = PlatformService.hashString("MissionClear1");
    /**
     * Value animatedScore moves toward; load() sets it to 190, resetStatics back to 255.
     */
    public static int targetScore = 255;
    /**
     * screenWidth / 2 is worked out before the float assignment, so an odd width loses the half,
     * e.g. a width of 721 gives 360 if the width is an int.
     */
    public static float centerX = GameManager.screenWidth / 2;
    public static float centerY = GameManager.screenHeight / 2;
    /**
     * Displayed values of the eight stat rows, each moved toward its target by animateCounter in
     * row order 0 to 7.
     */
    public int accuracyValue;
    public int deathsValue;
    public int killsValue;
    public int comboValue;
    public int cashValue;
    public int goldValue;
    public int goldEarned;
    public int rankValue;
    public int bestRankValue;
    public CountdownTimer pulseTimer;
    public Vector22 screenCenter;
    public Vector22 levelTextPos;
    public Vector22 star1Pos;
    public Vector22 star2Pos;
    public Vector22 star3Pos;
    public Vector22 star4Pos;
    public Vector22 star5Pos;
    public CountdownTimer settleTimer;
    public Vector22 ratingBoxPos;
    public boolean isRatingShown;
    public int rating;
    /**
     * Hit grid over the stats skeleton; hitTest returns the name of the box under a point, such as
     * "resume_box", and updateBounds in start() keeps it in line with the current pose.
     */
    public HitGrid statsTextRenderer;
    /**
     * Listener handed to the rewarded ad of the double-coins button; built in onPause.
     */
    public TransitionListener doubleCoinsListener;
    public SpriteFont fallbackFont;
    public FrameSprite overlayAnimation;
    public SpineSkeleton victorySkeleton;
    public SaveYourProgressPopUp saveProgressPopUp;
    public HitGrid victoryTextRenderer;
    public CountdownTimer ribbonTimer;
    public boolean isCompleted;
    /**
     * Created with 50000 in onPause and restarted when the last row (7) finishes in state 6; while
     * it runs, state 6 skips updateStatCounters, which holds every row still.
     */
    public CountdownTimer statsHoldTimer;
    public boolean rewardPending;
    public boolean isFinished;
    /**
     * Once true, start() moves the watch-ads bone to (1000,1000) each frame, taking its box out of
     * the way.
     */
    public boolean adWatched;
    public int rank;
    public int bestRank;
    /**
     * Last time passed to onProgress; animateCounter passes it to isSoundPlaying.
     */
    public long touchTime;
    public float rowSpacing;
    public int appreciationAudioId;
    /**
     * Filled by onPause from rowSpacing: with rowSpacing 0 the offsets are 0, 7, 14, 21, 28, 35.
     */
    public float[] rowOffsets;
    public SpriteFont font;
    public String[] statLabels;
    public int animatedScore;
    public SpineLoader screenTween;
    public SpineSkeleton statsSkeleton;
    /**
     * Gates animateScore inside updateCompletion; while false, animatedScore is not moved there.
     */
    public boolean continueScoreAnimation;
    /**
     * Row being counted: -1 until state 6 runs its first frame and bumps it to 0, then raised by
     * one each time a row reaches its target.
     */
    public int statIndex = -1;
    /**
     * Paces the gap between one finished row and the next (animateCounter) and, separately, the
     * victory sound in updatePanelSlide.
     */
    public CountdownTimer blastTimer = new CountdownTimer(1.0f);
    public CountdownTimer delayTimer = new CountdownTimer(1.0f);
    /**
     * Guards dispose() against running again while it is already tearing down.
     */
    public boolean isDisposing = false;
    /**
     * Hashed animation names, compared with the id that onAnimationComplete receives to tell which
     * button's click animation ended.
     */
    public int homeClickId = PlatformService.hashString("homeClick");
    public int watchAdsClickId = PlatformService.hashString("watchAdsClick");
    public int nextClickId = PlatformService.hashString("nextClick");
    public int bossRushClickId = PlatformService.hashString("bossRushClick");
    public int levelClearIdleId = PlatformService.hashString("levelClearIdle");
    public int bossRushIdleId = PlatformService.hashString("bossRushIdle");
    public int levelClearIdleBossRushId = PlatformService.hashString("levelClearIdle_bossRush");
    /**
     * Two frames, up and down, at ratingBoxPos; pressing it in the rating panel advances to the
     * next frame.
     */
    public FrameSprite resumeButton;
    public FrameSprite closeButton;
    /**
     * Four specs parsed from the same path; the blast events take their sprite name from
     * ribbonBlast1.
     */
    public VFXData ribbonBlast1;
    public VFXData ribbonBlast2;
    public VFXData ribbonBlast3;
    public VFXData ribbonBlast4;
    /**
     * Live blast effects: added in animationEventOfSkeleton, updated in start(), painted in
     * paintOverlay and removed by vfxListener when each one completes.
     */
    public ObjectList vfxList;
    public GameEntity vfxListener;

    public LevelClearScreen(int id, GameView gameView)
    {
        // onPause runs first because createStarAnimation reads ratingBoxPos and the close button
        // reads levelTextPos, and both are set there; calling them earlier would dereference null.
        super(id, gameView, "ScreenLevelClear");
        AnimationIds.loadBossRushButtons();
        AnimationIds.loadLevelClearScreen();
        onPause();
        GameEvents.stopAllSounds();
        // The background bitmap is a static shared slot, so the previous one is disposed before a
        // new one replaces it.
        if (AnimationIds.levelClearBackground != null) {
            AnimationIds.levelClearBackground.dispose();
        }
        AnimationIds.levelClearBackground = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        resumeButton = createStarAnimation();

        float cx = levelTextPos.x;
        float cy = levelTextPos.y;
        Bitmap closeImg = DialogAssets.closeImage;
        // The close button sits at levelTextPos, 0.8 of the width and 0.34 of the height, sized to
        // the close image.
        closeButton = FrameSprite.createImage(2, cx, cy, closeImg, closeImg.getWidth(), DialogAssets.closeImage.getHeight());

        ribbonBlast1 = VFXData.parseSpec("sprite/ribbonBlast/ribbonBlast");
        ribbonBlast2 = VFXData.parseSpec("sprite/ribbonBlast/ribbonBlast");
        ribbonBlast3 = VFXData.parseSpec("sprite/ribbonBlast/ribbonBlast");
        ribbonBlast4 = VFXData.parseSpec("sprite/ribbonBlast/ribbonBlast");

        vfxList = new ObjectList();
        // Only onSpriteVFXComplete does anything: it drops the finished effect from vfxList so it
        // is no longer updated or painted.
        vfxListener = new GameEntity()
        {
            @Override
            public void animationEvent(int event, float time, String data)
            {
            }

            @Override
            public void animationStateComplete(int stateSeq)
            {
            }

            @Override
            public void delayedUpdate()
            {
            }

            @Override
            public void onSpriteVFXComplete(SpriteVFX sprite, int message)
            {
                super.onSpriteVFXComplete(sprite, message);
                ObjectList list = LevelClearScreen.this.vfxList;
                // The list field is checked because the listener may still be called back when the
                // outer field is null.
                if (list != null)
                    list.remove(sprite);
            }

            @Override
            public void paint(PolygonSpriteBatch paramPolygonSpriteBatch, Vector22 paramPoint)
            {
            }

            @Override
            public void resetEntity()
            {
            }

            @Override
            public void update()
            {
            }
        };
        // Without this branch saveProgressPopUp and overlayAnimation stay null, and every place
        // that uses them checks for null first.
        if (GameConfigManager.isAdsDisabledByConfig()) {
            // The save-progress button opens the popup when its click ends (rejects); placed at
            // cloudSyncBtnPosition, else at the top left.
            saveProgressPopUp = new SaveYourProgressPopUp(426, gameView, "SaveYourProgress", this);
            PointOffset at = GameConfigManager.cloudSyncButtonPosition;
            // The four names are the button's states; passing this as the filter is what routes
            // its click end to rejects().
            overlayAnimation = LevelSelectNode.create(426, new SpineSkeleton(this, new SpineLoader("Images/GUI/SaveYourProgressScreen/cloudSyncButton", 0.5f)), at != null ? at.xOffset : 100, at != null ? at.yOffset : 100, new String[]{"enter", "idle", "click", "exit"}, this);
        }
    }

    /**
     * Static so the anonymous doubleCoinsListener can set the flag on the enclosing screen.
     */
    public static void setAdWatched(LevelClearScreen screen, boolean adWatched)
    {
        screen.adWatched = adWatched;
    }

    public static void reset()
    {
    }

    /**
     * stateIndex, isAdDone and pendingLevelClear are not touched here; load() sets those itself.
     */
    public static void resetStatics()
    {
        targetScore = 255;
        centerX = GameManager.screenWidth / 2;
        ribbonPos = 0f;
        centerY = GameManager.screenHeight / 2;
        ribbonOffsetX = 0f;
    }

    // Counts the stat at the given row up towards its target, one row after another.
    private int animateCounter(int index, int target, int current) {
        // Pause between rows: while delayTimer runs every row keeps its current value; the tick
        // that ends it stops the timer so the next call counts again.
        if(delayTimer.isRunning()) {
            if(delayTimer.tick()) {
                delayTimer.stop();
            }
            return current;
        }
        // Only the active row moves; Math.ceil rounds each interpolated step up to a whole number,
        // so the row lands on target once the step reaches it.
        if(index == statIndex) {
            int step = (int)Math.ceil(GeometryUtils.lerp(current, target, 0.8f));
            // Reaching target: row 7 starts the hold timer, but only in state 6 and only if not
            // already running.
            if(step >= target) {
                if(index == 7 && !statsHoldTimer.isRunning()) {
                    if(stateIndex == 6)
                        statsHoldTimer.restart();
                }
                // Checked before statIndex is raised, so the rank voice plays exactly when the
                // last row, 7, finishes.
                if(statIndex == 7)
                    GameEvents.playSoundSimple(appreciationAudioId, false);
                statIndex++;
                // The looping count sound stops and a one-shot finish sound plays, then delayTimer
                // opens the gap before the next row.
                GameEvents.stopSound(367);
                GameEvents.playSoundSimple(368, false);
                delayTimer.restart();
                return target;
            }
            // Restarts the looping count sound whenever it is not playing, so it runs for the
            // whole count of a row.
            if(!GameEvents.isSoundPlaying(367, touchTime))
                GameEvents.playSoundAsyncDefault(367, true, this);
            return step;
        }
        // Rows after the active one show 0 and rows before it show their final value, giving a
        // row-by-row reveal.
        if(index > statIndex)
            return 0;
        return target;
    }

    private void animateScore() {
        // Moves the shown score a step of 3 toward targetScore per call; the int cast drops any
        // fraction.
        animatedScore = (int)GeometryUtils.moveTowards(animatedScore, targetScore, 3f);
    }

    public static void setRestartFlag()
    {
        GameConfigManager.adsPending = true;
    }

    private void updateScoreAnimation() {
        animateScore();
        // Restarted on every frame the score sits at its target, not only on the first.
        if(animatedScore == targetScore) {
            ribbonTimer.restart();
            blastTimer.restart();
        }
    }

    private void updateExitAnimation() {
        // Counts the shown score down to 0, then starts the next level; this happens on each frame
        // it stays at 0.
        animatedScore = (int)GeometryUtils.moveTowards(animatedScore, 0f, 3f);
        if(animatedScore == 0)
        {
            LevelManager.startLevelById(LevelManager.getNextLevel().getIndex());
            GameConfigManager.startLevel(GameView.activateSkinExperiment());
        }
    }

    private void updatePanelSlide() {
        // Eases the panel toward centerX by 0.3 of the remaining distance per frame, but only
        // while ribbonTimer is not running; ribbonOffsetX is taken before the move, so it lags one
        // frame and stays 1.5 row widths to the left of the panel.
        if(!ribbonTimer.isRunning()) {
            ribbonOffsetX = ribbonPos - AnimationIds.statsRowBitmap.getWidth() * 1.5f;
            ribbonPos = GeometryUtils.lerp(ribbonPos, centerX, 0.3f);
        } else if(ribbonTimer.tick()) {
            ribbonTimer.stop();
        }
        // The victory sound plays on the tick that ends blastTimer, after which the stopped timer
        // keeps it from repeating.
        if(blastTimer.tick()) {
            blastTimer.stop();
            GameEvents.playSoundSimple(Sounds.VICTORY, false);
        }
    }

    private void updateSlideAnimation() {
        ribbonOffsetX = ribbonPos - (AnimationIds.statsRowBitmap.getWidth()*1.5f);
        // Eases the panel off to the right, toward 1.3 screen widths, by 0.08 of the distance per
        // frame.
        ribbonPos = GeometryUtils.lerp(ribbonPos, GameManager.screenWidth* 1.3f , 0.08f);
    }

    /**
     * All eight rows are evaluated every frame; animateCounter decides which one actually moves.
     */
    private void updateStatCounters() {
        accuracyValue = animateCounter(0, (int)GameProgress.accuracy.getAccuracy(), accuracyValue);
        deathsValue = animateCounter(1, GameProgress.getMissCount(), deathsValue);
        // Row 2 counts elite and standard kills together.
        killsValue = animateCounter(2, GameProgress.getEliteKills() + GameProgress.getStandardKills(), killsValue);
        comboValue = animateCounter(3, ExperienceManager.getMaxStreak(), comboValue);
        cashValue = animateCounter(4, (int)ExperienceManager.getTotalXp(), cashValue);
        goldValue = animateCounter(5, goldEarned, goldValue);
        rankValue = animateCounter(6, rank, rankValue);
        bestRankValue = animateCounter(7, bestRank, bestRankValue);
    }

    /**
     * Any exception while building or sending the event is caught and logged, so a failed
     * analytics call never reaches the caller.
     */
    public final void logBadRatingEvent() {
        try {
            PropertyBag param = new PropertyBag();
            param.put("UserRating", ""+rating);
            param.put("currency", GameProgress.getCoins());
            param.put("unlockedLevel", LevelManager.getLastUnlocked() + 1);
            param.put("promptCount", GamePrefs.getString("rateAppPrompt", "1"));
            Analytics.sendEvent("BadRating", param, false);
        }
        catch (Exception e) {
            DebugManager.log("Error while logging event");
        }
    }

    /**
     * Reads ratingBoxPos, so it needs onPause to have run; the position is truncated to int.
     */
    public final FrameSprite createStarAnimation()
    {
        Vector22 pos = ratingBoxPos;
        return FrameSprite.createFrames(1, (int)pos.x, (int)pos.y, new Bitmap[] { AnimationIds.continueButtonUp, AnimationIds.continueButtonDown });
    }

    /**
     * Ranks 3 to 10 map to voice words; 9 and 10 choose by the parity of a random int, an even
     * value giving the first word. Other ranks use RankCalculator's name. load() builds the
     * appreciation audio path from the result.
     */
    public final String getRankWord(int rank) {
        switch (rank) {
            case 3:
            case 4:
                return "victory";
            case 5:
            case 6:
                return "welldone";
            case 7:
            case 8:
                return "awesome";
            case 9:
                return PlatformService.randomInt()%2 == 0 ? "epic" : "incredible";
            case 10:
                return PlatformService.randomInt()%2 == 0 ? "perfect" : "flawless";
        }
        return RankCalculator.getRankName(rank);
    }

    /**
     * The box runs right from point.x by the image width and is centred vertically on point.y; the
     * comparisons are strict, so a point on an edge misses. With point (171,690) and a 60 by 60
     * image, x must lie in (171,231) and y in (660,720).
     */
    public final boolean isPointInBox(int pointerX, int pointerY, Vector22 point, Bitmap image) {
        float right = point.x + image.getWidth();
        float bottom = point.y + image.getHeight()/2;
        float top = point.y - image.getHeight()/2;
        return pointerX > point.x&& pointerX < right &&pointerY > top &&pointerY < bottom;
    }

    /**
     * Any chosen star also triggers the config hint.
     */
    public final void setRating(int rating){
        this.rating = rating;
        GameConfigManager.showHint();
    }

    public final void hideRatingPrompt(){
        isRatingShown = false;
    }

    /**
     * Marks the current level complete and starts the next one; reached from updateCompletion and
     * from the next button.
     */
    public final void finishLevel()
    {
        RemoteConfig.load();

        LevelManager.getCurrentLevel().setCompleted(true);
        LevelManager.startLevelById(LevelManager.getNextLevel().getIndex());
        GameConfigManager.startLevel(GameView.activateSkinExperiment());
    }

    /**
     * Star k is drawn full when rating is at least k: a rating of 3 shows three full stars and two
     * empty ones, and 0 shows all empty.
     */
    public final void drawRatingStars(PolygonSpriteBatch g2d) {
        // Draw rating panel background
        Bitmap panel = AnimationIds.rateBase;
        Bitmap.drawBitmap(g2d, panel, (  screenCenter.x - panel.getWidth()/2), (screenCenter.y - AnimationIds.rateBase.getHeight()/2));

        // Draw stars based on rating
        if (rating > 0) {
            Bitmap.drawBitmap(g2d, AnimationIds.rateReviewFull, star1Pos.x, star1Pos.y);
        }else{
            Bitmap.drawBitmap(g2d, AnimationIds.rateReviewEmpty, star1Pos.x, star1Pos.y);

        }
        if (rating > 1) {
            Bitmap.drawBitmap(g2d, AnimationIds.rateReviewFull, star2Pos.x, star2Pos.y);

        }else{
            Bitmap.drawBitmap(g2d, AnimationIds.rateReviewEmpty, star2Pos.x, star2Pos.y);

        }
        if (rating > 2) {
            Bitmap.drawBitmap(g2d, AnimationIds.rateReviewFull, star3Pos.x, star3Pos.y);

        }else{
            Bitmap.drawBitmap(g2d, AnimationIds.rateReviewEmpty, star3Pos.x, star3Pos.y);

        }
        if (rating > 3) {
            Bitmap.drawBitmap(g2d, AnimationIds.rateReviewFull, star4Pos.x, star4Pos.y);

        }else{
            Bitmap.drawBitmap(g2d, AnimationIds.rateReviewEmpty, star4Pos.x, star4Pos.y);

        }
        if (rating > 4) {
            Bitmap.drawBitmap(g2d, AnimationIds.rateReviewFull, star5Pos.x, star4Pos.y);

        }else{
            Bitmap.drawBitmap(g2d, AnimationIds.rateReviewEmpty, star5Pos.x, star5Pos.y);

        }

        // Both buttons are drawn after the stars so they sit on top of the panel.
        resumeButton.draw(g2d);
        closeButton.draw(g2d);
    }

    /**
     * Step for state 5. The level finishes once, guarded by isFinished, and only when isAdDone is
     * set and the shown score equals targetScore; after load (0 against 190) this class moves the
     * score there only while continueScoreAnimation is true.
     */
    public final void updateCompletion()
    {
        if(continueScoreAnimation)
        {
            animateScore();
        }
        if(animatedScore == targetScore && !isFinished && isAdDone)
        {
            isRatingShown = false;
            isFinished = true;
            finishLevel();
        }
    }

    /**
     * Skeleton events 10, 20, 30, 40, 50 and 60 spawn a blast at bones blast1 to blast6, scaled by
     * that bone's X scale and with rotation reset to 0; other events only reach the superclass.
     */
    @Override
    public void animationEventOfSkeleton(int event, float b, String paramString)
    {
        super.animationEventOfSkeleton(event, b, paramString);
        if (event == 10)
        {
            GameEntity vfx = SpriteVFX.createVFX(PlatformService.hashString(ribbonBlast1.spriteName), victorySkeleton.skeleton.findBone("blast1"), true, 1, victorySkeleton.skeleton.findBone("blast1").getScaleX(), vfxListener);
            if (vfx != null)
            {
                vfx.rotation = 0f;
                vfxList.add(vfx);
            }
        }
        else if (event == 20)
        {
            GameEntity vfx = SpriteVFX.createVFX(PlatformService.hashString(ribbonBlast1.spriteName), victorySkeleton.skeleton.findBone("blast2"), true, 1, victorySkeleton.skeleton.findBone("blast2").getScaleX(), vfxListener);
            if (vfx != null)
            {
                vfx.rotation = 0f;
                vfxList.add(vfx);
            }
        }
        else if (event == 30)
        {
            GameEntity vfx = SpriteVFX.createVFX(PlatformService.hashString(ribbonBlast1.spriteName), victorySkeleton.skeleton.findBone("blast3"), true, 1, victorySkeleton.skeleton.findBone("blast3").getScaleX(), vfxListener);
            if (vfx != null)
            {
                vfx.rotation = 0f;
                vfxList.add(vfx);
            }
        }
        else if (event == 40)
        {
            GameEntity vfx = SpriteVFX.createVFX(PlatformService.hashString(ribbonBlast1.spriteName), victorySkeleton.skeleton.findBone("blast4"), true, 1, victorySkeleton.skeleton.findBone("blast4").getScaleX(), vfxListener);
            if (vfx != null)
            {
                vfx.rotation = 0f;
                vfxList.add(vfx);
            }
        }
        else if (event == 50)
        {
            GameEntity vfx = SpriteVFX.createVFX(PlatformService.hashString(ribbonBlast1.spriteName), victorySkeleton.skeleton.findBone("blast5"), true, 1, victorySkeleton.skeleton.findBone("blast5").getScaleX(), vfxListener);
            if (vfx != null)
            {
                vfx.rotation = 0f;
                vfxList.add(vfx);
            }
        }
        else if (event == 60)
        {
            GameEntity vfx = SpriteVFX.createVFX(PlatformService.hashString(ribbonBlast1.spriteName), victorySkeleton.skeleton.findBone("blast6"), true, 1, victorySkeleton.skeleton.findBone("blast6").getScaleX(), vfxListener);
            if (vfx != null)
            {
                vfx.rotation = 0f;
                vfxList.add(vfx);
            }
        }
    }

    /**
     * Never accepts any animation.
     */
    @Override
    public boolean accepts(FrameSprite animation) {
        return false;
    }

    @Override
    public boolean rejects(FrameSprite animation) {
        // The end of the overlay button's click opens the save-progress popup. Every animation is
        // still rejected, because this always returns false.
        if (overlayAnimation != null && animation.getId() == overlayAnimation.getId()) {
            saveProgressPopUp.load();
        }
        return false;
    }

    @Override
    public void dispose()
    {
        // Re-entry returns at once; the flag is cleared again at the end, so a later call runs the
        // full teardown again.
        if (isDisposing)
        {
            return;
        }
        isDisposing = true;
        // Each timer has its flag cleared before the field is nulled, and each position vector is
        // disposed before being dropped.
        if (ribbonTimer != null)
        {
            ribbonTimer.clearFlag();
        }
        ribbonTimer = null;
        if (statsHoldTimer != null)
        {
            statsHoldTimer.clearFlag();
        }
        statsHoldTimer = null;
        if (blastTimer != null)
        {
            blastTimer.clearFlag();
        }
        blastTimer = null;
        if (delayTimer != null)
        {
            delayTimer.clearFlag();
        }
        delayTimer = null;
        if (screenTween != null)
        {
            screenTween.dispose();
        }
        screenTween = null;
        if (pulseTimer != null)
        {
            pulseTimer.clearFlag();
        }
        pulseTimer = null;
        if (screenCenter != null)
        {
            screenCenter.dispose();
        }
        screenCenter = null;
        if (star1Pos != null)
        {
            star1Pos.dispose();
        }
        star1Pos = null;
        if (star2Pos != null)
        {
            star2Pos.dispose();
        }
        star2Pos = null;
        if (star3Pos != null)
        {
            star3Pos.dispose();
        }
        star3Pos = null;
        if (star4Pos != null)
        {
            star4Pos.dispose();
        }
        star4Pos = null;
        if (star5Pos != null)
        {
            star5Pos.dispose();
        }
        star5Pos = null;
        if (settleTimer != null)
        {
            settleTimer.clearFlag();
        }
        settleTimer = null;
        if (ratingBoxPos != null)
        {
            ratingBoxPos.dispose();
        }
        ratingBoxPos = null;
        super.dispose();
        isDisposing = false;
    }

    @Override
    public void onAnimationEvent(int event, float time, String data)
    {
        super.onAnimationEvent(event, time, data);
        // Skeleton events reach the popup only while it is active.
        if ((saveProgressPopUp != null) && saveProgressPopUp.active) saveProgressPopUp.onAnimationEvent(event, time, data);
    }

    /**
     * Buttons act when their click animation ends, not on touch. The home click starts screen 505
     * and then falls through to the idle reset below; next and watch-ads return early; every other
     * finished animation, the victory star animation among them, restores the idle loops.
     */
    @Override
    public void onAnimationComplete(int animationId)
    {
        if (animationId == homeClickId) {
            GameConfigManager.startLevel(505);
        }
        if (animationId == bossRushClickId) {
            LevelManager.startBossRush();
            GameConfigManager.startLevel(GameView.activateSkinExperiment());
        } else if (animationId == nextClickId) {
            // Next in boss rush moves to the next boss-rush stage; otherwise levels with index
            // below 29 that are not final finish and advance with progress reset, and the rest
            // open screen 502.
            if (LevelManager.isBossRush()) {
                LevelManager.startNextBossRush();
                GameConfigManager.startLevel(GameView.activateSkinExperiment());
            } else if (LevelManager.getCurrentLevel().getIndex() < 29 && !LevelManager.getCurrentLevel().isFinal) {
                isRatingShown = false;
                isFinished = true;
                finishLevel();
                GameProgress.reset();
                GameManager.levelCleared = true;
            } else {
                GameConfigManager.startLevel(502);
            }
            // Reached for every next click, whichever branch ran.
            Tracker.getInstance().onNextLevel();
            return;
        }
        if (animationId == watchAdsClickId) {
            GameConfigManager.showRewardedAdWithListener("DoubleEarnedReward", doubleCoinsListener, "LvlClrScrn-DoubleEarnedReward");
            return;
        }
        // Same idle choice as load(): boss rush first, then the variant for players at or past the
        // boss-rush cap.
        if(LevelManager.isBossRush()){
            statsSkeleton.setAnimationLooped(bossRushIdleId ,true);
        } else if(LevelManager.getLastUnlocked() >= GameConfigManager.bossRushLevelCap){
            statsSkeleton.setAnimationLooped(levelClearIdleBossRushId ,true);
        } else {
            statsSkeleton.setAnimationLooped(levelClearIdleId ,true);
        }
        victorySkeleton.setAnimationLooped(PlatformService.hashString("victoryStarIdle"), true);
    }

    @Override
    public void paint2(PolygonSpriteBatch pSpriteBatch)
    {
        // Only the active popup paints in this pass.
        if ((saveProgressPopUp != null) && saveProgressPopUp.active) saveProgressPopUp.paint2(pSpriteBatch);
    }

    @Override
    public void onNoInternet()
    {
    }

    @Override
    public void onNoVideo()
    {
    }

    /**
     * Own rewarded-ad callback: credits the total XP as currency of type 1; the double-coins ad
     * uses doubleCoinsListener instead.
     */
    @Override
    public void onRewardGranted()
    {
        DebugManager.log("ADDED REWARD....");
        Wallet.addCurrency(ExperienceManager.getTotalXp(),1);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g2d)
    {
        // Opaque black fill from -0.2 to 1.2 of each screen dimension, so it covers the screen
        // with a margin.
        Bitmap.drawPixelRect(g2d, -GameManager.screenWidth*0.2f, -GameManager.screenHeight*0.2f, GameManager.screenWidth*1.4f, GameManager.screenHeight*1.4f,0, 0, 0, 255);

        Bitmap.drawBitmapScaled(g2d, AnimationIds.levelClearBackground, (GameManager.screenWidth/2f) - (AnimationIds.levelClearBackground.getWidth()/2f), (GameManager.screenHeight/2f) - (AnimationIds.levelClearBackground.getHeight()/2f) ,1f);
        SpineSkeleton.drawSkeleton(g2d, statsSkeleton.skeleton);
        SpineSkeleton.drawSkeleton(g2d, victorySkeleton.skeleton);

        // With the popup active and no rating panel, the popup paints and the method returns,
        // skipping texts, effects and the overlay button.
        if(!isRatingShown){
            if(!(saveProgressPopUp == null) && saveProgressPopUp.active){
                saveProgressPopUp.paintOverlay(g2d);
                return;
            }
        }

        // Each text is centred on its bone's world position using the text width and half the line
        // height.
        String str = ""+LevelManager.getCurrentLevel().getNumber();
        Bone bone = statsSkeleton.skeleton.findBone("currentLevel");
        font.drawRounded(str,g2d,bone.getWorldX()  - (font.getTextWidth(str))/2f, bone.getWorldY()  - (font.getLineHeight())/2f);

        // The score bone shows getHealth(), the value doubleCoinsListener doubles.
        String s2 = ""+GameProgress.getHealth();
        bone = statsSkeleton.skeleton.findBone("score");
        font.drawRounded(s2,g2d,bone.getWorldX()  - (font.getTextWidth(s2))/2f, bone.getWorldY()  - (font.getLineHeight())/2f);

        String pLevel = ResultStrings.coinsCollectedText;
        bone = statsSkeleton.skeleton.findBone("score_text");
        font.drawRounded(pLevel ,g2d,bone.getWorldX()  - (font.getTextWidth(pLevel))/2f, bone.getWorldY()  - (font.getLineHeight())/2f);

        String eKilled = ResultStrings.enemiesKilledText;
        bone = statsSkeleton.skeleton.findBone("enemiesKilled");
        font.drawRounded(eKilled,g2d,bone.getWorldX()  - (font.getTextWidth(eKilled))/2f, bone.getWorldY()  - (font.getLineHeight())/2f);

        // Shows remaining over total, each truncated; every fifth level shows "1/1" and boss rush
        // a label, the every-fifth check winning when both hold.
        String destrCount = (int)GameProgress.getRemainingEnemies()+"/"+ (int)GameProgress.getEnemyCount();
        if(LevelManager.isEveryFifth(LevelManager.getCurrentLevel().getIndex()))
        {
            destrCount = "1/1";
        }
        else if(LevelManager.isBossRush())
        {
            destrCount = "Waves Cleared";
        }
        bone = statsSkeleton.skeleton.findBone("destroyed");
        font.drawRounded(destrCount, g2d, bone.getWorldX()  - (font.getTextWidth(destrCount))/2f, bone.getWorldY()  - (font.getLineHeight())/2f);

        // Watch Ads text
        String  watchAds = "Double Coins";
        Bone bone22 = statsSkeleton.skeleton.findBone("watchAdsBone");
        // The text is drawn at scale 1.2, so the centring offsets are scaled by 1.2 as well, with
        // a further 10 units off on y.
        font.drawScaled(g2d,watchAds, bone22.getWorldX() - (font.getTextWidth(watchAds))/2f*1.2f, bone22.getWorldY() - (font.getLineHeight())/2f*1.2f -10, 1.2f);

        String str2 = ResultStrings.victoryText;
        Bone bone2 = victorySkeleton.skeleton.findBone("victory");
        GameConfigManager.hugeFont.drawScaled(g2d,str2, bone2.getWorldX() - (GameConfigManager.hugeFont.getTextWidth(str2))/2f, bone2.getWorldY() - (GameConfigManager.hugeFont.getLineHeight())/2f , 1f);

        if(isRatingShown){
            // A dim layer at alpha 220 over everything drawn so far, then the rating panel on top.
            Bitmap.drawPixelRect(g2d, -GameManager.screenWidth*0.2f, -GameManager.screenHeight*0.2f, GameManager.screenWidth*1.4f, GameManager.screenHeight*1.4f,0, 0, 0, 220);
            drawRatingStars(g2d);
        }

        // Effects are painted after the dim layer, so blasts stay visible above it.
        for (int i = 0; i < vfxList.size(); i++)
        {
            ((SpriteVFX)vfxList.get(i)).paint(g2d, Vector22.ZERO);
        }
        if (!isRatingShown)
        {
            FrameSprite overlay = overlayAnimation;
            if (overlay != null)
            {
                overlay.draw(g2d);
            }
        }
    }

    @Override
    public void onProgress(int keyCode, long time, float la)
    {
        // Keeps the time for the sound check in animateCounter.
        touchTime = time;
    }

    @Override
    public void onPointerDown(int arg0, int arg1, int arg2)
    {
        if ((saveProgressPopUp != null) && saveProgressPopUp.active) saveProgressPopUp.onPointerDown(arg0, arg1, arg2);
    }

    /**
     * Handles taps. The active popup takes them; otherwise the overlay button is hit-tested and
     * named boxes start their click animations, which onAnimationComplete then acts on.
     */
    @Override
    public void onPointerDragged(int pointerId, int x, int y)
    {
        if (!isRatingShown)
        {
            if ((saveProgressPopUp != null) && saveProgressPopUp.active) {
                saveProgressPopUp.onPointerDragged(pointerId, x, y);
                return;
            }
            if (overlayAnimation != null) {
                overlayAnimation.hitTest(x, y);
            }
        }
            if(!isRatingShown)
            {
                String val = statsTextRenderer.hitTest(x, y);
                if (val.equals("bossRush_box"))
                    statsSkeleton.setAnimation(bossRushClickId, 1);
                if (val.equals("resume_box"))
                    statsSkeleton.setAnimation(nextClickId, 1);
                if (val.equals("watchAds_box"))
                    statsSkeleton.setAnimation(watchAdsClickId, 1);
                if (val.equals("levelSelect_box"))
                    statsSkeleton.setAnimation(homeClickId, 1);

            }
            // With the rating panel up, the first star whose box holds the point sets the rating;
            // a press on the resume button shows the hint, switches to its pressed frame and flags
            // rewardPending.
            if(isRatingShown)
            {
                if (isPointInBox(x, y, star1Pos,  AnimationIds.rateReviewFull))
                    setRating(1);
                else if (isPointInBox(x, y, star2Pos, AnimationIds.rateReviewFull))
                    setRating(2);
                else if (isPointInBox(x, y, star3Pos, AnimationIds.rateReviewFull))
                    setRating(3);
                else if (isPointInBox(x, y, star4Pos, AnimationIds.rateReviewFull))
                    setRating(4);
                else if (isPointInBox(x, y, star5Pos, AnimationIds.rateReviewFull))
                    setRating(5);
                else if (resumeButton.hitTest(x, y) )
                {
                    GameConfigManager.showHint();
                    resumeButton.advanceFrame();
                    rewardPending = true;
                }
                else if (closeButton.hitTest(x, y))
                    isRatingShown = false;
            }

    }

    @Override
    public void onPointerUp(int pointerId, int x, int y)
    {
        if ((saveProgressPopUp != null) && saveProgressPopUp.active) {
            saveProgressPopUp.onPointerUp(pointerId, x, y);
            return;
        }
        // Releasing over the resume button while the panel is up submits the rating: it logs
        // RateApp, stores "rated" in prefs and hides the panel.
        if (isRatingShown && resumeButton.hitTest(x,y))

        {
                try {
                    PropertyBag param = new PropertyBag();
                    param.put("UserRating", ""+rating);
                    param.put("currency", GameProgress.getCoins());
                    param.put("unlockedLevel", LevelManager.getLastUnlocked() + 1);
                    param.put("promptCount", GamePrefs.getString("rateAppPrompt", "1"));
                    Analytics.sendEvent("RateApp", param, false);
            }
            catch (Exception e) {
                DebugManager.log("Error while logging event");
            }
            GamePrefs.putString("rateApp", "rated");
            isRatingShown = false;

            // Rating 5 asks the platform to quit the game, 0 clears rewardPending, 1 to 4 log a
            // bad rating and show a thank-you message.
            switch (rating) {
                case 5:
                    GameGDX.instance.platform.quitGame();
                    hideRatingPrompt();
                    break;
                case 0:
                    hideRatingPrompt();
                    rewardPending = false;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    logBadRatingEvent();
                    PlatformService.showOkMessage("Air Force 1945", "Thank you for rating.");
                    break;
            }
        }

        }

    @Override
    public void start()
    {
        // While the popup is active it takes the whole frame, so effects, states and skeletons do
        // not advance.
        if ((saveProgressPopUp != null) && saveProgressPopUp.active) {
            saveProgressPopUp.start();
            return;
        }
        for (int i = 0; i < vfxList.size(); i++) {
            ((SpriteVFX)vfxList.get(i)).update();
        }
        // Checked every frame, so the box stays moved once either condition holds.
        if ((adWatched) || (GameConfigManager.levelRewardMode)) {
            Bone watchAdBox = statsSkeleton.skeleton.findBone("watchAdsBone");
            watchAdBox.setPosition(1000,1000);
        }
        Actor actor = transition;
        if (actor != null) {
            actor.update();
        }
        CollisionManager.checkCollisions();
        // The state step runs after the actor and collisions; see stateIndex for what each value
        // does.
        switch(stateIndex) {
            case 1: 
                updateScoreAnimation();
                break;
            case 2: 
                updateExitAnimation();
                break;
            case 3: 
                updatePanelSlide();
                break;
            case 4: 
                updateSlideAnimation();
                break;
            case 5: 
                updateCompletion();
                break;
            case 6: 
                // The first frame in state 6 makes row 0 the active row.
                if(statIndex == -1) {
                    statIndex++;
                }
                // The hold timer's final tick plays a one-shot sound; rows resume only once it is
                // no longer running.
                if(statsHoldTimer.tick()) {
                    GameEvents.playSoundSimple(369, false);
                }
                if(!statsHoldTimer.isRunning()) {
                    updateStatCounters();
                }
                break;
            default:
                break;
        }
        if(overlayAnimation != null)
            overlayAnimation.update();
        GameProgress.tryContinueLevel();
        // Skeletons update before the hit grids refresh their bounds, so taps test against the
        // current pose.
        statsSkeleton.update();
        victorySkeleton.update();
        statsTextRenderer.updateBounds();
        victoryTextRenderer.updateBounds();
    }

    // Key 118 replays the actor's target position as a pointer event.
    @Override
    public void onTouch(int arg0)
    {
        if(transition != null) {
            transition.keyDown(arg0);
            if(arg0 == 118) {
                // The focused element's getVolume and getProgress are used as the x and y of the
                // pointer event, truncated to int.
                if(transition.getFocused() != null) {
                    onPointerDragged(0, (int)transition.getFocused().getVolume(), (int)transition.getFocused().getProgress());
                }
            }
        }
    }

    /**
     * Mirrors onTouch for key release: key 118 sends a pointer-up at the same point, so a key
     * press and release act like a tap.
     */
    @Override
    public void setState(int arg0)
    {
        if(transition != null) {
            transition.keyUp(arg0);
            if(arg0 == 118) {
                if(transition.getFocused() != null) {
                    onPointerUp(0, (int)transition.getFocused().getVolume(), (int)transition.getFocused().getProgress());
                }
            }
        }
    }

    @Override
    public void onTrackChanged(int arg0, int arg1)
    {
        if(transition != null) 
            transition.resize(arg0, arg1);
    }

    @Override
    public void update3()
    {
        if ((saveProgressPopUp != null) && saveProgressPopUp.active) saveProgressPopUp.update3();
    }

    @Override
    public void onMessage2(String message1)
    {
        // Messages and commands reach the popup whenever it exists, active or not.
        if ((saveProgressPopUp != null)) saveProgressPopUp.onMessage2(message1);
    }

    @Override
    public void onCommand(int value1, int value2, String[] msg)
    {
        if ((saveProgressPopUp != null)) saveProgressPopUp.onCommand(value1, value2, msg);
    }

    @Override
    public void unload()
    {
    }

    /**
     * Runs each time the screen is shown, after onPause. It records the result before the screen
     * sets its statics and animations.
     */
    @Override
    public void load()
    {
        if(AppInfo.isOfflineMode()) {
            AdConfig.addOfflineLevel();
        }
        PlayerProgress.applyEquippedSkin();
        DifficultyManager.incrementStreak();
        ObjectPool.reset();
        // The map's asset bundle is touched for any setting other than -999.
        if (GameConfigManager.shopCoinsPerLevel != -999) {
            String path = LevelManager.getMapPath(LevelManager.getCurrentLevel());
            AssetBundleCache.touchAssetBundle(path);
        }
        // The middle ad is requested only when ads are on and it is neither ready nor already
        // loading.
        if (!GameConfigManager.adsDisabled && !AdManager.isAdReady("middle") && !AdManager.isAdLoading("middle")) {
            AdManager.loadAd("middle");
        }
        PowerUp.pickupCount = 1;
        isCompleted = true;
        pendingLevelClear = false;
        isAdDone = false;
        GameProgress.sendCurrencySourceEvent("levelClear", GameProgress.getHealth(), LevelManager.getCurrentLevel().getName());
        MusicManager.requestDefaultFade();
        InputMapper.setEnabled(true);
        // Both branches save the star rating from remaining over total enemies times 100; only
        // normal levels also mark completion and unlock the next level below index 29.
        if(LevelManager.isBossRush()){
            LevelManager.saveStarRating(GameProgress.getRemainingEnemies()
                    /GameProgress.getEnemyCount()*100.0f);
        }else {
            LevelManager.saveStarRating(GameProgress.getRemainingEnemies()
                    /GameProgress.getEnemyCount()*100.0f);
            LevelManager.getCurrentLevel().setCompleted(true);
            if(LevelManager.getCurrentLevel().getIndex() < 29) {
            	LevelManager.unlockNextLevel();
            }
        }
        if (overlayAnimation != null) {
            SaveYourProgressPopUp.logSaveProgressImpression();
        }
        // Places the panel off the right edge at twice the width, with centerX as its target, and
        // enters state 5 with a score of 0 aiming at 190.
        int width = GameManager.screenWidth;
        centerX = width / 2;
        ribbonPos = width * 2.0f;
        animatedScore = 0;
        stateIndex = 5;
        targetScore = 190;
        // The stored best rank only rises: a stored 6 and a new 4 keep 6, a new 8 stores 8.
        rank = RankCalculator.computeRank(GameProgress.getMissCount(), (int)GameProgress.accuracy.getAccuracy());
        int rankIndex = LevelManager.getLevelRank(LevelManager.getCurrentLevel());
        bestRank = rankIndex;
        if(rank > rankIndex)
            bestRank = rank;
        LevelManager.setLevelRank(LevelManager.getCurrentLevel(), bestRank);
        DebugManager.log(" level RANK " + rank);
        DebugManager.log(" Best RANK " + bestRank);
        appreciationAudioId = PlatformService.hashString("audio/gui/appreciation/"+getRankWord(rank));
        if(LevelManager.isBossRush()){
            statsSkeleton.setAnimationLooped(bossRushIdleId ,true);
        } else if(LevelManager.getLastUnlocked() >= GameConfigManager.bossRushLevelCap){
            statsSkeleton.setAnimationLooped(levelClearIdleBossRushId ,true);
        } else {
            statsSkeleton.setAnimationLooped(levelClearIdleId ,true);
        }
        // The victory animation is named from the level's star count plus "Star", e.g. "3Star",
        // and plays once; when it ends, onAnimationComplete loops the idle star animation.
        victorySkeleton.setAnimationLooped(PlatformService.hashString(LevelManager.getLevelStars(LevelManager.getCurrentLevel().getIndex()) + "Star"), false);
        // The prompt needs a ready game, a level index at or past rateMeLevel and no level-reward
        // mode; each showing adds one to the stored prompt count, so the first stores "1".
        isRatingShown = PlatformService.isGameReady() && LevelManager.getCurrentLevel().getIndex() >= GameConfigManager.rateMeLevel && !GameConfigManager.levelRewardMode ;
        if(isRatingShown) {
            int count = Integer.parseInt(GamePrefs.getString("rateAppPrompt", "0")) + 1;
            GamePrefs.putString("rateAppPrompt", "" + count);
        }
        // Analytics failures are caught and logged so they cannot stop the screen from loading.
        try {
            PropertyBag param = new PropertyBag();
            param.put("lives", "NA");
            param.put("currency", "" + GameProgress.getCoins());
            param.put("level", "" + LevelManager.getCurrentLevel().getName());
            param.put("unlockedLevel", LevelManager.getLastUnlocked() + 1);
            param.put("attempt", GameplayView.restartCount);
            param.put("dynamicDifficultyActive", "" + DifficultyManager.isThresholdReached());
            param.put("playerHpMultiplier", "" + DifficultyManager.getPlayerHpMultiplier());
            param.put("enemyHpMultiplier", "" + DifficultyManager.getEnemyHpMultiplier());
            param.put("currentStreak", "" + DifficultyManager.difficultyStreak);
            Analytics.sendEvent("Level_Clear", param, false);
        }
        catch (Exception e) {
            DebugManager.log("Error While Creating Analytics Level clear Event");
        }
        // A failure in the rating prompt is printed and ignored.
        try {
            RatingPrompt.showIfEligible(LevelManager.getCurrentLevel().getIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the skeletons, listener, labels, timers and positions; also called by the constructor
     * before anything reads them, and each call replaces the previous objects.
     */
    @Override
    public void onPause()
    {
        statsSkeleton = new SpineSkeleton(this, AnimationIds.levelClearAnim);
        statsSkeleton.skeleton.setPosition(GameManager.screenWidth /2.0f, GameManager.screenHeight /2.0f);
        statsTextRenderer = new HitGrid(statsSkeleton.skeleton);
        // The stats skeleton is updated before the victory bone is read, so its world position
        // matches the centred skeleton.
        statsSkeleton.update();
        statsSkeleton.update();
        statsSkeleton.update();
        Bone victoryBone = statsSkeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this, AnimationIds.victoryDefeatedAnim);
        victorySkeleton.assignOwner(this);
        // The victory skeleton is placed at the victoryBone of the stats skeleton.
        victorySkeleton.skeleton.setPosition(victoryBone.getWorldX(), victoryBone.getWorldY());
        victoryTextRenderer = new HitGrid( victorySkeleton.skeleton);
        doubleCoinsListener = new TransitionListener() {
            @Override
            public void onNoInternet() {}
            @Override
            public void onNoVideo() {}
            // Credits the current health value as coins, doubles it, reports the doubled value and
            // hides the watch-ads box through adWatched; with 40, coins rise by 40 and the event
            // reports 80.
            @Override
            public void onRewardGranted() {
                PlatformService.showMessage(1,"Congratulations","Congratulations!! You earned "+GameProgress.getHealth() + " extra Coins.");
                GameProgress.setCoins(GameProgress.getCoins()+GameProgress.getHealth());
                GameProgress.setHealth(GameProgress.getHealth()*2);
                GameProgress.sendCurrencySourceEvent("levelClear_doubleCoins", GameProgress.getHealth(), LevelManager.getCurrentLevel().getName());
                setAdWatched(LevelClearScreen.this, true);
            }
        };
        isFinished = false;
        GameEvents.stopAllSounds();
        // Fonts are assigned only when null, so a later call keeps fonts already set.
        if(font == null)
        {
            font = GameConfigManager.smallFont;
        }
        if(fallbackFont==null){
            fallbackFont=GameConfigManager.mediumFont;
        }
        rowOffsets = new float[6];
        // Index 0 stays 0; each later entry lies rowSpacing plus 7 past the previous one.
        for(int i = 1; i<rowOffsets.length; i++)
        {
            rowOffsets[i] = rowOffsets[i-1] + rowSpacing + 7f;
        }
        statLabels = new String[6];
        statLabels[0] = "ACCURACY";
        statLabels[1] = "DEATHS";
        statLabels[2] = "ENEMIES KILLED";
        statLabels[3] = "MAX COMBO";
        statLabels[4] = "CASH EARNED";
        statLabels[5] = GameConfigManager.levelRewardMode  ? "LEVEL REWARD" : "GOLD EARNED";

        ribbonTimer = new CountdownTimer(1.0f);
        statsHoldTimer = new CountdownTimer(50000.0f);
        pulseTimer = new CountdownTimer(2.0f);
        screenCenter = new Vector22(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        levelTextPos = new Vector22(GameManager.screenWidth * 0.8f, GameManager.screenHeight * 0.34f);
        // Fixed star positions 74 units apart on one row, also used by isPointInBox for hit
        // testing.
        star1Pos=  new Vector22(171,690);
        star2Pos =new Vector22(245,690);
        star3Pos =new Vector22(319,690);
        star4Pos =new Vector22(393,690);
        star5Pos =new Vector22(467,690);
        settleTimer = new CountdownTimer(2.0f);
        // Created stopped, so it does nothing until restarted.
        settleTimer.stop();
        ratingBoxPos = new Vector22(358, 816);
        // A new Actor replaces the previous transition, which start(), onTouch, setState and
        // onTrackChanged drive.
        transition = new Actor();
    }
}
