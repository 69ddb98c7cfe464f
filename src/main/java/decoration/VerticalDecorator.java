/*
 * The one concrete decorator, a lazily created singleton that DecorationManager registers.
 * loadFolder fills decorationGroups from the "pathDeco" subfolder. onEvent 113 regenerates
 * decorations, and 167 removes those spawned last. savedDecorations is static, so the spawned set
 * outlives release() and a new instance, and the next regenerate or 167 event can still remove it.
 */
package decoration;

import app.core.ObjectList;
import app.core.ObjectMap;
import app.debug.SceneEditor;

import collision.Collider2;

import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;

/**
 * Decorator that generates points along colliders, from which
 * decorations are placed.
 */
public class VerticalDecorator extends DecorationGroup {

    //Singleton Instance
    public static VerticalDecorator instance;

    //Contains all decorationTypes & files
    public ObjectMap decorationGroups = new ObjectMap();

    //Decorations
    public ObjectList decorations = new ObjectList();
    /**
     * Entities from the last spawn, keyed by name; static so it survives instance replacement.
     */
    public static ObjectMap savedDecorations = new ObjectMap();

    public static VerticalDecorator getInstance() {
        if (instance == null) {
            instance = new VerticalDecorator();
        }
        return instance;
    }

    public VerticalDecorator() {
    }

    /**
     * Only the singleton reference is cleared; this object's groups remain on it.
     */
    public void release() {
        instance = null;
    }

    public void loadFolder(String folder) {

        decorationGroups = loadDecorationGroups("Vertical Decorator",folder+"/pathDeco");

    }

    public void onEvent(int id) {
        // Exceptions from regeneration, such as a collider name without "_collider", are only
        // logged.
        if(id==113){
            try {
                updateDecorations();
            }
            catch (Exception ex) {
                if(GameConfigManager.debugLogging)ex.printStackTrace();
            }
        }
        if(id==167){
            removeDecorations(savedDecorations);
            savedDecorations = new ObjectMap();
        }
    }

    /**
     * With entities selected in the editor, only edge points are recomputed and trimmed to the
     * bounds, and nothing is spawned or removed. Otherwise previous decorations are removed,
     * column points are regenerated and new entities spawned, replacing any edge points.
     */
    public final void updateDecorations() {
        ObjectList colliders = null;

        if(SceneEditor.getInstance().selectedEntities.size()>0) {
            colliders = collectLevelColliders();

            for(int g=0; g<decorationGroups.keys().length; g++) {
                DecorationConfig config = (DecorationConfig) decorationGroups.keys()[g];
                config.placeAlongEdges(colliders);

                //Remove points outside the bounds
                removeOutsideBounds(config.points);

            }
            System.out.println();
            return;
        }


        //Remove existing 1st
        if(savedDecorations.size()>0) {
            removeDecorations(savedDecorations);
            savedDecorations = new ObjectMap();
        }

        colliders = collectLevelColliders();

        for(int g=0; g<decorationGroups.keys().length; g++) {
            DecorationConfig config = (DecorationConfig) decorationGroups.keys()[g];

            config.fillColumnsBelow(colliders);
        }

        //Respawn decorations
        savedDecorations = spawnDecorations(decorationGroups);

    }

    /**
     * Filters the list in place, from the end so removeAt does not skip entries. Each comparison
     * accepts either ordering of the converted corners, so the test holds even if the conversion
     * flips an axis.
     */
    public final ObjectList removeOutsideBounds(ObjectList points) {
        float x1 = GeometryUtils.toWorldX(DecorationManager.getInstance().left);
        float y1 = GeometryUtils.toWorldY(DecorationManager.getInstance().bottom);
        float x2 = GeometryUtils.toWorldX(DecorationManager.getInstance().right);
        float y2 = GeometryUtils.toWorldY(DecorationManager.getInstance().top);

        for(int i=points.size()-1; i>=0; i--) {
            Vector22 point = (Vector22) points.get(i);
            if(!((point.x >= x1 && point.x <= x2 || point.x >= x2 && point.x <= x1) &&
                    (point.y >= y1 && point.y <= y2 || point.y >= y2 && point.y <= y1))) {
                points.removeAt(i);
            } else {
                System.out.println();
            }

        }

        return points;
    }

    /**
     * Copies references from the level's collision polygons into a new list; the collider objects
     * themselves are shared.
     */
    public ObjectList collectLevelColliders() {
        ObjectList colliders = new ObjectList();

        //Scenary
        ObjectList polys = LevelManager.getInstance().collisionPolys;

        for(int p=0; p<polys.size(); p++) {
            //Add original collider
            colliders.add((Collider2) polys.get(p));

        }

        return colliders;
    }

}
