/*
 * Creates bullets for a level object on a timer, driven by per-object map attributes that override
 * shared CSV defaults. The constructor loads that configuration into timers, angle and speed
 * sequences, and a single shared bulletParams object, which is rewritten before each bullet is
 * obtained. onCreatedAllObjects runs once the other level objects exist and wires the optional
 * extras: a chained spawner, timed speed changes, a laser and shape patterns. Each frame, update()
 * moves the spawner (by camera, path or parent bone) and ticks its timers. A due spawn timer calls
 * fireShot(), which fires either a fan of single bullets through spawnBullet() or pattern groups
 * through spawnSingleBullet() and fireBulletGroup().
 */
package com.taltavik.newgameproject;

import debug.Debug;
import app.enemies.Drawer;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;

import java.util.TreeSet;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.gameobjects.PlayerCharacter;
import camera.CameraController;
import camera.CameraListener;

/**
 * 353 is the object ID handed to the superclass. deactivateAll() uses it to recognise spawners
 * among the player's children before casting them.
 */
public class BulletSpawner extends com.taltavik.gamemanager.AnimatedGameObject implements CameraListener {

    /**
     * Bit values for offsetXDirection. FORWARD wraps the X offset counter back to zero, and
     * REVERSE bounces it between both ends (see advanceOffsetX).
     */
    public static int OFFSET_FORWARD = 0b01;
    public static int OFFSET_REVERSE = 0b10;
    /**
     * Both configs are static and shared by every spawner, so each CSV is parsed once, by the
     * first loadConfigs() call.
     */
    public static EnemyConfig defaultConfig;
    public static EnemyConfig defaultImpactConfig;
    /**
     * Derived in loadParameters as 1 / (patternShootDelay * 60) when that delay is under 0.6. At
     * 0.6 the formula gives 1/36, the same as this default, so the value has no jump at the
     * threshold.
     */
    public float patternStep = 1.0f / 36.0f;
    public AngleSequence bulletSpeeds;
    public Bone shootAnimBone;
    public boolean dontRotateWithParent;
    public int blendMode;
    public int bulletType;
    public boolean spawnChainLightning;
    public int maxBounces;
    public boolean angleRangePerBullet;
    /**
     * Replaced in destroyAllBullets() by the collision grid's list of all active bullets, not only
     * this spawner's.
     */
    public ObjectList activeObjects;
    public int spriteWidth;
    public int spriteHeight;
    /**
     * Ticked only while spawnChainLightning is set. fireShot() restarts it if it is idle, and each
     * tick strikes the enemy nearest the player.
     */
    public com.taltavik.gamemanager.CountdownTimer lightningTimer = new com.taltavik.gamemanager.CountdownTimer(1.0F);
    public String lightningAnim, lightningImpact;
    public float lightningBoltTime, nextBoltTime;
    public ChainLightning lightning;
    /**
     * spawnTimer paces the shots in a burst. activationTimer re-arms the burst after a pause.
     * activationDelayTimer delays the first burst after activate(). chainDelayTimer and
     * changeSpeedTimer are null unless onCreatedAllObjects configures them.
     */
    public com.taltavik.gamemanager.CountdownTimer spawnTimer, activationTimer, activationDelayTimer, chainDelayTimer, changeSpeedTimer;
    public int simultaneousBullets, shotCount;
    public boolean playerBullets, targetPlayer, destroyBulletsOnDie;
    public boolean rotateWithParentBone;
    /** rotateWithParentBone as it was before a ramp jump turned it off; restored after the jump. */
    public boolean hasPendingUpdate;
    public boolean forwardParentBone;
    public boolean addSelfRotationToAngleRange;
    public boolean useWorldRotation;
    public int rotationBoneOffset;
    /**
     * Cyclic sources of firing angles. angleRanges gives the base direction per bullet, and
     * angleOffsets holds a fan of per-bullet offsets built by initBulletParams from the
     * angleOffset attribute.
     */
    public AngleSequence angleRanges, angleOffsets;
    public com.taltavik.gamemanager.GameEntity attachedObject;
    public com.taltavik.gamemanager.GameEntity objectRef;
    public float critDmgOnlyProbability;
    public String effectTag;
    public app.bullet.TrailSettings bulletParams;
    /**
     * State for the horizontal spread of spawn points. offsetXCounter indexes a slot in
     * 0..offsetXNoOfBullets-1, and offsetXStep is +1 or -1 depending on the current bounce
     * direction.
     */
    public int offsetXDirection, offsetXNoOfBullets, offsetXCounter, offsetXStep;
    public float offsetXRange, offsetXGap;
    public boolean test;
    public laser.Laser laser;
    public String namespace = "";
    /**
     * Created only when a chained spawner or speed changes are configured. While it is null,
     * spawned bullets are not recorded anywhere.
     */
    public ObjectList spawnedBullets;
    public boolean omnidirectional;
    /**
     * -1 means unlimited, so shotCount is never increased. Otherwise reaching this count ends the
     * burst in fireShot().
     */
    public int maxNoOfBullets;
    /**
     * Name hashes of the comma-separated animation config. animIndex walks them round-robin, so
     * each bullet uses the next animation in the list.
     */
    public int[] animFrames;
    public boolean removeOnFinish;
    public VFXData defaultImpactVfx, critImpactVfx;
    public int shootAnimToSet;
    public Bone[] animBones;
    public TreeSet speedTimes;
    public ObjectMap speedChanges;
    public BulletSpawner chainedSpawner;
    public VFXData muzzleVfx;
    /**
     * The muzzle effect currently playing. fireShot() creates a new one only while this is null,
     * and removeChildVfx() clears it when that effect reports completion.
     */
    public com.taltavik.gamemanager.GameEntity impactVfx;
    public float angularVelocity = 0.0F;
    public int soundId;
    public boolean initialized;
    public float patternAngularVelocity;
    /**
     * Collects the bullets of one pattern group during spawnSingleBullet(). fireBulletGroup()
     * hands them on and then empties the list.
     */
    public ObjectList extraBullets = new ObjectList();
    public int critDmgAnim;
    public float patternShootDelay;
    public float patternScaleSpeed;
    public boolean patternMoveWithScreen;
    public boolean followCamera;
    public boolean active = true;
    public int cloneCount = 0;

    public int animIndex;
    public ObjectList impactSounds;
    public com.taltavik.gamemanager.SpineAnimation animationController;
    public Bone shootBone;
    public com.taltavik.gamemanager.Rect boundsRect = new com.taltavik.gamemanager.Rect();
    /**
     * Zero means the camera reference size has not been captured yet. captureScreenOffsets() fills
     * the height and width pair once, together with the spawner's offset from the camera centre.
     */
    public float initialScreenHeight;
    public float screenOffsetY;
    public float screenOffsetX;
    public float initialScreenWidth;
    public boolean isDeallocating = false;
    /**
     * -1 when either map scale is negative. setBoundsFromConfig then swaps the left and right
     * bounds.
     */
    public int facing = 1;
    public float laserLength = 800;
    public ObjectList currentPattern;
    /**
     * One list of offset points per pattern parsed in onCreatedAllObjects. patternRadii and
     * patternPositions are keyed by those same lists, holding the farthest point distance and the
     * average point.
     */
    public ObjectList patternOffsets = new ObjectList();
    public ObjectMap patternRadii = new ObjectMap();
    public ObjectMap patternPositions = new ObjectMap();
    public PatternType patternType = PatternType.stacked;
    public PatternShootType patternShootType = PatternShootType.shapeExpand;
    /**
     * Cursor for the sequential pattern type. It wraps to 0 after the last pattern.
     */
    public int patternIndex = 0;
    public boolean pendingFireFlag = false;

    /**
     * Order matters here. Bounds must be set before loadParameters, which derives spriteWidth and
     * spriteHeight from them. The shoot bone is looked up by its fixed name in the spawner's own
     * skeleton.
     */
    public BulletSpawner(MapObjectData entityMapData) {
        super(353, entityMapData);
        loadConfigs();
        setBoundsFromConfig(entityMapData);
        loadParameters(entityMapData.attributes);
        AnimationIds.loadShootAnims();
        animationController = new com.taltavik.gamemanager.SpineAnimation(this, AnimationIds.shootAnim);
        shootBone = animationController.renderer.skeleton.findBone("shootAnimBone");
        setOnGround = true;
        ignoreGridOperations = true;
    }

    /**
     * Rebuilds a spawner from the source's map data instead of copying its fields, so every
     * runtime state starts fresh. Unlike the map constructor, it does not set setOnGround.
     */
    public BulletSpawner(BulletSpawner spawner) {
        super(353, spawner.entityMapInfo);
        loadConfigs();
        setBoundsFromConfig(spawner.entityMapInfo);
        loadParameters(spawner.entityMapInfo.attributes);
        AnimationIds.loadShootAnims();
        animationController = new com.taltavik.gamemanager.SpineAnimation(this, AnimationIds.shootAnim);
        shootBone = animationController.renderer.skeleton.findBone("shootAnimBone");
        name = spawner.entityMapInfo.name + "_" + cloneCount;
        cloneCount++;
        ignoreGridOperations = true;
    }

    /**
     * Only spawners that are attached to the player and have a running spawn timer are stopped.
     * setActive(false) halts both their spawn and activation timers.
     */
    public static void deactivateAll() {
        ObjectList childrenList = app.menu.GameplayView.gameWorld.getPlayer().childrenList;
        if (childrenList == null) {
            return;
        }
        ObjectIterator it = childrenList.iterator();
        while (it.next()) {
            com.taltavik.gamemanager.GameEntity go = (com.taltavik.gamemanager.GameEntity) it.current();
            if (go != null && go.ID == 353) {
                BulletSpawner spawner = (BulletSpawner) go;
                if (spawner.spawnTimer.isRunning()) {
                    spawner.setActive(false);
                }
            }
        }
    }

    @Override
    public void animationEvent(int eventId, float trackIndex, String event) {

    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void deallocate() {

    }

    /**
     * Applies the same camera-relative placement as update(), using the offsets captured there,
     * and also resets the bounds to a 100-unit square around the new position. A locked camera
     * leaves the spawner where it is.
     */
    @Override
    public void onCameraUpdate() {
        if (followCamera && !CameraController.isLocked()) {
            // Scales the stored offset by the zoom change. For example, an offset of 100 captured
            // at width 800 becomes 200 once the camera width is 1600.
            float xFactor = CameraController.getWidth() / initialScreenWidth;
            float xOffset = screenOffsetX * xFactor;

            if (position == null) {
                position = new com.taltavik.gamemanager.Vector22();
            }
            position.x = CameraController.getCenterX() - xOffset;

            float yFactor = CameraController.getHeight() / initialScreenHeight;
            float yOffset = screenOffsetY * yFactor;
            position.y = CameraController.getCenterY() - yOffset;
            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }

    }

    /**
     * The path returns a direction, which is stored as velocity and scaled by movementSpeed and
     * deltaTime to move the spawner.
     */
    private void updatePathMovement() {
        com.taltavik.gamemanager.Vector22 velDir = pathWay.advance(position, velocity, movementSpeed, pathType);
        velocity = velDir;
        position.x += movementSpeed * velDir.x * deltaTime;
        position.y += movementSpeed * velDir.y * deltaTime;
    }

    @Override
    public boolean onCollision(com.taltavik.gamemanager.AnimatedGameObject collider) {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public void resetGameObject() {

    }

    /**
     * The bullet pool call runs on every invocation, but the two CSV files are loaded only while
     * defaultConfig is still null.
     */
    public static void loadConfigs() {
        app.bullet.BaseBullet.createCustomBulletPool();
        if (defaultConfig != null) {
            return;
        }
        defaultConfig = new EnemyConfig("Configs/GameObjects/BulletSpawner.csv");
        defaultImpactConfig = new EnemyConfig("Configs/GameObjects/BulletSpawnerImpacts.csv");
    }

    /**
     * The map attribute wins over the CSV default. The key must exist in one of them, because
     * Float.parseFloat(null) throws a NullPointerException.
     */
    private float getFloatConfig(String value) {
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(value, (String) defaultConfig.config.get(value)));
    }

    public final String getStringConfig(String value) {
        return (String) entityMapInfo.attributes.getOrDefault(value, (String) defaultConfig.config.get(value));
    }

    /**
     * Each axis is captured once, on the first frame that follows the camera, and kept while its
     * reference size stays nonzero.
     */
    private void captureScreenOffsets() {
        if (initialScreenHeight == 0) {
            initialScreenHeight = CameraController.getHeight();
            screenOffsetY = CameraController.getCenterY() - position.y;
        }

        if (initialScreenWidth == 0) {
            initialScreenWidth = CameraController.getWidth();
            screenOffsetX = CameraController.getCenterX() - position.x;
        }
    }

    /**
     * Spreads successive bullets over offsetXRange, centred on x. With offsetXGap 20 and
     * offsetXNoOfBullets 3, the range is 40 and slots 0, 1 and 2 give x-20, x and x+20. A zero
     * range returns x unchanged, which also covers a count of 1 or less and avoids dividing by
     * zero in (count - 1).
     */
    public final float computeOffsetX(float x) {
        if (offsetXRange == 0.f) {
            return x;
        }

        float offsetX = (x - offsetXRange / 2) + (offsetXCounter) * (offsetXRange / (offsetXNoOfBullets - 1));
        offsetXCounter += offsetXStep;
        advanceOffsetX();
        return offsetX;
    }

    public final void setTrailEffect(String effect) {

    }

    /**
     * bounds holds offsets from the position in the order left, top, right, bottom. For a mirrored
     * object, indexes 0 and 2 are swapped so that left stays the smaller edge.
     */
    public final void setBoundsFromConfig(MapObjectData obj) {
        if (obj.scale[0] < 0 || obj.scale[1] < 0) {
            facing = -1;
        }

        if (facing == -1) {
            left = position.x + obj.bounds[2];
            right = position.x + obj.bounds[0];
        } else {
            left = position.x + obj.bounds[0];
            right = position.x + obj.bounds[2];
        }

        top = position.y + obj.bounds[1];
        bottom = position.y + obj.bounds[3];
    }

    /**
     * Called after the counter has stepped. In forward mode a count of 3 gives the slots
     * 0,1,2,0,1,2. In reverse mode the step flips at each end and repeats the end slot, giving
     * 0,1,2,2,1,0,0,1 and so on.
     */
    public final void advanceOffsetX() {
        if (offsetXDirection == OFFSET_FORWARD) {
            if (offsetXCounter == offsetXNoOfBullets) {
                offsetXCounter = 0;
            }
        } else {
            if (offsetXCounter == -1) {
                offsetXStep = 1;
                offsetXCounter = 0;
            } else if (offsetXCounter == offsetXNoOfBullets) {
                offsetXStep = -1;
                offsetXCounter = offsetXNoOfBullets - 1;
            }
        }
    }

    /**
     * Fires one bullet of a normal, non-pattern shot. It writes every per-bullet field into the
     * shared bulletParams before obtaining a CustomBullet, so fields left unset keep the previous
     * bullet's values.
     */
    private void spawnBullet() {
        float spawnX = computeOffsetX(position.x);
        bulletParams.colorR = animFrames[animIndex];
        animIndex++;
        if (animIndex >= animFrames.length) {
            animIndex = 0;
        }
        bulletParams.materialA = defaultImpactVfx;
        bulletParams.muzzleVfx = muzzleVfx;
        bulletParams.pointList = impactSounds;
        bulletParams.speed = spawnX;
        bulletParams.startX = position.y;
        bulletParams.fadeRate = drawOrder;
        bulletParams.boneRef = forwardParentBone ? parentBone : null;
        bulletParams.boneEnabled = rotateWithParentBone;

        // Angle priority: the spawner's rotation, replaced by the next angle range when one
        // exists, replaced in turn by the direction to the player when targeting. The fan offset
        // is then added on top in every case.
        float angle = rotation;
        //If angle range - use it.
        if (angleRanges != null) {
            angle = angleRanges.next() + (addSelfRotationToAngleRange ? rotation : 0);
        }

        if (targetPlayer) {
            angle = app.enemies.Drawer.angleTo(spawnX, position.y, app.menu.GameplayView.gameWorld.getPlayer());
        }

        //Use angle offsets if defined
        if (angleOffsets != null) {
            angle += angleOffsets.next();
        }

        // Screen y grows downward (top is position.y - 50), so the sine is negated. An angle of 90
        // gives the direction (0, -1), which points up the screen.
        float initialxVel = com.taltavik.gamemanager.GeometryUtils.cosDegrees(angle);
        float initialyVel = -com.taltavik.gamemanager.GeometryUtils.sinDegrees(angle);
        bulletParams.widthStart = initialxVel;
        bulletParams.widthEnd = initialyVel;
        bulletParams.startY = angle - 180;
        float speed = bulletSpeeds.next();
        bulletParams.spreadX = speed - (!bulletParams.isPlayerBullet ? speed * 0 : 0);
        // A fresh random roll for each bullet. A crit swaps in critDmgAnim and the crit impact
        // effect, overriding the values set above.
        boolean crit = PlatformService.randomFloat(0, 1) < critDmgOnlyProbability;
        bulletParams.fadeOut = crit;


        if (crit) {
            bulletParams.colorR = critDmgAnim;
            bulletParams.materialA = critImpactVfx;
        }
        bulletParams.nameA = effectTag;
        bulletParams.bones = animBones;
        bulletParams.bulletType = bulletType;
        bulletParams.blendMode = blendMode;
        bulletParams.paused = false;
        bulletParams.isPlayerBullet = playerBullets;
        bulletParams.looping = setOnGround;

        // With Debug.disablePlayerBullets set, player bullets are skipped entirely, yet shotCount
        // below still counts them. Player bullets take their damage from the bulletDamage config,
        // multiplied by 10 in high-damage debug mode.
        if (!playerBullets || !Debug.disablePlayerBullets) {
            app.enemy.CustomBullet bullet = app.enemy.CustomBullet.obtain(bulletParams);
            if (playerBullets && bullet != null) {
                bullet.becomePlayerBullet();
                bullet.damage = bulletParams.endSpeed;
                if (app.debug.DebugManager.highDamage) {
                    bullet.damage *= 10;
                }
            }
            if (bullet != null) {
                if (spawnedBullets != null) {
                    spawnedBullets.add(bullet);
                }
            }
        }

        if (maxNoOfBullets != -1) {
            shotCount++;
        }
    }

    /**
     * Per-frame order: lightning and laser first, then movement (camera follow, then path, then
     * parent bone, so the bone wins when several apply), then firing, the chained and speed-change
     * timers, the shoot-bone copy and the activation timers. The target angle for the parent is
     * set once, on the first update.
     */
    @Override
    public void update() {
        if (spawnChainLightning) {
            lightning.update();
            if (lightningTimer.tick()) {
                com.taltavik.gamemanager.AnimatedGameObject targetEnemy = com.taltavik.gamemanager.LevelManager.getInstance().findNearestEnemy(app.menu.GameplayView.gameWorld.getPlayer(), null);
                if (targetEnemy != null) {
                    lightning.strike(targetEnemy);
                }
            }
        }
        updateLaser();

        saveOldParameters();

        // angularVelocity is added once per frame, not scaled by deltaTime, and the result is
        // wrapped back into the normal angle range.
        rotation += angularVelocity;
        rotation = com.taltavik.gamemanager.GeometryUtils.normalizeAngle(rotation);
        if (followCamera) {
            captureScreenOffsets();
            float xFactor = CameraController.getWidth() / initialScreenWidth;
            float xOffset = screenOffsetX * xFactor;
            position.x = CameraController.getCenterX() - xOffset;
            float yFactor = CameraController.getHeight() / initialScreenHeight;
            float yOffset = screenOffsetY * yFactor;
            position.y = CameraController.getCenterY() - yOffset;
        }
        if (pathWay != null) {
            updatePathMovement();
        }

        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            // rotationBoneOffset minus the bone rotation makes the spawner turn with the bone. The
            // world rotation is used when the bone sits inside rotated parents.
            if (rotateWithParentBone) {
                if (useWorldRotation) {
                    rotation = rotationBoneOffset - parentBone.getWorldRotationX();
                } else {
                    rotation = rotationBoneOffset - parentBone.getRotation();
                }
            }

            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if (spawnTimer.advance(deltaTime)) {
            fireShot();
        }
        updateChildren();

        // When the chain delay expires, the chained spawner is moved onto each recorded bullet in
        // turn and fires there. One chain shot is fired per bullet.
        if (chainedSpawner != null && chainDelayTimer != null) {
            if (chainDelayTimer.tick()) {
                for (int i = 0; i < spawnedBullets.size(); i++) {
                    app.enemy.CustomBullet bullet = ((app.enemy.CustomBullet) spawnedBullets.get(i));
                    com.taltavik.gamemanager.Vector22 pos = bullet.position;
                    chainedSpawner.position.x = pos.x;
                    chainedSpawner.position.y = pos.y;
                    chainedSpawner.triggerChainShot(name);
                    if (removeOnFinish) {
                        setRemove(true);
                    }
                }

                chainDelayTimer.stop();
                // The bullet list is cleared here only when no speed-change timer exists or this
                // timer's elapsed frame count is larger. Otherwise clearing is left to the
                // speed-change branch below, which uses the mirror-image condition.
                if (changeSpeedTimer == null || chainDelayTimer.getElapsedFrames() > changeSpeedTimer.getElapsedFrames()) {
                    spawnedBullets.clear();
                }
            }
        }

        // Each tick applies the scale stored under the timer's current duration to all recorded
        // bullets, then loads the next cumulative time from speedTimes. The lookup works because
        // every duration is one of the Float keys put into speedChanges.
        if (changeSpeedTimer != null) {
            if (changeSpeedTimer.tick()) {
                for (int i = 0; i < spawnedBullets.size(); i++) {
                    app.enemy.CustomBullet bullet = ((app.enemy.CustomBullet) spawnedBullets.get(i));
                    bullet.speedScale = (Float) speedChanges.get(changeSpeedTimer.getDurationSeconds()) - ((Float) speedChanges.get(changeSpeedTimer.getDurationSeconds()) * 0);
                }
                if (speedTimes.size() > 0) {
                    float nextTime = (Float) speedTimes.first();
                    speedTimes.remove(speedTimes.first());
                    changeSpeedTimer.setDuration(nextTime);
                } else {
                    changeSpeedTimer.stop();
                    if (chainDelayTimer == null || changeSpeedTimer.getElapsedFrames() > chainDelayTimer.getElapsedFrames()) {
                        spawnedBullets.clear();
                    }
                }
            }
        }
        // The parent's shoot bone copies the spawner's own shoot animation bone
        if (shootAnimBone != null && active) {
            // Runs only while active, which fireShot() sets and animationStateComplete() clears
            // when the shoot animation ends.
            animationController.updatePosition();
            shootAnimBone.setX(shootBone.getX());
            shootAnimBone.setY(shootBone.getY());
            shootAnimBone.setScale(shootBone.getScaleX(), shootBone.getScaleY());
        }
        // Burst cycle: when activationTimer expires and neither firing nor a pending delayed start
        // is under way, the shot count is reset and spawnTimer starts a new burst.
        if (activationTimer.tick() && !spawnTimer.isRunning() && !activationDelayTimer.isRunning()) {
            shotCount = 0;
            spawnTimer.restart();
        }
        // Delayed start after activate(). The delay timer stops itself, so the spawn timer starts
        // only once.
        if (activationDelayTimer.tick()) {
            activationDelayTimer.stop();
            spawnTimer.start(true);
        }

        if (!initialized) {
            initialized = true;
            updateParentTargetAngle();
        }
    }

    /**
     * Only spawners without a parent bone follow the parent this way, because bone-attached
     * spawners take their position from the bone in update(). The spawner is first shifted by the
     * parent's movement, then mirrored about the parent's position for any flip. A call with no
     * movement and no rotation does nothing.
     */
    @Override
    public void updateFromParent(float diffX, float diffY, float rotationAngle, float flipX, float flipY) {
        if (rotationAngle == 0 && diffY == 0 && diffX == 0) {
            return;
        }
        if (parentBone == null) {
            saveOldParameters();
            position.x += diffX;
            position.y += diffY;
            float newX = com.taltavik.gamemanager.GeometryUtils.affineX(parent.position.x, parent.position.y, position.x, position.y, flipX, flipY);
            float newY = com.taltavik.gamemanager.GeometryUtils.affineY(parent.position.x, parent.position.y, position.x, position.y, flipX, flipY);
            float diffXFlip = newX - position.x;
            float diffYFlip = newY - position.y;
            // The field holds the negation of the dontRotateWithParent config flag, so a true
            // value here means the parent's rotation is added.
            if (dontRotateWithParent) {
                rotation += rotationAngle;
            }
            position.x += diffXFlip;
            position.y += diffYFlip;
            if (com.taltavik.gamemanager.LevelManager.getInstance() != null && gameObject != null) {
                com.taltavik.gamemanager.LevelManager.getInstance().spatialGrid.updateEntityCells(this);
            }
            updateChildren();
        }
    }

    /**
     * Bounds are a box of the configured sprite size centred on the position. Integer halving
     * rounds odd sizes down, so a width of 51 gives 25 on each side.
     */
    @Override
    public void updateObjectBounds() {
        try {
            left = position.x - spriteWidth / 2;
            right = position.x + spriteWidth / 2;
            top = position.y - spriteHeight / 2;
            bottom = position.y + spriteHeight / 2;
        } catch (Exception e) {
            app.debug.DebugManager.log("ID ................ " + ID);
            if (Debug.printStackTraces) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new vector at the mean of the points. An empty list divides 0 by 0 as floats and
     * yields NaN coordinates.
     */
    public com.taltavik.gamemanager.Vector22 averagePosition(ObjectList vectors) {
        float x = 0, y = 0;
        for (int i = 0; i < vectors.size(); i++) {
            x += ((com.taltavik.gamemanager.Vector22) vectors.get(i)).x;
            y += ((com.taltavik.gamemanager.Vector22) vectors.get(i)).y;
        }
        return new com.taltavik.gamemanager.Vector22(x / vectors.size(), y / vectors.size());
    }

    /**
     * While LaserWeapon.laserActive is set, the beam is marked disposed and not repositioned.
     * Otherwise its end is placed laserLength away along the spawner's rotation, and its collision
     * quad is rebuilt around the beam.
     */
    private void updateLaser() {
        if (laser == null) {
            return;
        }
        if (LaserWeapon.laserActive) {
            laser.isDisposed = true;
            return;
        }
        laser.isDisposed = false;
        float x1, y1, x2, y2;
        x1 = position.x;
        y1 = position.y;
        x2 = com.taltavik.gamemanager.GeometryUtils.rotatedX(x1, y1, x1 + laserLength, y1, rotation);
        y2 = com.taltavik.gamemanager.GeometryUtils.rotatedY(x1, y1, x1 + laserLength, y1, rotation);

        // A beam fired by the player keeps its rotated x but ends at the top edge of the camera.
        if (parent.ID == PlayerCharacter.PLAYER_ID) {
            y2 = CameraController.getTop();
        }
        laser.startPoint.x = position.x;
        laser.startPoint.y = position.y + 10;
        laser.endPoint.x = x2;
        laser.endPoint.y = y2;
        // The half-width of the collision quad is a quarter of the laser animation height scaled
        // by the map's y scale.
        int thickness = (int) (laser.animation.getHeight() * (entityMapInfo.scale[1])) / 4;
        float lpx2 = x2, lpy2 = y2;
        float slope = (position.y - lpy2) / (position.x - lpx2); // y= mx + c
        float angle = com.taltavik.gamemanager.GeometryUtils.atanDegrees(slope);

        // (xo, yo) is perpendicular to the beam. For a horizontal beam the slope is 0, so xo is 0
        // and yo is the thickness, and the quad extends thickness above and below the line.
        float xo = com.taltavik.gamemanager.GeometryUtils.sinDegrees(angle) * thickness;
        float yo = com.taltavik.gamemanager.GeometryUtils.cosDegrees(angle) * thickness;
        float x4 = lpx2 - position.x;
        float y4 = lpy2 - position.y;
        collision.Collider2 polygon = laser.collision.collider2;

        // Quad around the beam, relative to the spawner position
        polygon.vertices[0].x = 0 - xo;
        polygon.vertices[0].y = 0 + yo;


        polygon.vertices[1].x = 0 + xo;
        polygon.vertices[1].y = 0 - yo;

        polygon.vertices[2].x = x4 + xo;
        polygon.vertices[2].y = y4 - yo;

        polygon.vertices[3].x = x4 - xo;
        polygon.vertices[3].y = y4 + yo;

        polygon.offset[0] = position.x;
        polygon.offset[1] = position.y;

        laser.updateObjectBounds();
    }

    /**
     * Both paths stop spawnTimer. Passing true therefore pauses firing until activationTimer
     * expires and update() restarts the burst, while false stops the spawner until activate() is
     * called.
     */
    public void setActive(boolean active) {
        if (active) {
            activationTimer.restart();
        } else {
            activationTimer.stop();
        }
        if (name.contains("new")) {
            System.out.println(name);
        }

        this.spawnTimer.stop();
    }

    /**
     * Spawners without chain lightning are flagged global before the base class decides whether to
     * update them.
     */
    @Override
    public boolean shouldUpdateObject(com.taltavik.gamemanager.Rect cameraBounds) {
        isGlobalEntity = !spawnChainLightning;
        return super.shouldUpdateObject(cameraBounds);
    }

    @Override
    public void animationStateComplete(int animName) {
        this.active = false;
    }

    /**
     * Publishes the direction this spawner will fire to the parent's spawnerTargetAngle, and does
     * nothing when the parent is the player. nextCyclicAngle() uses its own cursor, so this
     * preview does not shift the sequence that spawnBullet() draws from.
     */
    public final void updateParentTargetAngle() {
        if (parent.ID == PlayerCharacter.PLAYER_ID) {
            return;
        }

        if (omnidirectional) {
            parent.spawnerTargetAngle = 270;
            return;
        }

        // A single bullet aims at the next range angle plus the next fan offset.
        if (simultaneousBullets < 2) {
            float angle = 0;

            if (angleRanges != null) {
                angle += angleRanges.nextCyclicAngle() + (addSelfRotationToAngleRange ? rotation : 0);
            }

            if (angleOffsets != null) {
                angle += angleOffsets.nextCyclicAngle() + (addSelfRotationToAngleRange && angleRanges == null ? rotation : 0);
            }

            parent.spawnerTargetAngle = angle;
        } else {
            float angle = 0;

            if (angleRanges != null) {
                angle += angleRanges.getMidAngle() + (addSelfRotationToAngleRange ? rotation : 0);
            }

            float offset = 0;

            if (angleOffsets != null) {
                offset = offset + (addSelfRotationToAngleRange && angleRanges == null ? rotation : 0);
            }

            parent.spawnerTargetAngle = com.taltavik.gamemanager.GeometryUtils.normalizeAngle(angle + offset);
        }
    }

    /**
     * Fires one shot. It updates the parent's target angle, plays the shoot animation, starts the
     * lightning, chain and speed-change timers if they are idle, plays the sound, creates the
     * muzzle effect once, and then fires either every configured pattern or simultaneousBullets
     * plain bullets. Once shotCount reaches maxNoOfBullets, the burst ends through
     * setActive(true), which waits for activationTimer before firing again.
     */
    public final void fireShot() {
        updateParentTargetAngle();
        active = true;
        animationController.setAnimation(shootAnimToSet, true, 1);
        if (spawnChainLightning && !lightningTimer.isRunning()) {
            lightningTimer.restart();
        }
        if (chainDelayTimer != null) {
            if (!chainDelayTimer.isRunning()) {
                chainDelayTimer.restart();
            }
        }
        if (changeSpeedTimer != null) {
            if (!changeSpeedTimer.isRunning()) {
                changeSpeedTimer.restart();
            }
        }
        if (soundId != -1) {
            GameEvents.playSoundWithVolume(soundId, volume, false);
        }

        // Only one muzzle effect plays at a time. impactVfx stays set until removeChildVfx() sees
        // that effect finish. effectOwner is this spawner, as set in initBulletParams.
        if (muzzleVfx != null && impactVfx == null) {
            BulletSpawner shooter = (BulletSpawner) bulletParams.effectOwner;
            if (shooter.playerBullets) {
                if (bulletParams.effectOwner.parentBone != null) {
                    impactVfx = VFXData.createVFXAt(muzzleVfx, position, false, 1, bulletParams.effectOwner.parentBone.getRotation(), 1, false, this, true, bulletParams.effectOwner.parentBone);
                } else {
                    impactVfx = VFXData.createVFXAt(muzzleVfx, position, false, 1, 0, 1, false, this, false, null);
                }
            } else if (shooter.omnidirectional) {
                impactVfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashString("impact_red10"), position.x, position.y, true, 1, 0, 1, false, 1.0F, 1.0F, 1.0F, 1.0F, 1, this, false, null);
            } else {
                if (shooter.simultaneousBullets > 1) {
                    impactVfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashString("impact_red6"), position.x, position.y, true, 1, 0, 1, false, 1.0F, 1.0F, 1.0F, 1.0F, 1, this, false, null);
                } else {
                    if (shooter.targetPlayer) {
                        impactVfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashString("impact_red8"), position.x, position.y, true, 1, 0, 1, false, 1.0F, 1.0F, 1.0F, 1.0F, 1, this, false, null);
                    } else {
                        impactVfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashString("impact_red8"), position.x, position.y, true, 1, 0, 1, false, 1.0F, 1.0F, 1.0F, 1.0F, 1, this, false, null);
                    }
                }



            }
        }

        // stacked fires every pattern on each shot. sequential fires one pattern per shot, in
        // order. random fires patternOffsets.size() patterns, each picked at random, so one
        // pattern may repeat within a shot. Pattern points are offsets added to the spawner
        // position.
        if (patternOffsets.size() > 0) {
            if (patternType == PatternType.stacked) {
                for (int i = 0; i < patternOffsets.size(); i++) {
                    currentPattern = (ObjectList) patternOffsets.get(i);
                    for(int count =0; count< currentPattern.size(); count++){
                        spawnSingleBullet(position.x + ((com.taltavik.gamemanager.Vector22)currentPattern.get(count)).x, position.y + ((com.taltavik.gamemanager.Vector22)currentPattern.get(count)).y, count);
                    }
                    fireBulletGroup(extraBullets);
                }
            } else if (patternType == PatternType.sequential) {
                currentPattern = (ObjectList) patternOffsets.get(patternIndex);
                for(int count =0; count< currentPattern.size(); count++){
                    spawnSingleBullet(position.x + ((com.taltavik.gamemanager.Vector22)currentPattern.get(count)).x, position.y + ((com.taltavik.gamemanager.Vector22)currentPattern.get(count)).y, count);
                }
                fireBulletGroup(extraBullets);
                patternIndex++;
                if (patternIndex >= patternOffsets.size()) {
                    patternIndex = 0;
                }
            } else if (patternType == PatternType.random) {
                for (int i = 0; i < patternOffsets.size(); i++) {
                    currentPattern = (ObjectList) patternOffsets.get(PlatformService.randomIntInRange(0, patternOffsets.size() - 1));
                    for(int count =0; count< currentPattern.size(); count++){
                        spawnSingleBullet(position.x + ((com.taltavik.gamemanager.Vector22)currentPattern.get(count)).x, position.y + ((com.taltavik.gamemanager.Vector22)currentPattern.get(count)).y,count);
                    }
                    fireBulletGroup(extraBullets);
                }
            }
        } else {
            for (int i = 0; i < simultaneousBullets; i++) {

                // For omnidirectional fire the speed sequence is paused, so next() inside
                // spawnBullet returns the current speed without moving the cursor. resumeCycling()
                // then advances the cursor by one.
                if (omnidirectional) {
                    bulletSpeeds.pauseCycling();
                }

                spawnBullet();

                if (omnidirectional) {
                    bulletSpeeds.resumeCycling();
                }

            }
        }
        if (maxNoOfBullets != -1) {
            if (shotCount >= maxNoOfBullets) {
                if (removeOnFinish && chainedSpawner == null) {
                    setRemove(true);
                }
                setActive(true);
            }
        }
    }

    /**
     * The bullets of one group either form a formation that moves by its own rules, or a ring that
     * is launched with one velocity shared by the whole group. That velocity comes from one draw
     * from the angle range and one from the speed sequence.
     */
    public final void fireBulletGroup(ObjectList base) {
        if (!usesDirectedSpawn(patternScaleSpeed, patternAngularVelocity)) {
            zenrenor.BulletFormationManager.getInstance().addFormation(currentPattern, base, this);
        } else {
            float angle = 0;

            if (angleRanges != null) {
                angle += angleRanges.next() + (addSelfRotationToAngleRange ? rotation : 0);
            }

            float speed = bulletSpeeds.next();
            float xVel, yVel;
            xVel = com.taltavik.gamemanager.GeometryUtils.cosDegrees(angle) * speed;
            yVel = -com.taltavik.gamemanager.GeometryUtils.sinDegrees(angle) * speed;
            zenrenor.BulletFormationManager.getInstance().addRing(currentPattern, patternScaleSpeed, patternAngularVelocity, this, base, xVel, yVel);
        }

        // Emptied after each hand-off, so the next group starts with no bullets.
        base.clear();
    }

    public final void drawDirectionLine(PolygonSpriteBatch polygonSpriteBatch, com.taltavik.gamemanager.Vector22 point) {
        float x1 = position.x;
        float y1 = position.y;
        float x2 = 100 + x1;
        Bitmap.drawLineAtCamera(polygonSpriteBatch, x1, y1, com.taltavik.gamemanager.GeometryUtils.rotatedX(x1, y1, x2, y1, rotation),
                com.taltavik.gamemanager.GeometryUtils.rotatedY(x1, y1, x2, y1, rotation), 2, 255, 0, 255, 255, point);
    }

    /**
     * Everything after the lightning is a debug overlay. It draws the bounds, a grey 50x50 square
     * centred on the spawner, a small magenta centre dot, the path, a 100-unit line along the
     * current rotation and the namespace label. Each is offset by the camera point.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, com.taltavik.gamemanager.Vector22 point) {
        if (spawnChainLightning) {
            lightning.paint(polygonSpriteBatch, point);
        }

        if (app.debug.DebugManager.topLevelDebug) {

            drawBounds(polygonSpriteBatch, point);
            Bitmap.fillRect(polygonSpriteBatch, position.x - point.x - 25, position.y - point.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.fillRect(polygonSpriteBatch, position.x - point.x - 3, position.y - point.y - 3, 6, 6, 255, 0, 255, 255);
            if (pathWay != null) {
                pathWay.drawPath(polygonSpriteBatch, point);
            }

            drawDirectionLine(polygonSpriteBatch, point);
            if (!namespace.equals("")) {
                String namespace2 = "" + namespace;
                Bitmap.drawTextAtCamera(polygonSpriteBatch, namespace2, position.x, position.y, point);
            }
        }
    }

    /**
     * Whether a pattern group is launched with one shared velocity instead of by the formation alone.
     */
    public final boolean usesDirectedSpawn(float begin, float end) {
        // begin is patternScaleSpeed and end is patternAngularVelocity. Any nonzero scale speed
        // gives true. With a zero scale speed, only the dontCare shoot type with a player target,
        // or with an angle range that is not per-bullet, gives true. The angular velocity does not
        // change the outcome.
        if (targetPlayer && isPatternDontCare()) {
            return true;
        }

        if (begin == 0 && end == 0) {
            if (isPatternDontCare()) {
                return targetPlayer || (angleRanges != null && !angleRangePerBullet);
            } else {
                return false;
            }

        }

        if (begin == 0 && end != 0) {
            if (isPatternDontCare()) {
                return targetPlayer || (angleRanges != null && !angleRangePerBullet);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Removal is passed on to the owned laser, and any chain lightning is disposed.
     */
    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
        if (laser != null) {
            laser.setRemove(remove);
        }

        if (lightning != null) {
            lightning.dispose();
        }
    }

    /**
     * Reads the settings in an order that matters. Timers and flags come first, and sprite sizes
     * are taken from the bounds set beforehand. Bullet parameters are built next, and activate()
     * runs last, after the timers it restarts exist. Only followCamera, speed and namespace are
     * read from the map alone, without CSV defaults.
     */
    public final void loadParameters(ObjectMap attributesMap) {
        followCamera = Boolean.parseBoolean((String) attributesMap.getOrDefault("followCamera", "false"));
        if (followCamera) {
            CameraController.addListener(this);
        }
        activationDelayTimer = new com.taltavik.gamemanager.CountdownTimer(getFloatConfig("activationDelayTimer"));
        activationTimer = new com.taltavik.gamemanager.CountdownTimer(getFloatConfig("activationTimer"));
        spawnTimer = new com.taltavik.gamemanager.CountdownTimer(getFloatConfig("spawnInterval"));
        movementSpeed = Float.parseFloat((String) attributesMap.getOrDefault("speed", "2"));
        maxNoOfBullets = Integer.parseInt(getStringConfig("maxNoOfBullets"));
        removeOnFinish = Boolean.parseBoolean(getStringConfig("removeOnFinish"));

        dontRotateWithParent = !Boolean.parseBoolean(getStringConfig("dontRotateWithParent"));
        targetPlayer = Boolean.parseBoolean(getStringConfig("targetPlayer"));
        // Stored as the negation of the dontRotateWithParentBone config key, so the default
        // follows the bone's rotation.
        rotateWithParentBone = !Boolean.parseBoolean(getStringConfig("dontRotateWithParentBone"));
        forwardParentBone = Boolean.parseBoolean(getStringConfig("forwardParentBoneToBullet"));
        addSelfRotationToAngleRange = Boolean.parseBoolean(getStringConfig("addSelfRotationToAngleRange"));
        destroyBulletsOnDie = Boolean.parseBoolean(getStringConfig("destroyBulletsOnDie"));
        useWorldRotation = Boolean.parseBoolean(getStringConfig("useWorldRotation"));
        rotationBoneOffset = Integer.parseInt(getStringConfig("rotationBoneOffset"));
        simultaneousBullets = Integer.parseInt(getStringConfig("simultaneousBullets"));
        critDmgOnlyProbability = getFloatConfig("critDmgOnlyProbability");
        playerBullets = Boolean.parseBoolean(getStringConfig("playerBullets"));
        offsetXNoOfBullets = Integer.parseInt(getStringConfig("offsetXNoOfBullets"));
        offsetXGap = getFloatConfig("offsetXGap");
        setTrailEffect(getStringConfig("trailEffect"));

        spawnChainLightning = Boolean.parseBoolean(getStringConfig("spawnChainlightning"));
        lightningAnim = getStringConfig("lightningAnim");
        lightningImpact = getStringConfig("lightningImpact");
        lightningBoltTime = Float.parseFloat(getStringConfig("lightningBoltTime"));
        nextBoltTime = Float.parseFloat(getStringConfig("nextBoltTime"));
        maxBounces = Integer.parseInt(getStringConfig("maxBounces"));
        angleRangePerBullet = Boolean.parseBoolean(getStringConfig("angleRangePerBullet"));
        patternMoveWithScreen = Boolean.parseBoolean(getStringConfig("patternMoveWithScreen"));

        if (spawnChainLightning) {
            lightning = new ChainLightning(lightningAnim, lightningImpact, lightningBoltTime, nextBoltTime, maxBounces);
        }

        // Any value other than "reverse" selects forward wrapping. Both modes start stepping
        // upward.
        if (getStringConfig("offsetXDirectionChange").equals("reverse")) {
            offsetXDirection = OFFSET_REVERSE;
            offsetXStep = 1;
        } else {
            offsetXDirection = OFFSET_FORWARD;
            offsetXStep = 1;
        }
        // Two bullets with a gap of 30 give a range of 30 centred on the spawn x. With a count of
        // 0 or less the range stays 0 and no X spread is applied.
        if (offsetXNoOfBullets > 0) {
            offsetXRange = offsetXGap * (offsetXNoOfBullets - 1);
            offsetXCounter = 0;
        }
        shotCount = 0;
        soundId = -1;
        // Sounds are keyed by the hash of their path. soundId stays -1 when no soundPath is
        // configured, and fireShot() then plays nothing.
        String path = getStringConfig("soundPath");
        if (path != null) {
            int id = PlatformService.hashString(path);
            GameEvents.loadSound(id, path);
            soundId = id;
        }
        spriteWidth = (int) (right - left);
        spriteHeight = (int) (bottom - top);
        initBulletParams();
        // Auto-activation is skipped for player bullets, which also get no activation delay (see
        // below).
        if (getStringConfig("activate").equalsIgnoreCase("true") && !playerBullets) {
            activate();
        }
        activeObjects = new ObjectList();
        angularVelocity = Float.parseFloat(getStringConfig("angularVelocity"));
        String nameSpace = (String) entityMapInfo.attributes.get("namespace");
        if (nameSpace != null) {
            namespace = nameSpace;
        }

        patternScaleSpeed = Float.parseFloat(getStringConfig("patternScaleSpeed"));
        patternAngularVelocity = Float.parseFloat(getStringConfig("patternAngularVelocity"));

        if (playerBullets) {
            activationDelayTimer.setDuration(0);
        }
        patternShootDelay = getFloatConfig("patternShootDelay");
        if (patternShootDelay < 0.6) {
            patternStep = 1f / (patternShootDelay * 60);
        }
    }

    /**
     * Fills the shared bulletParams with everything that stays fixed for this spawner: scale,
     * damage, lifetime, HP, animation hashes, impact and muzzle effects and impact sounds. It also
     * builds the speed, angle range and angle offset sequences.
     */
    public final void initBulletParams() {
        bulletParams = new app.bullet.TrailSettings();
        bulletParams.additive = Boolean.parseBoolean(getStringConfig("isAdditiveAnim"));
        bulletParams.endX = getScaleX();
        bulletParams.endY = getScaleY();

        float initialxVel = com.taltavik.gamemanager.GeometryUtils.cosDegrees(rotation);
        float initialyVel = -com.taltavik.gamemanager.GeometryUtils.sinDegrees(rotation);
        bulletParams.widthStart = initialxVel;
        bulletParams.widthEnd = initialyVel;
        bulletParams.effectOwner = this;

        bulletSpeeds = parseAngleRange("bulletSpeedRange");

        if (entityMapInfo.attributes.containsKey("angleRange")) {
            angleRanges = parseAngleRange("angleRange");
        }

        // Builds a fan of n offsets spaced dA apart and centred on zero. With dA 10 and n 3, mid
        // is 1 and the fan is -10, 0, 10. With n 4, mid is 1.5, the start is -15 and the fan runs
        // -15, -5, 5, 15, each normalised. n is simultaneousBullets when above 1, otherwise
        // maxNoOfBullets, or 1 when that is unlimited.
        if (entityMapInfo.attributes.containsKey("angleOffset")) {
            float dA = Float.parseFloat((String) entityMapInfo.attributes.get("angleOffset"));
            int n;

            if (simultaneousBullets > 1) {
                n = simultaneousBullets;
            } else {
                //if Max No of Bullets == -1, use default 1 bullet
                n = maxNoOfBullets != -1 ? maxNoOfBullets : 1;
            }

            float start = 0;
            float mid = n / 2;
            if (n % 2 == 0) {
                mid -= 0.5;
            }

            start -= dA * mid;

            start = com.taltavik.gamemanager.GeometryUtils.normalizeAngle(start);
            angleOffsets = new AngleSequence();

            for (int i = 0; i < n; i++) {
                float angle = start + (dA * i);
                angleOffsets.add(new FixedAngle(com.taltavik.gamemanager.GeometryUtils.normalizeAngle(angle)));
            }
        }

        // An omnidirectional spawner replaces any configured angle range with evenly spaced
        // directions, one per simultaneous bullet.
        if (((String) entityMapInfo.attributes.getOrDefault("omnidirectionalShoot", "false")).equals("true")) {
            omnidirectional = true;
            angleRanges = createOmniAngles(simultaneousBullets);
        }
        bulletParams.endSpeed = getFloatConfig("bulletDamage");
        bulletParams.duration = getFloatConfig("lifeTime");
        bulletParams.active = Boolean.parseBoolean(getStringConfig("isChaser"));
        bulletParams.spreadY = getFloatConfig("bulletHP");
        bulletParams.explodeOnEnd = Boolean.parseBoolean(getStringConfig("applyGravity"));
        bulletParams.delay = (Boolean.parseBoolean(getStringConfig("isBulletDestroyable")) ? 1 : 2);
        bulletParams.offsetX = getFloatConfig("chasingTimer");
        bulletParams.enabled = Boolean.parseBoolean(getStringConfig("killBulletOnPlayerCollision"));

        String anim = getStringConfig("animation");
        String[] splitStr = anim.split(",");
        animFrames = new int[splitStr.length];
        for (int i = 0; i < splitStr.length; i++) {
            animIndex = 0;
            animFrames[i] = PlatformService.hashString(splitStr[i]);
        }
        shootAnimToSet = PlatformService.hashString(getStringConfig("shootAnimToSet"));
        String critDmgAnim = getStringConfig("critDmgOnlyAnimation");
        this.critDmgAnim = PlatformService.hashString(critDmgAnim);

        // The impact config maps the full animation string to a hyphen-separated list of effects.
        // One entry is chosen at random, once per spawner, and replaces the value from the spawner
        // config.
        String defaultImpactFromConfig = getStringConfig("defaultTmpactVFX");
        String resultImpact = (String) defaultImpactConfig.config.get(anim);
        if (resultImpact != null) {
            String[] impactAnims = resultImpact.split("-");
            defaultImpactFromConfig = impactAnims[PlatformService.randomIntBelow(impactAnims.length)];
        }
        defaultImpactVfx = VFXData.parseSpec(defaultImpactFromConfig);

        String critImpactFromConfig = getStringConfig("critDmgOnlyImpactVFX");
        if ((String) defaultImpactConfig.config.get(critDmgAnim) == null) {
            resultImpact = critImpactFromConfig;
        } else {
            String[] critImpactAnims = ((String) defaultImpactConfig.config.get(critDmgAnim)).split("-");
            resultImpact = critImpactAnims[PlatformService.randomIntBelow(critImpactAnims.length)];
        }
        // Optional extras keyed by the animation string plus "Muzzle" and "Sound". Each impact
        // sound is loaded from audio/explosion/<name>.ogg and stored by its name hash.
        String muzzleImpact = (String) defaultImpactConfig.config.get(anim + "Muzzle");

        if (muzzleImpact != null) {
            muzzleVfx = VFXData.parseSpec(muzzleImpact);
        }
        if (anim.equals("saw")) {
            System.out.println("");
        }
        String impactSoundsStr = (String) defaultImpactConfig.config.get(anim + "Sound");
        if (impactSoundsStr != null) {
            impactSounds = new ObjectList();
            String[] impactSoundsConfig = impactSoundsStr.split("-");
            for (int i = 0; i < impactSoundsConfig.length; i++) {
                GameEvents.loadSound(PlatformService.hashString(impactSoundsConfig[i]), "audio/explosion/" + impactSoundsConfig[i] + ".ogg");
                impactSounds.add(PlatformService.hashString(impactSoundsConfig[i]));
            }
        }

        critImpactVfx = VFXData.parseSpec(resultImpact);
        bulletParams.colorR = 0;
        bulletParams.colorG = 0;
        bulletParams.colorB = 0;
        bulletParams.reversed = Boolean.parseBoolean(getStringConfig("flipYBasedOnDirection"));



        String spawnerAnims = getStringConfig("impactCamShakeAnim");
        if (spawnerAnims != null) {
            splitStr = spawnerAnims.split(",");
            int[] impactFrames = new int[splitStr.length];
            for (int i = 0; i < splitStr.length; i++) {
                impactFrames[i] = PlatformService.hashString(splitStr[i]);
            }
            bulletParams.indexMap = impactFrames;
        }
    }

    /**
     * Parses a comma-separated list. An entry that contains a hyphen becomes a random min-max
     * pair, and any other entry becomes a fixed value. For example, "0,90-180" yields 0 followed
     * by a random value between 90 and 180. Returns null when the key is in neither the map nor
     * the CSV.
     */
    public final AngleSequence parseAngleRange(String key) {
        AngleSequence sequence = new AngleSequence();
        String range = (String) entityMapInfo.attributes.getOrDefault(key, (String) defaultConfig.config.get(key));

        if (range == null) {
            return null;
        }

        String[] vals = range.split(",");
        for (int i = 0; i < vals.length; i++) {
            String val = vals[i];
            if (val.contains("-")) {
                String[] isolated = val.split("-");
                // An "f" in either bound marks a float range

                if (isolated[0].toLowerCase().contains("F".toLowerCase()) || isolated[1].toLowerCase().contains("F".toLowerCase())) {
                    // Float.parseFloat accepts a trailing f, so "1.5f-3f" parses directly. Without
                    // an f, both bounds must be plain integers for parseInt.
                    sequence.add(new RandomFloatAngle(isolated[0], isolated[1]));
                } else {
                    sequence.add(new RandomIntAngle(isolated[0], isolated[1]));
                }

            } else {
                sequence.add(new FixedAngle(val));
            }
        }

        return sequence;
    }

    public boolean isExpandingPattern() {
        return patternShootType == PatternShootType.circularExpand || patternShootType == PatternShootType.shapeExpand;
    }

    public boolean isPatternDontCare() {
        return patternShootType == PatternShootType.dontCare;
    }

    /**
     * Forwards a chained shot call to fireShot(). This is used in the case of bullet spawners that spawn other bullet spawners.
     */
    public void triggerChainShot(String name) {
        fireShot();
    }

    public void activate() {
        shotCount = 0;
        activationDelayTimer.restart();
    }

    /**
     * Spaces n directions by the integer 360 / n, starting one step past zero. With n 8 the angles
     * are 45, 90 and so on up to 360. With n 7 the step is 51 and the last angle is 357.
     */
    public final AngleSequence createOmniAngles(int n) {
        AngleSequence angles = new AngleSequence();
        int inc = 360 / n;
        int angle = inc;
        for (int i = 0; i < n; i++) {
            angles.add(new FixedAngle(angle));
            angle += inc;
        }
        return angles;
    }

    public final void destroyAllBullets() {

        // Sets the inherited killBulletsOnDie flag before the event is sent to the bullets.
        killBulletsOnDie = true;
        // The field is pointed at the level's active bullets, and every bullet, not only this
        // spawner's, is sent the event with this spawner.
        activeObjects = app.bullet.CollisionGrid.getInstance().activeBullets;
        for (int i = 0; i < activeObjects.size(); i++) {
            ((app.enemy.CustomBullet) activeObjects.get(i)).onExternalEvent(611, this);

        }


    }

    /**
     * isDeallocating prevents a nested call, for example through the attached object, from tearing
     * down twice. spawnTimer and boundsRect are null afterwards, so update() must not run on a
     * deallocated spawner.
     */
    @Override
    public void _deallocateClass() {

        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        if (extraBullets != null) {
            extraBullets.clear();
        }

        if (patternOffsets != null) {
            patternOffsets.clear();
        }

        if (patternRadii != null) {
            patternRadii.clear();
        }

        if (patternPositions != null) {
            patternPositions.clear();
        }

        if (spawnTimer != null) {
            spawnTimer.dispose();
        }
        spawnTimer = null;

        if (attachedObject != null) {
            attachedObject._deallocateClass();
        }

        attachedObject = null;

        if (boundsRect != null) {
            boundsRect.dispose();
        }

        boundsRect = null;

        super._deallocateClass();

        isDeallocating = false;

        objectRef = null;
    }

    /**
     * Matched by name with valueOf in onCreatedAllObjects, so the config strings must spell these
     * constants exactly. Any other string throws an IllegalArgumentException.
     */
    public enum PatternShootType {
        circularExpand, shapeExpand, dontCare;

        public static PatternShootType[] allValues() {
            return new PatternShootType[]{circularExpand, shapeExpand, dontCare};
        }
    }

    public enum PatternType {
        sequential, stacked, random;

        public static PatternType[] allValues() {
            return new PatternType[]{sequential, stacked, random};
        }

    }



    /**
     * A constant entry in an AngleSequence, used for both angles and speeds.
     */
    public class FixedAngle implements AngleValue {
        public float value;

        public FixedAngle(float val) {
            this.value = val;

        }

        public FixedAngle(String str) {
            value = Float.parseFloat(str);
        }

        @Override
        public float getValue() {
            return value;
        }
    }

    /**
     * Bounds are parsed with Integer.parseInt, so a bound with a decimal point and no f marker
     * throws a NumberFormatException when the range is parsed.
     */
    public class RandomIntAngle implements AngleValue {
        public int min, max;

        public RandomIntAngle(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        public RandomIntAngle(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public float getValue() {
            return PlatformService.randomIntInRange(min, max + 1);
        }
    }

    public class RandomFloatAngle implements AngleValue {
        public float min, max;

        public RandomFloatAngle(String min, String max) {
            this.min = Float.parseFloat(min);
            this.max = Float.parseFloat(max);
        }

        public RandomFloatAngle(float min, float max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public float getValue() {
            return PlatformService.randomFloat(min, max + 0.1f);
        }
    }

    /**
     * Cycles through its values with two independent cursors. nextIndex drives the bullets through
     * next(), and cycleIndex drives only the target-angle preview through nextCyclicAngle().
     */
    public class AngleSequence {
        public ObjectList angleList;
        public int nextIndex, cycleIndex;
        public boolean paused;

        public void add(AngleValue value) {
            if (angleList == null) {
                angleList = new ObjectList();
            }
            angleList.add(value);

        }

        /**
         * @return Middle value of the list; for an even count, the average of the two middle values
         */
        public float getMidAngle() {

            // For an even count, the two middle values are averaged, with a first value above 270
            // shifted down by 360 to handle wrap-around. For 350 and 10 the average is 0, not 180.
            if (angleList.size() % 2 == 0) {
                int index1 = (angleList.size() / 2) - 1;
                int index2 = (angleList.size() / 2);
                float base = ((AngleValue) angleList.get(index1)).getValue();
                if (base > 270) {
                    base -= 360;
                }
                return com.taltavik.gamemanager.GeometryUtils.normalizeAngle((base + ((AngleValue) angleList.get(index2)).getValue()) / 2.f);
            } else {
                return ((AngleValue) angleList.get(angleList.size() / 2)).getValue();
            }

        }

        /**
         * Returns the current entry and then advances, wrapping to 0. While paused it returns the
         * same entry each time. Random entries still give a new value on every call.
         */
        public float next() {
            AngleValue value = (AngleValue) angleList.get(nextIndex);

            if (!paused) {
                nextIndex++;
                if (nextIndex >= angleList.size()) {
                    nextIndex = 0;
                }
            }
            return value.getValue();
        }

        public void pauseCycling() {
            paused = true;
        }

        /**
         * Advances the cursor by one before unpausing, so a paused stretch consumes exactly one
         * position however many times next() was called during it.
         */
        public void resumeCycling() {
            nextIndex++;
            if (nextIndex >= angleList.size()) {
                nextIndex = 0;
            }
            paused = false;
        }

        public float nextCyclicAngle() {
            AngleValue value = (AngleValue) angleList.get(cycleIndex);
            cycleIndex++;
            if (cycleIndex >= angleList.size()) {
                cycleIndex = 0;
            }
            return value.getValue();
        }
    }

    public interface AngleValue {
        float getValue();
    }

    /**
     * Pattern version of spawnBullet(). The bullet starts at the spawner position, and the pattern
     * point (posX, posY) only decides its direction. Every bullet is also added to extraBullets,
     * so the group can be handed on as a formation.
     */
    public final void spawnSingleBullet(float posX, float posY, int i) {

        bulletParams.colorR = animFrames[animIndex];
        animIndex++;
        if (animIndex >= animFrames.length) {
            animIndex = 0;
        }
        bulletParams.materialA = defaultImpactVfx;
        bulletParams.muzzleVfx = muzzleVfx;
        bulletParams.pointList = impactSounds;
        bulletParams.speed = position.x;
        bulletParams.startX = position.y;
        bulletParams.fadeRate = drawOrder;
        bulletParams.boneRef = forwardParentBone ? parentBone : null;
        bulletParams.boneEnabled = rotateWithParentBone;

        // Expanding patterns aim outward from the spawner through the pattern point. Otherwise the
        // bullet targets the player, draws from the angle range, or falls back to angle 0. Angle
        // offsets are not applied here.
        float angle;
        if (isExpandingPattern()) {
            angle = (float) com.taltavik.gamemanager.GeometryUtils.negatedAngle(position.x, position.y, posX, posY);
        } else if (targetPlayer) {
            angle = app.enemies.Drawer.angleTo(position.x, position.y, app.menu.GameplayView.gameWorld.getPlayer());
        } else if (angleRanges != null) {
            //If angle range - use it.
            angle = angleRanges.next() + (addSelfRotationToAngleRange ? rotation : 0);
        } else {
            angle = 0;
        }

        float initialxVel = com.taltavik.gamemanager.GeometryUtils.cosDegrees(angle);
        float initialyVel = -com.taltavik.gamemanager.GeometryUtils.sinDegrees(angle);
        bulletParams.widthStart = initialxVel;
        bulletParams.widthEnd = initialyVel;
        bulletParams.startY = angle - 180;
        float speed = bulletSpeeds.next();
        bulletParams.spreadX = speed - (!bulletParams.isPlayerBullet ? speed * 0 : 0);
        boolean crit = PlatformService.randomFloat(0, 1) < critDmgOnlyProbability;
        bulletParams.fadeOut = crit;


        if (crit) {
            bulletParams.colorR = critDmgAnim;
            bulletParams.materialA = critImpactVfx;
        }
        bulletParams.nameA = effectTag;
        bulletParams.bones = animBones;
        bulletParams.bulletType = bulletType;
        bulletParams.blendMode = blendMode;
        bulletParams.paused = false;
        bulletParams.isPlayerBullet = playerBullets;
        // Bullets of a pattern that moves with the screen always get looping false. Other bullets
        // take the spawner's setOnGround value.
        bulletParams.looping = !patternMoveWithScreen && setOnGround;

        if (!playerBullets || !Debug.disablePlayerBullets) {
            app.enemy.CustomBullet bullet = app.enemy.CustomBullet.obtain(bulletParams);
            if (playerBullets && bullet != null) {
                bullet.becomePlayerBullet();
                bullet.damage = bulletParams.endSpeed;
                if (app.debug.DebugManager.highDamage) {
                    bullet.damage *= 10;
                }
            }
            if (bullet != null) {
                if (spawnedBullets != null) {
                    spawnedBullets.add(bullet);
                }
            }
            if (bullet != null) {
                if (extraBullets != null) {
                    extraBullets.add(bullet);
                }
            }
        }

        if (maxNoOfBullets != -1) {
            shotCount++;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String value, String newVal) {
        if (value.equalsIgnoreCase("followCamera")) {
            followCamera = newVal.equals("true");
        }
    }

    /**
     * activate accepts 1 to start and any other value to stop. A new activationTimer duration is
     * ignored when the value is exactly 1. Otherwise the timer restarts only if it was already
     * running, so a stopped timer stays stopped.
     */
    @Override
    public void onSwitchEvent(Switch_v2 s, String key, float value) {
        if (key.equals("angularVelocity")) {
            angularVelocity = value;
        }
        if (key.equalsIgnoreCase("activate")) {
            if (value == 1) {
                activate();
            } else {
                setActive(false);
            }
        }
        if (key.equalsIgnoreCase("activationTimer") && value != 1) {
            if (activationTimer != null) {
                boolean running = activationTimer.isRunning();
                activationTimer.setDuration(value);

                if (running) {
                    activationTimer.restart();
                }
            }
        }
        if (key.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setDuration(value);
        } else if (key.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = value == 1;
        } else if (key.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    /**
     * Parameters are read by position: spawnInterval and targetPlayer use the second parameter,
     * and followCamera uses the first.
     */
    @Override
    public void onCinematicEvent(String eventName, String[] params, cinematic.Cinematic cinematic) {
        super.onCinematicEvent(eventName, params, cinematic);

        if (eventName.equalsIgnoreCase("activate")) {
            activate();
        } else if (eventName.equalsIgnoreCase("deactivate")) {
            setActive(false);
        } else if (eventName.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setDuration(Float.parseFloat(params[1]));
        } else if (eventName.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = Boolean.parseBoolean(params[1]);
        } else if (eventName.equalsIgnoreCase("followCamera")) {
            followCamera = params[0].equals("true");
        } else if (eventName.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    /**
     * Clearing bullets is opt-in through destroyBulletsOnDie.
     */
    @Override
    public void onDestroy() {
        if (destroyBulletsOnDie) {
            destroyAllBullets();
        }

        super.onDestroy();
    }

    @Override
    public void onSpriteVFXComplete(SpriteVFX sprite, int ID) {
        removeChildVfx(sprite);
    }

    @Override
    public void onVFXComplete(VFX vfx, int eventID) {
        removeChildVfx(vfx);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX additiveVFX, int eventID) {
        removeChildVfx(additiveVFX);
    }

    /**
     * Runs after the level has created its objects, so named spawners can be looked up here.
     * bulletSpawnerToActivate has the form time-name, where "null" as the name disables chaining.
     * The name is looked up with this spawner's namespace appended, first among named entities and
     * then among spawn entities.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String detailsStr = getStringConfig("bulletSpawnerToActivate");
        String[] details = com.taltavik.gamemanager.GeometryUtils.splitByDelimiter(detailsStr, "-");//time-targetNameSpace

        if (!details[1].equals("null")) {
            spawnedBullets = new ObjectList();
            float time = Float.parseFloat(details[0]);
            chainDelayTimer = new com.taltavik.gamemanager.CountdownTimer(time);
            chainedSpawner = ((BulletSpawner) com.taltavik.gamemanager.LevelManager.namedEntities.get((details[1] + namespace)));
            if (chainedSpawner == null) {
                chainedSpawner = ((BulletSpawner) com.taltavik.gamemanager.LevelManager.spawnEntities.get((details[1] + namespace)));
            }
        }
        // changeSpeed is a comma-separated list of delay-scale pairs whose delays add up.
        // "0.5-2,1-0.5" stores scale 2 at 0.5 seconds and scale 0.5 at 1.5 seconds. Pairs with
        // "null" as the scale are skipped and add no time. The first time becomes the timer's
        // duration and is removed from the queue.
        String speedChangesStr = getStringConfig("changeSpeed");
        if (speedChangesStr != null) {

            speedChanges = new ObjectMap();
            speedTimes = new TreeSet();
            spawnedBullets = new ObjectList();
            String[] speedChangesSplitted = com.taltavik.gamemanager.GeometryUtils.splitByDelimiter(speedChangesStr, ",");
            float currentTime = 0;
            for (int i = 0; i < speedChangesSplitted.length; i++) {
                String[] dataElement = com.taltavik.gamemanager.GeometryUtils.splitByDelimiter(speedChangesSplitted[i], "-");
                if (!dataElement[1].equals("null")) {
                    currentTime += Float.parseFloat(dataElement[0]);
                    float changeValue = Float.parseFloat(dataElement[1]);
                    speedTimes.add(currentTime);
                    speedChanges.put(currentTime, changeValue);
                }
            }
            if (speedTimes.size() > 0) {
                changeSpeedTimer = new com.taltavik.gamemanager.CountdownTimer(((Float) speedTimes.first()).floatValue());
                speedTimes.remove(speedTimes.first());
            }
        }
        boolean spawnLaser = Boolean.parseBoolean(getStringConfig("spawnLaser"));
        String laserAnimation = getStringConfig("laserAnticipation");
        if (spawnLaser) {
            boolean isFromPlayer = parent.ID == PlayerCharacter.PLAYER_ID;
            laser = new laser.Laser(77, entityMapInfo, damage, isFromPlayer, PlatformService.getCachedString(animFrames[0]), laserAnimation, defaultImpactVfx);
            laser.startPoint = new com.taltavik.gamemanager.Vector22(position.x, position.y);
            laser.endPoint = new com.taltavik.gamemanager.Vector22(position.x, position.y);
            com.taltavik.gamemanager.LevelManager.getInstance().addEntity(laser);
            laser.setTargeting(true);
            laserLength = Integer.parseInt(getStringConfig("laserLenght"));
        }
        // Patterns are separated by "|", each written as name,factor,cycles,scale. The scale is
        // passed to the shape builder, and the factor then scales the returned points about the
        // origin. A value of "---" keeps the default of 1.
        String patterns = getStringConfig("patterns");//pattern name

        if (patterns != null) {
            String[] split = patterns.split("\\|");
            if (split != null) {
                patternShootType = PatternShootType.valueOf(getStringConfig("patternShootType"));
                patternType = PatternType.valueOf(getStringConfig("patternType"));
                for (int i = 0; i < split.length; i++) {
                    String[] internalParam = split[i].split(",");
                    String name = internalParam[0];
                    float patternScale = 1;
                    int cycles = 1;
                    float speed = 1;

                    if (internalParam.length > 1) {
                        speed = Float.parseFloat(internalParam[1]);
                        if (internalParam.length > 2) {
                            if (!internalParam[2].equals("---")) {
                                cycles = Integer.parseInt(internalParam[2]);
                            }
                        }

                        if (internalParam.length > 3) {
                            if (!internalParam[3].equals("---")) {
                                patternScale = Float.parseFloat(internalParam[3]);
                            }
                        }
                    }
                    ObjectList vectors = elvavex.BoundsExtractor.getInstance().buildBounds(name, patternScale);
                    com.taltavik.gamemanager.Vector22 pos = averagePosition(vectors);
                    ObjectList temp = new ObjectList();
                    // The pattern is copied once per cycle, rotated by step, 2*step and so on up
                    // to 360. Four cycles give copies at 90, 180, 270 and 360 degrees. The average
                    // position is taken before this step, so it describes the untransformed shape.
                    if (cycles > 1) {
                        // Repeat the pattern rotated evenly around the origin
                        float step = 360.f / cycles, updatedAngle;
                        updatedAngle = step;
                        for (int j = 0; j <= cycles - 1; j++) {
                            for (int ii = 0; ii < vectors.size(); ii++) {
                                float x2 = com.taltavik.gamemanager.GeometryUtils.transformX(0, 0, ((com.taltavik.gamemanager.Vector22) vectors.get(ii)).x, ((com.taltavik.gamemanager.Vector22) vectors.get(ii)).y, updatedAngle, speed, speed);
                                float y2 = com.taltavik.gamemanager.GeometryUtils.transformYRotated(0, 0, ((com.taltavik.gamemanager.Vector22) vectors.get(ii)).x, ((com.taltavik.gamemanager.Vector22) vectors.get(ii)).y, updatedAngle, speed, speed);
                                temp.add(new com.taltavik.gamemanager.Vector22(x2, y2));
                            }
                            updatedAngle += step;
                        }
                        vectors.clear();
                        for (int j = 0; j < temp.size(); j++) {
                            vectors.add((com.taltavik.gamemanager.Vector22) temp.get(j));
                        }
                    } else if (speed != 1) {
                        for (int ii = 0; ii < vectors.size(); ii++) {
                            float x2 = com.taltavik.gamemanager.GeometryUtils.transformX(0, 0, ((com.taltavik.gamemanager.Vector22) vectors.get(ii)).x, ((com.taltavik.gamemanager.Vector22) vectors.get(ii)).y, 0, speed, speed);
                            float y2 = com.taltavik.gamemanager.GeometryUtils.transformYRotated(0, 0, ((com.taltavik.gamemanager.Vector22) vectors.get(ii)).x, ((com.taltavik.gamemanager.Vector22) vectors.get(ii)).y, 0, speed, speed);
                            temp.add(new com.taltavik.gamemanager.Vector22(x2, y2));
                        }
                        vectors.clear();
                        for (int j = 0; j < temp.size(); j++) {
                            vectors.add((com.taltavik.gamemanager.Vector22) temp.get(j));
                        }
                    }

                    // Float.MIN_VALUE is the smallest positive float, so the radius becomes the
                    // largest distance of any point from the origin. An empty pattern leaves that
                    // tiny value.
                    float radius = Float.MIN_VALUE;

                    for (int j = 0; j < vectors.size(); j++) {
                        com.taltavik.gamemanager.Vector22 point = (com.taltavik.gamemanager.Vector22) vectors.get(j);
                        float radiusTemp = com.taltavik.gamemanager.GeometryUtils.distance(0, 0, point.x, point.y);
                        if (radiusTemp > radius) {
                            radius = radiusTemp;
                        }
                    }

                    patternPositions.put(vectors, pos);
                    patternRadii.put(vectors, radius);
                    patternOffsets.add(vectors);
                }

            }
        }

        com.taltavik.gamemanager.GameEntity parent = this.parent;
        if (parent != null && targetPlayer) {
            this.parent.spawnerTargettingPlayer = true;

        }
    }

    /**
     * Both constructors set ignoreGridOperations, so spawners stay out of the spatial grid cells
     * unless the flag is cleared.
     */
    @Override
    public boolean shouldAddGameObjectToCell() {
        return !ignoreGridOperations;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return !ignoreGridOperations;
    }

    @Override
    public void onVFXEvent(VFX vfx, int eventID, float trackIndex, String event) {
        removeChildVfx(vfx);
    }

    @Override
    public void onFireVFXEvent(FireVFX fireVFX, int eventID, float trackNo, String eventName) {
        removeChildVfx(fireVFX);
    }

    @Override
    public void onAdditiveVFXEvent(AdditiveVFX additiveVFX, int eventID, float trackIndex, String event) {
        removeChildVfx(additiveVFX);
    }

    /**
     * Only the effect stored as impactVfx is released, matched by UID. That lets the next
     * fireShot() create a new muzzle effect.
     */
    public final void removeChildVfx(com.taltavik.gamemanager.GameEntity sfx) {
        if (impactVfx != null && sfx.UID == impactVfx.UID) {
            impactVfx = null;
        }
    }

    /**
     * Takes the parent bone itself if its name contains shootanimbone, ignoring case. Otherwise it
     * climbs the ancestors and stops at the first one whose name matches. With no match,
     * shootAnimBone is left unchanged and update() skips the bone copy while it is null.
     */
    @Override
    public void onParentBoneInitialized() {
        super.onParentBoneInitialized();
        if ((parentBone.toString().toLowerCase().contains("shootanimbone"))) {
            shootAnimBone = parentBone;
        } else {
            boolean found = false;
            Bone currentBone = parentBone;

            while (currentBone.getParent() != null) {
                if (found) {
                    break;
                }
                com.esotericsoftware.spine.Bone child = currentBone.getParent();
                if ((child.toString().toLowerCase().contains("shootanimbone"))) {
                    found = true;
                    shootAnimBone = child;
                }
                currentBone = child;
            }
        }

        app.debug.DebugManager.log("Done..");
    }

    @Override
    public void onFireVFXComplete(FireVFX fvfx, int eventID) {
        removeChildVfx(fvfx);
    }

}
