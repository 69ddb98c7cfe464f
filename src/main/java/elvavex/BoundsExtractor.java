/*
 * Extracts outline polygons from animations in the patterns Spine skeleton, through a lazily
 * created shared instance. buildBounds resets the skeleton, starts the named animation and
 * advances it three times. Bone events received by boneListener append bone world positions to
 * boundsPolygon. A bounding-box attachment named after the animation, if one exists, replaces
 * those points with its own vertices. pointSpacing and boundsPolygon are shared between
 * buildBounds and the listener, so calls must not overlap.
 */
package elvavex;

import app.core.ObjectList;
import app.core.PlatformService;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.gamemanager.GameEntity;

public class BoundsExtractor {

    public static BoundsExtractor instance;
    public ObjectList boundsPolygon = new ObjectList();
    public Vector22 currentPoint = new Vector22();
    public SpineAnimation animation;
    public float pointSpacing;

    public BoundsExtractor() {
        AnimationIds.loadPatterns();

        // boneListener is a field initializer, so it is already built here even though it is
        // declared below the constructor.
        animation = new SpineAnimation(boneListener, AnimationIds.patternsAnim);
        // Inside the listener, animation resolves to its own inherited field, so it must point at
        // this animation for the bone lookups to work.
        boneListener.animation = animation;
    }

    public static BoundsExtractor getInstance() {
        if (instance == null) {
            instance = new BoundsExtractor();
        }
        return instance;
    }

    public ObjectList buildBounds(String animationName, float spacing) {
        pointSpacing = spacing;
        // A fresh list is made on each call, so lists returned earlier keep their points.
        boundsPolygon = new ObjectList();

        animation.renderer.skeleton.setToSetupPose();

        animation.setAnimation(PlatformService.hashString(animationName), true, 1);

        animation.updatePosition();
        animation.updatePosition();
        animation.updatePosition();

        // the bounding box slot and attachment share the current animation's name
        String attachmentName = PlatformService.getCachedString(animation.renderer.animationId);

        // Any exception in this block leaves boundsPolygon holding whatever points it already had.
        try {
            Attachment attachment = animation.renderer.skeleton.getAttachment(attachmentName, attachmentName);

            if (attachment instanceof BoundingBoxAttachment) {

                // Clearing drops any bone points gathered so far, so a bounding box takes
                // precedence over bone events.
                boundsPolygon.clear();
                float[] vertices = ((BoundingBoxAttachment) attachment).getVertices();

                for (int i = 0; i < vertices.length; i = i + 2) {
                    // Vertices come as x, y pairs, and y is negated: (3, 4) becomes (3, -4).
                    boundsPolygon.add(new Vector22(vertices[i], -vertices[i + 1]));
                }
            }

        } catch (Exception e) {

        }

        return boundsPolygon;
    }

    public GameEntity boneListener = new GameEntity() {

        @Override
        public void paint(PolygonSpriteBatch g, Vector22 cameraPosition) {

        }

        @Override
        public void update() {

        }

        @Override
        public void delayedUpdate() {

        }

        @Override
        public void resetEntity() {

        }

        @Override
        public void animationStateComplete(int animationName) {

        }

        @Override
        public void animationEvent(int eventId, float value, String eventName) {

            // event format: bones|boneName1,boneName2,...
            if (eventName.contains("bones")) {
                // Takes the text after the first "|"; an event name containing "bones" but no "|"
                // would throw here.
                String boneName = eventName.split("\\|")[1];
                String[] allBones = boneName.split(",");

                // With several names, each bone's world position is added in the listed order.
                if (allBones.length > 1) {

                    for (int i = 0; i < allBones.length; i++) {

                        Bone bone = animation.renderer.skeleton.findBone(allBones[i]);
                        currentPoint = new Vector22();
                        currentPoint.x = bone.getWorldX();
                        currentPoint.y = bone.getWorldY();
                        boundsPolygon.add(currentPoint);

                    }

                } else {

                    // A name containing any digit, such as "arm2", also adds the bone itself after
                    // its children.
                    boolean multiBone = boneName.matches(".*\\d.*");

                    // Spine's findBone returns null for an unknown name, which would then throw on
                    // getChildren.
                    Bone bone = animation.renderer.skeleton.findBone(boneName);
                    // Spacing 0.25 gives a step of 4. Spacing 0 gives Infinity, which is cast to
                    // Integer.MAX_VALUE, so only the first child is sampled. A negative spacing
                    // falls back to a step of 1.
                    Array<Bone> allChildsBones = bone.getChildren();

                    // The step 1/spacing is truncated to an int: spacing 0.5 samples every 2nd
                    // child, while spacing above 1 uses a step of 1 so every child is sampled.
                    for (int i = 0; i < allChildsBones.size; i += Math.max(1, (int) (1 / pointSpacing))) {

                        currentPoint = new Vector22();
                        currentPoint.x = allChildsBones.get(i).getWorldX();
                        currentPoint.y = allChildsBones.get(i).getWorldY();
                        boundsPolygon.add(currentPoint);
                    }

                    if (multiBone) {
                        currentPoint = new Vector22();
                        currentPoint.x = bone.getWorldX();
                        currentPoint.y = bone.getWorldY();
                        boundsPolygon.add(currentPoint);
                    }
                }
            }

        }
    };
}
