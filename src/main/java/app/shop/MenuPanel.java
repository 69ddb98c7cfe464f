/*
 * Shows a HUD row of icons, one for each active TimedPowerup from PowerupRegistry.getSkills, and
 * labels each with its skill's remaining-time text. init builds the MenuItem list once from the
 * skills active at that moment. draw and update walk the list each frame, and release disposes the
 * shared font. init must run before draw or update.
 */
package app.shop;

import app.core.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class MenuPanel {
    public static ObjectList buttons;

    public static SpriteFont sf;

    public static void release() {
        if (buttons != null) {
            buttons.clear();
        }
        buttons = null;
        if (sf != null) {
            sf.dispose();
        }
        sf = null;
    }


    public static void init(float f, float f2) {
        try {
            sf = new SpriteFont("fonts/white/White");
        } catch (IOException e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
        buttons = new ObjectList();
        ObjectList activePackages = PowerupRegistry.getSkills();
        float f3 = f;
        float f4 = f2;
        int i = 0;
        for (int i2 = 0; i2 < activePackages.size(); i2++) {

            TimedPowerup subscription = (TimedPowerup) activePackages.get(i2);
            if (subscription.isActive()) {
                // The fourth active icon wraps to a second row 1.3 icon heights lower, starting 50
                // to the right of f, and later icons stay on that row. With f at 100 and 64-pixel
                // icons, x runs 100, 164, 228, then 150, 214.
                if (i == 3) {
                    f4 += ((MenuItem) buttons.get(0)).image.getHeight() * 1.3f;
                    f3 = f + 50.0f;
                }
                buttons.add(new MenuItem(subscription.name, f3, f4, sf));
                // Every step uses the first icon's width.
                f3 += ((MenuItem) buttons.get(0)).image.getWidth() * 1.0f;
                i++;
            }
        }
    }

    public static void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
        // All icons are drawn before any label, so labels stay on top of neighbouring icons.
        for (int i = 0; i < buttons.size(); i++) {
            ((MenuItem) buttons.get(i)).draw(polygonSpriteBatch, vector22);
        }
        for (int i2 = 0; i2 < buttons.size(); i2++) {
            ((MenuItem) buttons.get(i2)).drawLabel(polygonSpriteBatch, vector22);
        }
    }

    public static void update() {
        for (int i = 0; i < buttons.size(); i++) {
            ((MenuItem) buttons.get(i)).update();
        }
    }

    public static class MenuItem {
        public Bitmap image;

        public String name;
        public Vector22 position;
        public SpriteFont sf;

        public MenuItem(String str, float f, float f2, SpriteFont sf) {
            this.name = str;
            this.image = new Bitmap("Images/GUI/Menu/" + str);
            // position is the icon's centre: draw offsets it by half the image size and scales the
            // image to 0.8.
            this.position = new Vector22(f, f2);
            this.sf = sf;
        }

        public void drawLabel(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {

            String label = "" + getLabel();
            // The label is centred horizontally on position.x and offset 1.8 line heights from
            // position.y. The camera offset vector22 is subtracted to get screen space.
            float textWidth = this.position.x - (this.sf.getTextWidth(label) / 2);
            float lineHeight = this.position.y + (1.8f * this.sf.getLineHeight());
            this.sf.drawTinted(label, polygonSpriteBatch, textWidth - vector22.x, lineHeight - vector22.y, 255, 255, 255, 255, 1.0f);
        }

        public String getLabel() {
            // Looks the skill up by name on every call, so the skill must still be registered.
            return PowerupRegistry.findSkill(name).getRemainingText();
        }

        public void update() {
        }

        public void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
            float f = this.position.x - vector22.x;
            float f2 = this.position.y - vector22.y;
            Bitmap.drawBitmapFloat(polygonSpriteBatch, this.image, f - (this.image.getWidth() / 2), f2 - (this.image.getHeight() / 2), this.image.getWidth() / 2, this.image.getHeight() / 2, 0.0f, 0.8f, 0.8f);
        }
    }
}
