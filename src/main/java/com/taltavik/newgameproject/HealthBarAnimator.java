/*
 * Drives a Spine skeleton that sits centered on screen, stretched horizontally to suit the
 * display's aspect ratio. show() sets the active flag and starts the enter animation. While
 * active, update() advances the skeleton and render() draws it. When the skeleton reports a
 * completed animation, the exit animation is requested and active is cleared, so updating and
 * drawing stop until show() runs again.
 */
package com.taltavik.newgameproject;

import app.core.SkeletonListener;
import app.debug.DebugManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.GameManager;
import camera.CameraController;

public class HealthBarAnimator implements SkeletonListener
{
    public int effectId;
    public boolean active = false;
    public int enterAnimation;
    public int loopAnimation;
    public int exitAnimation;
    public SpineSkeleton spineSkeleton;
    public HealthBarAnimator(int i)
    {
        AnimationIds.loadRedScreen();
        spineSkeleton = new SpineSkeleton(this , AnimationIds.redScreenAnim);
        spineSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        // Height over width; for example, 2400 by 1080 gives about 2.22, which takes the 1.3
        // horizontal scale.
        float screenRatio = ((float)Gdx.app.getGraphics().getHeight()/Gdx.app.getGraphics().getWidth())	;
        // wider aspect ratios stretch the bar further horizontally
        if(screenRatio>2.11f)
        {
            spineSkeleton.skeleton.getRootBone().setScale(1.3f,1f);
        }
        else if(screenRatio>2.0f)
        {
            spineSkeleton.skeleton.getRootBone().setScale(1.25f,1f);
        }
        else if(screenRatio>1.78f)
        {
            spineSkeleton.skeleton.getRootBone().setScale(1.2f,1f);
        }
        else {
            spineSkeleton.skeleton.getRootBone().setScale(1.05f, 1f);
        }
        this.effectId = i;
        // Animation names are hashed into the int ids that setAnimation takes.
        enterAnimation = app.core.PlatformService.hashString("hp_enter");
        loopAnimation = app.core.PlatformService.hashString("hp_loop");
        exitAnimation = app.core.PlatformService.hashString("hp_exit");
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

    }
    private void playExitAnimation()
    {
        spineSkeleton.setAnimation(exitAnimation,1);
    }
    private void playEnterAnimation()
    {
        spineSkeleton.setAnimation(enterAnimation,1);
    }
    public void render(PolygonSpriteBatch polygonSpriteBatch)
    {


        // Drawing is also skipped while debug hiding is on or the camera is locked, even when
        // active.
        if(active&& !DebugManager.hideGameObjects && !CameraController.isLocked())
            SpineSkeleton.drawSkeleton(polygonSpriteBatch,spineSkeleton.skeleton);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        playExitAnimation();
        active = false;

    }

    public void show()
    {
        // Only effect id 102 also shakes the camera when shown.
        if(effectId == 102)
            CameraController.shake(300,30,30);
        active = true;

        playEnterAnimation();


    }

    public void hide()
    {
           // Active is left true here, so the exit animation keeps updating and drawing until the
           // completion callback clears it.
           playExitAnimation();


    }
    public void update()
    {
        if(!active)
            return;

        spineSkeleton.update();

        // Set after every skeleton update, so the root bone ends each frame at 90 degrees.
        spineSkeleton.skeleton.getRootBone().setRotation(90);


    }

}
