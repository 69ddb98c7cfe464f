/*
 * Holds the player near a rest point instead of moving by left and right input; the rest point can
 * be dragged by touch and follows the camera vertically. Entry anchors the rest point at the
 * current position and sets blend times between the idle, right and left clips. Each update runs
 * MovementState.createCopy, where the facing and target-speed steps are emptied here and
 * applyMovement eases the position toward the rest point, or toward a fixed screen spot while
 * centerCamera is set.
 */
package app.gameobjects;

import app.core.PlatformService;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.CameraFollowFormation;

public class GroundMoveState extends MovementState {
    public boolean updating2 = false;
    public boolean wasMoving;
    /**
     * Static, so all instances share it, and RampJumpState reads it when aiming bullet spawners.
     */
    public static boolean centerCamera;

    public static final int exitAnimId  = PlatformService.hashString("exit");
    public static final int idleAnimId = PlatformService.hashString("idle");
    public static final int rightAnimId  = PlatformService.hashString("right");
    public static final int leftAnimId  = PlatformService.hashString("left");
    public static final int rampJumpAnimId  = PlatformService.hashString("rampJump");

    public GroundMoveState(PlayerCharacter character, PlayerStateMachine machine) {
        super(character, machine);
        pendingTicks = 121;
    }

    @Override
    public void finish() {
        if (updating2) return;
        updating2 = true;

        super.finish();

        updating2 = false;
    }

    @Override
    public void onIndexChanged(int frameIndex) {

    }

    @Override
    public void onMessage(int flag, float i1, String str) {

    }


    @Override
    public void onChildAdded(GameComponent prevState) {
        owner.animation.setAnimation(idleAnimId, false, -1);
        // Because the target equals the current position, the state starts with no pull.
        owner.anchorPosition.x = owner.position.x;
        owner.anchorPosition.y = owner.position.y;


        wasMoving = false;
        // Mix times: leaving a direction clip for idle, or switching direction, blends over 0.2,
        // while going from idle into either direction blends over 0.5.
        owner.animation.renderer.mixAnimations(rightAnimId, idleAnimId, 0.2f);
        owner.animation.renderer.mixAnimations(leftAnimId, idleAnimId, 0.2f);

        owner.animation.renderer.mixAnimations(idleAnimId, rightAnimId, 0.5f);
        owner.animation.renderer.mixAnimations(idleAnimId, leftAnimId, 0.5f);

        owner.animation.renderer.mixAnimations(leftAnimId, rightAnimId, 0.2f);
        owner.animation.renderer.mixAnimations(rightAnimId, leftAnimId, 0.2f);
    }

    @Override
    public void onChildRemoved(GameComponent nextState) {
        if (owner.playerMode == 1) {
            owner.modeBlend = 1;
        }
    }

    @Override
    public GameComponent createCopy() {
        // MovementState.createCopy returns null, so unless a subclass overrides it the result
        // comes from getNextState.
        GameComponent nextState = super.createCopy();

        if (nextState != null) return nextState;

        return getNextState();
    }

    public GameComponent getNextState() {
        return null;
    }

    @Override
    public void applyMovement() {
        if (owner.positionLocked) return;

        // A touch drag (GameplayView.dragCamera) moves the rest point by the dragged distance.
        owner.anchorPosition.set(owner.anchorPosition.x + owner.dragOffset.x, owner.anchorPosition.y + owner.dragOffset.y);
        // Zeroed so that each drag distance is added to the rest point only once.
        owner.dragOffset.setZero();

        if (CameraFollowFormation.getInstance() != null) {
            float horizontalDelta = CameraFollowFormation.getInstance().position.x - CameraFollowFormation.getInstance().oldX;
            float verticalDelta = CameraFollowFormation.getInstance().position.y - CameraFollowFormation.getInstance().oldY;
            owner.anchorPosition.y += verticalDelta;
        }

        if (!centerCamera) {
            owner.position.x = GeometryUtils.lerp(owner.position.x, owner.anchorPosition.x, 0.08f);
            owner.position.y = GeometryUtils.lerp(owner.position.y, owner.anchorPosition.y, 0.08f);
        }
        else {
            // In center mode, the target is half of screenWidth horizontally and 0.75 of
            // screenHeight vertically, converted to world space.
            owner.position.x = GeometryUtils.lerp(owner.position.x, GeometryUtils.toWorldX(GameManager.screenWidth / 2.0f), 0.08f);
            // On an 800 by 480 screen, the target is screen point (400, 360) before conversion to
            // world space.
            owner.position.y = GeometryUtils.lerp(owner.position.y, GeometryUtils.toWorldY(GameManager.screenHeight * 0.75f), 0.08f);
        }
    }

    @Override
    public void updateTargetSpeed() {
    }

    @Override
    public void updateFacing() {
    }
}
