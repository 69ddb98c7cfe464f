/*
 * Queues DebugLine entries and draws them once as a single overlay entity; the most recently
 * constructed instance becomes the static instance. Producers call addLine before paint. paint
 * draws each line's skeleton, prints its text in red when the flag is set, and then removes the
 * line. Both bounds checks return true.
 */
package com.taltavik.gamemanager;

import app.core.ObjectIterator;
import app.core.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class DebugOverlay extends GameEntity {
    public static DebugOverlay instance;
    public ObjectList lines;

    public DebugOverlay(MapObjectData data) {
        super(data);
        instance = this;
        lines = new ObjectList();
    }

    public void addLine(DebugLine line) {
        lines.add(line);
    }

    public void drawLine(PolygonSpriteBatch polygonSpriteBatch, BaseAnimator animation, Vector22 o, boolean b, String text, int yOffset) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, o);
        if (b) {
            // Text sits at 10% of screen width and 20% of screen height, shifted by the negated
            // offset and then down the list by yOffset.
            Bitmap.drawTextRed(polygonSpriteBatch, text, GameManager.screenWidth * 0.1f - o.x, GameManager.screenHeight * 0.2f - o.y + yOffset);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean shouldUpdateObject(Rect viewport) {
        return true;
    }

    @Override
    public void onSwitchEvent(Switch_v2 tr, String param, String val) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 tr, String param, float val) {
        switch (param) {
            case "drawOrder":
                // Keeps position.z and drawOrder equal when a switch sets the draw order.
                position.z = drawOrder = val;
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 offset) {
        ObjectIterator it = lines.iterator();
        int yOffset = 0;
        while (it.next()) {
            DebugLine line = (DebugLine) it.current();
            drawLine(polygonSpriteBatch, line.animation, offset, line.loop, line.text, yOffset);
            // Each entry is 50 units below the one before it, so the third line drawn gets a
            // yOffset of 100.
            yOffset += 50;
            // Each line is removed once it has been drawn, so a producer must add it again every
            // frame to keep it on screen.
            it.remove();
        }
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String str) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        return true;
    }
}
