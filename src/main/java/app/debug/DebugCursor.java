/*
 * Draws a movable debug crosshair and moves it from shared key flags. setKeyHeld and clearKeyHeld
 * map four keycodes onto static flags, update reads those flags and shifts position by velocity
 * along one axis per call, and paint draws the crosshair offset by the camera position. Because
 * the flags are static, every instance reacts to the same keys.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

/**
 * Movable crosshair cursor.
 * Rendered as a white cross with corner brackets and a blue dot in the centre.
 * Moves by its velocity while one of its key flags is held.
 */
public class DebugCursor extends AnimatedGameObject {
    /**
     * Shared by all cursors: set by setKeyHeld, cleared by clearKeyHeld, read by update. More than
     * one can be true at once.
     */
    public static boolean moveDown, moveUp, moveRight, moveLeft;
    /**
     * Guards _deallocateClass against re-entry while the superclass cleanup is running.
     */
    public boolean deallocating = false;

    /**
     * Velocity is zero here, so this cursor stays where it is even while a key flag is set.
     */
    public DebugCursor() {
        super(-1);
        position = new Vector22(0, 0);
        velocity = new Vector22(0, 0);
    }

    /**
     * Moves 80 units per update call along the active axis.
     */
    public DebugCursor(float posX, float posY) {
        super(-1);
        position = new Vector22(posX, posY);
        velocity = new Vector22(80, 80);
    }

    /**
     * Keycodes other than the four listed leave every flag unchanged.
     */
    public static void setKeyHeld(int keycode) {
        if (keycode == 114) {
            moveDown = true;
        } else if (keycode == 115) {
            moveUp = true;
        } else if (keycode == 117) {
            moveRight = true;
        } else if (keycode == 116) {
            moveLeft = true;
        }
    }

    public static void clearKeyHeld(int keycode) {
        if (keycode == 114) {
            moveDown = false;
        } else if (keycode == 115) {
            moveUp = false;
        } else if (keycode == 117) {
            moveRight = false;
        } else if (keycode == 116) {
            moveLeft = false;
        }
    }

    @Override
    public void update() {
        // Only one axis moves per call, in the priority down, up, left, right. With down and left
        // both held, y drops by velocity.y and x stays the same.
        if (moveDown) {
            this.position.y -= this.velocity.y;
        } else if (moveUp) {
            this.position.y += this.velocity.y;
        } else if (moveLeft) {
            this.position.x -= this.velocity.x;
        } else if (moveRight) {
            this.position.x += this.velocity.y;
        }
    }

    /**
     * Every rectangle is placed at position minus cameraPosition plus a fixed offset. The cross
     * bars start 20 units before the centre, and the four corner brackets sit 150 units out on
     * each axis.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraPosition) {
        Bitmap.drawPixelRect(spriteBatch, position.x - cameraPosition.x - 20, position.y - cameraPosition.y - 0, 45, 5, 255, 255, 255, 255);
        Bitmap.drawPixelRect(spriteBatch, position.x - cameraPosition.x - 0, position.y - cameraPosition.y - 20, 5, 45, 255, 255, 255, 255);
        int len = 45;
        int width = 5;

        /*top left*/
        Bitmap.drawPixelRect(spriteBatch, position.x - cameraPosition.x - 150, position.y - cameraPosition.y - 150, 5, len, 255, 255, 255, 255);
        Bitmap.drawPixelRect(spriteBatch, position.x - cameraPosition.x - 150, position.y - cameraPosition.y - 150, len, 5, 255, 255, 255, 255);

        /*bottom right*/
        Bitmap.drawPixelRect(spriteBatch, position.x - cameraPosition.x + 150, position.y - cameraPosition.y + 150, 5, -len, 255, 255, 255, 255);
        Bitmap.drawPixelRect(spriteBatch, position.x - cameraPosition.x + 150 - 40, position.y - cameraPosition.y + 150, 45, 5, 255, 255, 255, 255);

        /*bottom left*/
        Bitmap.drawPixelRect(spriteBatch, position.x - cameraPosition.x - 150, position.y - cameraPosition.y + 150, 5, -len, 255, 255, 255, 255);
        Bitmap.drawPixelRect(spriteBatch, position.x - cameraPosition.x - 150, position.y - cameraPosition.y + 150, len, 5, 255, 255, 255, 255);

        /*top right*/
        Bitmap.drawPixelRect(spriteBatch, position.x - cameraPosition.x + 150, position.y - cameraPosition.y - 150 + 50, width, -len, 255, 255, 255, 255);
        Bitmap.drawPixelRect(spriteBatch, position.x - cameraPosition.x + 150 - 40, position.y - cameraPosition.y - 150 + width, 45, 5, 255, 255, 255, 255);

        // Drawn last, so the 5x5 blue dot sits on top of the white cross where they overlap.
        Bitmap.drawPixelRect(spriteBatch, position.x - cameraPosition.x - 0, position.y - cameraPosition.y - 0, 5, 5, 0, 0, 255, 255);
    }

    @Override
    public void _deallocateClass() {
        // A nested call made during super._deallocateClass returns at once. The flag is reset
        // afterwards so that a later call runs the cleanup again.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean onCollision(AnimatedGameObject go) {
        return false;
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity entityThatRaisedEvent) {
    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Always true, so the cursor counts as inside any rectangle.
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Always true, so the cursor is updated wherever it is.
        return true;
    }

    @Override
    public void animationStateComplete(int trackId) {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {
    }

}
