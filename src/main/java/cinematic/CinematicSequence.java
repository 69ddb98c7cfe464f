/*
 * Builds and plays one entity's cinematic track. fromJson reads each named JSON array (location,
 * rotation, game actions, UVs, vertices, scale, color, sound) into its own typed timeline. Each
 * parser sorts its keys, points currentKey at the first key and stores the last key's time in the
 * timeline's index; updateEndTime then takes the largest of these as endTime. Playback runs start,
 * which resets the clock and the keys for the current direction, then repeated update calls. Each
 * update lets every timeline advance at the truncated current time, applies the keys that fire to
 * the target and moves the clock by direction × speed × the target's deltaTime.
 */
package cinematic;

import com.taltavik.gamemanager.GeometryUtils;
import app.core.ObjectList;
import app.core.PlatformService;
import app.core.ObjectMap;
import app.core.SoundPlayer;
import app.debug.DebugOverlay;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.VertexGroup;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.AnimationTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.AudioTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.ActionTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.ColorTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.LocationTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.RotationTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.ScaleTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.UvTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.VertexTimeLine;
import com.taltavik.newgameproject.GameEvents;

public class CinematicSequence{

    /**
     * Largest timeline index, meaning the latest last-key time across all tracks. It is set by
     * updateEndTime or refreshEndTimes.
     */
    public int endTime;
    public Cinematic definition = null;
    public GameEntity target = null;
    public ObjectList<CinematicTimeLine> timeLines = new ObjectList<>();
    /**
     * 1 plays forward and -1 plays backward. At 0, update returns without doing anything.
     */
    public int direction = 1;
    /**
     * Checked by update with exact float equality. A pending jump that lands here switches
     * direction to 1 and resets this to -1.
     */
    public float jumpTarget;
    public boolean hasUvAnimation;
    /**
     * Difference in the first u coordinate between the first two UV entries, taken in JSON order.
     */
    public float uvScroll;
    /**
     * Starts one unit before time 0. start sets it to endTime + 1 instead when playing backward.
     */
    public float currentTime = -1;
    public float speed = 1;
    public boolean jumpPending = false;
    public boolean finished = false;
    public static void clearStatics() {
    }
    /**
     * Each constructor takes the current value and then increments it, so instanceIds run 0, 1, 2
     * and so on, in creation order.
     */
    public static int nextId = 0;
    public final int instanceId;

    public CinematicSequence() {
        instanceId = nextId++;
    }

    /**
     * Collects the gameAction entries whose text does not contain "animation" into an
     * ActionTimeLine; parseAnimations takes the others from the same array. Each kept entry is
     * split on '|'. The first part, trimmed, becomes actionName, and all the parts are kept in
     * actionParts.
     */
    public static void parseActions(CinematicSequence sequence, JsonValue jsonValue) {

        CinematicTimeLine actions = new ActionTimeLine();
        // Sized to the whole input because the number of skipped entries is not known in advance.
        // It is trimmed to frameIndex entries before sorting.
        CinematicKeyFrame[] tmpKeyFrames = new CinematicKeyFrame[jsonValue.size];
        int frameIndex = 0;

        //loop json value, to get actions
        for (int i = 0; i < jsonValue.size; ++i) {

            //get action name
            String actionName = jsonValue.get(i).getString("action");
            // Single quotes are stripped from every string field the parsers read, so the values
            // may arrive quoted.
            actionName = actionName.replace("'", "");

            //check for animation string:
            if(actionName.contains("animation"))
                continue;

            //get time
            float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));

            //split action name
            String[] actionNames = GeometryUtils.splitByRegex(actionName,"\\|");

            //make keyframe
            CinematicKeyFrame actionsFrame = new CinematicKeyFrame((int)time);
            // index counts only the kept frames, so it can differ from the entry's position in the
            // JSON.
            actionsFrame.index = frameIndex;
            actionsFrame.actionName = actionNames[0].trim();
            actionsFrame.actionParts = actionNames;
            tmpKeyFrames[frameIndex] = actionsFrame;
            frameIndex++;

        }

        // When every entry is an animation, no action timeline is added, and updateEndTime never
        // sees it.
        if(frameIndex == 0)
            return;

        //copy array
        actions.keyFrames = new CinematicKeyFrame[frameIndex];
        for (int i = 0; i < actions.keyFrames.length; i++) {
            actions.keyFrames[i] = tmpKeyFrames[i];
        }

        //sort keys
        actions.sortKeys();
        actions.currentKey = actions.keyFrames[0];
        // A timeline's index holds the time of its last key after sorting; updateEndTime compares
        // these values.
        actions.index = actions.keyFrames[actions.keyFrames.length - 1].time;

        sequence.timeLines.add(actions);
    }

    /**
     * Keeps only the gameAction entries whose text contains "animation" and splits them on '|'.
     * Part 1 is the name, part 2 the animation index and part 3 the loop flag. For example, parts
     * "animation", "walk", "0", "1" give name walk, index 0 and looping true.
     */
    public static void parseAnimations(CinematicSequence sequence, JsonValue jsonValue) {

        CinematicTimeLine animation = new AnimationTimeLine();
        CinematicKeyFrame[] tmpKeyFrames = new CinematicKeyFrame[jsonValue.size];
        int frameIndex = 0;

        //loop json value, to get animations
        for (int i = 0; i < jsonValue.size; ++i) {

            //get action name
            String actionName = jsonValue.get(i).getString("action");
            actionName = actionName.replace("'", "");

            //check for animation string:
            if(!actionName.contains("animation"))
                continue;

            //get time
            float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));

            String[] actionNames = GeometryUtils.splitByRegex(actionName,"\\|");

            // Non-numeric parts throw NumberFormatException here, and that aborts the whole parse.
            int animationIndex = Integer.parseInt(actionNames[2].trim());
            int loopFlag = Integer.parseInt(actionNames[3].trim());

            //make keyframe
            CinematicKeyFrame animationFrame = new CinematicKeyFrame((int)time);
            animationFrame.index = frameIndex;
            animationFrame.animationName = actionNames[1].trim();
            // The numeric id is the platform hash of the trimmed name, so frames with the same
            // name share an id.
            animationFrame.animationId = PlatformService.hashString(animationFrame.animationName);
            animationFrame.animationIndex = animationIndex;
            // Only a flag of exactly 1 loops. Any other integer, such as 0 or 2, gives false.
            animationFrame.looping = loopFlag==1 ? true : false;
            tmpKeyFrames[frameIndex] = animationFrame;
            frameIndex++;

        }

        if(frameIndex == 0)
            return;

        //copy array
        animation.keyFrames = new CinematicKeyFrame[frameIndex];
        for (int i = 0; i < animation.keyFrames.length; i++) {
            animation.keyFrames[i] = tmpKeyFrames[i];
        }

        //sort keys
        animation.sortKeys();
        animation.currentKey = animation.keyFrames[0];
        animation.index = animation.keyFrames[animation.keyFrames.length - 1].time;

        sequence.timeLines.add(animation);
    }

    /**
     * Builds an AudioTimeLine with one frame per entry and no filtering. Unlike the action parsers
     * it has no empty check, so keyFrames[0] exists only because fromJson calls it with a
     * non-empty array.
     */
    public static void parseSounds(CinematicSequence sequence, JsonValue jsonValue, GameEntity gameObject) {
        CinematicTimeLine sounds = new AudioTimeLine();
        sounds.keyFrames = new CinematicKeyFrame[jsonValue.size];

        //loop json value, to get sounds
        for (int i = 0; i < jsonValue.size; ++i) {

            //get action name
            String actionName = jsonValue.get(i).getString("action");
            actionName = actionName.replace("'", "");

            //get time
            float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));

            //make keyframe
            CinematicKeyFrame animationFrame = new CinematicKeyFrame((int)time);
            animationFrame.index = i;
            animationFrame.soundMap = new ObjectMap<String, SoundPlayer>();
            // An entry without both path and name keeps an empty soundMap and a zero soundId, but
            // it still becomes a frame carrying its action.
            if (jsonValue.get(i).has("path") && jsonValue.get(i).has("name")) {
                String soundPath = jsonValue.get(i).getString("path").replace("'", "");
                // Backslashes become forward slashes before hashing, so "a\b.ogg" and "a/b.ogg"
                // give the same id and load the same sound.
                soundPath = soundPath.replace("\\", "/");
                String soundName = jsonValue.get(i).getString("name").replace("'", "");
                int hash = PlatformService.hashString(soundPath);
                // A "stop" entry records the name and hash so it can refer to the sound, but it
                // loads nothing and leaves loopCount, volume, pitch and pan at zero.
                if(!actionName.equals("stop")){
                    GameEvents.loadSound(hash, soundPath);
                    // The player is fetched by hash after loadSound has registered the path under
                    // that hash.
                    animationFrame.soundMap.put(soundName, GameEvents.getSound(hash));

                    animationFrame.loopCount = Integer.parseInt(jsonValue.get(i).getString("loopCount").replace("'", ""));
                    animationFrame.volume = Float.parseFloat(jsonValue.get(i).getString("volume").replace("'", ""));
                    animationFrame.pitch = Float.parseFloat(jsonValue.get(i).getString("pitch").replace("'", ""));
                    animationFrame.pan = Float.parseFloat(jsonValue.get(i).getString("pan").replace("'", ""));
                }

                animationFrame.soundName = soundName;
                animationFrame.soundId = hash;

            }
            // The action text is kept after quote stripping and without trimming, so the "stop"
            // comparison above is exact.
            animationFrame.action = actionName;
            sounds.keyFrames[i] = animationFrame;
        }

        //sort keys
        sounds.sortKeys();
        sounds.currentKey = sounds.keyFrames[0];
        sounds.index = sounds.keyFrames[sounds.keyFrames.length - 1].time;

        sequence.timeLines.add(sounds);
    }

    /**
     * Builds a ColorTimeLine with one RGBA frame per entry. The gameObject argument is not read
     * here.
     */
    public static void parseColors(CinematicSequence sequence, JsonValue jsonValue, GameEntity gameObject) {

        CinematicTimeLine colors = new ColorTimeLine();
        colors.keyFrames = new CinematicKeyFrame[jsonValue.size];

        //loop json value, to get colors
        for (int i = 0; i < jsonValue.size; ++i) {

            float r = Float.parseFloat(jsonValue.get(i).getString("red").replace("'", ""));
            float g = Float.parseFloat(jsonValue.get(i).getString("green").replace("'", ""));
            float b = Float.parseFloat(jsonValue.get(i).getString("blue").replace("'", ""));
            float a = Float.parseFloat(jsonValue.get(i).getString("alpha").replace("'", ""));

            float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));

            //make frame
            CinematicKeyFrame colorsFrame = new CinematicKeyFrame((int)time);

            String interpolation = jsonValue.get(i).getString("interpolation").replace("'", "");
            // Colors use only two modes: "LINEAR" gives 0, and anything else, BEZIER included,
            // gives 1.
            colorsFrame.interpolation = !interpolation.equals("LINEAR") ? 1 : 0;
            colorsFrame.index = i;
            colorsFrame.red = r;
            colorsFrame.green = g;
            colorsFrame.blue= b;
            colorsFrame.alpha = a;

            colors.keyFrames[i] = colorsFrame;
        }


        //sort keys
        colors.sortKeys();
        colors.currentKey = colors.keyFrames[0];
        colors.index = colors.keyFrames[colors.keyFrames.length - 1].time;

        sequence.timeLines.add(colors);

    }

    /**
     * Builds a LocationTimeLine of x/y/z frames that keep the JSON values as they are, without
     * setup offsets.
     */
    public static void parseLocations(CinematicSequence sequence, JsonValue jsonValue) {

        CinematicTimeLine location = new LocationTimeLine();
        location.keyFrames = new CinematicKeyFrame[jsonValue.size];

        //loop json value, to get locations
        for (int i = 0; i < jsonValue.size; ++i) {

            float x = Float.parseFloat(jsonValue.get(i).getString("x").replace("'", ""));
            float y = Float.parseFloat(jsonValue.get(i).getString("y").replace("'", ""));
            float z = Float.parseFloat(jsonValue.get(i).getString("z").replace("'", ""));
            float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));

            //make vector keyframe
            CinematicKeyFrame locationFrame = new CinematicKeyFrame((int)time);

            String interpolation = jsonValue.get(i).getString("interpolation").replace("'", "");

            // "LINEAR" maps to 0, "BEZIER" to 2 and any other text to 1.
            if(interpolation.equals("LINEAR")){
                locationFrame.interpolation = 0;
            }
            else if(interpolation.equals("BEZIER")){
                locationFrame.interpolation = 2;
            }
            else {
                locationFrame.interpolation = 1;
            }

            locationFrame.index = i;
            locationFrame.posX = x;
            locationFrame.posY = y;
            locationFrame.posZ = z;


            // Handles are optional. When the object is present, keys "0" and "1" fill rows 0 and
            // 1, and a missing key leaves that row all zero.
            if(jsonValue.get(i).get("bezier_handles") != null){

                locationFrame.bezierHandles = new float[2][4];
                String handle = "";

                for (int j = 0; j <= 1; j++) {
                    handle = ""+j;

                    if(jsonValue.get(i).get("bezier_handles").get(handle) != null){
                        locationFrame.bezierHandles[j][0] = Float.parseFloat(jsonValue.get(i).get("bezier_handles").get(handle).getString("handle_left_x").replace("'", ""));
                        locationFrame.bezierHandles[j][1] = Float.parseFloat(jsonValue.get(i).get("bezier_handles").get(handle).getString("handle_left_y").replace("'", ""));

                        locationFrame.bezierHandles[j][2] = Float.parseFloat(jsonValue.get(i).get("bezier_handles").get(handle).getString("handle_right_x").replace("'", ""));
                        locationFrame.bezierHandles[j][3] = Float.parseFloat(jsonValue.get(i).get("bezier_handles").get(handle).getString("handle_right_y").replace("'", ""));
                    }

                }
            }

            location.keyFrames[i] = locationFrame;
        }


        //sort keys
        location.sortKeys();
        location.currentKey = location.keyFrames[0];
        location.index = location.keyFrames[location.keyFrames.length - 1].time;

        sequence.timeLines.add(location);

    }


    /**
     * Builds a RotationTimeLine whose values are stored relative to the entity's setup rotation.
     */
    public static void parseRotations(CinematicSequence sequence, JsonValue jsonValue, GameEntity gameObject) {

        CinematicTimeLine rotation = new RotationTimeLine();
        rotation.keyFrames = new CinematicKeyFrame[jsonValue.size];

        //loop json value, to get rotations
        for (int i = 0; i < jsonValue.size; ++i) {

            float x = Float.parseFloat(jsonValue.get(i).getString("x").replace("'", ""));
            float y = Float.parseFloat(jsonValue.get(i).getString("y").replace("'", ""));
            float z = Float.parseFloat(jsonValue.get(i).getString("z").replace("'", ""));
            float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));

            //make vector keyframe
            CinematicKeyFrame rotationFrame = new CinematicKeyFrame((int)time);

            String interpolation = jsonValue.get(i).getString("interpolation").replace("'", "");

            if(interpolation.equals("LINEAR")){
                rotationFrame.interpolation = 0;
            }
            else if(interpolation.equals("BEZIER")){
                rotationFrame.interpolation = 2;
            }
            else {
                rotationFrame.interpolation = 1;
            }

            rotationFrame.index = i;

            // Subtracting the setup rotation makes each key an offset from the setup pose. For
            // example, a JSON x of 90 with a setup x of 30 is stored as 60.
            x -= gameObject.setUpRotation.x; //subtract the setup rotation
            y -= gameObject.setUpRotation.y;
            z -= gameObject.setUpRotation.z;
            rotationFrame.posX = x;
            rotationFrame.posY = y;
            rotationFrame.posZ = z;

            if(jsonValue.get(i).get("bezier_handles") != null){

                // Rotation frames keep a single handle row, read from handle key "2".
                rotationFrame.bezierHandles = new float[1][4];
                String handle = "";

                for (int j = 0; j <= 0; j++) {
                    handle = "2";

                        rotationFrame.bezierHandles[j][0] = Float.parseFloat(jsonValue.get(i).get("bezier_handles").get(handle).getString("handle_left_x").replace("'", ""));
                        rotationFrame.bezierHandles[j][1] = Float.parseFloat(jsonValue.get(i).get("bezier_handles").get(handle).getString("handle_left_y").replace("'", ""));

                        rotationFrame.bezierHandles[j][2] = Float.parseFloat(jsonValue.get(i).get("bezier_handles").get(handle).getString("handle_right_x").replace("'", ""));
                        rotationFrame.bezierHandles[j][3] = Float.parseFloat(jsonValue.get(i).get("bezier_handles").get(handle).getString("handle_right_y").replace("'", ""));

                }
            }

            rotation.keyFrames[i] = rotationFrame;
        }


        //sort keys
        rotation.sortKeys();
        rotation.currentKey = rotation.keyFrames[0];
        rotation.index = rotation.keyFrames[rotation.keyFrames.length - 1].time;

        sequence.timeLines.add(rotation);

    }

    /**
     * Builds a ScaleTimeLine whose values are stored as factors relative to the entity's setup
     * scale.
     */
    public static void parseScales(CinematicSequence sequence, JsonValue jsonValue, GameEntity gameObject) {

        CinematicTimeLine scale = new ScaleTimeLine();
        scale.keyFrames = new CinematicKeyFrame[jsonValue.size];

        //loop json value, to get scales
        for (int i = 0; i < jsonValue.size; ++i) {

            float x = Float.parseFloat(jsonValue.get(i).getString("x").replace("'", ""));
            float y = Float.parseFloat(jsonValue.get(i).getString("y").replace("'", ""));
            float z = Float.parseFloat(jsonValue.get(i).getString("z").replace("'", ""));
            float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));

            //make vector keyframe
            CinematicKeyFrame scaleFrame = new CinematicKeyFrame((int)time);

            String interpolation = jsonValue.get(i).getString("interpolation").replace("'", "");

            if(interpolation.equals("LINEAR")){
                scaleFrame.interpolation = 0;
            }
            else if(interpolation.equals("BEZIER")){
                scaleFrame.interpolation = 2;
            }
            else {
                scaleFrame.interpolation = 1;
            }

            scaleFrame.index = i;

            // Dividing by the setup scale gives a relative factor. For example, a JSON x of 2 with
            // a setup x of 0.5 is stored as 4.
            x /= gameObject.setUpScale.x; //divide out the setup scale
            y /= gameObject.setUpScale.y;
            z /= gameObject.setUpScale.z;

            scaleFrame.posX = x;
            scaleFrame.posY = y;
            scaleFrame.posZ = z;


            if(jsonValue.get(i).get("bezier_handles") != null){

                // Same handle layout as locations: keys "0" and "1", each optional.
                scaleFrame.bezierHandles = new float[2][4];
                String handle = "";

                for (int j = 0; j <= 1; j++) {
                    handle = ""+j;

                    if(jsonValue.get(i).get("bezier_handles").get(handle) != null){
                        scaleFrame.bezierHandles[j][0] = Float.parseFloat(jsonValue.get(i).get("bezier_handles").get(handle).getString("handle_left_x").replace("'", ""));
                        scaleFrame.bezierHandles[j][1] = Float.parseFloat(jsonValue.get(i).get("bezier_handles").get(handle).getString("handle_left_y").replace("'", ""));

                        scaleFrame.bezierHandles[j][2] = Float.parseFloat(jsonValue.get(i).get("bezier_handles").get(handle).getString("handle_right_x").replace("'", ""));
                        scaleFrame.bezierHandles[j][3] = Float.parseFloat(jsonValue.get(i).get("bezier_handles").get(handle).getString("handle_right_y").replace("'", ""));
                    }

                }
            }

            scale.keyFrames[i] = scaleFrame;
        }


        //sort keys
        scale.sortKeys();
        scale.currentKey = scale.keyFrames[0];
        scale.index = scale.keyFrames[scale.keyFrames.length - 1].time;

        sequence.timeLines.add(scale);

    }

    /**
     * Creates a sequence for the given definition and fills its timelines from jData. gameObject
     * supplies the setup rotation and scale that the rotation, vertex and scale parsers factor
     * out. The target is not set here; setTarget must be called before update.
     */
    public static CinematicSequence fromJson(JsonValue jData, Cinematic definition, GameEntity gameObject) {

        CinematicSequence sequence = new CinematicSequence();
        sequence.definition = definition;


        //Location array
        JsonValue jLoc = jData.get("Location");
        // Each array is parsed only when present and non-empty. Missing tracks add no timeline,
        // and the parsers that have no empty check never see size 0 from here.
        if(jLoc != null && jLoc.size > 0){
            parseLocations(sequence, jLoc);
        }

        //rotation array
        JsonValue jRot = jData.get("ROTATION");
        if(jRot != null && jRot.size > 0)
            parseRotations(sequence, jRot, gameObject);

        //animations / actions array
        JsonValue jActions = jData.get("gameAction");
        // Both parsers read the same array and split it by whether the text contains "animation",
        // so each entry lands in exactly one of the two timelines.
        if(jActions != null && jActions.size > 0){
            parseAnimations(sequence, jActions);
            parseActions(sequence, jActions);
        }

        //uv array
        JsonValue jUVs = jData.get("UVS");
        // UVs must be parsed before vertices. parseVertices reads hasUvAnimation and looks up the
        // UV timeline, so that it can reorder UV groups together with the vertex groups.
        if(jUVs != null && jUVs.size > 0){
            parseUvs(sequence, jUVs);
            sequence.hasUvAnimation = true;
        }


        //vertices
        JsonValue jVerts = jData.get("Vertices");
        if(jVerts != null && jVerts.size > 0)
            parseVertices(sequence, jVerts, gameObject);

        //scale array
        JsonValue jScale = jData.get("Scale");
        if(jScale != null && jScale.size > 0)
            parseScales(sequence, jScale, gameObject);

        //color array
        JsonValue jColor = jData.get("color");
        if(jColor != null && jColor.size > 0)
            parseColors(sequence, jColor, gameObject);

        //sound array
        JsonValue jSounds = jData.get("sound");
        if(jSounds != null && jSounds.size > 0){
            parseSounds(sequence, jSounds, gameObject);
        }

        // endTime is computed only after all timelines have been added.
        sequence.updateEndTime();
        return sequence;
    }

    /**
     * Each entry's "UVS" string is read as bracketed groups of parenthesised pairs, such as
     * "[(u,v),(u,v)],[(u,v)]". It becomes one VertexGroup per group, and each group holds five
     * floats per point.
     */
    public static void parseUvs(CinematicSequence sequence, JsonValue jsonValue) {

        CinematicTimeLine uvs = new UvTimeLine();
        uvs.keyFrames = new CinematicKeyFrame[jsonValue.size];

        //loop json value, to get uvs
        for (int i = 0; i < jsonValue.size; ++i) {

            String uvString = jsonValue.get(i).getString("UVS");

            float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));

            //make keyframe
            CinematicKeyFrame uvsFrame = new CinematicKeyFrame(Math.round((int)time));

            String interpolation = jsonValue.get(i).getString("interpolation").replace("'", "");
            uvsFrame.interpolation = !interpolation.equals("LINEAR") ? 1 : 0;
            uvsFrame.index = i;

            // Splitting on "],[" leaves a leading "[" on the first piece and a trailing "]" on the
            // last, so only those two pieces are stripped.
            String[] uvGroupStrings = GeometryUtils.splitByRegex(uvString, "],\\[");

            uvGroupStrings[0] = uvGroupStrings[0].replace("[", "");
            uvGroupStrings[uvGroupStrings.length - 1] = uvGroupStrings[uvGroupStrings.length - 1].replace("]", "");

            //create vertexGroups
            uvsFrame.vertexGroups = new VertexGroup[uvGroupStrings.length];

            for (int j = 0; j < uvGroupStrings.length; j++) {

                uvsFrame.vertexGroups[j] = new VertexGroup();

                // Points are split on "),(". Only the first and last pieces carry stray brackets
                // or parentheses.
                String[] uvStrings = GeometryUtils.splitByRegex(uvGroupStrings[j], "\\),\\(");

                uvStrings[0] = uvStrings[0].replace("[", "").replace("(", "");
                uvStrings[uvStrings.length - 1] = uvStrings[uvStrings.length - 1].replace("]", "").replace(")", "");

                //create vertices array of length 5 (pos.x,y,z uv.x,y) * vertexcount
                uvsFrame.vertexGroups[j].vertices = new float[uvStrings.length * 5];

                //fill vertices array, based on VertexGroup class
                for (int k = 0; k < uvsFrame.vertexGroups[j].vertices.length; k += 5) {
                    // k advances by 5, so k / 5 is the index of the point.
                    String[] uv = GeometryUtils.splitByRegex(uvStrings[k / 5], ",");

                    uvsFrame.vertexGroups[j].vertices[k + 3] = Float.parseFloat(uv[0]);
                    uvsFrame.vertexGroups[j].vertices[k + 4] = Float.parseFloat(uv[1]);
                }
            }

            uvs.keyFrames[i] = uvsFrame;
        }

        // Read before sorting, from the first vertex of group 0 in the first two entries, so at
        // least two UV entries are needed. For example, u values of 0.0 and then 0.25 give -(0.0 -
        // 0.25) = 0.25.
        sequence.uvScroll = -(uvs.keyFrames[0].vertexGroups[0].vertices[3] - uvs.keyFrames[1].vertexGroups[0].vertices[3]);

        //sort keys
        uvs.sortKeys();
        uvs.currentKey = uvs.keyFrames[0];
        uvs.index = uvs.keyFrames[uvs.keyFrames.length - 1].time;

        sequence.timeLines.add(uvs);

    }

    /**
     * Parses each entry's "verts" string (same bracket layout as UVs, but with x,y,z points) into
     * vertex groups. Positions go through the setup rotation and scale, and the groups are then
     * ordered by depth.
     */
    public static void parseVertices(CinematicSequence sequence, JsonValue jsonValue, GameEntity gameObject) {

        CinematicTimeLine vertices = new VertexTimeLine();
        vertices.keyFrames = new CinematicKeyFrame[jsonValue.size];

        //loop json value, to get vertices
        for (int i = 0; i < jsonValue.size; ++i) {

            String vertexString = jsonValue.get(i).getString("verts");

            float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));

            //make keyframe
            CinematicKeyFrame verticesFrame = new CinematicKeyFrame((int)time);

            String interpolation = jsonValue.get(i).getString("interpolation").replace("'", "");
            verticesFrame.interpolation = !interpolation.equals("LINEAR") ? 1 : 0;

            verticesFrame.index = i;

            String[] vertexGroupStrings = GeometryUtils.splitByRegex(vertexString, "],\\[");

            vertexGroupStrings[0] = vertexGroupStrings[0].replace("[", "");
            vertexGroupStrings[vertexGroupStrings.length - 1] = vertexGroupStrings[vertexGroupStrings.length - 1].replace("]", "");

            //create vertexGroups
            verticesFrame.vertexGroups = new VertexGroup[vertexGroupStrings.length];
            // Holds one depth per group, taken from the z of the group's first point. It is
            // swapped together with the groups during the sort below.
            float[] zDepth = new float[vertexGroupStrings.length];

            for (int j = 0; j < vertexGroupStrings.length; j++) {

                verticesFrame.vertexGroups[j] = new VertexGroup();

                String[] vertexStrings = GeometryUtils.splitByRegex(vertexGroupStrings[j], "\\),\\(");

                vertexStrings[0] = vertexStrings[0].replace("[", "").replace("(", "");
                vertexStrings[vertexStrings.length - 1] = vertexStrings[vertexStrings.length - 1].replace("]", "").replace(")", "");

                //take z value to sort vertexGroups into right depth
                String[] vertex = GeometryUtils.splitByRegex(vertexStrings[0], ",");
                zDepth[j] = Float.parseFloat(vertex[2]);

                //create vertices array of length 5 (pos.x,y,z uv.x,y) * vertexcount
                verticesFrame.vertexGroups[j].vertices = new float[vertexStrings.length * 5];

                //fill vertices array, based on VertexGroup class
                for (int k = 0; k < verticesFrame.vertexGroups[j].vertices.length; k += 5) {
                    vertex = GeometryUtils.splitByRegex(vertexStrings[k / 5], ",");

                    float x = Float.parseFloat(vertex[0]);
                    float y = Float.parseFloat(vertex[1]);
                    // Only x and y are stored. They are transformed about the origin by the setup
                    // z rotation and the setup x/y scale, while slot 2 (z) and the UV slots stay
                    // 0.
                    verticesFrame.vertexGroups[j].vertices[k + 0] =GeometryUtils.transformX(0,0,x,y, gameObject.setUpRotation.z,gameObject.setUpScale.x,gameObject.setUpScale.y);
                    verticesFrame.vertexGroups[j].vertices[k + 1] = GeometryUtils.transformYRotated(0,0,x,y, gameObject.setUpRotation.z,gameObject.setUpScale.x,gameObject.setUpScale.y);

                }
            }

            //sort vertexgroups into right depth
            if (verticesFrame.vertexGroups.length > 1) {
                // Exchange sort that orders groups by rising depth. For example, depths [3, 1, 2]
                // end as [1, 2, 3] with the groups moved to match.
                for (int j = 0; j < verticesFrame.vertexGroups.length - 1; j++) {
                    for (int k = j + 1; k < verticesFrame.vertexGroups.length; k++) {
                        if (zDepth[j] > zDepth[k]) {

                            float zz = zDepth[j];
                            zDepth[j] = zDepth[k];
                            zDepth[k] = zz;

                            VertexGroup xx = verticesFrame.vertexGroups[j];
                            verticesFrame.vertexGroups[j] = verticesFrame.vertexGroups[k];
                            verticesFrame.vertexGroups[k] = xx;

                            // When UVs exist, the UV keyframe at this frame's index gets the same
                            // swap, so that UV group j still belongs to vertex group j. This
                            // assumes the two arrays have matching group counts.
                            if(sequence.hasUvAnimation) {
                                CinematicTimeLine uvs = null;

                                //get uvTimeline
                                for (int l = 0; l < sequence.timeLines.size(); l++) {
                                    if (sequence.timeLines.get(l) instanceof UvTimeLine) {
                                        uvs = (UvTimeLine) sequence.timeLines.get(l);
                                        break;
                                    }
                                }

                                VertexGroup xx2 = uvs.keyFrames[verticesFrame.index].vertexGroups[j];
                                uvs.keyFrames[verticesFrame.index].vertexGroups[j] = uvs.keyFrames[verticesFrame.index].vertexGroups[k];
                                uvs.keyFrames[verticesFrame.index].vertexGroups[k] = xx2;
                            }

                        }
                    }
                }
            }
            vertices.keyFrames[i] = verticesFrame;

        }


        //sort keys
        vertices.sortKeys();
        vertices.currentKey = vertices.keyFrames[0];
        vertices.index = vertices.keyFrames[vertices.keyFrames.length - 1].time;

        sequence.timeLines.add(vertices);

    }

    /**
     * Disposes each non-null timeline, then clears and nulls the list, and calls _deallocateClass
     * on the definition and the target. Every later method that touches timelines, definition or
     * target needs them non-null.
     */
    public void dispose(){

        if(timeLines != null){
            for (int i = 0; i < timeLines.size(); i++) {
                if(timeLines.get(i) != null)
                    timeLines.get(i).dispose();
            }
            timeLines.clear();
        }
        timeLines = null;

        if(definition != null){
            definition._deallocateClass();
        }
        definition = null;

        if(target != null){
            target._deallocateClass();
        }
        target = null;
    }

    /**
     * Takes the largest timeline index. For example, indices 120 and 90 give an endTime of 120.
     * With no timelines, endTime stays Integer.MIN_VALUE.
     */
    public void updateEndTime() {
            int endFrame = Integer.MIN_VALUE;
			for (int i = 0; i < timeLines.size(); i++) {
                if (endFrame < timeLines.get(i).index) { endFrame = timeLines.get(i).index; }
            }
            endTime = endFrame;
        }

    public int getId() {
        return instanceId;
    }

    /**
     * Recomputes each timeline's index from its current last keyframe before taking the maximum.
     * This is needed after keyframe times change, where updateEndTime alone would reuse stale
     * indices.
     */
    public void refreshEndTimes(){
            int endFrame = Integer.MIN_VALUE;
            for (int i = 0; i < timeLines.size(); i++) {
                CinematicTimeLine t = timeLines.get(i);
                t.index = t.keyFrames[t.keyFrames.length - 1].time;
                if (endFrame < timeLines.get(i).index) { endFrame = timeLines.get(i).index; }
            }
            endTime = endFrame;
    }

    /**
     * Clears finished and puts the clock just outside the range on the side it starts from. Every
     * timeline then resets its key for the current direction.
     */
    public void start(){
            finished = false;
            currentTime = -1;
            if(direction == -1){
                currentTime = endTime + 1;
            }
            for (int i = 0; i < timeLines.size(); i++) {
                timeLines.get(i).resetKey(direction);
            }
    }

    /**
     * Flips the direction and has every timeline swap its keys, but leaves currentTime where it
     * is. Two calls restore the original state.
     */
    public void reverse(){
            direction=-direction;
            for (int i = 0; i < timeLines.size(); i++) {
                timeLines.get(i).swapKeys();
            }
    }

    public void setTarget(GameEntity go) {
            this.target = go;
    }

    /**
     * Runs one tick. Timelines whose type appears in the arguments are skipped for this call only.
     */
    public void update(CinematicTimeLine.TimeLineType... timelines){

        // Stops once the clock has passed the end in the play direction, or when direction is 0.
        // An overshoot past endTime is clamped on the way out.
        if ((direction == 1 && currentTime > endTime) || (direction == -1 && currentTime < 0) || (direction == 0)){
            if (currentTime > endTime){
                currentTime = endTime;
            }
            return;
        }

        timeLineLoop:
        for (int i = 0; i < timeLines.size(); i++) {

            CinematicTimeLine timeLine = timeLines.get(i);

            //skip timelines of the given types
            for(CinematicTimeLine.TimeLineType tl :timelines){
                if(timeLine.type == tl){
                    continue timeLineLoop;
                }
            }

            // The clock is truncated for the key lookup, so 12.7 checks keys at 12.
            if(timeLine.advanceKey((int)currentTime, direction, definition, target)){

                //Debug overlay
                DebugOverlay.recordValueC(this.target.name + " | " + definition.name + " | " + timeLines.get(i).type.name(), (int) currentTime);

                // A key is applied to the target only when advanceKey reports a change at this
                // time. The target is then notified with the unrounded time.
                timeLine.applyKey(target, (int)currentTime);

                target.onCinematicTimeLineApplied(timeLine, currentTime, definition);

            }

        }

        // The step scales with the target's deltaTime. For example, speed 1, direction -1 and
        // deltaTime 16 move the clock from 40 to 24.
        currentTime += direction * speed * target.deltaTime;

        // The finish callback fires only once per start, and it returns before clamping. The clock
        // therefore stays past the end, and the next update's first check stops it.
        if ((!finished) && ((direction == 1 && currentTime >= endTime) || (direction == -1 && currentTime <= 0))){
            finished = true;
            definition.onActorFinished(target, this);
            return;
        }

        if (currentTime > endTime){
            currentTime = endTime;
        }
        if (currentTime < 0){
            currentTime = 0;
        }

        // Exact float equality, so a jump triggers only when the clamped or stepped time lands
        // precisely on jumpTarget.
        if(currentTime == jumpTarget){
            if(jumpPending){
                direction = 1;
                jumpPending = false;
                jumpTarget = -1;
            }
        }
    }

}
