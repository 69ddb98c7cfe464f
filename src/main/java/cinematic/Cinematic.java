/*
 * Plays a map-placed group of per-actor timelines as one sequence with a rectangular trigger area.
 * After all map objects exist, loadSnippet reads the snippet JSON, binds each named actor, stores
 * a CinematicSequence on it under this cinematic's UID and takes the overall duration from the
 * sequences' end times. Activation by switch events, a trigger or a debug key puts the cinematic
 * in CinematicManager's loaded list, whose per-frame update drives the actors in timelineActors
 * and widens the bounds. Each actor reports completion through onActorFinished; when activeActors
 * empties, one loop is used up and the timelines either restart or the cinematic deactivates.
 */
package cinematic;

import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.debug.DebugManager;
import app.debug.SceneEditor;
import app.entities.ContainerEntity;
import app.entities.MovingPlatform;
import app.entities.SpineEntity;
import app.entities.SpinningEntity;
import app.menu.GameplayView;
import app.screens.LoadingScreen;
import collision.Collider2;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AssetBundleCache;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.TransformableEntity;
import com.taltavik.platform.Bitmap;

public class Cinematic extends GameEntity {

    /**
     * Bound offsets from the placement point, in the order left, top, right, bottom, as the
     * constructor reads indices 0 to 3.
     */
    public float[] offsets;
    /**
     * Map-supplied string properties; loopCount is parsed from here, while for activate and
     * skippable only the presence of the key is tested, never its value.
     */
    public ObjectMap params;
    /**
     * Snippet actors keyed by their name with single quotes removed; within this class it is read
     * by drawActorLinks and _deallocateClass.
     */
    public ObjectMap actorsByName;
    //active Actors are actors whose timelines are playing
    public ObjectMap activeActors;
    //actors are all actors whose cinematic data is currently loaded
    public ObjectList actors;
    //timelineActors require updating in the context of cinematics
    public ObjectList timelineActors;
    public boolean active;
    public boolean selected;
    //id of the timeline that ends last
    public int longestTimelineIndex;
    //receives the timeline actors inside the paint rect so they get updated
    public LevelManager wakeQueue;
    //how many times this timeline can play
    public int loopCount;
    /**
     * Counts down from loopCount each time every active actor has finished; the constructor and
     * reset set it back to loopCount.
     */
    public int loopsRemaining;
    /**
     * Largest endTime among the actors' sequences, set by updateDuration or refreshDuration; with
     * no actors it stays at the starting value of about minus 2.1 billion.
     */
    public float duration;
    /**
     * Playback sense, flipped between 1 and -1 by reverseDirection; actors learn of a flip through
     * onCinematicReversed, and the debug overlay shows it.
     */
    public int direction = 1;
    /**
     * World-space trigger rectangle with top less than bottom, as the overlap tests in
     * shouldUpdateObject and CinematicManager.selectAtPoint assume; update only ever widens it.
     */
    public float boundLeft, boundRight, boundTop, boundBottom;
    /**
     * Name passed to the latest activateWithTrigger call.
     */
    public String triggerName;
    /**
     * True when params contains activate; loadSnippet then activates right after loading, and
     * CinematicManager.updateAll updates such a cinematic only while it overlaps the update
     * rectangle.
     */
    public boolean activateOnLoad;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean deallocating = false;


    /**
     * point needs at least two values and offsets at least four. Example: point (100, 50) with
     * offsets (-10, -20, 30, 40) gives left 90, top 30, right 130, bottom 90.
     */
    public Cinematic(String name, float[] point, float[] offsets, ObjectMap params, LevelManager wakeQueue, MapObjectData objectData) {
        super(objectData);
        this.name = name;
        this.position = new Vector22(point[0], point[1]);
        this.offsets = offsets;
        this.params = params;
        this.wakeQueue = wakeQueue;
        // Defaults to 1 when absent; Integer.parseInt throws NumberFormatException on text that is
        // not a whole number, such as 2.0.
        String loopCount = (String) params.getOrDefault("loopCount", "1");
        this.loopCount = Integer.parseInt(loopCount);
        this.activateOnLoad = params.containsKey("activate");
        this.loopsRemaining = this.loopCount;
        boundLeft = point[0] + offsets[0];
        boundTop = point[1] + offsets[1];
        boundRight = point[0] + offsets[2];
        boundBottom = point[1] + offsets[3];
        // activeActors is created here, but actors stays null until loadSnippet fills it, so every
        // loop over actors needs the snippet loaded first.
        activeActors = new ObjectMap();
    }



    /**
     * Halts each actor's sequence for this cinematic by setting its direction to 0; each actor
     * must hold a CinematicSequence under getUID(), which loadSnippet stores.
     */
    private void pauseTimelines() {
        DebugManager.log("pause cinematic: " + name);
        for (int i = 0; i < this.actors.size(); i++) {
            ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).direction = 0;
        }
    }

    /**
     * Sets each actor's sequence direction back to 1.
     */
    private void resumeTimelines() {
        DebugManager.log("resume cinematic: " + name);
        for (int i = 0; i < this.actors.size(); i++) {
            ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).direction = 1;
        }
    }


    public void activateCinematic() {
        // Returns early when already active, so repeated switch events or triggers do not restart
        // a running cinematic.
        if (active) {
            DebugManager.log("Cinematic " + name + " is Already Active");
            return;
        }
        DebugManager.log("Activate Cinematic: " + name);
        // Adds this to CinematicManager.loadedCinematics, the list updateAll drives each frame.
        CinematicManager.markActive(this);
        for (int i = 0; i < actors.size(); i++) {
            ((GameEntity) actors.get(i)).onCinematicStarted(this);
        }
        // Every actor goes into activeActors so onActorFinished can count them off until the map
        // is empty.
        resetActiveActors();

        active = true;
        // A skippable cinematic is the one LoadingScreen (413) shows and a touch skips.
        if (params.containsKey("skippable")) LoadingScreen.sharedResource = this;
    }

    /**
     * The trigger name is recorded even when the cinematic is already active and activateCinematic
     * returns early.
     */
    public void activateWithTrigger(String trigger) {
        triggerName = trigger;
        activateCinematic();
    }

    /**
     * updates the total duration of the cinematic. should be called after any event that may alter the length of the timeline
     * ex:new object or object removed, new timeline etc
     */
    public void updateDuration() {
        // -(int)2.14748365E9f is minus Integer.MAX_VALUE, so the first endTime at or above it
        // wins. With endTimes 4, 7 and 7 the result is 7, and because of <= longestTimelineIndex
        // takes the id of the later of the tied sequences.
        duration = -(int) 2.14748365E9f;
        for (int i = 0; i < this.actors.size(); i++) {
            if (duration <= ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).endTime) {
                duration = ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).endTime;
                longestTimelineIndex = ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).getId();

            }
        }
    }

    /**
     * Snippet path is the map's folder in gameplay, otherwise the GUI folder name taken from this
     * entity's own file path.
     */
    public final void loadSnippet() {
        String mapPath;
        if (GameManager.currentCanvas instanceof GameplayView) {
            mapPath = com.taltavik.newgameproject.LevelManager.getMapPath(com.taltavik.newgameproject.LevelManager.getCurrentLevel());
            // Drops the file name and keeps the level's folder; a/b/level.json leaves a/b.
            mapPath = mapPath.substring(0, mapPath.lastIndexOf("/"));
        } else {

            //find name of gui folder, parse path
            String lastLevel = entityMapInfo.mapPath;
            // The + 4 skips GUI and the slash after it. Example: maps/GUI/Menu/main.json gives
            // start 9, end 13 and guiName Menu, so mapPath becomes maps/GUI/Menu.
            int startIndex = lastLevel.indexOf("GUI") + 4;
            int endIndex = lastLevel.lastIndexOf("/");
            String guiName = lastLevel.substring(startIndex, endIndex);
            mapPath = "maps/GUI/" + guiName;
        }
        // The file is named after the cinematic, e.g. maps/GUI/Menu/Snippets/Intro.json for a
        // cinematic named Intro.
        String cinematicJson = mapPath + "/Snippets/" + name + ".json";
        // The parse and the creation of the actor collections happen only when
        // ensureAssetAvailable returns false; otherwise actors, actorsByName and timelineActors
        // keep whatever they held before.
        if (!AssetBundleCache.ensureAssetAvailable(cinematicJson)) {
            //read list of all actors from cinematic file
            FileHandle cinematicFile = AssetBundleCache.resolveAssetFile(cinematicJson);
            JsonValue jsonData = new JsonReader().parse(cinematicFile);
            actorsByName = new ObjectMap();
            actors = new ObjectList();
            timelineActors = new ObjectList();
            JsonValue actorsJsonValue = jsonData.get("actors");
            for (int i = 0; i < actorsJsonValue.size; i++) {
                JsonValue actor = actorsJsonValue.get(i);
                // Keys in the actors object may carry single quotes, which are stripped before the
                // name lookup.
                String actorName = actor.name.replaceAll("'", "");
                GameEntity o = (GameEntity) LevelManager.namedEntities.get(actorName);

                //search entities with button colliders in them

                if (o == null && actorName.contains("GUI_Button_Collider")) {
                    o = findButtonActor(actorName);
                }
                // An actor found neither by name nor through a button collider is skipped without
                // error.
                if (o != null) {
                    actorsByName.put(actorName, o);
                    actors.add(o);
                    // Scale values are stored as strings and parsed; a missing setup, scale or x
                    // entry makes these calls throw.
                    float scalex = Float.parseFloat(actor.get("setup").get("scale").getString("x"));
                    float scaley = Float.parseFloat(actor.get("setup").get("scale").getString("y"));
                    // Only moving platforms and transformable entities take the file's setup scale
                    // and z rotation; every other actor is reset to scale 1 and rotation 0.
                    if ((o instanceof MovingPlatform) || (o instanceof TransformableEntity)) {
                        o.setUpScale.x = scalex;
                        o.setUpScale.y = scaley;
                        o.setUpRotation.z = Float.parseFloat(actor.get("setup").get("rotation").getString("z"));
                    } else {
                        o.setUpScale.x = 1f;
                        o.setUpScale.y = 1f;
                        o.setUpRotation.z = 0f;

                    }
                    CinematicSequence timeline = CinematicSequence.fromJson(actor, this, o);
                    // Storing the sequence under this cinematic's UID is what pauseTimelines,
                    // resumeTimelines and the duration methods look up later.
                    o.addCinematicData(this.getUID(), timeline);
                    // Membership here decides which actors update() drives each frame; SpineEntity
                    // actors with ID 99914 or 99915 and spinning platforms are left out.
                    if ((o instanceof SpineEntity && (o.ID != 99914) && (o.ID != 99915))
                            || (o instanceof ContainerEntity)
                            || (!(o instanceof SpinningEntity) && o instanceof MovingPlatform)) {
                        // actors that this cinematic updates itself
                        timelineActors.add(o);
                    }
                    DebugManager.log("actorJsonValue " + actorName + " added for node " + this.name);

                }

            }
            //get final duration
            this.updateDuration();
            // Activation comes after the duration is computed, so actors start with every timeline
            // already loaded.
            if (this.activateOnLoad) this.activateCinematic();


            DebugManager.log("Cinematic duration " + this.duration);
        }

    }

    public void deactivateCinematic() {
        DebugManager.log("Deactivate cineamtic: " + this);
        // reset restores loopsRemaining, refills activeActors and clears active, so a later
        // activation starts a full run; markInactive then drops this from the update list.
        reset();

        CinematicManager.markInactive(this);
        // actors is null when the snippet never loaded, and notification is skipped then.
        if (this.actors != null)
            for (int i = 0; i < this.actors.size(); i++) {
                ((GameEntity) this.actors.get(i)).onCinematicFinished(this);
            }
    }
    //called during debug mode

    public final void drawActorLinks(PolygonSpriteBatch spriteBatch, Vector22 cPos) {
        // Each link is drawn in two differently coloured halves, cinematic to midpoint then
        // midpoint to actor, so the cinematic's end can be told apart; subtracting cPos gives
        // camera-relative points. Example: cinematic at (0, 0) and actor at (100, 40) give
        // midpoint (50, 20).
        Object[] actorArray = actorsByName.values();
        for (int i = 0; i < actorArray.length; i++) {
            GameEntity actor = (GameEntity) actorArray[i];
            float midPointX = ((actor.position.x + this.position.x) / 2);
            float midPointY = ((actor.position.y + this.position.y) / 2);
            Bitmap.drawLine(spriteBatch,
                    this.position.x - cPos.x,
                    this.position.y - cPos.y,
                    midPointX - cPos.x,
                    midPointY - cPos.y,
                    3,
                    194, 66, 244, 255);
            Bitmap.drawLine(spriteBatch,
                    midPointX - cPos.x,
                    midPointY - cPos.y,
                    actor.position.x - cPos.x,
                    actor.position.y - cPos.y,
                    3,
                    64, 6, 86, 255);
        }
    }

    /**
     * Returns the entity named by the belongsTo property of the first collision polygon whose name
     * matches exactly, or null when no polygon matches; the first match ends the search.
     */
    public final GameEntity findButtonActor(String actorName) {
        for (int i = 0; i < LevelManager.getInstance().collisionPolys.size(); i++) {
            Collider2 poly = (Collider2) LevelManager.getInstance().collisionPolys.get(i);
            if (poly.name.equals(actorName)) {
                String parentName = (String) poly.properties.get("belongsTo");
                return (GameEntity) LevelManager.namedEntities.get(parentName);
            }

        }
        return null;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }


    /**
     * Example with loopCount 2: the first time activeActors empties, loopsRemaining drops to 1 and
     * the timelines restart; the second time it reaches 0 and the cinematic deactivates.
     */
    public void onActorFinished(GameEntity o, CinematicSequence cinematicSequence) {
        activeActors.remove(o);
        if (this.activeActors.size() == 0){
            loopsRemaining--;
            if(loopsRemaining == 0) {
                deactivateCinematic();
            }
            else{
                restartTimelines();
            }
        }
    }

    public void addActor(GameEntity o) {
        actors.remove(o);
        if(this.active)
            activeActors.remove(o);
    }

    /**
     * Marks every actor as playing and starts it again, then refills activeActors so the next pass
     * can be counted.
     */
    public void restartTimelines(){
        for (int i = 0; i < actors.size(); i++) {
            GameEntity object = (GameEntity) actors.get(i);
            object.isCinematicPlaying = true;
            object.onCinematicStarted(this);
        }
            resetActiveActors();
    }

    /**
     * Same selection as updateDuration, but each sequence recomputes its end times first, for use
     * after a sequence's contents change.
     */
    public void refreshDuration() {
        duration = -(int) 2.14748365E9f;
        for (int i = 0; i < this.actors.size(); i++) {
            ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).refreshEndTimes();
            if (this.duration <= ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).endTime) {
                this.duration = ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).endTime;
                this.longestTimelineIndex = ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).getId();
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // A nested call on this same object during teardown returns at once; the flag is cleared
        // at the end so the object is not left marked.
        if (deallocating) return;
        deallocating = true;
        this.params = null;
        // Actors are torn down through actorsByName, actors and timelineActors in turn, and one
        // actor can appear in more than one of them.
        if (this.actorsByName != null) {
            ObjectIterator key_it = this.actorsByName.keyIterator();
            while (key_it.next())
                if (this.actorsByName.get((String) key_it.current()) != null)
                    ((GameEntity) this.actorsByName.get((String) key_it.current()))._deallocateClass();
            this.actorsByName.clear();
        }
        this.actorsByName = null;
        if (this.actors != null) {
            for (int i = 0; i < this.actors.size(); i++) {
                if (this.actors.get(i) != null)
                    ((GameEntity) this.actors.get(i))._deallocateClass();
            }
            this.actors.clear();
        }
        this.actors = null;
        if (this.timelineActors != null) {

            for (int i = 0; i < this.timelineActors.size(); i++) {
                if (this.timelineActors.get(i) != null)
                    ((GameEntity) this.timelineActors.get(i))._deallocateClass();
            }
            this.timelineActors.clear();

        }
        this.timelineActors = null;
        // wakeQueue is disposed here, so the LevelManager passed to the constructor must not be
        // used through this cinematic afterwards.
        if (this.wakeQueue != null)
            this.wakeQueue.dispose();
        this.wakeQueue = null;

        // The base teardown runs last, after every actor collection is cleared and nulled.
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * Each actor is put in with value 1; only the keys and the map's size matter to
     * onActorFinished.
     */
    public final void resetActiveActors() {
        activeActors.clear();
        for (int i = 0; i < actors.size(); i++) {
            activeActors.put(actors.get(i), 1);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void drawBounds(PolygonSpriteBatch spriteBatch, Vector22 cPos) {
        // The name is placed one font height from boundTop at the left edge.
        Bitmap.drawTextAtCamera(spriteBatch, name, boundLeft, boundTop + Bitmap.getFontHeight(), cPos);
        // Unselected, each edge gets its own colour so the sides can be told apart; a selected
        // cinematic draws all four edges green.
        if (!this.selected) {
            Bitmap.drawLine(spriteBatch, boundLeft - cPos.x, boundTop - cPos.y, boundLeft - cPos.x, boundBottom - cPos.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(spriteBatch, boundRight - cPos.x, boundTop - cPos.y, boundRight - cPos.x, boundBottom - cPos.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(spriteBatch, boundRight - cPos.x, boundTop - cPos.y, boundLeft - cPos.x, boundTop - cPos.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(spriteBatch, boundRight - cPos.x, boundBottom - cPos.y, boundLeft - cPos.x, boundBottom - cPos.y, 3, 0, 0, 255, 255);
        } else {
            Bitmap.drawLine(spriteBatch, boundLeft - cPos.x, boundTop - cPos.y, boundLeft - cPos.x, boundBottom - cPos.y, 3, 0, 255, 0, 255);
            Bitmap.drawLine(spriteBatch, boundRight - cPos.x, boundTop - cPos.y, boundRight - cPos.x, boundBottom - cPos.y, 3, 0, 255, 0, 255);
            Bitmap.drawLine(spriteBatch, boundRight - cPos.x, boundTop - cPos.y, boundLeft - cPos.x, boundTop - cPos.y, 3, 0, 255, 0, 255);
            Bitmap.drawLine(spriteBatch, boundRight - cPos.x, boundBottom - cPos.y, boundLeft - cPos.x, boundBottom - cPos.y, 3, 0, 255, 0, 255);
        }
    }

    public void reverseDirection() {
        // Flips the sign, so 1 becomes -1 and back, then each actor is told of the reversal.
        direction = -direction;
        for (int i = 0; i < actors.size(); i++) {
            GameEntity actor = (GameEntity) actors.get(i);
            actor.onCinematicReversed(this);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        // Loading waits until all map objects exist because actors are found by name in
        // LevelManager.namedEntities.
        this.loadSnippet();
    }

    @Override
    public void onSwitchEvent(Switch_v2 refObj, String property, String value) {
        // Matching uses contains, so a property such as deactivate also matches and the value
        // alone decides; only 0 or 0.0 deactivates, and any other string, such as 1 or true,
        // activates.
        if (property.contains("activate")) {
            if(value.equals("0.0") || value.equals("0")){
                deactivateCinematic();
            }else{
                activateCinematic();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cPos) {

        // Direction and on/off text appear only with top-level debug on and the scene editor off.
        if (DebugManager.topLevelDebug && !SceneEditor.enabled) {

            Bitmap.drawTextAtCamera(spriteBatch, "Direction:" + this.direction, this.position.x, this.position.y + 25.0f, cPos);
            String isActive = "off ";
            if (this.active) {
                isActive = "on ";
            }
            Bitmap.drawTextAtCamera(spriteBatch, isActive, this.position.x, this.position.y + 50.0f, cPos);
        }
        if (DebugManager.collisionsAndPaths) {
            this.drawBounds(spriteBatch, cPos);
            drawActorLinks(spriteBatch, cPos);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 refObj, String property, float value) {
        // Checks run in order and the first matching substring wins, so a property containing both
        // activate and reverse is treated as activate. Any nonzero value activates and 0
        // deactivates.
        if (property.contains("activate")) {
            if(value != 0){
                activateCinematic();
            }else{
                deactivateCinematic();}
        }else if(property.contains("reverse")){
            reverseDirection();
        }else if(property.contains("pause")){
            pauseTimelines();
        }else if(property.contains("resume")){
            resumeTimelines();
        }
    }
    @Override
    public void reset() {
        loopsRemaining = loopCount;
        // actors is null before the snippet loads, and refilling activeActors is skipped then.
        if(actors != null)
        resetActiveActors();

        this.active = false;
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void setKeepAlive() {
        // A missing keepAlive counts as true; Boolean.parseBoolean returns true only for true in
        // any letter case, so any other text means false.
        this.keepAlive = Boolean.parseBoolean((String)this.entityMapInfo.properties.getOrDefault("keepAlive", "true"));
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // In level 100 the cinematic always counts as in range.
        if (LevelManager.getInstance().levelId ==100 ) return true;
        // Strict overlap test, so bounds that only touch an edge do not count. Example: rect left
        // 0 and right 800 with boundLeft 790 and boundRight 900 overlap horizontally, since 790 <
        // 800 and 900 > 0.
        if (boundLeft < rect.right && boundRight > rect.left && boundTop < rect.bottom && boundBottom > rect.top) {
            return true;
        }
        return false;
    }

    @Override
    public void stopSoundsOnSleep() {
        // Forwards to every actor and needs actors loaded.
        for (int i = 0; i < this.actors.size(); i++) {
            ((GameEntity) this.actors.get(i)).stopSoundsOnSleep();
        }
    }

    @Override
    public void update() {
        // Only timelineActors are driven here, not every actor.
        for (int i = 0; i < this.timelineActors.size(); i++) {
            GameEntity object = (GameEntity) this.timelineActors.get(i);
            object.updateEntity();
            // Actors with ID 9991 or 99913 are also recorded in LevelManager.updatedIds by UID.
            if (object.ID ==9991 || object.ID ==99913 ){
                LevelManager.getInstance().updatedIds.put(object.UID,1);

            }
            // The bounds grow to enclose the actors' parallax-adjusted extents; neither reset nor
            // any other method here shrinks them, so later overlap tests use the widest area
            // reached.
            this.boundLeft = Math.min(this.boundLeft, object.getLeftWithParallax());
            this.boundRight = Math.max(this.boundRight, object.getRightWithParallax());
            this.boundTop = Math.min(this.boundTop, object.getTopWithParallax());
            this.boundBottom = Math.max(this.boundBottom, object.getBottomWithParallax());
            //register objects that are inside the paintRect to be updated.
            if (object.areObjectBoundsInsideRect(LevelManager.paintRect)) {
                this.wakeQueue.registerUpdatable(object);
            }
        }
    }

    @Override
    public void updateFromParent(float parentX, float parentY, float dx, float dy, float ds) {
        // After the base update the bounds shift by parentX and parentY themselves, not by dx and
        // dy.
        super.updateFromParent(parentX, parentY, dx, dy, ds);
        boundLeft += parentX;
        boundRight += parentX;
        boundTop += parentY;
        boundBottom += parentY;
    }
}
