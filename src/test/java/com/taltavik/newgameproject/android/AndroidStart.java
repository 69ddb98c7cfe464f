package com.taltavik.newgameproject.android;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.menu.GameplayView;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's start on the JVM: Robolectric hosts {@link AndroidLauncher} as a landscape device
 * with the EGL and GL20 stand-ins, runs its frames and feeds it input. This is the host, not a
 * test; the README's command starts it:
 * <pre>mvn -B test -Dtest=AndroidStart -Dstart.input=FILE -Dstart.frames=N -Dstart.prefs=fresh|keep</pre>
 * The input file holds one event a line: {@code FRAME tap X Y}, {@code FRAME drag X1 Y1 X2 Y2},
 * {@code FRAME key NAME} (an Android key code name such as KEYCODE_BUTTON_A), {@code FRAME back},
 * {@code FRAME pause}, {@code FRAME resume} (the Activity's lifecycle, through its ActivityController);
 * X and Y are screen pixels of the 720x1280 portrait display. It prints each view change, each change of
 * GameplayView's sub-screen and the game's log as they happen, and at the end the preferences the
 * game saved (kept in target/android-start for a later launch).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class AndroidStart {
    /**
     * These match the portrait qualifiers and are the size onSurfaceChanged reports.
     */
    public static final int WIDTH = 720, HEIGHT = 1280;
    static final File SAVED_PREFS = new File("target/android-start/shared_prefs");

    public ActivityController<AndroidLauncher> controller;
    public AndroidLauncher activity;
    public AndroidGraphics graphics;
    public javax.microedition.khronos.opengles.GL10 gl10;
    /**
     * Events are keyed by frame number; drag and hold add entries for later frames while running.
     */
    public final Map<Integer, List<String[]>> events = new HashMap<>();
    /**
     * These run at the start of the next frame; a runnable that adds another delays that one a
     * further frame.
     */
    public final List<Runnable> pending = new ArrayList<>();
    public int frame;
    GameView lastView;
    GameScreen lastScreen;
    public PrintStream out = System.out;

    @Test
    public void run() throws Exception {
        String input = System.getProperty("start.input");
        if (input != null) readInput(new File(input));
        // Any value but "keep" starts with no saved preferences.
        boolean keep = "keep".equals(System.getProperty("start.prefs", "fresh"));
        launch(keep);
        // 600 frames is about 10 s at the 16 ms pacing of runFrames.
        runFrames(Integer.parseInt(System.getProperty("start.frames", "600")));
        printPreferences();
        savePreferences();
    }

    public void readInput(File file) throws Exception {
        for (String line : Files.readAllLines(file.toPath())) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped; every other line must start with
            // an integer frame.
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\s+");
            // Several events may share a frame; they are fed in file order.
            events.computeIfAbsent(Integer.parseInt(parts[0]), k -> new ArrayList<>()).add(parts);
        }
    }

    /** Builds the Activity, gives it the device stand-ins and creates its GL surface. */
    public void launch(boolean keepPreferences) throws Exception {
        // Set before the Activity is built, so its earliest log lines reach out too.
        ShadowLog.stream = out;
        if (Boolean.getBoolean("start.server")) {
            // the stand-in server (stubs/standin) takes the backend's and the bundle server's part
            String server = standin.StandInServer.start(0);
            // Properties already given on the command line win over the server's.
            if (System.getProperty("backend.url") == null) System.setProperty("backend.url", server + standin.StandInServer.BACKEND_PATH);
            if (System.getProperty("bundle.url") == null) System.setProperty("bundle.url", server + standin.StandInServer.BUNDLE_PATH);
        }
        // Both URLs are set only if still unset, and before the Activity is built below.
        if (System.getProperty("bundle.url") == null) System.setProperty("bundle.url", "http://127.0.0.1:9/RemoteAssets/getAssetBundle.php");
        // the backend handshake goes to this machine, where no backend listens: it fails as offline
        if (System.getProperty("backend.url") == null) System.setProperty("backend.url", "http://127.0.0.1:9/BackendManager/BackendManager.php");
        // Exceptions on any thread, the GL one included, print to the same stream as the rest of
        // the report.
        Thread.setDefaultUncaughtExceptionHandler((t, ex) -> {
            out.println("[start] uncaught in " + t.getName() + ":");
            ex.printStackTrace(out);
        });
        File prefsDir = new File(org.robolectric.RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
        // Saved files are copied in before the Activity starts so it reads them; with no saved
        // directory it starts fresh even with keep.
        if (keepPreferences && SAVED_PREFS.isDirectory()) {
            prefsDir.mkdirs();
            for (File f : SAVED_PREFS.listFiles()) {
                Files.copy(f.toPath(), new File(prefsDir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // editorMode is left untouched unless the property is given; only "true" turns it on.
        if (System.getProperty("start.editorMode") != null)
            com.taltavik.newgameproject.GameConfigManager.editorMode = Boolean.getBoolean("start.editorMode");
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo()); // a device plays the app's music files
        // setup() takes the Activity through create, start and resume.
        controller = Robolectric.buildActivity(AndroidLauncher.class);
        activity = controller.setup().get();
        graphics = (AndroidGraphics) activity.getGraphics();
        // This runs after setup, because network needs the Activity as a context.
        if ("off".equals(System.getProperty("start.network"))) network(false);
        // Every GL10 and GL20 call goes through answer, and none of them draws.
        gl10 = (javax.microedition.khronos.opengles.GL10) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{javax.microedition.khronos.opengles.GL10.class}, (p, m, a) -> answer(m.getName(), m.getReturnType(), a));
        graphics.setGL20((GL20) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GL20.class}, (p, m, a) -> answer(m.getName(), m.getReturnType(), a)));
        // Surface creation comes before the size change, as on a device; no frame is drawn until
        // runFrames.
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
    }

    /** Answers GL calls as a GPU would: shaders compile and link, objects get ids above 0. */
    static Object answer(String name, Class<?> type, Object[] args) {
        if (name.equals("glGetString")) return "OpenGL ES 2.0 stand-in";
        if (name.equals("glGetShaderInfoLog") || name.equals("glGetProgramInfoLog")) return "";
        if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
        if (name.equals("glGetIntegerv") || name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            // pname is second to last and the buffer last, which fits both glGetIntegerv(pname,
            // buf) and glGetShaderiv(shader, pname, buf).
            int pname = (Integer) args[args.length - 2];
            IntBuffer buffer = (IntBuffer) args[args.length - 1];
            // Zero active uniforms and attributes leaves nothing to enumerate; 1 makes compile and
            // link status queries read as success.
            int value = pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096
                    : pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES ? 0 : 1;
            // An absolute put leaves the buffer's position where the caller reads from.
            buffer.put(buffer.position(), value);
            return null;
        }
        if (name.equals("glGetFloatv")) {
            ((FloatBuffer) args[1]).put(((FloatBuffer) args[1]).position(), 1f);
            return null;
        }
        if (name.equals("glGenTextures") || name.equals("glGenBuffers") || name.equals("glGenFramebuffers")
                || name.equals("glGenRenderbuffers")) {
            if (args.length == 2 && args[1] instanceof IntBuffer) {
                IntBuffer b = (IntBuffer) args[1];
                // Each generated object gets the next id from the shared counter, so the first is
                // 1 and none repeats.
                for (int i = 0; i < (Integer) args[0]; i++) b.put(b.position() + i, ++ids);
            }
            return null;
        }
        // Other int calls get a fresh id when they create or look up something, and 0 otherwise.
        if (type == int.class) return name.startsWith("glGen") || name.startsWith("glCreate")
                || name.startsWith("glGetUniformLocation") || name.startsWith("glGetAttribLocation") ? ++ids : 0;
        if (type == boolean.class) return false;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        return null;
    }

    /**
     * Static, so ids keep climbing across launches in the same JVM.
     */
    static int ids;

    /** Runs frames, feeding the input file's events at their frames. */
    public void runFrames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            long start = System.currentTimeMillis();
            // The count rises before events are looked up, so an event at frame N fires on the Nth
            // frame run; frame 0 and frames already passed never fire.
            frame++;
            List<String[]> now = events.get(frame);
            if (now != null) for (String[] e : now) feed(e);
            // Copying and then clearing makes runnables added during this loop wait for the next
            // frame.
            List<Runnable> due = new ArrayList<>(pending);
            pending.clear();
            for (Runnable r : due) r.run();
            graphics.onDrawFrame(gl10);
            // Idling the main looper runs what Android code posted during the draw, before report
            // reads the state.
            ShadowLooper.idleMainLooper();
            report();
            // a device draws at 60 frames a second
            long left = 16 - (System.currentTimeMillis() - start);
            // A frame that took 16 ms or more runs the next one at once; the game's timing follows
            // the wall clock, not the frame count.
            if (left > 0) Thread.sleep(left);
        }
    }

    /** Runs frames until play begins (GameplayView with no sub-screen), at most max frames. */
    public void runUntilPlay(int max) throws InterruptedException {
        // The result is not returned; callers check the state themselves.
        runUntil(() -> GameManager.currentCanvas instanceof GameplayView && GameplayView.currentScreen == null, max);
    }

    /** Runs frames until done holds, at most max frames; whether it holds. Play runs on the wall clock, so a state comes after more or fewer frames. */
    public boolean runUntil(java.util.function.BooleanSupplier done, int max) throws InterruptedException {
        // done is checked before each frame, so no frame runs if it already holds.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            runFrames(1);
        }
        return done.getAsBoolean();
    }

    /**
     * e[0] is only printed, and the event acts at once whatever frame it names.
     */
    void feed(String[] e) {
        out.println("[start] frame " + frame + ": " + String.join(" ", e));
        switch (e[1]) {
            case "tap":
                touch(MotionEvent.ACTION_DOWN, f(e[2]), f(e[3]));
                // The up comes two pending rounds later: on the next frame when fed from
                // runFrames, on the second next when fed between calls.
                pending.add(() -> pending.add(() -> touch(MotionEvent.ACTION_UP, f(e[2]), f(e[3]))));
                break;
            case "drag":
                touch(MotionEvent.ACTION_DOWN, f(e[2]), f(e[3]));
                for (int s = 1; s <= 4; s++) {
                    // Example: x from 360 to 460 moves to 385, 410, 435 and 460 on the next four
                    // frames, and the up comes on the fifth.
                    float x = f(e[2]) + (f(e[4]) - f(e[2])) * s / 4, y = f(e[3]) + (f(e[5]) - f(e[3])) * s / 4;
                    events.computeIfAbsent(frame + s, k -> new ArrayList<>()).add(new String[]{"" + (frame + s), "move", "" + x, "" + y});
                }
                events.computeIfAbsent(frame + 5, k -> new ArrayList<>()).add(new String[]{"" + (frame + 5), "up", e[4], e[5]});
                break;
            case "move":
                touch(MotionEvent.ACTION_MOVE, f(e[2]), f(e[3]));
                break;
            case "up":
                touch(MotionEvent.ACTION_UP, f(e[2]), f(e[3]));
                break;
            case "key":
                int code = KeyEvent.keyCodeFromString(e[2]);
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                pending.add(() -> pending.add(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code))));
                break;
            case "hold":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.keyCodeFromString(e[2])));
                // hold NAME N releases the key N frames after the current one.
                events.computeIfAbsent(frame + Integer.parseInt(e[3]), k -> new ArrayList<>()).add(new String[]{"" + (frame + Integer.parseInt(e[3])), "release", e[2]});
                break;
            case "release":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.keyCodeFromString(e[2])));
                break;
            case "network":
                network(e[2].equals("on"));
                break;
            case "dialog":
                // a button of the native dialog shown: 1 positive, 2 negative, 3 neutral
                ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(-Integer.parseInt(e[2])).performClick();
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "home":
                // the system's broadcast as the home key leaves the app, then the pause
                activity.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                // The pause comes a frame after the broadcast, as the home key gives them on a
                // device.
                pending.add(controller::pause);
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            default:
                out.println("[start] unknown event " + e[1]);
        }
    }

    /** The device's network, as the app's and the Activity's ConnectivityManager report it. */
    void network(boolean on) {
        // Both contexts are set, since each may return its own ConnectivityManager.
        for (android.content.Context c : new android.content.Context[]{org.robolectric.RuntimeEnvironment.getApplication(), activity}) {
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) c.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            // No active network info means offline.
            org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                    android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
        }
    }

    static float f(String s) {
        return Float.parseFloat(s);
    }

    long downTime;
    android.app.Dialog lastDialog;
    android.content.Intent lastStarted;
    boolean finishSeen;

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Move and up events reuse the last down's time, so they belong to the same gesture.
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Prints a change of view or of GameplayView's sub-screen. */
    void report() {
        GameView view = GameManager.currentCanvas;
        if (view != lastView) {
            lastView = view;
            out.println("[start] frame " + frame + " view: " + (view == null ? "none" : view.getClass().getName() + " id " + view.platformType));
        }
        // Printed once, the first frame the Activity is finishing.
        if (activity.isFinishing() && !finishSeen) { finishSeen = true; out.println("[start] frame " + frame + " activity finishing"); }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != lastDialog) {
            lastDialog = dialog;
            out.println("[start] frame " + frame + " dialog: " + (dialog instanceof android.app.AlertDialog ? org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog).getTitle() + " / " + org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog).getMessage() : dialog));
        }
        android.content.Intent started = org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity();
        // peekNextStartedActivity does not consume the intent, so the identity check keeps it from
        // printing every frame.
        if (started != null && started != lastStarted) {
            lastStarted = started;
            out.println("[start] frame " + frame + " started: " + started);
        }
        GameScreen screen = GameplayView.currentScreen;
        if (screen != lastScreen) {
            lastScreen = screen;
            out.println("[start] frame " + frame + " sub-screen: " + (screen == null ? "none" : screen.getClass().getName() + " id " + screen.screenId));
        }
    }

    public void printPreferences() {
        File[] files = new File(activity.getDataDir(), "shared_prefs").listFiles();
        out.println("[start] saved preferences:");
        // With no shared_prefs directory only the header is printed.
        if (files == null) return;
        for (File f : files) {
            String name = f.getName().replace(".xml", "");
            // The TreeMap sorts keys so output is stable between runs.
            out.println("[start] " + name + ": " + new java.util.TreeMap<>(activity.getSharedPreferences(name, 0).getAll()));
        }
    }

    void savePreferences() throws Exception {
        // Reflection reaches this hidden API; waiting on it makes writes queued by apply() reach
        // disk before the files are copied.
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        File[] files = new File(activity.getDataDir(), "shared_prefs").listFiles();
        SAVED_PREFS.mkdirs();
        // Old saved files go first, so preferences the game removed do not come back on the next
        // keep launch.
        for (File old : SAVED_PREFS.listFiles()) old.delete();
        if (files == null) return;
        for (File f : files) Files.copy(f.toPath(), new File(SAVED_PREFS, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
