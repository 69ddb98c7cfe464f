/*
 * Runs a nine-page tutorial that slides sideways, where each page pairs a scene skeleton with a
 * panel skeleton and the pages sit one screen width apart. Each updateLogic call moves
 * scrollOffset toward -pageIndex times screenWidth, updates only the current page and its
 * neighbours, and rebuilds the three title strings. drawPageTitles then centres those titles on
 * each panel's heading bone. Arrow touches and key codes all change page through nextPage and
 * previousPage, which keep pageIndex within 0..8 and restart the slide. Once exitRequested is set,
 * each later updateLogic call starts level 508 instead of animating.
 */
package app.menu;

import app.core.ObjectList;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.entities.SpineLoader;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.StaticDeallocator;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class HelpScreen extends GameView implements SkeletonListener {
   public Bitmap background;
   public SpineSkeleton[] sceneRenderers;
   public SpineSkeleton[] panelRenderers;
   public Bone[] headingBones;
   public ObjectList animationList;
   public FrameSprite backButton;
   /**
    * Index of the centred page, kept within 0..8 by nextPage and previousPage; rendering and
    * updating also touch pageIndex-1 and pageIndex+1, but only when those stay in range.
    */
   public int pageIndex = 0;
   /**
    * Horizontal shift applied to every page; at rest it equals -pageIndex*screenWidth, so page 2
    * on an 800px screen settles at -1600.
    */
   public float scrollOffset;
   /**
    * Lerp fraction for the slide: set to 0 on each page change, raised by 0.01 per animateScroll
    * call and capped at 1.
    */
   public float slideTimer;
   public final float slideSpeed = 0.01F;
   /**
    * Guard that makes a nested clearEntities call return at once while disposal is running.
    */
   public boolean disposing = false;
   /**
    * The arrows are static, so every new HelpScreen replaces them in loadAssets.
    */
   public static FrameSprite leftArrow;
   public static FrameSprite rightArrow;
   public String nextPageTitle;
   public String currentPageTitle;
   public String previousPageTitle;
   public boolean exitRequested;

   public HelpScreen() {
      this.platformType = 504;
      this.loadAssets();
      PlatformService.createSwipeDetector();
      this.exitRequested = false;
      this.nextPageTitle = "";
      this.currentPageTitle = "";
      this.previousPageTitle = "";
   }

   private void loadAssets() {
      this.background = new Bitmap("Images/GUI/background.png");
      Bitmap backBitmap = new Bitmap("Images/GUI/Help/back");
      // Places the back button at 6% of the width and 90% of the height, for example (76, 648) on
      // a 1280x720 screen.
      this.backButton = FrameSprite.createFromBitmap(0, (int)((float)GameManager.screenWidth * 0.06F), (int)((float)GameManager.screenHeight * 0.9F), backBitmap);
      AnimationIds.loadSmallFont();
      // Loaders are cached in static AnimationIds fields, so reopening this screen reuses them
      // instead of loading again.
      if(AnimationIds.tutorialSceneAnim == null) {
         AnimationIds.tutorialSceneAnim = new SpineLoader("Images/GUI/Tutorial/Scene/", 0.45F);
      }

      if(AnimationIds.tutorialPanelAnim == null) {
         AnimationIds.tutorialPanelAnim = new SpineLoader("Images/GUI/Tutorial/Panel/", 0.81F);
      }

      // The page count of nine is fixed, and the literal 8 used elsewhere is the last index of
      // these arrays.
      this.panelRenderers = new SpineSkeleton[9];
      this.sceneRenderers = new SpineSkeleton[9];
      this.headingBones = new Bone[9];

      int i;
      for(i = 0; i < 9; ++i) {
         this.sceneRenderers[i] = new SpineSkeleton(this, AnimationIds.tutorialSceneAnim);
         this.panelRenderers[i] = new SpineSkeleton(this, AnimationIds.tutorialPanelAnim);
      }

      // Must run after the skeletons exist, because it positions every one of them; offset 0 puts
      // page 0 centred on screen.
      this.layoutPages(0.0F);
      // Animations come from the first scene skeleton, and page i plays animation i, so the loop
      // below needs the skeleton data to hold at least nine animations.
      Array animations = this.sceneRenderers[0].skeleton.getData().getAnimations();
      this.animationList = new ObjectList();

      for(i = 0; i < animations.size; ++i) {
         this.animationList.add(animations.get(i));
      }

      for(i = 0; i < 9; ++i) {
         String animationName = ((Animation)this.animationList.get(i)).getName();
         this.sceneRenderers[i].setAnimationByNameLooped(animationName, true);
         this.panelRenderers[i].setAnimationLooped(((GameConstants.TutorialPanel)null).animation, true);
         // Updated right after its animation is set, so the heading bone found next belongs to a
         // posed skeleton before drawPageTitles reads its world position.
         this.panelRenderers[i].update();
         this.headingBones[i] = this.panelRenderers[i].skeleton.findBone("headingBone");
      }

      // The left arrow sits at 6% of the width (0.12/2) and the right one at 93%, both centred
      // vertically; on a 1280-wide screen that is x=76 and x=1190.
      leftArrow = FrameSprite.createFrames(0, (int)((float)GameManager.screenWidth * 0.12F / 2.0F), GameManager.screenHeight / 2, new Bitmap[]{new Bitmap("Images/GUI/Help/left")});
      rightArrow = FrameSprite.createFrames(0, (int)((float)GameManager.screenWidth * 0.93F), GameManager.screenHeight / 2, new Bitmap[]{new Bitmap("Images/GUI/Help/right")});
   }

   public void onCreate() {
      this.exitRequested = true;
   }

   public void renderSprites(PolygonSpriteBatch polygonSpriteBatch, float cameraX) {
   }

   public void render3D(ModelBatch modelBatch) {
   }

   /**
    * Draws in this order: background, then the previous, current and next pages (panel under
    * scene), then titles, the back button and the arrows; no other pages are drawn.
    */
   public void renderHud(PolygonSpriteBatch polygonSpriteBatch) {
      Bitmap.drawBitmap(polygonSpriteBatch, this.background, 0.0F, 0.0F);
      if(this.pageIndex > 0) {
         SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.panelRenderers[this.pageIndex - 1].skeleton);
         SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.sceneRenderers[this.pageIndex - 1].skeleton);
      }

      SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.panelRenderers[this.pageIndex].skeleton);
      SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.sceneRenderers[this.pageIndex].skeleton);
      if(this.pageIndex < 8) {
         SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.panelRenderers[this.pageIndex + 1].skeleton);
         SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.sceneRenderers[this.pageIndex + 1].skeleton);
      }

      this.drawPageTitles(polygonSpriteBatch);
      this.backButton.draw(polygonSpriteBatch);
      if(this.pageIndex > 0) {
         leftArrow.draw(polygonSpriteBatch);
      }

      // panelRenderers.length - 1 is 8, the same bound that nextPage uses.
      if(this.pageIndex < this.panelRenderers.length - 1) {
         rightArrow.draw(polygonSpriteBatch);
      }

   }

   public void onDestroy() {
   }

   public void onTouchDown(int id, int x, int y) {
   }

   public void onTouchUp(int id, int x, int y) {
   }

   /**
    * Buttons act on drag events, and the checks run in order, so at most one action fires per
    * event.
    */
   public void onTouchDragged(int id, int x, int y) {
      if(leftArrow.hitTest(x, y)) {
         GameConfigManager.showHint();
         this.previousPage();
      } else if(rightArrow.hitTest(x, y)) {
         GameConfigManager.showHint();
         this.nextPage();
      } else if(this.backButton.hitTest(x, y)) {
         GameConfigManager.showHint();
         this.exitRequested = true;
      }

   }

   public void onBackPressed() {
   }

   public void updateLogic() {
      if(this.exitRequested) {
         // Runs on every frame while exitRequested stays true; no scrolling or skeleton updates
         // happen then.
         GameConfigManager.startLevel(508);
      } else {
         // Scrolling runs first, so the skeletons below are updated at their new positions for
         // this frame.
         this.animateScroll();
         if(this.pageIndex > 0) {
            this.sceneRenderers[this.pageIndex - 1].update();
            this.panelRenderers[this.pageIndex - 1].update();
         }

         this.sceneRenderers[this.pageIndex].update();
         this.panelRenderers[this.pageIndex].update();
         if(this.pageIndex < 8) {
            this.sceneRenderers[this.pageIndex + 1].update();
            this.panelRenderers[this.pageIndex + 1].update();
         }

         String animationName;
         // Titles are recomputed every frame from the playing animation names; a neighbour that
         // does not exist gets an empty title.
         if(this.pageIndex > 0) {
            animationName = this.sceneRenderers[this.pageIndex - 1].getAnimationName();
            this.previousPageTitle = toDisplayLabel(animationName);
         } else {
            this.previousPageTitle = "";
         }

         animationName = this.sceneRenderers[this.pageIndex].getAnimationName();
         this.currentPageTitle = toDisplayLabel(animationName);
         if(this.pageIndex < 8) {
            animationName = this.sceneRenderers[this.pageIndex + 1].getAnimationName();
            this.nextPageTitle = toDisplayLabel(animationName);
         } else {
            this.nextPageTitle = "";
         }

      }
   }

   // Maps a tutorial animation name to the title shown above its page.
   public static String toDisplayLabel(String animationName) {
      // Switching on a String dereferences it, so animationName must not be null.
      switch(animationName) {
      case "jumpToLowerPlatform":
         return "Skipping Platform";
      case "tankExit":
         return "Exiting Ride";
      case "airStrike":
         return "Air Strike";
      case "tankEntry":
         return "Entering Ride";
      case "drone":
         return "Machine Gun Drone";
      case "explosive":
         return "Using Explosive";
      case "switchActivation":
         return "Activating Button";
      case "customControl":
         return "Control Setting";
      case "gun_switching":
         return "Switching Gun";
      default:
         // Names without a mapping are shown unchanged.
         return animationName;
      }
   }

   public void animationEventOfSkeleton(int eventId, float time, String eventName) {
   }

   public void animationInterruptedOfSkeleton(int animationId, int newAnimationId) {
   }

   public void animationStateCompleteOfSkeleton(int animationId) {
   }

   public final void drawPageTitles(PolygonSpriteBatch batch) {
      if(this.pageIndex > 0) {
         // The text width is doubled to match the 2.0 scale passed to drawTinted and then halved,
         // which centres the title on the bone; a 60-unit-wide title starts 60 units left of it. Y
         // is lowered by half the line height, using integer division.
         float previousX = this.headingBones[this.pageIndex - 1].getWorldX() - (float)GameConfigManager.smallFont.getTextWidth(this.previousPageTitle) * 2.0F / 2.0F;
         float previousY = this.headingBones[this.pageIndex - 1].getWorldY() - (float)(GameConfigManager.smallFont.getLineHeight() / 2);
         GameConfigManager.smallFont.drawTinted(this.previousPageTitle, batch, previousX, previousY, 0, 255, 255, 255, 2.0F);
      }

      float currentX = this.headingBones[this.pageIndex].getWorldX() - (float)GameConfigManager.smallFont.getTextWidth(this.currentPageTitle) * 2.0F / 2.0F;
      float currentY = this.headingBones[this.pageIndex].getWorldY() - (float)(GameConfigManager.smallFont.getLineHeight() / 2);
      GameConfigManager.smallFont.drawTinted(this.currentPageTitle, batch, currentX, currentY, 0, 255, 255, 255, 2.0F);
      if(this.pageIndex < 8) {
         float nextX = this.headingBones[this.pageIndex + 1].getWorldX() - (float)GameConfigManager.smallFont.getTextWidth(this.nextPageTitle) * 2.0F / 2.0F;
         float nextY = this.headingBones[this.pageIndex + 1].getWorldY() - (float)(GameConfigManager.smallFont.getLineHeight() / 2);
         GameConfigManager.smallFont.drawTinted(this.nextPageTitle, batch, nextX, nextY, 0, 255, 255, 255, 2.0F);
      }

   }

   /**
    * Steps forward only when a next page exists. The loop restarts only the newly current scene
    * animation, because it acts only when i equals pageIndex.
    */
   public final void nextPage() {
      if(this.pageIndex < 8) {
         ++this.pageIndex;
         this.slideTimer = 0.0F;
         GameConfigManager.showHint();

         for(int i = 0; i < 9; ++i) {
            if(i == this.pageIndex) {
               String animationName = ((Animation)this.animationList.get(i)).getName();
               this.sceneRenderers[i].setAnimationByNameLooped(animationName, true);
            }
         }

      }
   }

   /**
    * Mirror of nextPage: steps back only above page 0 and restarts only the new current scene
    * animation.
    */
   public final void previousPage() {
      if(this.pageIndex > 0) {
         --this.pageIndex;
         this.slideTimer = 0.0F;
         GameConfigManager.showHint();

         for(int i = 0; i < 9; ++i) {
            if(i == this.pageIndex) {
               String animationName = ((Animation)this.animationList.get(i)).getName();
               this.sceneRenderers[i].setAnimationByNameLooped(animationName, true);
            }
         }

      }
   }

   public void onEnterState(String state) {
   }

   public void onExitState(String state) {
   }

   /**
    * Frees this screen's assets and then every static that StaticDeallocator tracks.
    */
   public void onResume() {
      this.clearEntities();
      StaticDeallocator.releaseAllStatics();
   }

   public void onAnalyticsEvent(int eventId, String eventName) {
   }

   public void onMouseMove(int keyCode, int value) {
      // Codes 118 and 119 here, and 117 and 116 in onMouseUp, lead to the same page changes as the
      // arrows.
      if(keyCode == 118) {
         this.nextPage();
      } else if(keyCode == 119) {
         this.previousPage();
      }

   }

   public void onCommand(int messageType, int buttonIndex, String[] args) {
   }

   public void onMouseDown(int keyCode, int value) {
   }

   public void onMouseUp(int keyCode, int value) {
      if(keyCode == 117) {
         this.nextPage();
      } else if(keyCode == 116) {
         this.previousPage();
      }

   }

   /**
    * Each page's x is offset + i*W + W/2; with W=800 and offset -800, page 1 is centred at 400.
    * W/2 and the height half use integer division.
    */
   public void layoutPages(float offset) {
      float halfWidth = (float)(GameManager.screenWidth / 2);

      for(int i = 0; i < 9; ++i) {
         this.sceneRenderers[i].skeleton.setPosition(offset + (float)i * (float)GameManager.screenWidth + halfWidth, (float)(GameManager.screenHeight / 2));
         this.panelRenderers[i].skeleton.setPosition(offset + (float)i * (float)GameManager.screenWidth + halfWidth, (float)(GameManager.screenHeight / 2));
      }

   }

   public final void animateScroll() {
      // The fraction grows linearly but is applied to the current offset every frame, so the slide
      // eases out and reaches the target exactly after 100 calls.
      this.slideTimer += 0.01F;
      if(this.slideTimer > 1.0F) {
         this.slideTimer = 1.0F;
      }

      float target = (float)(-this.pageIndex) * (float)GameManager.screenWidth;
      this.scrollOffset = GeometryUtils.lerp(this.scrollOffset, target, this.slideTimer);
      this.layoutPages(this.scrollOffset);
   }

   /**
    * Disposes the background and back button and drops the page arrays; the static arrows are not
    * disposed here.
    */
   public void clearEntities() {
      if(!this.disposing) {
         this.disposing = true;
         if(this.background != null) {
            this.background.dispose();
         }

         this.background = null;
         if(this.backButton != null) {
            this.backButton.dispose();
         }

         this.backButton = null;
         this.sceneRenderers = null;
         this.panelRenderers = null;
         this.headingBones = null;
         this.animationList = null;
         this.disposing = false;
      }
   }
}
