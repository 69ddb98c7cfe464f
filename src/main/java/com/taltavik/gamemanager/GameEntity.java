/*
 * Defines the abstract base for every level entity built from map data: it holds the transform,
 * bounds, health, sound and tint state, and a parent/child tree in which children follow their
 * parent's movement and rotation. The per-frame driver is updateEntity. It saves the previous
 * transform, runs either the subclass update or the active cinematic sequence, calls delayedUpdate
 * every Nth frame, then moves the children and updates the health bar. Spine skeleton callbacks
 * enter through animationEventOfSkeleton, which spawns or stops effects and fires switches, bullet
 * spawners and trails named in the map attributes. The lifecycle is: construct, then create, then
 * createdAllObjects once every named entity exists, then destroy. resetEntityVariables restores
 * the entity from the map data stored at construction.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import particles.AnimationStateListener;
import app.audio.ParticleManager;
import app.bullet.BaseBullet;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.debug.DebugManager;
import app.enemies.EnemyBase;
import app.menu.GameplayView;
import app.gameobjects.PlayerCharacter;
import camera.CameraController;
import cinematic.Cinematic;
import cinematic.CinematicSequence;
import collision.Collider;
import collision.Collider2;
import com.taltavik.gamemanager.cinematic.timeLine.AudioTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EnemyHealthBar;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TrailData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineEventData;
import com.taltavik.platform.GameSkeletonRenderer;
import com.taltavik.platform.SpineSkeleton;

/**
 * The SkeletonListener and AnimationStateListener callbacks (animationEventOfSkeleton,
 * animationStateCompleteOfSkeleton) do shared work here before forwarding to the abstract
 * animationEvent and animationStateComplete.
 */
public abstract class GameEntity  implements SkeletonListener, AnimationStateListener {


    public boolean spawnerTargettingPlayer;
    public float spawnerTargetAngle;
    /**
     * An ID of -1 marks the null parent entity in the tree code; handleSpineVFXEvent, destroy,
     * paintFromSlot and updateEntity also compare IDs to pick a cast or a branch.
     */
    public int ID;
    /**
     * While set, updateEntity returns without doing anything and entityPaintDebug fills the
     * entity's bounds with translucent green.
     */
    public boolean isSelected;
    public boolean enemyNotNormalSpawn;
    public boolean isPlatform;
    public boolean targetable = false;
    public Collider2 aboveCollisionPoly;
    public Collider2 belowCollisionPoly;
    public Collider2 sideCollisionPoly;
    /**
     * Taken from a static counter, so each instance gets the next integer in construction order;
     * initDrawOrder uses it as the fractional part of drawOrder.
     */
    public final int UID = GameEntity.nextUID++;
    /**
     * Boxed once from UID at construction, so it always equals UID.
     */
    public Integer UIDInteger = UID;
    public Vector22 position = new Vector22();
    public Vector22 velocity = new Vector22();
    public int type;
    public float rotation = 0;
    /**
     * The two-argument setScale changes only X and Y; scaleZ changes only through setScale(float).
     */
    private float scaleX = 1, scaleY = 1, scaleZ = 1;


    public float xpMultiplier = 1;
    /**
     * The base class never computes these because updateObjectBounds is empty; the overlap tests,
     * the bounds drawing and the selection highlight read them as set by subclasses.
     */
    public float left, right, top, bottom;
    /**
     * Built by initDrawOrder as "integer z + '.' + UID"; spawned effects and the parachute derive
     * their own order from this value.
     */
    public float drawOrder;
    public boolean isAdditiveAnim = false;
    public boolean doesShockDamage;
    public boolean moveWithPlayer;
    public boolean FollowPlayerX;
    public float FollowPlayerXLerp;
    public boolean SpawnAtPlayerX;
    public boolean SpawnAtPlayerY;
    /**
     * Created lazily by the first addChild and kept parallel: addChild and removeChild add or
     * remove the entity and its name together.
     */
    public ObjectList childrenList;
    public ObjectList childrenName;
    public String parentNameFromMap;
    /**
     * Points to NullEntity.instance() from the default constructor onward, so tree code can test
     * parent.ID == -1 instead of checking for null.
     */
    public GameEntity parent;
    public MovementPath pathWay;
    public boolean dontRotateViaRoot;
    /**
     * Saved at the start of updateEntity and in updateFromParent; updateChildren subtracts them
     * from the current transform to get the delta applied to children.
     */
    public float oldX, oldY, oldRotation;
    /**
     * 0, 1 or 2, set from the map values loop, pingPong and once; changePathType calls
     * pathWay.updateVelocity when it leaves 2.
     */
    public int pathType = 0;
    public AnimatedGameObject gameObject;
    public BaseAnimator animation;
    public BaseBullet bullet;
    public EnemyBase enemy;
    public float maxHP, currentHP;
    public float movementSpeed;
    public Bone parentBone;
    public boolean isOnGround;
    public boolean keepAlive;
    public boolean isDrone;
    public int order_in_wave;
    public int[] cellID;
    public boolean isGlobalEntity;
    public boolean isDisabled;
    /**
     * The current game time scale, set on every updateEntity and forwarded to the Spine renderer's
     * speed.
     */
    public float deltaTime;
    public boolean isInsideSoundRect;
    public boolean doesEnvironmentalDamage;
    public boolean ignoreGridOperations;
    public boolean killBulletsOnDie;
    public boolean hide;
    public boolean hideUpdateAndPaint;
    public boolean isExplosiveObject;
    public boolean isEnemy;
    public String name;
    /**
     * Maps a cinematic UID to the CinematicSequence that animates this entity; onCinematicStarted
     * looks the sequence up by that UID.
     */
    public ObjectMap entityTimeLineManagerCollection = new ObjectMap();
    public boolean isCinematicPlaying;
    public boolean showTimelineVFX;
    public float damageTakenMultiplier = 1;
    public boolean showWarningLine;
    public boolean shouldSnapOnEdgeVertex;
    /**
     * Holds AnimationEventListener objects; notifyListenersDestroyed empties it, so each listener
     * hears of one destroy at most.
     */
    public ObjectList listenerList = new ObjectList();
    public float damage;
    public boolean isBullet;
    public boolean isAcidBody;
    public float volume = 1.0f, maxVolume = 1.0f;
    public ObjectMap soundIDInstanceTable = new ObjectMap();
    public ObjectMap ALLsoundIDInstanceTable = new ObjectMap();
    public float prevKeyFrameVolume = 1.0f;
    /**
     * Resolved by onCreatedAllObjects from the "entitiesToDrawForTuts" attribute and painted by
     * the two tutorial paint methods.
     */
    public GameEntity[] tutsEntitiesToDraw;
    /**
     * Re-entry guard for _deallocateClass, which recurses through the parent and children, both of
     * which can lead back to this entity.
     */
    boolean blockDeallocation = false;
    /**
     * The sequence of the cinematic now playing; while it is non-null and isCinematicPlaying is
     * set, updateEntity drives the entity through cinematicUpdateEntity.
     */
    public CinematicSequence currentEntityTimeLineManager;
    public static final int CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION = 0;
    public static final int CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC = 1;
    /**
     * -1 means neither of the two constants, so cinematicUpdateEntity runs only the timeline and
     * the before/after hooks.
     */
    private int cinematicUpdateType = -1;
    /**
     * Shared by all instances; read-and-increment during field initialisation supplies each UID.
     */
    private static int nextUID;
    public boolean isInDecoList;
    public Vector22 setUpScale;
    public Vector22 setUpRotation;
    public String[] spawnPointsFromWave;
    public Color tintColor;
    /**
     * Keyed by "eventId/boneName", so a new effect for the same event and bone replaces the old
     * one, and a STOP_VFX event or destroy can find it.
     */
    private ObjectMap vfxFromSpineEventsTable;
    /**
     * Maps an event key to a Switch_v2, filled by activateSwitchesFromMap and read by
     * triggerSwitchFromEvent.
     */
    public ObjectMap switchesToActivateOnAnimEvent;
    /**
     * Maps an event key to a BulletSpawner, filled by activateBulletSpawnersFromMap and read by
     * triggerBulletSpawnerFromEvent.
     */
    public ObjectMap bulletSpawnerToActivateOnAnimEvent;
    public int framesToSkip = 0;
    public boolean setOnGround = false;
    public Bone shootAnimBone;
    public float debrisScale = 1.0f;
    public boolean isGUIEntity;
    public Bone targetBoneChaserBullet;
    public EnemyHealthBar healthBar;
    /**
     * Set once an effect with loopCount -1 has spawned; after that handleSpineVFXEvent ignores
     * every spawn event with a negative loop count.
     */
    private boolean AfterDieVFXTriggered;
    public boolean canGivePowerUp;
    /**
     * Entities passed to attachToSlot; each of them records the slot in its own slotParent.
     */
    private ObjectList slotChildrenList;
    /**
     * Non-null once this entity is attached to a skeleton slot; paintEntity then skips its own
     * paint call.
     */
    private Slot slotParent;
    /**
     * Rebuilt on every paintEntity call with HP, name and animation lines while
     * DebugManager.showEntityProperties is on.
     */
    public ObjectList entityProperiesDebug;
    private boolean useVolumeScaling;
    /**
     * Read through shouldRemove; set by removeForSteam in the map, by effect replacement and by
     * parent removal.
     */
    private boolean remove;
    private boolean createVFXFromSpine;
    /**
     * True after wakeUp and false after sleep; returned by wasUpdatedLastFrame.
     */
    public boolean lastFrameUpdated;
    /**
     * Counts updates since the last delayedUpdate and returns to 0 when it reaches
     * delayedUpdateFactor.
     */
    public int updateCounter;
    public MapObjectData entityMapInfo;
    /**
     * The map data as first given; resetEntityVariables copies it back into entityMapInfo and
     * rebuilds settings from it.
     */
    public MapObjectData storedEntityMapInfo;
    /**
     * Number of updateEntity calls per delayedUpdate call; 1 means every update.
     */
    private int delayedUpdateFactor = 1;
    public Wave parentWave;


    /**
     * Runs the default constructor first, then applies the map data; entityMapInfo must be
     * assigned before initDrawOrder because that method reads its z position.
     */
    public GameEntity(MapObjectData entityMapInfo) {
        this();

        this.entityMapInfo = entityMapInfo;
        // A failure here is printed only when debugLogging is on; construction continues with
        // drawOrder left at 0.
        try {
            initDrawOrder();
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
        storedEntityMapInfo = entityMapInfo;

        name = entityMapInfo.name;
        // Position is set before getHealthBar, which passes the position object to the new health
        // bar.
        setPosition(entityMapInfo.position);
        rotation = entityMapInfo.rotation[2];
        setScale(entityMapInfo.scale[0], entityMapInfo.scale[1]);
        // Only the Y scale is replaced, and only when "steamScaleY" is present; the value must
        // parse as a float, or the exception propagates.
        if(entityMapInfo.attributes.containsKey("steamScaleY")){
            setScale(getScaleX(), Float.parseFloat((String)entityMapInfo.attributes.get("steamScaleY")));
        }
        velocity = new Vector22(0, 0);
        damageTakenMultiplier = 1f;
        setTintFromMapInfo(entityMapInfo);
        setParentName(entityMapInfo.attributes);
        healthBar = getHealthBar(entityMapInfo);

        readPathTypeFromMap(entityMapInfo);

        setVolumeAttribute(entityMapInfo);

        setCinematicUpdateType(entityMapInfo);

        setSpawnPosition(entityMapInfo);

        setFollowPlayerX(entityMapInfo);

        // Only a properties value equal to "true" in any letter case turns this on; a null
        // properties map leaves it false.
        isGUIEntity = entityMapInfo.properties != null && ((String) entityMapInfo.properties.getOrDefault("isGUIEntity", "false")).equalsIgnoreCase("true");

        // The key's presence alone marks the entity for removal; its value is not read.
        if (entityMapInfo.attributes.containsKey("removeForSteam")){
            this.setRemove(true);
        }
        if (entityMapInfo.attributes.containsKey("givePowerUp")){
            canGivePowerUp = true;
        }
        // Boolean.parseBoolean yields false for any value other than "true" in any case.
        if (entityMapInfo.attributes.containsKey("setOnGround")){
            setOnGround = Boolean.parseBoolean((String)entityMapInfo.attributes.get("setOnGround"));
        }

    }

    /**
     * Sets defaults that the map constructor relies on: a non-null parent, unit set-up scale,
     * white tint, empty event tables, time scale 1, and spine VFX creation on.
     */
    public GameEntity() {
        setParentInvalid();
        setUpScale = new Vector22(1, 1, 1);
        setUpRotation = new Vector22();
        tintColor = new Color(1, 1, 1, 1);
        vfxFromSpineEventsTable = new ObjectMap();
        switchesToActivateOnAnimEvent = new ObjectMap();
        bulletSpawnerToActivateOnAnimEvent = new ObjectMap();
        deltaTime = 1;
        slotChildrenList = new ObjectList();
        entityProperiesDebug = new ObjectList();
        useVolumeScaling = true;
        createVFXFromSpine = true;
        showTimelineVFX(true);
    }

    /**
     * The base entity has no faces; callers receive null unless a subclass overrides this.
     */
    public PolygonFace[] getFaces() {
        return null;
    }

    public void onFireVFXEvent(FireVFX vfx, int eventId, float command , String string){

    }
    public void onFireVFXComplete(FireVFX vfx, int loopCountMinusOne){

    }

    public void onAdditiveVFXEvent(AdditiveVFX vfx, int eventId, float command , String string){

    }
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int loopCountMinusOne){

    }

    public void onVFXEvent(VFX vfx, int eventId, float command , String string){

    }
    public void onVFXComplete(VFX vfx, int loopCountMinusOne){

    }

    public void onSpriteVFXComplete(SpriteVFX vfx, int loopCountMinusOne){

    }

    public static void _deallocateStatic(){

    }

    public static void downScaleTexture(Bitmap bitmap) {

    }

    public static void upScaleTexture(Bitmap bitmap) {
        // Scaling happens only in level 101 (the level select map, whose images LevelManager also
        // packs apart). Any other level leaves the bitmap as it is.
        if (LevelManager.getInstance().levelId != 101)
            return;
        // downScaleTexture multiplies the sprite size by the factor, so 2.0 doubles it, and only
        // on the first call for a bitmap.
        downScaleTexture(bitmap, 2.0f);
    }

    /**
     * Resizes the sprite to its bitmap size times scale and marks the bitmap, so later calls on
     * the same bitmap change nothing.
     */
    public static void downScaleTexture(Bitmap bitmap, float scale) {
        if (!bitmap.isScaled) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            // Width 9 gives two-thirds 6.0, remainder 0, so bitmap.scale becomes 0; width 10 gives
            // 6.667 % 6 = 0.667, so it becomes 0.4.
            float twoThirdsWidth = 2.0f * width / 3.0f;
            // Offset textures whose two-thirds width is not a whole number
            bitmap.scale = twoThirdsWidth % (int) twoThirdsWidth != 0.0f ? 0.4f : 0.0f;
            bitmap.sprite.setSize(width * scale, height * scale);
            bitmap.isScaled = true;
        }
    }

    public final void releaseResources() {

    }

    /**
     * Runs the two overridable clean-up hooks in order, deallocate first, then
     * deallocateGameObject, before the final dispatch call.
     */
    public final void deallocateEntity() {
        deallocate();
        deallocateGameObject();
        StubDispatcher.dispatch(this, null, false);
    }

    public void createBubblesObj(){

    }

    public void updateObjectBounds() {

    }

    public int getUID() {
        return UID;
    }

    /**
     * With centr 0, a 100 and b 25 the raw value is 1 - 25/100 = 0.75; GeometryUtils.clamp is then
     * called with 0 and 1 as its bounds and this value.
     */
    public static float getVolumeFactor(float centr, float a, float b) {
        return GeometryUtils.clamp(0, 1, 1 - (b - centr) / (a - centr));
    }

    public void onPathCreate(MovementPath movementPath) {
        DebugManager.log("Created Path with name " + movementPath.pathName);
    }


    /**
     * Looks up the SpineEventData registered on the renderer under the event's float value. A
     * SPAWN_VFX command creates one effect, whose kind comes from the first VFXData field set, in
     * this order: trailId, timelineName, additiveVfxId, vfxId, spriteName. The effect is placed at
     * the entity position, oriented by the named bone and given a draw order just above the
     * entity. A STOP_VFX command ends the effect stored under the same event and bone.
     */
    public final void handleSpineVFXEvent(int eventId, float command, String string) {
        SpineEventData data = (SpineEventData) animation.renderer.spineEvents.get(command);
        if (createVFXFromSpine && data != null && data.command == SpineEventData.Command.SPAWN_VFX) {
            if (animation != null && animation.renderer != null) {
                String anim = PlatformService.getCachedString(animation.currentAnimation);
                DebugManager.log("Received Particle Start Event: | " + this + "| " + string + " | anim: " + anim);
                String boneName = data.boneName;
                int drawOrderOffset = data.drawOrderOffset;
                int loopCount = data.loopCount;
                VFXData vfxData = data.vfxData;
                String vfxId = data.eventId;
                // Once a loopCount -1 effect has fired, later negative-loop spawns are skipped so
                // that effect is not started again.
                if (AfterDieVFXTriggered && loopCount < 0)
                    return;
                String slotName = data.slotName;
                GameEntity vfx = null;
                Slot slot = slotName != null ? animation.renderer.skeleton.findSlot(slotName) : null;
                Bone bone = animation.renderer.skeleton.findBone(boneName);
                // An unknown bone name falls back to the skeleton's "root" bone, so bone is used
                // below without a null check.
                if (bone == null)
                    bone = animation.renderer.skeleton.findBone("root");
                float angle = data.angle;
                // With useBoneRotation the bone's world X rotation replaces the data angle; with
                // flipAware and an unflipped skeleton 180 is added, so a bone at 30 degrees gives
                // 210.
                if (data.useBoneRotation) {
                    angle = bone.getWorldRotationX();
                    if (data.flipAware && !SpineSkeleton.isFlipX(animation.renderer.skeleton))
                        angle += 180;
                }
                if (vfxData.trailId != -999) {
                    vfx = VFXData.createVFXAtWithTrail(vfxData, position, false, -1, angle, bone.getScaleX(), false, this, true, bone, data.trailParams);
                    if (vfx != null) {
                        GameEntity trail = (Trail) vfx;
                        // The random term is 0.10 to 0.99, so drawOrder 5.12 with offset 2 and
                        // roll 37 gives 7.49; this keeps the effect above the entity and in a
                        // varying order among siblings.
                        trail.drawOrder = drawOrder + drawOrderOffset + PlatformService.randomIntInRange(10, 99) / 100.0f;
                    }
                } else if (vfxData.timelineName != null) {
                    // Timeline particles get 90 degrees more when the bone rotation is used, so a
                    // 210-degree bone angle becomes 300.
                    float particleAngle = data.useBoneRotation ? angle + 90 : angle;
                    vfx = VFXData.createVFXAt(vfxData, position, false, -1, particleAngle, bone.getScaleX(), false, this, true, bone);
                    if (vfx != null) {
                        ParticleFX particle = (ParticleFX) vfx;
                        if (data.rotateParticle)
                            particle.setAngle(particleAngle);
                        particle.refreshEmitters();
                        particle.drawOrder = drawOrder + drawOrderOffset + PlatformService.randomIntInRange(10, 99) / 100.0f;
                        // Subclasses can react to timeline particles through vfxCreated; the other
                        // effect kinds do not reach this hook.
                        vfxCreated(particle);
                    }
                } else if (vfxData.additiveVfxId != 0) {
                    vfx = VFXData.createVFXAt(vfxData, position, false, loopCount, angle, bone.getScaleX(), false, this, true, bone);
                    if (vfx != null)
                        vfx.drawOrder = drawOrder + drawOrderOffset + PlatformService.randomIntInRange(10, 99) / 100.0f;
                } else if (vfxData.vfxId != 0) {
                    vfx = VFXData.createVFXAt(vfxData, position, false, loopCount, angle, bone.getScaleX(), false, this, true, bone);
                    if (vfx != null)
                        vfx.drawOrder = drawOrder + drawOrderOffset + PlatformService.randomIntInRange(10, 99) / 100.0f;
                } else if (vfxData.spriteName != null) {
                    vfx = VFXData.createVFXAt(vfxData, position, false, loopCount, angle, bone.getScaleX(), false, this, false, bone);
                    if (vfx != null)
                        vfx.drawOrder = drawOrder + drawOrderOffset + PlatformService.randomIntInRange(10, 99) / 100.0f;
                }
                if (vfx != null) {
                    // Stop the effect previously spawned for the same event and bone
                    GameEntity previous = (GameEntity) vfxFromSpineEventsTable.get(vfxId + "/" + boneName);
                    if (previous != null) {
                        // An effect with ID 354 is handled as a ParticleFX and one with ID 360 as
                        // a Trail; both stop emitting instead of vanishing, while any other kind
                        // is marked for removal.
                        if (previous.ID == 354) {
                            ParticleFX particle = (ParticleFX) previous;
                            particle.stopEmission();
                            particle.refreshEmitters();
                        } else if (previous.ID == 360) {
                            ((Trail) previous).stopEmission();
                        } else {
                            previous.setRemove(true);
                        }
                    }
                    // The key joins the event id and the bone name, so one event used on two bones
                    // keeps two separate effects.
                    vfxFromSpineEventsTable.put(vfxId + "/" + boneName, vfx);
                    if (slot != null)
                        attachToSlot(slot, vfx);
                    // Only an effect spawned with loopCount exactly -1 sets the flag; other
                    // negative counts are blocked by it but do not set it.
                    if (loopCount == -1)
                        AfterDieVFXTriggered = true;
                }
                // The SPAWN_VFX branch returns here, so the STOP_VFX check below runs only for
                // other commands or when the renderer is missing.
                return;
            }
        }
        if (data != null && data.command == SpineEventData.Command.STOP_VFX) {
            if (animation != null && animation.renderer != null) {
                DebugManager.log("Received Particle Stop Event: " + this + ": " + string);
                GameEntity vfx = (GameEntity) vfxFromSpineEventsTable.get(data.eventId + "/" + data.boneName);
                if (vfx != null) {
                    // With softStopParticles on, a particle effect only stops emitting and its
                    // live particles finish; otherwise it is marked for removal at once.
                    if (vfx.ID == 354 && GameConfigManager.softStopParticles)
                        ((ParticleFX) vfx).stopEmission();
                    else
                        vfx.setRemove(true);
                }
            }
        }
    }

    /**
     * The renderer attaches the child to the slot, and both sides record the link: the child in
     * slotParent, this entity in slotChildrenList.
     */
    public final void attachToSlot(Slot slot, GameEntity child) {
        GameSkeletonRenderer.attachToSlot(slot, child);
        child.slotParent = slot;
        slotChildrenList.add(child);
    }

    public void turnOffSpineVFXCreation() {
        createVFXFromSpine = false;
    }

    /**
     * removeChildrenOnSelfRemove reads this: true makes a child be removed with its parent, false
     * makes it only break away.
     */
    public boolean removeWithParent() {
        return true;
    }

    public abstract void update();

    public abstract void delayedUpdate();

    public abstract void paint(PolygonSpriteBatch g, Vector22 cameraPos);

    public void moveWithScreen(){

    }

    /**
     * The base entity updates wherever it is; subclasses can refuse updates for the given rect.
     */
    public boolean shouldUpdateObject(Rect rect){
        return true;
    }

    public void updateBeforeCinematicTimeLineUpdate(){
    }

    public void cinematicReversed(Cinematic cinematicDefinition) {

    }

    public void updateAfterCinematicTimeLineUpdate(){
    }

    public void turnOnSpineVFXCreation() {
        createVFXFromSpine = true;
    }

    /**
     * Joins the integer part of z and the UID as text: z 3.7 and UID 42 give "3.42", which parses
     * to 3.42.
     */
    public void initDrawOrder() {
        drawOrder = Float.parseFloat(((int)entityMapInfo.position[2]) + "." + UID);
    }

    public void disconnectFromSlotParent() {

    }

    public final void handleAnimationEvent(float command, String string) {

    }

    public boolean shouldUpdateGridCell(){
        return true;
    }

    public void resetAnimations() {

    }

    /**
     * Listeners are called in registration order; the list is cleared afterwards, so they must
     * register again to hear from this entity later.
     */
    public final void notifyListenersDestroyed() {
        for (int i = 0; i < listenerList.size(); i++) {
            ((AnimationEventListener) listenerList.get(i)).onAnimationStart(this);
        }
        listenerList.clear();
    }

    /**
     * Reads "bulletSpawnerToActivate" as comma-separated "key-entityName" pairs, e.g.
     * "fire-spawnerA,burst-spawnerB"; the default "---" means none. Each pair must contain a
     * hyphen, and only the text before the first hyphen and the text between the first and second
     * hyphens are used. Named entities must already be registered, so this runs from
     * createdAllObjects.
     */
    public final void activateBulletSpawnersFromMap() {
        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            String spawners = (String) entityMapInfo.attributes.getOrDefault("bulletSpawnerToActivate", "---");
            if (!spawners.equals("---")) {
                for (String pair : spawners.split(",")) {
                    String[] parts = pair.split("-");
                    // The key is the second comma-separated field of a "bulletSpawnerEvent"
                    // animation event, as read by triggerBulletSpawnerFromEvent.
                    bulletSpawnerToActivateOnAnimEvent.put(parts[0], (BulletSpawner) LevelManager.namedEntities.get(parts[1]));
                }
            }
        }
    }

    /**
     * Same "key-entityName,..." format as the bullet spawner list, read from the
     * "switchToActivate" attribute and looked up through triggerSwitchFromEvent.
     */
    public final void activateSwitchesFromMap() {
        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            String switches = (String) entityMapInfo.attributes.getOrDefault("switchToActivate", "---");
            if (!switches.equals("---")) {
                for (String pair : switches.split(",")) {
                    String[] parts = pair.split("-");
                    switchesToActivateOnAnimEvent.put(parts[0], (Switch_v2) LevelManager.namedEntities.get(parts[1]));
                }
            }
        }
    }

    public void onGUIExternalEvent(int command){

    }

    /**
     * After init, a bar in FOREGROUND or BACKGROUND state moves into the matching global
     * GameplayView slot and the entity drops its own reference. updateHealthBar then finds the bar
     * there by its owner's UID. A bar in any other state stays on the entity.
     */
    public final void stashHealthBar() {
        healthBar.init();
        if (healthBar.state == GameConstants.HealthBarState.FOREGROUND) {
            GameplayView.foregroundEffect = healthBar;
            healthBar = null;
        } else if (healthBar.state == GameConstants.HealthBarState.BACKGROUND) {
            GameplayView.backgroundEffect = healthBar;
            healthBar = null;
        }
    }

    /**
     * Detaches from the current parent, unless that is the null entity, then attaches to the
     * parent named in the map data.
     */
    public final void reattachToParent() {
        GameEntity oldParent = parent;
        if (oldParent.ID != -1)
            oldParent.removeChild(this);
        attachToNamedParent();
    }

    /**
     * pingPong maps to 1 and once to 2, in any letter case; loop and unknown values leave pathType
     * unchanged (0 at construction). snapToEdge counts when the key is present, whatever its
     * value.
     */
    public final void readPathTypeFromMap(MapObjectData objectData) {
        shouldSnapOnEdgeVertex = objectData.attributes.containsKey("snapToEdge");

        String pathType = "loop";

        if (objectData.attributes.containsKey("pathType"))
            pathType = (String) objectData.attributes.get("pathType");
        if (pathType.equalsIgnoreCase("pingPong"))
            this.pathType = 1;
        else if (pathType.equalsIgnoreCase("once"))
            this.pathType = 2;


    }

    /**
     * Falls back to NullEntity.instance() when parentNameFromMap is not registered; addChild is
     * then called on whichever entity was found.
     */
    public final void attachToNamedParent() {
        parent = (GameEntity) LevelManager.namedEntities.getOrDefault(parentNameFromMap, NullEntity.instance());
        parent.addChild(this);
    }

    /**
     * The global slots are cleared only once this entity's HP is 0 or lower and the slot's owner
     * has this UID.
     */
    public final void clearHealthBarReferences() {
        if (currentHP <= 0 && GameplayView.foregroundEffect != null && GameplayView.foregroundEffect.owner.UID == UID)
            GameplayView.foregroundEffect = null;
        if (currentHP <= 0 && GameplayView.backgroundEffect != null && GameplayView.backgroundEffect.owner.UID == UID)
            GameplayView.backgroundEffect = null;
    }

    /**
     * Builds a Parachute from a copy of this entity's map data and makes it the parent of this
     * entity. The copy gets a random name from "parachute.111" to "parachute.555". Its position is
     * this entity's x and y, with z one below drawOrder, so drawOrder 4.17 gives z 3.17 and the
     * parachute gets draw order 3 followed by its own UID. Gravity and maximum downward velocity
     * values of 0 are not copied.
     */
    public void createParachuteObject() {
        float gravity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("parachuteGravity", "0"));
        float maxVel = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("parachuteMaxDownwardVelocity", "0"));

        MapObjectData newMap = new MapObjectData(entityMapInfo);
        newMap.name = "parachute." + PlatformService.randomIntInRange(111, 555);

        // Points this entity's map parent at the parachute, so later name-based reattachment
        // (reattachToParent) resolves to the parachute.
        entityMapInfo.attributes.put("parent", newMap.name);
        newMap.attributes.put("activeWithChild", entityMapInfo.name);
        // The parachute's own map data ends with no "parent" entry, so it does not resolve itself
        // as its parent.
        newMap.attributes.remove("parent");
        if (gravity != 0)
            newMap.attributes.put("gravity", "" + gravity);
        if (maxVel != 0)
            newMap.attributes.put("maxDownwardVelocity", "" + maxVel);

        newMap.position = new float[3];
        newMap.position[0] = position.x;
        newMap.position[1] = position.y;
        newMap.position[2] = drawOrder - 1;

        Parachute parachute = new Parachute(newMap);
        // The parachute adopts this entity directly before registration, so the two are linked
        // even before named lookups run.
        parachute.addChild(this);
        parachute.gameObject = null;

        LevelObjectLoader.addEntityWithGameObject(LevelManager.getInstance(), parachute, entityMapInfo.name, entityMapInfo.attributes);

    }

    /**
     * The subclass hook runs before listeners hear of the creation.
     */
    public final void create() {
        onCreate();
        notifyListenersCreated();
    }

    public void onCreate() {
        createBubblesObj();
    }

    /**
     * Runs once all level objects exist, because the switch, spawner and parent-bone lookups need
     * named entities and the parent's animation. Bounds are refreshed last.
     */
    public final void createdAllObjects() {
        DebugManager.log("onCreatedAllObjects call for: " + this);
        onCreatedAllObjects();
        activateSwitchesFromMap();
        activateBulletSpawnersFromMap();
        checkForParentBone();
        updateObjectBounds();
    }

    /**
     * Order matters: the slot link and resources go first, then spine effects and sounds stop, and
     * only then do the subclass onDestroy hook, the health bar clean-up, the listeners and the
     * cinematic clean-up run.
     */
    public final void destroy() {
        disconnectFromSlotParent();
        releaseResources();
        // Effects are not all removed: particle effects stop emitting, a SpriteVFX (ID 433) is
        // removed only when its loopCount is -1, and every other kind is marked for removal.
        for (ObjectIterator it = vfxFromSpineEventsTable.keyIterator(); it.next(); ) {
            GameEntity vfx = (GameEntity) vfxFromSpineEventsTable.get((String) it.current());
            if (vfx.ID == 354) {
                ParticleFX particle = (ParticleFX) vfx;
                particle.stopEmission();
                particle.refreshEmitters();
            } else if (vfx.ID == 433) {
                if (((SpriteVFX) vfx).loopCount == -1)
                    vfx.setRemove(true);
            } else {
                vfx.setRemove(true);
            }
        }
        stopSpineSounds();
        onDestroy();
        clearHealthBarReferences();
        notifyListenersDestroyed();
        removeFromCinematicTimeLines();
    }

    public void onParentBoneInitialized() {

    }

    public boolean useAsSpawnPointForChildren() {
        return true;
    }

    public void clearCollisions() {

    }

    public void paintFromCache(PolygonSpriteBatch polyBatch, Vector22 position) {

    }

    public void cachePaint(PolygonSpriteBatch polyBatch) {

    }

    public void paintTrail(PolygonSpriteBatch polyBatch, Vector22 position) {

    }

    public void paintDebug(PolygonSpriteBatch polyBatch, Vector22 position) {

    }

    /**
     * The subclass debug drawing runs first; the green selection fill, alpha 150, is drawn over
     * it.
     */
    public final void entityPaintDebug(PolygonSpriteBatch polyBatch, Vector22 cameraPos) {
        paintDebug(polyBatch, cameraPos);
        if (isSelected) {
            Bitmap.fillRect(polyBatch, left - cameraPos.x, top - cameraPos.y, Math.abs(left - right), Math.abs(top - bottom), 0, 255, 0, 150);
        }
    }

    public void paintOnGUI(PolygonSpriteBatch polyBatch) {

    }

    public abstract void resetEntity();

    public void onCinematicStartEvent(Cinematic command) {

    }

    /**
     * Needs an active sequence, since the cinematic definition is taken from
     * currentEntityTimeLineManager.
     */
    public final void onCinematicAction(String command, String[] parameters) {
        DebugManager.log("Cinematic Event in " + name + " action " + command);
        onCinematicEvent(command, parameters, currentEntityTimeLineManager.definition);
    }

    public void setFacing(int direction){

    }

    /**
     * Both values get the switch value, so the entity starts again at full health.
     */
    public void setHPFromSwitch(float value){
        maxHP = value;
        currentHP = maxHP;
    }

    public void printDecoPolySounds(){

    }

    public void printSkeletonSounds(){

    }

    /**
     * Re-triggers looping audio on the active cinematic's audio timelines before the two print
     * hooks, which are empty in the base class.
     */
    public void printCurrentlyLoopingSounds() {
        notifyCinematicTimeLines();
        printSkeletonSounds();
        printDecoPolySounds();
    }

    /**
     * The renderer speed is only set when both animation and renderer exist; deltaTime is stored
     * either way.
     */
    public void setDeltaTime(float currentTimeScale) {
        this.deltaTime = currentTimeScale;
        if (animation != null && animation.renderer != null)
            animation.renderer.setSpeed(currentTimeScale);
    }

    public void setTintFromMapInfo(MapObjectData entityMapInfo) {
        tintColor = new Color(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
    }

    /**
     * The sequence is aimed at this entity and stored under id; onCinematicStarted looks it up by
     * the cinematic's UID, so id must be that UID.
     */
    public void addCinematicData(int id, CinematicSequence entityCinematicManager) {
        entityCinematicManager.setTarget(this);
        entityTimeLineManagerCollection.put(id, entityCinematicManager);
    }

    /**
     * Each child link is drawn as two lines meeting at the midpoint: green from this entity,
     * orange to the child, each offset by the camera.
     */
    public void showRelations(PolygonSpriteBatch g, Vector22 cameraPos) {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                GameEntity child = (GameEntity) childrenList.get(i);
                float x = (position.x + child.position.x) / 2 - cameraPos.x;
                float y = (position.y + child.position.y) / 2 - cameraPos.y;
                Bitmap.drawLine(g, this.position.x - cameraPos.x, this.position.y - cameraPos.y, x, y, 3, 0, 255, 0, 255);
                Bitmap.drawLine(g, x, y, child.position.x - cameraPos.x, child.position.y - cameraPos.y, 3, 255, 165, 0, 255);
            }
        }
    }

    /**
     * Recursively checks if Given Entity is Ancestor of the current Entity.
     */
    public boolean isAncestor(GameEntity entity) {
        // handling Global Entities
        if (parent.ID == -1)
            return false;
        // Compares each ancestor by equals while walking up the chain; reaching an entity with ID
        // -1 ends the walk with false.
        if (parent.equals(entity)) {
            DebugManager.logInternal("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
            return true;
        }

        // Example: A is parent of B, and B of C. C.isAncestor(A) checks B, then B.isAncestor(A)
        // finds A and returns true.
        return this.parent.isAncestor(entity);
    }

    /**
     * Refuses any child that is already an ancestor of this entity, so the tree cannot gain a
     * cycle.
     */
    public void addChild(final GameEntity child) {
        if (isAncestor(child)) {
            return;
        }
        if (this.childrenList == null) {
            this.childrenList = new ObjectList();
            this.childrenName = new ObjectList();
        }

        // If the child already has a parent, break that connection first
        if (child.parent != null && child.parent.ID != -1) // We are not deleting children from Global Entity ... they are alright
            child.breakFromParent();

        // List, name list and back-reference are updated together; removeChild undoes all three.
        childrenList.add(child);
        childrenName.add(child.name);
        child.parent = this;
    }

    /**
     * Calls removeChild on the current parent, which also points this entity's parent to the null
     * entity.
     */
    public void breakFromParent() {
        //If everything is working alright . we shouldn't have an empty parent referenced anywhere!
        this.parent.removeChild(this);
    }

    public void addChildren(ObjectList children) {
        for (int i = 0; i < children.size(); i++)
            addChild((GameEntity) children.get(i));
    }

    /**
     * Removes by name as well as by reference, so two children that share a name are told apart
     * only in childrenList. The child's parent is reset even when this entity has no lists.
     */
    public void removeChild(GameEntity child) {
        if (childrenList != null) {
            this.childrenList.remove(child);
            this.childrenName.remove(child.name);
        }
        child.setParentInvalid();
    }

    public void removeAllChildren() {
        if (childrenList != null) {
            // Iterates backwards because each breakFromParent removes that child from childrenList
            // during the loop.
            for (int i = childrenList.size() - 1; i >= 0; i--) {
                ((GameEntity) childrenList.get(i)).breakFromParent();
            }
            childrenList.clear();
        }
    }

    /**
     * Children that removeWithParent accepts are marked for removal, the rest are detached. The
     * lists are then dropped and this entity leaves its own parent.
     */
    public void removeChildrenOnSelfRemove() {
        if (childrenList != null) {
            for (int i = childrenList.size() - 1; i >= 0; i--) {
                GameEntity child = (GameEntity) childrenList.get(i);
                // A child marked for removal keeps its parent reference here; only the parent's
                // lists are cleared below.
                if (child.removeWithParent())
                    child.setRemove(true);
                else
                    child.breakFromParent();
            }
            childrenList.clear();
            if (childrenName != null)
                childrenName.clear();
            childrenList = null;
            childrenName = null;
        }
        breakFromParent();
    }


    /**
     * Handles updating relative position of children on update.
     * If the parent moved or rotated since the last saved position, every child is moved along with it.
     */
    public void updateChildren() {
        if (childrenList == null)
            return;

        float dx = position.x - oldX;
        float dy = position.y - oldY;
        // The deltas are relative to the transform saved at the start of this update, or by
        // updateFromParent for a child.
        float da = rotation - oldRotation;

        if (dx == 0 && da == 0 && dy == 0)
            return;

        // Sine and cosine of the rotation change are computed once and shared by every child.
        float sinValue = GeometryUtils.sinDegrees(da);
        float cosValue = GeometryUtils.cosDegrees(da);
        for (int i = 0; i < childrenList.size(); i++) {
            GameEntity child = (GameEntity) childrenList.get(i);
            child.updateFromParent(dx, dy, da, sinValue, cosValue);
        }
    }

    public void updateFromParentEmpty() {

    }

    /**
     * For a Child , Recording old position and rotation, updating its new position and rotation from its parent new position and rotation.
     */
    public void updateFromParent(float dx, float dy, float da, float sinValue, float cosValue) {
        // The child saves its old transform first, so its own updateChildren call passes the same
        // deltas on to its children.
        saveOldParameters();
        position.x += dx;
        position.y += dy;
        rotation += da;
        // After the translation the child is rotated by da around the parent's new position, using
        // the shared sine and cosine.
        float x = GeometryUtils.affineX(parent.position.x, parent.position.y, position.x, position.y, sinValue, cosValue);
        float y = GeometryUtils.affineY(parent.position.x, parent.position.y, position.x, position.y, sinValue, cosValue);
        // Adding x minus the current x leaves position.x equal to x; likewise for y.
        position.x += x - position.x;
        position.y += y - position.y;
        // Only entities with a game object are moved in the spatial grid, and only while a
        // LevelManager instance exists.
        if (LevelManager.getInstance() != null)
            if (gameObject != null)
                LevelManager.getInstance().spatialGrid.updateEntityCells(this);

        // Recursion reaches grandchildren; the ancestor check in addChild keeps this from looping.
        updateChildren();
    }

    public void registerForlifecycleListener(AnimationEventListener listener) {
        listenerList.add(listener);
    }

    public void unregisterForlifecycleListener(AnimationEventListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Called at the start of updateEntity and by updateFromParent; updateChildren measures
     * movement from these values.
     */
    public void saveOldParameters() {
        oldX = position.x;
        oldY = position.y;
        oldRotation = rotation;
    }

    /**
     * Forwards an event to every registered lifecycle listener.
     */
    public void notifyEvent(int eventIndex, Object[] parameters) {
        for (int i = 0; i < listenerList.size(); i++) {
            ((AnimationEventListener) listenerList.get(i)).onAnimationEvent(eventIndex,this,parameters);
        }
    }

    /**
     * Tells every registered lifecycle listener that this entity was created.
     */
    public final void notifyListenersCreated() {

        for (int i = 0; i < listenerList.size(); i++) {
            ((AnimationEventListener) listenerList.get(i)).onAnimationEnd(this);
        }
    }


    /**
     * Reads "entitiesToDrawForTuts" as names separated by "|", e.g. "door|lever" gives a two-entry
     * array. Any exception is swallowed and printed only with debugLogging.
     */
    public void onCreatedAllObjects() {
        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            try {
                String pair = (String) entityMapInfo.attributes.get("entitiesToDrawForTuts");
                if (pair != null) {
                    String[] array = GeometryUtils.splitByRegex(pair, "\\|");
                    tutsEntitiesToDraw = new GameEntity[array.length];
                    for (int j = 0; j < array.length; j++) {
                        tutsEntitiesToDraw[j] = (GameEntity) LevelManager.namedEntities.get(array[j]);
                    }
                }
            } catch (Exception e) {
                if (GameConfigManager.debugLogging) e.printStackTrace();
            }
        }
    }

    /**
     * The debug list is cleared on every call; a slot-attached entity is not painted here.
     */
    public void paintEntity(PolygonSpriteBatch g, Vector22 cameraPos) {
        entityProperiesDebug.clear();

        if (slotParent == null)
            paintFromSlot(g, cameraPos);

        if (DebugManager.showEntityProperties) {
            if (gameObject != null) {
                if (maxHP != 0)
                    entityProperiesDebug.add("HP: " + currentHP + " / " + maxHP);
                entityProperiesDebug.add("Name: " + name);
            }
            if (animation != null && animation.renderer != null) {

                String anim = PlatformService.getCachedString(animation.currentAnimation);
                if (anim != null)
                    entityProperiesDebug.add("anim: " + anim);

            }


        }
    }

    public void paintFromSlot(PolygonSpriteBatch g, Vector22 cameraPos) {
        // An entity with ID 9997 draws with GL_DST_COLOR/GL_ONE, which multiplies the source by
        // the destination and adds the destination; everything else uses standard alpha blending.
        if (ID == 9997)
            g.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
        else
            g.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // With hideGameObjects on, entities with a game object and the three VFX types skip both
        // the paint call and the health bar.
        if (DebugManager.hideGameObjects && (gameObject != null || this instanceof VFX || this instanceof AdditiveVFX || this instanceof ParticleFX)) {
            return;
        }
        paint(g, cameraPos);

        paintHealthBar(g, cameraPos);
    }
    public void paintHealthBar(PolygonSpriteBatch g, Vector22 cameraPos) {
        if(healthBar != null)
            healthBar.drawHealthBar(g, cameraPos);
    }

    /**
     * An entity enters the spatial grid only if its game object has a collision.
     */
    public boolean shouldAddGameObjectToCell() {
        return gameObject != null && gameObject.collision != null;
    }

    /**
     * Disposes the map data, linked switches and spawners, game object, vectors, path, cinematic
     * sequence, wave and health bar, then nulls them. It also recurses into the parent and every
     * child. The blockDeallocation flag makes re-entry during that recursion return at once; it is
     * cleared at the end.
     */
    public void _deallocateClass() {
        if(blockDeallocation) return;
        blockDeallocation = true;
        if(entityMapInfo!= null) entityMapInfo.dispose();
        entityMapInfo = null;
        if(storedEntityMapInfo!= null) storedEntityMapInfo.dispose();
        storedEntityMapInfo = null;
        if(switchesToActivateOnAnimEvent!= null){
            for (ObjectIterator it = switchesToActivateOnAnimEvent.keyIterator(); it.next(); ) {
                if (switchesToActivateOnAnimEvent.get((String) it.current()) != null) {
                    ((Switch_v2) switchesToActivateOnAnimEvent.get((String) it.current()))._deallocateClass();
                }
            }
            switchesToActivateOnAnimEvent.clear();
        }
        switchesToActivateOnAnimEvent = null;
        if(bulletSpawnerToActivateOnAnimEvent!= null){
            for (ObjectIterator it = bulletSpawnerToActivateOnAnimEvent.keyIterator(); it.next(); ) {
                if (bulletSpawnerToActivateOnAnimEvent.get((String) it.current()) != null) {
                    ((BulletSpawner) bulletSpawnerToActivateOnAnimEvent.get((String) it.current()))._deallocateClass();
                }
            }
            bulletSpawnerToActivateOnAnimEvent.clear();
        }
        bulletSpawnerToActivateOnAnimEvent = null;
        if(gameObject!= null) gameObject._deallocateClass();
        gameObject = null;
        if(position!= null) position.dispose();
        position = null;
        if(velocity!= null) velocity.dispose();
        velocity = null;
        if(enemy!= null) enemy._deallocateClass();
        enemy = null;
        if(bullet!= null) bullet._deallocateClass();
        bullet = null;
        tintColor = null;

        if(pathWay!= null) pathWay.dispose(); pathWay = null;
        // The parent is deallocated too, and through its own children list it comes back here,
        // which the guard stops.
        if(parent!= null) parent._deallocateClass();
        parent = null;
        if(childrenList!= null) {
            for(int i = 0; i < childrenList.size(); i++){
                if(childrenList.get(i)!= null)
                ((GameEntity) childrenList.get(i))._deallocateClass();
            }
            childrenList.clear();
        }
        childrenList = null;
        if(childrenName!= null) childrenName.clear();
        childrenName = null;
        cellID = null;
        if(listenerList!= null) listenerList.clear();
        listenerList = null;
        if(currentEntityTimeLineManager!= null) currentEntityTimeLineManager.dispose();
        currentEntityTimeLineManager = null;
        if(setUpRotation!= null) setUpRotation.dispose();
        setUpRotation = null;
        if(setUpScale!= null) setUpScale.dispose();
        setUpScale = null;
        spawnPointsFromWave = null;
        if(parentWave!= null) parentWave._deallocateClass();
        parentWave = null;
        targetBoneChaserBullet = null;
        if(healthBar!= null) healthBar.dispose();
        healthBar = null;

        blockDeallocation = false;

    }

    public abstract void animationEvent(int  soundStringIndex, float polyRuntime, String soundType);

    public abstract void animationStateComplete(int index);

    public void deallocateGameObject(){

    }

    public void deallocate(){

    }

    /**
     * Dispatch order: spine effects, the empty handleAnimationEvent, switch and bullet spawner
     * triggers chosen by substrings of soundType, trails when soundStringIndex is 75, and finally
     * the subclass animationEvent.
     */
    @Override
    public void animationEventOfSkeleton(int soundStringIndex, float polyRuntime, String soundType) {
        handleSpineVFXEvent(soundStringIndex, polyRuntime,soundType);
        handleAnimationEvent(polyRuntime,soundType);
        // The substring test means any event name containing "switchEvent" must also contain a
        // comma followed by the key.
        if (soundType.contains("switchEvent")) {
            triggerSwitchFromEvent(soundType);
        }
        if (soundType.contains("bulletSpawnerEvent")) {
            triggerBulletSpawnerFromEvent(soundType);
        }

        // The trail is found by hashing the event string; no trail is made when the table is null
        // or has no entry for the hash.
        if (soundStringIndex == 75 && Trail.trailJsonDataTable != null) {
            int id = PlatformService.hashString(soundType);
            TrailData trailingData = (TrailData) Trail.trailJsonDataTable.get(id);
            if (trailingData != null) {
                Trail.createMultiTrail(trailingData, position.x, position.y, false, null, this);
            }
        }

        animationEvent(soundStringIndex, polyRuntime, soundType);
    }


    public final void triggerBulletSpawnerFromEvent(String command) {
        // Expects "...,key" form, for example "bulletSpawnerEvent,fire" selects key "fire"; a
        // string without a comma throws on datas[1].
        String[] datas = command.split(",");
        BulletSpawner s = (BulletSpawner) bulletSpawnerToActivateOnAnimEvent.get(datas[1]);
        if (s != null) {
            s.activate();
        }
    }

    /**
     * Same "...,key" format as triggerBulletSpawnerFromEvent, looked up in the switch table.
     */
    public final void triggerSwitchFromEvent(String command) {
        String[] datas = command.split(",");
        Switch_v2 s = (Switch_v2) switchesToActivateOnAnimEvent.get(datas[1]);
        if (s != null) {
            s.activate();
        }
    }

    /**
     * Only AudioTimeLine entries act; other timelines in the active sequence are skipped.
     */
    public final void notifyCinematicTimeLines(){
        if(currentEntityTimeLineManager!= null){
            for (ObjectIterator it = currentEntityTimeLineManager.timeLines.iterator(); it.next(); ) {
                CinematicTimeLine p = (CinematicTimeLine) it.current();
                if (p instanceof AudioTimeLine) {
                    ((AudioTimeLine) p).loopSounds(this);
                }
            }
        }
    }




    @Override
    public void animationStateCompleteOfSkeleton(int index) {
        animationStateComplete(index);
    }

    public float getBottomWithParallax() {
        return bottom;
    }

    public boolean areObjectBoundsInsideRect(Rect bounds) {
        return true;
    }


    /**
     * Strict comparisons: a position exactly on an edge counts as outside, and the check assumes
     * top is less than bottom.
     */
    public boolean isPositionInsideRect(Rect bounds) {
        return (position.x > bounds.getLeft() &&
                position.x < bounds.getRight() &&
                position.y > bounds.getTop() &&
                position.y < bounds.getBottom());
    }

    /**
     * Strict overlap test; two boxes that only touch at an edge do not count.
     */
    public boolean areaBoundsInside(final AnimatedGameObject currentGameObject){
        return top < currentGameObject.bottom && bottom > currentGameObject.top && left < currentGameObject.right && right > currentGameObject.left;
    }

    public void showTimelineVFX(boolean show) {
        showTimelineVFX = show;
    }

    /**
     * Stores the result in isInsideSoundRect as well as returning it.
     */
    public boolean areObjectBoundsInsideRect_forSound(Rect bounds) {
        return isInsideSoundRect = areObjectBoundsInsideRect(bounds);
    }

    /**
     * pathWay must be non-null when the old type is 2 (once), since updateVelocity is called on
     * it.
     */
    public void changePathType(int newPathType) {
        int oldPathType = pathType;
        pathType = newPathType;
        if (oldPathType == 2) {
            pathWay.updateVelocity();
        }
    }

    /**
     * With a factor of 3, updateCounter goes 1, 2, 3 and delayedUpdate runs on the third update
     * before the counter returns to 0.
     */
    public void callDelayedUpdateEvery(int delayedUpdateFactor) {
        this.delayedUpdateFactor = delayedUpdateFactor;
    }

    public void resetHP(float defaultHp){
        currentHP = defaultHp;
        maxHP = defaultHp;
    }
    /**
     * When entity reaches end of the edge
     */
    public void onEdgeComplete(float greatX, float greatY) {

        // Only entities whose map data had "snapToEdge" jump to the given vertex; others keep
        // their position.
        if (shouldSnapOnEdgeVertex) {
            position.x = greatX;
            position.y = greatY;
        }
    }

    /**
     * Puts every timeline of the active sequence to sleep; this does nothing when no cinematic is
     * active.
     */
    public final void notifyCinematicTimelinesStopped() {
        if(currentEntityTimeLineManager != null) {
            for (ObjectIterator uObjectIterator = currentEntityTimeLineManager.timeLines.iterator(); uObjectIterator.next(); ) {
                ((CinematicTimeLine) uObjectIterator.current()).onSleep(this);
            }
        }
    }

    /**
     * Passes the end of the path on to all children.
     */

    public void onPathEndReached() {

        if(childrenList!= null)
        for (int i = 0; i < childrenList.size(); i++) {
            ((GameEntity) childrenList.get(i)).onPathEndReached();
        }

    }

    /**
     * Unlike the two-argument overload, this also sets scaleZ.
     */
    public void setScale(float scale){
        scaleX = scale;
        scaleY = scale;
        scaleZ = scale;
    }

    /**
     * Values are matched in any letter case; a missing key sets -1, and an unrecognised value
     * leaves the current type unchanged.
     */
    public void setCinematicUpdateType(MapObjectData objectData){
        String type = (String)objectData.attributes.getOrDefault("cinematicUpdateType", null);
        if(type == null){
            setCinematicUpdateType(-1);
        }
        else if (type.equalsIgnoreCase("updateAnimationAndCollision")){
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION);
        }
        else if(type.equalsIgnoreCase("updatePhysics")){
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC);
        }
    }

    public void setCinematicUpdateType(int cinematicUpdateType){
        this.cinematicUpdateType = cinematicUpdateType;
    }

    public void onSwitchEvent(Switch_v2 trigger, String command, String value) {
        DebugManager.logInternal("===", (short) 2);
        DebugManager.logInternal("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        DebugManager.logInternal("Switch: " + trigger + ", Attribute: " + command + ", value: " + value, (short) 2);
        DebugManager.logInternal("===", (short) 2);
    }

    public void onEntityMapInfoUpdate() {

    }

    /**
     * Runs only when no bone is set and the parent has an animation. A "parentBone" name that the
     * parent's skeleton lacks throws a RuntimeException instead of being ignored.
     */
    public void checkForParentBone() {
        if (parentBone == null && parent.animation != null) {
            if (entityMapInfo != null) {
                if (entityMapInfo.attributes != null) {
                    if (entityMapInfo.attributes.containsKey("parentBone")) {
                        String boneName = String.valueOf(entityMapInfo.attributes.get("parentBone"));
                        parentBone = parent.animation.renderer.skeleton.findBone(boneName);
                        if (parentBone != null)
                            onParentBoneInitialized();
                        else
                            throw new RuntimeException("Parent Bone not found: " + boneName + " in parent: " + parent);
                    }
                }
            }
        }
    }

    public void onExternalEvent(int eventID, GameEntity ge) {

    }

    public void particleEffectEmissionComplete(ParticleEffect effect) {

    }

    /**
     * Resets the effect before returning it to ParticleManager.
     */
    public void particleEffectComplete(ParticleEffect effect){
        effect.reset();
        ParticleManager.releaseEffect(effect);
    }

    public void vfxCreated(ParticleFX vfx) {

    }

    /**
     * With relative volume off the volume is left as it was; the base relative version sets it to
     * maxVolume.
     */
    public void setVolume() {
        if (CameraController.isRelativeVolumeEnabled())
            setVolumeRelativeToCamera();
    }

    public void setVolumeRelativeToCamera(){
        volume = maxVolume;
    }

    public void setRemove(boolean remove){
        this.remove = remove;
    }

    public boolean shouldRemove(){
        return remove;
    }

    public boolean isCollisionWith(Collider col) {
        return false;
    }

    /**
     * Reads "keepAlive" with parseBoolean; only true records the entity with
     * LevelManager.recordRemoval.
     */
    public void setKeepAlive () {
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "false"));
        if (keepAlive) {
            LevelManager.getInstance().recordRemoval(this);
        }
    }

    /**
     * Points the parent at the null entity.
     */
    public void setParentInvalid() {
        parent = NullEntity.instance();
    }

    public void setParentName(ObjectMap attributes){
        if(attributes.containsKey("parent"))
            parentNameFromMap = (String) attributes.get("parent");
    }

    /**
     * Replaces the position object, so anything holding the previous Vector22 keeps its old
     * coordinates; the two-float overload changes the existing object instead.
     */
    public void setPosition(float []pos){
        position = new Vector22(pos);
    }

    public void setPosition(float x, float y){
        position.set(x, y);
    }

    public void onSleep(){
        stopSoundsOnSleep();
    }

    /**
     * Stops the renderer's sounds and then puts the active cinematic's timelines to sleep.
     */
    public void stopSoundsOnSleep(){
        stopSpineSounds();
        notifyCinematicTimelinesStopped();
    }

    /**
     * Leaves scaleZ as it is.
     */
    public void setScale(float scaleX, float scaleY){
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void stopSpineSounds(){
        if(animation!= null && animation.renderer!= null) animation.renderer.stopAllSounds();
    }

    public void onSwitchEvent(Switch_v2 trigger, String command, float value) {
        DebugManager.logInternal("===", (short) 2);
        DebugManager.logInternal("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        DebugManager.logInternal("Switch: " + trigger + ", Attribute: " + command + ", value: " + value, (short) 2);
        DebugManager.logInternal("===", (short) 2);
    }

    public void onCinematicTimeLineApplied(CinematicTimeLine timeLine, float time ,Cinematic currentCinematic) {

    }

    public void onCinematicEvent(String command, String[] parameters , Cinematic currentCinematic) {
        // When the cinematic has a trigger name, the event goes to that named entity instead and
        // this entity does nothing; that entity must be registered.
        if (currentCinematic.triggerName != null) {
            GameEntity entity = (GameEntity) LevelManager.namedEntities.get(currentCinematic.triggerName);
            entity.onCinematicEvent(command, parameters, currentCinematic);
            return;
        }

        // For setParent and setChild, parameters[1] holds the other entity's name; unknown
        // commands are ignored.
        switch (command){
            case "hide":
                hide = true;
                return;
            case "unHide":
                hide = false;
                return;

            case "setParent":
                GameEntity entity = (GameEntity) LevelManager.namedEntities.get(parameters[1]);
                entity.addChild(this);
                return;
            case "breakFromParent":
                breakFromParent();
                return;
            case "setChild":
                addChild((GameEntity) LevelManager.namedEntities.get(parameters[1]));
                return;

        }


    }

    /**
     * Only forwards to the trigger entity; without a trigger name the base class does nothing.
     */
    public void onCinematicFinishEvent(Cinematic currentCinematic) {
        if (currentCinematic.triggerName != null) {
            GameEntity entity = (GameEntity) LevelManager.namedEntities.get(currentCinematic.triggerName);
            entity.onCinematicFinishEvent(currentCinematic);
            return;
        }
    }

    /**
     * Paints each listed entity with its own paint method; a name that failed to resolve leaves a
     * null entry, which would throw here.
     */
    public void paintForTutorialGUI(PolygonSpriteBatch g, Vector22 cameraPos){
        if (tutsEntitiesToDraw != null) {
            for (int i = 0; i < tutsEntitiesToDraw.length; i++) {
                tutsEntitiesToDraw[i].paint(g, cameraPos);
            }
        }

    }

    public void paintForTutorialGUIOnPaint(PolygonSpriteBatch g, Vector22 cameraPos){
        if(tutsEntitiesToDraw != null){
            for(int i = 0; i < tutsEntitiesToDraw.length; i++){
                tutsEntitiesToDraw[i].paint(g, cameraPos);
            }
        }

    }

    /**
     * Draws the game object's skeleton, not this entity's animation, so gameObject must be set.
     */
    public void paintAdditive(PolygonSpriteBatch g, Vector22 cameraPos) {
        SpineSkeleton.drawInternal(g, gameObject.animation.renderer.skeleton, cameraPos, true);
    }

    public void onDestroy(){
        resetAnimations();
    }
    
    public void reset(){
        resetEntity();
    }

    /**
     * Each sequence's cinematic definition is given this entity through addActor; the iterator
     * removes the entry, so the collection ends empty and any playing cinematic is dropped.
     */
    public void removeFromCinematicTimeLines() {
        for (ObjectIterator iterator = entityTimeLineManagerCollection.keyIterator(); iterator.next(); ) {
            CinematicSequence entityCinematicManager = (CinematicSequence) entityTimeLineManagerCollection.get((Integer) iterator.current());
            entityCinematicManager.definition.addActor(this);
            iterator.remove();
        }
        if (currentEntityTimeLineManager != null) {
            isCinematicPlaying = false;
            currentEntityTimeLineManager = null;
        }
    }

    public void checkForPowerUp() {

    }

    /**
     * The "showHPBar" value names the bar's effect. bossBar counts only for the exact text "true".
     * fadeOutBar defaults to "true", so the bar fades on hit unless the value is anything else.
     */
    public EnemyHealthBar getHealthBar(MapObjectData entityMapInfo) {
        if (entityMapInfo.attributes.containsKey("showHPBar")) {
            EnemyHealthBar newHealthBar = new EnemyHealthBar(this, (String) entityMapInfo.attributes.get("showHPBar"), position);
            if (((String) entityMapInfo.attributes.getOrDefault("bossBar", "false")).equals("true"))
                newHealthBar.isBoss = true;

            if (((String) entityMapInfo.attributes.getOrDefault("fadeOutBar", "true")).equals("true"))
                newHealthBar.fadeOnHit = true;
            return newHealthBar;
        }
        return null;
    }

    public void onPressedEventForTutorial (int x, int y, int id) {

    }

    public void onReleasedEventForTutorial (int x, int y, int id) {

    }

    public float getDelayedUpdateFactor() {
        return delayedUpdateFactor;
    }

    public float getWidthForTutorial() {
        return 0;
    }

    public float getHeightForTutorial() {
        return getTutorialHeightOffset();
    }

    public float getTutorialWidthOffset() {
        return 0;
    }
    public float getTutorialHeightOffset() {
        return 0;
    }

    /**
     * Spawns a PowerUp at this entity's x and y with z raised by 2, under a unique name. Jump
     * height, power-up name, flying and move-in-screen come from map attributes with defaults 12,
     * PowerUpChaserGun, false and false.
     */
    public void givePowerUp() {
        String jumpHeight = (String) entityMapInfo.attributes.getOrDefault("powerUpJumpHeight", "12");
        String powerUpName = (String) entityMapInfo.attributes.getOrDefault("powerUpName", "PowerUpChaserGun");
        String isFlying = (String) entityMapInfo.attributes.getOrDefault("powerUpIsFlying", "false");
        String moveInScreen = (String) entityMapInfo.attributes.getOrDefault("powerUpMoveInScreen", "false");
        String objectName = powerUpName + "." + PlatformService.nextUniqueId();

        MapObjectData powerUpData = new MapObjectData();
        ObjectMap attributes = new ObjectMap();
        powerUpData.setData(objectName, new float[]{position.x, position.y, position.z + 2}, new float[3],
                new float[]{1, 1, 1}, new float[]{1, 1, 1, 1}, attributes);
        powerUpData.attributes.put("hasBox", "false");
        powerUpData.attributes.put("removeOnTimer", "true");
        powerUpData.attributes.put("isFlying", isFlying);
        powerUpData.attributes.put("jumpHeight", jumpHeight);
        powerUpData.attributes.put("moveInScreen", moveInScreen);

        PowerUp powerUp = new PowerUp(powerUpData);
        LevelObjectLoader.addEntityWithGameObject(LevelManager.getInstance(), powerUp, powerUpData.name, attributes);
    }

    /**
     * Draws the bounds only while DebugManager.showGrid is on: left yellow, right orange, top
     * turquoise, bottom blue.
     */
    public void drawBounds(PolygonSpriteBatch polyBatch, Vector22 cameraPos) {
        if(DebugManager.showGrid) {
            Bitmap.drawLine(polyBatch, this.left - cameraPos.x, this.top - cameraPos.y, this.left - cameraPos.x, this.bottom - cameraPos.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(polyBatch, this.right - cameraPos.x, this.top - cameraPos.y, this.right - cameraPos.x, this.bottom - cameraPos.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(polyBatch, this.right - cameraPos.x, this.top - cameraPos.y, this.left - cameraPos.x, this.top - cameraPos.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(polyBatch, this.right - cameraPos.x, this.bottom - cameraPos.y, this.left - cameraPos.x, this.bottom - cameraPos.y, 3, 0, 0, 255, 255);
        }
    }

    /**
     * Same lines and colours as drawBounds, without the showGrid check.
     */
    public void drawBoundsDirectly(PolygonSpriteBatch polyBatch, Vector22 cameraPos) {
        Bitmap.drawLine(polyBatch, this.left - cameraPos.x, this.top - cameraPos.y, this.left - cameraPos.x, this.bottom - cameraPos.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polyBatch, this.right - cameraPos.x, this.top - cameraPos.y, this.right - cameraPos.x, this.bottom - cameraPos.y, 3, 255, 150, 0, 255);
        Bitmap.drawLine(polyBatch, this.right - cameraPos.x, this.top - cameraPos.y, this.left - cameraPos.x, this.top - cameraPos.y, 3, 64, 224, 208, 255);
        Bitmap.drawLine(polyBatch, this.right - cameraPos.x, this.bottom - cameraPos.y, this.left - cameraPos.x, this.bottom - cameraPos.y, 3, 0, 0, 255, 255);
    }

    public void drawBoundsWithParallax(PolygonSpriteBatch polyBatch, Vector22 cameraPos) {
    }

    public void drawPosition(PolygonSpriteBatch polyBatch, Vector22 cameraPos) {

        if (DebugManager.topLevelDebug) {
            Bitmap.drawDotRelative(polyBatch, position, cameraPos);
        }
    }

    public void onAwake() {
    }

    /**
     * Clears the flag before the hook, so onSleep overrides already see the entity as not updated.
     */
    public final void sleep() {
        lastFrameUpdated = false;
        onSleep();
    }

    /**
     * A health bar still ATTACHED when the entity wakes is handed to stashHealthBar.
     */
    public final void wakeUp() {
        lastFrameUpdated = true;
        onAwake();
        if (healthBar != null && healthBar.state == GameConstants.HealthBarState.ATTACHED)
            stashHealthBar();
    }

    public boolean wasUpdatedLastFrame() {
        return lastFrameUpdated;
    }
    
    /**
     * Returns at once on the screen with ID 424 and while the entity is selected; otherwise it
     * runs one frame in a fixed order.
     */
    public final void updateEntity() {
        if (GameplayView.currentScreen != null && GameplayView.currentScreen.screenId == 424) return;
        if (isSelected) return;

        setDeltaTime(GameplayView.getTimeScale());
        // Saving before update is what lets updateChildren later move children by this frame's
        // full movement.
        saveOldParameters();

        setVolume();

        // A playing cinematic replaces the normal update; whether update also runs depends on
        // cinematicUpdateType.
        if (isCinematicPlaying)
            cinematicUpdateEntity();
        else
            update();


        // The shift applies only when the level is not restarting, the entity has a game object
        // whose parent has ID -1, setOnGround is false, and the camera target exists and is not
        // the player.
        if ((!GameplayView.isRestarting && gameObject != null) && (CameraController.getTarget() != null && gameObject.parent.ID ==-1 && !setOnGround) && CameraController.getTarget().ID !=PlayerCharacter.PLAYER_ID) {
            if (gameObject.ID != PlayerCharacter.PLAYER_ID) {
                // Apart from the player, the object with ID 610 calls moveWithScreen; any other
                // has y reduced by GameConstants.Gravity.value.
                if (gameObject.ID != 610) {
                    position.y -= GameConstants.Gravity.value;
                } else {
                    moveWithScreen();
                }
            }
        }


        // Counting happens after update, so with factor 1 delayedUpdate follows every update.
        updateCounter++;
        if (updateCounter == delayedUpdateFactor) {
            updateCounter = 0;
            delayedUpdate();
        }
        // Children move after this entity's own update and the shift above, so they follow all of
        // this frame's movement.
        updateChildren();
        updateHealthBar();
        checkForPowerUp();
    }

    /**
     * The bar is updated from this entity's own field or, once stashed, from the matching global
     * slot, found by the owner's UID.
     */
    public final void updateHealthBar() {
        if (healthBar != null) {
            healthBar.update();
        } else if (GameplayView.foregroundEffect != null && GameplayView.foregroundEffect.owner.UID == UID) {
            GameplayView.foregroundEffect.update();
        } else if (GameplayView.backgroundEffect != null && GameplayView.backgroundEffect.owner.UID == UID) {
            GameplayView.backgroundEffect.update();
        }

        clearHealthBarReferences();

    }

    /**
     * The sequence is updated first. Type 0 then syncs the animation position and the collision
     * with its linked body, type 1 runs the full update, and -1 does neither. The after hook runs
     * only when a sequence exists.
     */
    public final void cinematicUpdateEntity() {
        updateBeforeCinematicTimeLineUpdate();

        if(currentEntityTimeLineManager != null){
            currentEntityTimeLineManager.update();
            if(cinematicUpdateType == CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION){
                if(animation != null) {
                    animation.updatePosition();
                }
                if(gameObject != null && gameObject.collision != null){
                    gameObject.collision.updateFromLinkedBody();
                }
            }
            else if(cinematicUpdateType == CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC){
                update();
            }

            updateAfterCinematicTimeLineUpdate();
        }
    }

    /**
     * For each axis only "true" or "false", in any letter case, changes the flag; other values
     * leave it unchanged, and a missing key sets false.
     */
    public void setSpawnPosition(MapObjectData entityMapInfo) {
        String spawnAtPlayerX = (String) entityMapInfo.attributes.getOrDefault("spawnAtPlayerX", null);
        if (spawnAtPlayerX == null)
            SpawnAtPlayerX = false;
        else if (spawnAtPlayerX.equalsIgnoreCase("true"))
            SpawnAtPlayerX = true;
        else if (spawnAtPlayerX.equalsIgnoreCase("false"))
            SpawnAtPlayerX = false;

        String spawnAtPlayerY = (String) entityMapInfo.attributes.getOrDefault("spawnAtPlayerY", null);
        if (spawnAtPlayerY == null)
            SpawnAtPlayerY = false;
        else if (spawnAtPlayerY.equalsIgnoreCase("true"))
            SpawnAtPlayerY = true;
        else if (spawnAtPlayerY.equalsIgnoreCase("false"))
            SpawnAtPlayerY = false;
    }


    /**
     * When following is on, the lerp factor comes from "followPlayerXLerp" and falls back to 0.5
     * when missing or not a number.
     */
    public void setFollowPlayerX(MapObjectData entityMapInfo) {
        String followPlayerX = (String) entityMapInfo.attributes.getOrDefault("followPlayerX", null);
        if (followPlayerX == null)
            FollowPlayerX = false;
        else if (followPlayerX.equalsIgnoreCase("true")) {
            FollowPlayerX = true;
            followPlayerX = (String) entityMapInfo.attributes.getOrDefault("followPlayerXLerp", null);
            if (followPlayerX != null) {
                try {
                    FollowPlayerXLerp = Float.parseFloat(followPlayerX);
                } catch (NumberFormatException n) {
                    if (GameConfigManager.debugLogging) n.printStackTrace();
                    FollowPlayerXLerp = 0.5f;
                }
            } else {
                FollowPlayerXLerp = 0.5f;
            }
        } else if (followPlayerX.equalsIgnoreCase("false")) {
            FollowPlayerX = false;
        }
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getLeftWithParallax() {
        return left;
    }

    public float getTopWithParallax() {
        return top;
    }

    public float getRightWithParallax() {
        return right;
    }

    public void giveHealthBar(String effectName, Bone bone) {
        healthBar = new EnemyHealthBar(this, effectName, this.position, bone);
    }

    /**
     * Any other active cinematic is deactivated first. The new sequence must have been added with
     * addCinematicData under this cinematic's UID, or start() is called on null.
     */
    public final void onCinematicStarted(Cinematic current) {

        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.definition.UID != current.UID) {
            DebugManager.log("Deactivating Cinematic: " + currentEntityTimeLineManager.definition + " in  " + this + " because of: " + current.name);
            currentEntityTimeLineManager.definition.deactivateCinematic();
        }

        currentEntityTimeLineManager = (CinematicSequence) this.entityTimeLineManagerCollection.get(current.getUID());
        isCinematicPlaying = true;
        currentEntityTimeLineManager.start();
        onCinematicStartEvent(current);
    }

    /**
     * Only the cinematic now playing ends the state, so an older cinematic finishing late does not
     * stop a newer one.
     */
    public final void onCinematicFinished(Cinematic current) {
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.definition.UID == current.UID) {
            currentEntityTimeLineManager = null;
            isCinematicPlaying = false;
            onCinematicFinishEvent(current);
        }
    }

    /**
     * The sequence is reversed only while playing; the subclass hook is called either way.
     */
    public final void onCinematicReversed(Cinematic cinematic) {
        if (isCinematicPlaying)
            currentEntityTimeLineManager.reverse();
        cinematicReversed(cinematic);
    }

    /**
     * Handles the path, health bar and tree commands here; any other command goes to
     * onSwitchEvent, which in the base class only logs.
     */
    public final void entitySwitchEvent(Switch_v2 s, String command, String value) {
        switch (command){
            case "changePath":
                MovementPath.attachNamed(this, value, -1);
                break;
            case "changeDirection":
                pathWay.steer(value);
                break;
            case "changePathType":
                switch (value){
                    case "loop":
                        changePathType(0);
                        break;
                    case "once":
                        changePathType(2);
                        break;
                    case "pingPong":
                        changePathType(1);
                        break;
                    // Any value other than loop, once or pingPong also selects ping-pong (1).
                    default:
                        changePathType(1);
                        break;
                }
                break;
            case "hpBarVisible":
                switch (value) {
                    // Only "true" acts, and only on a bar that is not ATTACHED; other values do
                    // nothing.
                    case "true" -> {
                        if (healthBar != null && healthBar.state != GameConstants.HealthBarState.ATTACHED)
                            stashHealthBar();
                    }
                }
                break;
            case "setChild":
                addChild((GameEntity) LevelManager.namedEntities.get(value));
                break;
            case "setParent":
                GameEntity entity = (GameEntity) LevelManager.namedEntities.get(value);
                entity.addChild(this);
                break;
            case "breakFromParent":
                breakFromParent();
                break;
            default:
                onSwitchEvent(s, command, value);
        }
    }

    public final void entitySwitchEvent(Switch_v2 s, String command, float value) {
        if (command.equalsIgnoreCase("positionX")) {
            position.x = value;
        } else if (command.equalsIgnoreCase("positionY")) {
            // The switch value is negated for y, so a value of 120 sets position.y to -120.
            position.y = -value;
        } else if (command.equalsIgnoreCase("reset")) {
            // A reset value of -999 returns before onSwitchEvent, so that call does nothing at
            // all.
            if (value == -999)
                return;
            reset();
        } else if (command.equalsIgnoreCase("HP")) {
            setHPFromSwitch(value);
        }

        // Every other command, and every one handled above, is still passed to onSwitchEvent.
        this.onSwitchEvent(s, command, value);
    }

    @Override
    public void animationInterruptedOfSkeleton(int index, int force) {


    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + name + "]";
    }

    /**
     * Zeroes the transform state and clears removal. When stored map data exists, it is copied
     * back into entityMapInfo and the constructor's settings are rebuilt from it. The entity then
     * reattaches to its map-named parent.
     */
    public void resetEntityVariables(){
        position.setZero();
        velocity.setZero();
        damageTakenMultiplier = 1;

        setUpScale.set(1,1, 1);
        setUpRotation.setZero();
        tintColor.set(1, 1, 1, 1);
        setRemove(false);
        if(storedEntityMapInfo != null) {
            // entityMapInfo must be non-null whenever storedEntityMapInfo is, since copyFrom is
            // called on it.
            entityMapInfo.copyFrom(storedEntityMapInfo);
            // Runs after the copy so the draw order uses the restored z position.
            initDrawOrder();
            name = storedEntityMapInfo.name;
            setPosition(storedEntityMapInfo.position);
            rotation = storedEntityMapInfo.rotation[2];
            setScale(storedEntityMapInfo.scale[0], storedEntityMapInfo.scale[1]);
            tintColor.set(storedEntityMapInfo.tintColor[0], storedEntityMapInfo.tintColor[1], storedEntityMapInfo.tintColor[2], storedEntityMapInfo.tintColor[3]);

            setParentName(storedEntityMapInfo.attributes);
            healthBar = getHealthBar(storedEntityMapInfo);
            readPathTypeFromMap(storedEntityMapInfo);

            setVolumeAttribute(storedEntityMapInfo);

            setCinematicUpdateType(storedEntityMapInfo);

           // Boolean.parseBoolean matches the constructor's case-insensitive test, so both read
           // "TRUE" the same way.
           isGUIEntity = storedEntityMapInfo.properties != null && Boolean.parseBoolean((String)storedEntityMapInfo.properties.getOrDefault("isGUIEntity", "false"));
            movementSpeed = Float.parseFloat((String) storedEntityMapInfo.attributes.getOrDefault("speed", "0"));
        }
        // Attach to parent

        reattachToParent();
    }

    /**
     * A missing "maxVolume" keeps the current value; "useVolumeScaling" defaults to true and
     * becomes false for any value other than "true".
     */
    public void setVolumeAttribute(MapObjectData entityMapInfo) {
        maxVolume = entityMapInfo.attributes.containsKey("maxVolume") ? Float.parseFloat((String) entityMapInfo.attributes.get("maxVolume")) : maxVolume;
        useVolumeScaling = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("useVolumeScaling", "true"));
    }
}
