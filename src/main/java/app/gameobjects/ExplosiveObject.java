/*
 * Runs a breakable map object that loses HP when damaged and explodes once, on lethal damage,
 * contact, or a cinematic or switch command. The constructor takes CSV defaults (loadConfig),
 * overrides them with map attributes (loadParams), picks a sprite or a cached Spine skeleton from
 * the name or type (initImage) and builds animation and collider (initialize). explode spawns
 * coins and debris or a large VFX, spawns a damaging explosion through its Bullet and notifies the
 * parent; the end of the explode animation chooses between a destroyed pose and removal. Switches
 * keyed by HP are bound in onCreatedAllObjects and fired from takeDamage.
 */
package app.gameobjects;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.SpriteAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Bullet;
import com.taltavik.newgameproject.CoinPickup;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.VFXData;
import collision.BoundedCollider;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.debris.DebrisManager;
import app.debug.DebugManager;
import app.menu.GameplayView;
import cinematic.Cinematic;
import app.enemies.EnemyBase;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import app.entities.SpineLoader;
import com.taltavik.gamemanager.LevelManager;
import app.gameobjects.PlayerCharacter;

public class ExplosiveObject extends AnimatedGameObject {

    public static EnemyConfig sharedConfig;
    /**
     * Spine skeletons keyed by entity type and shared by all instances; clearCache disposes and
     * nulls it, and getCachedAnimation recreates it on demand.
     */
    public static ObjectMap explosionImageCache = new ObjectMap();
    public boolean exploded;
    public float explosionScale;
    public Bullet debris;
    public VFXData vfx;
    public String explosionType;
    public boolean ignoreEnemyBullets;
    public boolean ignoreEnemy;
    public boolean breakFromParentOnExplode;
    public boolean hasCompleteAnim;
    public boolean allowClimbing;
    public boolean ignoreBullets;
    public boolean mirrored;
    public boolean paused;
    /*Switches activated once HP drops to the matching threshold*/
    public ObjectMap switchesByHp;
    /**
     * Thresholds kept in attribute order; takeDamage stops at the first one not yet reached, so
     * they must be listed from highest to lowest HP.
     */
    public ObjectList hpThresholds;
    public CountdownTimer flashTimer;
    public int explosionWidth;
    public int explosionHeight;
    public VFXData explosionVfx;
    public String entityType;
    public boolean deallocating;
    public boolean useSpriteImage;
    /**
     * Maps an entity type to an image path or atlas region name; a type found here is drawn as a
     * sprite.
     */
    public ObjectMap imageNames;
    public ObjectMap bitmapCache;

    public ExplosiveObject(int id, MapObjectData entityMapInfo) {
        super(id, entityMapInfo);
        this.deallocating = false;
        this.useSpriteImage = false;
        // imageNames is an instance field, so this block fills the tables for each new object:
        // file names under the breakables folder map to their paths, then each atlas region maps
        // to its own name, replacing a file entry with the same name.
        if (imageNames == null) {
            ObjectList temp = new ObjectList();
            GameGDX.instance.platform.queueRequest("Images/GameObjects/breakables/", temp, false);
            imageNames = new ObjectMap();
            bitmapCache = new ObjectMap();
            for (int i = 0; i < temp.size(); i++) {
                imageNames.put(((FileHandle) temp.get(i)).nameWithoutExtension(), ((FileHandle) temp.get(i)).path());
            }
            Bitmap.loadAtlasPackage("Images/GameObjects/breakables/package");
            Array regions = ((TextureAtlas) Bitmap.atlasPackages.get("Images/GameObjects/breakables/package.atlas")).getRegions();
            for (int i = 0; i < regions.size; i++) {
                String regionName = ((TextureAtlas.AtlasRegion) regions.get(i)).name;
                imageNames.put(regionName, regionName);
                // A region whose bitmap fails to load is left out of bitmapCache; initImage loads
                // it again on demand.
                try {
                    bitmapCache.put(regionName, new Bitmap("Images/GameObjects/breakables/" + regionName));
                } catch (Exception e) {
                    if (GameConfigManager.debugLogging)
                        e.printStackTrace();
                }
            }
            DebugManager.log("Asdas");
        }

        // Order matters: loadParams reads sharedConfig defaults, initImage needs explosionType
        // from loadParams, and initialize needs useSpriteImage and the skeleton from initImage.
        loadConfig();
        loadParams(entityMapInfo.attributes);
        initImage();
        initialize();
        debris = new Bullet();
        isExplosiveObject = true;
        setOnGround = true;
    }

    public static void clearCache() {
        if (explosionImageCache == null) return;
        ObjectIterator it = explosionImageCache.keyIterator();
        while (it.next()) {
            ((SpineLoader) explosionImageCache.get((String) it.current())).dispose();
        }
        if (explosionImageCache != null) explosionImageCache.clear();
        // getCachedAnimation builds a fresh map on its next call.
        explosionImageCache = null;
    }

    private void explode() {
        if (exploded) return;
        // Types obj12 and obj13 get the big explosion sound and explosionVfx at five times the
        // object's X scale instead of coins and debris.
        if (entityType.equals("obj12") || entityType.equals("obj13")) {

            GameEvents.playBigExplosionSound();
            VFXData.createVFXAt(
                    explosionVfx,
                    this.position,
                    false,
                    1,
                    0,
                    this.getScaleX() * 5,
                    false,
                    this,
                    false,
                    null
            );
        } else {
            GameEvents.playSoundSimple(224, false);
            // A coin count from randomIntInRange(5, 8); each coin is offset by up to 100 units on
            // each axis and drawn 5 layers above this object, and a null spawn is skipped.
            int coinsCount = PlatformService.randomIntInRange(5, 8);
            for (int i = 0; i < coinsCount; ++i) {
                float x = (float) PlatformService.randomIntInRange(-100, 100);
                float y = (float) PlatformService.randomIntInRange(-100, 100);
                GameEntity coinPickup = CoinPickup.spawnAt(
                        this.position.x + x,
                        this.position.y + y
                );
                if (coinPickup == null) continue;
                coinPickup.drawOrder = this.drawOrder + 5.0f;

            }
            // Four debris spawns for the same entity type.
            DebrisManager.spawn(this, entityType, null);
            DebrisManager.spawn(this, entityType, null);
            DebrisManager.spawn(this, entityType, null);
            DebrisManager.spawn(this, entityType, null);
        }
        // Only Spine objects play the explode animation, whose end is handled in
        // animationStateComplete.
        if (!useSpriteImage)
            animation.setAnimation(GameConstants.ExplosiveObjectAnims.explode, false, 1);
        // A non-zero explosionWidth gives a flat explosion area of explosionWidth by
        // explosionHeight; the default 0 uses spawnWithHeight with 0.8.
        if (explosionWidth != 0)
            debris.spawnFlat(this.position, explosionWidth, explosionHeight, "playerExplosion", this.damage, vfx, explosionScale);
        else {
            debris.spawnWithHeight(this.position, 0.8f, "playerExplosion", this.damage, vfx, explosionScale);
        }
        // HP 0 also hides a sprite object, since paint draws sprites only while HP is above 0.
        this.currentHP = 0;
        this.collision.setAnimationName("ignoreCollisions");
        this.parent.onExternalEvent(10, this);
        if (breakFromParentOnExplode)
            breakFromParent();
        // exploded stops any later call from triggering a second explosion.
        this.exploded = true;
        if (canGivePowerUp) {
            givePowerUp();
        }
    }

    private void loadConfig() {
        if (sharedConfig == null) {
            sharedConfig = new EnemyConfig("Configs/GameObjects/Player/ExplosiveObject.csv");
        }
    }

    private void loadHpSwitches() {
        // The attribute is comma-separated hp-switchName pairs; "50-doorA,20-doorB" gives
        // thresholds 50 and 20 mapped to the switches named doorA and doorB in
        // LevelManager.namedEntities.
        String hpSwitchesAttr = (String) entityMapInfo.attributes.get("hpSwitchToActivate");
        if (hpSwitchesAttr != null) {
            hpThresholds = new ObjectList();
            switchesByHp = new ObjectMap();
            String[] hpSwitches = hpSwitchesAttr.split(",");
            for (String hpSwitch : hpSwitches) {
                String[] temp = hpSwitch.split("-");
                float hp = Float.parseFloat(temp[0]);
                Switch_v2 sw = (Switch_v2) LevelManager.namedEntities.get(temp[1]);
                switchesByHp.put(hp, sw);
                hpThresholds.add(hp);
            }
        }
    }

    private void loadParams(ObjectMap params) {
        // Each value comes from the map attribute if present, otherwise from the CSV default
        // turned into a string and parsed back; with no HP attribute and a CSV hp of 30, currentHP
        // and maxHP become 30.0.
        currentHP = maxHP = Float.parseFloat((String) params.getOrDefault("HP", sharedConfig.hp + ""));
        damage = Float.parseFloat((String) params.getOrDefault("damage", sharedConfig.damage + ""));
        explosionScale = Float.parseFloat((String) params.getOrDefault("explosionScale", sharedConfig.explosionScale + ""));
        maxVelocityY = Float.parseFloat((String) params.getOrDefault("maxDownwardVelocity", sharedConfig.maxDownwardVelocity + ""));
        gravity = Float.parseFloat((String) params.getOrDefault("gravity", sharedConfig.gravity + ""));
        // Either attribute spelling enables it; a missing one parses as false.
        ignoreBullets = Boolean.parseBoolean((String) params.get("ignoreBullet")) || Boolean.parseBoolean((String) params.get("ignoreBullets"));
        // A width of 0, the default when neither source sets it, selects spawnWithHeight in
        // explode.
        explosionWidth = Integer.parseInt((String) params.getOrDefault("explosionWidth", (String) sharedConfig.config.getOrDefault("explosionWidth", "0")));
        explosionHeight = Integer.parseInt((String) params.getOrDefault("explosionHeight", (String) sharedConfig.config.getOrDefault("explosionHeight", "0")));
        ignoreEnemy = Boolean.parseBoolean((String) params.getOrDefault("ignoreEnemy", (String) sharedConfig.config.getOrDefault("ignoreEnemy", "false")));
        vfx = VFXData.parseSpec((String) params.getOrDefault("vfxType", (String) sharedConfig.config.getOrDefault("vfxType", "spine/inAirExplosionBIG")));
        if (params.containsKey("type")) {
            explosionType = (String) params.get("type");
        }
        // Hit flash length, advanced by deltaTime in updateTintFade.
        flashTimer = new CountdownTimer(0.032f);
        this.ignoreEnemyBullets = Boolean.parseBoolean((String) params.getOrDefault("ignoreEnemyBullets", "false"));
        this.breakFromParentOnExplode = Boolean.parseBoolean((String) params.getOrDefault("breakFromParentOnExplode", "false"));
        this.allowClimbing = Boolean.parseBoolean((String) params.getOrDefault("allowClimbing", "false"));
        this.isImmune = Boolean.parseBoolean((String) params.getOrDefault("isImmune", "false"));
        // Fixed spec, used only by the obj12 and obj13 explosion.
        this.explosionVfx = VFXData.parseSpec("sprite/big/big1");
    }

    public static void _deallocateStatic() {
        if (sharedConfig != null) sharedConfig.dispose();
        sharedConfig = null;
    }

    /**
     * Unlike _deallocateStatic, this also creates an empty explosionImageCache.
     */
    public static void _initStatic() {
        sharedConfig = null;
        explosionImageCache = new ObjectMap();
    }

    /**
     * Returns the cached SpineLoader for img, building it from the ExplosiveObject image folder on
     * first use; an exception while loading skips the put and reaches initImage, which falls back
     * to sprite mode.
     */
    private static SpineLoader getCachedAnimation(String img) {
        if (explosionImageCache == null) {
            explosionImageCache = new ObjectMap();
        }
        SpineLoader sk = (SpineLoader) explosionImageCache.get(img);
        if (sk == null) {
            sk = new SpineLoader("Images/GameObjects/ExplosiveObject/" + img, AnimationIds.explosiveObjectScale);
            explosionImageCache.put(img, sk);
        }
        return sk;
    }

    private void flashDamage() {
        // Hits during a running flash are ignored, so rapid hits do not extend it.
        if (flashTimer.isRunning()) return;
        if (tintColor != null)
            tintColor.set(EnemyBase.HIT_TINT);
        flashTimer.restart();
    }

    private void updateTintFade() {
        // When the flash ends, the tint goes back to the colour from the map data.
        if (flashTimer.advance(this.deltaTime)) {
            flashTimer.stop();
            tintColor.set(
                    entityMapInfo.tintColor[0],
                    entityMapInfo.tintColor[1],
                    entityMapInfo.tintColor[2],
                    entityMapInfo.tintColor[3]
            );
        }
    }

    public final boolean isCollisionInactive() {
        return this.collision != null
                && this.collision.getWidth() == 0.0f
                && this.collision.getHeight() == 0.0f;
    }

    /**
     * Heavy means the giver's bullet has type 2, light (isLightBullet) type 1; a null giver or
     * bullet is neither.
     */
    public final boolean isHeavyBullet(GameEntity gameEntity) {
        if (gameEntity != null) {
            GameEntity entity = gameEntity.bullet;
            return entity != null && entity.type == 2;
        }
        return false;
    }

    public final boolean isLightBullet(GameEntity gameEntity) {
        if (gameEntity != null) {
            GameEntity entity = gameEntity.bullet;
            return entity != null && entity.type == 1;
        }
        return false;
    }

    public final void initImage() {
        if (explosionType == null) {
            // The type is the part of the name after the first 't' and before the first '.':
            // "ExplosiveObjectBarrel.3" gives "Barrel"; with no 't' the slice starts at 0, and an
            // empty result becomes "Barrel2".
            if (name.contains(".")) {
                entityType = name.substring(name.indexOf('t') + 1, name.indexOf('.'));
            } else {
                entityType = name.substring(name.indexOf('t') + 1);
            }
            entityType = entityType.isEmpty() ? "Barrel2" : entityType;
        } else {
            entityType = explosionType;
        }

        // A type with an image entry is drawn as a sprite; its bitmap is loaded here if the
        // constructor's atlas pass did not cache it.
        if (imageNames.containsKey(entityType)) {
            useSpriteImage = true;
            if (bitmapCache.get(entityType) == null)
                bitmapCache.put(entityType, new Bitmap((String) imageNames.get(entityType)));
            return;
        }
        try {
            // Stored in a static that initialize reads right away, so initImage and initialize
            // must run back to back for the same object.
            AnimationIds.explosiveObjectSkeleton = getCachedAnimation(entityType);
        } catch (Exception e) {
            // Any loading failure switches the object to sprite mode.
            useSpriteImage = true;
        }

    }

    @Override
    public void _deallocateClass() {

        // Re-entry guard for the super call; the bitmap cleanup below runs after the flag is
        // reset.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        if (debris != null) debris._deallocateClass();
        debris = null;
        if (flashTimer != null) flashTimer.clearFlag();
        flashTimer = null;
        super._deallocateClass();
        this.deallocating = false;
        // Disposes every bitmap this object cached and drops both image tables.
        if (bitmapCache != null) {
            Object[] keys = bitmapCache.keys();
            for (int i = 0; i < keys.length; i++) {
                ((Bitmap) bitmapCache.get((String) keys[i])).dispose();
            }
            bitmapCache.clear();
        }
        bitmapCache = null;
        if (imageNames != null) {
            imageNames.clear();
        }
        imageNames = null;

    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {
        // After the explode animation, a skeleton that has a destroyed animation stays in that
        // pose with no collider; otherwise the object leaves its parent and is removed.
        if (i == GameConstants.ExplosiveObjectAnims.explode) {
            if (hasCompleteAnim) {
                this.collision = null;
                animation.setAnimation(GameConstants.ExplosiveObjectAnims.destroyed, false, -1);
            } else {
                breakFromParent();
                setRemove(true);
            }
        }
    }

    @Override
    public void checkForPowerUp() {
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {
        if (useSpriteImage) {
            // A single-frame sprite from the bitmap cached for entityType.
            animation = new SpriteAnimation(this);
            animation.setBitmaps(new Bitmap[]{(Bitmap) bitmapCache.get(entityType)}, 100);
        } else {
            animation = new SpineAnimation(this, AnimationIds.explosiveObjectSkeleton);
            // The root bone takes the entity's scale and rotation so the skeleton matches its
            // placement on the map.
            this.animation.renderer.skeleton.getRootBone().setScale(this.getScaleX(), this.getScaleY());
            this.animation.renderer.skeleton.getRootBone().setRotation(this.rotation);
            animation.setAnimation(GameConstants.ExplosiveObjectAnims.idle, false, -1);
        }
        collision = new BoundedCollider(this, 10, 10);
        this.collision.boundedCollider.setScale(this.getScaleX(), this.getScaleY());
        this.collision.setAnimationName("explosiveObject");

        this.animation.updatePosition();
        collision.updateBounds();
        if (!useSpriteImage)
            this.hasCompleteAnim = SpineSkeleton.findAnimation(this.animation.renderer.skeleton.getData(), GameConstants.ExplosiveObjectAnims.destroyed) != null;

    }

    @Override
    public void onCinematicEvent(String eventName, String[] args, Cinematic cinematic) {
        switch (eventName) {
            case "explode":
                explode();
                break;
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        // Player contact always explodes the object; enemy contact does so unless ignoreEnemy is
        // set or the enemy ID is 4003. The result is false in every case.
        if (other.ID == PlayerCharacter.PLAYER_ID) {
            PlayerCharacter player = (PlayerCharacter) other;
            explode();
        }
        if (other.isEnemy) {
            if (!ignoreEnemy && other.ID != 4003) explode();
        }


        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Bound here rather than in the constructor because named switches may not exist until
        // every object is created.
        loadHpSwitches();
        // Drawn 10 layers below the player.
        this.drawOrder = GameplayView.gameWorld.getPlayer().drawOrder - 10;
    }

    @Override
    public void onSwitchEvent(Switch_v2 object, String eventID, String data) {
        switch (eventID) {
            case "explode":
                // Only the exact text "true" triggers it; the float overload below uses 1.
                if (data.equals("true"))
                    explode();
                break;
            case "isImmune":
                isImmune = Boolean.parseBoolean(data);
                break;
            case "ignoreBullets":
                ignoreBullets = Boolean.parseBoolean(data);
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraPoint) {
        if (collision != null)
            this.collision.draw(spriteBatch, cameraPoint);


        if (!useSpriteImage) {
            // The tint is set after drawing, so it shows from the next frame's draw.
            SpineSkeleton.drawWithLayer(spriteBatch, this.animation.renderer.skeleton, cameraPoint);
            this.animation.renderer.skeleton.setColor(tintColor);
        } else {
            // Sprites are drawn centred on position.
            if (this.currentHP > 0)
                Bitmap.drawFrameAtCamera(spriteBatch, this.animation.frames[this.animation.currentAnimation][this.animation.trackIndex],
                        position.x - this.animation.getWidth() / 2, position.y - this.animation.getHeight() / 2, cameraPoint);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vector22 camPos) {
        drawBounds(batch, camPos);
        drawPosition(batch, camPos);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void takeDamage(GameEntity damageGiver, float damage) {
        // Immune objects notify the bullet with event 12 and take no damage.
        if (isImmune && damageGiver != null && damageGiver.isBullet) {
            damageGiver.onExternalEvent(12, this);
            return;
        }
        // Heavy bullets never damage the object; they receive event 12 unless ignoreEnemyBullets
        // is set.
        if (damageGiver.isBullet && isHeavyBullet(damageGiver)) {
            if (!this.ignoreEnemyBullets)
                damageGiver.bullet.onExternalEvent(12, this);
            return;
        }
        if (ignoreBullets && isLightBullet(damageGiver)) return;

        GameEvents.playSoundWithVolume(229, volume, false);
        // The amount comes from the giver, not the damage argument: giver damage 10 with
        // multiplier 1.5 takes 15 HP.
        this.currentHP -= damageGiver.damage * damageGiver.damageTakenMultiplier;
        if (!this.exploded) {
            if (this.currentHP <= 0) {
                explode();
            } else flashDamage();
        }

        // Thresholds are checked even after the explosion; with thresholds 50 and 20 and HP
        // falling to 30, the 50 switch fires and is removed, and the loop stops at 20.
        if (hpThresholds != null) {
            ObjectIterator it = hpThresholds.iterator();
            while (it.next()) {
                Float hp = (Float) it.current();
                if (currentHP <= hp) {
                    ((Switch_v2) switchesByHp.get(hp)).activate();
                    it.remove();
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public void update() {
        updateTintFade();
        if (!useSpriteImage) {
            SpineSkeleton.setFlipX(this.animation.renderer.skeleton, this.mirrored);
            SpineSkeleton.setFlipY(this.animation.renderer.skeleton, !this.paused);
        }
        this.animation.updatePosition();
        if (this.collision != null)

            collision.updateBounds();
        // Not targetable while immune, while ignoring bullets or while the collider has zero width
        // and height.
        this.targetable = !(isImmune || ignoreBullets || isCollisionInactive());

    }

    @Override
    public void updateObjectBounds() {

        // Horizontal bounds reach twice the scaled width on each side, vertical ones one scaled
        // height: width 40 and scale 1 give left = x - 80 and right = x + 80.
        this.left = position.x - this.animation.getWidth() * this.getScaleX() * 2f;
        this.right = position.x + this.animation.getWidth() * this.getScaleX() * 2f;

        this.top = position.y - this.animation.getHeight() * this.getScaleY() * 1;
        this.bottom = position.y + this.animation.getHeight() * this.getScaleY() * 1;

    }

    @Override
    public void onSwitchEvent(Switch_v2 object, String eventID, float data) {
        switch (eventID) {
            case "explode":
                if (data == 1)
                    explode();
                break;
            case "isImmune":
                // Here 1 means true and any other value false.
                isImmune = data == 1;
                break;
            case "ignoreBullets":
                ignoreBullets = data == 1;
                break;
        }

    }
}
