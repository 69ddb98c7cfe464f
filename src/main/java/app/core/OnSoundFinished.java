package app.core;

/**
 * Callback that SoundPlayer runs from releaseInstance when one of its playbacks is released.
 */
public interface OnSoundFinished {
    public void onFinished();
}
