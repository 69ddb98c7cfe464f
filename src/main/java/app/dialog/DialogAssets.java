/*
 * Holds static dialog art and the dialog font, filled in by loadAssets and then read directly by
 * dialog classes such as the special offer dialog. Each nine-patch texture is wrapped first in a
 * NinePatch and then in a NinePatchDrawable, so the patches and drawables depend on the textures
 * loaded before them. Every field stays null until loadAssets runs, so it must be called before
 * any dialog draws.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;

public class DialogAssets {

    public static Texture boxTexture;
    public static Texture buttonTexture;
    public static Texture greenButtonTexture;
    public static NinePatchDrawable boxDrawable;
    public static NinePatchDrawable buttonDrawable;
    public static NinePatchDrawable greenButtonDrawable;
    public static Bitmap closeImage;
    public static Bitmap tertiaryImage;
    public static Bitmap secondaryImage;


    static public NinePatch boxPatch;
    static public NinePatch buttonPatch;
    static public NinePatch greenButtonPatch;
    static public SpriteFont owner;

    /**
     * Clears two of the static references; every other field keeps its value.
     */
    public static void releasePatches() {
        boxPatch = null;
        buttonDrawable = null;
    }

    /**
     * Loads textures and bitmaps from their asset paths, so it needs a live graphics context. The
     * font reference is copied from GameConfigManager.smallFont at call time, so that font must
     * already be loaded.
     */
    public static void loadAssets() {
        GameEvents.loadSound(157, "audio/gui/buttonForward.ogg");
        boxTexture = new Texture("Images/boxpatch_9v3.png");
        // libGDX NinePatch takes the left, right, top and bottom border widths in pixels, which
        // stay unscaled while the centre stretches.
        boxPatch = new NinePatch(boxTexture, 182, 203, 90, 105);
        buttonTexture = new Texture("Images/buttonpatch.9.png");
        buttonPatch = new NinePatch(buttonTexture, 23, 24, 20, 19);
        greenButtonTexture = new Texture("Images/buttonpatchGreen.9.png");
        greenButtonPatch = new NinePatch(greenButtonTexture, 23, 24, 20, 19);
        closeImage = new Bitmap("Images/close.png");
        // the gold and cash pictures of the "Insufficient Gold/Cash" dialogs (InsufficientCredits)
        secondaryImage = new Bitmap("Images/GUI/PC.png");
        tertiaryImage = new Bitmap("Images/GUI/cash.png");

        // Drawables are built only after their patches exist, because each one wraps the patch
        // assigned above.
        boxDrawable = new NinePatchDrawable(boxPatch);
        buttonDrawable = new NinePatchDrawable(buttonPatch);
        greenButtonDrawable = new NinePatchDrawable(greenButtonPatch);
        owner = GameConfigManager.smallFont;
    }


}
