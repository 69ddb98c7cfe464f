/*
 * Loads the throw button images and works out a static rotation angle from the player's throw
 * cooldown. updateRotation reads the current player from the game world on every call.
 */
package app.powerups;

import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;

import com.taltavik.platform.Bitmap;

public class ThrowIconHud {

    public static float rotationAngle;
    public Bitmap circleBitmap,
            throwIconBitmap,
            throwFrameBitmap;
    public PlayerCharacter playerState;

    public ThrowIconHud() {
        circleBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/circle.png");
        throwIconBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/throwIcon.png");
        throwFrameBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/throwFrame.png");
    }

    public void updateRotation() {

        playerState = GameplayView.gameWorld.getPlayer();

        float totalFrames = playerState.cooldown.getDurationFrames();

        float progress = playerState.cooldown.getElapsedFrames() / totalFrames;

        // The angle falls from 360 to 0 as the cooldown passes; for example, 15 of 60 frames gives
        // 360 × 0.75 = 270 degrees.
        rotationAngle = 360f * (1.0f - progress);
    }
}
