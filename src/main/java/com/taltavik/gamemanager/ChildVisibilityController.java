/*
 * Container entity that, on each update, hides itself and its children when the current mission
 * mode calls for it and shows them otherwise.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.MapObjectData;

import app.config.MissionConfig;
import app.entities.ContainerEntity;

public class ChildVisibilityController extends ContainerEntity {

    public ChildVisibilityController(MapObjectData objectData) {
        super(objectData);
    }

    /**
     * Sets hide on each child, cast to GameEntity; with no children list nothing happens.
     */
    public final void setChildrenHidden(boolean status) {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                GameEntity child = (GameEntity) childrenList.get(i);
                child.hide = status;
            }
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Vector22 parentPos) {
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    /**
     * Both bound checks and shouldUpdateObject return true, so no rectangle passed in ever
     * excludes this entity.
     */
    @Override
    public boolean isPositionInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 parentPos) {
        super.update();
    }

    @Override
    public void update() {
        // Children are hidden when no mode is set, the mode is unlimited, or it is mode 1001 or 1008
        MissionConfig missionConfig = com.taltavik.newgameproject.LevelManager.currentMode;
        if (missionConfig == null) {
            hide = true;
        } else if (missionConfig.unlimited) {
            hide = true;
        } else {
            // Any other mode id, e.g. 1002, sets hide to false and shows the children.
            int type = missionConfig.modeId;
            if (type == 1001) {
                hide = true;
            } else if (type == 1008) {
                hide = true;
            } else {
                hide = false;
            }
        }

        // Children follow the hide value chosen above.
        setChildrenHidden(hide);
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraBounds) {
        return true;
    }
}
