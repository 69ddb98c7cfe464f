/*
 * Debug measuring tool: pressing records one point and releasing another, and renderHud marks each
 * with a full-screen crosshair, a dot and its coordinates, then joins them with a line labelled
 * with their screen distance and the distance between their converted coordinates. startPoint and
 * endPoint are the only state, shared between the touch callbacks and renderHud, and a drag clears
 * both.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

public class PointTool extends DebugModule {
    public static PointTool instance = null;
    public Vector22 startPoint;
    public Vector22 endPoint;
    public boolean disposing = false;

    public static PointTool getInstance() {
        if (instance == null) {
            instance = new PointTool();
        }
        return instance;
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
        // Nothing is drawn until a point exists; any exception while drawing is printed and the
        // frame goes on without the rest of the overlay.
        if (startPoint != null) {
            try {
                // X axis
                Bitmap.drawPixelRect(spriteBatch, 0,
                        startPoint.y, GameManager.screenWidth,
                        3, 150, 110, 0, 255);
                // Y axis
                Bitmap.drawPixelRect(spriteBatch, startPoint.x,
                        0, 3, GameManager.screenHeight, 150, 110, 0, 255);
                // draw dot
                Bitmap.drawDotAtOrigin(spriteBatch, startPoint);
                // draw the sc
                Bitmap.drawTextRed(spriteBatch, "sc: " + startPoint.toString(), startPoint.x, startPoint.y);

                // Present only after a press with no drag before the release; otherwise just one
                // crosshair shows.
                if (endPoint != null) {
                    // X axis
                    Bitmap.drawPixelRect(spriteBatch, 0,
                            endPoint.y, GameManager.screenWidth,
                            3, 150, 110, 0, 255);
                    // Y axis
                    Bitmap.drawPixelRect(spriteBatch, endPoint.x,
                            0, 3, GameManager.screenHeight, 150, 110, 0, 255);
                    // draw dot
                    Bitmap.drawDotAtOrigin(spriteBatch, endPoint);
                    // The connecting line is red and 2 wide, drawn over the two crosshairs.
                    Bitmap.drawLine(spriteBatch, startPoint.x, startPoint.y, endPoint.x, endPoint.y, 2
                            , 255, 0, 0, 255);

                    // draw the sc
                    Bitmap.drawTextAtCamera(spriteBatch, "screen dist: " + GeometryUtils.distanceBetween(startPoint, endPoint), endPoint.x, endPoint.y - 60,Vector22.ZERO);
                    Bitmap.drawTextAtCamera(spriteBatch, "sc: " + endPoint.toString(), endPoint.x, endPoint.y - 30,Vector22.ZERO);
                    Bitmap.drawTextColored(spriteBatch, "wo: (" + DebugManager.toScreenX(endPoint.x) + "," + DebugManager.toScreenY(endPoint.y) + ")", endPoint.x, endPoint.y, 0, 255, 0, 255);
                    // Both ends pass through DebugManager.toScreenX/Y before
                    // GeometryUtils.distance, so this uses the converted coordinates shown in the
                    // wo labels rather than raw touch pixels.
                    Bitmap.drawTextColored(spriteBatch, "world dist: "
                            + GeometryUtils.distance( DebugManager.toScreenX(endPoint.x), DebugManager.toScreenY(endPoint.y),
                            DebugManager.toScreenX(startPoint.x),DebugManager.toScreenY(startPoint.y)), endPoint.x, endPoint.y + 30, 0, 255, 0, 255);
                }
                // Drawn 20 pixels below the start point, under its sc label.
                Bitmap.drawTextColored(spriteBatch, "wo: (" + DebugManager.toScreenX(startPoint.x) + "," + DebugManager.toScreenY(startPoint.y) + ")", startPoint.x, startPoint.y + 20, 0, 255, 0, 255);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
        // Both points are created on the first press, so until release startPoint is a fresh
        // Vector22 with whatever coordinates its constructor gives; the press position goes to
        // endPoint.
        if (startPoint == null) startPoint = new Vector22();
        if (endPoint == null) endPoint = new Vector22();

        endPoint.x = x;
        endPoint.y = y;

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
        // A new vector replaces startPoint at each release, so after a press at (100,50) and
        // release at (300,200) the line runs from (300,200) to (100,50).
        startPoint = new Vector22();
        startPoint.x = x;
        startPoint.y = y;

    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
        // Any drag clears both points; the release that follows sets only startPoint.
        startPoint = null;
        endPoint = null;
    }

    @Override
    public void onBackPressed() {
        // does nothing
    }

    @Override
    public void updateLogic() {
        // does nothing
    }

    @Override
    public void clearEntities() {
        if (disposing) return;
        disposing = true;

        // Disposes and drops both points before the base cleanup; the disposing flag makes a
        // re-entrant call return at once.
        if (this.startPoint != null)
            this.startPoint.dispose();
        this.startPoint = null;
        if (this.endPoint != null)
            this.endPoint.dispose();
        this.endPoint = null;


        super.clearEntities();
        disposing = false;
    }


    @Override
    public void onAnalyticsEvent(int eventId, String label) {
        // does nothing
    }

    @Override
    public void onCommand(int command, int value, String[] parameters) {
        // does nothing
    }

    @Override
    public void onActivate(String label) {
        // does nothing
    }

    @Override
    public void onDeactivate(String label) {
        // does nothing
    }

    @Override
    public void onResume() {
        // does nothing
    }

    @Override
    public void onMouseMove(int screenX, int screenY) {
        // does nothing
    }
    @Override
    public void onMouseDown(int button, int pointer) {
        // does nothing
    }

    @Override
    public void onMouseUp(int button, int pointer) {
        // does nothing
    }
}
