package com.taltavik.gamemanager;

import app.scene.SceneRegistry;
import camera.CameraController;
import collision.Collider2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * The level's grid of cells over mapBounds, one screen in size each, row by row from the top left.
 * LevelManager updates and paints only the cells around the view; the cells hold the static
 * entities from the start and the moving entities and colliders where their bounds are now.
 */
public class SpatialGrid {
    public SceneRegistry[] cells;
    public float left, top;
    public float cellWidth, cellHeight;
    public int columns, rows;
    private final Rect view = new Rect();

    public SpatialGrid(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        // At least 1, so the divisions below never divide by zero when the screen size is still 0.
        cellWidth = Math.max(1, GameManager.screenWidth);
        cellHeight = Math.max(1, GameManager.screenHeight);
        // ceil counts a part-filled column, and there is always at least one. Width 2500 with
        // cells of 1000 gives 3 columns.
        columns = Math.max(1, (int) Math.ceil(width / cellWidth));
        rows = Math.max(1, (int) Math.ceil(height / cellHeight));
        cells = new SceneRegistry[columns * rows];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new SceneRegistry();
        }
    }

    public SceneRegistry getCell(int id) {
        return cells[id];
    }

    public boolean hasCell(int id) {
        return id >= 0 && id < cells.length;
    }

    /** The id of the cell holding the point, -1 outside the grid. */
    public int getCellIndex(float x, float y) {
        // floor, not a cast, so a point just left of or above the grid gives -1 instead of 0. For
        // example, -0.5 floors to -1 but casts to 0.
        int col = (int) Math.floor((x - left) / cellWidth);
        int row = (int) Math.floor((y - top) / cellHeight);
        if (col < 0 || col >= columns || row < 0 || row >= rows) return -1;
        // Row-major order: with 3 columns, row 1, column 2 is cell 5.
        return row * columns + col;
    }

    /** The ids of the cells a rectangle touches, cut to the grid. */
    public int[] getCellIdsInRect(float rectLeft, float rectRight, float rectTop, float rectBottom) {
        // Clamped, so a rectangle partly off the grid gets only its edge cells. A right edge lying
        // exactly on a cell line also counts the next cell.
        int c0 = Math.max(0, (int) Math.floor((rectLeft - left) / cellWidth));
        int c1 = Math.min(columns - 1, (int) Math.floor((rectRight - left) / cellWidth));
        int r0 = Math.max(0, (int) Math.floor((rectTop - top) / cellHeight));
        int r1 = Math.min(rows - 1, (int) Math.floor((rectBottom - top) / cellHeight));
        // A rectangle wholly off the grid gives an empty array.
        if (c1 < c0 || r1 < r0) return new int[0];
        int[] ids = new int[(c1 - c0 + 1) * (r1 - r0 + 1)];
        int n = 0;
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                ids[n++] = r * columns + c;
            }
        }
        return ids;
    }

    /** The cells the camera's view touches. */
    public int[] getVisibleCellIds() {
        return getCellIdsAround(1, 1);
    }

    /** The cells the camera's view, scaled about its centre, touches. */
    public int[] getCellIdsAround(float scaleX, float scaleY) {
        CameraController.getViewBounds(view);
        // A scale of 2 takes a view of 1000 by 600 as 2000 by 1200 about the same centre.
        float halfW = view.getWidth() * scaleX / 2, halfH = view.getHeight() * scaleY / 2;
        return getCellIdsInRect(view.getCenterX() - halfW, view.getCenterX() + halfW, view.getCenterY() - halfH, view.getCenterY() + halfH);
    }

    /** Sets the entity's cellID to the cells its bounds touch (none when it is off the grid). */
    public void addToGrid(GameEntity entity) {
        entity.cellID = getCellIdsInRect(entity.left, entity.right, entity.top, entity.bottom);
    }

    /** A static entity is painted and updated from the cells it touches; prepare the cells after. */
    public void addStaticEntity(GameEntity entity) {
        // Bounds are refreshed first, so the cells come from the entity's current edges.
        entity.updateObjectBounds();
        addToGrid(entity);
        for (int i = 0; i < entity.cellID.length; i++) {
            if (hasCell(entity.cellID[i])) cells[entity.cellID[i]].addStatic(entity);
        }
    }

    /**
     * Moves a moving entity to the cells its bounds touch now. One wholly off the grid gets the
     * one cell id -1, which LevelManager.updateGridCell takes as having left the level.
     */
    public void updateEntityCells(GameEntity entity) {
        // The entity must leave its old cells before cellID is overwritten, or stale entries would
        // stay there.
        removeFromCells(entity);
        addToGrid(entity);
        if (entity.cellID.length == 0) entity.cellID = new int[]{-1};
        for (int i = 0; i < entity.cellID.length; i++) {
            if (!hasCell(entity.cellID[i])) continue;
            SceneRegistry cell = cells[entity.cellID[i]];
            cell.getEntities().put(entity.UIDInteger, entity);
            if (entity.gameObject != null) cell.getGameObjects().put(entity.UIDInteger, entity.gameObject);
            if (entity.isEnemy) cell.getEnemies().put(entity.UIDInteger, entity);
            if (entity.ID == 309) cell.getTrackedEntities().put(entity.UIDInteger, entity);
        }
    }

    private void removeFromCells(GameEntity entity) {
        // cellID is null before the entity's first placement.
        if (entity.cellID == null) return;
        for (int i = 0; i < entity.cellID.length; i++) {
            if (!hasCell(entity.cellID[i])) continue;
            SceneRegistry cell = cells[entity.cellID[i]];
            cell.getEntities().remove(entity.UIDInteger);
            // Removal from every map is attempted whatever the entity's flags are.
            cell.getGameObjects().remove(entity.UIDInteger);
            cell.getEnemies().remove(entity.UIDInteger);
            cell.getTrackedEntities().remove(entity.UIDInteger);
        }
    }

    public void addCollider(Collider2 collider) {
        updateCollider(collider);
    }

    /** Moves a collider to the cells its bounds touch now; its cell ids are kept in animationIds. */
    public void updateCollider(Collider2 collider) {
        if (collider.animationIds != null) {
            for (int i = 0; i < collider.animationIds.length; i++) {
                // Removed from its previous cells by id before the ids are replaced.
                if (hasCell(collider.animationIds[i])) cells[collider.animationIds[i]].getColliders().remove(collider.id);
            }
        }
        collider.animationIds = getCellIdsInRect(collider.minX, collider.maxX, collider.minY, collider.maxY);
        for (int i = 0; i < collider.animationIds.length; i++) {
            // Ids from getCellIdsInRect are always inside the grid, so no hasCell check is needed
            // here.
            cells[collider.animationIds[i]].getColliders().put(collider.id, collider);
        }
    }

    /** Debug drawing: the cell lines around the view. */
    public void drawDebug(PolygonSpriteBatch batch, Vector22 cameraPos) {
        // Every grid line is drawn, shifted by the camera position.
        float right = left + columns * cellWidth, bottom = top + rows * cellHeight;
        for (int c = 0; c <= columns; c++) {
            float x = left + c * cellWidth - cameraPos.x;
            Bitmap.drawLine(batch, x, top - cameraPos.y, x, bottom - cameraPos.y, 2, 255, 255, 0, 150);
        }
        for (int r = 0; r <= rows; r++) {
            float y = top + r * cellHeight - cameraPos.y;
            Bitmap.drawLine(batch, left - cameraPos.x, y, right - cameraPos.x, y, 2, 255, 255, 0, 150);
        }
    }

    public void dispose() {
        // A second dispose returns at once. After the first, getCell and the update methods cannot
        // be used.
        if (cells == null) return;
        for (int i = 0; i < cells.length; i++) {
            cells[i].dispose();
        }
        cells = null;
    }
}
