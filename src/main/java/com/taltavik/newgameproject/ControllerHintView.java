/*
 * Turns a map object's hint messages into popup rows and optional in-world action icons.
 * loadHintData, run from the constructor, uses buildElements to split each message at bracketed
 * action names into text and icon elements: one list gets controller icons and one gets keyboard
 * icons. layoutElements then places each list in a row. A switch "activate" event hands both
 * lists, the object UID and the forced actions to the persistent TutorialPopup screen, or clears
 * it. When the map object lists actions to show in the world, update advances their animations and
 * follows the parent bone, and paint draws the controller or keyboard set centred on the object.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpriteAnimation;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputIcons;
import com.taltavik.platform.inputmapping.KeyCodeLookup;
import com.taltavik.platform.inputmapping.XboxMapping;
import app.debug.DebugManager;
import app.menu.GameplayView;
import app.screens.TutorialPopup;
import app.core.ObjectList;

import java.io.IOException;

public class ControllerHintView extends AnimatedGameObject {
    /**
     * Second frame of every controller icon animation, so those icons alternate between the
     * action's icon and this image.
     */
    public Bitmap blankBitmap;

    /**
     * Built from the "controllerMessage" attribute with controller icons; keyboardElements is
     * built from "message" with keyboard icons. Both are laid out once in loadHintData.
     */
    public ObjectList controllerElements;
    public ObjectList keyboardElements;
    /**
     * Guard for _deallocateClass; true only while the superclass deallocation is running.
     */
    public boolean deallocating = false;

    public SpriteFont font;

    public ControllerHintView(MapObjectData data) {
        super(8999, data);
        blankBitmap = new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/blank.png");
        // Must run after blankBitmap is set, because controller icons take it as their second
        // frame.
        loadHintData(data);
    }

    /**
     * Static accessor that TextElement.draw uses, so text is drawn with the view's font and not
     * the element's own.
     */
    public static SpriteFont getFont(ControllerHintView controllerHintView) {
        return controllerHintView.font;
    }

    /**
     * Assumes GameplayView.persistentScreen is a TutorialPopup; the cast throws ClassCastException
     * otherwise.
     */
    public void showPopup() {
        ((TutorialPopup) GameplayView.persistentScreen).setPopup(controllerElements, keyboardElements, this.UID, forcedActions);
    }

    /**
     * Clears the popup by passing null lists, -1 in place of a UID and no forced actions.
     */
    public void hidePopup() {
        ((TutorialPopup) GameplayView.persistentScreen).setPopup(null, null, -1, null);
    }

    /**
     * One piece of a hint row: layoutElements gives each element its centre through setPosition,
     * and draw adds the popup's offset to that centre.
     */
    public interface HintElement {
        void update();

        void draw(PolygonSpriteBatch spriteBatch, float x, float y);

        void setPosition(Vector22 v);

        int getWidth();
    }


    /**
     * Static icon drawn centred on its position; buildElements uses it for keyboard icons.
     */
    public class BitmapElement implements HintElement {
        public final Bitmap bitmap;
        public Vector22 position;

        public BitmapElement(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void update() {

        }

        @Override
        public void draw(PolygonSpriteBatch spriteBatch, float x, float y) {
            // Half sizes use integer division, so an odd width of 33 shifts the icon by 16, not
            // 16.5.
            Bitmap.drawBitmap(spriteBatch, bitmap, position.x + x - getWidth() / 2,
                    position.y + y - getHeight() / 2);
        }

        @Override
        public void setPosition(Vector22 v) {
            position = v;
        }

        public int getHeight() {
            return bitmap.getHeight();
        }

        @Override
        public int getWidth() {
            return bitmap.getWidth();
        }
    }

    /**
     * Used for controller icons: it cycles its two bitmaps and passes null to the superclass, so
     * the inherited bitmap is not read by this class.
     */
    public class AnimatedIconElement extends BitmapElement {
        /**
         * Hides the inherited position; setPosition and draw below both use this field, which
         * keeps the two in step while the inherited one stays unset.
         */
        public Vector22 position;
        public SpriteAnimation animation;

        public AnimatedIconElement(Bitmap b1, Bitmap b2) {
            super(null);
            animation = new SpriteAnimation(null);
            animation.setBitmaps(new Bitmap[]{b1, b2}, 500);
            animation.setAnimation(0, true, -1);
        }

        @Override
        public void update() {
            // Advances the two-frame cycle; draw shows whichever frame the animation is on.
            animation.updatePosition();
        }

        @Override
        public void draw(PolygonSpriteBatch spriteBatch, float x, float y) {
            // Reads the current frame straight from the frame table, indexed by the current
            // animation and its track index.
            Bitmap.drawBitmap(spriteBatch, animation.frames[animation.currentAnimation][animation.trackIndex].image,
                    position.x + x - getWidth() / 2,
                    position.y + y - getHeight() / 2);
        }

        @Override
        public void setPosition(Vector22 v) {
            position = v;
        }

        @Override
        public int getHeight() {
            // Size comes from the animation because the superclass bitmap is null.
            return animation.getHeight();
        }

        @Override
        public int getWidth() {
            return animation.getWidth();
        }
    }

    /**
     * Text run between bracketed actions; its width is measured once, so changing text later keeps
     * the old width.
     */
    public class TextElement implements HintElement {

        public String text;
        public SpriteFont font;
        public Vector22 position;
        public int width;

        public TextElement(String text, SpriteFont font) {
            this.text = text;
            this.font = font;
            // Measured with the font passed in; layoutElements relies on this cached width.
            width = font.getTextWidth(text);
        }

        @Override
        public void update() {

        }

        @Override
        public void draw(PolygonSpriteBatch spriteBatch, float x, float y) {
            // Draws with the outer view's font, while width and height come from this element's
            // font; buildElements passes the view's font, so both match for elements built there.
            getFont(ControllerHintView.this).drawScaled(spriteBatch, this.text, position.x + x  - getWidth() / 2, position.y + y - getHeight() / 2, 1);
        }

        @Override
        public void setPosition(Vector22 v) {
            position = v;
        }

        public int getHeight() {
            return font.lineHeight;
        }

        @Override
        public int getWidth() {
            return width;
        }
    }

    @Override
    public void _deallocateClass() {
        // Returns at once if the superclass deallocation calls back into this method, which stops
        // the recursion; the flag is cleared afterwards so a later call runs in full.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {

    }


    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCollision(AnimatedGameObject otherObject) {
        return false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 cameraPosition) {

    }

    /**
     * Parsed from the comma-separated "actionToForce" attribute; stays null when the attribute is
     * absent and is passed to the popup as is.
     */
    public AG2Action[] forcedActions;


    public final Bitmap getXboxBitmap(AG2Action act) {
        String xboxKeyName = GameGDX.inputMapper.getXboxKeyName(act);
        // A mapping with several keys, such as "A,B", is shown by its first key only.
        if (xboxKeyName.length() > 1 && xboxKeyName.contains(",")) {
            String[] array = GeometryUtils.splitByRegex(xboxKeyName, ",");
            xboxKeyName = array[0];
        }
        // Tries the axis table first and falls back to the key-code table; if both fail, codeID
        // stays -1 and the icon lookup below uses -1 as its key.
        int codeID = XboxMapping.AxisInput.getID(xboxKeyName);
        if (codeID == -1) {
            codeID = KeyCodeLookup.find(xboxKeyName);
            if (codeID == -1) {
                DebugManager.log("COULD NOT FIND XBOX KEY: " + xboxKeyName);
            }
        }
        // Returns null when no icon is registered for the code.
        return (Bitmap) InputIcons.xboxIcons.getOrDefault(codeID, null);
    }

    public final Bitmap getKeyboardBitmap(AG2Action act) {
        String str = GameGDX.inputMapper.getKeyboardKeyName(act);
        if (str.length() > 1 && str.contains(",")) {
            String[] array = GeometryUtils.splitByRegex(str, ",");
            str = array[0];
        }
        // libGDX's Input.Keys.valueOf returns -1 for a name it does not know, which then finds no
        // icon.
        int codeID = Input.Keys.valueOf(str);
        return (Bitmap) InputIcons.keyboardIcons.getOrDefault(codeID, null);
    }


    /**
     * Places centres on a row starting at x=0 so that neighbouring elements touch: each step adds
     * half the previous width and half the current one. Widths 40, 20 and 60 give centres 20, 50
     * and 90, a row spanning 0 to 120.
     */
    public final void layoutElements(ObjectList l) {
        float x = 0;
        float lastWidth = 0;
        for (int i = 0; i < l.size(); i++) {
            HintElement element = (HintElement) l.get(i);

            x += lastWidth / 2 + element.getWidth() / 2f;
            element.setPosition(new Vector22(x, 0));
            lastWidth = element.getWidth();
        }
    }

    /**
     * Draws the icons as a row centred on (x, y), scaled by the object's X scale, with a 25-unit
     * gap scaled the same way.
     */
    public final void drawIcons(final PolygonSpriteBatch spriteBatch, float x, float y, SpriteAnimation[] list) {
        float scaleX = getScaleX();
        final float space = 25 * scaleX;
        float fullWidth = 0;
        for (int i = 0; i < list.length; i++) {
            fullWidth += list[i].getWidth() * scaleX;
        }
        // Gaps go only between icons: two 50-wide icons at scale 1 give 50+50+25 = 125.
        fullWidth += space * (list.length - 1);
        for (int i = 0; i < list.length; i++) {
            // With those numbers icon 0 starts at x-62.5 and icon 1 at x+25+50-62.5 = x+12.5; the
            // offset multiplies icon i's own width by i, placing it as if every earlier icon were
            // as wide as icon i.
            float x0 = x + space * i + list[i].getWidth() * scaleX * i - fullWidth / 2;
            // Centres each icon vertically on y.
            float y0 = y - list[i].getHeight() * scaleX / 2;
            Bitmap.drawBitmapScaled(spriteBatch, list[i].frames[list[i].currentAnimation][list[i].trackIndex].image, x0, y0, scaleX);

        }
    }

    /**
     * Splits a message at each "[...]" pair: text before the pair becomes a TextElement, the name
     * inside is parsed as an action and becomes an icon, and the text after the last pair ends the
     * list. "Press [x] now" yields text "Press ", an icon and text " now"; empty runs still yield
     * TextElements.
     */
    public final ObjectList buildElements(String str, SpriteFont font, boolean xbox) {
        ObjectList l = new ObjectList();

        int start = 0;
        int end = str.indexOf("[", start);
        // No bracket at all: the whole message becomes one TextElement, and the loop below does
        // not run because end is -1.
        if (end == -1) {
            l.add(new TextElement(str, font));
        }
        int phase = 0;

        // alternates between plain text and a bracketed action name
        while (end != -1 || end > l.count() - 1) {
            // After a '[' with no matching ']' end is -1, so the loop stops after the text before
            // it and the rest of the message is dropped.
            if (phase == 0) {
                String txt = str.substring(start, end);
                l.add(new TextElement(txt, font));
                // Skips the '[' itself; end now marks the closing ']'.
                start = end + 1;
                end = str.indexOf("]", start);
                phase = 1;
            } else {
                String sub = str.substring(start, end);
                AG2Action action = AG2Action.parseAction(sub);
                if (xbox) {
                    Bitmap bitmap = getXboxBitmap(action);
                    // Controller icons alternate between the action's icon and blankBitmap.
                    l.add(new AnimatedIconElement(bitmap, blankBitmap));
                } else {

                    Bitmap bitmap = getKeyboardBitmap(action);
                    l.add(new BitmapElement(bitmap));
                }
                start = end + 1;
                // Looks for the next action; when none is left, the remaining text, possibly
                // empty, closes the list.
                end = str.indexOf("[", start);
                if (end == -1) {
                    String txt = str.substring(start, str.length());
                    l.add(new TextElement(txt, font));
                    break;
                }
                phase = 0;
            }

        }
        return l;
    }


    /**
     * The "message" attribute must be present: it is the keyboard message and the fallback for the
     * controller one, and buildElements calls indexOf on it.
     */
    public final void loadHintData(MapObjectData data) {
        String controllerMessage = (String) data.attributes.get("message");
        // The "controllerMessage" attribute feeds the controller list; without it, both lists use
        // "message".
        String mobileMessage = (String) data.attributes.get("controllerMessage");
        if(mobileMessage== null) mobileMessage = controllerMessage;

        String acts = (String) data.attributes.get("actionToForce");
        if (acts != null) {
            String[] actionsStr = GeometryUtils.splitByRegex(acts, ",");
            this.forcedActions = new AG2Action[actionsStr.length];
            for (int i = 0; i < forcedActions.length; i++) {
                forcedActions[i] = AG2Action.parseAction(actionsStr[i]);
            }
        }

        try {
            // One font is shared by every TextElement and read back through getFont when drawing.
            font = new SpriteFont("fonts/hudFont/font");
        } catch (IOException e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }

        // The elements are built only after the font and blankBitmap exist, and each list is laid
        // out right after it is built.
        controllerElements = buildElements(mobileMessage, font, true);
        keyboardElements = buildElements(controllerMessage, font, false);

        layoutElements(controllerElements);
        layoutElements(keyboardElements);

        // Optional comma-separated actions whose icons paint shows on the object itself; both
        // arrays are created together, so paint tests only keyboardIcons.
        String str = (String) data.attributes.getOrDefault("showActionsInWorld", null);
        if (str != null) {
            String[] actionsStr = GeometryUtils.splitByRegex(str, ",");
            controllerIcons = new SpriteAnimation[actionsStr.length];
            keyboardIcons = new SpriteAnimation[actionsStr.length];

            for (int i = 0; i < actionsStr.length; i++) {
                AG2Action action = AG2Action.parseAction(actionsStr[i]);
                // Controller icons alternate with blankBitmap like the popup's; keyboard icons
                // hold a single frame, and update does not advance them.
                Bitmap[] bitmaps = new Bitmap[]{getXboxBitmap(action), blankBitmap};
                controllerIcons[i] = new SpriteAnimation(null);
                controllerIcons[i].setBitmaps(bitmaps, 500);
                controllerIcons[i].setAnimation(0, true, -1);

                bitmaps = new Bitmap[]{getKeyboardBitmap(action)};
                keyboardIcons[i] = new SpriteAnimation(null);
                keyboardIcons[i].setBitmaps(bitmaps, 500);
                keyboardIcons[i].setAnimation(0, true, -1);
            }
        }
    }


    public SpriteAnimation[] controllerIcons;
    public SpriteAnimation[] keyboardIcons;

    @Override
    public void update() {
        if (controllerIcons != null) {
            for (int i = 0; i < controllerIcons.length; i++) {
                controllerIcons[i].updatePosition();
            }
        }

        // When the object is attached to a bone, it takes the bone's world position and X scale on
        // every update.
        if (this.parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(this.parentBone.getScaleX());
        }


    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void delayedUpdate() {

    }


    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String event, float value) {
        // Only the "activate" event is handled: a value of exactly 1 shows the popup, and any
        // other value hides it.
        if (event.equals("activate")) {
            if (value == 1) {
                showPopup();
            } else {
                hidePopup();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 offset) {
        if (keyboardIcons != null) {
            // Controller icons are shown until GameGDX.userInputReceived turns true, and keyboard
            // icons after that.
            SpriteAnimation[] list = (!GameGDX.userInputReceived) ? controllerIcons : keyboardIcons;
            drawIcons(spriteBatch, position.x - offset.x, position.y - offset.y, list);
        }
    }

    @Override
    public void updateObjectBounds() {
        // Fixed 200 by 200 box centred on the position, regardless of scale or icon sizes.
        left = position.x - 100;
        top = position.y - 100;
        bottom = position.y + 100;
        right = position.x + 100;
    }

}
