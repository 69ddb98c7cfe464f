/*
 * Static helpers used across the game: platform and display checks, random numbers, dialog
 * shortcuts, yyyy_MM_dd date keys, vibration and blocking HTTP calls, most delegating to
 * GameGDX.instance or libGDX. Several static fields are shared. HTTP listeners write
 * serverResponse and responseReady while the caller polls responseReady. postToServer waits on
 * serverBusy before sending. reportError fills errorQueue for the background thread started in the
 * static initializer to drain. hashString fills stringCache for getCachedString, and reset
 * restores the cache and the network flags.
 */
package app.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;
import app.debug.DebugManager;
import app.dialog.BlankScreen;
import app.dialog.DialogView;
import app.dialog.SpecialOfferDialog;
import app.options.DialogOption;
import app.gameobjects.PlayerProgress;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlatformService {
    public static ObjectMap stringCache = new ObjectMap();
    public static ObjectList errorQueue = new ObjectList();
    public static boolean responseReady;
    public static Bitmap pendingBitmap;
    public static String serverResponse;
    public static boolean busy;
    public static boolean serverBusy;

    public static void flushPendingLogs() {
        GameGDX.instance.platform.flushLogs();
    }

    /**
     * A fresh stringCache means ids returned by earlier hashString calls no longer resolve through
     * getCachedString. errorQueue and lastUniqueId are left as they are.
     */
    public static void reset() {
        stringCache = new ObjectMap();
        busy = false;
        serverBusy = false;
        serverResponse = null;
        pendingBitmap = null;
        responseReady = false;
    }

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isDesktop() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public static boolean isFullscreen() {
        return Gdx.graphics.isFullscreen();
    }

    public static boolean isIOS() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    /**
     * A density of exactly 1 also counts as low.
     */
    public static boolean isLowDensity(){
        return GameGDX.instance.platform.getDensity() <= 1f;
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean randomBoolean() {
        return GameGDX.instance.random.nextBoolean();
    }

    public static float randomFloat(float range1, float range2) {
        // Scales the nextDouble draw into the span: range 2 to 6 with a draw of 0.25 gives 2 +
        // 0.25 * 4 = 3.0.
        return (float) (range1 + (GameGDX.instance.random.nextDouble() * (range2 - range1)));
    }

    public static int randomInt() {
        return GameGDX.instance.random.nextInt();
    }

    public static int randomIntBelow(int n) {
        return GameGDX.instance.random.nextInt(n);
    }

    private static int lastUniqueId;

    /** A number not handed out before in this run (names of objects made at run time). */
    public static int nextUniqueId() {
        // Pre-increments a counter that starts at 0, so the first id is 1.
        return ++lastUniqueId;
    }

    public static int randomIntInRange(int range1, int range2) {
        // Offsets a draw from nextInt(range2 - range1) by range1, so 3 and 7 give nextInt(4) + 3.
        // range2 must exceed range1 for the bound to be positive.
        return GameGDX.instance.random.nextInt(range2 - range1) + range1;
    }

    public static void openURL(String url) {
        try {
            // A failure is logged both to DebugManager and through the platform bridge, and the
            // call then returns normally.
            Gdx.net.openURI(url);
        } catch (Exception e) {
            DebugManager.logException("platformService->openURL", e);
            logException("platformService->openURL", e);
        }
    }

    public static void logMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        DebugManager.logInternal("***** Heap utilization statistics [MB] *****", (short) 1);
        // Byte counts go through integer division by 1024 * 1024, so whole megabytes are logged,
        // rounded down: 1.5 MB logs as 1.
        DebugManager.logInternal("Total Memory: " + runtime.totalMemory() / (1024 * 1024), (short) 1);
        DebugManager.logInternal("Free Memory: " + runtime.freeMemory() / (1024 * 1024), (short) 1);
        DebugManager.logInternal("Used Memory: " + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024), (short) 1);
        DebugManager.logInternal("Max Memory: " + runtime.maxMemory() / (1024 * 1024), (short) 1);
    }

    public static void logException(String errorMessage, Exception e) {
        try {
            // Failures inside the bridge are swallowed; their stack trace prints only when
            // GameConfigManager.debugLogging is set.
            GameGDX.instance.platform.logException(errorMessage, e);
        } catch (Exception e2) {
            if (GameConfigManager.debugLogging)
                e2.printStackTrace();
        }
    }

    /**
     * Drops a report equal, by LoadException.equals, to one already queued. An exception during
     * that scan is logged, and the report is still queued.
     */
    public static void reportError(final String message, final Throwable cause) {
        final LoadException errorReport = new LoadException(message, cause);
        try {
            for (int i = 0; i < errorQueue.size(); i++)
                if (errorReport.equals((LoadException) errorQueue.get(i)))
                    return;
        } catch (Throwable e) {
            DebugManager.logThrowable("PlatformService->reportError", e);
        }
        // Adds only while the size is at most 10, so up to 11 reports can wait between drains of
        // the background thread.
        if (errorQueue.size() > 10)
            return;
        errorQueue.add(errorReport);
    }

    public static void restoreDisplayMode() {
        final Graphics.DisplayMode currentDisplayMode = Gdx.graphics.getDisplayMode();
        // Switches to fullscreen using the display's current mode.
        Gdx.graphics.setFullscreenMode(currentDisplayMode);
    }

    public static void resizeToCurrent() {
        final Graphics.DisplayMode currentDisplayMode = Gdx.graphics.getDisplayMode();
        // Goes windowed at the width and height of the current display mode.
        Gdx.graphics.setWindowedMode(currentDisplayMode.width, currentDisplayMode.height);
    }

    public static void showConsentBlankBox() {
        System.out.println("CONSENT SHOW BLANK BOX");
        BlankScreen.getInstance().open();
    }

    public static void restartGame() {
        GameGDX.instance.stopPlatform();
    }

    /** Tells the host that a gameplay view was created (its game start event). */
    public static void onGameplayCreated() {
        if (app.cloud.CloudPrefs.services != null) {
            app.cloud.CloudPrefs.services.onGameStart();
        }
    }

    public static DialogView showDialog(int id, String title, String message, String button) {
        return showDialogWithButtons(id, title, message, new String[]{button}, null);
    }

    public static void showMessage(int id, String title, String message) {
        final DialogView dialogView = new DialogView(id, title, message, new String[]{"Ok"}, null, null);
        dialogView.openIfClosed();
    }

    public static void showOkMessage(String title, String message) {
        // Uses the fixed dialog id 2, as showOptionDialog does.
        final DialogView dialogView = new DialogView(2, title, message, new String[]{"Ok"}, null, null);
        dialogView.openIfClosed();
    }

    public static void showOptionDialog(String title, String message, String button) {
        showDialogWithButtons(2, title, message, new String[]{button}, null);
    }

    /**
     * showDialog, showOptionDialog and showSimpleDialog route through here with buttonIds null.
     * Like each dialog helper in this class, it opens the view with openIfClosed; it also returns
     * the view so callers can keep it.
     */
    public static DialogView showDialogWithButtons(int id, String title, String message, String[] buttons, String[] buttonIds) {
        final DialogView dialogView = new DialogView(id, title, message, buttons, buttonIds, null);
        dialogView.openIfClosed();
        return dialogView;
    }

    public static void setResponseReady(boolean ready) {
        responseReady = ready;
    }

    public static DialogView showDialogWithCheckboxes(int id, String title, String message, String[] buttons, String[] buttonIds, boolean[] checked) {
        final DialogView dialogView = new DialogView(id, title, message, buttons, buttonIds, checked);
        dialogView.openIfClosed();
        return dialogView;
    }

    public static void setResponse(String response) {
        serverResponse = response;
    }

    public static void showCustomDialog(int requestId, String message, String positiveButton, boolean showNegativeButton, DialogOption[] dialogOptions) {
        new DialogView(requestId, message, positiveButton, showNegativeButton, dialogOptions).openIfClosed();
    }

    public static String formatError(LoadException report) {
        // Yields only the stack of the exception wrapped by the report, one frame per line, via
        // stackTraceOf.
        return stackTraceOf(report);
    }

    public static void showSimpleDialog(int id, String title, String message, String[] buttons) {
        showDialogWithButtons(id, title, message, buttons, null);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void showImageDialog(int id, String title, String message, String[] buttons, String[] buttonIds, Bitmap bitmap) {
        SpecialOfferDialog specialOfferDialog = new SpecialOfferDialog(id, message, title, buttons, buttonIds, null, bitmap);
        specialOfferDialog.openIfClosed();
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * cancelable fills the constructor slot that the other helpers use for buttonIds. showAgain is
     * called on the view before it is opened.
     */
    public static void showDialogNotDismissable(int id, String title, String message, String[] buttons, String[] cancelable) {
        DialogView dialogView = new DialogView(id, title, message, buttons, cancelable, null);
        dialogView.showAgain();
        dialogView.openIfClosed();
    }

    public static void dismissBlankBox() {
        System.out.println("CONSENT dismissBlankBox");

        // Does nothing when no canvas is current; otherwise addEntityIfAllowed decides whether the
        // blank screen is added.
        GameView canvas = GameManager.currentCanvas;
        if (canvas != null) {
            canvas.addEntityIfAllowed(BlankScreen.getInstance());
        }
    }

    public static void setResolution(int width, int height) {
        GameGDX.instance.platform.setWindowSize(width, height);
    }

    public static void createSwipeDetector() {
        GameGDX.instance.touchListener = new SwipeDetector();
    }

    public static boolean isGameReady() {
        return GameGDX.instance.shouldShowRateApp();
    }

    public static void pauseGame() {
        GameGDX.instance.quitApp();
    }

    public static void sleepThread(int time) {
        try {
            Thread.sleep(time);
        } catch (Exception ex) {
            DebugManager.logException("platformservice->sleepthread", ex);
        }
    }

    static {
        // Runs when the class is first initialized and starts a thread that loops forever,
        // checking errorQueue every 100 ms.
        try {
            new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            if (errorQueue.size() > 0) {
                                // the report string is assembled but not sent anywhere
                                String errorString = "name=" + GameGDX.instance.getAppName() + "&platform=android&version=" + GameGDX.instance.getPlatformId() + "&device=" + PlatformService.deviceModelName() + "&";
                                int errorCount = 0;
                                for (int i = 0; i < errorQueue.size(); i++) {
                                    LoadException errorReport = (LoadException) errorQueue.get(i);
                                    // Null reports and reports without a wrapped exception are
                                    // skipped and do not advance errorCount.
                                    if (errorReport == null || errorReport.exception == null)
                                        continue;
                                    Exception exception = errorReport.exception;
                                    String title = errorReport.name;
                                    String stackTrace = PlatformService.formatError(errorReport);
                                    String innerMessage = errorReport.exception.getLocalizedMessage();
                                    String data = "";
                                    // Fields are numbered by errorCount, so two reports give
                                    // title0, exception0 and the rest, then title1, exception1 and
                                    // so on.
                                    errorString += "title" + errorCount + "=" + title + "&exception" + errorCount + "=" + exception + "&stacktrace" + errorCount + "=" + stackTrace + "&innerexception" + errorCount + "=" + innerMessage + "&data" + errorCount + "=" + data + "&";
                                    errorCount++;
                                }
                                // The whole queue is emptied after each pass, so reportError can
                                // queue up to 11 again.
                                errorQueue.clear();
                            }
                        } catch (Exception e) {
                            DebugManager.logException("ReportError Thread", e);
                        }
                        PlatformService.sleepThread(100);

                    }
                }
            }.start();
        } catch (Exception e) {
            DebugManager.logException("ReportErrorStart", e);
        }
    }

    /**
     * Splits on underscores and parses each part, so a yyyy_MM_dd key gives three ints. A
     * non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    public static int[] splitToInts(String s) {
        String[] list = GeometryUtils.splitByRegex(s, "_");
        int[] result = new int[list.length];
        for (int i = 0; i < list.length; i++)
            result[i] = Integer.parseInt(list[i]);
        return result;
    }

    public static void resumeGame() {
        GameGDX.instance.startLoadingThread();
    }

    public static String getCurrentDateKey() {
        Calendar calendar = Calendar.getInstance();
        // yyyy_MM_dd in the default locale and time zone, the same form parsed by splitToInts,
        // daysBetween and hoursBetween.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd");
        return simpleDateFormat.format(calendar.getTime());
    }

    public static void clearGameState() {
        GameGDX.instance.loadingThread = null;
        GameGDX.instance.loadingActive = false;
    }

    public static long daysBetween(String oldDate, String newDate) {
        DateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        try {
            Date date1 = sdf.parse(oldDate);
            Date date2 = sdf.parse(newDate);
            long diff = date2.getTime() - date1.getTime();
            // TimeUnit.convert truncates, so a gap short of a full day counts as 0. A newDate
            // earlier than oldDate gives a negative count.
            long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            return days;
        } catch (ParseException e) {
            if (GameConfigManager.debugLogging)
                e.printStackTrace();
            // A string that fails to parse gives 0, the same result as two equal dates.
            return 0;
        }
    }

    public static void vibrate(int time) {
        try {
            // Does nothing when the player has vibration switched off. Failures are logged at
            // level 2, not thrown.
            if (PlayerProgress.vibrationEnabled)
                Gdx.input.vibrate(time);
        } catch (Exception ex) {
            DebugManager.logInternal("exception in PlatformService.vibrate:" + ex, (short) 2);
        }
    }

    /**
     * Folds each one-character substring's hashCode, which equals that char's value, into h: "ab"
     * gives 17*31+97 = 624, then 624*31+98 = 19442. Overflow wraps, a negative result is negated,
     * and h maps to str in stringCache for getCachedString.
     */
    public static int hashString(String str) {
        int h = 17;
        for (int i = 0; i < str.length(); i++)
            h = h * 31 + str.substring(i, i + 1).hashCode();
        if (h < 0)
            h *= -1;
        stringCache.put(h, str);
        return h;
    }

    public static void vibrateGamepad(float strong, float weak, int time) {
        // Same as vibrateGamepadWith with cutCurrent set to true.
        vibrateGamepadWith(strong, weak, time, true);
    }

    public static int maxTextureSize() {
        IntBuffer intBuffer = BufferUtils.newIntBuffer(16);

        // glGetIntegerv writes the single limit at position 0, which get() reads back. It needs a
        // current GL context, so call it on the render thread.
        Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, intBuffer);

        return intBuffer.get();
    }

    public static void vibrateGamepadWith(float strong, float weak, int time, boolean cutCurrent) {
        try {
            GameGDX.stateManager.trigger(strong, weak, time, cutCurrent);
        } catch (Exception ex) {
            DebugManager.logInternal("exception in PlatformService.vibrateGamePad:" + ex, (short) 2);
        }
    }

    /**
     * Concatenates three draws below limit as decimal text: 7, 42 and 0 give "7420", so the length
     * varies.
     */
    public static String randomCode(int limit) {
        String code = "";
        for (int i = 0; i < 3; i++)
            code += randomIntBelow(limit);
        return code;
    }

    public static String getStringFromServer(final String getString) {
        try {
            // Cleared first so that the wait below ends only on this request's callback.
            // serverBusy is checked in postToServer, not here.
            responseReady = false;
            serverResponse = null;
            final Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
            httpGet.setUrl(getString);
            Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    int i = -1;
                    try {
                        i = response.getStatus().getStatusCode();
                        // Only status 200 stores a body. Any other status, a failure or a cancel
                        // ends the wait with serverResponse still null.
                        if (i == 200) {
                            setResponse(response.getResultAsString());
                            setResponseReady(true);
                            return;
                        }
                        setResponseReady(true);
                    } catch (Exception e) {
                        DebugManager.logException("PlatformService->GetStringFromServerIN:" + i, e);
                        logException("PlatformService->GetStringFromServerIN:" + i, e);
                        setResponse(null);
                        setResponseReady(true);
                        return;
                    }
                }

                @Override
                public void failed(Throwable error) {
                    setResponseReady(true);
                }

                @Override
                public void cancelled() {
                    setResponseReady(true);
                }
            });
            // Blocks the calling thread, polling every 200 ms until a listener callback sets
            // responseReady.
            while (!responseReady)
                sleepThread(200);
        } catch (Exception e) {
            DebugManager.logException("PlatformService->GetStringFromServer", e);
            logException("PlatformService->GetStringFromServer", e);
            // Marks the wait as over after an exception, so null is returned unless a callback
            // already stored a body.
            responseReady = true;
        }
        DebugManager.logInternal("Server response: " + serverResponse, (short) 64);
        return serverResponse;
    }

    public static String stackTraceOf(LoadException exception) {
        return stackTraceToString(exception.exception.getStackTrace());
    }

    public static String stackTraceToString(StackTraceElement[] stackTraceElements) {
        String str = "";
        for (int i = 0; i < stackTraceElements.length; i++)
            str += stackTraceElements[i] + "\n";
        return str;
    }

    public static String getCachedString(int id) {
        return (String) stringCache.get(id);
    }

    public static String postToServer(final String postString, final String postData) {
        String newURL = postString;
        if(newURL!=null){
            if(postString.contains("http://"))
                newURL=postString.replace("http://", "https://");
        }
        // Waits until no other postToServer holds serverBusy, then claims it. Both the GET and the
        // POST path release it.
        while (serverBusy)
            sleepThread(200);
        serverBusy = true;
        DebugManager.logInternal("Connecting server: " + newURL, (short) 64);

        // A null body means a GET through getStringFromServer.
        if (postData == null) {
            DebugManager.logInternal("Doing HTTP_GET............", (short) 64);
            String httpGetString = getStringFromServer(newURL);
            serverBusy = false;
            DebugManager.logInternal("Server response: " + httpGetString, (short) 64);
            return httpGetString;
        }
        try {
            responseReady = false;
            serverResponse = null;
            final Net.HttpRequest httpPost = new Net.HttpRequest(Net.HttpMethods.POST);
            httpPost.setUrl(newURL);
            httpPost.setContent(postData);
            Gdx.net.sendHttpRequest(httpPost, new Net.HttpResponseListener() {

                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    int i = -1;
                    try {
                        i = response.getStatus().getStatusCode();
                        if (i == 200) {
                            setResponse(response.getResultAsString());
                            setResponseReady(true);
                        } else {
                            // For a non-200 code, a new Exception is logged so the report carries
                            // a stack trace next to the status code.
                            DebugManager.logException("PlatformService->Invalid Status code:" + i, new Exception());
                            logException("PlatformService->Invalid Status code:" + i, new Exception());
                            setResponse(null);
                            setResponseReady(true);
                        }
                    } catch (Exception e) {
                        DebugManager.logException("PlatformService->GetStringFromServerPostIN:" + i, e);
                        logException("PlatformService->GetStringFromServerPostIN:" + i, e);
                        setResponse(null);
                        setResponseReady(true);
                        return;
                    }
                }

                @Override
                public void failed(Throwable error) {
                    setResponseReady(true);
                    return;
                }

                @Override
                public void cancelled() {
                    setResponseReady(true);
                }
            });
            while (!responseReady)
                sleepThread(200);
        } catch (Exception e) {
            DebugManager.logException("PlatformService->GetStringFromServerPost", e);
            logException("PlatformService->GetStringFromServerPost", e);
            responseReady = true;
        }
        // Reached after success, failure and caught exceptions alike, so serverBusy is released
        // whatever the request's outcome.
        serverBusy = false;
        DebugManager.logInternal("Server response: " + serverResponse, (short) 64);

        return serverResponse;
    }

    public static long hoursBetween(String oldDate, String newDate) {
        DateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        try {
            Date date1 = sdf.parse(oldDate);
            Date date2 = sdf.parse(newDate);
            long diff = date2.getTime() - date1.getTime();
            // Both dates parse to midnight, so days one apart give 24 unless a clock change falls
            // between them.
            long hours = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
            return hours;
        } catch (ParseException e) {
            if (GameConfigManager.debugLogging)
                e.printStackTrace();
            return 0;
        }
    }

    public static int getDayOfWeek() {

        Date now = Calendar.getInstance().getTime();

        // Date.getDay counts from 0 for Sunday to 6 for Saturday.
        return now.getDay();
    }

    public static String getTodayKey() {
        int result[] = splitToInts(getCurrentDateKey());
        Calendar mycal = Calendar.getInstance();

        // The parsed month is 1-based and Calendar.set takes a 0-based month. Adding one day here
        // and subtracting it again below cancels out.
        mycal.set(result[0], result[1] - 1, result[2] + 1);

        mycal.add(Calendar.DATE, -1);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
        return formatter.format(mycal.getTime());
    }

    public static String hashedKey(String resourcePath) {
        // The random suffix from randomCode(100) makes repeated calls for the same path give
        // different keys in most cases, each cached through hashString.
        return "" + hashString(resourcePath + randomCode(100));
    }

    public static String deviceModelName() {
        return GameGDX.instance.platform.getDeviceModel();
    }

    public static void setGameValue(int type, String value) {
        GameGDX.instance.forwardPlatformCall(type, value);
    }

    public static String getYesterdayKey() {
        int result[] = splitToInts(getCurrentDateKey());
        Calendar mycal = Calendar.getInstance();

        mycal.set(result[0], result[1] - 1, result[2]);

        // Calendar.add rolls across month and year ends, so the first day of a month yields the
        // last day of the previous one.
        mycal.add(Calendar.DATE, -1);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
        return formatter.format(mycal.getTime());
    }
}
