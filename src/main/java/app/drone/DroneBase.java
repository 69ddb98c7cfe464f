package app.drone;

import camera.CameraController;

import app.bullet.TrailSettings;
import app.core.PlatformService;
import app.gameobjects.PlayerCharacter;
import app.powerups.PowerUpManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.BoneExplosionEffect;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;

// Common base for all drones.
// Shared logic: spawning, movement, hud, explosion setup.
// Specific drones extend this and override behavior.
public abstract class DroneBase extends AnimatedGameObject {
    /**
     * Offsets are world units. Y is subtracted, so the bar sits above the drone, matching the
     * bounds code where top is position.y - 100.
     */
    protected static final float HP_BAR_Y_OFFSET = 100; // distance of hp bar above drone
    protected static final float HP_BAR_X_OFFSET = 30; // horizontal offset of hp bar
    protected static final float HEALTH_TEXT_X_GAP = 5;  // gap between hp bar and hp text

    public PlayerCharacter owner; // player owning this drone
    public int health;           // current health
    public int maxHealth;        // max health


    /**
     * The superclass constructor calls createAnimation, so a subclass's createAnimation runs
     * before that subclass's own field initializers and constructor body. It must not rely on
     * subclass fields.
     */
    public DroneBase(PlayerCharacter owner, int type, float x, float y) {
        super(type);

        this.owner = owner;

        position = new Vector22(x, y);

        createAnimation();

        isDrone = true; // mark as drone object
        velocity = new Vector22();

        effects = new TrailSettings();
    }

    // adds drone to game world and registers it with systems
    public static void spawnDrone(PlayerCharacter player, DroneBase drone, String name) {
        // Registration order is: parent to the player, then both level lists, then the engine
        // init. The name should be unique, so callers append the drone UID.
        player.addChild(drone); // attach to player
        player.addComponent(drone);

        // One draw layer above the owner, so the drone renders over the player.
        drone.drawOrder = player.drawOrder + 1.0f; // draw above player

        LevelManager.getInstance().allEntities.addItem(drone);   // add to all entities list
        LevelManager.getInstance().gameObjects.add(drone);    // add to gameplay object list

        LevelObjectLoader.addEntityWithGameObject(LevelManager.getInstance(), drone, name, null); // init object in engine
    }

    // moves horizontally, scaled by frame time
    public void moveHorizontal(float dx) {
        // dx is a rate per unit of frame time. For example, dx 120 with deltaTime 0.016 moves the
        // drone 1.92.
        position.x += dx * deltaTime; // update position
    }

    // draws health bar and text above drone
    public void drawHud(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        // Example: drone at (500, 300) puts the bar's left edge at (470, 200) in world space
        // before the camera offset is subtracted.
        float barX = position.x - HP_BAR_X_OFFSET; // bar x position (world space)
        float barY = position.y - HP_BAR_Y_OFFSET; // bar y position (world space)

        Bitmap.drawBitmap(
                batch,
                AnimationIds.droneBulletBitmap,
                barX - cameraPosition.x,
                barY - cameraPosition.y - AnimationIds.droneBulletBitmap.getHeight() / 2 // centered
        );

        // Text starts 5 units past the bar's right edge, using the same barY so both share one
        // vertical centre.
        drawHealthText(
                batch,
                cameraPosition,
                barY,
                barX + AnimationIds.droneBulletBitmap.getWidth() + HEALTH_TEXT_X_GAP // text after bar
        );
    }

    // draws numeric health or EMPTY text
    public void drawHealthText(PolygonSpriteBatch batch, Vector22 cameraPosition, float barY, float textX) {
        // Zero and negative health both show EMPTY, never a number below 1.
        String hpText = (health > 0) ? (health + "") : "EMPTY"; // choose text to show

        PowerUpManager.hudGroup.drawTinted(
                hpText,
                batch,
                textX - cameraPosition.x,
                barY - cameraPosition.y - PowerUpManager.hudGroup.lineHeight / 2 - 5, // vertical center
                255, 255, 255, 255, // white color
                1.5f // scale
        );
    }

    // forces drone to follow player's facing direction
    public void syncFacingFromOwner() {
        facingDirection = owner.facingDirection; // always mirror player
    }

    // faces a target horizontally
    public void faceTarget(GameEntity target) {
        // A target at exactly the same x counts as "not left", so the drone faces right (1).
        facingDirection = (target.position.x < position.x) ? -1 : 1; // face left or right
    }

    // true while the camera is transitioning; attacks are skipped then
    public boolean canAttack() {
        return CameraController.isMoving(); // returns transition state
    }

    // releases resources and references
    public void _deallocateClass() {
        // The flag stops re-entry if cleanup of children calls back into this drone. It
        // is cleared at the end, so a later deallocation runs again in full.
        if (disposing) return; // prevent double free
        disposing = true;

        if (blastEffect != null) blastEffect.release(); // cleanup explosion
        blastEffect = null;

        owner = null; // drop reference

        if (effects != null) effects.dispose(); // cleanup trail fx
        effects = null;

        super._deallocateClass(); // base cleanup
        disposing = false;
    }

    // creates animation object
    public abstract void createAnimation(); // must load skeleton + animations

    public abstract void playIdleLoop();

    public abstract void playStandLoop();


    public boolean disposing = false; // prevents recursive cleanup

    /**
     * The config value is cast to String and parsed as an int. A missing or non-numeric value
     * throws instead of falling back to a default.
     */
    public int readConfigInt(EnemyConfig config, String key) {
        return Integer.parseInt(
                (String) config.config.get(key)
        );
    }

    public BoneExplosionEffect blastEffect;   // explosion effect played at the drone's bones
    public TrailSettings effects; // firing ka effect spawn krne k lye

    public void setupBlastEffect(EnemyConfig config) {
        Array bones = animation.renderer.skeleton.getBones();
        // With no config, blastEffect stays null. Callers that touch blastEffect depend on this
        // having succeeded.
        if (config == null) {
            return;
        }


        //setting boom

        String[] splitBlasts = config.randomBlasts != null ? GeometryUtils.splitByRegex(config.randomBlasts, ",") : new String[]{"smallBlast", "inAirExplosionBIG"};
        int[] blasts = new int[splitBlasts.length];

        for (int k = 0; k < blasts.length; k++) {
            blasts[k] = PlatformService.hashString(splitBlasts[k]);
        }

        // Without a bigBlast entry, the big blast falls back to VFX.SMALL_BLAST.
        int bigBlast = config.bigBlast != null ? PlatformService.hashString(config.bigBlast) : VFX.SMALL_BLAST;

        float dieBlastTime = config.dieBlastTime;

        // A dieBlastTime of 0 is treated as unset and replaced with 0.2.
        if (dieBlastTime == 0) {
            dieBlastTime = 0.2f;
        }
        blastEffect = new BoneExplosionEffect(this, blasts, bigBlast, dieBlastTime, bones);
    }

    public void resetHealth() {
        health = maxHealth;
    }

    public void setOwner(PlayerCharacter owner) {
        this.owner = owner;
    }

    public void setPosition2(float x, float y) {
        position.x = x;
        position.y = y;
    }
}
