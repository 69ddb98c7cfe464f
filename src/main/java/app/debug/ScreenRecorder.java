/*
 * Saves screenshots and records gameplay to a Desktop debug folder. A mouse-up at x 163 writes one
 * full-screen PNG; x 162 starts or stops recording. While recording, renderHud draws a pointer
 * icon at the mouse, flushes the batch and calls captureFrame, which grabs the screen into a
 * numbered PNG written by a fixed thread pool. Starting also passes an ffmpeg audio-capture
 * command to platform.loadValue and keeps the result; stopping passes "q" to that result, waits
 * for pending PNG writes, then passes an ffmpeg command encoding the PNGs, plus audio.mp3 if
 * present, into an .mp4.
 */
package app.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import app.core.ObjectList;
import app.core.PlatformService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ScreenRecorder extends DebugModule {
    public static ScreenRecorder instance;

    /**
     * Seconds waitForCaptures allows for pending frame writes; getInstance sets 60.
     */
    public static long shutdownTimeout; // in seconds
    /**
     * Null until startRecording, so captureFrame or waitForCaptures before it throws
     * NullPointerException; replaced every five minutes by captureFrame.
     */
    public static ExecutorService executor;

    public static int  threadCount;
    /**
     * Next frame number; frames are named 0.png, 1.png and so on, matching the %d input pattern in
     * encodeVideo.
     */
    public static int  frameCounter;
    public static boolean recording;

    public static String outputDir;
    /**
     * Handle returned by loadValue for the audio capture; onMouseUp later passes "q" to it.
     */
    public Object ffmpegProcess = null;
    public static long recordStartTime;
    public static Bitmap pointerIcon;

    /**
     * Writes static fields, so constructing any instance changes the pool size and timeout used by
     * every recording.
     */
    public ScreenRecorder(int threads, int threadsKillLimit) {
        threadCount = threads;
        shutdownTimeout = threadsKillLimit;
        pointerIcon = new Bitmap("/donotdelete/pointer.png") ;
    }
    /**
     * @param path Accepts absolute paths to a .png file
     */
    public static void saveScreenshot(String path) {
        ScreenshotSaver file = new ScreenshotSaver(path);
        file.captureRegion(0, 0, GameGDX.instance.screenWidth, GameGDX.instance.screenHeight, 1.0f);
        file.writePng(true);
    }

    public static void encodeVideo() {
        // All pending PNG writes must finish before the encoder reads the numbered frames.
        waitForCaptures();
        String local = ScreenRecorder.class.getClassLoader().getResource("").getPath();
        // Cuts the classpath root at its last "desktop" and drops the first character, e.g.
        // "/C:/game/desktop/build/" gives "C:/game/"; a path without "desktop" makes substring
        // throw.
        String originalString = local.substring(1, local.lastIndexOf("desktop"));
        String project_location = originalString+"tools/ffmpeg/bin/ffmpeg";

        String inputPngs = "\"" + outputDir + "%d.png\"";
        // Strips the trailing slash, so folder ".../debug/run/" yields ".../debug/run.mp4" beside
        // it.
        String outputName =
                "\"" + outputDir.substring(0, outputDir.length() - 1) + ".mp4" + "\"";

        File file = new File(outputDir + "audio.mp3");
        file = file.getAbsoluteFile();
        boolean isAudioRecorded = file.exists();
        if (isAudioRecorded) {
            // Frames are read at 30 fps and output at 60; the scale filter rounds odd sizes down
            // to even, e.g. 1366x767 becomes 1366x766, as yuv420p requires, and vflip flips each
            // frame vertically.
            String encoderCommand = "\"" + project_location + "\" -framerate 30 -i " + inputPngs + " -i " +
                    "\"" + outputDir + "audio.mp3" + "\"" +
                    " -c:v libx264 -r 60 -pix_fmt yuv420p -vf \"scale=trunc(iw/2)*2:trunc(ih/2)*2,vflip\" "
                    + outputName;
            GameGDX.instance.platform.loadValue(encoderCommand);
        } else {
            String encoderCommand = "\"" + project_location + "\" -framerate 30 -i " + inputPngs +
                    " -c:v libx264 -r 60 -pix_fmt yuv420p -vf \"scale=trunc(iw/2)*2:trunc(ih/2)*2,vflip\" "
                    + outputName;
            GameGDX.instance.platform.loadValue(encoderCommand);
        }
    }

    /**
     * Gets the instance.
     *
     * @return The instance
     */
    public static ScreenRecorder getInstance(){
        if(instance == null) instance = new ScreenRecorder(2, 60);
        return instance;
    }

    public static boolean isRecording() {
        return recording;
    }
    public static void captureFrame() {
        String path = outputDir + frameCounter++  + ".png";
        ScreenshotSaver file = new ScreenshotSaver(path);

        file.captureRegion(0, 0, GameGDX.instance.screenWidth,GameGDX.instance.screenHeight,0.5f);
        executor.execute(file);

        if (PlatformService.currentTimeMillis() - recordStartTime > 300_000) { // Restart the capture pool every five minutes
            // Shutting down and waiting on the old pool blocks the calling frame for up to
            // shutdownTimeout seconds before a fresh pool takes over.
            waitForCaptures();
            executor = Executors.newFixedThreadPool(threadCount);
            recordStartTime = PlatformService.currentTimeMillis();
        }

    }


    /**
     * Start recording.
     *
     * @param dir    Accepts an output directory path
     */
    public static void startRecording(String dir) {
        // A second start is refused so the running pool and folder are not replaced.
        if (recording) {
            DebugManager.logInternal("Already recording video!!!", (short) 2);
            return;
        }
        // Append a trailing slash
        if (!dir.endsWith("/")) {
            dir += "/";
        }
        frameCounter = 0;

        outputDir = dir;
        executor = Executors.newFixedThreadPool(threadCount);
        recording = true;
        recordStartTime = PlatformService.currentTimeMillis();
    }
    /**
     * Stop recording.
     */
    public static void stopRecording() {
        if (!recording) {
            DebugManager.logInternal("Not recording video!!!", (short) 2);
            return;
        }
        // Clearing recording first stops renderHud from queueing frames while encodeVideo waits on
        // the pool.
        recording = false;
        encodeVideo();
    }
    public static void waitForCaptures() {
        // shutdown rejects new tasks; if the timeout passes, the call returns while writes may
        // still be running, and an interrupt triggers shutdownNow.
        executor.shutdown();
        try {
            executor.awaitTermination(shutdownTimeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
    }
    @Override
    public void onCreate() {

    }

    @Override
    public void renderSprites(PolygonSpriteBatch batch, float delta) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }
    @Override
    public void renderHud(PolygonSpriteBatch batch) {
        if (recording) {
            // The pointer is drawn only into an open batch; flush then pushes pending draws so the
            // capture includes the HUD and pointer.
            if(batch.isDrawing()){
                Bitmap.drawBitmap(batch,pointerIcon,Gdx.input.getX(),Gdx.input.getY());
            }
            batch.flush();
            ScreenRecorder.captureFrame();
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

    @Override
    public void clearEntities() {
        ffmpegProcess = null;
    }
    @Override
    public void onEnterState(String s) {

    }
    @Override
    public void onExitState(String s) {

    }
    @Override
    public void onResume() {

    }

    @Override
    public void onMouseMove(int x, int y) {

    }

    @Override
    public void onMouseDown(int x, int y) {

    }
    @Override
    public void onMouseUp(int x, int y) {
        if (x == 163) { // Screenshot
            String desktopScreenShotPath = (System.getProperty("user.home") + "/Desktop/debug/").replace("\\", "/");
            new File(desktopScreenShotPath).mkdirs();
            Calendar cal = Calendar.getInstance();
            // Names use 12-hour time with an AM/PM marker, so two screenshots in the same second
            // share a name.
            SimpleDateFormat sdf = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
            ScreenRecorder.saveScreenshot(desktopScreenShotPath + sdf.format(cal.getTime()) + ".png");
            DebugOverlay.flashScreen(0,255,0,150,200);
            DebugOverlay.addOnScreenMessage("Screenshot Saved",3000);
            ObjectList  e = LevelManager.getInstance().updatableEntities;
            // The \033[33m and \033[0m ANSI codes colour these log lines yellow and then reset.
            DebugManager.logFormatted("Name Of All Entities Drawn on screen ", (short)1, "\033[33m", "\033[0m");
            for(int i=0;i<e.size();i++){
                DebugManager.logFormatted(i+" "+e.get(i), (short)1, "\033[33m", "\033[0m");
            }
            DebugManager.logFormatted("Total number of entities drawn on screen "+e.size(), (short)1, "\033[33m", "\033[0m");
        }
        if (x == 162) { // Record Gameplay
            if (ScreenRecorder.isRecording()) {
                DebugManager.setTopLevelDebug(true);
                // Sent before stopRecording so the audio capture can end before encodeVideo checks
                // whether audio.mp3 exists.
                GameGDX.instance.platform.storeValue(ffmpegProcess, "q");
                ScreenRecorder.stopRecording();
                DebugOverlay.flashScreen(255,255,255,150,200);
                DebugOverlay.addOnScreenMessage("Saved Video",6000);
            } else {
                DebugManager.setTopLevelDebug(true);
                Calendar cal = Calendar.getInstance();
                DateFormat sdf = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
                String dirPath = System.getProperty("user.home") + "/Desktop/debug/";
                String recordingVideoName = sdf.format(cal.getTime()) + "/";
                // Each recording gets its own timestamped folder, which encodeVideo later turns
                // into a same-named .mp4.
                String string = (dirPath + recordingVideoName).replace("\\", "/");

                File dir = new File(string);
                dir.mkdirs();
                ScreenRecorder.startRecording(string);
                // Capture audio
                String local = ScreenRecorder.class.getClassLoader().getResource("").getPath();
                String originalString = local.substring(1, local.lastIndexOf("desktop"));
                String project_location = originalString+"tools/ffmpeg/bin/ffmpeg";
                // -f dshow reads a named DirectShow audio device and -y overwrites an existing
                // file; the output audio.mp3 lands in the recording folder where encodeVideo looks
                // for it.
                String crap = project_location + " -y -f dshow -i audio=" + "\"" + "Stereo Mix (Realtek High " +
                    "Definition " + "Audio)\" " + "\"" + string +
                    "audio" + ".mp3" + "\"";
                ffmpegProcess = GameGDX.instance.platform.loadValue(crap);
                PlatformService.sleepThread(1000);
                DebugOverlay.addOnScreenMessage("Recording",3000);
                DebugOverlay.flashScreen(255,0,0,150,200);
            }
        }
    }
}
