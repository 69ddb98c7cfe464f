/*
 * Debug module that holds named decorator strategies and builds decoration entities in the level
 * for the scene editor. createDecoration, called from spawnDecorations, acts only when top-level
 * debug and the scene editor are on, picks an image or a Spine animation from file extensions, and
 * hands off to a builder. Each builder loads the asset, computes a world position from
 * config.position and the offsets, gives the entity a unique name, and registers it in the level
 * caches and spatial grid. It also records a TransformSnapshot for the editor. Activation rebuilds
 * and loads the decorators, mouse-down forwards x as an event id, and deactivation releases them.
 */
package decoration;

import app.core.ObjectMap;
import app.debug.DebugManager;
import app.debug.DebugModule;
import app.debug.SceneEditor;
import app.debug.TransformSnapshot;
import app.entities.SpineLoader;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.Bitmap;

import java.io.File;

import javax.swing.JOptionPane;

public class DecorationManager extends DebugModule {

    /**
     * Lazily created by getInstance.
     */
    public static DecorationManager instance;

    /**
     * Bounds in camera space, set through setBounds; VerticalDecorator converts them to world
     * space before filtering points.
     */
    public float top;
    public float bottom;
    public float right;
    public float left;

    /**
     * Decorator name to DecorationGroup; null after onDeactivate until initDecorators runs again.
     */
    public ObjectMap decorators;

    public DecorationManager() {
        initDecorators();
    }

    /**
     * folder is a file path inside a Spine folder: "a/trees/oak/oak" gives path "a/trees/oak" and
     * name "oak", which becomes the texture and cache key.
     */
    public static GameEntity createAnimationDecoration(String folder, DecorationConfig config) {

        //Get Decoration Data
        int index = folder.lastIndexOf("/");
        String path = folder.substring(0, index);
        String name = path.substring(path.lastIndexOf("/")+1);
        File[] allContents = new File(path).listFiles();

        String jsonFileName = null; String imgPath = null;
        if (allContents != null) {
            // The last .json or .skel file listed wins as the skeleton source. imgPath becomes the
            // name of the last file whose path, relative to the folder, lacks "skeleton", and it
            // is the base of the entity name.
            for (File file : allContents) {
                if(file.getAbsolutePath().endsWith(".json")) {
                    jsonFileName = file.getAbsolutePath();
                } else if(file.getAbsolutePath().endsWith(".skel")) {
                    jsonFileName = file.getAbsolutePath();
                }
                if(!file.getAbsolutePath().replace("\\", "/").replace(path,"").contains("skeleton")) {
                    imgPath = file.getName();
                }
            }
        }

        //Load Data
        SpineLoader data = null;
        if(jsonFileName!=null) {
            try {
                // The loader gets config.scale, and the last flag is true for a JSON skeleton and
                // false for a binary .skel.
                data = new SpineLoader(path, config.scale, jsonFileName.endsWith(".json"));
            }catch (Exception ex) {
                if (GameConfigManager.debugLogging)ex.printStackTrace();
                // The dialog blocks until dismissed, and the null return is skipped by
                // spawnDecorations.
                JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
                return null;
            }
        }

        //Get more data
        String defaultAnim = null; float height = 0;
        if(data!=null) {
            // The first animation becomes the default set through the "animToSet" attribute;
            // height is half the skeleton height.
            defaultAnim = ((Animation) data.skeletonData.getAnimations().get(0)).getName();
            height = data.skeletonData.getHeight()/2f;
        }

        //OverWrite Position
        float x = GeometryUtils.toWorldX(config.position.x + data.skeletonData.getWidth()*config.offsetX);
        // x shifts by offsetX times skeleton width. With attachFromBottom, y drops by the scaled
        // half height so the base sits on the point: height 200 (half 100) and scale 0.5 lower y
        // by 50 before conversion.
        float y;
        if(config.attachFromBottom) {
            y = GeometryUtils.toWorldY(config.position.y-height*config.scale+data.skeletonData.getHeight()*config.offsetY);
        } else {
            y = GeometryUtils.toWorldY(config.position.y+data.skeletonData.getHeight()*config.offsetY);
        }
        float z = config.position.z;

        //place and create decoration
        int duplicateNum = 0;
        String newImgName = imgPath;
        // Appends 1, 2, ... until no entity has the name: if "leaf" exists, "leaf1" is tried next.
        while(LevelManager.namedEntities.get(newImgName)!=null) {
            duplicateNum++;
            newImgName = imgPath + duplicateNum;
        }

        // The entity is described like a level entry, with vectors written as strings. Scale stays
        // (1,1,1) because the skeleton was already loaded at config.scale, and the fixed tint is
        // overwritten after creation.
        ObjectMap prop = new ObjectMap();
        prop.put("type", "decorationAnimation");
        prop.put("name", newImgName);
        prop.put("position", "("+x+ "," +y+ "," +z+")");
        prop.put("rotation", "(0,0,0)");
        prop.put("scale", "(1,1,1)");
        prop.put("tint", "(0.733226,0.733226,0.733226,1.0)");
        prop.put("texture", name);
        prop.put("attributes", "animToSet="+defaultAnim);
        prop.dump();

        // The loaded skeleton is cached under the texture name before the entity is built from
        // this property map.
        LevelManager.getInstance().imageCache.put(name, data);
        GameEntity decoration = LevelManager.getInstance().createDecorationAnimation(prop);

        decoration.create();

        //Add to spatial grid
        LevelManager.getInstance().spatialGrid.addToGrid(decoration);

        decoration.tintColor = config.tint;
        decoration.rotation = config.rotation;

        // Appends the decoration to each cell listed in cellID by growing that cell's array by
        // one; a failure in one cell is logged and the rest continue.
        for (int p = 0; p < decoration.cellID.length; p++) {

            try {
                LevelManager.getInstance().spatialGrid.cells[decoration.cellID[p]].entities =
                        GeometryUtils.growRectArray(
                                LevelManager.getInstance().spatialGrid.cells[decoration.cellID[p]].entities, 1);
                LevelManager.getInstance().spatialGrid.cells[decoration.cellID[p]].entities[
                        LevelManager.getInstance().spatialGrid.cells[decoration.cellID[p]].entities.length - 1] = decoration;

            } catch (Exception ex) {
                if (GameConfigManager.debugLogging)ex.printStackTrace();

            }
        }

        // The snapshot carries type, texture, default animation and source path so the scene
        // editor can identify this generated entity.
        TransformSnapshot transformSnapshot = new TransformSnapshot(decoration);
        transformSnapshot.extraSuffix = ",type=decorationAnimation,texture="+name+",animToSet="+defaultAnim+",ref="+imgPath+",hashCode="+decoration.hashCode();
        transformSnapshot.pendingAction = path;
        SceneEditor.entityInfos.put(decoration, transformSnapshot);

        return decoration;
    }

    /**
     * folder here is the image file itself. Unlike animations, config.scale is applied through the
     * entity's scale property rather than at load time.
     */
    public static GameEntity createImageDecoration(String folder, DecorationConfig config) {

        //Load Data
        Bitmap data = new Bitmap(folder);

        //OverWrite Position
        float x = GeometryUtils.toWorldX(config.position.x + data.getWidth()*config.offsetX);
        float y;
        if(config.attachFromBottom) {
            // The scaled half height lowers y for attachFromBottom: height 100 and scale 0.8 lower
            // it by 40.
            y = GeometryUtils.toWorldY(config.position.y-data.getHeight()/2f*config.scale+data.getHeight()*config.offsetY);
        } else {
            y = GeometryUtils.toWorldY(config.position.y+data.getHeight()*config.offsetY);
        }

        float z = config.position.z;

        //place and create decoration
        int duplicateNum = 0;
        // The unique name is derived from the full file path, while the texture key below is only
        // the file name.
        String newImgName = folder;
        while(LevelManager.namedEntities.get(newImgName)!=null) {
            duplicateNum++;
            newImgName = folder + duplicateNum;
        }

        String name = folder.substring(folder.lastIndexOf("/")+1);

        ObjectMap prop = new ObjectMap();
        prop.put("type", "decorationImage");
        prop.put("name", newImgName);
        prop.put("position", "("+x+ "," +y+ "," +z+")");
        prop.put("rotation", "(0,0,0)");
        prop.put("scale", "("+config.scale+","+config.scale+","+config.scale+")");
        prop.put("texture", name);
        prop.put("attributes", "");
        prop.dump();

        // The bitmap is cached under the file name before the entity is built from the property
        // map.
        LevelManager.getInstance().bitmapCache.put(name, data);
        GameEntity decoration = LevelManager.getInstance().createDecorationImage(prop);

        decoration.create();

        //Add to spatial grid
        LevelManager.getInstance().spatialGrid.addToGrid(decoration);

        // Rotation is applied after creation, so the property map always says (0,0,0).
        decoration.rotation = config.rotation;

        for (int p = 0; p < decoration.cellID.length; p++) {

            try {
                LevelManager.getInstance().spatialGrid.cells[decoration.cellID[p]].entities =
                        GeometryUtils.growRectArray(
                                LevelManager.getInstance().spatialGrid.cells[decoration.cellID[p]].entities, 1);
                LevelManager.getInstance().spatialGrid.cells[decoration.cellID[p]].entities[
                        LevelManager.getInstance().spatialGrid.cells[decoration.cellID[p]].entities.length - 1] = decoration;

            } catch (Exception ex) {
                if (GameConfigManager.debugLogging)ex.printStackTrace();

            }
        }

        decoration.tintColor = config.tint;

        TransformSnapshot transformSnapshot = new TransformSnapshot(decoration);
        transformSnapshot.extraSuffix = ",type=decorationImage,texture="+name+",hashCode="+decoration.hashCode();
        transformSnapshot.pendingAction = folder;
        SceneEditor.entityInfos.put(decoration, transformSnapshot);

        return decoration;
    }

    /**
     * Returns null unless top-level debug is on, a LevelManager exists and the scene editor is
     * enabled.
     */
    public static GameEntity createDecoration(String folder, DecorationConfig config) {
        if(!DebugManager.topLevelDebug || LevelManager.getInstance() == null) return null;
        if(!SceneEditor.enabled) return null;

        // Backslashes are normalised so lastIndexOf("/") finds the parent directory on
        // Windows-style paths too.
        folder = folder.replace("\\", "/");
        int index = folder.lastIndexOf("/");
        String path = folder.substring(0, index);
        File[] allContents = new File(path).listFiles();

        //Determine Decoration Type
        String type = "default";
        // A .png path is an image. Otherwise the first directory file ending in .json or .skel
        // makes it an animation, and .xml makes it a VFX, which has no builder and returns null. A
        // directory with none of these stays "default" and also returns null.
        milestone1:
        if (folder.endsWith(".png")) {
            type = "decorationImage";
        } else {
            if (allContents != null) {
                for (File file : allContents) {
                    if(file.getAbsolutePath().endsWith(".json")) {
                        type = "decorationAnimation";
                        break milestone1;
                    } else if(file.getAbsolutePath().endsWith(".skel")) {
                        type = "decorationAnimation";
                        break milestone1;
                    } else if(file.getAbsolutePath().endsWith(".xml")) {
                        type = "decorationVFX";
                        break milestone1;
                    }
                }
            }
        }

        switch (type) {
            case "decorationAnimation": return createAnimationDecoration(folder, config);
            case "decorationImage": return createImageDecoration(folder, config);
            default: return null;
        }
    }

    /**
     * Lazy creation with no synchronisation.
     */
    public static DecorationManager getInstance() {
        if (instance == null) {
            instance = new DecorationManager();
        }
        return instance;
    }

    //Overrides
    @Override
    public void onCreate() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void renderSprites(PolygonSpriteBatch spriteBatch, float scale) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderHud(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void  onActivate(String activatorModule) {

        // Rebuilt first because onDeactivate leaves decorators null.
        initDecorators();

        //Load Decoration
        for(Object decorator : decorators.keys()) {
            ((DecorationGroup) decorators.get((String) decorator)).loadFolder("C:/Users/designer/Desktop/automated");
        }
    }

    @Override
    public void onDeactivate(String activatorModule) {
        // Each decorator is released before the map is dropped.
        for(Object decorator : decorators.keys()) {
            ((DecorationGroup) decorators.get((String) decorator)).release();
        }
        decorators=null;
    }

    /**
     * Parameter order is left, right, bottom, top.
     */
    public void setBounds(float left, float right, float bottom, float top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }

    /**
     * The key matches the decorator name that VerticalDecorator passes to loadDecorationGroups.
     * After release() clears the singleton, getInstance here creates a fresh VerticalDecorator.
     */
    public final void initDecorators() {
        decorators = new ObjectMap();
        decorators.put("Vertical Decorator", VerticalDecorator.getInstance());
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {

    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onAnalyticsEvent(int eventId, String message) {

    }

    @Override
    public void onMouseMove(int x, int y) {

    }

    @Override
    public void onMouseDown(int x, int y) {
        // The mouse x coordinate is passed as the event id; VerticalDecorator reacts only to 113
        // and 167.
        for(Object decorator : decorators.keys()) {
            ((DecorationGroup) decorators.get((String) decorator)).onEvent(x);
        }
    }

    @Override
    public void onMouseUp(int x, int y) {

    }

    @Override
    public void onCommand(int messageId, int arg1, String[] args) {

    }

}
