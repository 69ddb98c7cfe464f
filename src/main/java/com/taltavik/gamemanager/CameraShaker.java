package com.taltavik.gamemanager;

import app.core.ObjectMap;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.entities.SpineLoader;
import app.menu.GameplayView;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.platform.SpineSkeleton;

import java.util.Iterator;

/**
 * Drives camera shake from a Spine skeleton: each frame the change in the "cameraBone" pose is
 * applied to the camera, and a shake replays its animation a given number of times.
 */
public class CameraShaker implements SkeletonListener
{
    /**
     * Static, so it is shared across all instances and read by CameraManager.setZoom to decide
     * whether zoom goes through the shaker.
     */
    public static boolean isShaking = false;

    public ObjectMap shakeEvents;
    public float lastBoneX;
    public float lastBoneY;
    public float lastBoneRotation;

    public int shakeEventCount;
    public int shakeEventIndex;
    public int shakePriority;
    public float shakeScale;
    private int shakeAnimationID;

    public SpineSkeleton animation;
    public Bone cameraBone;

    public CameraShaker()
    {
        animation = new SpineSkeleton(this, new SpineLoader("Images/cameraShake", 1.0f));
        cameraBone = animation.skeleton.findBone("cameraBone");
        animation.skeleton.setX(GameManager.screenWidth / 2);
        animation.skeleton.setY(GameManager.screenHeight / 2);
        animation.skeleton.update(1.0f);

        // Set the shake events.
        shakeEvents = new ObjectMap();
        // Must run after the skeleton is loaded, because the events are read from its data.
        registerShakeEvents(shakeEvents);
    }

    public void render(PolygonSpriteBatch batch)
    {
    }

    // Maps a shake size name to its priority level, -1 for anything else.
    public final int sizeToLevel(String size)
    {
        switch (size)
        {
            case "small":
                return 1;

            case "medium":
                return 2;

            case "big":
                return 3;

            default:
                return -1;
        }
    }

    public final void registerShakeEvents(ObjectMap eventsMap)
    {
        // Each event of size "small", "medium" or "big" lists comma-separated animation names;
        // every name's hash maps to that size's level, and a later event overwrites an earlier one
        // for a duplicate name.
        Iterator iterator = animation.skeleton.getData().getEvents().iterator();

        while (iterator.hasNext())
        {
            EventData event = (EventData) iterator.next();
            int level = sizeToLevel(event.getName());

            if (level != -1) // can be a custom event, ignore such events.
            {
                String[] stringEvents = GeometryUtils.splitByRegex(event.getString(), ",");

                for (int i = 0; i < stringEvents.length; i++)
                    eventsMap.put(PlatformService.hashString(stringEvents[i]), level);
            }
        }
    }

    public void setScale(float scale)
    {
        shakeScale = scale;
    }

    /**
     * A size of zero only ends the repeat count and does not clear isShaking; the shake stops at
     * the next animation completion.
     */
    public void startShake(int shakeID, int size, OrthographicCamera camera, float scale, String name)
    {

        if (size == 0)
        {
            shakeEventIndex = shakeEventCount; // set the shaker inactive in the first go
            return;
        }

        // Equal priority restarts the shake; only a strictly lower priority is dropped while
        // shaking.
        int priority = (Integer) shakeEvents.getOrDefault(shakeID, 1); // default to small in case int is not found.

        // we are already shaking and this shake is not more powerful, so skip it.
        if(isShaking && shakePriority > priority)
            return;

        isShaking = true;

        // Store current data.
        lastBoneX = cameraBone.getWorldX();
        lastBoneY = cameraBone.getWorldY();
        lastBoneRotation = cameraBone.getWorldRotationX();

        // Update the Spine skeleton and determine the size of shake for this priority
        animation.setAnimationLooped(shakeID, false);
        shakeAnimationID = shakeID;
        shakePriority = priority;
        shakeEventCount = size;
        shakeEventIndex = 0;
        // The zoom scale at the start of the shake; later zoom changes during a shake only update
        // this value.
        setScale(scale);

        GameplayView.debugTimer.restart();
        GameplayView.debugLabel = PlatformService.getCachedString(shakeID);
        GameplayView.debugValue = shakeEventCount;
        GameplayView.debugPrefix = name;
    }

    /**
     * Applies only the change since the last frame, so the camera ends up where the animation
     * leaves the bone rather than being reset.
     */
    public void applyShake(OrthographicCamera camera)
    {
        if (isShaking)
        {

            animation.update();

            // Sync the rotation (the movement per update should rotate the camera by this value).
            float currentRot = cameraBone.getWorldRotationX();
            camera.rotate(lastBoneRotation - currentRot);
            lastBoneRotation = currentRot;

            // Sync the scale.
            GameManager.s_cameraManager.applyZoom(cameraBone.getWorldScaleX() * shakeScale);

            // Sync the translation, skipping jumps larger than 20 units.
            float currentX = cameraBone.getWorldX();
            float currentY = cameraBone.getWorldY();
            float deltaX = lastBoneX - currentX;
            float deltaY = lastBoneY - currentY;

            // A jump above 20 units, such as a bone snapping back when the animation restarts, is
            // dropped, but the stored position is still updated.
            if (Math.abs(deltaX) > 20 || Math.abs(deltaY) > 20)
            {

            }
            else
            {
                camera.translate(deltaX, deltaY);
            }

            lastBoneX = currentX;
            lastBoneY = currentY;
        }
    }


    // BEGIN Spine Listener
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event)
    {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex)
    {
        // Called once per finished loop; for example, size 3 plays the animation three times
        // before isShaking clears.
        ++shakeEventIndex;
        if (shakeEventIndex < shakeEventCount)
        {
            GameplayView.debugValue = shakeEventCount - shakeEventIndex;
            animation.setAnimationLooped(shakeAnimationID,false);
        }
        else
            isShaking = false; // we have come to the last shake state in the timeline
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int newAnimationIndex)
    {
    }
    // END Spine Listener
}
