/*
 * Keeps three timed slots that a double-click trigger fills one at a time. Activating a slot puts
 * every other live slot to sleep. When a slot's timer reports expiry, updateAll resets that slot
 * and wakes the sleepers with the time they had left. Any trigger that is not a double click
 * resets every slot.
 */
package app.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;

public class SlotPool {

    public class Slot2 {
        public CountdownTimer timer;
        public int id;
        // 1 = dead, 2 = alive, 3 = sleeping
        public int state;
        public float posX;
        public float posY;

        public Slot2() {
            this.timer = new CountdownTimer(1.0f);
            // idCounter is static, so ids are unique across all pools and start at 1.
            this.id = ++SlotPool.idCounter;
            this.state = 1;
        }

        /**
         * Only a dead slot can be activated. The duration arrives in milliseconds and is set on
         * the timer in seconds; for example, 1500 becomes 1.5.
         */
        public boolean activate(float x, float y, final int durationMs) {
            if (this.state == 1) {
                this.posX = x;
                this.posY = y;
                this.state = 2;
                this.timer.setDuration(durationMs / 1000.0f);
                this.timer.restart();
                return true;
            }
            return false;
        }

        public void reset() {
            this.state = 1;
            this.posX = 0.0f;
            this.posY = 0.0f;
            this.timer.stop();
        }

        public void sleep() {
            if (this.state == 2) {
                this.state = 3;
            }
        }

        public boolean isExpired() {
            return this.timer.advance(1.0f);
        }

        public boolean wake() {
            if (this.state == 3) {
                // Converts the remaining frames at 60 per second: 120 total with 30 elapsed leaves
                // 90 frames, or 1500 ms, so the timer restarts at 1.5 s. The int cast drops
                // fractions of a millisecond.
                final float remainingMs = (this.timer.getDurationFrames() - this.timer.getElapsedFrames()) / 60.0f * 1000.0f;
                this.timer.setDuration((int)remainingMs / 1000.0f);
                this.timer.restart();
                this.state = 2;
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            if (this.state == 2) return "ALIVE: " + this.timer.getElapsedFrames();
            if (this.state == 1) return "DEAD";
            if (this.state == 3) return "SLEEP: " + this.timer.getElapsedFrames();
            return this.state + "";
        }
    }

    public static int idCounter = 0;
    public Slot2[] slots;

    public SlotPool() {
        this.slots = new Slot2[3];
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = new Slot2();
        }
    }

    public void draw(final PolygonSpriteBatch batch) {
    }

    public final void resetAll() {
        for (int i = 0; i < this.slots.length; ++i) {
            final Slot2 curr = this.slots[i];
            final int preState = curr.state;
            curr.reset();
        }
    }

    public void updateAll() {
        for (int i = 0; i < this.slots.length; ++i) {
            // isExpired is called on every slot each update, whatever its state.
            if (this.slots[i].isExpired()) {
                this.slots[i].reset();
                for (int idleId = 0; idleId < this.slots.length; ++idleId) {
                    this.slots[idleId].wake();
                }
            }
        }
    }

    public void trigger(final float x, final float y, final int durationMs, final boolean isDoubleClick) {
        if (isDoubleClick) {
            // If no slot is dead, awakeId stays -1 and every live slot is put to sleep.
            int awakeId = -1;
            for (int i = 0; i < this.slots.length; ++i) {
                final Slot2 curr = this.slots[i];
                if (curr.activate(x, y, durationMs)) {
                    awakeId = i;
                    break;
                }
            }
            for (int idleId = 0; idleId < this.slots.length; ++idleId) {
                if (idleId != awakeId) {
                    this.slots[idleId].sleep();
                }
            }
            return;
        }
        this.resetAll();
    }
}
