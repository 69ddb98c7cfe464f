/*
 * A view with no rendering, lifecycle or input handling except one case: releasing a touch at an x
 * greater than 100 starts level 500 through GameConfigManager. Every other callback is left empty,
 * so this view draws nothing and keeps no state.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;

public class EmptyGameView extends GameView {

    @Override
    public void onCreate() {

    }

    @Override
    public void renderSprites(PolygonSpriteBatch spriteBatch, float deltaTime) {

    }

    @Override
    public void render3D(ModelBatch batch3D) {

    }

    @Override
    public void renderHud(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // A touch released at x 100 or less is ignored; the pointer and y are not checked.
        if(x > 100){
            GameConfigManager.startLevel(500);
        }
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onAnalyticsEvent(int type, String id) {

    }

    @Override
    public void onCommand(int source, int type, String[] params) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onMouseMove(int x, int y) {

    }

    @Override
    public void onMouseDown(int x, int y) {

    }

    @Override
    public void onMouseUp(int x, int y) {

    }
}
