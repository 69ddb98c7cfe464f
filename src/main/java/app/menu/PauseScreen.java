/*
 * Shows a Resume/Exit dialog over a gameplay-based screen (id 524). enterPauseScreen stores the
 * calling view's type and the selected store id in statics, then starts view 508. onLevelLoaded
 * re-equips the player with the gun for sceneKey and creates the pause button. Choosing button 1
 * in dialog 2022 resets the scene transition and restarts previousScene. Touch and key events go
 * first to the base class, then to InputManager.
 */
package app.menu;

import app.controls.InputManager;
import app.core.PlatformService;
import app.gameobjects.Engine;
import app.mission.GameScreen;
import app.mission.SceneTransition;
import app.mission.StoreUtils;
import app.powerups.PowerUpManager;
import app.shop.WeaponItem;
import app.weapons.Gun;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CanvasObject;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import app.ui.ScreenBase;

public class PauseScreen extends GameScreen {
   /**
    * platformType of the view that was active when enterPauseScreen ran; returnToPrevious restarts
    * that view.
    */
   static public int previousScene;
   /**
    * Store selection id captured on entry; it picks the gun in onLevelLoaded and is restored in
    * onResume.
    */
   static public String sceneKey;
   /**
    * Created in onLevelLoaded and used without null checks in renderHud and onTouchDragged, so the
    * level must have loaded before either runs.
    */
   static public FrameSprite pauseButton;
   public boolean closing = false;

   public PauseScreen() {
      super(524);
      InputManager.setListenerFor(GameplayView.gameWorld.getPlayer(), GameplayView.gameWorld.getPlayer().playerIndex);
   }

   public static void initialize() {
      // Disposes any button left from an earlier visit before dropping the reference.
      if(pauseButton != null) {
         pauseButton.dispose();
      }

      pauseButton = null;
   }

   /**
    * Must run before starting view 508, since the new screen reads previousScene and sceneKey
    * when it loads and resumes.
    */
   public static void enterPauseScreen() {
      previousScene = GameManager.currentCanvas.platformType;
      sceneKey = StoreUtils.getSelectedId();
      GameConfigManager.startLevel(508);
   }

   public void onCreate() {
      this.showPauseDialog();
   }

   public void renderHud(PolygonSpriteBatch polygonSpriteBatch) {
      super.renderHud(polygonSpriteBatch);
      InputManager.renderAll(polygonSpriteBatch);
      pauseButton.draw(polygonSpriteBatch);
   }

   public void onDestroy() {
      this.showPauseDialog();
   }

   public void onTouchDown(int pointer, int x, int y) {
      super.onTouchDown(pointer, x, y);
      InputManager.dispatchTouchDown(pointer, x, y);
   }

   public void onTouchUp(int pointer, int x, int y) {
      super.onTouchUp(pointer, x, y);
      InputManager.dispatchTouchUp(pointer, x, y);
   }

   public void onTouchDragged(int pointer, int x, int y) {
      super.onTouchDragged(pointer, x, y);
      InputManager.dispatchTouchDragged(pointer, x, y);
      // Dragging over the pause button opens the dialog, subject to the entity check in
      // showPauseDialog.
      if(pauseButton.hitTest(x, y)) {
         this.showPauseDialog();
      }

   }

   /**
    * Every added entity also stops the music and all sounds.
    */
   public void addEntityIfAllowed(CanvasObject canvasObject) {
      super.addEntityIfAllowed(canvasObject);
      MusicManager.stopPlayback();
      GameEvents.stopAllSounds();
   }

   public void onCommand(int messageType, int doIt, String[] args) {
      // 2022 matches the dialog id passed in showPauseDialog.
      if(messageType == 2022 && doIt == 1) {
         SceneTransition.reset();
         this.returnToPrevious();
      }

   }

   public void initGame() {
      AnimationIds.loadScales("Configs/GameObjects/Scales.csv");
      this.nextScreen = new ScreenBase(2012, ((GameConstants.LevelData)null).getConfig(this.platformType), this);
   }

   public void onLevelLoaded() {
      super.onLevelLoaded();
      PowerUpManager.init();
      Gun gun = WeaponItem.findWeapon(sceneKey);
      WeaponItem.playFireEffect(gun.weaponName);
      // Gun effects are loaded only when the gun's level equals Gun.secondaryLevel.
      if(gun.level == Gun.secondaryLevel) {
         Engine.loadGunEffects(gun.gunId, gun.muzzleEffect, gun.shellEffect);
      }

      // Input is reset before the listener is rebound, and the gun is then attached and configured
      // on the same player.
      InputManager.reset(false);
      InputManager.setListenerFor(GameplayView.gameWorld.getPlayer(), GameplayView.gameWorld.getPlayer().playerIndex);
      Engine.attachGun(gun, GameplayView.gameWorld.getPlayer());
      Engine.configureGun(gun, GameplayView.gameWorld.getPlayer());
      Bitmap bitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
      // The button is placed at half the screen width and at half the bitmap height.
      pauseButton = FrameSprite.createFromBitmap(111, GameManager.screenWidth / 2, bitmap.getHeight() / 2, bitmap);
   }

   public void clearEntities() {
      // Guard that turns nested calls into no-ops while super.clearEntities runs.
      if(!this.closing) {
         this.closing = true;
         super.clearEntities();
         this.closing = false;
      }

   }

   public void updateGame() {
      InputManager.updateAll();
   }

   public void returnToPrevious() {
      GameConfigManager.startLevel(previousScene);
   }

   public final void showPauseDialog() {
      // The dialog is shown only while the entity list is empty.
      if(this.getEntities().size() <= 0) {
         MusicManager.resumeMusic();
         GameEvents.pauseAllSounds();
         PlatformService.showDialogWithButtons(2022, "PAUSED", "PAUSED GAME", new String[]{"Resume", " Exit"}, new String[0]);
      }
   }

   public void onResume() {
      super.onResume();
      StoreUtils.setSelectedId(sceneKey);
   }

   public void onMouseDown(int button, int screenX) {
      super.onMouseDown(button, screenX);
      InputManager.dispatchKeyDown(button, screenX);
   }

   public void onMouseUp(int button, int screenX) {
      super.onMouseUp(button, screenX);
      InputManager.dispatchKeyUp(button, screenX);
   }
}
