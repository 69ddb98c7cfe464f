/*
 * A pooled enemy projectile drawn from a Spine skeleton. `obtain` takes an instance from the
 * static pool, and `initFromData` resets it from a `TrailSettings`. The bullet is then registered
 * with either the collision grid or the level manager. Each update moves it along one of three
 * paths (ring interpolation, homing when `bulletData.active`, or bone-following and straight
 * flight), then runs collisions and counts down its life timer. Bullets that do not draw directly
 * share one skeleton pose per animation id through `CollisionGrid` caches, and trail effects are
 * built from animation events. The static `pool`, `ignoredIds` and `config` must be set up
 * (`initIgnoredIds` before any `initFromData`) before bullets are used.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.bullet.BitmapTrail;
import app.bullet.BulletSteering;
import app.bullet.CollisionGrid;
import app.bullet.TrailData;
import app.bullet.TrailManager;
import app.bullet.TrailSettings;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.menu.GameplayView;
import collision.BoundedCollider;
import collision.CompositeCollider;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BaseAnimator;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.EntityRegistry;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.DrawOrderObject;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.platform.SpineSkeleton;

public class CustomBullet extends BaseBullet{

    public BoundedCollider boxCollider;
    public CompositeCollider skeletonCollider;
    public boolean isBouncing = false;
    public boolean isDeallocating = false;
    /**
     * Hashed animation ids compared against `bulletData.colorR` in `initFromData` to force direct
     * drawing.
     */
    public static final int SAW_LEFT_ID = PlatformService.hashString("saw_left");
    public static final int SAW_RIGHT_ID = PlatformService.hashString("saw_right");
    public static final int ENEMY_BULLET_11_ID = PlatformService.hashString("enemyBullet11");
    /**
     * When the bullet's animation id equals this hash, `sameSourceType` becomes true, and that
     * flag is passed to `animation.setFlip` each update.
     */
    public int energyBallId = PlatformService.hashString("energyBall3");
    /**
     * Scratch copy used by `update` to restore the position after the bullet is briefly moved to
     * the origin for the paint cache.
     */
    public Vector22 savedPosition = new Vector22();
    /**
     * Set to `-offsetY` by `applyConfig` and raised by `deltaTime * 16` each homing update; while
     * it is below zero the bullet flies straight. With `offsetY` 300 and `deltaTime` 1 it goes
     * -284, -268, …, -12, so 18 updates fly straight and the 19th starts homing.
     */
    public int spawnCountdown;
    /**
     * Fallback for `bulletData.offsetY` in `applyConfig` when the settings value is not positive.
     */
    public int defaultSpeed = 300;
    /**
     * Fallback for `bulletData.scaleX`, the straight-flight speed, when the settings value is 0.
     */
    public int defaultSpeedX = 10;
    /**
     * Copied from `bulletData.reversed`; it gates both the velocity-facing flip and the rotation
     * negation in `flipWhenFinished`.
     */
    public boolean canFlipRotation = true;
    public boolean sameSourceType;
    /**
     * TrailData entries built from `trailEffect` animation events; for global bullets the list is
     * also stored in `CollisionGrid.entityMap` under the animation id.
     */
    public ObjectList trailDataList = new ObjectList();
    /**
     * Per-bone trails owned by this bullet; they are updated in `update`, drawn in `paintTrail`
     * and freed in `onDestroy`.
     */
    public ObjectList trails = new ObjectList();
    public float speedScale = 1f;
    /**
     * One scratch buffer shared by every bullet in `drawMesh`. It holds 100 floats, or 20 vertices
     * of five floats each, and is refilled for each slot before that slot's draw call.
     */
    public static float[] vertexBuffer = new float[100];
    public BaseAnimator  normalAnimation;
    public BaseAnimator  animation2;
    /**
     * Speed used during homing; `applyConfig` sets it from `spreadX` and `initFromData` then sets
     * it again from `movementSpeed`.
     */
    public float baseSpeed;
    /**
     * Passed as the steering limit to `BulletSteering`; it comes from `config`, using the
     * player-chaser value when `type` is 1.
     */
    public float detectRange;
    /**
     * Reused exclusion list for `findClosestEnemy` in `delayedUpdate`, holding the dead target's
     * UID and the player's UID.
     */
    public ObjectList targetIds;
    public float elapsedTime = 0f;
    public GameEntity target;
    public CountdownTimer targetTimer;
    /**
     * Copied from `offsetX`. When it is positive, `targetTimer` runs for that long while the
     * bullet steers at its target; when it is 0 the bullet keeps steering with no time limit.
     */
    public float chaseDelay;
    /**
     * Its duration is drawn from `randomIntInRange(1, 12)`; while running the bullet turns toward
     * `targetOffset`, and when it expires the bullet is destroyed.
     */
    public CountdownTimer attackTimer;
    public Vector22 targetOffset;
    public CountdownTimer lifeTimer;
    public static EnemyConfig config;
    public BitmapTrail effect;
    public TrailData effectData;
    /**
     * Set once a `trailEffect` event has been handled, so trails are built only once per life;
     * `onDestroy` clears it.
     */
    public boolean bool;
    public TrailSettings bulletData;
    public static ObjectPool pool;
    public static ObjectMap ignoredIds;
    /**
     * Copied from `bulletData.paused`. It decides registration (level manager or collision grid),
     * box size, direct drawing and the trail-building branch.
     */
    public boolean isGlobalBullet;
    /**
     * True when the bullet renders its own skeleton; false when it reuses the cached per-slot mesh
     * data of its animation id in `drawMesh`.
     */
    public boolean drawDirectly;
    public boolean ignoreScreenScroll;
    public int colorValue;
    /**
     * Walks every list in the pool, deallocates each non-null bullet, clears the lists, disposes
     * the pool and leaves `pool` null, so `obtain` cannot be used again until a new pool is
     * assigned.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] values = pool.pools.values();

            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList list = (ObjectList) values[i];

                for (int i2 = 0; i2 < list.size(); i2++) {
                    if (list.get(i2) != null) {
                        ((CustomBullet) list.get(i2))._deallocateClass();
                    }
                }
                list.clear();

            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Clears the pool and ignored-id map but not `config`; `initIgnoredIds` has to run again
     * before any bullet is initialised.
     */
    public static void _initStatic() {
        pool = null;
        ignoredIds = null;

    }

    /**
     * Returns null after logging when the pool has no instance, so callers must check the result.
     * Registration happens after `initFromData` because `isGlobalBullet` is only set there.
     */
    public static CustomBullet obtain(TrailSettings data) {
        CustomBullet b2 = (CustomBullet) pool.obtain(CustomBullet.class);
        if (b2 == null) {
            logBulletPoolEmpty("CustomBullet");
            return null;
        }
        b2.initFromData(data);
        if (b2.isGlobalBullet == false) {
            LevelObjectLoader.registerNamedObject(CollisionGrid.getInstance(), b2, null);
        } else {
            LevelObjectLoader.registerGlobalNamedObject(LevelManager.getInstance(), b2, null);
        }
        return b2;
    }

    /**
     * Only the presence of a key matters, since lookups test `get(...) != null`; the stored value
     * 1 is never read here. Listed ids get the skeleton-shaped collider and are drawn directly.
     */
    public static void initIgnoredIds() {
        ignoredIds = new ObjectMap();
        int type = 1;
        ignoredIds.put(PlatformService.hashString("playerBullet5"), type);
        ignoredIds.put(PlatformService.hashString("saw_right"),type);
        ignoredIds.put(PlatformService.hashString("saw_left"),type);
        ignoredIds.put(PlatformService.hashString("playerBullet57"),type);
        ignoredIds.put(PlatformService.hashString("playerBullet58"),type);
        ignoredIds.put(PlatformService.hashString("playerBullet56"),type);
        ignoredIds.put(PlatformService.hashString("new_eagle1"),type);
        ignoredIds.put(PlatformService.hashString("new_eagle2"),type);
        ignoredIds.put(PlatformService.hashString("playerBullet42"),type);
        ignoredIds.put(PlatformService.hashString("playerBullet42_blue"),type);
        ignoredIds.put(PlatformService.hashString("playerBullet42_purple"),type);
        ignoredIds.put(PlatformService.hashString("playerBullet42_red"),type);
        ignoredIds.put(PlatformService.hashString("playerBullet42_yellow"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet74"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet75"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet76"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet77"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet78"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet79"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet80"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet81"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet82"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet83"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet84"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet85"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet86"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet87"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet88"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet89"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet90"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet91"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet92"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet93"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet94"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet95"),type);
        ignoredIds.put(PlatformService.hashString("enemyBullet96"),type);

    }

    /**
     * Loaded lazily once and then shared by all instances, including `applyConfig`'s `detectRange`
     * lookups.
     */
    public static void loadConfig() {
        if(config == null){
            config = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
        }
    }

    /**
     * Three separate animations are kept (additive, normal and paused) so `initFromData` can
     * switch between them by reference without rebuilding a skeleton.
     */
    public CustomBullet() {
        super(610, 2);
        this.additiveAnimation = new SpineAnimation(this, AnimationIds.enemyBulletAnim, true);
        animation = normalAnimation = new SpineAnimation(this, AnimationIds.enemyBulletAnim, true);
        animation2 = new SpineAnimation(this, AnimationIds.enemyBulletAnim, true);
        loadConfig();
        targetIds = new ObjectList();
        setTrailVfxId(config);
    }

    /**
     * Like the no-argument constructor, but it also runs `initFromData`, so `ignoredIds` must
     * already exist.
     */
    public CustomBullet(TrailSettings data) {
        super(610, 2);
        bulletData = data;
        additiveAnimation = new SpineAnimation(this, AnimationIds.enemyBulletAnim, true);
        animation = normalAnimation = new SpineAnimation(this, AnimationIds.enemyBulletAnim, true);
        animation2 = new SpineAnimation(this, AnimationIds.enemyBulletAnim, true);
        loadConfig();
        targetIds = new ObjectList();
        setTrailVfxId(config);
        initFromData(data);
    }

    /**
     * Drops the collider reference and marks the bullet destroyed; the pool release and trail
     * cleanup happen in `onDestroy`.
     */
    @Override
    public void onDestroyed() {
        collision = null;
        isDestroyed = true;
    }

    @Override
    public void onCollided(AnimatedGameObject gameObject) {
    }

    @Override
    public void onHit(AnimatedGameObject animatedGameObject) {
    }

    /**
     * Tints and draws the bullet's own skeleton, then its bounds, and adds the collider outline
     * only when top-level debug is on.
     */
    @Override
    public void paintBullet(PolygonSpriteBatch ps, Vector22 vector2) {
        this.animation.renderer.skeleton.setColor(this.tintColor);
        SpineSkeleton.drawWithLayer(ps, this.animation.renderer.skeleton, vector2);
        drawBounds(ps, vector2);
        if (DebugManager.topLevelDebug) {
            this.collision.draw(ps, vector2);
        }
    }
    /**
     * A bullet bound to a bone copies the bone's world position each update, and its negated
     * rotation only when `boneEnabled`. An unbound bullet may reflect off the screen edges and is
     * then advanced by `advanceBy` scaled by `speedScale`.
     */
    @Override
    public void updateBullet() {
        Bone bone = bulletData.boneRef;
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bulletData.boneRef.getWorldY();
            if (bulletData.boneEnabled) {
                rotation = -bulletData.boneRef.getRotation();
            }
        } else {
            if (isBouncing) {
                bounce();
            }
            BulletSteering.advanceBy(bullet, speedScale * 1.0f);
        }

    }
    /**
     * Turns the velocity back at the edges of the painted area, so a bouncing bullet stays on
     * screen.
     */
    public final void bounce() {
        // Each axis flips only when the bullet is at or past an edge and still moving outward, so
        // a bullet already heading back in is not flipped again. For example, x at the left edge
        // with `velocity.x` -5 becomes +5, and the next update leaves it alone.
        Rect rect = LevelManager.paintRect;
        if ((position.x <= rect.left && velocity.x < 0) || (position.x >= rect.right && velocity.x > 0)) {
            velocity.x = -velocity.x;
        }
        if ((position.y <= rect.top && velocity.y < 0) || (position.y >= rect.bottom && velocity.y > 0)) {
            velocity.y = -velocity.y;
        }
    }

    /** The steps of BaseBullet.update that follow the movement. */
    public void postUpdate() {
        checkCollisions();
        updateAnimation();
        resolveCollision();
    }

    /**
     * Requires `applyConfig` to have set `target`, `attackTimer` and `spawnCountdown`; `update`
     * only calls this when `bulletData.active`. After the straight-flight phase it picks exactly
     * one steering mode in priority order: dead or untargetable target, chase timer, attack timer,
     * then `chaseDelay`.
     */
    public final void updateMovement() {
        spawnCountdown = (int) ((float) spawnCountdown + (deltaTime * 16f));
        if (spawnCountdown < 0) {
            movementSpeed = bulletData.scaleX;
            // Straight flight moves along the rotation angle with x negated, using `scaleX` as the
            // speed.
            position.x += -movementSpeed * GeometryUtils.cosDegrees(rotation) * deltaTime;
            position.y += movementSpeed * GeometryUtils.sinDegrees(rotation) * deltaTime;
            return;
        }
        movementSpeed = baseSpeed;
        // With no live targetable target, velocity is reset to the unit direction of the current
        // rotation, and the bullet flies on without steering.
        if (target.currentHP <= 0f || !target.targetable) {
            velocity.x = -GeometryUtils.cosDegrees(rotation);
            velocity.y = GeometryUtils.sinDegrees(rotation);
            BulletSteering.moveForward(this);
        } else if (targetTimer != null && targetTimer.isRunning()) {
            if (targetTimer.advance(deltaTime)) {
                targetTimer.stop();
            }
            BulletSteering.steerTowardTarget(this, target, detectRange);
        } else if (attackTimer.isRunning()) {
            if (attackTimer.advance(deltaTime)) {
                attackTimer.stop();
                destroyBullet();
            }
            BulletSteering.turnTowardPoint(this, targetOffset, detectRange);
        } else if (chaseDelay == 0f) {
            BulletSteering.steerTowardTarget(this, target, detectRange);
        } else {
            BulletSteering.moveForward(this);
        }
    }
    /**
     * The `isDeallocating` flag makes a nested call during teardown return at once instead of
     * disposing twice.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        if (this.normalAnimation != null)
            this.normalAnimation.dispose();

        this.normalAnimation = null;
        if (this.collision != null)
            this.collision.dispose();

        this.collision = null;
        this.boxCollider = null;
        this.skeletonCollider = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    /**
     * `faceVelocityDirection` negates rotation when x velocity is not negative and clears the
     * flip. This method negates it again when the flip is clear, so unless something between the
     * two calls changes the flip, rotation ends each update where it started.
     */
    public final void flipWhenFinished() {
        if (canFlipRotation && !SpineSkeleton.isFlipY(this.animation.renderer.skeleton)) {
            this.rotation = -this.rotation;
        }
    }
    /**
     * A `trailEffect` event name is comma-separated. Field 1 lists bone names joined by `-` and
     * field 2 is the label; when there are more than four fields, field 3 is the minimum distance
     * and field 4 is `countD`, and a field 5 is added to `fadeRate`. For example,
     * `trailEffect,tipA-tipB,glow,40,6` gives two bones, label `glow`, minimum distance 40 ×
     * scaleX and `countD` 6. At least three fields are required.
     */
    @Override
    public void animationEvent(int currentAnimFrame, final float id, String animName) {
        if(animName.contains("trailEffect")) {
            if(!bool) {
                String[] data = animName.split(",");
                bulletData.label = data[2];
                String[] bones = data[1].split("-");
                bulletData.bones = new Bone[bones.length];
                for (int j = 0; j < bulletData.bones.length; j++)
                    bulletData.bones[j] = animation.renderer.skeleton.findBone(bones[j]);
                // Default minimum distance is half the animation width times the x scale, used
                // when no explicit distance is given.
                int minDistance = (int) (animation.getWidth() / 2 * getScaleX()) ;
                if (data.length > 4) {
                    minDistance = (int) (Integer.parseInt(data[3]) * getScaleX());
                    bulletData.countD = Integer.parseInt(data[4]);
                }
                bool = true;
                if (data.length > 5)
                    bulletData.fadeRate += Integer.parseInt(data[5]);
                // The mode passed to the shared non-bone TrailData: 5 for homing bullets and 2
                // otherwise.
                int trailMode = bulletData.active ? 5 : 2;
                // Global bullets get one bone-attached trail per bone. The TrailData objects are
                // cached in `entityMap` under the animation id and reused by later bullets of the
                // same animation. Reuse reads one entry per bone, so the cached list must hold at
                // least that many.
                if(bulletData.paused)
                {
                    int frameInterval =bulletData.countD;
                    if(frameInterval == 0){
                        // A `countD` of 0 falls back to a frame interval of 8.
                        frameInterval = 8;
                    }
                    ObjectList dataList = (ObjectList) CollisionGrid.getInstance().entityMap.get(bulletData.colorR);
                    if (dataList == null) {
                        for (int dataIndex = 0; dataIndex < bulletData.bones.length; ++dataIndex) {
                            TrailData trailData=  new TrailData(bulletData.label, frameInterval, bulletData.bones[dataIndex], minDistance, 255);
                            BitmapTrail trail = TrailManager.obtain(trailData, this);
                            if (trailDataList == null) trailDataList = new ObjectList();
                            trailDataList.add(trailData);
                            if(trail != null)
                            {
                                if(trails == null)
                                    trails = new ObjectList();
                                trails.add(trail);
                            }
                        }
                    }else {
                        for (int trailDataIndex = 0; trailDataIndex < bulletData.bones.length; ++trailDataIndex) {
                            TrailData trailData2 = (TrailData)dataList.get(trailDataIndex);
                            trailData2.reset(bulletData.label,frameInterval, bulletData.bones[trailDataIndex], minDistance, 255);
                            BitmapTrail trail =  TrailManager.obtain((TrailData)dataList.get(trailDataIndex), this);
                            if (trailDataList == null) trailDataList = new ObjectList();
                            trailDataList.add((TrailData)dataList.get(trailDataIndex));
                            if(trail != null) {
                                if(trails == null)
                                    trails = new ObjectList();
                                trails.add(trail);
                            }
                        }
                    }
                    CollisionGrid.getInstance().entityMap.put(bulletData.colorR, trailDataList);
                }else {
                    // Other bullets store a single boneless TrailData per animation id in
                    // `spawnPoints`. The trail itself is obtained later, in `initFromData` or
                    // `update`, whenever `effect` is still null.
                    TrailData trailData3 = (TrailData) CollisionGrid.getInstance().spawnPoints.get(bulletData.colorR);
                    if (trailData3 == null) {
                        TrailData trailData4 = new TrailData(bulletData.label, trailMode, null, minDistance, 255);
                        CollisionGrid.getInstance().spawnPoints.put(bulletData.colorR, trailData4);
                    } else {
                        trailData3.reset(bulletData.label, trailMode, null, minDistance, 255);
                        CollisionGrid.getInstance().spawnPoints.put(bulletData.colorR, trailData3);
                    }
                }
            }
        }
    }
    @Override
    public void animationStateComplete(int i2) {

    }

    /**
     * Mirrors the skeleton vertically when moving left and negates rotation when moving right or
     * standing still; `flipWhenFinished` reverses that negation at the end of `update`.
     */
    public final void faceVelocityDirection() {
        if (canFlipRotation) {
            boolean z = velocity.x < 0.0f;
            SpineSkeleton.setFlipY(this.animation.renderer.skeleton, z);
            if (!z) {
                this.rotation = -this.rotation;
            }
        }
    }
    /**
     * Direct-drawing bullets skip this because they render their own skeleton in `drawMesh`.
     */
    @Override
    public void cachePaint(PolygonSpriteBatch ps)
    {
        if(!drawDirectly){

            SpineSkeleton.drawEntityAlt(ps, animation.renderer.skeleton, this);

        }
    }
    /**
     * For player-owned homing bullets whose target has died, this searches within 4000 units for
     * the closest enemy, excluding the dead target and the player. If none is found it falls back
     * to the registry's default target. `becomePlayerBullet` schedules this call every 30.
     */
    @Override
    public void delayedUpdate()
    {
        if (type == 1 && target.currentHP <= 0f && bulletData.active) {
            targetIds.clear();
            targetIds.add(target.UID);
            targetIds.add(GameplayView.gameWorld.getPlayer().UID);
            target = LevelManager.getInstance().findClosestEnemy(position, 4000f, targetIds);
            if (target == null) {
                target = EntityRegistry.getDefaultTarget();
            }
        }
    }
    /**
     * `bulletData` must be assigned before `applyConfig`, because that method writes `scaleX` and
     * `offsetY` back into the settings it holds. The animation must be chosen before the bone
     * lookup, the collider setup and the skeleton flip, since each of them reads it.
     */
    public void initFromData(final TrailSettings pooledBullet) {
        framesToSkip = 4;
        ignoreScreenScroll = false;
        tintColor.a = 1f;
        bulletRing = null;
        speedScale = 1f;
        initialize();
        bulletData = pooledBullet;
        canFlipRotation = bulletData.reversed;
        if (bulletData.active) {
            applyConfig(bulletData);
        }
        // A negative duration leaves the life timer untouched, so the bullet has no timed expiry
        // from this call.
        if (bulletData.duration >= 0f) {
            if (lifeTimer == null) {
                lifeTimer = new CountdownTimer(bulletData.duration);
            } else {
                lifeTimer.setDuration(bulletData.duration);
            }
            lifeTimer.restart();
        }
        if (bulletData.additive) {
            animation = additiveAnimation;
            isAdditiveAnim = true;
        } else {
            if (bulletData.paused) {
                animation = animation2;
            } else {
                animation = normalAnimation;
            }
            isAdditiveAnim = false;
        }
        bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        copyFromConfig(bulletData);
        // `baseSpeed` is overwritten here, so for homing bullets the value from `applyConfig` is
        // replaced by the same `spreadX`.
        this.movementSpeed = pooledBullet.spreadX;
        baseSpeed = movementSpeed;
        owner = bulletData.effectOwner;
        colorValue = bulletData.colorB;
        currentHP = bulletData.spreadY;
        maxHP = currentHP;
        sameSourceType = bulletData.colorR == energyBallId;
        animation.renderer.skeleton.setToSetupPose();
        animation.setAnimation(bulletData.colorR, false, -1);
        animation.renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updatePosition();
        this.isBouncing = this.bulletData.visible;
        // A `delay` of 0 keeps the current `isDestroyable`; 1 makes the bullet destroyable, and
        // any other non-zero value makes it non-destroyable.
        if (bulletData.delay != 0) {
            isDestroyable = bulletData.delay == 1;
        }
        this.maxVelocityY = 10f;
        // Scales whatever velocity is already present by the speed; a direction of (0, -1) with
        // `spreadX` 300 becomes (0, -300).
        Vector22 vector2 = this.velocity;
        vector2.x *= this.movementSpeed;
        vector2.y *= this.movementSpeed;
        setRemove(false);
        this.isDestroyed = false;
        hitRecords.clear();
        this.isGlobalBullet = bulletData.paused;
        // listed animations collide using their skeleton shape instead of a box
        if (ignoredIds.get(animation.currentAnimation) != null) {
            if (skeletonCollider != null) {
                skeletonCollider.reinitialize(this.animation.renderer.skeleton, this);
            } else {
                skeletonCollider = new CompositeCollider(this.animation.renderer.skeleton, this);
            }
            this.collision = this.skeletonCollider;
        } else {
            // Box colliders are square, with a side of 87 for grid bullets and 65 for global ones;
            // an existing collider is reset rather than reallocated.
            int width;
            if (!this.isGlobalBullet) {
                width = 87;
            } else {
                width = 65;
            }
            if (this.boxCollider != null) {
                this.boxCollider.reset(this, width, width);
            } else {
                this.boxCollider = new BoundedCollider(this, width, width);
            }
            this.collision = this.boxCollider;
        }
        updateObjectBounds();
        this.type = 2;
        // Non-destroyable bullets also stop being targetable, which the homing code reads through
        // `target.targetable`.
        if (this.isDestroyable) {
            this.collision.setAnimationName("enemyBulletDestroyable");
        } else {
            this.targetable = false;
            this.collision.setAnimationName("enemyBulletNonDestroyable");
        }
        SpineSkeleton.setFlipY(this.animation.renderer.skeleton, !canFlipRotation);
        initializeAppearance(bulletData);
        if (this.isGlobalBullet || bulletData.colorR == SAW_LEFT_ID ||  bulletData.colorR == SAW_RIGHT_ID || bulletData.colorR ==PlatformService.hashString("enemyBullet69") || bulletData.colorR == ENEMY_BULLET_11_ID || ignoredIds.get(bulletData.colorR) != null) {
            this.drawDirectly = true;
        } else {
            this.drawDirectly = false;
        }
        // When a bullet of this animation has already created the shared trail data, the trail
        // effect is attached immediately.
        if (!isGlobalBullet) {
            effectData = (TrailData) CollisionGrid.getInstance().spawnPoints.get(pooledBullet.colorR);
            if (effectData != null) {
                effect = TrailManager.obtain(effectData, this);
            }
        }
    }

    /**
     * Fills in defaults. For example, `scaleX` 0 becomes 10, and `offsetY` 0 becomes 300, which
     * gives `spawnCountdown` -300. The chase timer is restarted only when `chaseDelay` is
     * positive, and the target starts as the player. The attack timer only gets a new random
     * duration and is not restarted here.
     */
    public final void applyConfig(TrailSettings data) {
        spawnCountdown = 0;
        targetable = true;
        bulletData.scaleX = data.scaleX == 0 ? defaultSpeedX : data.scaleX;
        bulletData.offsetY = data.offsetY > 0 ? data.offsetY : defaultSpeed;
        spawnCountdown = (int) -bulletData.offsetY;
        baseSpeed = data.spreadX;
        detectRange = config.angularVelocity;
        if(type == 1)
        {
            detectRange = config.playerChaserAngularVelocity;
        }
        chaseDelay = data.offsetX;
        if (chaseDelay > 0) {
            if (targetTimer == null) {
                targetTimer = new CountdownTimer(chaseDelay);
            } else {
                targetTimer.setDuration(chaseDelay);
            }
            targetTimer.restart();
        }
        if (attackTimer == null) {
            attackTimer = new CountdownTimer(PlatformService.randomIntInRange(1, 12));
        } else {
            attackTimer.setDuration(PlatformService.randomIntInRange(1, 12));
        }
        target = GameplayView.gameWorld.getPlayer();
    }

    /**
     * Non-direct bullets rebuild each slot from three `CollisionGrid` maps keyed by the current
     * animation: vertices, triangle indices and texture. Slots with no cached vertices are
     * skipped.
     */
    public final void drawMesh(PolygonSpriteBatch batch, Vector22 cameraPos, boolean isAdditive) {
        if (!this.drawDirectly) {
            Array skeletonRegions = this.animation.renderer.skeleton.getSlots();
            ObjectMap map1 = (ObjectMap)CollisionGrid.getInstance().tempEntities.get(this.animation.currentAnimation);
            ObjectMap map2 = (ObjectMap)CollisionGrid.getInstance().removedEntities.get(this.animation.currentAnimation);
            ObjectMap map3 = (ObjectMap)CollisionGrid.getInstance().pendingEntities.get(this.animation.currentAnimation);
            int len = skeletonRegions.size;

            for(int i = 0; i < len; ++i) {
                float[] vertexArray = (float[])map1.get(i);
                if (vertexArray != null) {
                    short[] trisArray = (short[])map2.get(i);
                    System.arraycopy(vertexArray, 0, vertexBuffer, 0, vertexArray.length);

                    // each vertex takes five floats: x, y, color, u, v
                    for(int nextx = 0; nextx < vertexBuffer.length; nextx += 5) {
                        float rawX = vertexBuffer[nextx];
                        // Cached vertices are offsets from the origin pose. They are moved to the
                        // bullet's position, rotated around it, shifted by the camera, and
                        // recoloured with the tint.
                        float nextxx = rawX + this.position.x;
                        float rawY = vertexBuffer[nextx + 1];
                        float nexty = rawY + this.position.y;
                        vertexBuffer[nextx + 2] = this.tintColor.toFloatBits();
                        vertexBuffer[nextx] = GeometryUtils.transformX(this.position.x, this.position.y, nextxx, nexty, this.rotation, 1.0F, 1.0F) - cameraPos.x;
                        vertexBuffer[nextx + 1] = GeometryUtils.transformYRotated(this.position.x, this.position.y, nextxx, nexty, this.rotation, 1.0F, 1.0F) - cameraPos.y;
                     
                    }

                    if (isAdditive) {
                        // In OpenGL, blend factors (1, 1) are GL_ONE, GL_ONE, which gives additive
                        // blending.
                        batch.setBlendFunction(1, 1);
                    }

                    batch.draw((Texture)map3.get(i), vertexBuffer, 0, vertexArray.length, trisArray, 0, trisArray.length);
                }
            }

        } else {
            // Direct bullets draw their own tinted skeleton instead of the shared mesh data.
            this.animation.renderer.skeleton.setColor(this.tintColor);
            SpineSkeleton.drawWithLayer(batch, this.animation.renderer.skeleton, cameraPos);
        }

    }


    /**
     * Turns the bullet against enemies by changing its collider name and type. Only homing bullets
     * get periodic retargeting, and the bullet can no longer be targeted.
     */
    public void becomePlayerBullet() {
        this.collision.setAnimationName("playerBullet");
        this.type = 1;
        if (this.bulletData.active) {
            this.callDelayedUpdateEvery(30);
        }
        this.target = EntityRegistry.getDefaultTarget();
        this.targetable = false;
    }

    /**
     * Drifts with the camera each update unless `ignoreScreenScroll` is set; `initFromData` resets
     * that flag to false.
     */
    @Override
    public void moveWithScreen() {
        if (!this.ignoreScreenScroll) {
            this.position.y += GameplayView.cameraSmoothing;
        }

    }

    /**
     * Returns the bullet to the pool and frees both the shared-data effect and its per-bone
     * trails. Clearing `bool` lets the next life's `trailEffect` event build trails again.
     */
    @Override
    public void onDestroy() {
        pool.release(this);
        if (effect != null) {
            TrailManager.freeTrail(effect);
            effect = null;
        }
        for(int i = 0; i< trails.size(); i++)
        {
            TrailManager.freeTrail((BitmapTrail)trails.get(i));
        }
        trails.clear();
        bool = false;
    }

    @Override
    public void paintAdditive(PolygonSpriteBatch ps, Vector22 cameraPos) {
        drawMesh(ps, cameraPos, true);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch ps, Vector22 cameraPos) {
        collision.draw(ps, cameraPos);
    }

    /**
     * Additive bullets are handed to `DrawOrderObject` instead of being drawn here, while the rest
     * draw through `drawMesh` without additive blending.
     */
    @Override
    public void paintFromCache(final PolygonSpriteBatch ps, final Vector22 cameraPos) {
        if(this.bullet.isAdditiveAnim)
        {
            DrawOrderObject.addBehind(1, this);
        }else
        drawMesh(ps, cameraPos, false);

        if (DebugManager.topLevelDebug) {
            collision.draw(ps, cameraPos);

        }
    }
    @Override
    public void paintTrail(final PolygonSpriteBatch ps, final Vector22 cameraPos) {

        if (effect != null) {
            effect.draw(ps, cameraPos);
        }
        for (int i =0; i<trails.size(); i++)
        {
            BitmapTrail e1 = (BitmapTrail) trails.get(i);
            e1.draw(ps, cameraPos);
        }
    }
    /**
     * Marks every bullet as a global entity before the base visibility check runs.
     */
    @Override
    public boolean shouldUpdateObject(Rect gameCamRect) {
        this.isGlobalEntity = true;
        return super.shouldUpdateObject(gameCamRect);
    }

    @Override
    public String toString() {
        // Requires a non-null `owner`.
        return super.toString() + " owner [" + owner.getClass().getSimpleName() + "]";
    }

    @Override
    public void update() {
        if (effect != null) {
            effect.update();
        }
        for (int i = 0; i < trails.size(); i++) {
            BitmapTrail e1 = (BitmapTrail) trails.get(i);
            e1.update();
        }
        if (bulletRing != null) {
            // Moves a fraction `minStep` of the remaining distance toward its ring slot each
            // update.
            position.x = GeometryUtils.lerp(position.x, bulletRing.getX(bulletRingIndex), bulletRing.minStep);
            position.y = GeometryUtils.lerp(position.y, bulletRing.getY(bulletRingIndex), bulletRing.minStep);
        } else if (bulletData.active) {
            updateMovement();
        } else {
            updateBullet();
        }
        followPlatform();
        faceVelocityDirection();
        CollisionGrid _bulletsPool = CollisionGrid.getInstance();
        if (!drawDirectly) {
            // The first bullet of an animation id not yet in the paint cache is registered at the
            // origin with zero rotation, then has its position and rotation restored. `drawMesh`
            // later adds each bullet's own position and rotation to that shared pose.
            if (!_bulletsPool.paintCache.containsKey(animation.currentAnimation)) {
                savedPosition.set(position);
                position.set(Vector22.ZERO);
                float rot = rotation;
                rotation = 0.0f;
                _bulletsPool.paintCache.put(animation.currentAnimation, this);
                animation.setFlip(sameSourceType);
                rotation = rot;
                position.set(savedPosition);
            } else {
                if (DebugManager.topLevelDebug) {
                    DebugOverlay.recordValueB("SavedSkeletonUpdates", ++LevelManager.getInstance().updatedCount);
                }
                // Later bullets of the same animation attach the shared trail effect once another
                // bullet's event has created its data.
                if (effect == null) {
                    effectData = (TrailData) CollisionGrid.getInstance().spawnPoints.get(bulletData.colorR);
                    if (effectData != null) {
                        effect = TrailManager.obtain(effectData, this);
                    }
                }
            }
        }
        else {
            animation.setFlip(sameSourceType);
        }
        postUpdate();
        flipWhenFinished();
        checkForRemove();
        // When the life timer expires the bullet is destroyed after this update's movement and
        // collisions have already run.
        if (lifeTimer != null) {
            if (lifeTimer.advance(deltaTime)) {
                lifeTimer.stop();
                destroyBullet();
            }
        }
    }
    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }
}
