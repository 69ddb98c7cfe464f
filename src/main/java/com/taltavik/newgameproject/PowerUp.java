/*
 * A collectible that drops under gravity onto the ground or bounces around inside the camera view,
 * and expires through two timers: a wait timer, then a blink timer after which it is removed. When
 * the actual player touches it, it is pulled toward the player and, once close, attaches the
 * bullet spawners registered under its spawner group to the player. Variants whose name contains
 * "Ad" run a rewarded-ad flow instead, and the reward respawns a normal launched pickup. The
 * constructor must run initialize in order: the shared CSV config and timers, then stats read from
 * attributes with config fallback, then animation and collider.
 */
package com.taltavik.newgameproject;

import app.gameobjects.PlayerCharacter;
import camera.CameraController;

import app.shop.ShopManager;
import app.core.PlatformService;
import app.mission.TransitionListener;
import collision.BoundedCollider;
import collision.Collider2;
import app.core.ObjectMap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BaseAnimator;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeleton;
import app.core.ObjectList;
import com.taltavik.gamemanager.GameEntity;
import app.menu.GameplayView;

public class PowerUp extends AnimatedGameObject implements TransitionListener {
    public static final int powerUpTypeId = PlatformService.hashString("powerup");
    public static final String[] powerUpVariants = new String[]{"PowerUpVariant1", "PowerUpVariant2", "PowerUpVariant3", "PowerUpVariant4", "PowerUpVariant5"};
    public static EnemyConfig gameObjectsConfig;
    /**
     * Incremented on each collection while it is at most 5, so it rises from 1 to a cap of 6.
     */
    public static int pickupCount = 1;
    public static final String[] chaserGunNames = new String[]{"PowerUpChaserGun"};
    public boolean moveInScreen = false;
    public String spawnerGroupId = "";
    public boolean randomType;
    public boolean removeOnTimer;
    /**
     * launched objects start with upward velocity and drift sideways while airborne (see
     * updateFalling).
     */
    public boolean deallocating = false, launched = false;
    public String powerUpName;
    public boolean isAdPowerUp;
    public boolean attracted;
    /**
     * Lerp factor toward the player; it grows by 0.01 each attracted frame (0.30, 0.31, 0.32…), so
     * the pull speeds up the longer it lasts.
     */
    public float attractSpeed = 0.3f;
    public boolean paintedLastFrame = false;
    public float flySpeed = 0;
    /**
     * bobTimer runs for the config's removeTimer; when it fires, lifeTimer (dieBlinkTime) starts,
     * the pickup blinks, and it is removed when lifeTimer fires.
     */
    public CountdownTimer bobTimer, lifeTimer;

    public PowerUp(final MapObjectData entityMapInfo) {
        this(entityMapInfo, false);
    }

    public PowerUp(final MapObjectData entityMapInfo, boolean launched) {
        // initialize runs before the velocity is set because jumpSpeedY is only read from config
        // inside it.
        super(112, entityMapInfo);
        initialize();
        if (launched) {
            this.velocity.y = -jumpSpeedY;
        }
        this.launched = launched;
        drawOrder = 80.0f;
    }

    public static void spawnPowerUp(final String powerUpName, final Vector22 position) {
        // A random suffix 0–99 is appended after a dot, e.g. "PowerUpVariant2.57", so repeated
        // spawns of one type get differing names.
        final String name = powerUpName + "." + PlatformService.randomIntBelow(100);
        final MapObjectData powerUp = new MapObjectData();
        final float[] location = new float[3];
        final float[] point = {1.0f, 1.0f, 1.0f};
        final float[] vector = {1.0f, 1.0f, 1.0f, 1.0f};
        final ObjectMap attributes = new ObjectMap();
        powerUp.setData(name, new float[]{position.x, position.y, position.z}, location, point, vector, attributes);
        // These attributes override the CSV values in getConfigValue, so every copy spawned here
        // is non-random and expires on its timers.
        powerUp.attributes.put("hasBox", "false");
        powerUp.attributes.put("isRandom", "false");
        powerUp.attributes.put("isFlying", "true");
        powerUp.attributes.put("removeOnTimer", "true");
        final PowerUp powerUpObject = new PowerUp(powerUp, true);
        LevelObjectLoader.addEntityWithGameObject(LevelManager.getInstance(), powerUpObject, powerUp.name, attributes);
    }

    public static boolean isPowerUpName(final String name) {
        // Case-insensitive substring test, so any name containing a variant name, with a prefix or
        // a ".NN" suffix, matches.
        for (final String variant : powerUpVariants) {
            if (GeometryUtils.containsIgnoreCase(name, variant)) {
                return true;
            }
        }
        return false;
    }

    public static void _deallocateStatic() {
        // Releases the config shared by all instances; the next loadConfig reloads it from the
        // CSV.
        if (gameObjectsConfig != null) {
            gameObjectsConfig.dispose();
        }
        gameObjectsConfig = null;
    }

    public static void _initStatic() {
        gameObjectsConfig = null;
    }

    private void loadConfig() {
        // The shared config is loaded only once
        if (gameObjectsConfig == null) {
            gameObjectsConfig = new EnemyConfig("Configs/GameObjects/powerUps.csv");
        }
        bobTimer = new CountdownTimer(gameObjectsConfig.removeTimer);
        lifeTimer = new CountdownTimer(gameObjectsConfig.dieBlinkTime);
    }

    private void followPlatform() {
        if (CameraFollowFormation.getInstance() == null)
            return;
        // Moves against the formation's speedOverride scaled by frame time; it is a no-op when no
        // formation instance exists.
        position.x -= CameraFollowFormation.getInstance().speedOverride.x * deltaTime;
        position.y -= CameraFollowFormation.getInstance().speedOverride.y * deltaTime;
    }

    public final void collectWithAd() {
        // When ads are removed or disabled the reward is given at once; otherwise the game pauses
        // and this object becomes the ad listener, so onRewardGranted, onNoVideo or onNoInternet
        // finishes the flow.
        if (ShopManager.isItemInShop("removeAds") || GameConfigManager.adsDisabled) {
            respawnAsPickup();
            setRemove(true);
        } else {
            GameplayView.showPauseScreen();
            GameConfigManager.showRewardedAdWithListener(null, this, "PowerUp");
        }
    }

    public void triggerPowerUpEffect(final PlayerCharacter player) {
        final ObjectList objectList_ = SpawnerRegistry.getSpawners(spawnerGroupId);
        GameEntity g_ = GameplayView.gameWorld.getPlayer();
        if (objectList_ != null) {
            // remove the player's running bullet spawners before attaching the new ones
            if (g_.childrenList != null) {
                // Walks backwards so removeAt(i) does not shift unvisited children; only children
                // with ID 353 whose spawn timer is running, or any of them while a laser is
                // active, are removed.
                for (int i = g_.childrenList.size() - 1; i >= 0; i--) {
                    if ((g_.childrenList.get(i)) != null) {
                        if (((GameEntity) g_.childrenList.get(i)).ID == 353) {
                            BulletSpawner b = (BulletSpawner) (g_.childrenList.get(i));
                            if (b.spawnTimer.isRunning() || (LaserWeapon.laserActive && LaserWeapon.instance != null)) {
                                b.setActive(false);
                                b.setRemove(true);
                                g_.childrenList.removeAt(i);
                            }
                        }
                    }

                }
            }
            // Each registered spawner is added to the level and parented to the player; it is
            // activated only when no laser is active and it has a parent bone.
            for (int i = 0; i < objectList_.size(); i++) {
                BulletSpawner powerUp_ = (BulletSpawner) objectList_.get(i);
                if (powerUp_ != null) {
                    LevelManager.getInstance().addEntity(powerUp_);
                    GameplayView.gameWorld.getPlayer().addChild(powerUp_);
                    powerUp_.createdAllObjects();
                    if (!LaserWeapon.laserActive && powerUp_.parentBone != null) {
                        powerUp_.activate();
                    }
                }
            }

        }
        if (pickupCount <= 5) pickupCount++;
    }

    public void removeSelf() {
        this.setRemove(true);
    }

    public void grantReward() {
        GameEvents.playSoundSimple(153, false);
        respawnAsPickup();
        setRemove(true);
    }

    public final void tickTimers() {
        // Once bobTimer fires it is stopped and the blink phase begins; the pickup is flagged for
        // removal when lifeTimer fires.
        if (bobTimer.advance(deltaTime)) {
            bobTimer.stop();
            lifeTimer.restart();
        }
        if (lifeTimer.advance(deltaTime)) {
            setRemove(true);
        }
    }

    public final String randomChaserGunName() {
        return chaserGunNames[PlatformService.randomIntBelow(chaserGunNames.length)];
    }

    public final void respawnAsPickup() {
        // powerUpName is assigned only for ad variants in loadStats, so this spawns that chosen
        // type as a launched pickup at the current position.
        spawnPowerUp(powerUpName, position);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating)
            return;
        deallocating = true;
        if (bobTimer != null) bobTimer.clearFlag();
        bobTimer = null;
        if (lifeTimer != null) lifeTimer.clearFlag();
        lifeTimer = null;
        super._deallocateClass();
        deallocating = false;
    }

    public final void bounceInScreen() {
        float newX = position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        // Keeps the pickup 5% of the view size inside each edge and reverses the matching velocity
        // component; e.g. with a view 1000 wide, x is clamped 50 units inside the right edge. newX
        // holds the already-advanced x.
        if (newX > CameraController.getRight() - CameraController.getWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getRight() - CameraController.getWidth() * 0.05f;
        } else if (position.x < CameraController.getLeft() + CameraController.getWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getLeft() + CameraController.getWidth() * 0.05f;
        }
        if (position.y > CameraController.getBottom() - CameraController.getHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getBottom() - CameraController.getHeight() * 0.05f;
        } else if (position.y < CameraController.getTop() + CameraController.getHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getTop() + CameraController.getHeight() * 0.05f;
        }
    }

    public final void drawAnimation(final PolygonSpriteBatch polygonSpriteBatch, final Vector22 position) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, this.animation.renderer.skeleton,
                position);
    }

    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
    }

    public final void loadStats() {
        // Each value comes from getConfigValue; a key missing from both attributes and config
        // yields null, which Float.parseFloat rejects with an exception and Boolean.parseBoolean
        // reads as false.
        currentHP = maxHP = Float.parseFloat(getConfigValue("HP"));
        gravity = Float.parseFloat(getConfigValue("gravity"));
        maxVelocityY = Float.parseFloat(getConfigValue("maxDownwardVelocity"));
        flySpeed = Float.parseFloat(getConfigValue("flySpeed"));
        randomType = Boolean.parseBoolean(getConfigValue("isRandom"));
        removeOnTimer = Boolean.parseBoolean(getConfigValue("removeOnTimer"));
        jumpSpeedY = Float.parseFloat(getConfigValue("jumpHeight"));
        jumpSpeedX = Float.parseFloat(getConfigValue("jumpSpeed"));
        moveInScreen = Boolean.parseBoolean(getConfigValue("moveInScreen"));
        if (GeometryUtils.containsIgnoreCase(name, "Ad")) {
            // Ad variants take gravity and fall-speed limit straight from the CSV, ignoring
            // per-object attributes, and pick their reward from the "powerUpList" attribute or
            // else a random chaser gun name.
            gravity = Float.parseFloat((String) gameObjectsConfig.config.get("adGravity"));
            maxVelocityY = Float.parseFloat((String) gameObjectsConfig.config.get("adMaxDownwardVelocity"));
            currentHP = maxHP = Float.parseFloat(getConfigValue("HPAdPowerUp"));
            isAdPowerUp = true;
            if (entityMapInfo.attributes.containsKey("powerUpList")) {
                String[] powerUpList = GeometryUtils.splitByRegex((String) entityMapInfo.attributes.get("powerUpList"), ",");
                powerUpName = powerUpList[PlatformService.randomIntBelow(powerUpList.length)];
            } else {
                powerUpName = randomChaserGunName();
            }
        }
    }


    public String getConfigValue(final String s) {
        // A per-object attribute takes precedence over the shared CSV value.
        return (String) entityMapInfo.attributes.getOrDefault(s, (String) gameObjectsConfig.config.get(s));
    }

    public void createVisuals() {
        animation = new SpineAnimation(this, AnimationIds.powerUpAnim);
        String name = randomType ? randomChaserGunName() : this.name;
        if (name.contains(".")) name = name.substring(0, name.indexOf("."));
        if (moveInScreen)
            velocity.set(flySpeed, flySpeed);
        spawnerGroupId = SpawnerRegistry.getString();
        // playAnimation also restarts bobTimer when removeOnTimer is set, so the timers must
        // already exist.
        playAnimation(PlatformService.hashString("P"));

        animation.updatePosition();
        collision = new BoundedCollider(this);
        collision.boundedCollider.maxX = -2000;
        collision.boundedCollider.minY = -2000;
        collision.setAnimationName("layerPowerUp");
    }

    public final void playAnimation(final int i) {
        this.animation.setAnimation(i, false, -1);
        // Playing an animation restarts the expiry countdown for pickups that expire on a timer.
        if (this.removeOnTimer) {
            bobTimer.restart();
        }
    }

    public final void updateFalling() {
        if (!isOnGround) {
            position.x += jumpSpeedX * deltaTime;
        }
        // While rising (negative y velocity) collisions are ignored so the pickup passes through
        // platforms; they return once it starts falling.
        if (velocity.y < 0) {
            collision.setAnimationName("ignoreCollisions");
        } else {
            collision.setAnimationName("layerPowerUp");
        }
    }

    public void initialize() {
        // The order matters: config before stats (getConfigValue reads it), stats before visuals
        // (randomType, moveInScreen and removeOnTimer are used there).
        AnimationIds.loadPowerUp();
        GameEvents.loadPowerUpSounds();
        loadConfig();
        loadStats();
        createVisuals();
        targetable = false;
    }

    @Override
    public void onNoInternet() {
        app.screens.PauseScreen.exitPause();
        removeSelf();
    }

    @Override
    public boolean onCollision(final AnimatedGameObject animatedGameObject) {
        // Only a pickup not yet flagged for removal reacts, and only to the actual player; ad
        // variants start the ad flow, the rest begin homing in update.
        if (!this.shouldRemove()) {
            if (animatedGameObject.ID == PlayerCharacter.PLAYER_ID && GameplayView.gameWorld.isPlayer(animatedGameObject)) {
                if (isAdPowerUp) {
                    collectWithAd();
                } else {
                    attracted = true;
                }
            }
        }

        return false;
    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void animationEvent(final int n, final float n2, final String s) {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {
        // Forwards event 607 through onExternalEvent, which passes it on to parentWave.
        if (parentWave != null) {
            this.onExternalEvent(607, this);

        }
    }

    @Override
    public void onAwake() {

    }

    @Override
    public void onExternalEvent(final int n, final GameEntity gameObject) {
        super.onExternalEvent(n, gameObject);
        // The superclass handles the event first; events 606 and 607 are then passed on to
        // parentWave.
        if (n == 606) {
            this.parentWave.onExternalEvent(606, this.parentWave);
        } else if (n == 607) {
            parentWave.onExternalEvent(607, parentWave);
        }

    }

    @Override
    public void onSleep() {
        super.onSleep();
        // The removal flag follows paintedLastFrame, which paint sets once it has drawn.
        this.setRemove(this.paintedLastFrame);

    }

    @Override
    public void onNoVideo() {
        app.screens.PauseScreen.exitPause();
        removeSelf();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector2) {
        // While the camera is frozen, timeline effects are hidden and nothing is drawn.
        if (CameraController.isFrozen()) {
            showTimelineVFX(false);
            return;
        } else
            showTimelineVFX(true);

        // blink while the life timer runs
        if (lifeTimer.isRunning()) {
            // During the blink phase frames whose elapsed count mod 10 is 5–9 are drawn, giving
            // five frames visible and five hidden.
            if (lifeTimer.getElapsedFrames() % 10 >= 5) {
                drawAnimation(polygonSpriteBatch, vector2);
            }
        } else {
            drawAnimation(polygonSpriteBatch, vector2);
        }

        paintedLastFrame = true;
    }

    @Override
    public void paintDebug(final PolygonSpriteBatch polygonSpriteBatch, final Vector22 vector2) {
        collision.draw(polygonSpriteBatch, vector2);
        this.drawBounds(polygonSpriteBatch, vector2);
    }

    @Override
    public void onRewardGranted() {
        app.debug.DebugManager.log("//** Giving In Game reward");
        grantReward();
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true when the attribute is absent, in which case the level manager
        // records this object.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            LevelManager.getInstance().recordRemoval(this);
        }
    }


    @Override
    public boolean shouldUpdateObject(final Rect rect) {
        // Objects flagged for removal report true regardless of the rect.
        return this.shouldRemove() || super.shouldUpdateObject(rect);
    }

    @Override
    public void update() {
        if (CameraController.isFrozen()) {
            animation.updatePosition();
            return;
        }
        // Ad variants remove themselves once ads become disabled.
        if (GameConfigManager.adsDisabled && isAdPowerUp) {
            setRemove(true);
        }
        if (moveInScreen) {
            tickTimers();
            bounceInScreen();
        } else {
            ObjectUpdater.applyGravity(gameObject);
            // Collisions are resolved only while not rising; on the ground it leaves a parachute
            // parent, runs its timers and follows the formation, so airborne pickups do not
            // expire.
            if (velocity.y >= 0) {
                ObjectUpdater.resolveCollisions(gameObject, Collider2.FLAG_DEATH | Collider2.FLAG_IGNORE_POWER_UPS);
                if (isOnGround) {
                    if (parent.ID == ObjectTypes.PARACHUTE) {
                        breakFromParent();
                    }
                    tickTimers();
                    followPlatform();
                }
            } else {
                isOnGround = false;
            }
        }
        if (launched)
            updateFalling();
        if (attracted) {
            if (!GameplayView.gameWorld.getPlayer().isDead()) {
                // The squared distance is taken before this frame's lerp step; below 400 (a gap
                // under 20 units, e.g. 15² = 225) the pickup is collected.
                float distance = GeometryUtils.squaredDistanceBetween(GameplayView.gameWorld.getPlayer().position, this.position);
                position.x = GeometryUtils.lerp(position.x, GameplayView.gameWorld.getPlayer().position.x, attractSpeed);
                position.y = GeometryUtils.lerp(position.y, GameplayView.gameWorld.getPlayer().position.y, attractSpeed);
                attractSpeed += 0.01f;
                if (distance < 400) { // close enough to the player: collect
                    GameEvents.playSoundWithVolume(222, 1, false);
                    triggerPowerUpEffect(GameplayView.gameWorld.getPlayer());
                    AdditiveVFX.createAdditiveVFX(PlatformService.hashString("powerupTaken"), 0, 0, true, 1, 0, 1, false, 1, 1, 1, 1f, 1, GameplayView.gameWorld.getPlayer(), false, null, (int) (GameplayView.gameWorld.getPlayer().drawOrder - 5));
                    setRemove(true);
                }
            }
        }
        animation.updatePosition();
        collision.updateFromLinkedBody();
    }

    @Override
    public void updateObjectBounds() {
        BaseAnimator baseAnimator = animation;
        if (baseAnimator == null) {
            return;
        }
        // Width is widened five times and height is not, e.g. an animation 10 wide at scale 1
        // gives left = x − 25 and right = x + 25.
        this.left = this.position.x - (baseAnimator.getWidth() * getScaleX() * 5) / 2.0f;
        this.right = this.position.x + (baseAnimator.getWidth() * getScaleX() * 5) / 2.0f;
        this.top = this.position.y - (baseAnimator.getHeight() * getScaleY() * 1) / 2.0f;
        this.bottom = this.position.y + (baseAnimator.getHeight() * getScaleY() * 1) / 2.0f;
    }

    @Override
    public void deallocate() {

    }
}
