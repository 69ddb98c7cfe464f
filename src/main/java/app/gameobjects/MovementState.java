package app.gameobjects;

import com.taltavik.gamemanager.GeometryUtils;

/**
 * Abstract class representing a movement-capable player state.
 */
public abstract class MovementState extends GameComponent {

    /** Time to smoothly transition between current and target speed. */
    public float accelTime = 0.2f;

    /** Desired movement speed set during input or automation. */
    public float targetSpeed;

    /** Creates a new MovementState. */
    public MovementState(PlayerCharacter character, PlayerStateMachine machine) {
        super(character, machine);
    }

    /** Prevents re-entrance into finish() method. */
    public boolean updating = false;

    /**
     * Called when this state is no longer active.
     * Uses the updating flag to prevent recursion.
     */
    @Override
    public void finish() {
        if (updating) return;
        updating = true;

        // The flag is shared with subclasses such as DeathState; they set it too, so a subclass
        // that sets it before calling here skips this body.
        super.finish();

        updating = false;
    }

    /** Static hook; does nothing. */
    public static void resetStatics() {
    }

    /**
     * Centralized movement update method.
     * Can be overridden or reused by derived classes.
     */
    @Override
    public GameComponent createCopy() {
        // Order matters: the speed is zeroed first, then input may set it again, and then it is
        // applied. With no input held, the player slows to a stop.
        resetTargetSpeed();
        updateFacing();
        applyMovement();
        return null;
    }

    /**
     * Calculates movement speed scaling based on the player's type.
     *
     * @return A float multiplier to modify target speed.
     */
    public float getSpeedMultiplier() {
        // Only player type 7 gets the boost multiplier.
        if (owner.type == 7)
            return owner.boostMultiplier;
        return 1f;
    }

    /**
     * Blends between current speed and target speed.
     *
     * @param targetSpeed Desired movement speed.
     * @return Interpolated speed to apply.
     */
    public float computeVelocity(float targetSpeed) {
        if (targetSpeed == 0)
            return GeometryUtils.lerpWithDeadZone(owner.velocity.x, accelTime);
        return GeometryUtils.lerp(owner.velocity.x, targetSpeed, accelTime);
    }

    /**
     * Applies horizontal movement to the player position.
     * Slows down to zero while movementLocked is set.
     */
    public void applyMovement() {
        if (owner.movementLocked) {
            owner.velocity.x = computeVelocity(0.0f);
        } else {
            owner.velocity.x = computeVelocity(targetSpeed);
        }

        // The velocity holds speed only; movingDirection supplies the sign.
        owner.position.x += owner.velocity.x * owner.movingDirection * owner.deltaTime;
    }

    /**
     * Updates the player's facing and movement direction based on input (left/right).
     * Also updates target speed according to angle of motion.
     */
    public void updateFacing() {
        // If both inputs are held, right is applied last and wins.
        if (owner.leftInput) {
            owner.facingDirection = -1;
            owner.movingDirection = -1;
            updateTargetSpeed();
        }

        if (owner.rightInput) {
            owner.facingDirection = 1;
            owner.movingDirection = 1;
            updateTargetSpeed();
        }
    }

    /**
     * Sets the target movement speed based on angle and global multiplier.
     */
    public void updateTargetSpeed() {
        // Example: at a moveAngle of 60 degrees, cos is 0.5, so the target is half of moveSpeed
        // times the multiplier.
        targetSpeed = PlayerCharacter.moveSpeed * GeometryUtils.cosDegrees(owner.moveAngle) * getSpeedMultiplier();
    }

    public void resetTargetSpeed() {
        targetSpeed = 0f;
    }
}
