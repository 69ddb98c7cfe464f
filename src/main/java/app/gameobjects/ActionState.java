/*
 * Plays the player's action sequence and, once a timer runs out, ends the level through the
 * gameplay view. Entry restarts a two-second CountdownTimer and starts a one-shot action clip. An
 * animation message with flag 46 makes the owner perform its action, and onIndexChanged switches
 * to the looping action clip, using the mode-2 variants when playerMode is 2. createCopy ticks the
 * timer and, when it fires, shows the result screen or completes the level.
 */
package app.gameobjects;

import app.menu.GameplayView;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;

public class ActionState extends GameComponent {
    public boolean updating = false;
    public CountdownTimer actionTimer;

    public ActionState(PlayerCharacter character, PlayerStateMachine machine) {
        super(character, machine);
        // 24 is the key under which PlayerStateMachine registers this state, and onPlayerKilled
        // and enterActionState compare against it.
        pendingTicks = 24;

        actionTimer = new CountdownTimer(2.0f);
    }

    @Override
    public void finish() {
        if (updating) return;
        updating = true;

        if (actionTimer != null) actionTimer.clearFlag();
        actionTimer = null;

        super.finish();
        updating = false;
    }

    @Override
    public void onIndexChanged(int frameIndex) {
        if (owner.playerMode == 2)
            owner.animation.setAnimation(owner.animIds.actionMode2Loop, false, -1);
        else
            owner.animation.setAnimation(owner.animIds.actionLoop, false, -1);
    }

    @Override
    public void onChildAdded(GameComponent previousState) {
        playActionAnimation();
        MusicManager.requestDefaultFade();
    }

    @Override
    public void onMessage(int flag, float i1, String str) {
        if (flag == 46) {
            owner.performAction();
        }
    }

    @Override
    public void onChildRemoved(GameComponent nextState) {
    }

    @Override
    public GameComponent createCopy() {
        // Both paths return null, so this state never picks a successor itself; the timer is
        // stopped right after the level-end call.
        if (actionTimer.tick()) {
            if (LevelManager.currentMode.useResultScreen)
                GameplayView.showResultScreen();
            else
                GameplayView.getInstance().onLevelComplete();
            actionTimer.stop();
            return null;
        }
        return null;
    }

    private void playActionAnimation() {
        actionTimer.restart();
        if (owner.playerMode == 2)
            owner.animation.setAnimation(owner.animIds.actionMode2, false, 1);
        else
            owner.animation.setAnimation(owner.animIds.action, false, 1);
    }
}
