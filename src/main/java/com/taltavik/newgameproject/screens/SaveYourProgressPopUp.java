/*
 * A modal popup for signing in to and out of cloud save with Google or Facebook, drawn as one
 * Spine skeleton whose named animations act as the sub-screens. load picks LogIn or LogOut from
 * the stored account IDs, and applyStateAnimations maps currentScreen and logInType to the enter,
 * idle, exit, close and action animation IDs. Touches only start press animations;
 * onAnimationComplete acts when they finish, showing the next sub-screen, starting a sign-in or
 * sign-out, or unloading. Plugin callbacks only write signInStage or signOutStage, and start, run
 * every frame, reads those codes, applies a 20-second timeout and switches screens.
 */
package com.taltavik.newgameproject.screens;

import app.base.Analytics;

import app.cloud.LoginCallback;
import plugins.Logger;
import plugins.PluginState;
import app.cloud.SignOutCallback;

import app.core.ObjectMap;
import app.core.PlatformService;

import app.data.PropertyBag;

import app.debug.DebugManager;

import collision.HitGrid;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.Level;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import java.util.HashMap;

public class SaveYourProgressPopUp extends GameScreen {
    /**
     * Each animation name is hashed once when the class loads; the resulting ints are compared
     * with backdrop.animationId and with the IDs passed to onAnimationComplete.
     */
    public static int loginEnterState = PlatformService.hashString("login_enter");
    public static int loginIdleState = PlatformService.hashString("login_idle");
    public static int loginExitState = PlatformService.hashString("login_exit");
    public static int loginClosePressState = PlatformService.hashString("login_close_press");
    public static int loginGooglePressState = PlatformService.hashString("login_google_press");
    public static int loginFbPressState = PlatformService.hashString("login_fb_press");
    public static int loginFbEnterState = PlatformService.hashString("login_fb_enter");
    public static int loginFbIdleState = PlatformService.hashString("login_fb_idle");
    public static int loginFbExitState = PlatformService.hashString("login_fb_exit");
    public static int loginFbClosePressState = PlatformService.hashString("login_fb_close_press");
    public static int loginFbLoginPressState = PlatformService.hashString("login_fb_login_press");
    public static int loginGoogleEnterState = PlatformService.hashString("login_google_enter");
    public static int loginGoogleIdleState = PlatformService.hashString("login_google_idle");
    public static int loginGoogleExitState = PlatformService.hashString("login_google_exit");
    public static int loginGoogleClosePressState = PlatformService.hashString("login_google_close_press");
    public static int loginGoogleLoginPressState = PlatformService.hashString("login_google_login_press");
    public static int logoutGoogleEnterState = PlatformService.hashString("logout_google_enter");
    public static int logoutGoogleIdleState = PlatformService.hashString("logout_google_idle");
    public static int logoutGoogleExitState = PlatformService.hashString("logout_google_exit");
    public static int logoutGoogleClosePressState = PlatformService.hashString("logout_google_close_press");
    public static int logoutGoogleLogoutPressState = PlatformService.hashString("logout_google_logout_press");
    public static int logoutFbEnterState = PlatformService.hashString("logout_fb_enter");
    public static int logoutFbIdleState = PlatformService.hashString("logout_fb_idle");
    public static int logoutFbExitState = PlatformService.hashString("logout_fb_exit");
    public static int logoutFbClosePressState = PlatformService.hashString("logout_fb_close_press");
    public static int logoutFbLogoutPressState = PlatformService.hashString("logout_fb_logout_press");
    public static int successfulEnterState = PlatformService.hashString("successful_enter");
    public static int successfulIdleState = PlatformService.hashString("successful_idle");
    public static int successfulExitState = PlatformService.hashString("successful_exit");
    public static int successfulClosePressState = PlatformService.hashString("successful_close_press");
    public static int successfulContinuePressState = PlatformService.hashString("successful_continue_press");
    public static int failEnterState = PlatformService.hashString("fail_enter");
    public static int failIdleState = PlatformService.hashString("fail_idle");
    public static int failExitState = PlatformService.hashString("fail_exit");
    public static int failClosePressState = PlatformService.hashString("fail_close_press");
    public static int failTryAgainPressState = PlatformService.hashString("fail_try_again_press");
    public static int logOutFailEnterState = PlatformService.hashString("log_out_fail_enter");
    public static int logOutFailIdleState = PlatformService.hashString("log_out_fail_idle");
    public static int logOutFailExitState = PlatformService.hashString("log_out_fail_exit");
    public static int logOutFailClosePressState = PlatformService.hashString("log_out_fail_close_press");
    public static int logOutFailTryAgainPressState = PlatformService.hashString("log_out_fail_try_again_press");
    public static int areYouSureEnterState = PlatformService.hashString("areyousure_enter");
    public static int areYouSureIdleState = PlatformService.hashString("areyousure_idle");
    public static int areYouSureExitState = PlatformService.hashString("areyousure_exit");
    public static int areYouSureClosePressState = PlatformService.hashString("areyousure_close_press");
    public static int areYouSureYesPressState = PlatformService.hashString("areyousure_yes_press");
    public static int areYouSureNoPressState = PlatformService.hashString("areyousure_no_press");
    public static int disconnectedEnterState = PlatformService.hashString("disconnected_enter");
    public static int disconnectedIdleState = PlatformService.hashString("disconnected_idle");
    public static int disconnectedExitState = PlatformService.hashString("disconnected_exit");
    public static int disconnectedClosePressState = PlatformService.hashString("disconnected_close_press");
    public static int disconnectedContinuePressState = PlatformService.hashString("disconnected_continue_press");
    /**
     * 0 idle, 1 waiting for a result, 2 signed in, 3 failed; start consumes 2 and 3 and returns to
     * 0.
     */
    public int signInStage;
    /**
     * 1 waiting, 8 and 9 are results from the sign-out callbacks, 7 means start has already
     * handled the result.
     */
    public int signOutStage;
    /**
     * Set while an exit animation plays; onAnimationComplete reads these when the exit ends to
     * choose the next sub-screen.
     */
    public boolean pendingAreYouSure;
    public boolean pendingDisconnected;
    public FrameSprite cloudSyncIdButton;
    public boolean active;
    public String textMode;
    public String subtitleKey;
    /**
     * Set by handleFailureClose on the failure screens so the following exit returns to LogIn or
     * LogOut instead of unloading.
     */
    public boolean signInFailed;
    public boolean signOutFailed;
    /**
     * Times a pending sign-in or sign-out; while it runs, touches and the automatic close in
     * update3 are ignored.
     */
    public CountdownTimer stageTimer;
    /**
     * 0 means no ID loaded; any other value limits touches to the close box.
     */
    public int cloudSyncId;
    /**
     * Filled by configureLoginButtons to match the available providers, then copied into
     * enterState and the others for the LogIn screen.
     */
    public int loginEnterStateId;
    public int loginIdleStateId;
    public int loginExitStateId;
    public int loginCloseStateId;
    public int loginGoogleStateId;
    public int loginFbStateId;
    public SpineSkeleton backdrop;
    public HitGrid hitGroup;
    /**
     * The current sub-screen's animation IDs, set by applyStateAnimations and matched in
     * onAnimationComplete.
     */
    public int enterState;
    public int idleState;
    public int exitState;
    public int closeState;
    /**
     * LogIn and AreYouSure do not set this, so it keeps the previous sub-screen's value.
     */
    public int actionState;
    public ScreenState currentScreen;
    public LogInType logInType;
    public GameScreen returnScreen;

    public SaveYourProgressPopUp(int id, GameView view, String name, GameScreen returnScreen) {
        super(id, view, name);
        // onPause is called here to build the skeleton, hit grid, timer and debug button before
        // anything is drawn.
        onPause();
        this.returnScreen = returnScreen;
    }

    public static void setSignInStage(SaveYourProgressPopUp popup, int stage) {
        popup.signInStage = stage;
    }

    public static void setSignOutStage(SaveYourProgressPopUp popup, int stage) {
        popup.signOutStage = stage;
    }

    /**
     * Sends the coin count as a string; any exception is printed rather than thrown.
     */
    public static void logSaveProgressImpression() {
        try {
            PropertyBag data = new PropertyBag();
            data.put("level", Level.getHudTitle());
            data.put("currency", "" + GameProgress.getCoins());
            Analytics.logEvent("Save_Progress_Button_Impression", data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseResources() {
        // onRender is called on the skeleton before both references are dropped.
        if (this.backdrop != null) this.backdrop.onRender();
        this.backdrop = null;
        hitGroup = null;
    }

    public void sendScreenViewEvent() {
        try {
            PropertyBag data = new PropertyBag();
            data.put("ScreenName", this.name);
            data.put("level", "" + Level.getHudTitle());
            data.put("screenState", "" + this.currentScreen);
            // The login type is added only once a provider has been chosen.
            if (logInType != null) data.put("loginType", "" + logInType);
            Analytics.logEvent("game_view_screen", data, false);
        } catch (Exception e) {
            DebugManager.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    public final ObjectMap getLoginProviders() {
        String providers = GameConfigManager.cloudSyncSignInLabel;
        // With no configured label both providers are offered.
        if (providers == null) providers = "fb,google";

        // Example: a label "fb" plus extra providers "google,fb" gives the keys fb and google,
        // because repeated names share one map key.
        ObjectMap result = GeometryUtils.splitToSet(providers, ",");

        String runtimeOnly = PluginState.getExtraLoginProviders();
        if (runtimeOnly != null) {
            String[] extra = runtimeOnly.split(",");
            for (int i = 0; i < extra.length; i++) {
                result.put(extra[i], 1);
            }
        }

        return result;
    }

    public final LoginCallback createSignInCallback() {
        // The loaded and progress events are ignored; only the final result matters here.
        return new LoginCallback() {
            @Override
            public void onLoaded(HashMap e, Texture t) {
            }

            @Override
            public void onUpdate(float p) {
            }

            @Override
            public void onResult(boolean isLoggedIn, boolean isInternetGood) {
                // Every result changes signInStage, whether it comes from the plugin or from the
                // desktop paths below.
                if (isLoggedIn) {
                    setSignInStage(SaveYourProgressPopUp.this, 2);
                } else {
                    setSignInStage(SaveYourProgressPopUp.this, 3);
                }
            }
        };
    }

    public final void handleFailureClose() {
        // Only starts the exit; onAnimationComplete chooses what follows when it ends, using the
        // flags set here.
        backdrop.setAnimationLooped(exitState, false);
        if (currentScreen == ScreenState.SignInFail) {
            signInFailed = true;
        } else if (currentScreen == ScreenState.SignOutFail) {
            signOutFailed = true;
        }
    }

    /**
     * Runs after an action or yes press finishes. From LogOut it plays the exit and queues the
     * AreYouSure screen; from AreYouSure or SignOutFail it starts a timed sign-out; from
     * SignInFail it retries sign-in. On other screens it plays the exit, which unloads the popup
     * unless a flag is set.
     */
    public final void handleConfirmPress() {
        if (currentScreen == ScreenState.LogOut) {
            backdrop.setAnimationLooped(exitState, false);
            pendingAreYouSure = true;
        } else if (currentScreen == ScreenState.AreYouSure) {
            signOutStage = 1;
            stageTimer.restart();
            // Anything other than Facebook, null included, goes down the Google path.
            if (logInType == LogInType.Facebook) confirmFacebookSignOut();
            else confirmGoogleSignOut();
        } else if (currentScreen == ScreenState.SignInFail) {
            signInStage = 1;
            stageTimer.restart();
            if (logInType == LogInType.Facebook) signInWithFacebook();
            else signInWithGoogle();
        } else if (currentScreen == ScreenState.SignOutFail) {
            signOutStage = 1;
            stageTimer.restart();
            if (logInType == LogInType.Facebook) confirmFacebookSignOut();
            else confirmGoogleSignOut();
        } else {
            backdrop.setAnimationLooped(exitState, false);
        }
    }

    public void drawBackdrop(PolygonSpriteBatch polyBatch) {
        // Black at alpha 210, enlarged by 500 pixels on each side so it still covers the screen if
        // the batch is offset. Example: width 1280 gives x from -500 to 1780.
        Bitmap.drawRect(polyBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 210);
    }

    public final void applyStateAnimations() {
        // textMode and subtitleKey pick the skeleton attachment in paintOverlay; subtitleKey stays
        // null on LogIn and LogOut.
        textMode = "text";
        subtitleKey = null;
        switch (currentScreen) {
            case LogIn:
                // Uses the IDs from configureLoginButtons, so that must run first, as load does.
                enterState = loginEnterStateId;
                idleState = loginIdleStateId;
                exitState = loginExitStateId;
                closeState = loginCloseStateId;
                break;
            case LogOut:
                if (logInType == LogInType.Facebook) {
                    enterState = logoutFbEnterState;
                    idleState = logoutFbIdleState;
                    exitState = logoutFbExitState;
                    closeState = logoutFbClosePressState;
                    actionState = logoutFbLogoutPressState;
                } else {
                    enterState = logoutGoogleEnterState;
                    idleState = logoutGoogleIdleState;
                    exitState = logoutGoogleExitState;
                    closeState = logoutGoogleClosePressState;
                    actionState = logoutGoogleLogoutPressState;
                }
                break;
            case Successful:
                enterState = successfulEnterState;
                idleState = successfulIdleState;
                exitState = successfulExitState;
                closeState = successfulClosePressState;
                actionState = successfulContinuePressState;
                subtitleKey = logInType == LogInType.Facebook ? "facebook_successful" : "google_successful";
                break;
            case SignInFail:
                enterState = failEnterState;
                idleState = failIdleState;
                exitState = failExitState;
                closeState = failClosePressState;
                actionState = failTryAgainPressState;
                subtitleKey = logInType == LogInType.Facebook ? "facebook_fail" : "google_fail";
                break;
            case SignOutFail:
                enterState = logOutFailEnterState;
                idleState = logOutFailIdleState;
                exitState = logOutFailExitState;
                closeState = logOutFailClosePressState;
                actionState = logOutFailTryAgainPressState;
                subtitleKey = logInType == LogInType.Facebook ? "facebook_signout_fail" : "google_signout_fail";
                break;
            case AreYouSure:
                enterState = areYouSureEnterState;
                idleState = areYouSureIdleState;
                exitState = areYouSureExitState;
                closeState = areYouSureClosePressState;
                subtitleKey = logInType == LogInType.Facebook ? "facebook_signout_text" : "google_signout_text";
                break;
            case Disconnected:
                enterState = disconnectedEnterState;
                idleState = disconnectedIdleState;
                exitState = disconnectedExitState;
                closeState = disconnectedClosePressState;
                actionState = disconnectedContinuePressState;
                subtitleKey = logInType == LogInType.Facebook ? "facebook_disconnect" : "google_disconnect";
                break;
            default:
                break;
        }
    }

    public final void configureLoginButtons(ObjectMap providers) {
        // Both providers, or neither, use the combined screen; with one provider, the other
        // provider's press ID keeps whatever value it had before.
        if (providers.containsKey("fb") && providers.containsKey("google")) {
            loginEnterStateId = loginEnterState;
            loginIdleStateId = loginIdleState;
            loginExitStateId = loginExitState;
            loginCloseStateId = loginClosePressState;
            loginGoogleStateId = loginGooglePressState;
            loginFbStateId = loginFbPressState;
        } else if (providers.containsKey("fb")) {
            loginEnterStateId = loginFbEnterState;
            loginIdleStateId = loginFbIdleState;
            loginExitStateId = loginFbExitState;
            loginCloseStateId = loginFbClosePressState;
            loginFbStateId = loginFbLoginPressState;
        } else if (providers.containsKey("google")) {
            loginEnterStateId = loginGoogleEnterState;
            loginIdleStateId = loginGoogleIdleState;
            loginExitStateId = loginGoogleExitState;
            loginCloseStateId = loginGoogleClosePressState;
            loginGoogleStateId = loginGoogleLoginPressState;
        } else {
            loginEnterStateId = loginEnterState;
            loginIdleStateId = loginIdleState;
            loginExitStateId = loginExitState;
            loginCloseStateId = loginClosePressState;
            loginGoogleStateId = loginGooglePressState;
            loginFbStateId = loginFbPressState;
        }
    }

    public final void signInWithFacebook() {
        LoginCallback callback = createSignInCallback();
        // On desktop the plugin is skipped and the callback runs immediately, reporting success
        // for Facebook and failure for Google.
        if (PlatformService.isDesktop()) callback.onResult(true, false);
        else PluginState.loginFacebook(callback);
    }

    public final void signInWithGoogle() {
        LoginCallback callback = createSignInCallback();
        if (PlatformService.isDesktop()) callback.onResult(false, false);
        else PluginState.loginGoogle(callback);
    }

    public final void confirmFacebookSignOut() {
        PluginState.logoutFacebook(new SignOutCallback() {
            @Override
            public void onUpdate(float p) {
            }

            @Override
            public void onResult(boolean isLoggedIn) {
                // true is stored as 8, which start turns into the Disconnected screen; false is
                // stored as 9, the sign-out failure screen.
                setSignOutStage(SaveYourProgressPopUp.this, isLoggedIn ? 8 : 9);
            }
        });
    }

    public final void confirmGoogleSignOut() {
        PluginState.logoutGoogle(new SignOutCallback() {
            @Override
            public void onUpdate(float p) {
            }

            @Override
            public void onResult(boolean isLoggedIn) {
                setSignOutStage(SaveYourProgressPopUp.this, isLoggedIn ? 8 : 9);
            }
        });
    }

    @Override
    public void onAnimationComplete(int completedState) {
        // Completion IDs are checked in this order and the first match wins: enter, exit, close,
        // action, the two login presses, then yes and no.
        if (completedState == enterState) {
            backdrop.setAnimationLooped(idleState, true);
        } else if (completedState == exitState) {
            // Failure flags are tested before the pending flags, and an exit with nothing set
            // unloads the popup.
            if (signOutFailed) {
                signOutFailed = false;
                currentScreen = ScreenState.LogOut;
                applyStateAnimations();
                backdrop.setAnimationLooped(enterState, false);
            } else if (signInFailed) {
                signInFailed = false;
                currentScreen = ScreenState.LogIn;
                logInType = null;
                applyStateAnimations();
                backdrop.setAnimationLooped(enterState, false);
            } else if (pendingAreYouSure) {
                pendingAreYouSure = false;
                currentScreen = ScreenState.AreYouSure;
                applyStateAnimations();
                backdrop.setAnimationLooped(enterState, false);
            } else if (pendingDisconnected) {
                pendingDisconnected = false;
                currentScreen = ScreenState.Disconnected;
                applyStateAnimations();
                backdrop.setAnimationLooped(enterState, false);
            } else if (currentScreen == ScreenState.AreYouSure) {
                currentScreen = ScreenState.LogOut;
                applyStateAnimations();
                backdrop.setAnimationLooped(enterState, false);
            } else {
                unload();
            }
        } else if (completedState == closeState) {
            handleFailureClose();
        } else if (completedState == actionState) {
            handleConfirmPress();
        } else if (completedState == loginFbStateId) {
            // The idle loop is restored straight away so the popup stays visible while the request
            // is pending.
            backdrop.setAnimationLooped(idleState, true);
            signInStage = 1;
            stageTimer.restart();
            signInWithFacebook();
        } else if (completedState == loginGoogleStateId) {
            backdrop.setAnimationLooped(idleState, true);
            signInStage = 1;
            stageTimer.restart();
            signInWithGoogle();
        } else if (completedState == areYouSureYesPressState) {
            handleConfirmPress();
        } else if (completedState == areYouSureNoPressState) {
            handleFailureClose();
        }
    }

    @Override
    public void load() {
        // Runs before currentScreen is chosen below.
        sendScreenViewEvent();
        ObjectMap providers = getLoginProviders();
        configureLoginButtons(providers);

        // Read on every load, so an ID set while the popup was hidden shows here.
        cloudSyncId = PluginState.getCloudSyncId();

        if (cloudSyncId == 0) {
            cloudSyncIdButton.setText("Load Cloud Sync ID", 300.0f);
        } else {
            cloudSyncIdButton.setText("Cloud Sync ID Loaded: " + cloudSyncId, 410.0f);
        }

        // Every showing gets a fresh timer and cleared flags so nothing from a previous showing
        // carries over.
        stageTimer = new CountdownTimer(20.0f);
        signInStage = 0;
        textMode = null;
        subtitleKey = null;
        signInFailed = false;
        signOutFailed = false;
        pendingAreYouSure = false;
        pendingDisconnected = false;

        String googleId = PluginState.getGoogleId();
        // "---" is treated like null, meaning no account; a Google ID is checked before Facebook.
        if (googleId != null && !googleId.equals("---")) {
            currentScreen = ScreenState.LogOut;
            logInType = LogInType.Google;
            applyStateAnimations();
        } else {
            String facebookId = PluginState.getFacebookId();
            if (facebookId != null && !facebookId.equals("---")) {
                currentScreen = ScreenState.LogOut;
                logInType = LogInType.Facebook;
                applyStateAnimations();
            } else {
                currentScreen = ScreenState.LogIn;
                logInType = null;
                applyStateAnimations();
            }
        }

        // Plays the entry animation; its completion loops the idle animation.
        backdrop.setAnimationLooped(enterState, false);
        active = true;
    }

    @Override
    public void unload() {
        active = false;
    }

    @Override
    public void onPause() {
        AnimationIds.loadCloudSync();
        // Built with this screen as owner, then centred; the two update calls advance the skeleton
        // before it is first drawn.
        backdrop = new SpineSkeleton(this, AnimationIds.cloudSyncAnim);
        hitGroup = new HitGrid(backdrop.skeleton);
        backdrop.skeleton.setX(GameManager.screenWidth / 2);
        backdrop.skeleton.setY(GameManager.screenHeight / 2);
        backdrop.update();
        backdrop.update();
        stageTimer = new CountdownTimer(20.0f);
        cloudSyncIdButton = FrameSprite.createText(1, "Load Cloud Sync ID", (int) (GameManager.screenWidth * 0.5f), (int) (GameManager.screenHeight * 0.2f), 270, 50);
    }

    @Override
    public void onTouch(int motionType) {

    }

    @Override
    public void setState(int state) {
    }

    @Override
    public void update3() {
        if (!active) return;
        // When no request is being timed and the skeleton is on its idle animation, the
        // close-press animation starts.
        if (stageTimer.isRunning()) return;
        if (backdrop.animationId == idleState) {
            backdrop.setAnimationLooped(closeState, false);
        }
    }

    @Override
    public void paint2(PolygonSpriteBatch polyBatch) {
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polyBatch) {
        if (!active) return;
        drawBackdrop(polyBatch);
        SpineSkeleton.drawSkeleton(polyBatch, backdrop.skeleton);
        // Applies the attachment chosen by applyStateAnimations; textMode is null until the first
        // applyStateAnimations call.
        backdrop.skeleton.setAttachment(textMode, subtitleKey);
        hitGroup.draw(polyBatch, Vector22.ZERO);

        // Debug-only overlay with the current animation name, screen, login type, cloud sync
        // button and plugin values.
        if(DebugManager.topLevelDebug) {
            Bitmap.drawTextScaled(polyBatch, "anim: " + PlatformService.getCachedString(backdrop.animationId), 0.0f, GameManager.screenHeight * 0.7f, 0.8f);
            Bitmap.drawTextScaled(polyBatch, "screenState: " + currentScreen.name(), 0.0f, GameManager.screenHeight * 0.74f, 0.8f);
            Bitmap.drawTextScaled(polyBatch, "logInType: " + (logInType == null ? "null" : logInType.name()), 0.0f, GameManager.screenHeight * 0.78f, 0.8f);

            cloudSyncIdButton.draw(polyBatch);

            Bitmap.drawTextScaled(polyBatch, "serverResponse: " + PluginState.serverResponse, 0.0f, GameManager.screenHeight * 0.82f, 0.8f);
            Bitmap.drawTextScaled(polyBatch, "CLOUD_SYNC_URL: " + Logger.cloudSyncUrl, 0.0f, GameManager.screenHeight * 0.86f, 0.8f);
        }
    }

    @Override
    public void onPointerDown(int x, int y, int pointerId) {
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
        if (!active) return;
        if (DebugManager.topLevelDebug) {
            // Only in debug mode; dragging over the button sends the prompt through setGameValue.
            if (cloudSyncIdButton.hitTest(x, y)) {
                PlatformService.setGameValue(405, "Enter Cloud Sync Table ID");
            }
        }
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        if (!active) return;
        if (stageTimer.isRunning()) return;
        // Presses are accepted only while the idle loop plays, so taps during enter, exit or press
        // animations are dropped.
        if (backdrop.animationId != idleState) return;

        String hitBox = hitGroup.hitTest(x, y);

        // With a cloud sync ID loaded only the close box responds.
        if (cloudSyncId != 0) {
            if (hitBox.equals("close_box")) {
                backdrop.setAnimationLooped(closeState, false);
            }
            return;
        }

        if (hitBox.equals("continue_box") || hitBox.equals("tryAgain_box")) {
            backdrop.setAnimationLooped(actionState, false);
        } else if (hitBox.equals("close_box")) {
            backdrop.setAnimationLooped(closeState, false);
        } else if (hitBox.equals("logout")) {
            backdrop.setAnimationLooped(actionState, false);
        } else if (hitBox.equals("facebook_box")) {
            // On LogIn the provider is recorded before its press animation, so later screens know
            // which provider to use; on LogOut either box triggers the logout action.
            if (currentScreen == ScreenState.LogIn) {
                logInType = LogInType.Facebook;
                backdrop.setAnimationLooped(loginFbStateId, false);
            } else if (currentScreen == ScreenState.LogOut) {
                backdrop.setAnimationLooped(actionState, false);
            }
        } else if (hitBox.equals("google_box")) {
            if (currentScreen == ScreenState.LogIn) {
                logInType = LogInType.Google;
                backdrop.setAnimationLooped(loginGoogleStateId, false);
            } else if (currentScreen == ScreenState.LogOut) {
                backdrop.setAnimationLooped(actionState, false);
            }
        } else if (hitBox.equals("yes_box")) {
            backdrop.setAnimationLooped(areYouSureYesPressState, false);
        } else if (hitBox.equals("no_box")) {
            backdrop.setAnimationLooped(areYouSureNoPressState, false);
        }
    }

    @Override
    public void start() {
        if (!active) return;
        // A request still pending when the timer runs out counts as failed
        if (stageTimer.tick()) {
            stageTimer.stop();
            if (signInStage == 1) signInStage = 3;
            else if (signOutStage == 1) signOutStage = 9;
        }
        if (signOutStage == 8) {
            stageTimer.stop();
            // 7 marks the result as handled, so this block runs once per result.
            signOutStage = 7;
            backdrop.setAnimationLooped(exitState, false);
            // The Disconnected screen appears when this exit animation finishes.
            pendingDisconnected = true;
        } else if (signOutStage == 9) {
            stageTimer.stop();
            signOutStage = 7;
            backdrop.setAnimationLooped(exitState, false);
            currentScreen = ScreenState.SignOutFail;
            applyStateAnimations();
            backdrop.setAnimationLooped(enterState, false);
            backdrop.update();
            backdrop.update();
        }
        // Sign-in results are handled after sign-out results in the same frame; returning
        // signInStage to 0 runs each branch once.
        if (signInStage == 2) {
            stageTimer.stop();
            signInStage = 0;
            currentScreen = ScreenState.Successful;
            applyStateAnimations();
            backdrop.setAnimationLooped(enterState, false);
            backdrop.update();
            backdrop.update();
        } else if (signInStage == 3) {
            stageTimer.stop();
            signInStage = 0;
            currentScreen = ScreenState.SignInFail;
            applyStateAnimations();
            backdrop.setAnimationLooped(enterState, false);
        }
        // Runs every frame so the animation advances and the hit boxes follow the skeleton's
        // current pose.
        backdrop.update();
        hitGroup.updateBounds();
    }

    @Override
    public void onMessage2(String msg) {
        try {
            // Plugin messages are forwarded only while the popup is shown; failures are printed
            // and swallowed.
            if (!active) return;
            PluginState.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommand(int commandId, int targetId, String[] args) {
    }

    public enum ScreenState {
        LogIn, LogOut, Successful, SignInFail, SignOutFail, AreYouSure, Disconnected;

        public static ScreenState[] allValues() {
            // Returns a new array in declaration order on each call.
            return new ScreenState[]{LogIn, LogOut, Successful, SignInFail, SignOutFail, AreYouSure, Disconnected};
        }
    }

    public enum LogInType {
        Google, Facebook;

        public static LogInType[] allValues() {
            // Returns a new array in declaration order on each call.
            return new LogInType[]{Google, Facebook};
        }
    }
}
