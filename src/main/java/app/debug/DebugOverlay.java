/*
 * Gathers debug data from static recorder methods that any code can call, and draws it on the HUD
 * each frame. Recorders put key/value pairs into ordered maps or append entities and collision
 * strings to lists; most record only while DebugManager.topLevelDebug is set and, once the
 * singleton exists, only while it is active. renderHud updates the fps counter, records built-in
 * stats into fillStats, draws each enabled map, then draws fading messages and an optional
 * full-screen flash. updateLogic, and clicks at x 158, dump the entity and collision lists to the
 * log.
 */
package app.debug;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.Bitmap;

import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.OrderedRegistry;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.core.TextResourceLoader;

import java.io.IOException;

/**
 * The type Debug Module Displays on Screen Debug Stats like fps,Heap, Entites.
 */
public class DebugOverlay extends DebugModule {

    /**
     * Set by flashScreen; renderHud paints flashRect over the full screen until flashDuration ms
     * have passed since flashStartTime, then resets this to false.
     */
    public static boolean flashing;
    public static long flashStartTime;
    public static int flashDuration;
    public static RgbaColor flashRect;
    /**
     * Toggled by a mouse-down at x 158; while true, updateLogic calls dumpDebugState whenever
     * smoothedFps.tick() returns true.
     */
    public static boolean dumpEnabled;
    /**
     * Loaded once in the constructor; stays null if reading fails, and renderHud then omits the
     * "SVN Rev" line.
     */
    public static String buildInfo;
    /**
     * Counters set by other code; renderHud reports these four in fillStats each frame, and
     * resetSkeletonStats zeroes skeletonCount.
     */
    public static int  entityCount;
    public static int  particleEffectCount;
    public static int  particleCount;
    public static int  skeletonCount;
    /**
     * Average frame rate of the last completed window of just over one second, computed in
     * updateFps.
     */
    public static int     fps;
    public long lastFpsTime = 0;
    /**
     * Previous frame's timestamp; it starts at 0, so the first frame adds roughly zero to
     * fpsAccumulator.
     */
    public long lastFrameTime;
    /**
     * Int sum of per-frame rates; the compound += in updateFps casts each updated float sum back
     * to int, dropping fractions.
     */
    public static int     fpsAccumulator;
    public static int     frameCount;
    public static boolean showFillStats;
    public static boolean showTrackedValuesA;
    public static boolean showTrackedValuesC;
    public static boolean showTrackedValuesD;
    public static boolean showFps;
    public static ObjectList spriteQueue = new ObjectList();
    public Bitmap sadIcon;
    public Bitmap happyIcon;



    /**
     * updatedEntities may hold the same entity many times, while trackPainted keeps
     * paintedEntities free of duplicates.
     */
    public static ObjectList updatedEntities      = new ObjectList();
    public static ObjectList paintedEntities      = new ObjectList();
    public static ObjectList collisionLog         = new ObjectList();
    public CountdownTimer smoothedFps;
    public static ObjectList skeletonsUpdated = new ObjectList();

    /**
     * Maps drawn as "key: value" lines by renderHud; fillStats is filled by recordValueB, the
     * others by the matching recordValue method.
     */
    public static ObjectMap trackedValuesA = new OrderedRegistry();
    public static ObjectMap fillStats = new OrderedRegistry();
    public static ObjectMap trackedValuesC = new OrderedRegistry();
    public static ObjectMap trackedValuesD = new OrderedRegistry();
    /**
     * FloatingText entries; renderHud removes one once its drawFading call returns true.
     */
    public static ObjectList drawCallbacks = new ObjectList();
    /**
     * Set only by getInstance; while it is null the recorders skip the active check.
     */
    public static DebugOverlay instance;
    public static String[] ignoredTags = new String[0];

    /**
     * Stores only while DebugManager.topLevelDebug is set and, if the singleton exists, while it
     * is active; the recorders below follow this pattern except where noted.
     */
    public static void recordValueC(Object key, Object value){
        if (DebugManager.topLevelDebug) {
            if (instance != null) {
                if (!instance.active) return;
            }
            trackedValuesC.put(key, value);
        }
    }
    public static void recordValueA(Object key, Object value) {
        if (DebugManager.topLevelDebug) {
            if (instance != null) {
                if (!instance.active) return;
            }
            trackedValuesA.put(key, value);
        }
    }
    /**
     * Skips the topLevelDebug check, so renderHud's built-in stats and fill stats are collected
     * even with top-level debug off.
     */
    public static void recordValueB(Object key, Object value) {
        if (instance != null) {
            if (!instance.active) return;
        }
        fillStats.put(key, value);

    }

    public static void recordValueD(Object key, Object value) {
        if (DebugManager.topLevelDebug) {
            if (instance != null) {
                if (!instance.active) return;
            }
            if (isIgnored(key)) return;
            trackedValuesD.put(key, value);
        }
    }

    public static void logCollision(AnimatedGameObject A, AnimatedGameObject B) {
        if (DebugManager.topLevelDebug) {
            if (instance != null) {
                if (!instance.active) return;
            }
            // Unnamed objects are listed as simple class name, underscore and UID, e.g. Enemy_42.
            String na = A.name == null ? A.getClass().getSimpleName() + "_" + A.UID : A.name;
            String nb = B.name == null ? B.getClass().getSimpleName() + "_" + B.UID : B.name;
            collisionLog.add("GO_1: " + na + " <-> GO_2: " + nb);
        }
    }

    public static void trackPainted(GameEntity gameEntity) {
        if (DebugManager.topLevelDebug) {
            if (instance != null) {
                if (!instance.active) return;
            }
            if (!paintedEntities.contains(gameEntity)) {
                paintedEntities.add(gameEntity);
            }
        }
    }

    public static void trackEntityUpdate(GameEntity gameEntity) {
        if (DebugManager.topLevelDebug) {
            if (instance != null) {
                if (!instance.active) return;
            }
            updatedEntities.add(gameEntity);
        }
    }

    public static void trackSkeletonUpdate(SkeletonListener listener) {
        if (DebugManager.topLevelDebug) {
            if (instance != null) {
                if (!instance.active) return;
            }
            skeletonsUpdated.add(listener);
        }
    }

    /**
     * Plain substring match: tag "pos" ignores both "pos" and "player_pos"; a non-String key
     * throws ClassCastException at the cast.
     */
    public static boolean isIgnored(Object k) {
        String key = (String) k;
        for (int i = 0; i < ignoredTags.length; i++) {
            if (key.contains(ignoredTags[i])) return true;
        }
        return false;
    }

    public static void resetSkeletonStats() {
        skeletonCount = 0;
        skeletonsUpdated.clear();
    }

    public static void removeTrackedValueD(Object key) {
        if (trackedValuesD != null) trackedValuesD.remove(key);
    }

    /**
     * Failures reading build info are swallowed; the stack trace prints only when
     * GameConfigManager.debugLogging is set.
     */
    public DebugOverlay() {
        sadIcon = new Bitmap("/donotdelete/sad.png")  ;
        happyIcon = new Bitmap("/donotdelete/happy.png") ;
        smoothedFps = new CountdownTimer(5.0f);
        try {
            buildInfo = TextResourceLoader.readText("/buildInfo.txt");
        } catch (IOException | GdxRuntimeException e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }
    @Override
    public void onCreate() {

    }

    @Override
    public void renderSprites(PolygonSpriteBatch batch, float delta) {
        for (int i = 0; i < spriteQueue.size(); i++) {

            TexturePolygon texturePolygon = (TexturePolygon) spriteQueue.get(i);
            Texture texture = texturePolygon.texture;
            float[] p = texturePolygon.vertices;
            batch.draw(texture, p, 0, p.length);
        }
        spriteQueue.clear();

    }

    @Override
    public void render3D(ModelBatch modelBatch) {


    }
    @Override
    public void renderHud(PolygonSpriteBatch batch) {
        updateFps(batch);

        if (buildInfo != null) {
            recordValueB("SVN Rev", buildInfo);
        }

        recordValueB("Entities updated", entityCount);
        recordValueB("Skeleton  updates", skeletonCount);
        recordValueB("ParticleEffect updates", particleEffectCount);
        recordValueB("Total Particle Count", particleCount);
        // Used heap over total heap in whole MB via integer division; e.g. 52,428,800 used bytes
        // shows as 50.
        recordValueB("Heap", (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024) + "/" + Runtime.getRuntime().totalMemory() / (1024 * 1024) + " mb");
        // Ends as the y of the last fill-stats line so later sections start below it; stays 0 when
        // fill stats are hidden or empty.
        float textSpacing = 0;

        if (showFillStats) {
            int i = 0;
            for (Object k : fillStats.keys()) {
                // Row y is (fontHeight + 1) * (i + 1); with a 10 px font the third key (i = 2)
                // sits at y 33.
                Bitmap.drawTextScaledColored(batch, k + ": " + fillStats.get(k), 0, (Bitmap.getFontHeight() + 1) * (i + 1), 255, 0, 0, 255, 0.8f);
                textSpacing = (Bitmap.getFontHeight() + 1) * (i + 1);
                // Fill values must be numeric Strings: a sad icon at x 270 above 100 for
                // pixel_fill or above 50 for texture_fill, a happy one otherwise.
                if (((String) k).startsWith("pixel_fill")) {
                    if (Float.parseFloat((String) fillStats.get(k)) > 100) {
                        Bitmap.drawBitmap(batch,sadIcon,270,(Bitmap.getFontHeight()+1)*(i+1)-5);
                    } else {
                        Bitmap.drawBitmap(batch,happyIcon,270,(Bitmap.getFontHeight()+1)*(i+1)-5);
                    }
                } else if (((String) k).startsWith("texture_fill")) {
                    if (Float.parseFloat((String) fillStats.get(k)) > 50) {
                        Bitmap.drawBitmap(batch,sadIcon,270,(Bitmap.getFontHeight()+1)*(i+1)-5);
                    } else {
                        Bitmap.drawBitmap(batch,happyIcon,270,(Bitmap.getFontHeight()+1)*(i+1)-5);
                    }
                }
                i++;
            }
            fillStats.clear();
        }
        // Fill stats draw regardless; everything below requires top-level debug.
        if (!DebugManager.topLevelDebug) return;


        if (showTrackedValuesA) {
            int i = 0;
            for (Object k : trackedValuesA.keys()) {
                Bitmap.drawTextScaledColored(batch, k + ": " + trackedValuesA.get(k), 0, (Bitmap.getFontHeight() + 1) * (i + 1) + textSpacing, 255, 255, 0, 255, 0.9f);
                i++;
            }
            trackedValuesA.clear();
        }
        if(showTrackedValuesC) {
            int j = 0;
            for (Object k : trackedValuesC.keys()) {
                Bitmap.drawTextScaledColored(batch, k + ": " + trackedValuesC.get(k), 0, textSpacing + (Bitmap.getFontHeight() + 1) * (j + 1), 255, 0, 0, 255, 0.5f);
                j++;
            }
            trackedValuesC.clear();
        }

        // D values are not cleared while shown, so they persist across frames until
        // removeTrackedValueD is called or the section is hidden.
        if (showTrackedValuesD) {
            int j = 0;
            for (Object k : trackedValuesD.keys()) {
                Bitmap.drawTextScaledColored(batch, k + ": " + trackedValuesD.get(k), 0, textSpacing + (Bitmap.getFontHeight() + 1) * (j + 1), 255, 0, 0, 255, 0.5f);
                j++;
            }
        } else {
            trackedValuesD.clear();
        }

        for (int i = 0; i < drawCallbacks.size(); i++) {
            // drawFading receives the list index; removeAt(i--) steps back so the element that
            // shifts into slot i is not skipped.
            boolean expired = ((FloatingText) drawCallbacks.get(i)).drawFading(batch, i);
            if (expired) drawCallbacks.removeAt(i--);
        }

        if (flashing) {
            if (PlatformService.currentTimeMillis() - flashStartTime < flashDuration) {
                Bitmap.drawRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, flashRect.red, flashRect.green, flashRect.blue, flashRect.alpha);
            } else {
                flashing = false;
            }
        }

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {

    }
    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onBackPressed() {

    }


    @Override
    public void updateLogic() {
        if (dumpEnabled && smoothedFps.tick()) {
            dumpDebugState();
        }
    }

    @Override
    public void onAnalyticsEvent(int event, String pageName) {

    }

    @Override
    public void onCommand(int cmd, int x, String[] arr) {

    }


    @Override
    public void onActivate(String mode) {

    }

    @Override
    public void onDeactivate(String mode) {

    }
    /**
     * Each call adds 1000 / ms-since-last-frame, e.g. 16 ms adds 62; once more than 1000 ms have
     * passed since lastFpsTime, fps becomes the sum over the frame count and the window restarts.
     */
    public void updateFps(PolygonSpriteBatch batch) {
        long now = System.currentTimeMillis();
        fpsAccumulator += 1000 / (float) (now - this.lastFrameTime);
        frameCount++;
        this.lastFrameTime = now;

        if (now - lastFpsTime > 1000) {
            fps = fpsAccumulator / frameCount;
            fpsAccumulator = 0;
            frameCount = 0;
            lastFpsTime = now;
        }
        if (!showFps) return;

        Bitmap.drawTextRaw(batch,"fps: " + fps, 0, 0, 255, 0, 0, 255);
        if (fps < 55) {
            Bitmap.drawBitmap(batch,sadIcon,90,0);
        } else {
            Bitmap.drawBitmap(batch,happyIcon,90,0);

        }
    }

    /**
     * Only logs; none of the lists are cleared here, so each dump includes everything recorded
     * since they were last emptied.
     */
    public final void dumpDebugState() {
        DebugManager.log("Skeletons Updated(" + skeletonsUpdated.size() + ") : " + skeletonsUpdated);
        DebugManager.log("Entities Updated(" + updatedEntities.size() + ") : " + updatedEntities);
        DebugManager.log("Entities Painted(" + paintedEntities.size() + ") : ");
        for (int i = 0; i < paintedEntities.size(); i++) {
            GameEntity ge = (GameEntity) paintedEntities.get(i);
            String displayName = ge.name == null ? ge.getClass().getSimpleName() : ge.name;
            DebugManager.log(ge.getClass().getSimpleName() + " : " + displayName + " (L:" + ge.left + ", R:" + ge.right + ", T:" + ge.top + ", B:" + ge.bottom + ")");
        }
        DebugManager.log("Collisions Done(" + collisionLog.size() + ") : ");
        for (int i = 0; i < collisionLog.size(); i++) {
            DebugManager.log((String) collisionLog.get(i));
        }
    }

    @Override
    public void onResume() {

    }



    /**
     * Starts or restarts a full-screen tint; a later call replaces the colour and duration of any
     * flash in progress.
     */
    public static void flashScreen(int red, int green, int blue, int alpha, int duration) {
        flashing = true;
        flashDuration = duration;
         flashStartTime = PlatformService.currentTimeMillis();
        flashRect = new RgbaColor(red,green,blue,alpha);
    }
    public static DebugOverlay getInstance(){
        if(instance == null){
            instance= new DebugOverlay();
        }
        return instance;
    }


    @Override
    public void onMouseMove(int x, int y) {

    }

    @Override
    public void onMouseDown(int x, int y) {
        // Only a click at exactly x 158 toggles dumping; while enabled, any click dumps at once
        // and restarts the timer.
        if (x == 158) {
            dumpEnabled = !dumpEnabled;
        }
        if (dumpEnabled) {
            dumpDebugState();
            smoothedFps.restart();
        }

    }
    @Override
    public void onMouseUp(int x, int y) {

    }

    /**
     * Ignored when top-level debug is off. With a 20 px font and a 720 px screen the limit is
     * count * 18 > 648, so new messages stop once 37 are queued.
     */
    public static void addOnScreenMessage(String debugMessage, int duration) {
        if (!DebugManager.topLevelDebug) return;
        // Skip the message when the list would overflow the screen
        if (drawCallbacks.size() * 0.9f * Bitmap.getFontHeight() > GameManager.screenHeight * 0.9f) {
            return;
        }
        drawCallbacks.add(new FloatingText(debugMessage, duration));
    }
}
