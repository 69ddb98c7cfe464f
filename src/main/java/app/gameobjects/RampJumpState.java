/*
 * Plays the ramp-jump clip and, while the static spawnersActive flag is set, slows time and
 * re-aims the player's bullet spawners for the jump. Entry saves each spawner's
 * rotateWithParentBone in its hasPendingUpdate field and switches it to self-rotation.
 * onIndexChanged, which PlayerStateMachine.handleDamage reaches, restores the saved value and
 * marks the jump finished. Each update shifts the player by the camera's vertical movement and
 * points every spawner at an angle derived from the rest point. The next update after finishing
 * restores normal time and returns state 121.
 */
package app.gameobjects;

import app.menu.GameplayView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.CameraFollowFormation;

public class RampJumpState extends GameComponent {
    public boolean finished2 = false;
    public static boolean spawnersActive;

    public static void setSpawnersActive(boolean spawnBullets){
        spawnersActive = spawnBullets;
    }

    public RampJumpState(PlayerCharacter character, PlayerStateMachine machine) {
        super(character, machine);
        pendingTicks = 122;
    }


    @Override
    public void onIndexChanged(int frameIndex) {
        if(spawnersActive){
            for (int i1 = 0; i1 < owner.childrenList.size(); i1++) {
                if (owner.childrenList.get(i1) instanceof BulletSpawner) {
                    ((BulletSpawner) owner.childrenList.get(i1)).rotateWithParentBone = ((BulletSpawner) owner.childrenList.get(i1)).hasPendingUpdate;
                    ((BulletSpawner) owner.childrenList.get(i1)).addSelfRotationToAngleRange = false;
                }
            }
        }
        finished2 = true;
    }

    @Override
    public void onMessage(int flag, float i1, String str) {

    }

    @Override
    public void onChildAdded(GameComponent prevState) {
        finished2 = false;
        owner.animation.setAnimation(GroundMoveState.rampJumpAnimId, false, 1);
        if(spawnersActive){
            GameplayView.startSlowMotion(0.16f, 0.16f, 0.4f);
            for (int i1 = 0; i1 < owner.childrenList.size(); i1++) {
                // hasPendingUpdate serves as the save slot, and onIndexChanged copies it back, so
                // this save must run before onIndexChanged for the restore to return the original
                // setting.
                if (owner.childrenList.get(i1) instanceof BulletSpawner) {
                    ((BulletSpawner) owner.childrenList.get(i1)).hasPendingUpdate = ((BulletSpawner) owner.childrenList.get(i1)).rotateWithParentBone;
                    ((BulletSpawner) owner.childrenList.get(i1)).rotateWithParentBone = false;
                    ((BulletSpawner) owner.childrenList.get(i1)).addSelfRotationToAngleRange = true;
                }
            }
        }
    }

    @Override
    public void onChildRemoved(GameComponent nextState) {
    }

    @Override
    public GameComponent createCopy() {
        if (CameraFollowFormation.getInstance() != null) {
            float verticalDelta = CameraFollowFormation.getInstance().position.y - CameraFollowFormation.getInstance().oldY;
            owner.position.y += verticalDelta;

            float angle = 0.0f;
            if (!GroundMoveState.centerCamera) {
                // The spawner angle is the negated angle to the rest point minus 90 degrees,
                // normalised; in center mode the angle stays 0.
                angle = GeometryUtils.normalizeAngle((float) GeometryUtils.negatedAngleBetween(owner.position, owner.anchorPosition) - 90.0f);
            }
            for (int i1 = 0; i1 < owner.childrenList.size(); i1++) {
                if (owner.childrenList.get(i1) instanceof BulletSpawner) {
                    ((BulletSpawner) owner.childrenList.get(i1)).rotation = angle;
                }
            }
        }
        return getNextState();
    }

    public GameComponent getNextState() {
        if (finished2) {
            if(spawnersActive) {
                GameplayView.startSlowMotion(1.0f, 1.0f, 0.5f);
            }
            // 121 is the key of GroundMoveState in PlayerStateMachine.
            return context.getState(121);
        }
        return null;
    }
}
