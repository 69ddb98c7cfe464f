/*
 * Abstract base for decorator strategies: subclasses supply release, loadFolder and onEvent, while
 * shared helpers here scan decoration folders and build configs. loadDecorationGroups returns a
 * map from each set's DecorationConfig to its list of file handles. spawnDecorations walks that
 * same map, consumes each config's points and returns the created entities keyed by name.
 * removeDecorations takes such a map and pulls the matching entities out of the level's static
 * entities.
 */
package decoration;

import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;

public abstract class DecorationGroup {

    public DecorationGroup() {

    }

    public abstract void release();

    public abstract void loadFolder(String filepath);

    public abstract void onEvent(int id);

    /**
     * Lists the entries of an internal folder, skipping any whose name contains "setting" in any
     * case; a missing folder gives an empty list.
     */
    public static ObjectList loadDecorationFiles(String filepath) {
        ObjectList items = new ObjectList();

        FileHandle folder = Gdx.files.internal(filepath);
        if(folder.exists()) {
            for (int i = 0; i < folder.list().length; i++) {
                FileHandle item  = folder.list()[i];

                //Setting Files are skipped
                if(item.name().toLowerCase().contains("setting")) {
                } else {
                    //Auxiliary Sprite Files (Foreground, LayerSplit etc)
                    if (item.child(item.name() + ".png").exists()) {
                        // A subfolder containing a PNG named after itself, e.g.
                        // "foreground/foreground.png", contributes the handle
                        // "foreground/foreground" instead of the folder itself.
                        items.add(item.child(item.name()));
                    }
                    else {
                        //Actual Sprites
                        items.add(item);
                    }

                }
            }
        }
        return items;
    }

    /**
     * Reads and parses the whole file and returns its "settings" child; JsonValue.get gives null
     * if that child is absent.
     */
    public static JsonValue readSettings(String filepath) {
        FileHandle fileHandle = Gdx.files.internal(filepath);
        String jsonString = fileHandle.readString();
        JsonReader jsonreader = new JsonReader();
        JsonValue json = jsonreader.parse(jsonString);
        return json.get("settings");
    }

    public static DecorationConfig createConfig(String path, JsonValue prop) {
        return new DecorationConfig(path, prop);
    }

    /**
     * For each entity in the map, scans staticEntities from the end so removeAt does not shift
     * entries not yet visited. Every static entity with an equal name is removed, flagged for
     * removal and moved far outside the level.
     */
    public void removeDecorations(ObjectMap decorations) {
        for(Object name : decorations.keys()) {
            GameEntity decor = (GameEntity) decorations.get((String) name);

            for(int j = LevelManager.getInstance().staticEntities.size()-1; j>=0; j--) {
                GameEntity decor2 = (GameEntity) LevelManager.getInstance().staticEntities.get(j);
                if (decor2.name.equals(decor.name)) {
                    LevelManager.getInstance().staticEntities.removeAt(j);
                    decor2.setRemove(true);
                    decor2.position.x = -999999;
                    decor2.position.y = -999999;

                }
            }
        }

    }

    /**
     * Keys are DecorationConfig objects and values are their file lists. Points are taken from the
     * end of each config's list, and each point is removed once used.
     */
    public ObjectMap spawnDecorations(ObjectMap decorators) {
        ObjectMap decorations = new ObjectMap();
        for(Object settings : decorators.keys()) {

                DecorationConfig config = (DecorationConfig) settings;

                for (int i = config.points.size() - 1; i >= 0; i--) {
                    ObjectList files = (ObjectList) decorators.get(config);

                    float number = config.attachGroupStart;
                    if(number>1) {
                        // With attachGroupStart above 1, the count per point is offset by
                        // randomIntInRange(-1, 1); a start of 1 or less is used as is.
                        number += PlatformService.randomIntInRange(-1, 1);
                    }

                    for (int j = 0; j < number; j++) {

                        Vector22 decorationPoint = null;
                        // removeAt(i) after each placement shrinks the list, so this bounds check
                        // keeps later passes of the j loop from reading past its end.
                        if (i < config.points.size() && i >= 0) {
                            decorationPoint = (Vector22) config.points.get(i);
                        }
                        if (decorationPoint != null) {

                            // config.position is shared state: createDecoration reads it for the
                            // entity's placement, and the z comes from drawOrder.
                            config.position = new Vector22(decorationPoint.x, decorationPoint.y, config.drawOrder);
                            // A random file from the set is chosen per placement, so the set's
                            // file list must not be empty.
                            GameEntity e = DecorationManager.createDecoration(((FileHandle) files.get(PlatformService.randomIntBelow(files.size()))).path(), config);
                            if (e != null) {
                                // createDecoration gives entities unique names, so map keys do not
                                // collide within a level.
                                decorations.put(e.name, e);
                            }
                            config.points.removeAt(i);
                        }

                    }
                }
        }
        return decorations;
    }

    /**
     * Each subfolder of folder is one decoration set and must contain settings.json. The set's
     * config becomes the map key and its file list the value.
     */
    public ObjectMap loadDecorationGroups(String path, String folder) {
        ObjectMap groups = new ObjectMap();
        // new FileHandle(String) resolves folder as an absolute path, whereas loadDecorationFiles
        // and readSettings use internal handles on the child paths.
        FileHandle decorationFolders = new FileHandle(folder);

        if(decorationFolders.exists()) {
            //For each set, eg. env_trees_desk etc
            for (int i = 0; i < decorationFolders.list().length; i++) {

                //Read in the setting json of each set -> "env_trees_desk"
                FileHandle folderFileHandle = decorationFolders.list()[i];
                JsonValue decorationSettings = readSettings(folderFileHandle.path()+"/settings.json");

                //Load the files contained in the set
                ObjectList files = loadDecorationFiles(folderFileHandle.path());

                //Load config into config class
                DecorationConfig config = createConfig(path, decorationSettings);

                //Add to list
                groups.put(config, files);
            }
        }

        return groups;
    }

}
