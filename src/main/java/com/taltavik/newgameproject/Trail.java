/*
 * Emits pooled particle trails: each Trail is an emitter that moves on its own or follows a Spine
 * bone, spawning short sprite animations behind it at a timed interval. Templates are read once
 * from JSON into a table keyed by hashed name. createMultiTrail and createSingleTrail draw random
 * values from a template's min–max ranges and pass them to createTrail, which takes a Trail from
 * the shared pool, configures it, calls initialize and adds it to the level. Each update moves the
 * emitter, fills the next free particle slot on a timer tick and advances running animations,
 * while each slot's completion callback frees that slot again. Once emission has stopped and every
 * slot is free, the trail asks for removal, and onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject;

import app.core.ObjectMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpriteAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

import app.debug.DebugManager;
import app.core.ObjectList;
import app.core.PlatformService;

public class Trail extends AnimatedGameObject {

    //----- Static Variables --------
    public static ObjectPool pool ;
    public static final int    DEFAULT_ANIMATION_TIME  = 300;
    public static final float  DEFAULT_INTERVAL        = 0.01f;
    public static final float  DEFAULT_GRAVITY         = 1.5f;
    public static final int    DEFAULT_MAX_VELOCITY_Y  = 500;
    public static final int    DEFAULT_NO_OF_PARTICLES = 40;
    /**
     * Maps the hashed template name to its TrailData; it stays null until loadTrailJsonTable finds
     * the file.
     */
    public static ObjectMap trailJsonDataTable ;

    //------- General Variables  -------------
    private GameEntity         caller ;
    public  int                animationTime ;
    private int                noOfParticles ;
    /**
     * Drives emission: each tick may spawn one particle, and a stopped timer is the first
     * condition for removing the trail.
     */
    private CountdownTimer timer ;
    private float              spawnInterval;
    private int state ;
    /**
     * Ring index of the next slot to fill; it advances only when that slot was free.
     */
    private int latestIndex ;
    private  boolean moveWithBone ;
    private Bone bone ;
    private SpriteAnimation[] frameAnimations ;
    private Vector22 positions[] ;
    /**
     * Per-slot flags, where true means the slot's animation is done and the slot can be reused.
     * All three slot arrays have length noOfParticles.
     */
    private boolean isComplete[] ;

    public Trail() {
        super(360);
        // Every construction calls the loader, but the loader returns at once after the first
        // successful load.
        loadTrailJsonTable("jsonFiles/trailTemplates.json");

        timer = new CountdownTimer(DEFAULT_INTERVAL);
    }

    public static void deallocateVFXPool() {
        pool = null;
    }

    /**
     * Deallocates every non-null trail in every pool list, then disposes the pool and drops the
     * template table, so the next loadTrailJsonTable reads the file again.
     */
    public static void _deallocateStatic(){
        if(pool!=null){
            Object[]vals = pool.pools.values();
            for(int i=0;i<pool.pools.size();i++){
                ObjectList list = (ObjectList) vals[i];
                for(int j=0;j<list.size();j++){
                    if(((ObjectList) vals[i]).get(j) != null){
                        Trail trail = (Trail) list.get(j);
                        trail._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
        trailJsonDataTable = null;
    }
    /**
     * The result becomes the animation index of each particle: a file value of exactly "trail"
     * gives 1, and anything else gives 0.
     */
    public static int getState(String file) {
        int state = 0;

        if (file.equals("trail")) {
            state = 1;
        }

        return state;
    }

    public static boolean[] getCompleteFlags(Trail object){
        return object.isComplete;
    }

    /**
     * Fills the shared pool with 25 trails. Errors are logged, with a stack trace only when debug
     * logging is on. While the pool is null, createTrail returns null.
     */
    public static void initTrailPool(){
        try{
            pool = new ObjectPool();
            pool.populate(Trail.class, 25);
        }catch (Exception e){
            DebugManager.log("Error creating Trail Pool");
            if(GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the table only once. A leading slash is dropped so the path resolves as an internal
     * asset, and a missing file leaves the table null so a later call tries again.
     */
    public static void loadTrailJsonTable(String fileLoc) {
        if (trailJsonDataTable != null) {
            return;
        }

        String path = fileLoc.startsWith("/") ? fileLoc.substring(1) : fileLoc;
        FileHandle f = Gdx.files.internal(path);
        if (!f.exists()) {
            return;
        }

        trailJsonDataTable = new ObjectMap();
        JsonValue jsonReader = new JsonReader().parse(f);

        // Each top-level entry is one template named by its key. Every field except file and
        // additive is a min–max pair read as strings and parsed, so a missing field or non-numeric
        // text throws and stops the load with the table only partly filled.
        for (int i = 0; i < jsonReader.size; i++){
            TrailData trailData = new TrailData();
            JsonValue entry = jsonReader.get(i);
            String name = entry.name ;

            int state = getState(entry.get("file").asString());
            boolean isAdditive = Boolean.parseBoolean(entry.get("additive").asString());
            float intervalMin = Float.parseFloat(entry.get("interval").get("min").asString());
            float intervalMax = Float.parseFloat(entry.get("interval").get("max").asString());
            float gravityMin = Float.parseFloat(entry.get("gravity").get("min").asString());
            float gravityMax = Float.parseFloat(entry.get("gravity").get("max").asString());
            float maxVelocityMin = Float.parseFloat(entry.get("maxVelocity").get("min").asString());
            float maxVelocityMax = Float.parseFloat(entry.get("maxVelocity").get("max").asString());
            int noOfTrailsMin = Integer.parseInt(entry.get("noOfTrails").get("min").asString());
            int noOfTrailsMax = Integer.parseInt(entry.get("noOfTrails").get("max").asString());
            float horizontalSpeedMin = Float.parseFloat(entry.get("horizontalSpeed").get("min").asString());
            float horizontalSpeedMax = Float.parseFloat(entry.get("horizontalSpeed").get("max").asString());
            float upwardVelocityMin = Float.parseFloat(entry.get("upwardVelocity").get("min").asString());
            float upwardVelocityMax = Float.parseFloat(entry.get("upwardVelocity").get("max").asString());
            float scaleMin = Float.parseFloat(entry.get("scale").get("min").asString());
            float scaleMax = Float.parseFloat(entry.get("scale").get("max").asString());
            int noOfParticlesMin = Integer.parseInt(entry.get("noOfParticles").get("min").asString());
            int noOfParticlesMax = Integer.parseInt(entry.get("noOfParticles").get("max").asString());
            int animationTimeMin = Integer.parseInt(entry.get("animationTime").get("min").asString());
            int animationTimeMax = Integer.parseInt(entry.get("animationTime").get("max").asString());

            trailData.state = state;
            trailData.intervalMin = intervalMin;
            trailData.intervalMax = intervalMax;
            trailData.gravityMin = gravityMin;
            trailData.gravityMax = gravityMax;
            trailData.maxVelocityMin = maxVelocityMin;
            trailData.maxVelocityMax = maxVelocityMax;
            trailData.noOfTrailsMin = noOfTrailsMin;
            trailData.noOfTrailsMax = noOfTrailsMax;
            trailData.horizontalSpeedMin = horizontalSpeedMin;
            trailData.horizontalSpeedMax = horizontalSpeedMax;
            trailData.upwardVelocityMin = upwardVelocityMin;
            trailData.upwardVelocityMax = upwardVelocityMax;
            trailData.scaleMin = scaleMin;
            trailData.scaleMax = scaleMax;
            trailData.additive = isAdditive;
            trailData.noOfParticlesMin = noOfParticlesMin;
            trailData.noOfParticlesMax = noOfParticlesMax;
            trailData.animationTimeMin = animationTimeMin;
            trailData.animationTimeMax = animationTimeMax;

            int nameHash = PlatformService.hashString(name);
            trailJsonDataTable.put(nameHash, trailData);
        }
    }

    public static void createMultiTrail(TrailData trailData, float startX, float startY, boolean moveWithBone, Bone bone, GameEntity caller) {
        // The trail count is drawn with an upper bound one past noOfTrailsMax, and each trail then
        // draws its own random values.
        int noOfTrails = PlatformService.randomIntInRange(trailData.noOfTrailsMin, (trailData.noOfTrailsMax+1));
        for (int i = 0; i < noOfTrails; i++) {
            createSingleTrail(trailData, startX, startY, moveWithBone, bone, caller);
        }
    }

    public static Trail createSingleTrail(TrailData trailData, float startX, float startY, boolean moveWithBone, Bone bone, GameEntity caller) {
        float minHorSpeed = trailData.horizontalSpeedMin;
        float maxHorSpeed = trailData.horizontalSpeedMax;
        float minVerSpeed = trailData.upwardVelocityMin;
        float maxVerSpeed = trailData.upwardVelocityMax;
        float minScale = trailData.scaleMin;
        float maxScale = trailData.scaleMax;
        float minSpawnInterval = trailData.intervalMin;
        float maxSpawnInterval = trailData.intervalMax;
        float minGravity = trailData.gravityMin;
        float maxGravity = trailData.gravityMax;
        float minYSpeedMax = trailData.maxVelocityMin;
        float maxYSpeedMax = trailData.maxVelocityMax;
        int minParticleNumbers = trailData.noOfParticlesMin;
        int maxParticleNumbers = trailData.noOfParticlesMax;
        int minParticleAnimTime = trailData.animationTimeMin;
        int maxParticleAnimTime = trailData.animationTimeMax;

        float xSpeed = PlatformService.randomFloat(minHorSpeed, maxHorSpeed);
        // The upward speed is negated, so launching upward is stored as a negative y velocity; for
        // example, an upward speed of 12 becomes -12.
        float ySpeed = -(PlatformService.randomFloat(minVerSpeed, maxVerSpeed));
        float scale = PlatformService.randomFloat(minScale, maxScale);
        float particleSpawnInterval = PlatformService.randomFloat(minSpawnInterval, maxSpawnInterval);
        float particleGravity = PlatformService.randomFloat(minGravity, maxGravity);
        float particleYSpeedMax = PlatformService.randomFloat(minYSpeedMax, maxYSpeedMax);
        int particleNumbers = PlatformService.randomIntInRange(minParticleNumbers, maxParticleNumbers+1);
        int particleAnimTime = PlatformService.randomIntInRange(minParticleAnimTime, maxParticleAnimTime+1);

        Trail trail = Trail.createTrail(trailData.state, particleNumbers, startX, startY, xSpeed, ySpeed, particleGravity, particleYSpeedMax, particleSpawnInterval, particleAnimTime, moveWithBone, scale, bone, caller);
        if(trail !=null) {
            // Skipped when the pool supplied no trail.
            trail.isAdditiveAnim = trailData.additive;
        }
        return trail;
    }

    public static Trail createTrail(int state, int noOfParticles, float startX, float startY, boolean moveWithBone, float scale, Bone bone, GameEntity caller) {
            // Uses a random horizontal speed between 3 and 7, a random y speed between -10 and
            // -17, and the class defaults for everything else.
            return createTrail(state,noOfParticles, startX, startY, PlatformService.randomFloat(3, 7), PlatformService.randomFloat(-10,-17), DEFAULT_GRAVITY, DEFAULT_MAX_VELOCITY_Y, DEFAULT_INTERVAL, DEFAULT_ANIMATION_TIME, moveWithBone, scale, bone, caller);
    }

    public static Trail createTrail(int state, int noOfParticles, float startX, float startY, float velocityX, float velocityY, float gravity, float maxVelocityY, float spawnInterval, int animationTime, boolean moveWithBone, float scale, Bone bone, GameEntity caller) {
        if(pool == null){
            return null;
        }
        // Returns null, after logging, when the pool has no trail to give.
        Trail trail = (Trail)pool.obtain(Trail.class) ;
        if(trail == null){
            DebugManager.log("Trail Pool Empty");
            return null;
        }
        trail.animationTime = animationTime;
        trail.noOfParticles = noOfParticles;
        trail.state = state ;
        trail.caller = caller;
        trail.moveWithBone = moveWithBone;
        trail.bone = bone ;
        trail.position.set(startX, startY);
        // A random sign of 1 or -1 mirrors the horizontal motion, so trails launched from one spot
        // spread both ways.
        trail.movingDirection = PlatformService.randomBoolean() == true?1:-1;

        trail.spawnInterval = spawnInterval;

        trail.gravity = gravity;
        trail.maxVelocityY = maxVelocityY;
        trail.velocity.set(velocityX,velocityY);

        trail.setScale(scale);
        // initialize must run after noOfParticles, animationTime, spawnInterval and caller are
        // set, because it sizes the slot arrays and the timer from them.
        trail.initialize();

        trail.gameObject = null;
        // Clears the removal flag that update set on a reused trail during its last run, so the
        // trail is not dropped again right after being added.
        trail.setRemove(false);
        LevelManager.getInstance().addEntity(trail);
        return trail;
    }

    public void initialize() {

        // Rebuilds the slot arrays every time, so a reused trail can take a different particle
        // count.
        setUpArrays();
        timer.setDuration(spawnInterval);
        timer.start(true);
        latestIndex = 0;

        // The trail takes the caller's draw order so it layers with whatever emitted it.
        if(caller != null){
            this.drawOrder=caller.drawOrder;
        }
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        // Additive trails are not painted here but handed to DrawOrderObject; all other trails
        // paint their frames directly.
        if(isAdditiveAnim) DrawOrderObject.addBehind(1, this);
        else paintFrames(polygonSpriteBatch, point);
    }

    private void paintFrames(PolygonSpriteBatch batch, Vector22 camera) {
        for(int i=0;i<frameAnimations.length;i++){
            if(!isComplete[i]){
                SpriteAnimation animation = frameAnimations[i];
                // Each busy particle is drawn centred on the emitter position it was spawned at,
                // scaled about its centre by the trail's scale.
                Bitmap.drawFrameScaled(batch, animation.frames[animation.currentAnimation][animation.trackIndex], positions[i].x - animation.getWidth()/2, positions[i].y - animation.getHeight()/2, animation.getWidth()/2, animation.getHeight()/2, 0, this.getScaleX(), this.getScaleY(), camera);
            }
        }

        if (DebugManager.topLevelDebug) Bitmap.drawDotAtCamera(batch, position.x, position.y , camera);
    }

    public void paintAdditiveDirect(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        // Keeps the source blend factor and sets the destination factor to 1 (GL_ONE), so particle
        // colour is added onto what lies behind.
        polygonSpriteBatch.setBlendFunction(polygonSpriteBatch.getBlendSrcFunc(), 1);
        paintFrames(polygonSpriteBatch, point);
    }

    @Override
    public void animationStateComplete(int track) {

    }

    @Override
    public void animationEvent(int track, float time, String eventName) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect objRect) {
        return true;
    }

    public void setSpawnInterval(float timeInSeconds){
        timer.setDuration(timeInSeconds);
        timer.start(true);
    }

    /**
     * Stopping the timer ends spawning; the trail is removed only after the particles already
     * running have finished.
     */
    public void stopEmission(){
        timer.stop();
    }

    @Override
    public void update() {
        boolean allComplete = true ;
        // Removal is checked only after emission has stopped; while any slot is still animating,
        // the trail keeps updating.
        if(!timer.isRunning()){
            for(int i=0;i<isComplete.length;i++){
                if(!isComplete[i]) allComplete = false;
            }
            if(allComplete){
                setRemove(true);
                return;
            }
        }

        // Emission stops once the emitter has left the paint rect while its y velocity is
        // positive, the sign opposite to the negated launch speed.
        if (!isPositionInsideRect(LevelManager.paintRect) && this.velocity.y > 0) {
            stopEmission();
        }
        // A trail bound to a bone copies the bone's world position on each update and ignores its
        // own velocity.
        if(moveWithBone){
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        else {
            position.x += velocity.x * movingDirection;
            // Horizontal speed drops by 0.01 per update and never goes below 0; a speed of 5
            // reaches 0 after about 500 updates.
            velocity.x -= 0.01f;
            velocity.x = velocity.x <= 0 ? 0 :velocity.x ;
            ObjectUpdater.update(this);
        }

        // At most one particle spawns per tick. If the slot at latestIndex is still busy, that
        // tick is lost and the index waits; with 3 slots all busy, nothing spawns until slot 0
        // finishes.
        if(timer.tick()) {
            if(isComplete[latestIndex]) {
                isComplete[latestIndex] = false;
                // The particle keeps the emitter's position at spawn time and does not follow the
                // emitter's later movement.
                positions[latestIndex].set(position);
                frameAnimations[latestIndex].setAnimation(state, true, 1);
                latestIndex++ ;
                if(latestIndex == frameAnimations.length){
                    latestIndex = 0 ;
                }
            }
        }

        // Only busy slots advance; when a slot's animation finishes, its owner's callback frees
        // that slot.
        for(int i=0;i<frameAnimations.length;i++){
            if(!isComplete[i]) {
                frameAnimations[i].updatePosition();
            }
        }
    }

    public void delayedUpdate() {

    }

    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject gameObject) {
        return false;
    }

    private void setUpArrays() {
        frameAnimations = new SpriteAnimation[this.noOfParticles];
        for(int i=0;i<frameAnimations.length;i++){
            // The loop index is copied into a final local so the anonymous owner below can capture
            // it.
            final int b = i;
            // each particle's animation marks its slot free again when it completes
            frameAnimations[i] = new SpriteAnimation(new AnimatedGameObject(-1){
                public int index ;
                { index = b; }
                @Override
                public void animationStateComplete(int track) {
                    isComplete[b] = true;
                }

                @Override
                public void animationEvent(int track, float time, String eventName) {

                }
                @Override
                public void animationEventOfSkeleton(int track, float time, String eventName) {

                }
                @Override
                public void animationStateCompleteOfSkeleton(int track) {

                }

                @Override
                public void delayedUpdate() {

                }

                @Override
                public boolean onCollision(AnimatedGameObject gameObject) {
                    return false;
                }

                @Override
                public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {

                }

                @Override
                public void resetGameObject() {

                }

                @Override
                public void update() {

                }
            });
            frameAnimations[i].setFrames(AnimationIds.trailFrames,animationTime);
            frameAnimations[i].setFrames(AnimationIds.trailArmFrames,animationTime);
        }

        positions = new Vector22[this.noOfParticles];
        for(int i=0;i<positions.length;i++){
            positions[i] = new Vector22();
        }

        // All slots start free, so the first ticks fill slots 0, 1, 2 and onward in order.
        isComplete = new boolean[this.noOfParticles];
        for(int i =0 ; i< isComplete.length;i++){
            isComplete[i] = true;
        }
    }
}
