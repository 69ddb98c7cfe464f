/*
 * Wraps a Spine skeleton animation as a map entity. The constructor reads the map object's
 * attributes to set up the animation, scale, lock flags, parallax factor, bounds, mixing and
 * visibility, and later switch or cinematic events can change visibility, activation and the
 * playing animation. While active, each update copies the parent bone's transform if there is one
 * and records the position in lastPosition. It then offsets the skeleton by a camera-based
 * parallax and pushes scale, flip and rotation to the root bone. Culling tests use lastPosition or
 * the cached bounds with the same parallax shift, and paint draws only while visible, active, not
 * hidden and not disabled.
 */
package app.entities;

import app.core.PlatformService;
import app.debug.GameLog;
import camera.CameraController;
import cinematic.Cinematic;
import collision.HitGrid;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.SpineSkeleton;

public class SpineEntity extends GameEntity {
    public SpineLoader spineData;
    public boolean lockX, lockY;
    /**
     * A fraction of the camera-to-entity distance added to the drawn position, computed as minus
     * depth divided by 1000. It is zero when the depth magnitude is 20 or less.
     */
    public float parallaxFactor;
    public float animWidth, animHeight;
    public HitGrid boneFollower;
    public boolean visible;
    public boolean rotateWithParent;
    public boolean disabled;
    public boolean ignoreParentScale;
    public int updateCount = 0;
    public boolean deallocating = false;
    /**
     * Position as of the last active update. Update-culling and bounds tests measure parallax from
     * it rather than from the live position.
     */
    public Vector22 lastPosition;
    /**
     * The initial* fields keep the scaled bounds before the depth-based widening is applied.
     */
    public float initialLeft;
    public float initialRight;
    public float initialTop;
    public float initialBottom;
    public String[] hideConditions;
    public boolean active;
    public int frameRate;
    public boolean ignoreDeltaTime;
    /**
     * The sign of the map scale x: -1 flips the skeleton horizontally, while the scale itself is
     * stored as an absolute value.
     */
    public int layer;


    public SpineEntity(SpineLoader spineData, MapObjectData mapObject) {
        super(mapObject);
        ID = 99913;
        lastPosition = new Vector22(position);
        // Order matters: properties and the bone follower both read the skeleton, so the animation
        // has to exist first.
        createAnimation(spineData);
        applyProperties(spineData, mapObject);
        createFollower();
        String conditions = (String) mapObject.attributes.get("hideCondition");
        if (conditions != null) {
            hideConditions = GeometryUtils.splitByRegex(conditions, "\\|");
        }
        if (mapObject.attributes.containsKey("mixing")) {
            parseMixing((String) mapObject.attributes.get("mixing"));
        }

        layer = GeometryUtils.signOf(mapObject.scale[0]);

        // The visible attribute overrides the visibility that applyProperties took from the
        // activate attribute, so with activate="false" and no visible attribute the entity stays
        // inactive but marked visible.
        visible = Boolean.parseBoolean((String) mapObject.attributes.getOrDefault("visible", "true"));
        ignoreDeltaTime = Boolean.parseBoolean((String) mapObject.attributes.getOrDefault("ignoreDeltaTime", "false"));

    }


    /**
     * Sets the same mix time for every ordered pair of animations, including each animation with
     * itself, so 4 animations produce 16 mixes.
     */
    private void applyMixingToAll(String value) {
        float mixDuration = Float.parseFloat(value);

        Array<Animation> animations = animation.renderer.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation a1 = animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                Animation a2 = animations.get(j);
                animation.renderer.mixAnimationObjects(a1, a2, mixDuration);
            }
        }


    }

    /**
     * Accepts "from,to,seconds" entries joined by '|', or "all,seconds". An "all" entry returns at
     * once, so entries after it are ignored. Any other shape is logged and skipped, and a
     * non-numeric time makes parseFloat throw.
     */
    private void parseMixing(String mixingString) {
        String[] mixings = mixingString.split("\\|");

        for (int i = 0; i < mixings.length; i++) {
            String[] mixing = mixings[i].split(",");
            if (mixing.length == 3) {
                animation.renderer.mixAnimationsByName(mixing[0], mixing[1], Float.parseFloat(mixing[2]));
            } else if (mixing.length == 2 && mixing[0].equals("all")) {
                applyMixingToAll(mixing[1]);
                return;
            } else {
                GameLog.logMessage("Error in Mixing: " + this.name);
            }
        }
    }

    /**
     * Activation restarts the default animation from the stored map info. The null loader is fine
     * because setAnimation never reads that argument.
     */
    public void activate() {
        visible = true;
        active = true;
        setAnimation(null, this.entityMapInfo);
    }

    public void createFollower() {
        boneFollower = new HitGrid(animation.renderer.skeleton);
    }

    public void deactivate() {
        visible = false;
        active = false;
    }

    /**
     * Failures are swallowed and printed only when debug logging is on, so construction carries on
     * without the new animation.
     */
    public void createAnimation(SpineLoader data) {
        this.spineData = data;

        try {
            this.animation = new SpineAnimation(this, new SpineSkeleton(this, data));
            this.animation.renderer.skeletonPath = data.skeletonPath;
        } catch (Exception e) {
            if (GameConfigManager.debugLogging)
                e.printStackTrace();
        }
    }


    public void drawSpine(PolygonSpriteBatch g, Vector22 animPosition) {
        SpineSkeleton.drawWithLayer(g,animation.renderer.skeleton, animPosition);

        // The tint is set after drawing, so it shows from the next draw call onward.
        if (tintColor != null) {
            animation.renderer.skeleton.setColor(tintColor);
        }
    }


    public final void applyProperties(SpineLoader spineData, MapObjectData mapObject) {

        setScale(Math.abs(mapObject.scale[0]), Math.abs(mapObject.scale[1]));

        // These flags need the exact lowercase text "true", unlike the Boolean.parseBoolean
        // attributes, which ignore case.
        lockX = mapObject.attributes.getOrDefault("lockX", "false").equals("true");
        lockY = mapObject.attributes.getOrDefault("lockY", "false").equals("true");

        rotateWithParent = !Boolean.parseBoolean((String) mapObject.attributes.getOrDefault("dontRotateWithParentBone", "false"));
        setAnimation(spineData, mapObject);
        checkAdditiveBlend();
        cacheAnimationSize();

        // Bounds are centred on the map position at the scaled size. For example, x=500, width 200
        // and scale 2 give left 300 and right 700.
        left = initialLeft = mapObject.position[0] - (animWidth / 2 * Math.abs(mapObject.scale[0]));
        right = initialRight = mapObject.position[0] + (animWidth / 2 * Math.abs(mapObject.scale[0]));
        top = initialTop = mapObject.position[1] - (animHeight / 2 * Math.abs(mapObject.scale[1]));
        bottom = initialBottom = mapObject.position[1] + (animHeight / 2 * Math.abs(mapObject.scale[1]));

        // moveWithPlayer replaces the stored depth before the widening and parallax steps below,
        // so it drives both.
        if (mapObject.attributes.containsKey("moveWithPlayer")) {
            mapObject.position[2] = Float.parseFloat((String) mapObject.attributes.get("moveWithPlayer"));
            this.position.z = mapObject.position[2];
        }

        ignoreParentScale = Boolean.parseBoolean((String) mapObject.attributes.getOrDefault("ignoreParentBoneScale", "false"));

        if (mapObject.attributes.containsKey("frameRate")) {
            frameRate = Integer.parseInt((String) mapObject.attributes.get("frameRate"));
        } else {
            frameRate = 1;
        }

        // Widen the bounds by the depth-based parallax offset.
        if (Math.abs(mapObject.position[2]) <= 1000) {
            // With k = |z| / (1000 - |z|), each edge moves by k times half of (2.2 screens plus
            // the scaled size). For z=500, k=1, and on a 1000-wide screen with width 200 at scale
            // 1, left drops by 1200. At |z| of exactly 1000 the float division gives infinite
            // bounds.
            left -= Math.abs(mapObject.position[2]) / (1000 - Math.abs(mapObject.position[2])) * ((GameManager.screenWidth * 2.2f) + animWidth * getScaleX()) / 2;
            right += Math.abs(mapObject.position[2]) / (1000 - Math.abs(mapObject.position[2])) * ((GameManager.screenWidth * 2.2f) + animWidth * getScaleX()) / 2;
            top -= Math.abs(mapObject.position[2]) / (1000 - Math.abs(mapObject.position[2])) * ((GameManager.screenHeight * 2.2f) + animHeight * getScaleY()) / 2;
            bottom += Math.abs(mapObject.position[2]) / (1000 - Math.abs(mapObject.position[2])) * ((GameManager.screenHeight * 2.2f) + animHeight * getScaleY()) / 2;
        }
        if (Math.abs(mapObject.position[2]) > 20) {
            parallaxFactor = -mapObject.position[2] / 1000;
        } else {
            parallaxFactor = 0;
        }


        // Both flags come from one exact "true" check. The constructor later overwrites visible.
        active = visible = ((String) (mapObject.attributes.getOrDefault("activate", "true"))).equals("true");


    }


    public void setSkeletonOffset(float lockedOffsetX, float lockedOffsetY, float offsetX, float offsetY) {

        animation.renderer.skeleton.setX(lockedOffsetX + offsetX);
        animation.renderer.skeleton.setY(lockedOffsetY + offsetY);

    }

    /**
     * Sets the flag on the first additive slot found and never sets it back to false.
     */
    public void checkAdditiveBlend() {

        Array<Slot> slots = animation.renderer.skeleton.getSlots();

        for (int i = 0; i < slots.size; i++) {
            if (slots.get(i).getData().getBlendMode() == BlendMode.additive) {
                isAdditiveAnim = true;
                break;
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag blocks re-entry while owned resources are disposed and nulled. It is cleared at
        // the end so that a later call runs again, with each null check skipping what is already
        // gone.
        if (deallocating)
            return;
        deallocating = true;
        if (animation != null) {
            animation.dispose();
        }
        animation = null;
        if (spineData != null) {
            spineData.dispose();
        }
        spineData = null;
        if (lastPosition != null) {
            lastPosition.dispose();
        }
        lastPosition = null;
        if (boneFollower != null) {
            boneFollower.dispose();
        }
        boneFollower = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }


    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {

        // The rect's offset from lastPosition is scaled by the parallax factor, and zeroed on a
        // locked axis. For example, rect x 1000, lastPosition.x 600 and factor -0.5 shift the
        // bounds by -200. GUI entities always count as inside, and edges that only touch count as
        // outside.
        float offsetX = (rect.getX() - lastPosition.x) * (lockX ? 0 : parallaxFactor);
        float offsetY = (rect.getY() - lastPosition.y) * (lockY ? 0 : parallaxFactor);
        return isGUIEntity || !((left + offsetX >= rect.right
                || right + offsetX <= rect.left)
                || (top + offsetY >= rect.bottom
                || bottom + offsetY <= rect.top));

    }

    public void cacheAnimationSize() {
        animWidth = animation.getWidth();
        animHeight = animation.getHeight();
    }

    public void applySkeletonState() {

        SpineSkeleton.setFlipX(animation.renderer.skeleton, layer == -1);
        animation.renderer.skeleton.getRootBone().setScaleX(getScaleX());
        animation.renderer.skeleton.getRootBone().setScaleY(getScaleY());
        animation.renderer.skeleton.getRootBone().setRotation(rotation);
        animation.renderer.update();
        animation.setOffset(position.x, position.y);

        if (isGUIEntity && boneFollower != null) {
            boneFollower.updateBounds();
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public float getBottomWithParallax() {

        // The four getters below measure parallax from the live position and
        // LevelManager.updateRect, not from lastPosition.
        float offsetY = (LevelManager.updateRect.getY() - position.y) * (lockY ? 0 : parallaxFactor);

        return bottom + offsetY;
    }

    @Override
    public float getLeftWithParallax() {

        float offsetX = (LevelManager.updateRect.getX() - position.x) * (lockX ? 0 : parallaxFactor);

        return left + offsetX;
    }

    @Override
    public float getRightWithParallax() {

        float offsetX = (LevelManager.updateRect.getX() - position.x) * (lockX ? 0 : parallaxFactor);

        return right + offsetX;

    }

    @Override
    public float getTopWithParallax() {

        float offsetY = (LevelManager.updateRect.getY() - position.y) * (lockY ? 0 : parallaxFactor);

        return top + offsetY;
    }

    public boolean isPathInMap(Rect mapBound) {
        // Overlap of the path's bounding box with the map area, where the right edge is taken as
        // left plus width.
        return pathWay.minX < mapBound.getLeft() + mapBound.getWidth() && pathWay.maxX > mapBound.getLeft() && pathWay.minY < mapBound.getBottom() && pathWay.maxY > mapBound.getTop();
    }

    @Override
    public void onCinematicEvent(String eventName, String[] args, Cinematic source) {

        super.onCinematicEvent(eventName, args, source);
        if ("visible".equals(eventName)) {
            // args needs at least two entries here. Any text other than "true", in any case, hides
            // the entity. This event name is matched with case, while activate and deactivate
            // ignore it.
            visible = Boolean.parseBoolean(args[1]);
        }
        if (eventName.equalsIgnoreCase("activate")) {
            activate();
        } else if (eventName.equalsIgnoreCase("deactivate")) {
            deactivate();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 activatedSwitch, String propertyMapped, float value) {
        if (propertyMapped.equalsIgnoreCase("visible")) {
            // Visibility only turns on at exactly 1. A "visible" property cannot also match the
            // remove or activate branches below.
            visible = value == 1;
        }
        if (propertyMapped.equalsIgnoreCase("remove")) {
            setRemove(value == 1 ? true : false);
        } else if (propertyMapped.equalsIgnoreCase("activate")) {
            // Values other than 1 or 0 leave activation unchanged.
            if (value == 1) {
                activate();
            } else if (value == 0) {
                deactivate();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector22 cameraPosition) {
        // All four conditions must allow drawing, and the camera position is passed as the draw
        // offset.
        if (!visible || hide || !active || disabled) return;
        drawSpine(g, cameraPosition);
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void setCinematicUpdateType(MapObjectData data) {
        // A missing attribute or updateAnimationAndCollision selects 0, and updatePhysics selects
        // 1. Any other text leaves the current type unchanged.
        String cinematicUpdateType = (String) data.attributes.getOrDefault("cinematicUpdateType", null);
        if (cinematicUpdateType == null) {
            setCinematicUpdateType(0);
        } else if (cinematicUpdateType.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(0);
        } else if (cinematicUpdateType.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(1);
        }
    }

    @Override
    public void setDeltaTime(float dt) {
        // Skipping the base call keeps the entity on its previous delta time.
        if (ignoreDeltaTime)
            return;

        super.setDeltaTime(dt);
    }

    @Override
    public boolean shouldUpdateObject(Rect mapBound) {


        // Unlike areObjectBoundsInsideRect, this test uses the unscaled animation size around
        // lastPosition, so a scaled-up entity can be culled while its edges are still on screen.
        float offsetX = (mapBound.getX() - lastPosition.x) * (lockX ? 0 : parallaxFactor);
        float offsetY = (mapBound.getY() - lastPosition.y) * (lockY ? 0 : parallaxFactor);

        if (!isGUIEntity && ((lastPosition.x - animWidth / 2 + offsetX >= mapBound.right
                || lastPosition.x + animWidth / 2 + offsetX <= mapBound.left)
                || (lastPosition.y - animHeight / 2 + offsetY >= mapBound.bottom
                || lastPosition.y + animHeight / 2 + offsetY <= mapBound.top))) {
            return false;
        }
        return true;
    }

    @Override
    public void update() {
        if (!active)
            return;

        // A parent bone fully drives position. Rotation and scale follow it only unless the entity
        // opts out.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParent) {
                rotation = parentBone.getRotation();
            }
            if (!ignoreParentScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }

        // lastPosition has to be refreshed before the offsets below, because both the parallax
        // shift and later culling read it.
        lastPosition.x = position.x;
        lastPosition.y = position.y;


        // For example, camera x 1000, position 600 and factor -0.5 give offsetX -200, so the
        // skeleton is placed at x 400.
        float offsetX = (CameraController.getPositionX() - lastPosition.x) * (lockX ? 0 : parallaxFactor);
        float offsetY = (CameraController.getPositionY() - lastPosition.y) * (lockY ? 0 : parallaxFactor);

        updateCount++;

        setSkeletonOffset(lastPosition.x, lastPosition.y, offsetX, offsetY);
        applySkeletonState();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Re-syncs the transform to the parent bone after a cinematic moved things, without
        // pushing it to the skeleton.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParent) {
                rotation = parentBone.getRotation();
            }
            if (!ignoreParentScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }

    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Pushes flip, scale and rotation to the root bone before the cinematic runs, without a
        // renderer update.
        SpineSkeleton.setFlipX(animation.renderer.skeleton, layer == -1);
        animation.renderer.skeleton.getRootBone().setScaleX(getScaleX());
        animation.renderer.skeleton.getRootBone().setScaleY(getScaleY());
        animation.renderer.skeleton.getRootBone().setRotation(rotation);

    }

    @Override
    public void updateFromParent(float offsetX, float offsetY, float offsetRotation, float newScaleX, float newScaleY) {
        // Bone-attached entities ignore parent motion, since update copies the bone transform
        // instead.
        if (parentBone != null) {
            return;
        }

        saveOldParameters();

        position.x += offsetX;
        position.y += offsetY;
        // After the translation, the position is rescaled about the parent's position. The
        // temporaries hold only the change, which is then added.
        float xTemp = GeometryUtils.affineX(parent.position.x, parent.position.y, position.x, position.y, newScaleX, newScaleY) - position.x;
        float yTemp = GeometryUtils.affineY(parent.position.x, parent.position.y, position.x, position.y, newScaleX, newScaleY) - position.y;
        position.x += xTemp;
        position.y += yTemp;
        rotation += offsetRotation;
        // The spatial grid is refreshed only when a level exists and the entity has a game object.
        // Children are then moved with the new transform.
        if(LevelManager.getInstance() != null && gameObject != null)
            LevelManager.getInstance().spatialGrid.updateEntityCells(this);

        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        // Replaces any bounds set earlier, including the parallax widening from applyProperties,
        // with the animation's current extents.
        left = animation.entity.getLeft();
        top = animation.entity.getTop();
        bottom = animation.entity.getBottom();
        right = animation.entity.getRight();
    }

    @Override
    public void onSwitchEvent(Switch_v2 activatedSwitch, String propertyMapped, String value) {
        if (propertyMapped.equalsIgnoreCase("visible")) {
            visible = value.equalsIgnoreCase("true");
        } else if (propertyMapped.equalsIgnoreCase("defaultAnim")) {
            // The name is only stored for the next setAnimation or activate; it is not played now.
            entityMapInfo.attributes.put("animToSet", value);
        } else if (propertyMapped.equals("animToSet")) {
            // The value has the form "name*track". For example, "run*2" loops run on track 2, and
            // a value without '*' uses track -1. Unlike setAnimation, this loops.
            String[] sep = value.split("\\*");
            String animToSet = sep[0];
            int track = sep.length == 1 ? -1 : Integer.parseInt(sep[1]);
            animation.setAnimation(PlatformService.hashString(animToSet), true, track);
        }
    }

    public void setAnimation(SpineLoader spineData, MapObjectData mapObject) {
        String defaultAnim = (String) mapObject.attributes.getOrDefault("animToSet", "default");
        // An empty name means default. If the chosen name throws IllegalArgumentException, default
        // is tried, and if that also throws, the animation is left unchanged. The spineData
        // argument is never read.
        defaultAnim = defaultAnim.equals("") ? "default" : defaultAnim;
        try {
            this.animation.setAnimation(PlatformService.hashString(defaultAnim), false, -1);
            this.animation.updatePosition();
        } catch (IllegalArgumentException ignored) {
            try {
                this.animation.setAnimation(PlatformService.hashString("default"), false, -1);
                this.animation.updatePosition();
            } catch (IllegalArgumentException ignored2) {
            }
        }
    }


}
