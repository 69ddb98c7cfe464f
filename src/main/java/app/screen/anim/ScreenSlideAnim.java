/*
 * Moves a position pair from a start point toward a target by 6 units per tick, clamping at the
 * target. In state 0, x rises and y falls; once both reach the target, the countdown timer is
 * ticked each frame, and when it fires the state becomes 1. Entering state 2 makes the start point
 * the target again, and the position moves back until it arrives, which sets state 3.
 */
package app.screen.anim;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;

public class ScreenSlideAnim extends ScreenAnim{
    public float startX;
    public float targetX;
    public float currentX;

    public float startY;
    public float targetY;
    public float currentY;

    public CountdownTimer timer;
    public boolean disposing = false;

    public ScreenSlideAnim() {
        // init runs load, which calls setState(0) and creates the timer.
        super.init();
        state = 0;
    }

    @Override
    public void dispose() {
        if(disposing)return;
        disposing = true;

        // The timer's flag is cleared and the timer dropped; disposing prevents re-entry.
        if(timer != null)
            timer.clearFlag();
        timer = null;



        super.dispose();
        disposing = false;
    }

    @Override
    public void unload() {
    }

    @Override
    public void load() {
        setState(0);
        closed = false;
        timer = new CountdownTimer(0.5f);
        timer.restart();
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        lerp(startX, targetX, currentX);
        lerp(startY, targetY, currentY);
    }

    @Override
    public void onStateChanged(int state) {
        switch (state)
        {
            case 0:
                // Starts y at the screen height and x at startX, with target x set to 0.
                resetPositions();
                break;

            case 1:
                resetStartX();
                break;

            case 2:
                // Turns the start point into the new target, so state 2 moves back toward it.
                targetX = startX;
                targetY = startY;
                break;
        }
    }

    @Override
    public void tick() {
        int state = getState();

        switch (state)
        {
            case 0:
                // Example: with targetY 0 on a 720-high screen, y needs 120 ticks to reach the
                // target.
                currentX+=6.0f;
                if(currentX > targetX)currentX = targetX;
                currentY-=6.0f;
                if(currentY < targetY)currentY = targetY;

                // Exact float equality holds here because the clamps above assign the target value
                // itself.
                if(currentX == targetX && currentY == targetY){
                    // timer.tick() is only called after arrival, so the countdown starts counting
                    // from then.
                    if(timer.tick()){
                        setState(1);
                    }
                }
                break;

            case 2:
                currentX-=6.0f;
                if(currentX < targetX)currentX = targetX;
                currentY+=6.0f;
                if(currentY > targetY)currentY = targetY;

                // No timer is involved on the way back; arrival alone moves to state 3.
                if(currentX == targetX && currentY == targetY){
                    setState(3);
                }
                break;
        }
    }

    public final float lerp(float a, float b, float t){
        float min = a < b ? a : b;
        if(min == a)a = b;
        return min + GeometryUtils.smootherStep(min,a,t) * (a - min);
    }

    public final void resetPositions(){
        targetX = 0.0f;
        currentX = startX;

        // The vertical start comes from GameManager.screenHeight and is read again on every reset
        // to state 0.
        startY = GameManager.screenHeight;
        currentY = startY;
    }
    public final void resetStartX(){
        startX = 0.0f;
    }
}
