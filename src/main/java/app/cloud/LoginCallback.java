package app.cloud;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

/**
 * Progress and outcome of a login.
 */
public interface LoginCallback {
    /** The profile's data and picture, once loaded. */
    void onLoaded(HashMap data, Texture picture);

    void onUpdate(float progress);

    /**
     * Final call of a login; both flags arrive together.
     */
    void onResult(boolean isLoggedIn, boolean isInternetGood);
}
