/*
 * A pooled, short-lived debris sprite that is either pinned to a skeleton bone or flies with a
 * simulated height, bouncing and fading until it is removed. DebrisManager.spawn calls
 * initFromParent to reset and randomize it. onAwake restarts its five-second timer and full
 * opacity, update moves and fades it on each call, and paint draws it at its parent's scale
 * multiplied by debrisScale. Culling and update decisions follow the parent, and onDestroy returns
 * the particle to the pool.
 */
package app.debris;

import app.core.PlatformService;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

public class DebrisParticle extends AnimatedGameObject {
    public Bitmap image;
    /**
     * Height above the ground plane; paint subtracts it from the drawn y, and update never leaves
     * it below zero.
     */
    public float heightOffset = 0;
    /**
     * Added to heightOffset on each free-flying update; gravity lowers it only while the particle
     * is above the ground.
     */
    public float verticalSpeed = 10;
    /**
     * Added to rotation on each free-flying update.
     */
    public int spinSpeed = 0;
    /**
     * Five-second lifetime; when it fires, the particle is marked for removal.
     */
    public CountdownTimer timer;

    public DebrisParticle(){
        super(651);
        initialize();

        timer = new CountdownTimer(5.0f);
        image = DebrisManager.defaultImage;
    }

    public DebrisParticle(MapObjectData mapObjectData) {
        super(651, mapObjectData);
        timer = new CountdownTimer(5.0f);
        initialize();

        // Fallback image so paint always has a bitmap to measure and draw.
        if(image == null) image = new Bitmap("Images/debris/barrel1.png");
    }

    public void initialize(){
    }

    @Override
    public void onAwake() {
        super.onAwake();
        // Pooled particles are reused, so lifetime and opacity are reset on every wake;
        // initFromParent does not restart the timer.
        timer.restart();
        tintColor.a = 1;
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Returns the particle to DebrisManager's pool instead of discarding it.
        DebrisManager.release(this);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if(timer.tick()){
            timer.stop();
            setRemove(true);
        }

        // Alpha drops by 1/300 per update, so starting from 1 it reaches 0 after about 300
        // updates; whichever of the fade and the timer ends first removes the particle.
        tintColor.a -= 0.0033333334f;
        // Bone-attached debris copies the bone's world position and rotation and skips the physics
        // below.
        if(parentBone != null){
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            rotation = parentBone.getWorldRotationX();
        } else {
            rotation += spinSpeed;

            position.x += velocity.x;
            position.y += velocity.y;

            // Gravity is skipped at ground level, so the first update after a spawn climbs by the
            // full launch speed.
            if(heightOffset > 0) verticalSpeed -= gravity;
            heightOffset += verticalSpeed;

            // bounce off the ground, losing speed each time
            if(heightOffset < 0){
                // Each bounce keeps 60% of spin and ground velocity minus 0.7; for example, a
                // velocity of 5 becomes 5*0.6-0.7 = 2.3.
                spinSpeed = (int) (spinSpeed * 0.6f - 0.7f);
                velocity.x = (velocity.x*0.6f)-0.7f;
                velocity.y = (velocity.y*0.6f)-0.7f;

                // Reflects the overshoot back above the ground.
                heightOffset = -heightOffset;
                // An impact at -6 rebounds at 6*0.6-0.7 = 2.9 and bounces again; an impact at -2
                // gives 0.5, which is below 1, so the block below stops all motion.
                if(verticalSpeed < 0) verticalSpeed = (float) (-verticalSpeed *0.6f - 0.7);
                if(verticalSpeed < 1){
                    spinSpeed = 0;
                    heightOffset = 0;
                    velocity.x = 0;
                    velocity.y = 0;
                    verticalSpeed = 0;
                }
            }
        }

        // A fully faded particle is removed even if its timer has not fired yet.
        if(tintColor.a <= 0) {
            setRemove(true);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraPos) {
        if(hide) return;
        // Centres the image on position, shifts it by the camera and lifts it by heightOffset.
        float imageX = this.position.x - this.image.getWidth() / 2 - cameraPos.x;
        float imageY = this.position.y - this.image.getHeight() / 2 - heightOffset - cameraPos.y;

        // Puts the rotation origin at the image centre.
        float debrisDivision_X = image.getWidth() / 2;
        float debrisDivision_Y = image.getHeight() / 2;

        // Tint channels are stored from 0 to 1 and scaled to 0 to 255 here; parent must already be
        // set, which initFromParent does.
        Bitmap.drawBitmapTinted(polyBatch, image, imageX, imageY, debrisDivision_X, debrisDivision_Y,
                rotation, parent.getScaleX()*parent.debrisScale, parent.getScaleY()*parent.debrisScale,
                (int)(255*tintColor.r), (int)(255*tintColor.g), (int)(255*tintColor.b), (int)(255*tintColor.a));
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Debris is culled exactly when its parent is.
        return parent.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void animationEvent(int state, float time, String event) {

    }

    @Override
    public boolean shouldUpdateObject(Rect switchLayerRect) {
        // Debris updates exactly when its parent would update.
        return parent.shouldUpdateObject(switchLayerRect);
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Prepares a pooled particle for reuse: it is placed at the bone's or parent's world position,
     * and its motion is randomized with randomIntInRange bounds of -5 and 5 for velocity, 2 and 8
     * for launch speed and 5 and 10 for spin, with gravity set to 0.5.
     */
    public void initFromParent(GameEntity parent, Bone bone){
        // Cleared first so a bone from the particle's previous use cannot stay attached when bone
        // is null.
        parentBone = null;
        setRemove(false);
        tintColor.a = 1;
        this.parent = parent;
        if(bone == null){
            position.x = parent.position.x;
            position.y = parent.position.y;
        } else {
            parentBone = bone;
            this.position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        velocity.x = PlatformService.randomIntInRange(-5,5);
        velocity.y = PlatformService.randomIntInRange(-5,5);
        heightOffset = 0;
        verticalSpeed = PlatformService.randomIntInRange(2,8);
        gravity = 0.5f;
        spinSpeed = PlatformService.randomIntInRange(5,10);
    }
}
