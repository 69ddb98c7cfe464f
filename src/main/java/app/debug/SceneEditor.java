/*
 * Implements an in-game scene editor that runs as a debug module. Key and mouse callbacks switch a
 * string mode between SELECT, GRAB, ROTATE and SCALE, and the per-frame updateLogic applies cursor
 * movement to the selected entities, or to the selected keyframes while a cinematic timeline is
 * open. renderSprites and renderHud draw icons, gizmos, bounding boxes and timeline rows from the
 * same shared fields, so the selection, mode, axis locks and drag start points must stay
 * consistent across input, update and drawing. Each touched entity gets a TransformSnapshot in the
 * static entityInfos map, which drives reverting, the red "modified" icon and exportDelta;
 * exportDelta writes changed entities and moved keyframes to a text delta file and copies the
 * source assets of newly created entities. createEntityFromFiles builds image, Spine animation or
 * timeline-effect decorations from dropped files, places them at the cursor, inserts them into the
 * level's spatial grid and records their source path.
 */
package app.debug;

import camera.CameraController;

import app.core.PlatformService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.Bitmap;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.SoundPlayer;
import app.core.TextResourceLoader;
import app.entities.ContainerEntity;
import app.entities.MovingPlatform;
import app.entities.SpinningEntity;
import app.entities.SpineEntity;
import app.entities.SpineLoader;
import app.screens.ScreenSettings;
import decoration.DecorationManager;
import cinematic.Cinematic;
import cinematic.CinematicKeyFrame;
import cinematic.CinematicManager;
import cinematic.CinematicSequence;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Used as a single shared instance obtained through getInstance. Most callbacks return at once
 * unless the static enabled flag is set, so the module draws and reacts to nothing until F2
 * toggles it on.
 */
public class SceneEditor extends DebugModule {
    /**
     * Checked first by nearly every callback and by the static entry points; only toggleEditor
     * changes it.
     */
    public static boolean enabled = false;

    /**
     * Set lazily by getInstance.
     */
    public static SceneEditor instance;
    /**
     * Maps each edited, selected or newly created entity to its TransformSnapshot. Entries are
     * added on first selection, on creation or duplication, and by editAttributes. removeEntity
     * drops entries, and exportDelta walks every remaining key, so an entity missing here is
     * neither reverted nor exported.
     */
    public static ObjectMap entityInfos = new ObjectMap();
    public Bitmap diamondIcon = new Bitmap("/donotdelete/anim_diamond.png");
    public Bitmap timelineIcon = new Bitmap("/donotdelete/anim_timeline.png");
    /**
     * Per cinematic, a map from an index string "actor,timeline,keyframe" (for example "0,2,5") to
     * the selected CinematicKeyFrame. editCinematic creates the inner map before any code reads it
     * with a cast.
     */
    public ObjectMap cinematicSelections = new ObjectMap();
    /**
     * Uses the same key scheme as cinematicSelections, but holds keyframes whose time was changed
     * by dragging. These keyframes are drawn red and are written out by exportDelta; the maps
     * persist after the cinematic is closed.
     */
    public ObjectMap cinematicKeyframesCopy = new ObjectMap();
    /**
     * Non-null while a cinematic timeline is open. This switches rendering, click picking, box
     * selection and GRAB from entities to keyframes, and hides the HUD text.
     */
    public Cinematic activeCinematic;
    public Bitmap cinematicIcon = new Bitmap("/donotdelete/cinematic_icon.png");
    public Bitmap entityIcon = new Bitmap("/donotdelete/entity_icon.png");
    /**
     * Second coordinate of the drag start point described at dragStartX.
     */
    public float dragStartY;
    public boolean showHelp;
    /**
     * Time of the last key press recorded in onMouseDown, or -1 after onMouseUp.
     */
    public long clickTime = -1;
    /**
     * True from pressing B until the box selection is completed by a drag or by Enter.
     */
    public boolean selecting = false;
    /**
     * World-space cursor position stored on a Shift release, used as the anchor for camera
     * panning. A value of -1 means no anchor, and every drag resets it to -1.
     */
    public float lastMouseX = -1;
    public float lastMouseY = -1;
    public int snapStep = 1;
    /**
     * World-space cursor position of the previous frame in GRAB and ROTATE, the fixed start point
     * in SCALE, and the first box corner during box selection. A value of -1 marks a box whose
     * first corner has not been placed yet.
     */
    public float dragStartX;
    public JColorChooser colorChooser;
    public JFrame findFrame;
    /**
     * Order matters: the last entry is named on the HUD and used by Alt+E and the period key, and
     * the first entry is used to start ROTATE.
     */
    public ObjectList selectedEntities = new ObjectList();
    public Bitmap moveGizmo = new Bitmap("/donotdelete/gizmo_move.png");
    public Bitmap rotateGizmo = new Bitmap("/donotdelete/gizmo_rotate.png");
    public Bitmap scaleGizmo = new Bitmap("/donotdelete/gizmo_scale.png");
    /**
     * Empty until the editor is first enabled, then one of "SELECT", "GRAB", "ROTATE" or "SCALE".
     * It is static and compared with equals and string switches throughout.
     */
    public static String mode;
    /**
     * Axis constraints. lockX keeps a drag on the x axis, lockY keeps it on the y axis, and lockZ
     * turns vertical drag into depth. The key handlers set at most one of them, and any release or
     * Enter clears all three.
     */
    public boolean lockX, lockY, lockZ;
    /**
     * Key code of the last press that passed the -99 check in onMouseDown.
     */
    public int lastKeyCode;
    /**
     * Host window for the right-click menu; showContextMenu moves it so the menu opens under the
     * cursor.
     */
    public JFrame popupFrame;
    public JPopupMenu popupMenu;

    /**
     * Builds the right-click menu once. The instance is normally created through getInstance, so a
     * single menu exists.
     */
    public SceneEditor() {
        // Mode starts empty; toggleEditor sets SELECT when the editor is enabled.
        mode = "";

        ActionListener menuListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        };

        // A JPopupMenu needs a parent component to be shown against, so a frame is created only to
        // host it.
        popupFrame = new JFrame("Right click menu");
        popupMenu = new JPopupMenu("Menu");
        JMenuItem color_tint = new JMenuItem("Color Tint (D)");
        popupMenu.add(color_tint);
        color_tint.addActionListener(menuListener);

        JMenuItem duplicate = new JMenuItem("Duplicate (Shift+D)");
        popupMenu.add(duplicate);
        duplicate.addActionListener(menuListener);

        JMenuItem properties = new JMenuItem("Properties (P)");
        popupMenu.add(properties);
        properties.addActionListener(menuListener);

        JMenuItem del = new JMenuItem("Delete (X)");
        popupMenu.add(del);
        del.addActionListener(menuListener);

        JMenuItem save = new JMenuItem("Save (Ctrl+S)");
        popupMenu.add(save);
        save.addActionListener(menuListener);

        JMenuItem load = new JMenuItem("Revert (Ctrl+Z)");
        popupMenu.add(load);
        load.addActionListener(menuListener);

        JMenuItem animate = new JMenuItem("Animate");
        popupMenu.add(animate);
        animate.addActionListener(menuListener);

        JMenuItem find = new JMenuItem("Find (Ctrl+F)");
        popupMenu.add(find);
        find.addActionListener(menuListener);

        popupFrame.add(popupMenu);
        // With a null layout the frame does no automatic sizing around the menu.
        popupFrame.setLayout(null);

        popupMenu.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {

            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {

            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent arg0) {

            }
        });

    }

    /**
     * Derives depth-based parallax from position.z. Outside a dead zone of 20 units on either side
     * of zero, the value is -z/1000; inside it the value is 0. Container and Spine entities store
     * it as parallaxFactor, while moving and spinning platforms store it as moveSpeed. Example: z
     * = -300 gives 0.3, and z = 15 gives 0. Call it after every depth change so that
     * getEntityScreenPos and the drawn icons match the new z.
     */
    public static void updateSpeedFromDepth(GameEntity entityWithParallaxOrMoveSpeed) {
        if (entityWithParallaxOrMoveSpeed instanceof ContainerEntity) {
            ContainerEntity containerEntity = (ContainerEntity) entityWithParallaxOrMoveSpeed;
            // Callers clamp z to ±1000 before calling, so the derived factor stays within -1..1.
            if (Math.abs(entityWithParallaxOrMoveSpeed.position.z) > 20) {
                containerEntity.parallaxFactor = -entityWithParallaxOrMoveSpeed.position.z / 1000;
            } else {
                containerEntity.parallaxFactor = 0;
            }
        } else if (entityWithParallaxOrMoveSpeed instanceof MovingPlatform || entityWithParallaxOrMoveSpeed instanceof SpinningEntity) {
            MovingPlatform movingPlatform = (MovingPlatform) entityWithParallaxOrMoveSpeed;
            if (Math.abs(entityWithParallaxOrMoveSpeed.position.z) > 20) {
                movingPlatform.moveSpeed = -entityWithParallaxOrMoveSpeed.position.z / 1000;
            } else {
                movingPlatform.moveSpeed = 0;
            }
        } else if (entityWithParallaxOrMoveSpeed instanceof SpineEntity) {
            SpineEntity spineEntity = (SpineEntity) entityWithParallaxOrMoveSpeed;
            if (Math.abs(entityWithParallaxOrMoveSpeed.position.z) > 20) {
                spineEntity.parallaxFactor = -entityWithParallaxOrMoveSpeed.position.z / 1000;
            } else {
                spineEntity.parallaxFactor = 0;
            }
        }
    }

    /**
     * Shows a list dialog and returns the chosen strings. It returns null when the dialog is
     * cancelled or the cross-thread wait fails. Swing dialogs must run on the event dispatch
     * thread, so a call from any other thread wraps the work in a SelectTask. That task runs via
     * invokeAndWait, re-enters this method on the dispatch thread, and blocks the caller until the
     * user answers.
     */
    public static String[] selectItems(String[] items) {
        String[] result = null;
        if (EventQueue.isDispatchThread()) {
            JPanel myPanel = new JPanel();
            myPanel.add(new JLabel("Select"));

            JList list = new JList(items);
            // Single-interval mode allows one contiguous range to be selected, but every caller
            // reads only the first entry. Pressing OK with nothing selected returns an empty
            // array, not null.
            list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            myPanel.add(new JScrollPane(list));

            int res = JOptionPane.showConfirmDialog(null, myPanel,
                    "Select Animation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (res == JOptionPane.OK_OPTION) {
                // getSelectedValuesList keeps list order, so result[0] is the topmost selected
                // item.
                result = new String[list.getSelectedValuesList().size()];
                for (int t = 0; t < result.length; t++) {
                    result[t] = (String) list.getSelectedValuesList().get(t);
                }
            }
        } else {
            // The task's result field carries the answer back; it is read only after invokeAndWait
            // has returned.
            SelectTask task = new SelectTask(items);
            try {
                SwingUtilities.invokeAndWait(task);
                result = task.getResult();
            } catch (InterruptedException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Copies source to dest through a 1 KB buffer. Exceptions are not rethrown: the handler only
     * closes whichever streams were opened, printing any error raised while closing.
     */
    public static void copyFile(File source, File dest) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream, and returns 0 only for a zero-length buffer, so
            // the loop ends exactly when the input is exhausted.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
            // Closing the output flushes the last chunk written to the file.
            input.close();
            output.close();
        } catch (Exception e) {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e_1) {
                e_1.printStackTrace();
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e_1) {
                e_1.printStackTrace();
            }
        }
    }

    /**
     * Mirrors a file or a whole directory tree. A directory is created with mkdirs and each child
     * is copied by recursion; a plain file goes to copyFile. Example: copying folder "tree" that
     * holds "skin/a.png" to "out/tree" produces "out/tree/skin/a.png".
     */
    public static void copyFolder(File sourceFolder, File destinationFolder) {
        System.out.println("Copy folder " + sourceFolder.getAbsolutePath() + " to " + destinationFolder.getAbsolutePath());
        // Check if sourceFolder is a directory or file
        // If sourceFolder is file; then copy the file directly to new location
        if (sourceFolder.isDirectory()) {
            // Verify if destinationFolder is already present; If not then create it
            if (!destinationFolder.exists()) {
                // mkdirs also creates any missing parent folders of the destination.
                destinationFolder.mkdirs();
            }

            // Get all files from source directory
            String files[] = sourceFolder.list();

            // Iterate over all files and copy them to destinationFolder one by one
            for (String file : files) {
                File srcFile = new File(sourceFolder, file);
                File destFile = new File(destinationFolder, file);

                // Recursive function call
                copyFolder(srcFile, destFile);
            }
        } else {
            copyFile(sourceFolder, destinationFolder);
        }
    }

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static SceneEditor getInstance() {
        if (instance == null) {
            instance = new SceneEditor();
        }
        return instance;
    }

    /**
     * Builds a new decoration from the first dropped path and places it under the cursor. A .png
     * starts as an image and anything else as "default". Scanning the file's folder then overrides
     * this: the first entry ending in .json or .skel makes it a Spine animation, and the first
     * .xml makes it a timeline effect. Returns null when debug mode or the editor is off, no level
     * is loaded, the type is unknown or loading fails.
     */
    public static GameEntity createEntityFromFiles(String[] files) {
        // A loaded level is required because LevelManager builds the entity and owns the spatial
        // grid that it is inserted into.
        if (debug.Debug.debugMode && LevelManager.getInstance() != null) {
            if (!enabled) return null;
            String entityType = "";

            // Backslashes are normalised so that lastIndexOf("/") also works for Windows paths.
            // Example: "C:\art\tree\a.png" gives the folder "C:/art/tree" and folderName "tree".
            String fileName = files[0].replace("\\", "/");
            String fldr = fileName.substring(0, fileName.lastIndexOf("/"));
            String folderName = fldr.substring(fldr.lastIndexOf("/") + 1);

            File direc = new File(fldr);
            // The listing of the dropped file's own folder decides the type below. The file itself
            // only matters when the folder holds no skeleton or XML data.
            File[] files2 = direc.listFiles();

            if (fileName.endsWith(".png")) {
                entityType = "decorationImage";
            } else {
                entityType = "default";
            }

            // The scan stops at the first matching entry in listing order. A folder holding both a
            // .json and an .xml becomes whichever is listed first, and a .png dropped into a Spine
            // folder becomes an animation rather than an image.
            for (int t = 0; t < files2.length; t++) {
                if (files2[t].getAbsolutePath().endsWith(".json") || files2[t].getAbsolutePath().endsWith(".skel")) {
                    entityType = "decorationAnimation";
                    break;
                } else if (files2[t].getAbsolutePath().endsWith(".xml")) {
                    entityType = "decorationVFX";
                    break;
                }
            }

            switch (entityType) {
                case "decorationVFX": {
                    String effectName = new File(fileName).getName();
                    // loadingDecoration is raised while the effect is built. Its previous value is
                    // restored on both the success path and the error path.
                    boolean loadingDecoration1 = GameConfigManager.loadingDecoration;
                    GameConfigManager.loadingDecoration = true;
                    GameEntity vfx = null;
                    String animationName;

                    try {
                        Document doc = null;
                        String xmlString = "";

                        // The parser is configured to reject external general and parameter
                        // entities and to leave entity references unexpanded before data.xml is
                        // read.
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        factory.setExpandEntityReferences(false);
                        DocumentBuilder builder;

                        try {
                            // The effect list always comes from data.xml in the dropped file's
                            // folder, not from the dropped file itself.
                            String myFile = fldr + "/data.xml";
                            xmlString = TextResourceLoader.readText(myFile);
                            InputStream ips = new StringBufferInputStream(xmlString);
                            builder = factory.newDocumentBuilder();
                            doc = builder.parse(ips);
                        } catch (Exception e1) {
                            if (GameConfigManager.debugLogging) {
                                e1.printStackTrace();
                            }
                        }

                        // Each EFFECT element becomes one choice, prefixed with the NAME of the
                        // first FOLDER element. Example: FOLDER "fx" and EFFECT "spark" give the
                        // choice "fx/spark".
                        NodeList nList = doc.getElementsByTagName("EFFECT");
                        NodeList nListFldr = doc.getElementsByTagName("FOLDER");
                        String[] items = new String[nList.getLength()];
                        for (int t = 0; t < nList.getLength(); t++) {
                            Node node = nList.item(t);
                            Element element = (Element) node;
                            String name = element.getAttribute("NAME");
                            Element elementFldr = (Element) nListFldr.item(0);
                            String nameFolder = elementFldr.getAttribute("NAME");
                            items[t] = nameFolder + "/" + name;
                        }

                        // The first chosen entry becomes the effect to play. If the dialog is
                        // cancelled, reading result[0] throws, and the catch block below shows the
                        // load message and returns null.
                        String[] result = selectItems(items);
                        animationName = result[0];

                        // The mouse position is unprojected through the world viewport and then
                        // converted with toWorldX/toWorldY, so the new entity appears under the
                        // cursor.
                        Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                        mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
                        float x = GeometryUtils.toWorldX(mousePos.x);
                        float y = GeometryUtils.toWorldY(mousePos.y);

                        // A counter is appended until the name is free in namedEntities. If
                        // "spark" and "spark1" already exist, the new entity is named "spark2".
                        String nm = effectName;
                        int counter = 0;
                        while (LevelManager.namedEntities.get(nm) != null) {
                            counter++;
                            nm = effectName + counter;
                        }

                        ObjectMap props = new ObjectMap();
                        props.put("type", "decorationAnimation");
                        props.put("name", nm);
                        props.put("position", "(" + x + "," + y + ",0)");
                        props.put("rotation", "(0,0,0)");
                        props.put("scale", "(1,1,1)");
                        props.put("texture", fldr);
                        // The attribute string marks the decoration as a timeline effect and names
                        // the animation chosen above.
                        props.put("attributes", "animToSet=" + animationName + ";" + "isTimelineFX=" + true);
                        props.dump();
                        MapObjectData info = new MapObjectData();
                        // The property map is turned into map data through the sprite attachment
                        // loader before the timeline effect is created from it.
                        info.loadSpriteAttachment(LevelManager.getInstance(), props);
                        vfx = LevelManager.getInstance().createDecorationTimelineFX(info);
                        vfx.create();

                        // addToGrid fills cellID. Each listed cell then has its entities and
                        // updatables arrays grown by one, with the new entity written into the
                        // last slot, so the entity is drawn and updated from every cell it covers.
                        LevelManager.getInstance().spatialGrid.addToGrid(vfx);

                        for (int t = 0; t < vfx.cellID.length; t++) {
                            LevelManager.getInstance().spatialGrid.cells[vfx.cellID[t]].entities = GeometryUtils.growRectArray(LevelManager.getInstance().spatialGrid.cells[vfx.cellID[t]].entities, 1);
                            LevelManager.getInstance().spatialGrid.cells[vfx.cellID[t]].updatables = GeometryUtils.growRectArray(LevelManager.getInstance().spatialGrid.cells[vfx.cellID[t]].updatables, 1);
                            LevelManager.getInstance().spatialGrid.cells[vfx.cellID[t]].entities[LevelManager.getInstance().spatialGrid.cells[vfx.cellID[t]].entities.length - 1] = vfx;
                            LevelManager.getInstance().spatialGrid.cells[vfx.cellID[t]].updatables[LevelManager.getInstance().spatialGrid.cells[vfx.cellID[t]].updatables.length - 1] = vfx;
                        }
                    } catch (Exception e) {
                        if (GameConfigManager.debugLogging) {
                            e.printStackTrace();
                        }
                        // The error path restores loadingDecoration before returning, just like
                        // the success path.
                        JOptionPane.showMessageDialog(null, "decorationVFX could not be loaded. Look in console...");
                        GameConfigManager.loadingDecoration = loadingDecoration1;
                        return null;
                    }

                    // extraSuffix records the creation parameters, and pendingAction records the
                    // source folder. exportDelta uses pendingAction to copy assets,
                    // duplicateEntity uses it to rebuild the entity, and removeEntity treats it as
                    // marking an entity created in this session.
                    TransformSnapshot trInfoTimeline = new TransformSnapshot(vfx);
                    trInfoTimeline.extraSuffix = ",type=" + "decorationAnimation" + ",texture=" + folderName + ",animToSet=" + animationName + ",ref=" + effectName + ",hashCode=" + vfx.hashCode();
                    trInfoTimeline.pendingAction = fldr;
                    entityInfos.put(vfx, trInfoTimeline);

                    // Appending after the put still affects the stored entry, because the map
                    // holds a reference to the same snapshot object.
                    trInfoTimeline.extraSuffix += ",isTimelineFX=" + true;
                    GameConfigManager.loadingDecoration = loadingDecoration1;
                    return vfx;

                }
                case "decorationAnimation": {
                    // If several .json or .skel files exist, the last one in listing order wins.
                    // folderORonlyJson ends up as the name of the last entry whose path inside the
                    // folder lacks "skeleton"; it becomes the entity's base name and its ref.
                    String jsonOrSkelFile = null;
                    String folderORonlyJson = null;
                    for (int t = 0; t < files2.length; t++) {
                        if (files2[t].getAbsolutePath().endsWith(".json")) {
                            jsonOrSkelFile = files2[t].getAbsolutePath();
                        } else if (files2[t].getAbsolutePath().endsWith(".skel")) {
                            jsonOrSkelFile = files2[t].getAbsolutePath();
                        }

                        if (!files2[t].getAbsolutePath().replace("\\", "/").replace(fldr, "").contains("skeleton")) {
                            folderORonlyJson = files2[t].getName();
                        }
                    }

                    SpineLoader sl = null;
                    try {
                        // The third argument is true for JSON skeleton data and false for binary
                        // .skel. A load exception shows a message and returns null, before any
                        // entity is created.
                        sl = new SpineLoader(fldr, 1, jsonOrSkelFile.endsWith(".json"));
                    } catch (Exception e1) {
                        if (GameConfigManager.debugLogging) {
                            e1.printStackTrace();
                        }
                        JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
                        return null;
                    }
                    // This SpineAnimation is built only to read the animation names from the
                    // skeleton data for the selection list.
                    SpineAnimation sa = new SpineAnimation(null, sl);
                    Array<Animation> animations = sa.renderer.skeleton.getData().getAnimations();
                    String[] items = new String[animations.size];
                    for (int t = 0; t < items.length; t++) {
                        items[t] = animations.get(t).getName();
                    }
                    String[] result = selectItems(items);
                    // Unlike the effect branch, a cancelled dialog or an empty choice returns null
                    // directly.
                    if (result == null || result.length == 0) return null;
                    String animationName = result[0];

                    Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
                    float x = GeometryUtils.toWorldX(mousePos.x);
                    float y = GeometryUtils.toWorldY(mousePos.y);
                    // The same counter scheme as above, based on folderORonlyJson.
                    String nm = folderORonlyJson;
                    int counter = 0;
                    while (LevelManager.namedEntities.get(nm) != null) {
                        counter++;
                        nm = folderORonlyJson + counter;
                    }

                    ObjectMap props = new ObjectMap();
                    props.put("type", "decorationAnimation");
                    props.put("name", nm);
                    props.put("position", "(" + x + "," + y + ",0)");
                    props.put("rotation", "(0,0,0)");
                    props.put("scale", "(1,1,1)");
                    props.put("texture", folderName);
                    props.put("attributes", "animToSet=" + animationName);
                    props.dump();

                    // The loader is cached under folderName, which is also the "texture" property,
                    // so createDecorationAnimation can look up the loaded skeleton through that
                    // key.
                    LevelManager.getInstance().imageCache.put(folderName, sl);
                    GameEntity entity = LevelManager.getInstance().createDecorationAnimation(props);
                    entity.create();

                    // Grid insertion matches the effect branch: the entity is added to both the
                    // entities and the updatables of each cell.
                    LevelManager.getInstance().spatialGrid.addToGrid(entity);

                    for (int t = 0; t < entity.cellID.length; t++) {
                        LevelManager.getInstance().spatialGrid.cells[entity.cellID[t]].entities = GeometryUtils.growRectArray(LevelManager.getInstance().spatialGrid.cells[entity.cellID[t]].entities, 1);
                        LevelManager.getInstance().spatialGrid.cells[entity.cellID[t]].updatables = GeometryUtils.growRectArray(LevelManager.getInstance().spatialGrid.cells[entity.cellID[t]].updatables, 1);
                        LevelManager.getInstance().spatialGrid.cells[entity.cellID[t]].entities[LevelManager.getInstance().spatialGrid.cells[entity.cellID[t]].entities.length - 1] = entity;
                        LevelManager.getInstance().spatialGrid.cells[entity.cellID[t]].updatables[LevelManager.getInstance().spatialGrid.cells[entity.cellID[t]].updatables.length - 1] = entity;
                    }
                    // pendingAction is the folder path, without a trailing slash. exportDelta
                    // copies the whole folder and names the copy after its last segment.
                    TransformSnapshot trInfo = new TransformSnapshot(entity);
                    trInfo.extraSuffix = ",type=" + "decorationAnimation" + ",texture=" + folderName + ",animToSet=" + animationName + ",ref=" + folderORonlyJson + ",hashCode=" + entity.hashCode();
                    trInfo.pendingAction = fldr;
                    entityInfos.put(entity, trInfo);
                    return entity;
                }
                case "decorationImage": {
                    // Image drops skip the folder scan result and always use the dropped file
                    // itself.
                    Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
                    float x = GeometryUtils.toWorldX(mousePos.x);
                    float y = GeometryUtils.toWorldY(mousePos.y);
                    // Here the full normalised path is the base name, so dropping the same file
                    // twice gives the path followed by "1".
                    String nm = fileName;
                    int counter = 0;
                    while (LevelManager.namedEntities.get(nm) != null) {
                        counter++;
                        nm = fileName + counter;
                    }

                    // Only the file name is used as the texture property and as the bitmapCache
                    // key, so two images with the same name in different folders share one cache
                    // key.
                    String justName = fileName.substring(fileName.lastIndexOf("/") + 1);

                    ObjectMap props = new ObjectMap();
                    props.put("type", "decorationImage");
                    props.put("name", nm);
                    props.put("position", "(" + x + "," + y + ",0)");
                    props.put("rotation", "(0,0,0)");
                    props.put("scale", "(1,1,1)");
                    props.put("texture", justName);
                    props.dump();
                    // The bitmap is cached before createDecorationImage runs, so the texture name
                    // can be found when the entity is built.
                    LevelManager.getInstance().bitmapCache.put(justName, new Bitmap(fileName));
                    GameEntity entity = LevelManager.getInstance().createDecorationImage(props);
                    entity.create();

                    LevelManager.getInstance().spatialGrid.addToGrid(entity);

                    // Images are added only to each cell's entities array, not to updatables,
                    // unlike the animation and effect branches.
                    for (int t = 0; t < entity.cellID.length; t++) {
                        LevelManager.getInstance().spatialGrid.cells[entity.cellID[t]].entities = GeometryUtils.growRectArray(LevelManager.getInstance().spatialGrid.cells[entity.cellID[t]].entities, 1);
                        LevelManager.getInstance().spatialGrid.cells[entity.cellID[t]].entities[LevelManager.getInstance().spatialGrid.cells[entity.cellID[t]].entities.length - 1] = entity;
                    }
                    TransformSnapshot trInfo = new TransformSnapshot(entity);
                    trInfo.extraSuffix = ",type=" + "decorationImage" + ",texture=" + justName + ",hashCode=" + entity.hashCode();
                    // pendingAction holds the .png path itself. duplicateEntity checks that suffix
                    // to pass the path straight back to this method.
                    trInfo.pendingAction = fileName;
                    entityInfos.put(entity, trInfo);
                    return entity;
                }
                default:
                    // Reached when a non-.png file is dropped into a folder with no .json, .skel
                    // or .xml entries.
                    PlatformService.showOkMessage("Unknown", "Unknown entity type");
                    break;
            }
        }
        return null;
    }

    /**
     * Multiplies the current camera scale by (100 - 5 × amount) / 100. An amount of 1 gives ×0.95,
     * and -2 gives ×1.10. Ignored while the editor is disabled.
     */
    public static void adjustZoom(float amount) {
        if (!enabled) return;
        GameManager.s_cameraManager.setZoom(GameManager.s_cameraManager.getScale() * ((100 - 5 * amount) / 100));
    }

    /**
     * Flips enabled and the on-screen controls flag together. Enabling also resets mode to SELECT;
     * disabling leaves the mode and the selection as they are.
     */
    public static void toggleEditor() {
        if (enabled) {
            enabled = false;
            ScreenSettings.showControls = false;
        } else {
            enabled = true;
            ScreenSettings.showControls = true;
            mode = "SELECT";
        }
        DebugManager.log("show controls");
    }

    @Override
    public void onCreate() {
    }

    /**
     * Places the host frame 9999 units up and left of the mouse and shows the menu 9999 units
     * inside it, so the menu's net position is the mouse coordinate.
     */
    public final void showContextMenu() {
        popupFrame.setLocation(Gdx.input.getX() - 9999, Gdx.input.getY() - 9999);
        popupFrame.setVisible(true);
        popupMenu.show(popupFrame, 9999, 9999);
    }

    /**
     * Opens one non-modal color dialog per selected entity, each seeded with that entity's current
     * tint. Because colorChooser is reassigned in the loop, the field keeps only the chooser for
     * the last entity, and only that one is hidden by the next call.
     */
    public final void openColorTintDialog() {
        for (int i = 0; i < selectedEntities.size(); i++) {
            GameEntity entity = (GameEntity) selectedEntities.get(i);
            if (colorChooser != null) {
                if (colorChooser.isShowing()) {
                    colorChooser.setVisible(false);
                }
            }
            // The entity's tint components are passed directly to java.awt.Color, so they must lie
            // in the range that the chosen Color constructor accepts.
            colorChooser = new JColorChooser(new java.awt.Color(entity.tintColor.r, entity.tintColor.g, entity.tintColor.b, entity.tintColor.a));
            for (AbstractColorChooserPanel panel : colorChooser.getChooserPanels()) {
                // Panels are matched by display name, so every panel other than HSL and RGB is
                // removed. Iterating is fine because getChooserPanels returns an array.
                if (!panel.getDisplayName().equals("HSL") && !panel.getDisplayName().equals("RGB")) {
                    colorChooser.removeChooserPanel(panel);
                }
            }
            final JDialog dialog = new JOptionPane(colorChooser, JOptionPane.WARNING_MESSAGE).createDialog(null, "Color Tint: " + entity.name);
            // A non-modal dialog lets the game loop keep running while the dialog is open.
            dialog.setModal(false);
            dialog.setVisible(true);
            colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                }
            });
        }
    }

    /**
     * Draws the editor overlay in world units shifted by cameraPosition. With a cinematic open, it
     * draws only that cinematic's timeline view; otherwise it draws entity icons, gizmos, names
     * and lock guides. In both cases the box-select guide is drawn last.
     */
    @Override
    public void renderSprites(PolygonSpriteBatch spriteBatch, float a) {
        if (!enabled) return;
        if (LevelManager.getInstance() == null) return;
        Vector22 cameraPos = LevelManager.getInstance().cameraPosition;

        // The timeline layout used here is repeated exactly in finishBoxSelect and
        // selectKeyframes. Rows advance by fontHeight × 0.5 + 10 per actor header and per
        // timeline, plus 50 after each actor, and keyframes sit at xInPixels + 75 + time. All
        // three methods must change together, or clicks stop matching the drawn diamonds.
        if (activeCinematic != null) {
            // A black rectangle at alpha 150 of 255 dims the whole scene behind the timeline.
            Bitmap.drawRect(spriteBatch, -9999, -9999, 99999, 99999, 0, 0, 0, 150);
            // The timeline origin is taken from the cinematic's own screen position, so moving the
            // cinematic entity moves its timeline view.
            int xInPixels = (int) getEntityScreenPos(activeCinematic).x - timelineIcon.getWidth() / 2;
            int yInPixels = (int) getEntityScreenPos(activeCinematic).y + 20;
            Bitmap.drawTextColored(spriteBatch, activeCinematic.name, xInPixels + timelineIcon.getWidth() / 2 + 75 - Bitmap.getStringWidth(activeCinematic.name) - cameraPos.x, yInPixels - Bitmap.getFontHeight() * 1.5f - timelineIcon.getHeight() - cameraPos.y, 0, 255, 0, 255);
            Bitmap.drawBitmap(spriteBatch, timelineIcon, xInPixels + 75 - cameraPos.x, yInPixels - timelineIcon.getHeight() - cameraPos.y);
            for (int actorNum = 0; actorNum < activeCinematic.actors.size(); actorNum++) {
                GameEntity entity = (GameEntity) activeCinematic.actors.get(actorNum);
                Bitmap.drawTextScaledColored(spriteBatch, entity.name, xInPixels - 75 - cameraPos.x, yInPixels - cameraPos.y - 5, 255, 255, 255, 255, 0.5f);
                yInPixels += Bitmap.getFontHeight() * 0.5f + 10;
                // Each actor stores one sequence per cinematic, looked up by the cinematic's UID.
                CinematicSequence seq = (CinematicSequence) entity.entityTimeLineManagerCollection.get(activeCinematic.getUID());
                for (int j = 0; j < seq.timeLines.size(); j++) {
                    CinematicTimeLine line = seq.timeLines.get(j);
                    Bitmap.drawTextScaledColored(spriteBatch, "" + line.type, xInPixels - cameraPos.x - 20 - 35, yInPixels - cameraPos.y - 5, 255, 255, 255, 255, 0.5f);
                    Bitmap.drawLine(spriteBatch, xInPixels - cameraPos.x - 20 - 35, yInPixels - cameraPos.y + Bitmap.getFontHeight() - 12, timelineIcon.getWidth() + xInPixels - 75 + 150 - cameraPos.x, yInPixels - cameraPos.y + Bitmap.getFontHeight() - 12, 2, 128, 128, 128, 100);
                    for (int k = 0; k < line.keyFrames.length; k++) {
                        CinematicKeyFrame keyFrame = line.keyFrames[k];
                        Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                        mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
                        float mX = GeometryUtils.toWorldX(mousePos.x);
                        float mY = GeometryUtils.toWorldY(mousePos.y);
                        // A keyframe's x is its time in frames past the timeline origin. With
                        // xInPixels 400 and time 120, kX is 400 + 75 + 120 = 595.
                        float kX = xInPixels + 75 + keyFrame.time;
                        float kY = yInPixels;
                        // A diamond turns yellow and shows its time when the cursor is inside its
                        // icon rectangle or it is in the selection map. Otherwise it is red if it
                        // was dragged (it is in cinematicKeyframesCopy), and faint white if not.
                        if ((mX >= kX - diamondIcon.getWidth() / 2 && mX <= kX + diamondIcon.getWidth() / 2 && mY >= kY - diamondIcon.getHeight() / 2 && mY <= kY + diamondIcon.getHeight() / 2) || ((ObjectMap) cinematicSelections.get(activeCinematic)).get(actorNum + "," + j + "," + k) != null) {
                            Bitmap.drawBitmapAtInts(spriteBatch, diamondIcon, (int) (kX - diamondIcon.getWidth() / 2 - cameraPos.x), (int) (kY - diamondIcon.getHeight() / 2 - cameraPos.y), 255, 255, 0, 255);
                            Bitmap.drawTextScaledColored(spriteBatch, "" + keyFrame.time, (int) (kX - diamondIcon.getWidth() / 2 - cameraPos.x), (int) (kY + diamondIcon.getHeight() - cameraPos.y), 255, 255, 0, 255, 0.4f);
                        } else if (((ObjectMap) cinematicKeyframesCopy.get(activeCinematic)).get(actorNum + "," + j + "," + k) != null) {
                            Bitmap.drawBitmapAtInts(spriteBatch, diamondIcon, (int) (kX - diamondIcon.getWidth() / 2 - cameraPos.x), (int) (kY - diamondIcon.getHeight() / 2 - cameraPos.y), 255, 0, 0, 255);
                        } else {
                            Bitmap.drawBitmapAtInts(spriteBatch, diamondIcon, (int) (kX - diamondIcon.getWidth() / 2 - cameraPos.x), (int) (kY - diamondIcon.getHeight() / 2 - cameraPos.y), 255, 255, 255, 100);
                        }
                        // Audio keyframes also get a green bar showing how long their sound plays.
                        if (line.type == CinematicTimeLine.TimeLineType.AUDIO) {
                            SoundPlayer s = keyFrame.soundMap.get(keyFrame.soundName);
                            if (s != null) {
                                // sound length in frames at 60 fps
                                int length = (int) (60 * (s.getDuration() / 1000f));
                                // Example: a 2500 ms sound gives 150 frames, so the bar is 150
                                // units long and the label at its end shows the keyframe time plus
                                // 150.
                                Bitmap.drawLine(spriteBatch, (int) (kX - diamondIcon.getWidth() / 2 - cameraPos.x), (int) (kY + diamondIcon.getHeight() / 2 - cameraPos.y), (int) (kX - diamondIcon.getWidth() / 2 - cameraPos.x) + length, (int) (kY + diamondIcon.getHeight() / 2 - cameraPos.y), 1, 0, 255, 0, 255);
                                Bitmap.drawTextScaledColored(spriteBatch, "" + (keyFrame.time + length), (int) (kX - diamondIcon.getWidth() / 2 - cameraPos.x) + length, (int) (kY + diamondIcon.getHeight() / 2 - cameraPos.y), 0, 255, 0, 255, 0.4f);
                            }
                        }
                    }
                    // This advance per timeline row must match the same advance in finishBoxSelect
                    // and selectKeyframes.
                    yInPixels += Bitmap.getFontHeight() * 0.5f + 10;
                }
                // The extra 50 separates one actor's block from the next.
                yInPixels += 50;
            }
        } else {
            // The candidates are the level's updatable entities plus every active cinematic, so
            // cinematics get icons and can be clicked. selectEntityAt builds the same list in the
            // same order.
            ObjectList entities = LevelManager.getInstance().updatableEntities;
            ObjectList allEntities = new ObjectList();
            for (int i = 0; i < entities.size(); i++) {
                allEntities.add((GameEntity) entities.get(i));
            }
            // Cinematics are appended after the level entities, so a level entity at the same spot
            // is picked first.
            Object[] cinematics = CinematicManager.activeCinematics.values();
            for (int i = 0; i < cinematics.length; i++) {
                allEntities.add((GameEntity) cinematics[i]);
            }
            for (int i = 0; i < allEntities.size(); i++) {
                GameEntity entity = (GameEntity) allEntities.get(i);

                Vector22 entityPos = getEntityScreenPos(entity);
                float eX = entityPos.x;
                float eY = entityPos.y;
                // Selected entities show the gizmo of the current mode in yellow. In SELECT mode
                // they show their own icon in yellow instead.
                if (selectedEntities.contains(entity)) {
                    if (mode.equals("GRAB")) {
                        Bitmap.drawBitmapAtInts(spriteBatch, moveGizmo, (int) (eX - cameraPos.x - 15), (int) (eY - cameraPos.y - moveGizmo.getHeight() + 15), 255, 255, 0, 255);
                    } else if (mode.equals("ROTATE")) {
                        Bitmap.drawBitmapAtInts(spriteBatch, rotateGizmo, (int) (eX - cameraPos.x - 15), (int) (eY - cameraPos.y - moveGizmo.getHeight() + 15), 255, 255, 0, 255);
                        // ROTATE and SCALE also draw a line from the entity to the cursor via
                        // drawRotateArc, showing the handle being dragged.
                        drawRotateArc(spriteBatch, eX, eY, cameraPos);
                    } else if (mode.equals("SCALE")) {
                        Bitmap.drawBitmapAtInts(spriteBatch, scaleGizmo, (int) (eX - cameraPos.x - 15), (int) (eY - cameraPos.y - moveGizmo.getHeight() + 15), 255, 255, 0, 255);
                        drawRotateArc(spriteBatch, eX, eY, cameraPos);
                    } else {
                        Bitmap.drawBitmapAtInts(spriteBatch, getEntityIcon(entity), (int) (eX - cameraPos.x - getEntityIcon(entity).getWidth() / 2), (int) (eY - cameraPos.y - getEntityIcon(entity).getHeight() / 2), 255, 255, 0, 255);
                    }

                    Bitmap.drawTextWithColor(spriteBatch, entity.name, (int) (eX - cameraPos.x - 15), (int) (eY - cameraPos.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f), RgbaColor.YELLOW);

                    // With exactly one entity selected, its snapshot text, class name and a yellow
                    // bounding box are shown 50 and 100 units below its name.
                    if (selectedEntities.size() == 1) {
                        if (entityInfos.get(entity) != null) {
                            Bitmap.drawTextWithColor(spriteBatch, entityInfos.get(entity).toString(), (int) (eX - cameraPos.x - 15), (int) (eY - cameraPos.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f) + 50, RgbaColor.YELLOW);
                        }
                        Bitmap.drawTextWithColor(spriteBatch, "entityType: " + entity.getClass().getSimpleName(), (int) (eX - cameraPos.x - 15), (int) (eY - cameraPos.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f) + 100, RgbaColor.YELLOW);
                        // The bounding box is drawn only for single selection, which keeps the
                        // view readable when many entities are selected.
                        drawBoundingBox(spriteBatch, cameraPos, entity, RgbaColor.YELLOW);
                    }

                    // Axis guides: a red horizontal line for lockX, a green vertical line for
                    // lockY, and a blue line towards a fixed point for lockZ. Only the first set
                    // flag is drawn.
                    if (lockX) {
                        Bitmap.drawLine(spriteBatch, -1000, eY - cameraPos.y, 2000, eY - cameraPos.y, 1, 255, 0, 0, 255);
                    } else if (lockY) {
                        Bitmap.drawLine(spriteBatch, eX - cameraPos.x, -1000, eX - cameraPos.x, 2000, 1, 0, 255, 0, 255);
                    } else if (lockZ) {

                        Bitmap.drawLine(spriteBatch, eX - cameraPos.x, eY - cameraPos.y, 0, 1080, 1, 0, 0, 255, 255);
                    }
                } else {
                    // Unselected entities get icons only in SELECT mode; during GRAB, ROTATE and
                    // SCALE only the selection is drawn.
                    if (mode.equals("SELECT")) {
                        Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                        mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
                        float x = GeometryUtils.toWorldX(mousePos.x);
                        float y = GeometryUtils.toWorldY(mousePos.y);
                        Vector22 pos = getEntityScreenPos(entity);
                        float ex = pos.x;
                        // The hover test is a 30 by 30 square around the entity's screen position,
                        // the same square that selectEntityAt uses for picking.
                        if (x >= ex - 15 && x <= ex + 15) {
                            float ey = pos.y;
                            if (y >= ey - 15 && y <= ey + 15) {
                                // The white hover outline is skipped while a box selection is
                                // being dragged, and while dragStartX holds the -1 marker.
                                if (!selecting && dragStartX != -1) {
                                    drawBoundingBox(spriteBatch, cameraPos, entity, RgbaColor.WHITE);
                                }
                                Bitmap.drawBitmapAtInts(spriteBatch, getEntityIcon(entity), (int) (eX - cameraPos.x - getEntityIcon(entity).getWidth() / 2), (int) (eY - cameraPos.y - getEntityIcon(entity).getHeight() / 2), 255, 255, 255, 255);
                                Bitmap.drawTextWithColor(spriteBatch, "" + entity.name, (int) (eX - cameraPos.x - 15), (int) (eY - cameraPos.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f), RgbaColor.YELLOW);
                                // A hovered entity is drawn once in full white, and the modified
                                // and unmodified colouring below is skipped.
                                continue;
                            }
                        }
                        // An icon is red when the entity's snapshot differs from its initial
                        // state, or when it has dragged keyframes recorded; otherwise it is faint
                        // white.
                        if ((entityInfos.get(entity) != null && !((TransformSnapshot) entityInfos.get(entity)).isAtInitialState()) || (cinematicKeyframesCopy.get(entity) != null && ((ObjectMap) cinematicKeyframesCopy.get(entity)).size() > 0)) {
                            Bitmap.drawBitmapAtInts(spriteBatch, getEntityIcon(entity), (int) (eX - cameraPos.x - getEntityIcon(entity).getWidth() / 2), (int) (eY - cameraPos.y - getEntityIcon(entity).getHeight() / 2), 255, 0, 0, 255);
                        } else {
                            Bitmap.drawBitmapAtInts(spriteBatch, getEntityIcon(entity), (int) (eX - cameraPos.x - getEntityIcon(entity).getWidth() / 2), (int) (eY - cameraPos.y - getEntityIcon(entity).getHeight() / 2), 255, 255, 255, 100);
                        }
                    }
                }
            }
        }

        // Box-select guide: before the first corner is placed, a crosshair follows the cursor;
        // afterwards a translucent green rectangle spans from that corner to the cursor.
        if (selecting) {
            Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
            mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
            float x = GeometryUtils.toWorldX(mousePos.x);
            float y = GeometryUtils.toWorldY(mousePos.y);
            // dragStartX is -1 until onTouchUp records the first corner.
            if (dragStartX != -1) {
                Bitmap.drawPixelRect(spriteBatch, dragStartX - LevelManager.getInstance().cameraPosition.x, dragStartY - LevelManager.getInstance().cameraPosition.y, x - dragStartX, y - dragStartY, 57, 247, 23, 100);
            } else {
                Bitmap.drawLine(spriteBatch, -9999, y - cameraPos.y, 9999, y - cameraPos.y, 5, 57, 247, 23, 255);
                Bitmap.drawLine(spriteBatch, x - cameraPos.x, -9999, x - cameraPos.x, 9999, 5, 57, 247, 23, 255);
            }
        }
    }

    @Override
    public void render3D(ModelBatch arg0) {
    }

    /**
     * Draws screen-space text: mode, last selected name and the help list. Nothing is drawn while
     * a cinematic is open, so the timeline view stays uncluttered.
     */
    @Override
    public void renderHud(PolygonSpriteBatch spriteBatch) {
        if (!enabled) return;
        if (activeCinematic != null) return;
        // Text is placed at fractions of GameManager.screenWidth and screenHeight, which are used
        // here as the HUD width and height.
        Bitmap.drawTextScaledWithColor(spriteBatch, "MODE: " + mode, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.85f, RgbaColor.YELLOW, 0.5f);
        // Only the last selected entity is named, matching the one that Alt+E and the period key
        // act on.
        if (selectedEntities.size() > 0)
            Bitmap.drawTextScaledWithColor(spriteBatch, ((GameEntity) selectedEntities.get(selectedEntities.size() - 1)).name, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.9f, RgbaColor.YELLOW, 0.5f);
        if (showHelp) {
            // Help lines start 100 units from the corner and are spaced 1.5 font heights apart.
            int offset = 100;
            int sp = (int) (Bitmap.getFontHeight() * 1.5f);
            Bitmap.drawTextWithColor(spriteBatch, "1. Translate, Rotate, Scale - Hotkeys: G, R, S", offset, offset, RgbaColor.LIGHT_GRAY);
            Bitmap.drawTextWithColor(spriteBatch, "2. Type values - Hotkeys: G-XX, G-YY, G-ZZ, RR, S-XX, S-YY", offset, offset + sp, RgbaColor.LIGHT_GRAY);
            Bitmap.drawTextWithColor(spriteBatch, "3. Draw order change - Hotkeys: [, ], G-Z", offset, offset + sp * 2, RgbaColor.LIGHT_GRAY);
            Bitmap.drawTextWithColor(spriteBatch, "4. View PAN or Zoom like blender - Hotkeys: Shift + Mouse Drag, Mouse Scroll", offset, offset + sp * 3, RgbaColor.LIGHT_GRAY);
            Bitmap.drawTextWithColor(spriteBatch, "5. Multiple object selection - Hotkeys: Hold Shift", offset, offset + sp * 4, RgbaColor.LIGHT_GRAY);
            Bitmap.drawTextWithColor(spriteBatch, "6. Box select - Hotkeys: B + Mouse Drag", offset, offset + sp * 5, RgbaColor.LIGHT_GRAY);
            Bitmap.drawTextWithColor(spriteBatch, "7. Right click - more options", offset, offset + sp * 6, RgbaColor.LIGHT_GRAY);
            Bitmap.drawTextWithColor(spriteBatch, "7. Cinematic Edit - Hotkeys: Alt+E, Alt+W", offset, offset + sp * 7, RgbaColor.LIGHT_GRAY);
            // The text width is halved and then scaled by 0.5 to match the 0.5 text scale, which
            // centres the line horizontally.
            Bitmap.drawTextScaledWithColor(spriteBatch, "Press f1 to dismiss help", GameManager.screenWidth / 2 - Bitmap.getStringWidth("Press f1 to dismiss help") / 2 * 0.5f, GameManager.screenHeight - Bitmap.getFontHeight() * 2, RgbaColor.YELLOW, 0.5f);
        } else {
            Bitmap.drawTextScaledWithColor(spriteBatch, "Cinematic edit support added, press f1 to see", GameManager.screenWidth / 2 - Bitmap.getStringWidth("Cinematic edit support added, press f1 to see") / 2 * 0.5f, GameManager.screenHeight - Bitmap.getFontHeight() * 2, RgbaColor.YELLOW, 0.5f);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onTouchDown(int screenX, int screenY, int pointer) {

    }

    /**
     * Release handler. A Shift release stores the pan anchor. During box selection the release
     * places the first corner. Otherwise it clears the axis locks and either picks under the
     * cursor in SELECT mode, or confirms a running transform by returning to SELECT.
     */
    @Override
    public void onTouchUp(int pointer, int screenX, int screenY) {
        if (!enabled) return;
        // The stored point is the anchor that updateLogic pans the camera from while Shift is
        // held.
        if (isShiftDown() && LevelManager.getInstance() != null) {
            Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
            mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
            lastMouseX = GeometryUtils.toWorldX(mousePos.x);
            lastMouseY = GeometryUtils.toWorldY(mousePos.y);
        }
        // The release places the first box corner; the following drag completes the box.
        if (selecting) {
            Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
            mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
            float x = GeometryUtils.toWorldX(mousePos.x);
            float y = GeometryUtils.toWorldY(mousePos.y);
            dragStartX = x;
            dragStartY = y;
        } else {
            // Any ordinary release ends an axis constraint, so locks last only until the transform
            // is confirmed.
            lockX = lockY = lockZ = false;
            switch (mode) {
                case "SELECT":
                    // With a timeline open, clicks pick keyframes instead of entities.
                    if (activeCinematic != null) {
                        selectKeyframes(screenX, screenY);
                    } else {
                        selectEntityAt(screenX, screenY);
                    }
                    break;
                // updateLogic applies transforms live, so returning to SELECT is enough to keep
                // the result; Escape in onMouseDown is the way to undo it.
                case "GRAB":
                case "ROTATE":
                case "SCALE":
                    mode = "SELECT";
                    break;
            }
        }
    }

    /**
     * Any drag clears the pan anchor, which stops Shift panning until the next Shift release. A
     * drag also completes a pending box selection, using the stored corner and the current cursor
     * as the two corners.
     */
    @Override
    public void onTouchDragged(int screenX, int screenY, int pointer) {
        if (!enabled) return;
        lastMouseX = -1;
        lastMouseY = -1;
        if (selecting) {
            finishBoxSelect();
        }
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Per-frame update: handles the right-click menu and Shift panning, then applies the cursor's
     * movement according to the mode, either to keyframes of the open cinematic or to the selected
     * entities.
     */
    @Override
    public void updateLogic() {
        if (!enabled) return;

        // Button index 1 is the right mouse button in libGDX. Without Shift it opens the context
        // menu and skips the rest of the frame.
        if (!isShiftDown() && Gdx.input.isButtonPressed(1)) {
            showContextMenu();
            return;
        }
        if (clickTime != -1) {
            PlatformService.currentTimeMillis();
        }

        // Everything below needs the level for camera and entity state.
        if (LevelManager.getInstance() == null) return;
        Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
        float x = GeometryUtils.toWorldX(mousePos.x);
        float y = GeometryUtils.toWorldY(mousePos.y);

        // While Shift is held and an anchor exists, the camera moves each frame by the anchor
        // minus the cursor position.
        if (isShiftDown() && LevelManager.getInstance() != null) {
            if (lastMouseX != -1) {
                LevelManager.getInstance().cameraPosition.x += lastMouseX - x;
                LevelManager.getInstance().cameraPosition.y += lastMouseY - y;
            }
        }

        // In timeline mode only GRAB has an effect; it moves selected keyframes in time.
        if (activeCinematic != null) {
            if (mode.equals("GRAB")) {
                Object[] keyframes = ((ObjectMap) cinematicSelections.get(activeCinematic)).keys();
                for (int j = 0; j < keyframes.length; j++) {
                    CinematicKeyFrame k = (CinematicKeyFrame) ((ObjectMap) cinematicSelections.get(activeCinematic)).get((String) keyframes[j]);
                    // Time moves by the horizontal cursor change since the last frame, is clamped
                    // to 0..1799 and is cast to int. A keyframe at 1790 dragged 20 units right
                    // ends at 1799. Each moved keyframe is recorded in cinematicKeyframesCopy so
                    // that it is drawn red and exported.
                    k.time += x - dragStartX;
                    k.time = (int) GeometryUtils.clamp(0, 1800 - 1, k.time);
                    ((ObjectMap) cinematicKeyframesCopy.get(activeCinematic)).put((String) keyframes[j], k);
                }
                // Resetting the start point every frame makes the movement incremental rather than
                // measured from the press.
                dragStartX = x;
            }
        } else {
            // Entity transforms are applied live each frame; confirming or cancelling happens in
            // onTouchUp and onMouseDown.
            switch (mode) {
                case "GRAB":
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        // lockY or lockZ freezes x, and lockX or lockZ freezes y, so each lock
                        // leaves at most one axis free.
                        if (!lockY && !lockZ) {
                            entity.position.x += x - dragStartX;
                        }
                        if (!lockX && !lockZ) {
                            entity.position.y += y - dragStartY;
                        }
                        // With lockZ, vertical cursor movement changes depth. A 40-unit change
                        // adds 40 to z, clamped to ±1000; drawOrder follows z, and the parallax is
                        // recomputed from the new depth.
                        if (lockZ) {
                            entity.position.z += y - dragStartY;
                            entity.position.z = GeometryUtils.clamp(-1000, 1000, entity.position.z);
                            entity.drawOrder = entity.position.z;
                            updateSpeedFromDepth(entity);
                        }

                    }
                    // The start point advances to the current cursor, so the next frame adds only
                    // new movement.
                    dragStartX = x;
                    dragStartY = y;
                    break;

                case "ROTATE":
                    mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
                    x = GeometryUtils.toWorldX(mousePos.x);
                    y = GeometryUtils.toWorldY(mousePos.y);
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        // Angles come from atan2(dx, dy) in degrees, measured from the y axis
                        // around the entity's world position. Example: entity at (0,0), previous
                        // cursor (0,100) gives 0°, current cursor (100,0) gives 90°, so rotation
                        // grows by 90.
                        float angle1 = (float) (Math.atan2(x - entity.position.x, y - entity.position.y) * 180 / Math.PI);
                        float angle2 = (float) (Math.atan2(dragStartX - entity.position.x, dragStartY - entity.position.y) * 180 / Math.PI);
                        entity.rotation += angle1 - angle2;
                    }
                    dragStartX = x;
                    dragStartY = y;
                    break;

                // Unlike GRAB and ROTATE, dragStart is not advanced here. The scale is recomputed
                // each frame from the saved scale plus the total change since S was pressed.
                case "SCALE":
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        // Subtracting the camera from every point cancels out in the distances, so
                        // the result equals a world-space computation.
                        float xP = entity.position.x - LevelManager.getInstance().cameraPosition.x;
                        float yP = entity.position.y - LevelManager.getInstance().cameraPosition.y;
                        float xP2 = x - LevelManager.getInstance().cameraPosition.x;
                        float yP2 = y - LevelManager.getInstance().cameraPosition.y;
                        float xP1 = dragStartX - LevelManager.getInstance().cameraPosition.x;
                        float yP1 = dragStartY - LevelManager.getInstance().cameraPosition.y;
                        // The difference between the cursor's current distance from the entity and
                        // the distance at the press sets the change. Example: 100 at the press and
                        // 350 now gives 250; 250 / 500 = 0.5, so a saved scale of 1 becomes 1.5.
                        float distergta = GeometryUtils.distance(xP, yP, xP2, yP2) - GeometryUtils.distance(xP, yP, xP1, yP1);
                        if (!lockY) {
                            // abs(s)/s is +1 or -1, which keeps the sign. A mirrored entity with
                            // scale -1 becomes more negative as the cursor moves away. lockY fixes
                            // x and lockX fixes y, matching the lock meaning used in GRAB.
                            entity.setScale(((TransformSnapshot) entityInfos.get(entity)).savedScaleX + (distergta / 500) * Math.abs(entity.getScaleX()) / entity.getScaleX(), entity.getScaleY());
                        }
                        if (!lockX) {
                            entity.setScale(entity.getScaleX(), ((TransformSnapshot) entityInfos.get(entity)).savedScaleY + (distergta / 500) * Math.abs(entity.getScaleY()) / entity.getScaleY());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onAnalyticsEvent(int analyticsId, String strInfo) {
    }

    @Override
    public void onCommand(int commandId, int intData, String[] stringsData) {
    }

    @Override
    public void onActivate(String param) {
    }

    @Override
    public void onDeactivate(String param) {
    }

    /**
     * Hides the entity by moving it to -999999 on both axes; it is not removed from the level or
     * the grid. An entity from the level (no pendingAction and not a duplicate) keeps its
     * snapshot, with extraSuffix replaced by ",delete=true". An entity created or duplicated in
     * this session loses its snapshot instead. An entityInfos entry must exist, as it does after
     * selection.
     */
    public final void removeEntity(GameEntity entity) {
        entity.position.x = -999999;
        entity.position.y = -999999;
        TransformSnapshot trInfo = (TransformSnapshot) entityInfos.get(entity);
        // The "duplicateOf" marker is set by duplicateEntity, so duplicates take the same branch
        // as dropped files.
        if (trInfo.pendingAction == null && !trInfo.extraSuffix.contains("duplicateOf")) {
            trInfo.extraSuffix = ",delete=" + true;
        } else {
            entityInfos.remove(entity);
        }
    }

    /**
     * Draws a 3-unit black line from the entity's screen position to the cursor, drawn relative to
     * the camera.
     */
    public final void drawRotateArc(PolygonSpriteBatch spriteBatch, float x, float y, Vector22 cameraPos) {
        Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
        float x2 = GeometryUtils.toWorldX(mousePos.x);
        float y2 = GeometryUtils.toWorldY(mousePos.y);
        Bitmap.drawLineAtCamera(spriteBatch, x, y, (x2), (y2), 3, 0, 0, 0, 255, cameraPos);
    }

    /**
     * Outlines a rectangle of getEntitySize centred on the entity's screen position and shifted by
     * the camera. Example: a 200 × 100 image at (500,300) gives corners (400,250) and (600,350).
     */
    public void drawBoundingBox(PolygonSpriteBatch spriteBatch, Vector22 cameraPos, GameEntity entity, RgbaColor c) {
        Vector22 pos = getEntityScreenPos(entity);
        float ex = pos.x;
        float ey = pos.y;
        Vector22 size = getEntitySize(entity);
        float x1 = ex - size.x / 2;
        float x2 = ex + size.x / 2;
        float y1 = ey - size.y / 2;
        float y2 = ey + size.y / 2;
        // The corners go around the rectangle in order so the polyline closes into a box.
        float[] vertArray = new float[]{x1, y1, x2, y1, x2, y2, x1, y2};
        Bitmap.drawPolyLines(spriteBatch, vertArray, 3, 4, c.red, c.green, c.blue, c.alpha, -cameraPos.x, -cameraPos.y);
    }

    /**
     * Creates a copy of an entity. Entities created in this session (pendingAction set) are
     * rebuilt from their source through createEntityFromFiles, which prompts again and places the
     * copy at the cursor. Level entities are rebuilt from their map properties according to their
     * type. Other types return null, which stops duplicateSelected. An entityInfos entry must
     * exist.
     */
    public GameEntity duplicateEntity(GameEntity entity) {
        // Only entities from dropped files carry a pendingAction, so only they take this branch.
        if (((TransformSnapshot) entityInfos.get(entity)).pendingAction != null) {
            if (!((TransformSnapshot) entityInfos.get(entity)).pendingAction.endsWith(".png")) {
                // Folder sources get a made-up file name appended so that createEntityFromFiles
                // derives the same folder. Example: "/art/tree" becomes "/art/tree/any_name.png",
                // whose folder is "/art/tree"; the folder scan then picks the animation or effect
                // type.
                return createEntityFromFiles(new String[]{((TransformSnapshot) entityInfos.get(entity)).pendingAction + "/any_name.png"});
            } else {
                return createEntityFromFiles(new String[]{((TransformSnapshot) entityInfos.get(entity)).pendingAction});
            }
        } else {

            // Each branch creates the entity from the original's map properties, registers it in
            // its grid cells, and gives it a snapshot marked as a duplicate.
            if (entity instanceof ContainerEntity) {
                // Container entities are recreated as image decorations and added only to the
                // cells' entities arrays.
                GameEntity entDup = LevelManager.getInstance().createDecorationImage(entity.entityMapInfo.properties);
                entDup.create();
                LevelManager.getInstance().spatialGrid.addToGrid(entDup);
                for (int t = 0; t < entDup.cellID.length; t++) {
                    LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].entities = GeometryUtils.growRectArray(LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].entities, 1);
                    LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].entities[LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].entities.length - 1] = entDup;
                }
                TransformSnapshot trInfo = new TransformSnapshot(entDup);
                // The duplicateOf marker tells removeEntity to drop this snapshot instead of
                // recording a delete.
                trInfo.extraSuffix = ",duplicateOf=" + entity.name + ",hashCode=" + entDup.hashCode();
                entityInfos.put(entDup, trInfo);
                return entDup;
            } else if (entity instanceof MovingPlatform) {
                GameEntity entDup = LevelManager.getInstance().createDecorationPolygon(entity.entityMapInfo.properties);
                entDup.create();
                LevelManager.getInstance().spatialGrid.addToGrid(entDup);
                for (int t = 0; t < entDup.cellID.length; t++) {
                    LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].entities = GeometryUtils.growRectArray(LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].entities, 1);
                    LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].entities[LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].entities.length - 1] = entDup;
                }
                TransformSnapshot trInfo = new TransformSnapshot(entDup);
                trInfo.extraSuffix = ",duplicateOf=" + entity.name + ",hashCode=" + entDup.hashCode();
                entityInfos.put(entDup, trInfo);
                return entDup;
            } else if (entity instanceof SpineEntity) {
                // Animation copies are added to both entities and updatables, as in
                // createEntityFromFiles.
                GameEntity entDup = LevelManager.getInstance().createDecorationAnimation(entity.entityMapInfo.properties);
                entDup.create();
                LevelManager.getInstance().spatialGrid.addToGrid(entDup);
                for (int t = 0; t < entDup.cellID.length; t++) {
                    LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].entities = GeometryUtils.growRectArray(LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].entities, 1);
                    LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].updatables = GeometryUtils.growRectArray(LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].updatables, 1);
                    LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].entities[LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].entities.length - 1] = entDup;
                    LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].updatables[LevelManager.getInstance().spatialGrid.cells[entDup.cellID[t]].updatables.length - 1] = entDup;
                }
                TransformSnapshot trInfo = new TransformSnapshot(entDup);
                trInfo.extraSuffix = ",duplicateOf=" + entity.name + ",hashCode=" + entDup.hashCode();
                entityInfos.put(entDup, trInfo);
                return entDup;
            }
            return null;
        }
    }

    /**
     * Opens the timeline view for a cinematic. Any other entity type is ignored after logging.
     */
    public final void editCinematic(GameEntity entity) {
        DebugManager.log("Edit cinematic:" + entity);
        if (!(entity instanceof Cinematic)) return;
        activeCinematic = (Cinematic) entity;
        // The inner maps are created lazily and kept afterwards. renderSprites, selectKeyframes
        // and updateLogic cast and read them without null checks, and keyframes dragged in an
        // earlier session stay marked when the cinematic is reopened.
        if (cinematicSelections.get(activeCinematic) == null) {
            cinematicSelections.put(activeCinematic, new ObjectMap());
        }
        if (cinematicKeyframesCopy.get(activeCinematic) == null) {
            cinematicKeyframesCopy.put(activeCinematic, new ObjectMap());
        }
    }

    /**
     * Hides any previous find window, then builds a new one on the Swing event thread. Closing the
     * window hides it rather than disposing it.
     */
    public final void openFindDialog() {
        DebugManager.log("find entity");
        if (findFrame != null) {
            if (findFrame.isShowing()) {
                findFrame.setVisible(false);
            }
        }
        // The window is built inside invokeLater because Swing components must be created on the
        // event dispatch thread, while this is called from the game's input handling.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                findFrame = new JFrame();
                findFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                JTextField textField = new JTextField(100);
                FindPopup g = new FindPopup(textField, findFrame, null, java.awt.Color.WHITE.brighter(), java.awt.Color.BLUE, java.awt.Color.RED, 0.75f) {
                };
                JTextField gTextField = g.getTextField();
                // The third argument of getKeyStroke set to true binds the action to key release,
                // not key press.
                gTextField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "Enter released");
                gTextField.getActionMap().put("Enter released", new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {

                    }
                });
                gTextField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "Escape released");
                gTextField.getActionMap().put("Escape released", new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                    }
                });
                JPanel myPanel = new JPanel();
                myPanel.add(new JLabel("Find"));
                myPanel.add(textField);
                findFrame.add(myPanel);
                findFrame.pack();
                findFrame.requestFocus();
                Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                // Centred horizontally on the screen and placed half the window's own height from
                // the top.
                findFrame.setLocation(dim.width / 2 - findFrame.getSize().width / 2, findFrame.getSize().height / 2);
                findFrame.setVisible(true);
            }
        });
    }

    /**
     * Cinematics get their own icon so they stand out among the level entities drawn in SELECT
     * mode.
     */
    public Bitmap getEntityIcon(GameEntity entity) {
        if (entity instanceof Cinematic) {
            return cinematicIcon;
        } else {
            return entityIcon;
        }
    }

    /**
     * Maps a timeline type to the property name written into export lines. ACTION and ANIMATION
     * produce the same name, and unlisted types give an empty string.
     */
    public String timelineTypeName(CinematicTimeLine.TimeLineType type) {
        switch (type) {
            case LOCATION:
                return "location";
            case ROTATION:
                return "rotation_euler";
            case SCALE:
                return "scale";
            case UV:
                return "uv_layers";
            case VERTEX:
                return "vertices";
            case COLOR:
                return "color";
            case AUDIO:
                return "soundKey";
            case ACTION:
                return "plugin_cine_action";
            case ANIMATION:
                return "plugin_cine_action";
            default:
                return "";
        }
    }

    /**
     * Returns the width and height used for bounding boxes: the bitmap size for containers, the
     * spread of the bounds array for platforms, and the animation size for Spine entities. Other
     * entities use their right−left and bottom−top extents.
     */
    public Vector22 getEntitySize(GameEntity entity) {
        if (entity instanceof ContainerEntity) {
            ContainerEntity containerEntity = (ContainerEntity) entity;
            return new Vector22(containerEntity.bitmap.getWidth(), containerEntity.bitmap.getHeight());
        } else if (entity instanceof MovingPlatform || entity instanceof SpinningEntity) {
            // Width is bounds[2] − bounds[0] and height is bounds[3] − bounds[1].
            MovingPlatform entityWithParallaxOrMoveSpeed = (MovingPlatform) entity;
            return new Vector22((entityWithParallaxOrMoveSpeed.bounds[2] - entityWithParallaxOrMoveSpeed.bounds[0]), (entityWithParallaxOrMoveSpeed.bounds[3] - entityWithParallaxOrMoveSpeed.bounds[1]));
        } else if (entity instanceof SpineEntity) {
            SpineEntity spineEntity = (SpineEntity) entity;
            return new Vector22(spineEntity.animation.getWidth(), spineEntity.animation.getHeight());
        } else {
            // Other entities, cinematics included, fall back to the extents stored on the entity.
            return new Vector22(entity.right - entity.left, entity.bottom - entity.top);
        }
    }

    // Applies the entity's parallax factor relative to the camera, unless the axis is locked.
    public Vector22 getEntityScreenPos(GameEntity entity) {
        // Other entity types, cinematics included, keep their plain world position.
        Vector22 result = new Vector22(entity.position.x, entity.position.y);
        if (entity instanceof ContainerEntity) {
            ContainerEntity containerEntity = (ContainerEntity) entity;
            // Example: camera x 500, entity x 100 and factor 0.3 give (500 − 100) × 0.3 = 120,
            // plus 100 = 220. A locked axis multiplies by 0, which leaves the plain position.
            result.x = (CameraController.getPositionX() - containerEntity.position.x) * ((containerEntity.lockX) ? 0 : containerEntity.parallaxFactor);
            result.y = (CameraController.getPositionY() - containerEntity.position.y) * ((containerEntity.lockY) ? 0 : containerEntity.parallaxFactor);
            result.x += containerEntity.position.x;
            result.y += containerEntity.position.y;
        } else if (entity instanceof MovingPlatform || entity instanceof SpinningEntity) {
            MovingPlatform entityWithParallaxOrMoveSpeed = (MovingPlatform) entity;
            result.x = (CameraController.getPositionX() - entityWithParallaxOrMoveSpeed.position.x) * ((entityWithParallaxOrMoveSpeed.lockX) ? 0 : entityWithParallaxOrMoveSpeed.moveSpeed);
            result.y = (CameraController.getPositionY() - entityWithParallaxOrMoveSpeed.position.y) * ((entityWithParallaxOrMoveSpeed.lockY) ? 0 : entityWithParallaxOrMoveSpeed.moveSpeed);
            result.x += entityWithParallaxOrMoveSpeed.position.x;
            result.y += entityWithParallaxOrMoveSpeed.position.y;
        } else if (entity instanceof SpineEntity) {
            SpineEntity spineEntity = (SpineEntity) entity;
            result.x = (CameraController.getPositionX() - spineEntity.position.x) * ((spineEntity.lockX) ? 0 : spineEntity.parallaxFactor);
            result.y = (CameraController.getPositionY() - spineEntity.position.y) * ((spineEntity.lockY) ? 0 : spineEntity.parallaxFactor);
            result.x += spineEntity.position.x;
            result.y += spineEntity.position.y;
        }
        return result;
    }

    /**
     * Asks for a number, starting with oldValue in the field. It returns the parsed value, or
     * oldValue when the dialog is cancelled (parsing null throws) or the text is not a number.
     */
    public float promptFloat(String message, float oldValue) {
        float result = oldValue;
        // showInputDialog returns null on cancel, and the catch below handles that together with
        // malformed text.
        String res = JOptionPane.showInputDialog(null, message, oldValue);
        try {
            result = Float.parseFloat(res);
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The modifier helpers accept either the left or the right key; onMouseDown uses them to tell
     * Ctrl, Alt and Shift combinations apart from plain keys.
     */
    public boolean isAltDown() {
        return (Gdx.input.isKeyPressed(Keys.ALT_LEFT) || Gdx.input.isKeyPressed(Keys.ALT_RIGHT));
    }

    public boolean isCtrlDown() {
        return (Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT));
    }

    public boolean isShiftDown() {
        return (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT));
    }

    @Override
    public void onResume() {
    }

    /**
     * Completes a box selection, using dragStart as one corner and the cursor as the other. The
     * corners may be in any order, because each axis test accepts both orientations. Hits are
     * added to the current selection rather than replacing it.
     */
    public void finishBoxSelect() {
        selecting = false;
        Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
        float x = dragStartX;
        float y = dragStartY;
        float x2 = GeometryUtils.toWorldX(mousePos.x);
        float y2 = GeometryUtils.toWorldY(mousePos.y);

        // The keyframe positions are rebuilt with the same layout as renderSprites, so the box
        // matches the drawn diamond centres.
        if (activeCinematic != null) {
            int xInPixels = (int) getEntityScreenPos(activeCinematic).x - timelineIcon.getWidth() / 2;
            int yInPixels = (int) getEntityScreenPos(activeCinematic).y + 20;
            for (int actorNum = 0; actorNum < activeCinematic.actors.size(); actorNum++) {
                GameEntity entity = (GameEntity) activeCinematic.actors.get(actorNum);
                CinematicSequence seq = (CinematicSequence) entity.entityTimeLineManagerCollection.get(activeCinematic.getUID());
                yInPixels += Bitmap.getFontHeight() * 0.5f + 10;
                for (int j = 0; j < seq.timeLines.size(); j++) {
                    CinematicTimeLine line = seq.timeLines.get(j);
                    for (int k = 0; k < line.keyFrames.length; k++) {
                        CinematicKeyFrame keyFrame = line.keyFrames[k];
                        float kX = xInPixels + 75 + keyFrame.time;
                        float kY = yInPixels;
                        // A keyframe is selected when its diamond's centre lies inside the box;
                        // the icon's size is ignored.
                        if (((kX >= x && kX <= x2) || (kX >= x2 && kX <= x)) && ((kY >= y && kY <= y2) || (kY >= y2 && kY <= y))) {
                            ((ObjectMap) cinematicSelections.get(activeCinematic)).put(actorNum + "," + j + "," + k, keyFrame);
                        }
                    }
                    yInPixels += Bitmap.getFontHeight() * 0.5f + 10;
                }
                yInPixels += 50;
            }
        } else {
            // Only updatable entities are tested here, so cinematics cannot be box selected. Each
            // hit entity gets a snapshot if it has none yet.
            ObjectList entities = LevelManager.getInstance().updatableEntities;
            for (int i = 0; i < entities.size(); i++) {
                GameEntity entity = (GameEntity) entities.get(i);
                Vector22 pos = getEntityScreenPos(entity);
                float ex = pos.x;
                // Entities are tested by their parallax-adjusted screen position, the same
                // position their icons are drawn at.
                if ((ex >= x && ex <= x2) || (ex >= x2 && ex <= x)) {
                    float ey = pos.y;
                    if ((ey >= y && ey <= y2) || (ey >= y2 && ey <= y)) {
                        selectedEntities.add(entity);
                        if (entityInfos.get(entity) == null) {
                            entityInfos.put(entity, new TransformSnapshot(entity));
                        }
                    }
                }
            }
        }
        // The box corners go to the decoration manager unordered, just as the user dragged them.
        DecorationManager.getInstance().setBounds(x, x2, y, y2);
    }

    /**
     * Restores the snapshot's initial state. The entity must already have an entityInfos entry.
     */
    public final void resetEntity(GameEntity entity) {
        ((TransformSnapshot) entityInfos.get(entity)).restoreInitialState();
    }

    /**
     * Reverts only the selected entities (Ctrl+Z); other edited entities keep their changes.
     */
    public final void resetAllEntities() {
        for (int i = 0; i < selectedEntities.size(); i++) {
            GameEntity entity = (GameEntity) selectedEntities.get(i);
            if (entity != null) {
                resetEntity(entity);
            }
        }
    }

    /**
     * Writes one line per entity whose snapshot differs from its initial state, as the name, "-->"
     * and the serialized snapshot, plus one line per dragged keyframe. For entities created in
     * this session, source assets are copied into the import folder: a Spine folder whole, a
     * single image by file name. The text replaces delta.txt in that folder.
     */
    public final void exportDelta() {
        Object[] entities = entityInfos.keys();
        String delta = "";
        for (int i = 0; i < entities.length; i++) {
            GameEntity entity = (GameEntity) entities[i];
            TransformSnapshot trInfo = (TransformSnapshot) entityInfos.get(entity);
            // Unchanged snapshots produce no output and no asset copies.
            if (!trInfo.isAtInitialState()) {
                delta = delta + entity.name + "-->" + trInfo.serialize() + "\n";
                if (trInfo.pendingAction != null) {
                    if (entity instanceof SpineEntity) {
                        String path = trInfo.pendingAction;
                        // The copy is named after the last path segment. pendingAction "/art/tree"
                        // copies into the import folder as "tree".
                        String folder = path.substring(path.lastIndexOf("/") + 1);
                        copyFolder(new File(trInfo.pendingAction), new File("c:/Blender/Import/" + folder + "/"));
                    } else if (entity instanceof ContainerEntity) {
                        String path = trInfo.pendingAction;
                        String justName = path.substring(path.lastIndexOf("/") + 1);
                        // Image sources keep only their file name, so images with the same name
                        // from different folders overwrite each other there.
                        copyFile(new File(trInfo.pendingAction), new File("c:/Blender/Import/" + justName));
                    }
                }
            }
        }
        // Every cinematic that was ever opened has a map here. Each keyframe whose index key is
        // present yields a line giving the actor, timeline name, keyframe index and current time
        // as frameNumber.
        Object[] cinematics = cinematicKeyframesCopy.keys();
        for (int i = 0; i < cinematics.length; i++) {
            Cinematic cinematic = (Cinematic) cinematics[i];
            for (int actorNum = 0; actorNum < cinematic.actors.size(); actorNum++) {
                GameEntity actor = (GameEntity) cinematic.actors.get(actorNum);
                CinematicSequence seq = (CinematicSequence) actor.entityTimeLineManagerCollection.get(cinematic.getUID());
                for (int j = 0; j < seq.timeLines.size(); j++) {
                    CinematicTimeLine line = seq.timeLines.get(j);
                    for (int k = 0; k < line.keyFrames.length; k++) {
                        CinematicKeyFrame keyFrame = line.keyFrames[k];
                        // The key is looked up in the map of dragged keyframes, and the current
                        // keyframe object supplies the time, so the latest drag is exported.
                        if (((ObjectMap) cinematicKeyframesCopy.get(cinematic)).get(actorNum + "," + j + "," + k) != null) {
                            delta = delta + cinematic.name + "-->importtype=cinematic,actor=" + actor.name + ",timeline=" + timelineTypeName(line.type)
                                    + ",index=" + keyFrame.index + ",frameNumber=" + keyFrame.time + "\n";
                        }
                    }
                }
            }
        }
        try {
            // mkdirs ensures the folder exists before the writer opens the file; PrintWriter
            // replaces any existing file.
            new File("c:/Blender/Import/").mkdirs();
            PrintWriter writer = new PrintWriter("c:/Blender/Import/delta.txt");
            writer.write(delta);
            writer.close();
        } catch (FileNotFoundException e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
            DebugOverlay.addOnScreenMessage("Error saving file, look in console...", 3000);
        }
        // The confirmation message is queued for 3000 (the same duration as the error message).
        DebugOverlay.addOnScreenMessage("Saved", 3000);
    }

    /**
     * Selects every keyframe whose diamond rectangle contains the cursor, not only the first one.
     * Without Shift, the previous keyframe selection is cleared and the mode is reset first. Does
     * nothing unless the left button reads as pressed.
     */
    public final void selectKeyframes(int screenX, int screenY) {
        if (LevelManager.getInstance() == null) return;
        if (!Gdx.input.isButtonPressed(Buttons.LEFT)) return;
        // Shift keeps the existing keyframe selection, so clicks add to it.
        if (!isShiftDown()) {
            mode = "SELECT";
            ((ObjectMap) cinematicSelections.get(activeCinematic)).clear();
        }
        int xInPixels = (int) getEntityScreenPos(activeCinematic).x - timelineIcon.getWidth() / 2;
        int yInPixels = (int) getEntityScreenPos(activeCinematic).y + 20;

        for (int actorNum = 0; actorNum < activeCinematic.actors.size(); actorNum++) {
            GameEntity entity = (GameEntity) activeCinematic.actors.get(actorNum);
            CinematicSequence seq = (CinematicSequence) entity.entityTimeLineManagerCollection.get(activeCinematic.getUID());
            // The header row is advanced before the timelines, matching the point where
            // renderSprites moves down after drawing the actor's name.
            yInPixels += Bitmap.getFontHeight() * 0.5f + 10;
            for (int j = 0; j < seq.timeLines.size(); j++) {
                CinematicTimeLine line = seq.timeLines.get(j);
                for (int k = 0; k < line.keyFrames.length; k++) {
                    CinematicKeyFrame keyFrame = line.keyFrames[k];
                    Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
                    float mX = GeometryUtils.toWorldX(mousePos.x);
                    float mY = GeometryUtils.toWorldY(mousePos.y);
                    float kX = xInPixels + 75 + keyFrame.time;
                    float kY = yInPixels;
                    // The hit rectangle is the diamond icon's size centred on the keyframe, which
                    // is the same test renderSprites uses to highlight on hover.
                    if (mX >= kX - diamondIcon.getWidth() / 2 && mX <= kX + diamondIcon.getWidth() / 2 && mY >= kY - diamondIcon.getHeight() / 2 && mY <= kY + diamondIcon.getHeight() / 2) {
                        ((ObjectMap) cinematicSelections.get(activeCinematic)).put(actorNum + "," + j + "," + k, keyFrame);
                    }
                }
                yInPixels += Bitmap.getFontHeight() * 0.5f + 10;
            }
            yInPixels += 50;
        }
    }

    /**
     * Picks the first entity whose screen position is within 15 units of the cursor on both axes.
     * Level entities are checked before cinematics. Without Shift the selection is replaced; with
     * Shift the entity is added. Also creates the entity's snapshot on first pick.
     */
    public final void selectEntityAt(int screenX, int screenY) {
        if (LevelManager.getInstance() == null) return;
        if (!Gdx.input.isButtonPressed(Buttons.LEFT)) return;
        // Clearing happens even when the click hits nothing, so clicking empty space deselects
        // everything.
        if (!isShiftDown()) selectedEntities.clear();
        Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
        float x = GeometryUtils.toWorldX(mousePos.x);
        float y = GeometryUtils.toWorldY(mousePos.y);
        ObjectList entities = LevelManager.getInstance().updatableEntities;
        ObjectList allEntities = new ObjectList();
        for (int i = 0; i < entities.size(); i++) {
            allEntities.add((GameEntity) entities.get(i));
        }
        Object[] cinematics = CinematicManager.activeCinematics.values();
        for (int i = 0; i < cinematics.length; i++) {
            allEntities.add((GameEntity) cinematics[i]);
        }
        for (int i = 0; i < allEntities.size(); i++) {
            GameEntity entity = (GameEntity) allEntities.get(i);
            Vector22 pos = getEntityScreenPos(entity);
            float ex = pos.x;
            // The ±15 window gives a 30 by 30 pick square, matching the hover square in
            // renderSprites.
            if (x >= ex - 15 && x <= ex + 15) {
                float ey = pos.y;
                if (y >= ey - 15 && y <= ey + 15) {
                    selectedEntities.add(entity);
                    if (entityInfos.get(entity) == null) {
                        entityInfos.put(entity, new TransformSnapshot(entity));
                    }
                    // The loop stops at the first hit, so overlapping entities are resolved by
                    // list order.
                    break;
                }
            }
        }
    }

    @Override
    public void onMouseMove(int mouseX, int mouseY) {
    }

    /**
     * Receives key codes compared against libGDX key constants. Handling runs in three stages:
     * global hotkeys that return early; hotkeys that start a transform or act on the selection,
     * skipped when x is -99; then per-mode keys for nudging, cancelling, axis locking and typed
     * values. Some branches call this method again with ENTER or G.
     */
    @Override
    public void onMouseDown(int keyCode, int x) {
        // F2 is checked before the enabled test so it can switch the editor on. It also toggles
        // the decoration manager in step.
        if (keyCode == Keys.F2) {
            SceneEditor.getInstance().activate(null);
            SceneEditor.toggleEditor();
            if (DecorationManager.getInstance().active) {
                DecorationManager.getInstance().deactivate(null);
            } else {
                DecorationManager.getInstance().activate(null);
            }
            return;
        }

        // Every key below requires the editor to be on.
        if (!enabled) return;

        if (keyCode == Keys.F1) {
            showHelp = !showHelp;
        } else if (keyCode == Keys.A) {
            selectedEntities.clear();
        } else if (keyCode == Keys.ENTER) {
            mode = "SELECT";
            lockX = lockY = lockZ = false;
            if (selecting) {
                finishBoxSelect();
            }
        } else if (keyCode == Keys.S && isCtrlDown()) {
            exportDelta();
            return;
        } else if (keyCode == Keys.F && isCtrlDown()) {
            openFindDialog();
            return;
        } else if (keyCode == Keys.Z && isCtrlDown()) {
            resetAllEntities();
            return;
        } else if (keyCode == Keys.E && isAltDown()) {
            if (selectedEntities.size() > 0) {
                GameEntity entity = (GameEntity) selectedEntities.get(selectedEntities.size() - 1);
                editCinematic(entity);
            }
            return;
        } else if (keyCode == Keys.W && isAltDown()) {
            // Closing the timeline refreshes the cinematic's duration, so the dragged keyframe
            // times take effect.
            if (activeCinematic != null) {
                activeCinematic.refreshDuration();
                activeCinematic = null;
                mode = "SELECT";
            }
            return;
        } else if (keyCode == Keys.E) {
            for (int i = 0; i < selectedEntities.size(); i++) {
                GameEntity entity = (GameEntity) selectedEntities.get(i);
                if (entity instanceof Cinematic) {
                    Cinematic c = (Cinematic) entity;
                    if (c.active) {
                        c.deactivateCinematic();
                    } else {
                        c.activateCinematic();
                    }
                }
            }
            return;
        } else if (keyCode == Keys.PERIOD) {
            // Centres the camera on the last selected entity by offsetting its position by half
            // the screen size.
            if (selectedEntities.size() > 0) {
                GameEntity entity = (GameEntity) selectedEntities.get(selectedEntities.size() - 1);
                // Centres the camera on the last selected entity, using half of screenWidth and
                // screenHeight.
                LevelManager.getInstance().cameraPosition.x = entity.position.x - GameManager.screenWidth / 2;
                LevelManager.getInstance().cameraPosition.y = entity.position.y - GameManager.screenHeight / 2;
            }
            return;
        }

        // The press time and key are recorded for every key that reaches this point, unless x is
        // -99.
        if (x != -99) {
            clickTime = PlatformService.currentTimeMillis();
            lastKeyCode = keyCode;
        }

        if (x != -99) {
            // Starts GRAB from the current cursor and saves each selected entity's snapshot state,
            // which Escape later restores. With nothing selected the mode is left unchanged. Each
            // entity needs an entityInfos entry.
            if (keyCode == Keys.G) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    GameEntity entity = (GameEntity) selectedEntities.get(i);
                    mode = "GRAB";
                    Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
                    dragStartX = GeometryUtils.toWorldX(mousePos.x);
                    dragStartY = GeometryUtils.toWorldY(mousePos.y);
                    ((TransformSnapshot) entityInfos.get(entity)).saveState();
                    lockX = lockY = false;
                }
                DebugManager.grabFlag = false;
            } else if (keyCode == Keys.LEFT_BRACKET) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    GameEntity entity = (GameEntity) selectedEntities.get(i);
                    entity.position.z -= 1;
                    entity.position.z = GeometryUtils.clamp(-1000, 1000, entity.position.z);
                    entity.drawOrder = entity.position.z;
                    updateSpeedFromDepth(entity);
                }
            } else if (keyCode == Keys.RIGHT_BRACKET) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    GameEntity entity = (GameEntity) selectedEntities.get(i);
                    entity.position.z += 1;
                    entity.position.z = GeometryUtils.clamp(-1000, 1000, entity.position.z);
                    entity.drawOrder = entity.position.z;
                    updateSpeedFromDepth(entity);
                }
            } else if (keyCode == Keys.R && !mode.equals("ROTATE")) {
                if (selectedEntities.size() > 0) {
                    // The first selected entity is used only to confirm that a selection exists;
                    // every selected entity's state is saved below.
                    GameEntity entity = (GameEntity) selectedEntities.get(0);
                    mode = "ROTATE";
                    Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
                    dragStartX = GeometryUtils.toWorldX(mousePos.x);
                    dragStartY = GeometryUtils.toWorldY(mousePos.y);
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        ((TransformSnapshot) entityInfos.get((GameEntity) selectedEntities.get(i))).saveState();
                    }
                    lockX = lockY = false;
                    return;
                }
            } else if (keyCode == Keys.S) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    GameEntity entity = (GameEntity) selectedEntities.get(i);
                    mode = "SCALE";
                    Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    mousePos = GameManager.s_cameraManager.worldViewport.unproject(mousePos);
                    dragStartX = GeometryUtils.toWorldX(mousePos.x);
                    dragStartY = GeometryUtils.toWorldY(mousePos.y);
                    ((TransformSnapshot) entityInfos.get(entity)).saveState();
                    lockX = lockY = false;
                }
            } else if (keyCode == Keys.C) {
                openColorTintDialog();
                DebugManager.colorTintFlag = false;
            } else if (keyCode == Keys.P) {
                editAttributes();
                RelationsOverlay.relationsEnabled = false;
            } else if ((keyCode == Keys.D && isShiftDown())) {
                duplicateSelected(x);
                return;
            }
        }

        // Per-mode keys: arrow nudges, Escape to restore the saved state, Enter to confirm, and
        // axis letters that lock on the first press and prompt for an exact value on the second.
        switch (mode) {
            case "SCALE":
                // Arrow keys change scale by 0.01 per press, LEFT and RIGHT on x and UP and DOWN
                // on y. The snapshot's saveState is called after each step.
                if (keyCode == Keys.LEFT) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        entity.setScale(entity.getScaleX() - 0.01f, entity.getScaleY());
                        ((TransformSnapshot) entityInfos.get(entity)).saveState();
                    }
                } else if (keyCode == Keys.RIGHT) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        entity.setScale(entity.getScaleX() + 0.01f, entity.getScaleY());
                        ((TransformSnapshot) entityInfos.get(entity)).saveState();
                    }
                } else if (keyCode == Keys.UP) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        entity.setScale(entity.getScaleX(), entity.getScaleY() + 0.01f);
                        ((TransformSnapshot) entityInfos.get(entity)).saveState();
                    }
                } else if (keyCode == Keys.DOWN) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        entity.setScale(entity.getScaleX(), entity.getScaleY() - 0.01f);
                        ((TransformSnapshot) entityInfos.get(entity)).saveState();
                    }
                } else if (keyCode == Keys.ESCAPE) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        mode = "SELECT";
                        lockX = lockY = lockZ = false;
                        ((TransformSnapshot) entityInfos.get(entity)).restoreSavedState();
                    }
                } else if (keyCode == Keys.ENTER) {
                    mode = "SELECT";
                    lockX = lockY = lockZ = false;
                } else if (keyCode == Keys.X && x != -99) {
                    if (lockX) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            GameEntity entity = (GameEntity) selectedEntities.get(i);
                            entity.setScale(promptFloat("Enter scale x: " + entity.name, entity.getScaleX()), entity.getScaleY());
                            // The nested ENTER runs the first-stage Enter branch, which resets the
                            // mode to SELECT and clears the locks.
                            onMouseDown(Keys.ENTER, x);
                        }
                    } else {
                        lockX = true;
                        lockY = false;
                        lockZ = false;
                    }
                } else if (keyCode == Keys.Y && x != -99) {
                    if (lockY) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            GameEntity entity = (GameEntity) selectedEntities.get(i);
                            entity.setScale(entity.getScaleX(), promptFloat("Enter scale y: " + entity.name, entity.getScaleY()));
                            onMouseDown(Keys.ENTER, x);
                        }
                    } else {
                        lockY = true;
                        lockX = false;
                        lockZ = false;
                    }
                }
                break;

            // In GRAB, arrows move entities one unit per press; UP decreases y and DOWN increases
            // it. With a timeline open, LEFT and RIGHT instead move the selected keyframes by one
            // frame.
            case "GRAB":
                // Only LEFT and RIGHT have a timeline variant; UP and DOWN still move the selected
                // entities.
                if (keyCode == Keys.LEFT) {
                    if (activeCinematic != null) {
                        Object[] keyframes = ((ObjectMap) cinematicSelections.get(activeCinematic)).values();
                        for (int j = 0; j < keyframes.length; j++) {
                            CinematicKeyFrame k = (CinematicKeyFrame) keyframes[j];
                            k.time--;
                        }
                    } else {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            GameEntity entity = (GameEntity) selectedEntities.get(i);
                            entity.position.x -= 1;
                        }
                    }
                } else if (keyCode == Keys.RIGHT) {
                    if (activeCinematic != null) {
                        Object[] keyframes = ((ObjectMap) cinematicSelections.get(activeCinematic)).values();
                        for (int j = 0; j < keyframes.length; j++) {
                            CinematicKeyFrame k = (CinematicKeyFrame) keyframes[j];
                            k.time++;
                        }
                    } else {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            GameEntity entity = (GameEntity) selectedEntities.get(i);
                            entity.position.x += 1;
                        }
                    }
                } else if (keyCode == Keys.UP) {
                    // UP subtracts from y, so it moves entities up only if y grows downward in
                    // world space.
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        entity.position.y -= 1;
                    }
                } else if (keyCode == Keys.DOWN) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        entity.position.y += 1;
                    }
                } else if (keyCode == Keys.ESCAPE) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        mode = "SELECT";
                        lockX = lockY = lockZ = false;
                        ((TransformSnapshot) entityInfos.get(entity)).restoreSavedState();
                    }
                } else if (keyCode == Keys.X && x != -99) {
                    if (lockX) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            GameEntity entity = (GameEntity) selectedEntities.get(i);
                            entity.position.x = promptFloat("Enter x: " + entity.name, entity.position.x);
                            onMouseDown(Keys.ENTER, x);
                        }
                    } else {
                        lockX = true;
                        lockY = false;
                        lockZ = false;
                    }
                } else if (keyCode == Keys.Y && x != -99) {
                    if (lockY) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            GameEntity entity = (GameEntity) selectedEntities.get(i);
                            entity.position.y = promptFloat("Enter y: " + entity.name, entity.position.y);
                            onMouseDown(Keys.ENTER, x);
                        }
                    } else {
                        lockY = true;
                        lockX = false;
                        lockZ = false;
                    }
                } else if (keyCode == Keys.Z && x != -99) {
                    if (lockZ) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            GameEntity entity = (GameEntity) selectedEntities.get(i);
                            entity.position.z = promptFloat("Enter z: " + entity.name, entity.position.z);
                            entity.position.z = GeometryUtils.clamp(-1000, 1000, entity.position.z);
                            entity.drawOrder = entity.position.z;
                            updateSpeedFromDepth(entity);
                            onMouseDown(Keys.ENTER, x);
                        }
                    } else {
                        lockX = false;
                        lockY = false;
                        lockZ = true;
                    }
                }
                break;

            // In ROTATE, LEFT and DOWN add one degree per press, while RIGHT and UP subtract one.
            case "ROTATE":
                if (keyCode == Keys.LEFT) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        entity.rotation += 1;
                    }
                } else if (keyCode == Keys.RIGHT) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        entity.rotation -= 1;
                    }
                } else if (keyCode == Keys.UP) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        entity.rotation -= 1;
                    }
                } else if (keyCode == Keys.DOWN) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        entity.rotation += 1;
                    }
                } else if (keyCode == Keys.ESCAPE) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        mode = "SELECT";
                        lockX = lockY = lockZ = false;
                        ((TransformSnapshot) entityInfos.get(entity)).restoreSavedState();
                    }
                } else if (keyCode == Keys.ENTER) {
                    mode = "SELECT";
                    lockX = lockY = lockZ = false;
                } else if (keyCode == Keys.R) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        GameEntity entity = (GameEntity) selectedEntities.get(i);
                        entity.rotation = promptFloat("Enter rotation: " + entity.name, entity.rotation);
                        onMouseDown(Keys.ENTER, x);
                    }
                }
                break;

            // In SELECT, B starts a box selection, and X, Delete or Forward Delete asks to delete
            // each selected entity.
            case "SELECT":
                if (keyCode == Keys.B) {
                    selecting = true;
                    // Both start coordinates are set to -1 so that renderSprites draws the
                    // crosshair until onTouchUp places the first corner.
                    dragStartY = dragStartX = -1;
                } else if (keyCode == Keys.X || keyCode == Keys.DEL || keyCode == Keys.FORWARD_DEL) {
                    deleteSelected();
                    return;
                }
                break;
        }

        // Any key that falls through to here turns off the debug outline drawing.
        Bitmap.setDebugOutline(false);
    }

    /**
     * Asks for confirmation per selected entity and removes only the confirmed ones from the
     * selection.
     */
    public final void deleteSelected() {
        for (int i = 0; i < selectedEntities.size(); i++) {
            GameEntity entity = (GameEntity) selectedEntities.get(i);
            // Option type 0 is YES_NO_OPTION and a return of 0 is YES_OPTION, so only an explicit
            // Yes deletes.
            if (JOptionPane.showConfirmDialog(null, "Delete " + entity.name + "?", "Delete", 0) == 0) {
                removeEntity(entity);
                selectedEntities.remove(entity);
                // Stepping the index back keeps the loop on the entry that shifted into the
                // removed slot.
                i--;
            }
        }
    }

    /**
     * A mouse release ends the tracked press by resetting clickTime to -1.
     */
    @Override
    public void onMouseUp(int mouseX, int mouseY) {
        if (!enabled) {
            return;
        }
        clickTime = -1;
    }

    /**
     * Duplicates every selected entity, copying position, depth, rotation, scale, draw order and
     * tint. It then replaces the selection with the copies and starts GRAB on them, so they follow
     * the cursor. Returns true as soon as one entity cannot be duplicated, leaving the selection
     * unchanged; any copies made before that remain in the level.
     */
    public final boolean duplicateSelected(int x) {
        ObjectList duplicates = new ObjectList();
        for (int i = 0; i < selectedEntities.size(); i++) {
            GameEntity entity = (GameEntity) selectedEntities.get(i);
            lockX = lockY = lockZ = false;
            GameEntity entityDup = duplicateEntity(entity);
            // A null copy comes from an unsupported type or from a cancelled prompt in
            // createEntityFromFiles.
            if (entityDup == null) {
                return true;
            }
            entityDup.position.x = entity.position.x;
            entityDup.position.y = entity.position.y;
            entityDup.position.z = entity.position.z;
            entityDup.rotation = entity.rotation;
            entityDup.setScale(entity.getScaleX(), entity.getScaleY());
            entityDup.drawOrder = entity.drawOrder;
            // Parallax is recomputed after z is copied, so the copy's screen position matches the
            // original.
            updateSpeedFromDepth(entityDup);
            entityDup.tintColor.r = entity.tintColor.r;
            entityDup.tintColor.g = entity.tintColor.g;
            entityDup.tintColor.b = entity.tintColor.b;
            entityDup.tintColor.a = entity.tintColor.a;
            duplicates.add(entityDup);
        }
        // The copies replace the originals in the selection, so the following GRAB moves only the
        // copies.
        selectedEntities.clear();
        for (int i = 0; i < duplicates.size(); i++) {
            selectedEntities.add((GameEntity) duplicates.get(i));
        }
        // The nested G press saves each copy's snapshot state and anchors the drag at the cursor.
        onMouseDown(Keys.G, x);
        return false;
    }

    /**
     * Lets the user edit each selected entity's attributes in a dialog of text fields, one
     * "key=value" line per attribute plus blank lines for new ones. The results are written back
     * into the attributes and summarised in the snapshot's customProp. Entities without map data
     * or attributes are skipped.
     */
    public final void editAttributes() {
        for (int i = 0; i < selectedEntities.size(); i++) {
            GameEntity entity = (GameEntity) selectedEntities.get(i);
            if (entity.entityMapInfo != null) {
                if (entity.entityMapInfo.attributes != null) {
                    ObjectMap mapInfo = entity.entityMapInfo.attributes;
                    Object[] keysData = mapInfo.keys();
                    // Five extra blank fields allow up to five new attributes per dialog.
                    int count = keysData.length + 5;
                    JTextField[] propLabels = new JTextField[count];
                    for (int t = 0; t < keysData.length; t++) {
                        Object theKey = keysData[t];
                        propLabels[t] = new JTextField();
                        String value = (String) entity.entityMapInfo.attributes.get((String) theKey);
                        propLabels[t].setText(theKey + "=" + value);
                    }
                    for (int t = keysData.length; t < keysData.length + 5; t++) {
                        propLabels[t] = new JTextField();
                        propLabels[t].setText("");
                    }
                    JOptionPane.showMessageDialog(null, propLabels, "Attributes: " + entity.name, JOptionPane.INFORMATION_MESSAGE);
                    String customProp = "";
                    for (int t = 0; t < count; t++) {
                        // Blank fields and lines starting with "scene_0_values" are skipped;
                        // fields without "=" are ignored as well.
                        if (propLabels[t].getText().trim().equals("") || propLabels[t].getText().trim().startsWith("scene_0_values")) {
                            continue;
                        }
                        if (entity.entityMapInfo == null) entity.entityMapInfo = new MapObjectData();
                        if (entity.entityMapInfo.attributes == null) entity.entityMapInfo.attributes = new ObjectMap();
                        if (propLabels[t].getText().contains("=")) {
                            // The key is the text before the first "=" and the value is the text
                            // between the first and second "=", both trimmed. "speed = 3" stores
                            // speed as "3". The -1 limit keeps an empty value for "speed=".
                            entity.entityMapInfo.attributes.put(propLabels[t].getText().split("=")[0].trim(), propLabels[t].getText().split("=", -1)[1].trim());
                            // Every "=" becomes ":" and entries are joined with ";", so "speed=3"
                            // adds "speed:3;".
                            customProp += propLabels[t].getText().replace("=", ":") + ";";
                        }
                    }
                    // The entity is notified once after all fields have been applied.
                    entity.onEntityMapInfoUpdate();
                    TransformSnapshot trInfo = null;
                    if (entityInfos.get(entity) == null) {
                        trInfo = new TransformSnapshot(entity);
                        entityInfos.put(entity, trInfo);
                    } else {
                        trInfo = (TransformSnapshot) entityInfos.get(entity);
                    }
                    // customProp is replaced with this dialog's summary, not appended to earlier
                    // ones.
                    trInfo.customProp = customProp;
                }
            }
        }
    }

    /**
     * Carries the items in and the selection out across invokeAndWait; the calling thread reads
     * result only after invokeAndWait has returned.
     */
    public static class SelectTask implements Runnable {
        public String[] items;
        public String[] result;

        public SelectTask(String... items) {
            this.items = items;
        }

        public String[] getResult() {
            return result;
        }

        @Override
        public void run() {
            // Runs on the event dispatch thread, so selectItems shows the dialog directly instead
            // of posting again.
            result = selectItems(items);
        }
    }
}
