/*
 * Full-screen view shown while files download: it draws the title art centred and a "Downloading:"
 * line with the current file name. The constructor loads its bitmaps and font, lays out a loading
 * bar from the frame and fill sizes, and resets the shared static progress. updateLogic speeds up
 * animSpeed each tick. The static hasInternetConnection shows a message box only when the current
 * canvas has platformType 999, which this constructor sets. clearEntities releases the bar
 * vectors, fill bitmap and tip box, with a flag guarding against re-entry.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import app.screens.TipBox;
import app.core.PlatformService;

public class ViewDownloader extends GameView {
    public float fadeRate = 0.01f;
    public boolean ready;
    public Bitmap titleBackground;
    public Bitmap loadingFill;
    public Bitmap loadingPlane;
    public Bitmap leftCornerFill;
    public Bitmap loadingBarFrame;
    public SpriteFont font;
    public Vector22 barStart;
    public Vector22 barCenter;
    public float animSpeed;
    public int barWidth;
    public TipBox tipBox;
    public boolean disposed = false;
    public String currentFile;

    /**
     * Static, so every instance shares one value; the constructor resets it to 0.
     */
    public static float progress;

    public ViewDownloader() {
        super("ViewDownloader");
        platformType = 999;
        try {
            ready = false;
            titleBackground = new Bitmap("Images/GUI/Title/TitleScreen.png");
            loadingFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            loadingPlane = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            leftCornerFill = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            loadingBarFrame = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");
            font =new SpriteFont("fonts/1/fonts");
        } catch (Exception e) {
            if(GameConfigManager.debugLogging)  e.printStackTrace();
        }

        // With a 1280x720 screen, the bar centre is at (640, 648).
        this.barCenter = new Vector22(GameManager.screenWidth * 0.5f , GameManager.screenHeight  * 0.9f);
        // With a 400-wide frame and a 10-wide fill, x = 640 - 200 + 60 = 500, at 80% of screen
        // height.
        this.barStart = new Vector22(barCenter.x - loadingBarFrame.getWidth() / 2.0f + loadingFill.getWidth()*6 , GameManager.screenHeight  * 0.8f);
        this.barWidth = (int) loadingBarFrame.getWidth();

        progress = 0;
        // A 400-wide bar starts at 0.2.
        animSpeed = barWidth * 0.0005f;

    }

    public static boolean hasInternetConnection(){
        boolean available = true;
        // Returns false with no network; the message only appears while a downloader view is
        // current.
        if(!GameGDX.instance.platform.isNetworkAvailable()) {
            if(GameManager.currentCanvas != null && GameManager.currentCanvas.platformType == 999) {
                PlatformService.showOkMessage("No Internet Connection", "Please check your internet connection and try again later. ");
            }
            available = false;
        }
        return available;
    }

        private void drawCenteredText(PolygonSpriteBatch spriteBatch, String text, float x, float y, SpriteFont font, float scale) {
        // Shifts the text left by half its scaled width and up by half the scaled line height so
        // (x, y) is its centre.
        float width = font.getTextWidth(text) / 2 * scale;
        float height = font.getLineHeight() / 2 * scale;
        font.drawTinted(text, spriteBatch, x - width, y - height, 255, 255, 255, 255, scale);
    }

    public static void setProgress(float x) {
        // Drops the fraction, e.g. 42.7 is stored as 42.0.
        progress = (int) x;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void renderSprites(PolygonSpriteBatch spriteBatch, float alpha) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderHud(PolygonSpriteBatch spriteBatch) {

        Bitmap.drawBitmapScaled(spriteBatch,titleBackground, (GameManager.screenWidth / 2.0f)-(titleBackground.getWidth()/2.0f), (GameManager.screenHeight/2.0f)-(titleBackground.getHeight()/2.0f),1);
        // Placed at 5% of screen height, centred horizontally.
        drawCenteredText(spriteBatch, "Downloading: "+currentFile, GameManager.screenWidth / 2 , GameManager.screenHeight * 0.05f,font,1);
    }



    @Override
    public void onDestroy() {

    }

    @Override
    public void onTouchDown(int x, int y, int pId) {
    }

    @Override
    public void onTouchUp(int x, int y, int pId) {
    }

    @Override
    public void onTouchDragged(int x, int y, int pId) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void updateLogic() {

        // Grows geometrically, e.g. 0.2, 0.22, 0.242.
        this.animSpeed *= 1.1f;

    }



    @Override
    public void onAnalyticsEvent(int i, String s) {

    }

    @Override
    public void onCommand(int i, int j, String[] args) {

    }

    @Override
    public void clearEntities() {
        // Blocks a re-entrant call during teardown; the flag is cleared at the end so a later call
        // runs again.
        if (disposed) return;
        disposed = true;
        if (barStart != null) {
            barStart.dispose();
        }
        this.barStart = null;
        if (barCenter != null) {
            barCenter.dispose();
        }
        this.barCenter = null;
        if (loadingFill != null) {
            loadingFill.dispose();
        }
        this.loadingFill = null;
        if (this.tipBox != null) {
            this.tipBox.dispose();
        }
        this.tipBox = null;

        currentFile = null;
        super.clearEntities();
        disposed = false;
    }

    @Override
    public void onEnterState(String s) {

    }

    @Override
    public void onExitState(String s) {

    }

    @Override
    public void onResume() {
        // Tears down this view's entities before the shared GameView state is re-initialised and
        // atlases are disposed.
        clearEntities();
        GameView.initialize();
        Bitmap.disposeAtlases();
    }

    @Override
    public void onMouseMove(int i, int i1) {

    }

    @Override
    public void onMouseDown(int i, int i1) {

    }

    @Override
    public void onMouseUp(int i, int i1) {

    }
}
