/*
 * Plain settings record for a trail or bullet effect: colour, timing, motion endpoints and widths,
 * homing, materials, bones and flags, with no logic beyond two setters and a release method.
 * dispose releases the owning entity and the position vector, and setMotion and setPose assign
 * motion values in one call.
 */
package app.bullet;

import com.esotericsoftware.spine.Bone;
import app.core.ObjectList;
import app.gameobjects.PlayerCharacter;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.VFXData;

public class TrailSettings {

    public boolean enabled = true;
    public int colorR, colorG, colorB;
    public int delay;
    public float speed, startX, startY, endX, endY;
    public float widthStart, widthEnd;
    public float scaleX, scaleY;
    public String label;
    public boolean fadeOut;
    public float fadeRate, endSpeed;
    public boolean paused;
    public boolean ready;
    public boolean active;
    public float duration;
    public boolean looping;
    public GameEntity effectOwner;
    public float spreadX, spreadY;
    public float offsetX, offsetY;
    public float angleMin, angleMax;
    public float targetX, targetY, speedMultiplier, homingStrength;
    public VFXData materialA, materialB, materialC, materialD, materialE;
    public boolean boneEnabled;
    public Bone boneRef;
    public boolean reversed;
    public int countA, countB, countC, countD, countE;
    public String nameA, nameB, nameC, nameD;
    public ObjectList pointList;
    public int[] indexMap;
    public int layer;
    public boolean visible;
    public boolean mirrored;
    public PlayerCharacter tween;
    public Vector22 position;
    public Bone[] bones;
    public boolean done = false;
    public boolean disposed = false;
    /** The bullet plays its additive animation. */
    public boolean additive;
    /** The bullet falls under gravity and ends in a blast. */
    public boolean explodeOnEnd;
    public int trailVfxId;
    /** BulletSpawner's muzzle effect, bullet type and blend mode, and whether it fires player bullets. */
    public VFXData muzzleVfx;
    public int bulletType, blendMode;
    public boolean isPlayerBullet;

    /**
     * disposed is true only while this method runs, so a call made re-entrantly during the release
     * returns at once.
     */
    public void dispose() {

        if (disposed) {
            return;
        }
        disposed = true;
        if (effectOwner != null)
            effectOwner._deallocateClass();
        effectOwner = null;
        if (position != null) {
            position.dispose();
        }
        position = null;
        disposed = false;

    }


    /**
     * Parameters come in the order speed, startX, widthStart, widthEnd, endX, endY, startY, not as
     * x and y pairs, so callers must match it exactly.
     */
    public void setMotion(float speed, float startX, float widthStart, float widthEnd, float endX, float endY,
                          float startY, float endSpeed, boolean fadeOut, float fadeRate) {
        this.speed = speed;
        this.startX = startX;
        this.startY = startY;
        this.endSpeed = endSpeed;
        this.endX = endX;
        this.endY = endY;
        this.widthStart = widthStart;
        this.widthEnd = widthEnd;
        this.fadeOut = fadeOut;
        this.fadeRate = fadeRate;
    }

    /**
     * Same order as setMotion without its last three; endSpeed, fadeOut and fadeRate keep their
     * previous values.
     */
    public void setPose(float speed, float startX, float widthStart, float widthEnd, float endX, float endY,
                        float startY) {
        this.speed = speed;
        this.startX = startX;
        this.widthStart = widthStart;
        this.widthEnd = widthEnd;
        this.endX = endX;
        this.endY = endY;
        this.startY = startY;
    }

}
