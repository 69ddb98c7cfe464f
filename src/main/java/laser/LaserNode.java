/*
 * Implements an enemy node that is linked with other nodes through its belongsTo attribute and
 * forms the ends of a laser beam. The node listing ids in belongsTo becomes the master. In
 * onCreatedAllObjects, linkSlaves sets each listed node's masterNode, gives that node a LaserBeam
 * and starts its trigger timer. Each frame, the node holding the beam reshapes the beam collider
 * between the two positions and turns it on and off with triggerTimer and laserDurationTimer,
 * unless a switch event has set isSwitchedOff. Stats come from map attributes, with the shared CSV
 * config as fallback, and destroying either end removes its partners and the beam.
 */
package laser;

import app.debug.GameLog;
import app.enemies.Drawer;
import app.enemies.EnemyBase;

import cinematic.Cinematic;

import collision.CompositeCollider;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameConstants.AnimIds;
import com.taltavik.newgameproject.LaserBeam;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.VFXData;

public class LaserNode extends EnemyBase {

    public boolean isAwake;
    /**
     * Set by linkSlaves on a listed node. A node with a masterNode owns the beam and runs the
     * timers.
     */
    public LaserNode masterNode; // belongsTo
    /**
     * Created in linkSlaves and stored on the listed node, the one whose masterNode is set.
     */
    public LaserBeam slaveLaser;    // This is the beam this node masters
    /**
     * Set on the master in linkSlaves. With several belongsTo ids, it keeps the last node
     * successfully linked.
     */
    public LaserNode slaveNode;    // Node linked to this one
    public AdditiveVFX loopVFX;
    public VFXData explosionEffects;
    public String laserAnim;

    public boolean isDisposed = false;

    public Bone aimBone;

    /**
     * Shared config, loaded once by loadConfig and released by _deallocateStatic.
     */
    public static EnemyConfig nodeConfig;

    /**
     * Once true, the timer cycle in updateMovement no longer toggles the beam. Only the
     * constructor sets it to false.
     */
    public boolean isSwitchedOff; // For Switches
    /**
     * Set by explode, and stops path following in updateMovement.
     */
    public boolean isExploded = false;


    //attributes
    public CountdownTimer triggerTimer;
    public CountdownTimer laserDurationTimer;

    /**
     * Read in readConfig, where both values are parsed as integers and stored as floats.
     */
    public float triggerTimerValue;
    public float laserDuration;

    public boolean isAnimated = true;
    public boolean isVisible = true;

    public LaserNode(MapObjectData mapObjectData) {
        super(337, mapObjectData);
        // The node is not targetable during setup and becomes targetable at the end of the
        // constructor.
        targetable = false;


        AnimationIds.loadLaserNode();

        animation = new SpineAnimation(this, AnimationIds.laserNodeAnim);
        // The config must be loaded before readConfig, which falls back to nodeConfig for every
        // missing attribute.
        loadConfig();
        readConfig();
        animation.setAnimation(AnimIds.idle, false, -1);
        // The composite collider is built from the spine skeleton, so the animation must exist
        // first.
        collision = new CompositeCollider(animation.renderer.skeleton, this);
        collision.setAnimationName("enemyLayer");
        currentHP = maxHP;



        // Timers are built from the values readConfig just set. Moving these lines above
        // readConfig would build them from zero.
        triggerTimer = new CountdownTimer(triggerTimerValue);
        laserDurationTimer = new CountdownTimer(laserDuration);

        rotation= GeometryUtils.normalizeAngle(rotation);

        // Looks up the bone named B. _deallocateClass clears the reference.
        aimBone =animation.renderer.skeleton.findBone("B");

        isSwitchedOff = false;
        targetable = true;

    }


    public static void loadConfig() {
        // Lazy and shared across nodes: only the first node built reads the CSV.
        if (nodeConfig != null) {
            return;
        }
        nodeConfig = new EnemyConfig("Configs/GameObjects/laserNode.csv");

    }

    public static void _deallocateStatic() {
        // Disposes the shared config, so the next loadConfig reads it again.
        if (nodeConfig != null) {
            nodeConfig.dispose();
        }
        nodeConfig = null;
    }

    public static void _initStatic() {
        // Drops the reference without disposing it.
        nodeConfig = null;
    }

    private void readConfig() {


        // Each stat prefers the map attribute and falls back to the config. For example, an HP
        // attribute of "250" gives maxHP 250 whatever the config says.
        maxHP = entityMapInfo.attributes.containsKey("HP") ? Float.parseFloat((String) entityMapInfo.attributes.get("HP")) : nodeConfig.hp;
        damage = entityMapInfo.attributes.containsKey("damage") ? Float.parseFloat((String) entityMapInfo.attributes.get("damage")) : nodeConfig.damage;
        movementSpeed = entityMapInfo.attributes.containsKey("movespeed") ? Float.parseFloat((String) entityMapInfo.attributes.get("movespeed")) : nodeConfig.speed;
        // For these four keys the source map is chosen first and the key is read from it.
        // Boolean.parseBoolean gives true only for "true", ignoring case, and false for anything
        // else.
        isVisible = Boolean.parseBoolean((String) (entityMapInfo.attributes.containsKey("isVisible") ? entityMapInfo.attributes : nodeConfig.config).get("isVisible"));
        // Timer values must be whole numbers, because Integer.parseInt throws on a value such as
        // "1.5".
        triggerTimerValue = Integer.parseInt((String) ( entityMapInfo.attributes.containsKey("triggerTimer") ? entityMapInfo.attributes : nodeConfig.config).get("triggerTimer"));
        laserDuration = Integer.parseInt((String) (entityMapInfo.attributes.containsKey("laserDurationTimer") ? entityMapInfo.attributes : nodeConfig.config).get("laserDurationTimer"));
        isAnimated = Boolean.parseBoolean((String) (entityMapInfo.attributes.containsKey("isAnimated") ? entityMapInfo.attributes : nodeConfig.config).get("isAnimated"));
        // Only these two keys fall back to a hard-coded default when the config lacks them.
        explosionEffects= VFXData.parseSpec((String) (entityMapInfo.attributes.containsKey("explosionVFX") ? entityMapInfo.attributes.get("explosionVFX") : nodeConfig.config.getOrDefault("explosionVFX", "inAirExplosionBIG")));
        laserAnim = (String) (entityMapInfo.attributes.containsKey("laserAnim") ? entityMapInfo.attributes.get("laserAnim") : nodeConfig.config.getOrDefault("laserAnim", "default"));

    }


    @Override
    public void animationEvent(int trackIndex, float time, String string) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect arg0) {
        return super.areObjectBoundsInsideRect(arg0);
    }

    @Override
    public void onAwake() {
        // The flag is set before the base class handles waking.
        isAwake = true;
        super.onAwake();
    }

    @Override
    public void onCinematicEvent(String eventName, String[] eventValue, Cinematic cineMatic) {
        // Cinematic events act only on a node that holds a beam. Other nodes ignore them.
        if (eventName.equals("activate")){
            if(slaveLaser!=null){
                slaveLaser.setActive(true);
            }
        }else if (eventName.equals("deactivate")){
            if(slaveLaser!=null){
                slaveLaser.setActive(false);
            }
        }
    }

    @Override
    public void onCollisionExtra(AnimatedGameObject obj) {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Only nodes with a belongsTo attribute link partners. This runs once all objects exist,
        // so the named ids can be looked up.
        if (entityMapInfo.attributes.get("belongsTo")!=null){
            linkSlaves();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyNodes();
    }
    @Override
    public void onFrameEvent(int arg0) {

    }

    /**
     *  Switch target events
     */
    @Override
    public void onSwitchEvent(Switch_v2 switchV2, String eventName, float eventData) {
        // Both branches set isSwitchedOff, so any activate event freezes the timer cycle.
        // eventData 1 turns the beam on, and any other value turns it off.
        if (eventName.equals("activate")) {//sets switch off state
           if (eventData==1){
               isSwitchedOff=true;
               if (slaveLaser!=null){
                   slaveLaser.setActive(true);
               }
           }else{
               isSwitchedOff=true;
               if (slaveLaser!=null){
                   slaveLaser.setActive(false);
               }
           }
        } else if (eventName.equals("movespeed")) {
            movementSpeed = eventData;
        }else if (eventName.equals("destroy")) {
         destroyNodes();
        }
    }
    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 cameraPointer) {
            // isVisible hides only the body. The collider is still drawn.
            if (isVisible) {
                Drawer.draw(this, spriteBatch, cameraPointer);
            }

        collision.draw(spriteBatch, cameraPointer);
    }

    @Override
    public void applyDamage(GameEntity dealer, float damage) {
       // A node whose beam is off ignores damage, while nodes with no beam always take it. At HP
       // 10, a hit for 4 leaves 6, and a third such hit reaches -2 and removes the node.
       if(slaveLaser!=null && !slaveLaser.isActive()){
           return;
       }
       onHitFlash(dealer);
       currentHP -= damage;
       if(currentHP <= 0){
           setRemove(true);
       }

    }

    @Override
    public void onPlayerCollision(AnimatedGameObject obj) {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Here the parent bone is followed unconditionally, whereas updateMovement skips it while
        // a cinematic is playing.
        if(parentBone!=null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if(masterNode!=null) {
            // Update the beam between the nodes
            updateAim();
            // Rotation is the angle between this node and its master minus 90, as in
            // updateMovement.
            rotation=(float) GeometryUtils.negatedAngleBetween(position,masterNode.position)-90;
        }
        updateFlashTimers();
        animation.updatePosition();
        collision.updateFromLinkedBody();
        super.updateAfterCinematicTimeLineUpdate();
    }

    @Override
    public void updateFromParent(float dx, float dy, float parentRotation, float parentSin, float parentCos) {
        saveOldParameters();

        position.x += dx;
        position.y += dy;

        // Position is first shifted by the parent's delta and then rotated about the parent's
        // position using the given sine and cosine. Adding lx minus position.x sets position.x to
        // lx, and likewise for y.
        float lx = GeometryUtils.affineX(parent.position.x, parent.position.y, this.position.x, this.position.y, parentSin, parentCos);
        float ly = GeometryUtils.affineY(parent.position.x, parent.position.y, this.position.x, this.position.y, parentSin, parentCos);

        position.x += (lx - position.x);
        position.y += (ly - position.y);

        // The spatial grid is updated only when a level manager exists and gameObject is set.
        if (LevelManager.getInstance() != null && gameObject != null) {
            LevelManager.getInstance().spatialGrid.updateEntityCells(this);
        }
        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void updateMovement() {

        // The skeleton root is rescaled every frame so the spine pose matches the entity's scale.
        animation.renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());



        // Follow the parent bone
        if (parentBone != null && !isCinematicPlaying) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        // Exploded nodes stop following their path.
        if(!isExploded && pathWay!=null) {
           followPath();
        }

        // A master takes its slave's rotation plus 180. A node without a slaveNode derives its
        // rotation from masterNode, which this branch reads directly.
        if (slaveNode!=null){
            rotation=slaveNode.rotation+180;
        }else{
            rotation=(float) GeometryUtils.negatedAngleBetween(position,masterNode.position)-90;
        }


        if (masterNode != null) {
            // Update the beam between the nodes
            updateAim();

            // Trigger Logic
            if (triggerTimer.advance(deltaTime)) {
                // When triggerTimer.advance returns true and no switch has taken over, the beam
                // turns on, the duration timer restarts and the trigger timer stops.
                if (!isSwitchedOff) {

                    if (isAnimated) {
                        animation.setAnimation(AnimIds.on, true, -1);
                    } else {
                        animation.setAnimation(AnimIds.idle, true, -1);
                    }

                    slaveLaser.setActive(true);
                    laserDurationTimer.restart();
                    triggerTimer.stop();
                }
            }

            // Stop Logic (Duration)
            if (laserDurationTimer.advance(deltaTime)) {
                // When the duration ends, the beam turns off and the trigger timer restarts,
                // closing the cycle. With triggerTimer 3 and laserDurationTimer 2, the beam is off
                // for 3 and then on for 2, repeating.
                if (!isSwitchedOff) {
                    if (loopVFX != null) {
                        loopVFX.animation.setSpeed(1);
                    }
                    if (isAnimated) {
                        animation.setAnimation(AnimIds.off, true, -1);
                    } else {
                        animation.setAnimation(AnimIds.idle, true, -1);
                    }

                    slaveLaser.setActive(false);
                    laserDurationTimer.stop();

                    triggerTimer.restart();
                }
            }

        }
        // Animation and collider are refreshed after all of this frame's position and rotation
        // changes.
        animation.updatePosition();
        collision.updateFromLinkedBody();

    }


    public final void destroyNodes(){

        // explode removes this node's own beam before any partner is removed.
        explode();
        // Destroying one node also removes its partners (each slave its belongsTo lists), so a
        // beam never outlives either end.
        if (masterNode!=null){
            masterNode.setRemove(true);
        }
        if (slaveNode!=null){
            // Only listed nodes still linked to this master are removed. A listed node claimed by
            // another master is left alone.
            for (String id : GeometryUtils.splitByRegex((String) entityMapInfo.attributes.get("belongsTo"), ",")) {
                LaserNode slave = (LaserNode) LevelManager.namedEntities.get(id);
                if (slave.masterNode == this) slave.setRemove(true);
            }
        }
    }


    private void updateAim() {

        // The slope's arctangent lies between -90 and 90 degrees, so it loses which side the
        // master is on. The quad is unaffected, because the offset is applied to both sides of the
        // line.
        float _angle=GeometryUtils.atanDegrees((position.y - masterNode.position.y)/(position.x - masterNode.position.x));

        // (tx, ty) is a perpendicular offset of length 8, so the beam is 16 units wide. With the
        // master straight to the right, the angle is 0, tx is 0 and ty is 8, so the quad spans y
        // -8 to 8 from x 0 to dx.
        float tx=8*GeometryUtils.sinDegrees(_angle);
        float ty=8*GeometryUtils.cosDegrees(_angle);

        float dx = masterNode.position.x - position.x;
        float dy = masterNode.position.y - position.y;

        // Quad around the line from this node to the master node, relative to this node
        float[] p0={0-tx,0+ty};
        float[] p1={0+tx,0-ty};


        float[] p2={dx+tx,dy-ty};
        float[] p3={dx-tx,dy+ty};

        float[][] vertices = new float[][]{p0,p1,p2,p3};

        // Vertices are relative to this node, and the pivot places them at its world position.
        float[] pivot = new float[]{position.x, position.y};


        this.slaveLaser.setColliderShape(pivot, vertices);
        // The beam runs from this node to its master.
        this.slaveLaser.setEndpoints(position, masterNode.position);

    }

    public final void linkSlaves() {
        String [] nodeID;
        String belongsTo;
        belongsTo = ((String) entityMapInfo.attributes.get("belongsTo"));
        nodeID = GeometryUtils.splitByRegex(belongsTo, ",");
        for (String id : nodeID){
            // Each comma-separated id is looked up in LevelManager.namedEntities and cast to
            // LaserNode.
            LaserNode slave=(LaserNode)LevelManager.namedEntities.get(id);
            // A node already claimed by another master is not relinked, and a message is logged
            // instead.
            if(slave.masterNode==null) {
                slave.masterNode = this;
                this.slaveNode = slave;
                // Start in idle state
                animation.setAnimation(AnimIds.idle, false, -1);
                // Create Laser Beam
                slave.slaveLaser = new LaserBeam(ID, entityMapInfo, slave.damage, slave.maxVolume, slave.laserAnim);
                // The beam draws one step below the lower draw order of its two ends, and it
                // scrolls only when both ends are visible.
                slave.slaveLaser.setDrawOrder(Math.min(slave.drawOrder, slave.masterNode.drawOrder) - 1);
                slave.slaveLaser.setScrolling(slave.isVisible && slave.masterNode.isVisible);

                LevelManager.getInstance().addEntity(slave.slaveLaser);

                // The collider is shaped immediately so the beam is placed before its first
                // update. Restarting the trigger timer starts the on/off cycle.
                slave.updateAim();

                slave.triggerTimer.restart();


            }else{
                GameLog.logMessage("Only One slave Allowed for node = "+ this.name);
            }
        }
    }

    public final void explode(){
        if (slaveLaser!=null){
            slaveLaser.setRemove(true);
        }

        isExploded=true;
        // The node detaches from its parent and spawns the explosion effect at its position,
        // scaled by its x scale.
        breakFromParent();
        VFXData.createVFX(explosionEffects,position.x,position.y,false,1,0,getScaleX(),false,this,false,null);

        if(loopVFX!=null){
            loopVFX.removeAdditiveVFX();
        }
    }

    @Override
    public void _deallocateClass() {
        // Master and slave call _deallocateClass on each other, and this flag makes the second
        // call return at once instead of recursing. It is reset at the end.
        if (isDisposed) return;
        isDisposed = true;

        if (masterNode != null) {
            masterNode._deallocateClass();
        }
        masterNode = null;
        if (slaveNode != null) {
            slaveNode._deallocateClass();
        }
        slaveNode = null;

        if (slaveLaser != null) {
            slaveLaser._deallocateClass();
        }
        slaveLaser = null;


        if (triggerTimer != null) {
            triggerTimer.clearFlag();
        }
        triggerTimer = null;

        if (laserDurationTimer != null) {
            laserDurationTimer.clearFlag();
        }
        laserDurationTimer = null;

        aimBone = null;

        if (loopVFX != null) {
            loopVFX._deallocateClass();
        }
        loopVFX = null;

        super._deallocateClass();
        isDisposed = false;
    }
}
