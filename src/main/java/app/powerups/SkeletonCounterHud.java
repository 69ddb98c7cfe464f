/*
 * Drives a Spine skeleton that plays a wave intro sequence and a countdown with a numeric readout
 * of up to three digits. Digits are changed by setting the attachments named "0" to "9" on three
 * slots, which are cached per slot at construction. startTimer starts the countdown animation
 * chain, and the completion callback moves each animation on to the next. update2 runs each frame:
 * it ticks the timer, refreshes the digits and re-centers the skeleton. When the timer expires,
 * the finish animation leads back to the wave intro, where the counter shows the next refill
 * number.
 */
package app.powerups;

import app.core.ObjectMap;
import app.core.SkeletonListener;
import app.gameobjects.PlayerProgress;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.SpineSkeleton;

public class SkeletonCounterHud implements SkeletonListener {
    public boolean isDone = false;
    public SpineSkeleton skeletonAnimator;
    /**
     * While true, draw renders nothing; start clears it the first time it is called.
     */
    public boolean isIdle;
    public Vector22 position;
    public Slot digitSlotA;
    public Slot digitSlotB;
    public Slot digitSlotC;
    public ObjectMap slotAttachments0;
    public ObjectMap slotAttachments1;
    public ObjectMap slotAttachments2;
    public CountdownTimer countdownTimer;
    /**
     * Last countdown value shown. startTimer sets it to 999 so the first real value differs from
     * it and plays the tick sound.
     */
    public int lastValue;
    /**
     * Seconds left when the countdown's go animation finished; update2 only shows values below
     * this.
     */
    public int maxValue;
    /**
     * When set, finished animations no longer move the sequence on.
     */
    public boolean isStopped;

    public SkeletonCounterHud() {
        // Assets and sounds are set up before the skeleton is created from
        // AnimationIds.waveHudAnim.
        AnimationIds.loadWaveHud();
        GameEvents.loadIncrementingSound();

        skeletonAnimator = new SpineSkeleton(this, AnimationIds.waveHudAnim);
        isIdle = true;
        position = new Vector22();

        // Slots "0", "1" and "2" hold the first, second and third digit. Which place value each
        // one shows depends on how many digits the value has.
        digitSlotA = skeletonAnimator.skeleton.findSlot("0");
        digitSlotB = skeletonAnimator.skeleton.findSlot("1");
        digitSlotC = skeletonAnimator.skeleton.findSlot("2");

        slotAttachments0 = new ObjectMap();
        slotAttachments1 = new ObjectMap();
        slotAttachments2 = new ObjectMap();

        loadAttachments(digitSlotA, slotAttachments0);
        loadAttachments(digitSlotB, slotAttachments1);
        loadAttachments(digitSlotC, slotAttachments2);
    }

    public void update() {

        skeletonAnimator.dispose();


    }


    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        if (isStopped) {
            return;
        }
        GameConstants.SkeletonAnims animData = null;

        // Wave chain: intro, show, hold, outro, then idle looping (-1). Countdown chain: intro,
        // ready, set, go, start, then running looping. When countdownFinish completes, the
        // sequence goes back to waveIntro.
        if (i == animData.waveIntro) {
            skeletonAnimator.setAnimation(animData.waveShow, 1);
        } else if (i == animData.waveShow) {
            skeletonAnimator.setAnimation(animData.waveHold, 1);
        } else if (i == animData.waveHold) {
            skeletonAnimator.setAnimation(animData.waveOutro, 1);
        } else if (i == animData.waveOutro) {
            skeletonAnimator.setAnimation(animData.waveIdle, -1);
        } else if (i == animData.countdownIntro) {
            skeletonAnimator.setAnimation(animData.countdownReady, 1);
        } else if (i == animData.countdownReady) {
            skeletonAnimator.setAnimation(animData.countdownSet, 1);
        } else if (i == animData.countdownSet) {
            skeletonAnimator.setAnimation(animData.countdownGo, 1);
        } else if (i == animData.countdownGo) {
            skeletonAnimator.setAnimation(animData.countdownStart, 1);

            // Records the seconds left at the moment the countdown starts running, then the level
            // timer is updated.
            maxValue = remainingTicks();

            GameProgress.updateLevelTimer();
        } else if (i == animData.countdownStart) {
            skeletonAnimator.setAnimation(animData.countdownRunning, -1);
        } else if (i == animData.countdownFinish) {
            skeletonAnimator.setAnimation(animData.waveIntro, 1);
            // resetCounter sets waveIntro again and shows the next refill number, then the level
            // timer is paused while the intro plays.
            resetCounter();
            GameProgress.pauseLevelTimer();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    public final int remainingTicks() {
        // The timer's duration minus its whole-second count, cast to int; for example, 30.0 and 12
        // give 18.
        return (int) (countdownTimer.getDurationSeconds() - countdownTimer.getWholeSeconds());

    }

    public final void loadAttachments(Slot slot, ObjectMap map) {
        for (int i = 0; i < 10; i++) {
            // Attachments are found by the slot's index and the digit string, so map key i holds
            // the image for digit i.
            Attachment att = skeletonAnimator.skeleton.getAttachment(slot.getData().getIndex(), "" + i);
            map.put(i, att);
        }
    }

    public final boolean isActiveState() {
        int animId = skeletonAnimator.animationId;
        // The countdown counts as active only during its start, running and finish animations; at
        // other times update2 does not change the digits.
        return animId == ((GameConstants.SkeletonAnims) null).countdownStart || animId == ((GameConstants.SkeletonAnims) null).countdownRunning || animId == ((GameConstants.SkeletonAnims) null).countdownFinish;
    }

    public void draw(PolygonSpriteBatch polyBatch) {
        if (isIdle) {
            return;
        }

        SpineSkeleton.drawSkeleton(polyBatch, skeletonAnimator.skeleton);
    }

    public final void showValue(int value) {
        // Values 0 to 9 use only slot A, 10 to 99 use slots A and B, and larger values use all
        // three, clamped at 999. For example, 47 puts 4 in A, 7 in B and clears C, while 1234
        // shows 999.
        if (value < 10) {
            Attachment a0 = (Attachment) slotAttachments0.get(value);
            digitSlotA.setAttachment(a0);
            digitSlotB.setAttachment(null);
            digitSlotC.setAttachment(null);
        } else if (value < 100) {
            int tens = value / 10;
            int ones = value % 10;

            Attachment a0 = (Attachment) slotAttachments0.get(tens);
            digitSlotA.setAttachment(a0);
            Attachment a1 = (Attachment) slotAttachments1.get(ones);
            digitSlotB.setAttachment(a1);
            digitSlotC.setAttachment(null);
        } else {
            if (value > 999) value = 999;

            int hundreds = value / 100;
            int tens = (value % 100) / 10;
            int ones = value % 10;

            Attachment a0 = (Attachment) slotAttachments0.get(hundreds);
            digitSlotA.setAttachment(a0);
            Attachment a1 = (Attachment) slotAttachments1.get(tens);
            digitSlotB.setAttachment(a1);
            Attachment a2 = (Attachment) slotAttachments2.get(ones);
            digitSlotC.setAttachment(a2);
        }
    }

    /**
     * Keeps the counter at the center of the area given by GameManager.screenWidth and
     * screenHeight.
     */
    public final void centerPosition() {
        position.x = 0.5f * GameManager.screenWidth;
        position.y = 0.5f * GameManager.screenHeight;
    }

    public final void resetCounter() {
        skeletonAnimator.setAnimation(((GameConstants.SkeletonAnims) null).waveIntro, 1);
        // Shows one more than the refill count; for example, 2 refills display 3.
        showValue(PlayerProgress.getRefillCount() + 1);
    }

    public void start() {
        // Only the first call leaves the idle state; later calls do nothing.
        if (isIdle) {
            isIdle = false;
            resetCounter();
        }
    }

    public void startTimer(float seconds) {
        // Each call makes a fresh timer. With lastValue at 999, the first second shown always
        // plays the tick sound.
        countdownTimer = new CountdownTimer(seconds);
        countdownTimer.restart();

        lastValue = 999;
        skeletonAnimator.setAnimation(((GameConstants.SkeletonAnims) null).countdownIntro, 1);
    }

    public void update2() {
        // When tick() returns true the timer has run out. It is then dropped, so later frames skip
        // the countdown part until startTimer runs again.
        if (countdownTimer != null && countdownTimer.tick()) {
            skeletonAnimator.setAnimation(((GameConstants.SkeletonAnims) null).countdownFinish, 1);
            countdownTimer = null;
        }

        // Position and skeleton pose are still updated every frame even when the digits are not.
        if (countdownTimer == null || !isActiveState()) {
            centerPosition();
            applyLayout();
            return;
        }

        int timeLeft = remainingTicks();
        // Values at or above maxValue are never shown; for example, with maxValue 18 the digits
        // stay unchanged until 17 is reached.
        if (timeLeft < maxValue) {
            // Sound 367 plays once each time the shown value changes.
            if (timeLeft != lastValue) {
                GameEvents.playSoundSimple(367, false);
            }

            showValue(timeLeft);
            lastValue = timeLeft;
        }

        centerPosition();
        applyLayout();
    }

    public final void applyLayout() {
        // The position is applied before update so the new frame is posed at the current center.
        skeletonAnimator.skeleton.setX(position.x);
        skeletonAnimator.skeleton.setY(position.y);
        skeletonAnimator.update();
    }
}
