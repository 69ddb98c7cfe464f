/*
 * Plays one Spine story cutscene, start, mid or end, chosen by nextScreen from the player's
 * progress. The screen shows skip and next buttons that become active only when the animation
 * fires events. The constructor loads the skeleton and its list of animation ids, and each press
 * of next plays the following id. Pressing skip, or pressing next on the last animation, calls
 * exitStory, which starts state 500 or 502. clearEntities releases the skeleton, the images, the
 * buttons and the sounds, and onResume calls it.
 */
package app.mission;

import app.core.GamePrefs;
import app.core.ObjectIterator;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.core.SoundPlayer;
import app.entities.SpineLoader;
import app.gameobjects.PlayerProgress;
import app.menu.GameplayView;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.StaticDeallocator;
import com.taltavik.gamemanager.StubDispatcher;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class StoryScreen extends GameView implements SkeletonListener {
    /**
     * Set by nextScreen: 1 for start, 2 for mid, 3 for end and 0 when no cutscene plays.
     */
    public static int stageIndex = 0;
    public static boolean prologuePending;
    /**
     * A one-shot flag that nextScreen clears when it picks the end cutscene.
     */
    public static boolean endPending;

    public SpineLoader skeletonData;
    public SpineSkeleton skeleton;
    public ObjectMap resourceMap;
    public Actor buttonGroup;
    public Bitmap skipButtonImage, nextButtonImage;
    public FrameSprite skipButton, nextButton;
    /**
     * Hashed animation names, played in order; stepIndex points at the one currently playing.
     */
    public int[] seenIds;
    public int stepIndex = 0;
    /**
     * Blocks clearEntities from running again while it is still disposing.
     */
    public boolean disposed = false;


    /**
     * The first call, made while PlayerProgress.needsSetup is false, marks setup as done, saves
     * "prologuePlayed" and a stamina of "10", sets difficulty to 10 and flags the prologue. The
     * cutscene is then chosen in a fixed order. Start plays only with the prologue flag set and
     * the last unlocked value equal to getStarsForArea(1, 1). Mid plays when that value equals
     * getStarsForArea(3, 1). End plays when endPending is set. Otherwise the gameplay view is
     * returned.
     */
    public static GameView nextScreen() {
        int levelsUnlocked = LevelManager.getLastUnlocked();
        LevelManager.loadLastUnlocked();
        if (!PlayerProgress.needsSetup) {
            PlayerProgress.needsSetup = true;
            GamePrefs.putString("prologuePlayed", "true");
            prologuePending = true;
            PlayerProgress.difficulty = 10;
            GamePrefs.putString("storageStamina", 10 + "");
        }else{
            prologuePending = false;
        }
        String cutscenePath = null;
        if (levelsUnlocked == LevelManager.getStarsForArea(1, 1) && prologuePending){
            stageIndex = 1;
            cutscenePath = "Images/GUI/story/start";
        } else if(levelsUnlocked == LevelManager.getStarsForArea(3, 1)){
            stageIndex = 2;
            cutscenePath = "Images/GUI/story/mid";
        }else if (endPending) {
            endPending = false;
            stageIndex = 3;
            cutscenePath = "Images/GUI/story/end";
        }else{
            stageIndex = 0;
            return new GameplayView();
        }

        return new StoryScreen(0, cutscenePath);
    }

    /**
     * loadSequence must run before the skeleton is built, because it supplies skeletonData and
     * seenIds. A path without "start", "mid" or "end" leaves seenIds null, and seenIds[0] then
     * throws.
     */
    public StoryScreen(int screenId, String storyPath) {
        Bitmap.resetPackingState();
        platformType = 506;
        MusicManager.disposeMusic();
        loadSequence(storyPath);
        skeleton = new SpineSkeleton(this, skeletonData);
        skeleton.setAnimation(seenIds[0], 1);
        skeleton.update();
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        skipButtonImage = new Bitmap("Images/GUI/story/skip.png");
        nextButtonImage = new Bitmap("Images/GUI/story/next.png");
        // The buttons sit at 10% and 90% of the width and 90% of the height; on a 1280x720 screen
        // that is (128, 648) and (1152, 648). Both start inactive until the animation events
        // enable them.
        skipButton = FrameSprite.createFromBitmap(0, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.9f), skipButtonImage);
        nextButton = FrameSprite.createFromBitmap(1, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), nextButtonImage);
        nextButton.active = false;
        skipButton.active = false;
        GameEvents.stopAllSounds();
        buttonGroup = new Actor();
        buttonGroup.addButton(skipButton);
        buttonGroup.addButton(nextButton);

    }

    public static void initialize() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void updateLogic() {
        buttonGroup.update();
        skeleton.update();
        if(buttonGroup.getFocused() == nextButton && !nextButton.active){
            buttonGroup.setFocus(nextButton);
        }
    }

    @Override
    public void renderSprites(PolygonSpriteBatch spriteBatch, float skew) {
    }

    @Override
    public void render3D(ModelBatch modelbatch) {
    }

    @Override
    public void renderHud(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.drawSkeleton(spriteBatch, skeleton.skeleton);
        nextButton.draw(spriteBatch);
        skipButton.draw(spriteBatch);
        buttonGroup.paint(spriteBatch);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onAnalyticsEvent(int eventNumber, String string) {
    }

    @Override
    public void onCommand(int i, int notificationID, String[] args) {
    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchDragged(int pointerId, int x, int y) {
        if(nextButton.hitTest(x,y)){
            GameConfigManager.showHint();
            if(stepIndex >= seenIds.length - 1){
                    exitStory();
                return;
            }
            nextButton.active = false;
            skeleton.setAnimation(seenIds[++stepIndex], 1);
            buttonGroup.setFocus(skipButton);

        }else if(skipButton.hitTest(x,y)){
            GameConfigManager.showHint();
            exitStory();
        }
    }

    @Override
    public void clearEntities() {
        if(disposed){
            return;
        }
        disposed = true;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        seenIds = null;
        if (skeletonData != null) {
            skeletonData.dispose();
        }
        skeletonData = null;
        if (skipButtonImage != null) {
            skipButtonImage.dispose();
        }
        skipButtonImage = null;
        if(nextButtonImage != null){
            nextButtonImage.dispose();
        }
        nextButtonImage = null;
        if(skipButton != null){
            skipButton.dispose();
        }
        skipButton = null;
        if(nextButton != null){
            nextButton.dispose();
        }
        nextButton = null;
        if(resourceMap != null) {
            // Disposes each non-null sound value by key, then empties the map.
            ObjectIterator valuesIterator = resourceMap.keyIterator();
            while (valuesIterator.next()) {
                if (resourceMap.get((String) valuesIterator.current()) != null) {
                    ((SoundPlayer) resourceMap.get((String) valuesIterator.current())).dispose();
                }
            }
            resourceMap.clear();
        }
        resourceMap = null;
        disposed = false;
    }

    @Override
    public void onEnterState(String prevState) {
    }

    @Override
    public void onExitState(String nextState) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onResume() {
        skeleton.stopAllSounds();
        clearEntities();
        StaticDeallocator.releaseAllStatics();
        StubDispatcher.dispatch(this, null, false);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onMouseMove(int x, int y) {
    }

    @Override
    public void onMouseDown(int button, int kmod) {
        if(buttonGroup != null ){
            buttonGroup.keyDown(button);

            // key 118 acts as a press on the focused button
            switch (button) {
                case 118:
                    if (buttonGroup.getFocused() != null) {
                        // The focused button's getVolume and getProgress values are passed as the
                        // x and y of the touch.
                        onTouchUp(0, (int)buttonGroup.getFocused().getVolume(), (int)buttonGroup.getFocused().getProgress());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onMouseUp(int button, int kmod) {
        if(buttonGroup != null) {
            buttonGroup.keyUp(button);
            // key 118 acts as a release on the focused button
            switch (button) {
                case 118:
                    if (buttonGroup.getFocused() != null) {
                        // A keyboard release goes through onTouchDragged, whose hit tests decide
                        // whether next or skip fires.
                        onTouchDragged(0, (int)buttonGroup.getFocused().getVolume(), (int)buttonGroup.getFocused().getProgress());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
        // Event 19 enables next and focuses it; event 2 enables skip and focuses it. Any other
        // event is ignored.
        if(i == 19){
            nextButton.active = true;
            buttonGroup.setFocus(nextButton);
        }else if(i == 2){
            skipButton.active = true;
            buttonGroup.setFocus(skipButton);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
    }

    /**
     * The last unlocked value is read before loadLastUnlocked runs. Unless it equals
     * LevelManager.lastLevelIndex, state 500 starts. Otherwise the first level track is queued at
     * full volume with a loop count of -1, and state 502 starts.
     */
    public final void exitStory(){
        int levelsUnlocked = LevelManager.getLastUnlocked();
        LevelManager.loadLastUnlocked();
        if(levelsUnlocked != LevelManager. lastLevelIndex) {
            GameConfigManager.startLevel(500);
        }else{
            MusicManager.queueMusic(1.0f, "audio/music/levels/music1.ogg", -1);
            GameConfigManager.startLevel(502);
        }
    }

    /**
     * The skeleton is loaded at scale 0.666. Start plays two animations; mid and end play one
     * each. The checks run in order, so when a path matches more than one keyword, the last match
     * wins.
     */
    public void loadSequence(String storyPath) {
        skeletonData = new SpineLoader(storyPath, 0.666f);

        if(storyPath.contains("start")) {
            seenIds = new int[]{PlatformService.hashString("seen_ABC"), PlatformService.hashString("seen_DE")};
        }
        if(storyPath.contains("mid")){
            seenIds = new int[]{PlatformService.hashString("seen_ABC")};
        }
        if(storyPath.contains("end")){
            seenIds = new int[]{PlatformService.hashString("seen_ABC")};
        }
    }
}
