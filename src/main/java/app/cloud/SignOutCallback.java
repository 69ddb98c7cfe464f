package app.cloud;

/**
 * Progress and outcome of a sign-out: isLoggedIn is false once signed out.
 */
public interface SignOutCallback {
    void onUpdate(float progress);

    /**
     * Final call of a sign-out.
     */
    void onResult(boolean isLoggedIn);
}
