package transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A transition played over the game by TransitionScreen. Its state runs 0 (covering the screen),
 * 1 (covered; the owner moves it on to 2), 2 (uncovering) and 3 (finished).
 */
public abstract class Transition {
    /**
     * Runs 0 to 3 as the class comment says; subclasses advance it in update().
     */
    public int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Advances the transition by one frame. */
    public abstract void update();

    public abstract void paint(PolygonSpriteBatch batch);

    /**
     * Does nothing by default; override to release what a transition holds.
     */
    public void dispose() {
    }
}
