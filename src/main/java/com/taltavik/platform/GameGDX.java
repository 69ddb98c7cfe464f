/*
 * Runs the game loop on top of the libGDX application callbacks. Each render call first holds the
 * frame for a pending video ad. It then runs one startup step per frame until advanceInit reports
 * done. After that it paces logic at a fixed step of frameMillis through updateFrame, draws with
 * renderFrame, and hands queued runnables to a single background thread. Touch, mouse, key and
 * controller events are mapped into UI coordinates or the InputMapper and forwarded to the
 * GameManager built in initGraphics. The static fields instance, inputMapper, stateManager and
 * pendingRunnables are shared across threads and other classes, and initExecutor must have run
 * before any runnable is posted.
 */
package com.taltavik.platform;

import app.cloud.CloudPrefs;

import app.core.GamePrefs;
import app.core.PlatformBridge;
import app.core.PlatformService;
import app.core.SlotPool;
import app.core.SwipeDetector;

import app.base.Analytics;

import app.data.PropertyBag;

import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.SceneEditor;
import app.debug.ScreenRecorder;
import app.debug.SkeletonRecorder;

import app.gameobjects.PlayerProgress;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.CameraShaker;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameResetter;
import com.taltavik.gamemanager.ShakeEffect;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.platform.inputmapping.InputMapper;
import com.taltavik.riextensions.admanager.AdManager;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameGDX extends ApplicationAdapter implements InputProcessor,ControllerListener
{
    /**
     * Set by the constructor, so it refers to the most recently constructed instance.
     */
    public static GameGDX instance;


    public PlatformBridge platform;

    public static int  viewportOffsetX;

    public float averageFrameTime;
    public Matrix4 spriteMatrix;
    public Matrix4 overlayMatrix;

    public boolean paused;
    public int initStep = 0;

    /**
     * Creates stateManager here, before initGraphics, because updateFrame and renderFrame both use
     * it without a null check.
     */
    public GameGDX(PlatformBridge platform){
        instance=this;
        this.platform=platform;
        stateManager = new SlotPool();
    }

    /**
     * Returns true while render must skip game work. With a placement set and no video playing,
     * the frames where videoTimer is 0, 1 and 2 only clear the colour buffer. The next frame
     * starts the ad and clears the placement. From then on the result follows videoInProgress.
     */
    private boolean checkVideoPlacement() {
        if (GameConfigManager.currentVideoPlacement != "" && !GameConfigManager.videoInProgress)
        {
            if (GameConfigManager.videoTimer <= 2)
            {
                Bitmap.clearColorBuffer();
                GameConfigManager.videoTimer++;
                return true;
            }
            else
            {
                GameConfigManager.videoInProgress = true;
                AdManager.playVideoAd(GameConfigManager.currentVideoPlacement);
                GameConfigManager.currentVideoPlacement = "";
            }
        }
        return GameConfigManager.videoInProgress;
    }

    @Override
    public void resume()
    {
        paused=false;

        if (game != null)
        {
            game.resume();
        }
    }

    @Override
    public void pause()
    {
        paused=true;
        if (game != null)
        {
            game.pause();
        }
    }

    /**
     * Reset at the start of every renderFrame and divided by the 1280×720 virtual area when fill
     * stats are shown.
     */
    public static double pixelFillTotal;
    public static double textureFillTotal;

    public static boolean initialized;

    public GameManager game;
    public static InputMapper inputMapper;
    public int loadingStep;
    public long lastUpdateTime;
    public long frameTimeAccumulated;
    public static SlotPool stateManager;

    public float frameTimeSum;
    /**
     * Integer division gives 16 ms, not 16.67, so the loop steps at just over 60 Hz.
     */
    public final int frameMillis=1000/60;


    public static boolean flushRequested;
    public static boolean flagS;
    public final int maxFrameSkip=2;
    public final int maxUpdatesPerFrame=10;
    public long lastTimeMillis;
    public long frameAccumulator;
    public long frameStartTime;
    public long frameEndTime;

    /**
     * Holds -999 until the first resize with a game computes it. Later resizes reuse the stored
     * value.
     */
    public static int viewportOffsetY=-999;
    public boolean loaded=false;

    /**
     * Thread that ran initGraphics, which is the render thread. renderFrame passes it to
     * CloudPrefs on every frame.
     */
    public static long glThreadId;
    public PolygonSpriteBatch spriteBatch;
    public GameSkeletonRenderer skeletonRenderer;

    public Random random = new Random();
    public int screenWidth, screenHeight;

    public boolean loadingActive = false;

    // order of render passes: 1 = world, 3 = 3D models, 2 = GUI
    public int[] renderPasses = new int[]{1,3,2};


    public int drawCalls;
    public boolean isBusy = false;

    public static boolean userInputReceived;

    public long frameDelta=1;
    public ModelBatch modelBatch;
    public static ShaderProgram defaultShader, highpShader;

    public float[] tempFloats = new float[3];
    public Runnable[] queuedTasks = null;

    /**
     * Single-threaded, so each batch of posted runnables runs in posting order and batches never
     * overlap.
     */
    public static ExecutorService backgroundExecutor;


    public static void initExecutor() {

        backgroundExecutor = Executors.newSingleThreadExecutor();

    }

    public int frameCount=0;

    /**
     * The controller callbacks return false, so they don't mark the event as handled. They also
     * clear userInputReceived, unlike the keyboard and mouse handlers, which set it.
     */
    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value)
    {
        userInputReceived=false;
        inputMapper.onAxisMoved(controller,axisCode,value);
        return false;
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode)
    {
        userInputReceived=false;
        inputMapper.onButtonDown(controller,buttonCode);
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode)
    {
        userInputReceived=false;
        inputMapper.onButtonUp(controller, buttonCode);
        return false;
    }

    @Override
    public void connected(Controller controller){}

    public void noOp(){}

    /** From the Android launcher's thread: the game key reaches the game on the next frame. */
    public void pressKey(int keycode) {
        if (inputMapper != null) inputMapper.post(keycode, true);
    }

    public void releaseKey(int keycode) {
        if (inputMapper != null) inputMapper.post(keycode, false);
    }

    /**
     * Raw list guarded by its own monitor. Any thread may add to it, and render drains it once per
     * frame.
     */
    public static final ArrayList pendingRunnables=new ArrayList();
    public static void postRunnable(Runnable runnable){
        synchronized (pendingRunnables){
            pendingRunnables.add(runnable);
        }
    }

    public static void setLoadingStep(GameGDX j,int ls){
        j.loadingStep=ls;
    }
    public enum shaderPrecsions{
        mediump,
        highp
    }
    public shaderPrecsions precision=shaderPrecsions.mediump;
    /**
     * Only swaps the batch shader when precision changes. renderFrame restores the default shader
     * at the start of the next frame, so highp lasts until then.
     */
    public void useHighpShader(){
        if(precision!=shaderPrecsions.highp){
            precision=shaderPrecsions.highp;
            spriteBatch.setShader(highpShader);
        }
    }
    /**
     * Receives the share of the frame spent updating and drawing, for example 8 ms of work in a 16
     * ms frame gives 0.5. averageFrameTime is the mean over each block of 60 calls.
     */
    public void accumulateFrameTime(double delta){

        frameTimeSum+=delta;
        if (++frameCount == 60){
            averageFrameTime=frameTimeSum / 60.0f;
            frameTimeSum=0;
            frameCount=0;
        }
    }

    public void stopPlatform(){
        this.platform.onExit();
    }

    /**
     * Returns without forwarding when b equals -111.
     */
    public void forwardCallback(int a,int b,String[] c){
        if(b==-111){
            return;
        }
        game.onUserSelection(a,b,c);
    }

    /**
     * loadingStep is incremented and loadingActive set even when a thread already exists. In that
     * case it only logs and returns.
     */
    public void startLoadingThread(){
        loadingStep++;
        loadingActive = true;
        if (this.loadingThread != null) {
            DebugManager.log("Loading Thread Already Active for this instance !!");
            return;
        }

        this.loadingThread = new Thread(this.loadingStep+"_"+ System.currentTimeMillis()) {
            @Override
            public void run() {
                // Calls game.update() back to back while loadingActive holds. updateFrame skips
                // its own game update for that time, so the two never update together.
                while (loadingActive) {
                    try {
                        // Stops if the loadingThread field now refers to a different thread than
                        // the one running. Any exception from game.update also ends the loop.
                        if (Thread.currentThread().getId() == loadingThread.getId()) {
                            System.out.println("Loading Thread " + Thread.currentThread().getName() + " is Running ");
                            game.update();
                        } else {
                            DebugManager.log("ID does not match with current loading" + loadingThread.getName() + " thread, Breaking " + Thread.currentThread().getName());
                            break;
                        }
                    }
                    catch (Exception e){
                        System.out.println("Exit Loading Thread Inturrupted "+Thread.currentThread().getName());
                        break;
                    }
                }
                System.out.println("Exiting, Work is done..."+Thread.currentThread().getName());
                // Runs on the loading thread after the loop ends, resetting the step counter
                // through the static helper.
                setLoadingStep(GameGDX.this,0);
            }
        };
        this.loadingThread.start();
    }

    @Override
    public void dispose() {

        Gdx.app.exit();

    }

    @Override
    public void render()
    {
        // Both early returns skip the timing code. lastTimeMillis therefore stays old, and the
        // first real frame sees a gap over 80 ms that is clamped below.
        if (checkVideoPlacement()) return;

        if (advanceInit()) {
            return;
        }
        platform.hideSplash();
        frameDelta=nanoTime()-lastUpdateTime;
        lastUpdateTime=nanoTime();




        long currentTimeMillis=System.currentTimeMillis();
        long timeElapsed=currentTimeMillis-lastTimeMillis;
        // Busy-waits on the wall clock until at least frameMillis ms have passed since the
        // previous frame, which caps the frame rate without sleeping.
        while(timeElapsed<frameMillis){
            currentTimeMillis=System.currentTimeMillis();
            timeElapsed=currentTimeMillis-lastTimeMillis;
        }

        // lastTimeMillis starts at 0, so the first frame always lands here and contributes one 16
        // ms step.
        if(timeElapsed>80){// long frames count as a single step
            lastTimeMillis=currentTimeMillis;
            timeElapsed=16;
        }else{
            lastTimeMillis=currentTimeMillis;
        }
        frameAccumulator+=timeElapsed;
        frameTimeAccumulated=frameAccumulator;


        frameStartTime=nanoTime();
        // Runs one logic step per 16 ms accumulated and keeps the remainder. A remainder of 4 ms
        // or less is dropped. Example: 36 gives an update and 20, another update and 4, then 0. 40
        // gives two updates and carries 8 to the next frame.
        while(frameAccumulator>=frameMillis){
            updateFrame();
            frameAccumulator-=frameMillis;
            if(frameAccumulator<=4){
                frameAccumulator=0;
                break;
            }
        }
        renderFrame();
        frameEndTime=nanoTime();
        long frameTime=(frameEndTime-frameStartTime);
        accumulateFrameTime((float)frameTime/frameDelta);



        // The size check is done without the lock. The copy and clear happen together under it, so
        // runnables posted during the copy are kept for the next frame.
        if(pendingRunnables.size()>0) {

            ArrayList pending;
            synchronized (pendingRunnables) {
                pending = new ArrayList(pendingRunnables);
                pendingRunnables.clear();
            }

            // The snapshot runs on the background executor, off the GL thread. Runnables that
            // touch GL state have to be written with that in mind.
            backgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if (pending.size() > 0) {
                        for (int i = 0; i < pending.size(); i++) {
                            Runnable runnable = (Runnable) pending.get(i);
                            runnable.run();
                        }
                        pending.clear();
                    }
                }
            });
        }

        // GamePrefs are flushed on every frame for as long as flushRequested is set.
        if(flushRequested){
            GamePrefs.flush();
        }

    }

    public void updateFrame()
    {
        // Particle counters are cleared per logic step.
        DebugOverlay.particleEffectCount = 0;
        DebugOverlay.particleCount = 0;


        // Swipe checking still runs during loading, and only input, game and state-pool updates
        // are held back.
        if(!loadingActive){
            inputMapper.update();
            game.update();
            stateManager.updateAll();
        }


        if (touchListener!=null) {
            touchListener.checkSwipes();
        }


    }

    /**
     * Before the game exists, only the stored screen size changes.
     */
    @Override
    public void resize(int width, int height)
    {
        if (game != null) {
            GameManager.s_cameraManager.worldViewport.update(width, height, false);
            GameManager.s_cameraManager.uiViewport.update(width, height, false);
            int uiHeight=GameManager.s_cameraManager.uiViewport.getScreenHeight();
            // Lets the UI viewport grow up to 35% taller than its fitted height, but never past
            // the window. Example: window 1000 px, fitted UI 700 px gives min(1000, 945) = 945
            // with 245 px left over. The stored Y offset is then the viewport's screen Y minus
            // 122.
            int calcuHeight=(int) Math.min(height, uiHeight*1.35f);
            int leftOverHeight=calcuHeight-uiHeight;
            GameManager.s_cameraManager.uiViewport.setScreenHeight(calcuHeight);
            if(viewportOffsetY==-999){
                viewportOffsetY=GameManager.s_cameraManager.uiViewport.getScreenY()- (leftOverHeight/2);
            }

            // Half the difference between the world and UI world widths.
            viewportOffsetX=(int) (GameManager.s_cameraManager.worldViewport.getWorldWidth()-GameManager.s_cameraManager.uiViewport.getWorldWidth())/2;
            GameManager.s_cameraManager.uiViewport.setScreenY(viewportOffsetY);
        }

        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * Maps the pointer x from window pixels into 0..getVirtualHeight(). For example, x = 960 in a
     * 1920 px wide window gives 960 × 720 / 1920 = 360.
     */
    public int getScaledWidth() {
        int max = getVirtualHeight();
        int scaled=(int) (int) (Gdx.input.getX() *(1f*max )/screenWidth);
        return scaled;
    }

    /**
     * Maps the pointer y from window pixels into 0..getVirtualWidth(), the same way as
     * getScaledWidth.
     */
    public int getScaledHeight() {
        int max = getVirtualWidth();
        int scaled = (int) (int) (Gdx.input.getY() * (1f*max)/ screenHeight);
        return scaled;
    }

    public int getVirtualWidth(){
        return 1280;
    }

    public int getVirtualHeight(){
        return 720;
    }


    /**
     * Touch coordinates are converted from window pixels to UI-viewport world units before
     * anything sees them, and touchVector is reused rather than reallocated on each event.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        GameManager.isEnabled = true;
        touchVector = GameManager.s_cameraManager.uiViewport.unproject(touchVector.set(screenX, screenY));
        screenX = (int) touchVector.x;
        screenY = (int) touchVector.y;

        game.pointerPressed(pointer, screenX, screenY);

        // Cancels any swipe still open on this pointer, then seeds a new one at the press point.
        if(touchListener!=null) {
            touchListener.cancelSwipe(pointer);
            touchListener.addPoint(pointer, screenX, screenY);
        }
        return true;
    }

    public int lastPointer=-1;

    public Vector2 touchVector=new Vector2();
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        touchVector = GameManager.s_cameraManager.uiViewport.unproject(touchVector.set(screenX, screenY));
        screenX = (int) touchVector.x;
        screenY = (int) touchVector.y;

        game.pointerReleased(pointer, screenX, screenY);

        // Records the release point before ending the swipe, so the final position takes part in
        // swipe detection.
        if(touchListener!=null) {
            touchListener.addPoint(pointer, screenX, screenY);
            touchListener.release(pointer);
        }


        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        touchVector = GameManager.s_cameraManager.uiViewport.unproject(touchVector.set(screenX, screenY));
        screenX = (int) touchVector.x;
        screenY = (int) touchVector.y;
        game.pointerDragged(pointer, screenX, screenY);

        if(touchListener!=null) {
            touchListener.addPoint(pointer, screenX, screenY);
        }
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {userInputReceived = true;

        if(game!=null) {
            game.onMouseMoved(screenX, screenY);
        }
        return false;
    }

    /**
     * Outside Android with top-level debug on, the key code also goes to the scene editor's
     * onMouseUp.
     */
    @Override
    public boolean keyDown(int keycode) {userInputReceived = true;

        inputMapper.onKeyDown(keycode);

        if (DebugManager.topLevelDebug && !PlatformService.isAndroid()) {
            SceneEditor.getInstance().onMouseUp(keycode, 0);
        }

        return true;
    }

    /**
     * launchCount is stored as a string and parsed, so a non-numeric value throws
     * NumberFormatException. Example: launch 6 with chance 3 gives 6 % 3 = 0, so it returns true
     * if "rateApp" is still "NA".
     */
    public boolean shouldShowRateApp()  {

        int lauchCount = Integer.parseInt(GamePrefs.getString("launchCount","0"));


        // A chance of 0 would make the modulo throw ArithmeticException, so it is replaced by 1,
        // which prompts on every launch.
        if (GameConfigManager.ratePromptChance == 0)
        {
            GameConfigManager.ratePromptChance = 1;
        }


        if (lauchCount % GameConfigManager.ratePromptChance == 0 && GamePrefs.getString("rateApp","NA").equals("NA"))
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean keyUp(int keycode) {userInputReceived = true;

        // back, volume down, volume up
        if(keycode != 4 && keycode != 25 && keycode != 24)
        {
            GameManager.isEnabled = false;
        }
        // F11 toggles fullscreen
        if(keycode == 141)
        {
            // Entering fullscreen is only recorded through PlayerProgress.setFullscreen. Leaving
            // it also calls setWindowedMode with getVirtualHeight() as width and getVirtualWidth()
            // as height.
            if(Gdx.graphics.supportsDisplayModeChange())
            {
                if(!Gdx.graphics.isFullscreen()){

                    PlayerProgress.setFullscreen(true);

                }
                else{
                    PlayerProgress.setFullscreen(false);
                    Gdx.graphics.setWindowedMode(getVirtualHeight(),getVirtualWidth());
                }
            }

        }
        inputMapper.onKeyUp(keycode);
        // Mirrors keyDown, but this path calls the scene editor's onMouseDown.
        if (DebugManager.topLevelDebug && !PlatformService.isAndroid()) {
            SceneEditor.getInstance().onMouseDown(keycode, 0);
        }


        return true;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // Only the horizontal scroll amount drives the editor zoom. While the editor is off the
        // event isn't consumed.
        if (SceneEditor.enabled)
        {
            SceneEditor.adjustZoom(amountX);
            return true;
        }
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public void disconnected(Controller controller)
    {
        if(game!=null) {
            game.onControllerEvent(controller);
        }
    }

    /**
     * Each pass in renderPasses opens and closes its own begin/end pair, so the passes can be
     * reordered by editing that array.
     */
    public void renderFrame()
    {
        if (SkeletonRecorder.isRecording) SkeletonRecorder.advanceFrame();
        CloudPrefs.setRenderThread(glThreadId);
        if(this.precision==shaderPrecsions.highp){
            spriteBatch.setShader(defaultShader);
            this.precision=shaderPrecsions.mediump;
        }


        // Counters are cleared here so they only reflect this frame's draw calls. The game paint
        // methods accumulate into them.
        pixelFillTotal = 0;
        textureFillTotal = 0;
        drawCalls = 0;
        Bitmap.debugLabelCount = 0;
        for(int i=0,n=renderPasses.length;i<n;i++){

            int pass = renderPasses[i];
            switch(pass){
                case 1:{
                    // The world camera is only re-updated here while a shake runs.
                    if (ShakeEffect.isShaking || CameraShaker.isShaking) {
                        GameManager.s_cameraManager.update();
                    }

                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(spriteMatrix);

                    game.paint(spriteBatch, 0);
                    spriteBatch.end();

                } break;

                case 2:{
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(overlayMatrix);

                    game.paintGUI(spriteBatch);
                    stateManager.draw(spriteBatch);
                    if (ShakeEffect.isShaking|| CameraShaker.isShaking) {
                        GameManager.s_cameraManager.drawShake(spriteBatch);
                    }
                    spriteBatch.end();

                } break;


                case 3:{
                    // The 3D pass is skipped entirely while modelBatch is null.
                    if(modelBatch!=null){
                        modelBatch.begin(GameManager.s_cameraManager.worldCamera);
                        Gdx.gl.glClear(256);// clear depth buffer
                        game.paint3D(modelBatch);
                        modelBatch.end();
                        if (DebugOverlay.showFillStats) {
                            DebugOverlay.recordValueB("rc_3D",drawCalls);
                        }
                    }

                } break;
            }
        }

        if (DebugOverlay.showFillStats) {
            // Fill totals are divided by one virtual screen of 720 × 1280 = 921600 pixels. For
            // example, a total of 1843200 reads as 2.000 screens.
            DebugOverlay.recordValueB("pixel_fill (screens)", String.format("%.3f",pixelFillTotal/(getVirtualHeight() * getVirtualWidth())));
            DebugOverlay.recordValueB("texture_fill (screens)", String.format("%.3f",textureFillTotal/(getVirtualHeight()*getVirtualWidth())));
            if (ScreenRecorder.isRecording()) {
                ScreenRecorder.getInstance().renderHud(spriteBatch);
            }
            spriteBatch.begin();
            spriteBatch.setProjectionMatrix(overlayMatrix);
            spriteBatch.end();
        }
    }

    public SwipeDetector touchListener;

    // Runs one startup step per frame; returns true while startup is still in progress.
    public final boolean advanceInit() {

        // Step 0 only spends one frame. Step 1 calls platform.onPause. At step 2 nothing advances
        // here, so startup waits until initStep is raised from elsewhere. Step 3 runs initGraphics
        // and jumps straight to 5, passing over 4. Step 5 applies the current window size and
        // reaches 6, after which the method returns false.
        if (initStep < 6) {
            if (initStep == 0) {
                initStep++;
            }
            else if (initStep == 1) {
                initStep++;
                this.platform.onPause();
            }
            else if (initStep == 2 || initStep == 4) {

            }
            else if (initStep == 3) {
                initStep++;
                initGraphics();
                initStep++;
            }
            else if (initStep == 5) {
                initStep++;
                resize( Gdx.app.getGraphics().getWidth(),  Gdx.app.getGraphics().getHeight());
            }
            else return false;
            return true;
        }
        return false;
    }

    public void forwardMessage(int id,String message){
        game.onUserInput(id,message);
    }

    public void forwardPlatformCall(int id,String msg){
        this.platform.sendEvent(id,msg);
    }

    /**
     * Logs the current canvas's viewName as the place, falling back to its platformType when the
     * name is empty. Any exception is swallowed and only printed when debugLogging is on.
     */
    public void sendHomePressedEvent(){

        if (GameManager.currentCanvas == null)
        {
            return;
        }

        try
        {
            PropertyBag params = new PropertyBag();
            String currentPlace = GameManager.currentCanvas.viewName;
            params.put("place", currentPlace.equals("") ? (GameManager.currentCanvas.platformType + "") : currentPlace);
            params.put("currency", "" + GameProgress.getCoins());
            Analytics.logEvent("HomePressed", params, false);
        } catch (Exception e)
        {
            if ( GameConfigManager.debugLogging )
            {
                e.printStackTrace();
            }

        }
    }




    /**
     * Must run on the GL thread, since its thread id is stored as glThreadId. The default shader
     * is read back from the batch and a highp copy is built by replacing "mediump" in the fragment
     * source. GameManager has to exist before the camera matrices are read from s_cameraManager.
     */
    public void initGraphics(){
        this.loadingStep=0;
        glThreadId=Thread.currentThread().getId();
        Controllers.addListener(this);
        Gdx.input.setInputProcessor(this);
        spriteBatch=new PolygonSpriteBatch();
        // On the first run defaultShader is still null, and libGDX then uses the batch's built-in
        // shader. Reading it back on the next line captures that shader.
        spriteBatch.setShader(defaultShader);
        this.defaultShader=spriteBatch.getShader();
        this.highpShader=new ShaderProgram(spriteBatch.getShader().getVertexShaderSource(), spriteBatch.getShader().getFragmentShaderSource().replace("mediump", "highp"));
        skeletonRenderer=new GameSkeletonRenderer();
        skeletonRenderer.setPremultipliedAlpha(false);
        GameManager.screenWidth=getVirtualHeight();
        GameManager.screenHeight=getVirtualWidth();
        // The game is reset before a new GameManager is built. The new manager must exist before
        // InputMapper and the matrices below, which read from it and its camera manager.
        GameResetter.resetGame();
        game = new GameManager();
        inputMapper = new InputMapper(game);
        // These are the cameras' own combined matrices, not copies, so camera updates show up in
        // both passes without reassigning.
        spriteMatrix=GameManager.s_cameraManager.worldCamera.combined;
        overlayMatrix=GameManager.s_cameraManager.uiCamera.combined;
        game.onLaunch();
        initialized=true;
        setCursor();
    }

    public final void setCursor() {
        // The hotspot is at the image's top-left corner.
        final Cursor cursor = Gdx.graphics.newCursor(new Pixmap(Gdx.files.internal("cursor.png")), 0, 0);
        Gdx.graphics.setCursor(cursor);
    }

    public String getAppName() {
        return platform.getAppName();
    }

    public long nanoTime() {
        return System.nanoTime();
    }

    public String getPlatformId() {
        return platform.getLocale();
    }

    /**
     * Waits 100 ms before asking libGDX to exit.
     */
    public void quitApp() {
        PlatformService.sleepThread(100);
        Gdx.app.exit();
    }

    public Thread loadingThread;

    public void hideBanner(){
        this.platform.hideBanner();
    }

    @Override
    public void create(){

    }
}
