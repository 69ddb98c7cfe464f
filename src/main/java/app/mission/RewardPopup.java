/*
 * A popup drawn as a tinted nine-patch over a target sprite, with a wrapped text label. While
 * shown it scales in and fades in. Once fade-out is requested it fades for ten frames and then
 * fires the owning dialog's option callback. draw advances the animation, so it must be called
 * every frame for the fade to progress. The PlaybackControl methods map onto this state: release
 * starts the fade-out, setTime sets the label scale, and several getters return the target's
 * position or size.
 */
package app.mission;

import app.debug.DebugManager;
import app.dialog.DialogAssets;
import app.dialog.DialogView;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.WrappedTextBox;
import com.taltavik.platform.GameGDX;

/** Popup drawn over a sprite; fades in, and once released fades out and fires its dialog callback. */
public class RewardPopup implements PlaybackControl
{
    /**
     * Position of this popup among the dialog's options; fireCallback uses it to pick the
     * callback.
     */
    public int index;
    public boolean fadingOut = false;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;

    public NinePatchDrawable background;
    /**
     * Opacity from 0 to 255. It starts at 0 and rises 15 per frame, so it reaches 255 after 17
     * frames (17 × 15 = 255).
     */
    public int alpha;
    /** Sprite the popup is drawn over. */
    public FrameSprite target;
    public WrappedTextBox label;
    public boolean hideRequested = false;
    /**
     * Frames elapsed since fade-out began; the callback fires when it reaches 10.
     */
    public int frameCounter = 0;
    public DialogView owner;

    /** Scale passed to the label when drawing; set through setTime. */
    public float scale = 1.0f;
    public Color tint = new Color(Color.WHITE);

    public RewardPopup(int index, String label, FrameSprite target, NinePatchDrawable background, DialogView owner)
    {
        this.index = index;
        this.target = target;
        this.background = background;
        // The label wraps to the target's width.
        this.label = new WrappedTextBox(DialogAssets.owner, target.width, label, 1, 4, 1.2f, 5, null, null);
        this.owner = owner;
    }

    private void updateAnimation()
    {
        // Each axis grows by a fixed step per frame until it passes its limit; draw passes these
        // values as the background's x and y scale.
        if (offsetX < 1.0f)
        {
            offsetX += GeometryUtils.lerp(0.0f, 0.95f, 0.09f);
        }

        if (offsetY > -1.0f)
        {
            offsetY += GeometryUtils.lerp(0.0f, -0.95f, 0.09f);
        }

        // Fade-in stops once hiding is requested, so it does not cancel the per-frame decrease in
        // draw.
        if (alpha < 255 && !hideRequested)
        {
            alpha += 15;
        }
    }

    public void draw(PolygonSpriteBatch P)
    {
        updateAnimation();

        if (hideRequested)
        {
            // Over the ten fade-out frames alpha falls by 150, from 255 to 105 if the popup had
            // fully faded in.
            frameCounter += 1;
            alpha -= 15;
        }

        if (frameCounter == 10)
        {
            frameCounter = 0;
            // The callback runs before the dialog is removed from the screen.
            fireCallback();

            if (GameManager.currentCanvas != null)
            {
                GameManager.currentCanvas.addEntityIfAllowed(owner);
            }

            owner.removeFromScreen();
        }

        /// Sets the color of the NinePatchDrawable.
        tint.a = alpha / 255.0f;
        // The tint object is reused every frame; only its alpha changes.
        NinePatchDrawable nd2 = background.tint(tint);
        nd2.draw(P, target.getX() - target.width / 2, target.getY() - target.height / 2, target.width / 2, target.height / 2, target.width, target.height, offsetX, offsetY, 0.0f);
        label.draw(P, target.getX(), target.getY(), scale, 255, 255, 255, 255);

        if(DebugManager.showGrid) target.draw(P);

        if (GameManager.currentCanvas != null)
        {
            GameManager.currentCanvas.renderOverlay(P);
        }
    }

    private void fireCallback()
    {
        // An option set on the dialog for this index takes precedence. Otherwise the index and the
        // dialog's args go to the platform layer, together with the dialog's platform type.
        if (owner.options != null && owner.options[index] != null)
        {
            owner.options[index].invoke();
            return;
        }

        GameGDX.instance.forwardCallback(owner.platformType, index, owner.args);
    }

    public void moveAboveTarget()
    {
        // Moves the target up by one of its own heights; the popup follows because it draws at the
        // target's position.
        target.setPosition(target.getX(), target.getY() + target.height );
    }

    public void startFadeOut()
    {
        hideRequested = true;
        // Offsets beyond 1 and -1 stop updateAnimation from growing them, which freezes the scale
        // during the fade-out.
        offsetX = 1.2f;
        offsetY = -1.2f;
    }

    @Override
    public void restart()
    {

    }

    @Override
    public boolean isComplete()
    {
        return false;
    }

    @Override
    public float getProgress()
    {
        // Returns the target's y position, not a playback fraction.
        return target.getY();
    }

    @Override
    public void setLooping(boolean loop)
    {
        scale = 1.0f;
    }

    @Override
    public void release()
    {
        startFadeOut();
    }

    @Override
    public boolean isPaused()
    {
        return true;
    }

    @Override
    public float getTime()
    {
        // Returns the target's width.
        return target.getRight() - target.getLeft();
    }

    @Override
    public float getDuration()
    {
        return 0;
    }

    @Override
    public void setTime(float seconds)
    {
        // The seconds argument is used as the label's draw scale.
        scale = seconds;
    }

    @Override
    public float getSpeed()
    {
        // Returns the target's height.
        return target.getTop() - target.getBottom();
    }

    @Override
    public boolean isPlaying()
    {
        return false;
    }

    @Override
    public float getVolume()
    {
        return target.getX();
    }
}
