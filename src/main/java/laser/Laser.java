/*
 * Draws and resolves a straight damaging beam between the startPoint and endPoint fields.
 * onPlayerCollision may move endPoint.y to where the player's collider crosses the beam's x, mark
 * hasHit and deal damage. The next updateMovement counts that hit into the shared static playerHit
 * and peakVolume when the beam is inside LevelManager.soundRect, then clears hasHit. paintBody
 * stretches the current animation frame from startPoint to endPoint. The impact and start effects
 * are reused and moved until their completion callbacks null the references.
 */
package laser;

import app.bullet.CollisionGrid;
import app.core.SpriteFrame;
import app.debug.DebugManager;
import app.enemies.EnemyBase;
import collision.Collider2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpriteAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

 public class Laser extends EnemyBase {

    // Static State
    public static boolean playerHit;
    /**
     * Largest volume among lasers that hit inside the sound rectangle since the last reset.
     * updateMovement only ever raises it, and resetStatics and _initStatic clear it.
     */
    public static float peakVolume;
    public static long instanceCount;

    // Lifecycle
    public boolean isDisposed = false;
    /**
     * paintBody overwrites this with -1 on every call, so the initial 0 is never used for drawing.
     */
    public int drawLayer=0;
    /**
     * Re-entry guard for _deallocateClass, true only while that method runs.
     */
    public boolean isDeallocating = false;

    // Physics
    public Vector22 startPoint;    // Beam start
    public Vector22 endPoint;      // Beam end
    public boolean hasHit;         // Did the beam hit something this frame?

    //Visuals
    public Bitmap cachedBitmap;
    public boolean isTargeting;
    public boolean isLooping;      // Keeps the start effect following the beam start

    /**
     *  Effect used for the impact and start effects.
     */
    public VFXData effectManager;

    //Effects
    public GameEntity impactVFX=null;
    /**
     * Both effect references are kept so an existing effect is moved instead of a new one being
     * spawned. onVFXComplete and onAdditiveVFXComplete set them back to null.
     */
    public GameEntity startVFX=null;

    public static void preload() {}

    /**
     * Clears the per-round hit aggregate and leaves instanceCount untouched, unlike _initStatic.
     */
    public static void resetStatics() {
        playerHit = false;
        peakVolume = 0;
    }

    /**
     * Clears only playerHit. peakVolume keeps its value until resetStatics or _initStatic.
     */
    public static void _deallocateStatic() {
        playerHit = false;
    }

    public static void _initStatic() {
        instanceCount = 0;
        playerHit = false;
        peakVolume = 0;
    }

    // =========================================================
    // CONSTRUCTOR
    // =========================================================
    public Laser(int id, MapObjectData mapInfo, float damage, boolean isFriendly, String type, String size, VFXData effectData) {

        super(id, mapInfo);

        this.targetable = false;
        // Packing is set through a static Bitmap call before the laser sprites are loaded below.
        Bitmap.setPacking(Bitmap.Packing.NONE);

        AnimationIds.loadLasers();


        // A damage of exactly 0 falls back to 1, so a laser built with zero damage still hurts.
        // Negative values are kept as given.
        if(damage!=0)
        this.damage = damage;
        else this.damage=1f;



        // Copies the volume inherited from the base class into maxVolume at construction time.
        this.maxVolume = volume;

        // Setup Collision
        collision = new Collider2("laserCollider",
                new float[]{position.x, position.y,position.z},
                new float[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}},
                left, right, top, bottom,mapInfo.attributes);

        // The four collider vertices all start at (0,0), so the shape has no area until they are
        // changed. Friendly lasers use the player bullet layer and the others use the
        // non-destroyable enemy layer.
        if (isFriendly){
            collision.setAnimationName("playerBullet");
        } else {
            collision.setAnimationName("enemyBulletNonDestroyable");
        }

        // Setup Animation
        if (GameConfigManager.animationsEnabled) {
            animation = new SpriteAnimation(this);
            if (GameConfigManager.animationsEnabled) {
                try {

                    (animation).setFrames(SpriteFrame.loadSprites("Images/lasers/animated/" + type + "/" + type), 100);

                } catch (IOException ex) {
                    // A failed sprite load is printed only when debug logging is on. Construction
                    // continues, and setAnimation below still runs.
                    if (GameConfigManager.debugLogging){
                        ex.printStackTrace();
                    }
                }
            }


            animation.setAnimation(0, false, -1);
        } else {
            // With animations disabled, a shared animation is looked up by type in the map filled
            // by loadLasers and cast to SpriteAnimation.
            animation = (SpriteAnimation) AnimationIds.laserAnims.get(type);
        }

        this.effectManager = effectData;

        if (isFriendly) {
            // Only friendly lasers are registered in the collision grid's static list, and
            // setRemove takes them out again.
            CollisionGrid.getInstance().staticEntities.add(this);
        }

        isDisposed = false;
    }

    // =========================================================
    // UPDATE LOOP
    // =========================================================
    @Override
    public void updateMovement() {
        // Nothing runs once disposed, including the start effect following startPoint.
        if (isDisposed) return;

        animation.updatePosition();

        // Sound check
        if (hasHit && areObjectBoundsInsideRect(LevelManager.soundRect)) {
            // A hit inside LevelManager.soundRect raises the shared flag and keeps the loudest
            // volume. With peakVolume 0.4, a volume of 0.7 gives 0.7, while a volume of 0.3 leaves
            // 0.4.
            playerHit = true;
            peakVolume = (this.volume > peakVolume) ? this.volume : peakVolume;
        }
        // hasHit is cleared after the sound check, so the next collision pass records afresh.
        hasHit = false;

        if (isLooping){
            // With looping on, the start effect is created once at startPoint and then moved every
            // frame. After its completion callback clears the field, the next frame spawns a new
            // one.
            if(startVFX==null){
                 startVFX = VFXData.createVFX(effectManager, startPoint.x, startPoint.y, false, 1, 0, getScaleY(), false, this,false,null);
            }else{
                startVFX.position.x=startPoint.x;
                startVFX.position.y=startPoint.y;
            }
        }

    }

    // =========================================================
    // COLLISION LOGIC
    // =========================================================
    @Override
    public void onPlayerCollision(AnimatedGameObject player) {
        // Immune, hidden or dead players are skipped before any geometry work.
        if (isDisposed || player.isImmune || player.hide) return;

        if (player.currentHP <= 0) return;

        // Crossings are taken along the vertical line x = startPoint.x, so the test uses only the
        // beam's start x, whatever endPoint.x is.
        float[] intersections = player.collision.getYIntersectionsAtX(startPoint.x);
        // No crossing at that x means no damage and no impact effect.
        if (intersections == null) {
            return;
        }
        // Picks the crossing closest to the beam start. With startPoint.y 100 and crossings {40,
        // 70}, u is 70. With endPoint.y 20 the check passes, endPoint.y becomes 70 and damage is
        // applied.
        float u = GeometryUtils.nearestValue(intersections , startPoint.y);
        if(u>=endPoint.y){
            endPoint.y=u;//Shorten's beam According to collision
            hasHit = true;
            player.takeDamage(this, damage);
        }else{
            DebugManager.log("No Collision");
        }
        // Runs whenever a crossing exists, even after the no-collision branch, and places the
        // effect at the current endPoint.
        playImpactVFX();

    }

    @Override
    public void onCollisionExtra(AnimatedGameObject gameObject) {

    }

    @Override
    public void onCreatedAllObjects() {

    }

    // =========================================================
    // PHYSICS & BOUNDS
    // =========================================================
    @Override
    public void updateObjectBounds() {
        // Bounds come from the collider's own vertices, shifted by the collider offset.
        Vector22[] verts = collision.collider2.vertices;
        updateBounds(verts);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rt) {
        return super.areObjectBoundsInsideRect(rt);
    }

    private void updateBounds(Vector22[] verts) {
        if (isDisposed) return;

        // Each bound is written both to this entity and to collider2. Top is the smallest y and
        // bottom the largest: vertex ys {5, -3, 12, 0} with offset 10 give top 7 and bottom 22.
        this.right = collision.collider2.maxX =
                collision.collider2.offset[0] + GeometryUtils.maxOfValues(verts[0].x, verts[1].x, verts[2].x, verts[3].x);

        this.left = collision.collider2.minX =
                collision.collider2.offset[0] + GeometryUtils.minOfValues(verts[0].x, verts[1].x, verts[2].x, verts[3].x);

        this.top = collision.collider2.minY =
                collision.collider2.offset[1] + GeometryUtils.minOfValues(verts[0].y, verts[1].y, verts[2].y, verts[3].y);

        this.bottom = collision.collider2.maxY =
                collision.collider2.offset[1] + GeometryUtils.maxOfValues(verts[0].y, verts[1].y, verts[2].y, verts[3].y);
    }

    // =========================================================
    // VISUAL EVENTS
    // =========================================================
    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int animId) {
        super.onAdditiveVFXComplete(vfx, animId);
        // Nulling the matching reference makes the next playImpactVFX or looping update create a
        // fresh effect instead of moving a finished one.
        if (vfx.equals(impactVFX)){
            impactVFX=null;
        }else if(vfx.equals(startVFX)){
            startVFX=null;
        }
    }
    @Override
    public void onVFXComplete(VFX vfx, int animId) {
        // Same bookkeeping as onAdditiveVFXComplete, for the non-additive effect type.
        super.onVFXComplete(vfx, animId);
        if (vfx.equals(impactVFX)){
            impactVFX=null;
        }else if(vfx.equals(startVFX)){
            startVFX=null;
        }
    }

    /**
     * Creates the impact effect at endPoint on first use and afterwards only moves it, so repeated
     * hits share one effect until it completes.
     */
    public void playImpactVFX() {

        if(impactVFX==null){
            impactVFX = VFXData.createVFX(effectManager, endPoint.x, endPoint.y, false, 1, 0, getScaleY(), false, this,false,null);
        }else{
            impactVFX.position.x=endPoint.x;
            impactVFX.position.y=endPoint.y;
        }
    }

    // =========================================================
    // RENDER
    // =========================================================
    @Override
    public void paintBody(PolygonSpriteBatch g, Vector22 cameraPointer) {
        if (isDisposed) return;

        // The frame is picked by the sprite animation's currentAnimation and trackIndex.
        Bitmap sprite = (animation).frames[animation.currentAnimation][animation.trackIndex].image;


        drawLayer=-1;



        float angle = (float) GeometryUtils.negatedAngleBetween(startPoint,endPoint);



            // The width is the beam length divided by scaleX, so after scaling it spans the full
            // distance: a 200 unit beam at scaleX 2 is drawn 100 wide and scaled back to 200. The
            // half-height y offset and the pivot at (0, height/2) center the strip on the line and
            // rotate it around startPoint.
            Bitmap.drawBitmapAtCamera(g,
                    sprite,
                    startPoint.x,
                    startPoint.y- (sprite.getHeight() / 2),
                    drawLayer,
                    -1,
                    (int)(GeometryUtils.distanceBetween(startPoint,endPoint)*(1/getScaleX())),
                    sprite.getHeight(),
                    0,
                    sprite.getHeight()/2,
                    angle,
                    getScaleX(),
                    getScaleY(),
                    cameraPointer);

        // The collider is drawn every frame, after the beam.
        collision.draw(g,cameraPointer);



        }


    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 cameraPosition) {
        if (isDisposed) return;
        this.drawBounds(spriteBatch,cameraPosition);

    }


    // =========================================================
    // LIFECYCLE
    // =========================================================
    public void setHit(boolean hit) {
        this.hasHit = hit;
    }

    public void setTargeting(boolean targeting) {
        this.isTargeting = targeting;
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);

        // Only a removal takes the laser out of the grid's static list. Passing false leaves it
        // registered.
        if(CollisionGrid.getInstance().staticEntities!=null && remove){
                CollisionGrid.getInstance().staticEntities.remove(this);
            }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the base class tears down. The flag is cleared at the end
        // so a later call can run again.
        if (isDeallocating) return;
        isDeallocating = true;

        if (startPoint != null) {
            startPoint.dispose();
        }
        // Each disposable resource is released and then nulled, so a repeated call skips it.
        startPoint = null;

        if (endPoint != null) {
            endPoint.dispose();
        }
        endPoint = null;


        if (cachedBitmap != null) {
            cachedBitmap.dispose();
        }
        cachedBitmap = null;

        // The base class is torn down only after this class's own fields are released.
        super._deallocateClass();

        isDeallocating = false;
    }
}
