/*
 * Draws a map-placed text label whose anchor keeps the same relative place inside the label's
 * bounds. Construction reads the font and text, sets the bounds and calls activate, which turns
 * the position into xRatio and yRatio. paint uses those ratios to shift each line against its own
 * measured width. onCreatedAllObjects links the label to an owning entity and reads hide
 * conditions, which update re-checks on every call. setText keeps lines and isMultiline in step
 * with the text.
 */
package app.entities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.entity.StatEntity;
import app.mission.StoreUtils;
import app.shop.Vec3;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MapObjectData;

public class TextEntity extends GameEntity {

    public SpriteFont font;
    public String text;
    public String[] hideConditions2;
    public int tintR = 255;
    public int tintG = 255;
    public int tintB = 255;
    public int tintA = 255;


    public float xRatio, yRatio;
    public boolean isDeallocating = false;
    public GameEntity belongsToEntity;
    public String[] lines;
    public boolean isMultiline;

    public TextEntity(MapObjectData mapObjectData) {
        super(mapObjectData);
        font = mapObjectData.fontHandle;
        text = (String) mapObjectData.attributes.getOrDefault("text", "No Text From Map");
        // Bounds must be set before activate, which measures position against them.
        updateObjectBounds();
        activate();

        if (GameConfigManager.staminaMode) {
            // In stamina mode, text holding a "|" is read as a number followed by one trailing
            // character. Spaces are removed, the last character is dropped, and the rest is
            // parsed, scaled by Vec3.scale and followed by separator. Example: "30 |" becomes
            // "30|", then 30 is parsed. Non-numeric text here throws NumberFormatException.
            if (text.contains("|") && text.replace(" ", "").length() > 1) {
                int currentValue = Integer.parseInt(text.replace(" ", "").substring(0, text.replace(" ", "").length() - 1));
                int displayValue = (int) Vec3.scale(currentValue);
                text = displayValue + SpriteFont.separator;

            }

            text.replace("|", SpriteFont.separator);
        }
    }

    public TextEntity(MapObjectData mapObjectData, TextEntity fillEntity) {
        super(mapObjectData);
        font = mapObjectData.fontHandle;
        text = (String) mapObjectData.attributes.getOrDefault("text", "No Text From Map");
        // Bounds come from fillEntity rather than the map, so the ratios are measured inside that
        // entity's box. No stamina rewrite is done here.
        left = fillEntity.left;
        top = fillEntity.top;
        right = fillEntity.right;
        bottom = fillEntity.bottom;
        activate();
    }

    public final void activate() {
        float entityWidth = Math.abs(left - right);
        // Example: left 0, right 200 and position.x 100 give xRatio 0.5, so paint pulls the text
        // back by half its width and centres it on the position. Distances under 0.1 snap to 0,
        // which gives left-aligned text.
        float xDistance = Math.abs(left - position.x);
        if (xDistance < 0.1)
            xDistance = 0;
        xRatio = xDistance / entityWidth;

        float entityHeight = Math.abs(top - bottom);
        float yDistance = Math.abs(top - position.y);
        yRatio = yDistance / entityHeight;
    }

    public void setHiddenWithParent(boolean hidden) {
        this.hide = hidden;
        // The owner is hidden along with this label only when its ID is 348.
        if (belongsToEntity != null)
            if (belongsToEntity.ID == 348)
                belongsToEntity.hide = hidden;
    }

    @Override
    public void _deallocateClass() {
        // isDeallocating blocks re-entry while the owner is torn down, so a nested call on this
        // label returns at once. The flag is cleared at the end.
        if (isDeallocating) {
            return;
        }

        isDeallocating = true;
        if (font != null)
            font.dispose();

        font = null;
        if ((belongsToEntity != null))
            belongsToEntity._deallocateClass();
        belongsToEntity = null;
        lines = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {
    }

    @Override
    public void animationStateComplete(int animId) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return shouldUpdateObject(rect);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if(entityMapInfo.attributes.containsKey("belongsTo")){
            // The owner is looked up by name. A StatEntity owner gets this label as label2, and
            // the label shows its current value.
            this.belongsToEntity = (GameEntity) LevelManager.namedEntities.get(entityMapInfo.attributes.get("belongsTo"));
            if (belongsToEntity instanceof StatEntity) {
                StatEntity stamTimer = ((StatEntity) belongsToEntity);
                stamTimer.label2 = this;
                setText(stamTimer.getValue() + "");
            }
        }

        String hideConditions = (String) entityMapInfo.attributes.get("hideCondition");

        if (hideConditions != null) {
            // Conditions are split on a literal "|"; the pipe is escaped because the split takes a
            // regex.
            hideConditions2 = GeometryUtils.splitByRegex(hideConditions, "\\|");
        }

        // Stamina-related labels in stamina mode stay hidden, because update only touches hide
        // while conditions exist.
        if (GameConfigManager.staminaMode && entityMapInfo.attributes.containsKey("isStaminaRelated")) {
            hideConditions2 = null;
            hide = true;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        if (hide)
            return;
        if (isMultiline) {
            for (int i = 0; i < lines.length; i++) {
                // Lines are spaced 1.5 line heights apart, scaled by scaleY. Each line is shifted
                // left by its own width times xRatio, so every line keeps the same anchor.
                font.drawTintedXY(lines[i], polygonSpriteBatch, position.x - (font.getTextWidth(lines[i]) * getScaleX() * xRatio) - point.x, position.y - ((yRatio * font.getLineHeight()) * getScaleY()) + (i * 1.5f * font.getLineHeight() * getScaleY()) - point.y, tintR, tintG, tintB, tintA, getScaleX(), getScaleY());
            }
        } else {
            font.drawTintedXY(text, polygonSpriteBatch, position.x - (font.getTextWidth(text) * getScaleX() * xRatio) - point.x, position.y - ((yRatio * font.getLineHeight()) * getScaleY()) - point.y, tintR, tintG, tintB, tintA, getScaleX(), getScaleY());
        }
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        boolean shouldUpdate = false;
        if (isGUIEntity) {
            // GUI text uses screen space: the position minus the paint offset must lie strictly
            // inside (0, screenWidth) by (0, screenHeight).
            if (position.x - LevelManager.paintOffset.x < GameManager.screenWidth && position.x - LevelManager.paintOffset.x > 0
                    && position.y - LevelManager.paintOffset.y < GameManager.screenHeight && position.y - LevelManager.paintOffset.y > 0) {
                shouldUpdate = true;
            }
            return shouldUpdate;
        } else {
            // World text updates when its x lies strictly inside the rect and its top-to-bottom
            // span overlaps the rect's.
            if (position.x > rect.left && position.x < rect.right) {
                if ((top < rect.bottom && bottom > rect.top))
                    return true;
            }
        }
        return shouldUpdate;
    }

    @Override
    public void update() {
        if (hideConditions2 != null) {
            // hide is set to true by the first condition that holds, or ends false if none holds.
            // While conditions exist, this overrides other changes to hide on each update.
            for (int i = 0; i < hideConditions2.length; i++) {
                hide = StoreUtils.checkCondition(null, hideConditions2[i]);
                if (hide)
                    break;
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        // bounds holds the left, top, right and bottom offsets from position.
        this.left = position.x + entityMapInfo.bounds[0];
        this.top = position.y + entityMapInfo.bounds[1];
        this.right = position.x + entityMapInfo.bounds[2];
        this.bottom = position.y + entityMapInfo.bounds[3];
    }

    public void setText(String text) {
        // Null becomes empty text. Unchanged text returns before lines are rebuilt.
        if (text == null)
            text = "";

        if (this.text.equals(text)) {
            return;
        }

        this.text = text;

        // The marker is the two characters backslash and n, not a newline character.
        if(this.text.contains("\\n")) {
            isMultiline = true;
            lines = GeometryUtils.splitByDelimiter(text, "\\n");
        }else{
            isMultiline = false;
            lines = null;
        }

    }
}
