/*
 * Keeps two lists of floating text messages, counts each one down once per update call, and draws
 * each one centred horizontally on its position with one shared font. Messages in the first list
 * drift by their velocity. Messages in the fading list stay in place while their scale eases
 * toward a target early in their life and is adjusted again near the end. addMessage only feeds
 * the first list. After dispose both lists are null, so draw and update must not be called again.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameConfigManager;
import app.core.ObjectList;
import app.debug.DebugManager;

public class MessageQueue {
    /**
     * Guards against a nested dispose call; it is reset at the end, so a later dispose runs again
     * but finds the lists already null.
     */
    public boolean disposing = false;

    public ObjectList messages;
    public ObjectList fadingMessages;

    public SpriteFont font;

    public MessageQueue() {
        messages = new ObjectList();
        fadingMessages = new ObjectList();
        // Taken from the shared config when the queue is built; if it is null, draw logs a warning
        // and draws nothing.
        this.font = GameConfigManager.smallFont;
    }

    public void dispose() {
        if (disposing) return;
        disposing = true;

        if (this.messages != null) {
            for (int i = 0; i < this.messages.size(); i++) {
                if (this.messages.get(i) != null) ((FloatingMessage) this.messages.get(i)).dispose();
            }
            this.messages.clear();
        }
        this.messages = null;

        if (this.fadingMessages != null) {
            for (int i = 0; i < this.fadingMessages.size(); i++) {
                if (this.fadingMessages.get(i) != null)
                    ((FloatingMessage) this.fadingMessages.get(i)).dispose();
            }
            this.fadingMessages.clear();
        }
        this.fadingMessages = null;

        disposing = false;
    }

    /**
     * duration is counted down in milliseconds by update, and the message is dropped once it
     * reaches zero or less.
     */
    public void addMessage(String text, int duration, Vector22 position, Vector22 velocity, int r, int g, int b, float scale) {
        FloatingMessage fm = new FloatingMessage(text, duration, position, velocity, r, g, b, scale);
        messages.add(fm);
    }

    public void draw(PolygonSpriteBatch g2d) {
        for (int i = 0; i < messages.size(); i++) {
            FloatingMessage fm = (FloatingMessage) messages.get(i);

            // Returning here ends the whole draw call, so a missing font also skips every fading
            // message.
            if (font == null) {
                DebugManager.logInternal("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }

            // Centres the text: for width 40 and scale 2, the left edge is position.x - 40.
            float width = font.getTextWidth(fm.text);
            float scale = fm.scale;


            font.drawTinted(
                    fm.text,
                    g2d,
                    (int) (fm.position.x - ((width * scale) / 2)),
                    (int) fm.position.y,
                    fm.r,
                    fm.g,
                    fm.b,
                    255,
                    scale
            );
        }
        // Drawn after the moving messages, so fading ones appear over them.
        for (int i = 0; i < fadingMessages.size(); i++) {
            FloatingMessage fm = (FloatingMessage) fadingMessages.get(i);

            if (font == null) {
                DebugManager.logInternal("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }
            float width = font.getTextWidth(fm.text);
            float scale = fm.scale;

            font.drawTinted(
                    fm.text,
                    g2d,
                    (int) (fm.position.x - ((width * scale) / 2)),
                    (int) fm.position.y,
                    fm.r,
                    fm.g,
                    fm.b,
                    255,
                    scale
            );
        }
    }

    public void update() {

        for (int i = 0; i < messages.size(); i++) {
            FloatingMessage fm = (FloatingMessage) messages.get(i);

            fm.position.x += fm.velocity.x;
            fm.position.y += fm.velocity.y;

            // one 60 fps frame in milliseconds
            fm.remainingTime = (int) (fm.remainingTime - 16.666666F);
            if (fm.remainingTime <= 0) {
                messages.remove(fm);
            }
        }
        for (int i = 0; i < fadingMessages.size(); i++) {
            FloatingMessage fm = (FloatingMessage) fadingMessages.get(i);

            // Fading messages have no position step; only their time and scale change.
            fm.remainingTime = (int) (fm.remainingTime - 16.666666F);
            if (fm.remainingTime <= 0) {
                fadingMessages.remove(fm);
            } else if (fm.remainingTime >= (fm.lifetime - 1000)) {
                fm.scale = GeometryUtils.lerp(fm.scale, fm.targetScale, 0.1f);

            } else if (fm.remainingTime <= 1000) {
                // Applies in the last 1000 ms, when the message is not also inside the
                // first-second window.
                fm.scale = GeometryUtils.lerpWithDeadZone(fm.scale, 0.05f);
            }
        }
    }
}
