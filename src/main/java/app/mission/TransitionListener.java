package app.mission;

/**
 * Callbacks for the three phases of a screen transition.
 */
public interface TransitionListener {
    void onTransitionMidpoint();
    void onTransitionStarted();
    void onTransitionFinished();
}
