/*
 * Detects swipes for up to four pointers at once. addPoint stores timestamped samples in a pointer
 * slot that findSlot finds or claims. checkSwipes compares each slot's first sample with its
 * latest, and when the larger axis distance exceeds swipeThreshold it sends a direction code to
 * handleSwipe, then leaves that slot idle for 500 ms. release runs a final check and frees the
 * slot.
 */
package app.core;

import com.taltavik.platform.GameGDX;

public class SwipeDetector {

    public final int maxPoints;
    public final int maxTouches;
    /**
     * One twelfth of the virtual height: 1200 gives 100.
     */
    public int swipeThreshold = GameGDX.instance.getVirtualHeight()/12;
    public boolean enabled;
    public int[][][] points;
    public long[][] pointTimes;
    public int[] pointCounts;
    public int[] pointerIds;
    /**
     * Index of each slot's latest sample, or -1 while the slot holds none.
     */
    public int[] writeIndexes;

    public boolean[] swiping;
    public long[] swipeStartTimes;

    public void checkSwipes() {

        long now = System.currentTimeMillis();

        for (int i = 0, n = pointerIds.length; i < n; ++i) {
            if (pointerIds[i] == -1 || writeIndexes[i] == -1) continue;
            if (swiping[i]) {
                long elapsed = now - swipeStartTimes[i];
                if (elapsed > 500) {
                    pointCounts[i] = 0;
                    writeIndexes[i] = -1;
                    lastSampleTimes[i] = 0;
                    pointerIds[i] = -1;
                    swiping[i] = false;
                }
            } else {
                // pointCounts is only ever set to 0, so this reads the first sample. If that
                // sample is over 1000 ms old, the slot is freed without a swipe.
                if (pointTimes[i][pointCounts[i]] != 0 && now - pointTimes[i][pointCounts[i]] > 1000) {
                    pointCounts[i] = 0;
                    writeIndexes[i] = -1;
                    lastSampleTimes[i] = 0;
                    pointerIds[i] = -1;
                    swiping[i] = false;
                    continue;
                }
                boolean swipe = false;
                // Start minus latest, so a move from x 300 to x 150 gives diffX 150 and code 118.
                // Equal magnitudes fall to the vertical branch.
                int diffX = points[i][pointCounts[i]][0] - points[i][writeIndexes[i]][0];
                int diffY = points[i][pointCounts[i]][1] - points[i][writeIndexes[i]][1];
                // swipe codes: 118/119 horizontal, 120/121 vertical
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > swipeThreshold) {
                        swipe = true;
                        if (diffX > 0)
                            GameGDX.instance.game.handleSwipe(118, pointerIds[i]);
                        else
                            GameGDX.instance.game.handleSwipe(119, pointerIds[i]);
                    }
                } else {
                    if (Math.abs(diffY) > swipeThreshold) {
                        swipe = true;
                        if (diffY > 0)
                            GameGDX.instance.game.handleSwipe(120, pointerIds[i]);
                        else
                            GameGDX.instance.game.handleSwipe(121, pointerIds[i]);
                    }
                }
                if (swipe) {
                    swiping[i] = true;
                    swipeStartTimes[i] = now;
                    pointCounts[i] = 0;
                    // The samples are dropped, so further swipes need new movement. When the 500
                    // ms wait ends, the slot is freed and later points claim it afresh.
                    writeIndexes[i] = -1;
                    lastSampleTimes[i] = 0;
                }
            }
        }
    }

    /**
     * Clearing the flag lets the next checkSwipes judge the slot's samples without waiting out the
     * 500 ms. findSlot claims a slot if the pointer has none.
     */
    public void cancelSwipe(int pointer) {
        int index = findSlot(pointer);
        swiping[index] = false;
    }

    public long[] lastSampleTimes;

    public SwipeDetector() {
        this.maxTouches = 1000;
        this.maxPoints = 1000 + 100;
        this.pointerIds = new int[]{-1, -1, -1, -1};
        this.enabled = false;
        this.points = new int[this.pointerIds.length][this.maxPoints][2];
        this.pointTimes = new long[this.pointerIds.length][this.maxPoints];
        this.pointCounts = new int[this.pointerIds.length];
        this.writeIndexes = new int[this.pointerIds.length];
        for (int i = 0, n = writeIndexes.length; i < n; ++i)
            writeIndexes[i] = -1;
        this.lastSampleTimes = new long[this.pointerIds.length];

        this.swiping = new boolean[this.pointerIds.length];
        this.swipeStartTimes = new long[this.pointerIds.length];
    }

    public void addPoint(int pointer, int pointX, int pointY) {
        int index = findSlot(pointer);
        // Drops a sample taken in the same millisecond as the slot's last one. A reset slot has
        // time 0, so its first sample is accepted.
        if (System.currentTimeMillis() - lastSampleTimes[index] < 1)
            return;
        writeIndexes[index]++;
        points[index][(writeIndexes[index])][0] = pointX;
        points[index][(writeIndexes[index])][1] = pointY;
        pointTimes[index][(writeIndexes[index])] = lastSampleTimes[index] = System.currentTimeMillis();
    }

    /**
     * Returns the pointer's slot if it has one, else claims the first free slot, else falls back
     * to slot 0 when all four are taken.
     */
    public final int findSlot(int pointer) {

        for (int i = 0, n = pointerIds.length; i < n; ++i)
            if (pointer == pointerIds[i]) return i;

        for (int i = 0, n = pointerIds.length; i < n; ++i) {
            if (pointerIds[i] == -1) {
                pointerIds[i] = pointer;
                return i;
            }
        }
        return 0;
    }

    public void release(int pointer) {
        // Checking first lets samples recorded just before the lift still produce a swipe before
        // the slot is cleared.
        checkSwipes();
        int index = findSlot(pointer);
        pointCounts[index] = 0;
        writeIndexes[index] = -1;
        lastSampleTimes[index] = 0;
        pointerIds[index] = -1;
        swiping[index] = false;
    }
}
