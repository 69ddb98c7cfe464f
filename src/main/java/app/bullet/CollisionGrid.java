/*
 * Runs the per-frame update, painting and pairwise collision pass for bullets held in shared
 * target and source lists, and provides a three-level uniform grid for coarse hit tests. updateAll
 * advances each bullet, removes finished ones and records visible ones in activeBullets, which
 * paintAll then draws; resolveCollisions checks overlaps between the lists. The grid keeps mutable
 * cell-size state: setLevelScale overwrites cellWidth, cellHeight and columnCount, so
 * computeCellRanges must fill levelCells for an object before hasCandidateMatch tests a bullet
 * against it with the same width and height. A single shared instance comes from getInstance.
 */
package app.bullet;

import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.GameLog;
import app.debug.SceneEditor;
import app.enemy.CustomBullet;
import zenrenor.BulletFormationManager;
import collision.CollisionManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.gamemanager.GameEntity;

public class CollisionGrid {
    // cell subdivision per grid level
    public static final int[] levelScales = {(int) Math.pow(2.0d, 1.0d), (int) Math.pow(2.0d, 2.0d), (int) Math.pow(2.0d, 3.0d)};
    public static CollisionGrid instance = null;
    public ObjectList activeBullets;
    // cells covered by an object at each grid level
    public int[][] levelCells;
    public ObjectList targetEntities;
    public ObjectMap tempEntities;
    public int cellHeight;
    public int cellWidth;
    public int columnCount;
    public int rowCount;
    /**
     * Stays 0 until resizeCaches runs; before that the cache arrays are null, so cellIndexFor
     * never takes the UID modulo and computes every cell uncached.
     */
    public int cacheSize = 0;
    public short[] cacheLevel0;
    public short[] cacheLevel1;
    public short[] cacheLevel2a;
    public int[] cacheOwners;
    /**
     * Indexed by UID modulo 2000; -1 means the slot's bullet has not yet been registered for
     * painting in the current update pass.
     */
    public int[] lastUpdateSlots = new int[2000];
    public ObjectList sourceEntities;
    public ObjectList staticEntities;
    public ObjectMap entityMap;
    public ObjectList expiredBullets;
    public ObjectMap paintCache;
    public ObjectMap removedEntities;
    public ObjectMap pendingEntities;
    public ObjectMap spawnPoints;

    public CollisionGrid() {
        this.levelCells = new int[3][1];
        resetState();
    }

    public static CollisionGrid getInstance() {
        if (instance == null) {
            instance = new CollisionGrid();
        }
        return instance;
    }

    public final void registerInGrid(CustomBullet bullet) {
        // A slot holds the UID once registered, so repeated calls for the same bullet within one
        // pass add it to activeBullets only once, until updateAll sets the slot back to -1.
        if (this.lastUpdateSlots[bullet.UID % this.lastUpdateSlots.length] == -1) {
            this.activeBullets.add(bullet);
            this.lastUpdateSlots[bullet.UID % this.lastUpdateSlots.length] = bullet.UID;
            if (DebugManager.topLevelDebug) {
                DebugOverlay.trackPainted(bullet);
            }
        }
    }

    public void removeFromQueue(GameEntity gameObject) {
        // Each queued entry gets one trail paint in the next paintAll, which then empties this
        // list.
        this.expiredBullets.add(gameObject);
    }

    public void computeCellRanges(GameEntity gameObject, Vector22 vector2, int i, int i2) {
        float width = i;
        float height = i2;
        // Each setLevelScale call changes the cell size used by computeCellIndices, so the scale
        // and index steps must stay paired; afterwards the fields remain at the level 2 scale.
        setLevelScale(0, width, height);
        this.levelCells[0] = computeCellIndices(gameObject, vector2);
        setLevelScale(1, width, height);
        this.levelCells[1] = computeCellIndices(gameObject, vector2);
        setLevelScale(2, width, height);
        this.levelCells[2] = computeCellIndices(gameObject, vector2);
    }

    public final void setLevelScale(int level, float width, float height) {
        int[] iArr = levelScales;
        // Example: width 800 and height 600 at level 1 (scale 4) give 200 by 150 cells, 4 columns
        // and 4 rows. A side smaller than the scale makes the cell size 0, and the integer
        // division in computeCellIndices then throws ArithmeticException.
        this.cellWidth = (int) (width / iArr[level]);
        this.cellHeight = (int) (height / iArr[level]);
        this.columnCount = (int) (width / this.cellWidth);
        this.rowCount = (int) (height / this.cellHeight);
    }

    // true when the bullet lies in one of the object's cells on every grid level
    public boolean hasCandidateMatch(GameEntity gameObject, BaseBullet bullet, Vector22 vector2, int i, int i2) {
        // Levels are tested coarse to fine and the loop stops at the first level where the
        // bullet's cell is not among the object's cells, so finer cells are computed only after a
        // coarser match. Results hold only when i and i2 equal the width and height given to
        // computeCellRanges for this object.
        int level = 0;
        levels:
        while (level < 3) {
            setLevelScale(level, i, i2);
            int[] cells = this.levelCells[level];
            int bulletCell = cellIndexFor(level, bullet, vector2);
            for (int cell : cells) {
                if (bulletCell == cell) {
                    if (level == 2) {
                        return true;
                    }
                    level++;
                    continue levels;
                }
            }
            break;
        }
        return false;
    }

    public void resolveCollisions(Vector22 vector2) {
        // The layer check reads collisionMatrix[sourceLayer][targetLayer], so index order matters;
        // targets not updated last frame are skipped.
        int sourceCount = this.sourceEntities.size();
        int targetCount = this.targetEntities.size();
        // With no sources, the static entities take the source role against every target.
        if (sourceCount == 0) {
            for (int i = 0; i < this.staticEntities.size(); i++) {
                AnimatedGameObject source = (AnimatedGameObject) this.staticEntities.get(i);
                for (int j = 0; j < targetCount; j++) {
                    AnimatedGameObject target = (AnimatedGameObject) this.targetEntities.get(j);
                    if (target.collision != null && source.collision != null && target.wasUpdatedLastFrame() && CollisionManager.collisionMatrix[source.collision.layerIndex][target.collision.layerIndex] == 1 && source.collision.overlaps(target.collision)) {
                        source.onCollision(target);
                        // The reverse callback runs only if the first callback left both collision
                        // objects non-null.
                        if (!(source.collision == null || target.collision == null)) {
                            target.onCollision(source);
                        }
                    }
                }
            }
            return;
        }
        for (int i = 0; i < sourceCount; i++) {
            AnimatedGameObject source = (AnimatedGameObject) this.sourceEntities.get(i);
            for (int j = 0; j < targetCount; j++) {
                AnimatedGameObject target = (AnimatedGameObject) this.targetEntities.get(j);
                if (target.collision != null && source.collision != null && target.wasUpdatedLastFrame() && CollisionManager.collisionMatrix[source.collision.layerIndex][target.collision.layerIndex] == 1) {
                    if (source.collision.overlaps(target.collision)) {
                        source.onCollision(target);
                        if (!(source.collision == null || target.collision == null)) {
                            target.onCollision(source);
                        }
                    }
                    // The static entity at the same index as the current source is tested against
                    // this target as well, and only after the source and target passed the null,
                    // update and layer checks.
                    if (this.staticEntities.size() > i) {
                        AnimatedGameObject staticSource = (AnimatedGameObject) this.staticEntities.get(i);
                        if (target.collision != null && staticSource.collision != null && target.wasUpdatedLastFrame() && CollisionManager.collisionMatrix[staticSource.collision.layerIndex][target.collision.layerIndex] == 1 && staticSource.collision.overlaps(target.collision)) {
                            staticSource.onCollision(target);
                            if (!(staticSource.collision == null || target.collision == null)) {
                                target.onCollision(staticSource);
                            }
                        }
                    }
                }
            }
        }
    }

    public void resizeCaches() {
        // Each cache holds 800 entries keyed by UID modulo 800, so UIDs 5 and 805 share a slot and
        // the owner check in cellIndexFor decides which one is stored.
        this.cacheSize = 800;
        this.cacheLevel0 = new short[800];
        this.cacheLevel1 = new short[800];
        this.cacheLevel2a = new short[800];
        this.cacheOwners = new int[800];
    }

    public void resetState() {
        // Rebuilds every list and map but leaves the cell caches alone; clearAll also reallocates
        // those.
        BulletFormationManager.reset();
        this.entityMap = new ObjectMap();
        this.expiredBullets = new ObjectList();
        this.targetEntities = new ObjectList();
        this.sourceEntities = new ObjectList();
        this.staticEntities = new ObjectList();
        this.activeBullets = new ObjectList();
        this.paintCache = new ObjectMap();
        this.tempEntities = new ObjectMap();
        this.removedEntities = new ObjectMap();
        this.pendingEntities = new ObjectMap();
        this.spawnPoints = new ObjectMap();
        this.spawnPoints = new ObjectMap();
        int i = 0;
        while (true) {
            // Marks every painting slot free so registerInGrid accepts each bullet again.
            int[] slots = this.lastUpdateSlots;
            if (i >= slots.length) {
                return;
            }
            slots[i] = -1;
            i++;
        }
    }

    public void clearAll() {
        resetState();
        resizeCaches();
    }

    public ObjectList getTargetEntities() {
        return this.targetEntities;
    }

    public final int[] computeCellIndices(GameEntity gameObject, Vector22 origin) {
        float left = gameObject.left;
        float originX = origin.x;
        float top = gameObject.top;
        float originY = origin.y;
        float right = gameObject.right - originX;
        float bottom = gameObject.bottom - originY;
        // Integer division truncates toward zero, so offsets from -199 to 199 at cell width 200
        // all land in column 0.
        int leftColumn = (int) (left - originX) / this.cellWidth;
        int topRow = (int) (top - originY) / this.cellHeight;
        int rightColumn = (int) right / this.cellWidth;
        int bottomRow = (int) bottom / this.cellHeight;
        int columns = this.columnCount;
        int topLeft = (topRow * columns) + leftColumn;
        int bottomLeft = leftColumn + (bottomRow * columns);
        int topRight = rightColumn + (topRow * columns);
        // An object inside a single cell yields a one-entry array.
        if (topLeft == bottomLeft && bottomLeft == topRight) {
            return new int[]{topLeft};
        }
        // Example at level 1 with 800 by 600 and origin (0, 0): left 250, top 100, right 450,
        // bottom 320 give topLeft 1, topRight 2 and bottomLeft 9, so width is 2, height is (9 - 1)
        // / 4 + 1 = 3, and the cells come out column by column as 1, 5, 9, 2, 6, 10.
        int width = Math.abs(topLeft - topRight) + 1;
        int height = (Math.abs(topLeft - bottomLeft) / this.columnCount) + 1;
        int[] cells = new int[width * height];
        int index = 0;
        int column = 0;
        do {
            cells[index] = topLeft;
            index++;
            int cell = topLeft;
            for (int row = 1; row < height; row++) {
                cell += this.columnCount;
                cells[index] = cell;
                index++;
            }
            topLeft++;
        } while (++column < width);
        return cells;
    }

    public final int cellIndexFor(int level, GameEntity gameObject, Vector22 origin) {
        short[] cache;
        if (level == 0) {
            cache = this.cacheLevel0;
        } else if (level == 1) {
            cache = this.cacheLevel1;
        } else if (level == 2) {
            cache = this.cacheLevel2a;
        } else {
            cache = null;
        }
        // -999 marks a cache miss
        short cell = -999;
        // A stored 0 is treated as empty, so cell 0 is recomputed on every call. Entries are keyed
        // by UID modulo cacheSize and used only for the UID that wrote them, and nothing here
        // compares the level scale, so a stored value is returned whatever the current cell size is.
        if (cache != null && cache[gameObject.UID % this.cacheSize] != 0 && this.cacheOwners[gameObject.UID % this.cacheSize] == gameObject.UID) {
            cell = cache[gameObject.UID % this.cacheSize];
        }
        if (cell != -999) {
            return cell;
        }
        Vector22 position = gameObject.position;
        float dx = position.x - origin.x;
        float dy = position.y - origin.y;
        // The index is column plus row times columnCount, narrowed to short; position (450, 320)
        // with 200 by 150 cells and 4 columns gives 2 + 2 * 4 = 10.
        short computed = (short) ((int) dx / this.cellWidth + (int) dy / this.cellHeight * this.columnCount);
        if (cache != null) {
            int slot = gameObject.UID % this.cacheSize;
            // A slot held by another UID is cleared on all three levels before being claimed, so
            // that UID's entries for other levels cannot be read for this one.
            if (this.cacheOwners[slot] != gameObject.UID) {
                this.cacheLevel0[slot] = 0;
                this.cacheLevel1[slot] = 0;
                this.cacheLevel2a[slot] = 0;
                this.cacheOwners[slot] = gameObject.UID;
            }
            cache[slot] = computed;
        }
        return computed;
    }

    public ObjectList getSourceEntities() {
        return this.sourceEntities;
    }

    public void paintAll(PolygonSpriteBatch polygonSpriteBatch) {
        // Draw order is paintCache entries, trails of active bullets, trails of queued expired
        // bullets, then debug and cached bodies of active bullets, so bodies cover trails.
        Object[] keys = this.paintCache.keys();
        LevelManager levelManager = LevelManager.getInstance();
        // paintCache is emptied at the start of updateAll, so only entries added after that point
        // are drawn here.
        for (Object num : keys) {
            ((CustomBullet) this.paintCache.get((Integer) num)).cachePaint(polygonSpriteBatch);
        }

        for (int i = 0; i < this.activeBullets.size(); i++) {
            GameEntity gameObject = (GameEntity) this.activeBullets.get(i);
            if (!gameObject.shouldRemove()) {
                gameObject.paintTrail(polygonSpriteBatch, LevelManager.getInstance().cameraPosition);
            }
        }
        for (int i = 0; i < this.expiredBullets.size(); i++) {
            GameEntity gameObject = (GameEntity) this.expiredBullets.get(i);
            if (!gameObject.shouldRemove()) {
                gameObject.paintTrail(polygonSpriteBatch, levelManager.cameraPosition);
            }
        }
        this.expiredBullets.clear();
        for (int i = 0; i < this.activeBullets.size(); i++) {
            GameEntity gameObject = (GameEntity) this.activeBullets.get(i);
            if (!gameObject.shouldRemove()) {
                gameObject.entityPaintDebug(polygonSpriteBatch, levelManager.cameraPosition);
                gameObject.paintFromCache(polygonSpriteBatch, levelManager.cameraPosition);
            }
        }
    }

    public void updateAll() {
        // The formation manager updates before any bullet, and activeBullets and paintCache are
        // emptied so this pass rebuilds what paintAll will draw.
        BulletFormationManager formationManager = BulletFormationManager.getInstance();
        formationManager.update();
        this.activeBullets.clear();
        ObjectIterator it = this.targetEntities.iterator();
        this.paintCache.clear();
        LevelManager levelManager = LevelManager.getInstance();
        while (it.next()) {
            CustomBullet bullet = (CustomBullet) it.current();
            if (bullet != null) {
                int[] slots = this.lastUpdateSlots;
                // Freeing the slot before the update lets registerInGrid below add this bullet
                // again in this pass.
                slots[bullet.UID % slots.length] = -1;
                if (!bullet.isDisabled) {
                    if (!bullet.wasUpdatedLastFrame()) {
                        // Bullets that were not updated in the previous frame are woken before
                        // updating.
                        bullet.wakeUp();
                    }
                    levelManager.updateGridCell(bullet);
                    try {
                        if (!SceneEditor.enabled) {
                            bullet.updateEntity();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PlatformService.logException("BulletException", e);
                    }
                    if (DebugManager.topLevelDebug) {
                        DebugOverlay.entityCount++;
                        DebugOverlay.trackEntityUpdate(bullet);
                    }
                    if (bullet.shouldRemove()) {
                        bullet.destroy();
                        // Removing through the iterator keeps the traversal valid while the list
                        // shrinks; the owning game object and its children leave the level too.
                        it.remove();
                        GameEntity owner = bullet.gameObject;
                        if (owner != null) {
                            owner.removeChildrenOnSelfRemove();
                            levelManager.gameObjects.remove(owner);
                        }
                    } else {
                        // Here a bullet is registered for drawing only if its bounds lie inside
                        // the paint rectangle, and the test uses the bounds from before
                        // updateObjectBounds runs.
                        if (bullet.areObjectBoundsInsideRect(LevelManager.paintRect)) {
                            registerInGrid(bullet);
                        }
                        bullet.updateObjectBounds();
                        if (bullet.gameObject != null) {
                            levelManager.spatialGrid.updateEntityCells(bullet);
                        }
                    }
                }
            }
        }

        // Sources get the same steps as targets, except that a failing update is reported through
        // GameLog, and an error while reporting is printed only when debug logging is on.
        ObjectIterator sourceIt = this.sourceEntities.iterator();
        while (sourceIt.next()) {
            CustomBullet bullet = (CustomBullet) sourceIt.current();
            if (bullet != null) {
                int[] slots = this.lastUpdateSlots;
                slots[bullet.UID % slots.length] = -1;
                if (!bullet.isDisabled) {
                    if (!bullet.wasUpdatedLastFrame()) {
                        bullet.wakeUp();
                    }
                    levelManager.updateGridCell(bullet);
                    try {
                        if (!SceneEditor.enabled) {
                            bullet.updateEntity();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        try {
                            GameLog.discardMessage("Exception in: " + bullet);
                        } catch (Exception e3) {
                            if (GameConfigManager.debugLogging) {
                                e3.printStackTrace();
                            }
                        }
                    }
                    if (DebugManager.topLevelDebug) {
                        DebugOverlay.entityCount++;
                        DebugOverlay.trackEntityUpdate(bullet);
                    }
                    if (bullet.shouldRemove()) {
                        bullet.destroy();
                        sourceIt.remove();
                        GameEntity owner = bullet.gameObject;
                        if (owner != null) {
                            owner.removeChildrenOnSelfRemove();
                            levelManager.gameObjects.remove(owner);
                        }
                    } else {
                        if (bullet.areObjectBoundsInsideRect(LevelManager.paintRect)) {
                            registerInGrid(bullet);
                        }
                        bullet.updateObjectBounds();
                        if (bullet.gameObject != null) {
                            levelManager.spatialGrid.updateEntityCells(bullet);
                        }
                    }
                }
            }
        }
    }
}
