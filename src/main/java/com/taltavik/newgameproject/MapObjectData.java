/*
 * Holds one map object's parsed data, such as transform vectors, tint, attributes, textures and,
 * for polygons, meshes split into parts. It is filled from a property map of strings by one of
 * three loaders. loadProperties handles generic objects, loadPolygon handles textured meshes and
 * loadSpriteAttachment handles objects bound to a spine path. Each loader parses its strings
 * through GeometryUtils and resolves bitmaps and fonts through LevelManager relative to mapPath.
 * copyFrom writes element by element into arrays that already exist, whereas the copy constructor
 * and setData share references. dispose drops all references.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.GeometryUtils;
import app.core.ObjectMap;
import app.debug.DebugManager;

public class MapObjectData {
    public SpriteFont fontHandle;
    /**
     * A parsed float vector; loadProperties leaves rotation and bounds null when their keys are
     * absent.
     */
    public float[] position;
    public float[] rotation;
    public float[] bounds;
    public float[] scale;
    public Bitmap[] bitmaps;
    public float[] tintColor;
    /**
     * Per-part, per-vertex tint rows, set only when a polygon's tintColor attribute contains
     * "),(".
     */
    public float[][][] tintVertices;
    /**
     * One tint vector per polygon part, set only when the tintColor attribute starts with "[" and
     * has no "),(".
     */
    public float[][] tintColors;
    public String name, type;
    public String attachedSpinePath;
    public ObjectMap attributes;
    public ObjectMap properties;

    /**
     * Indexed as part, vertex, component; component 2 is the z used to order the parts in
     * loadPolygon.
     */
    public float[][][] vertices;
    /**
     * Triangle indices for each polygon part, kept at the same index as its vertices, uvs and
     * bitmap.
     */
    public int[][] triangles;
    public float[][][] uvs;
    /**
     * Static, so it holds whichever mapPath loadProperties read last, across all instances.
     */
    public static String currentMapPath;
    public String mapPath;
    /**
     * Set when the attributes contain the key lowEndDevice, whatever its value.
     */
    public boolean lowEndDevice;
    public boolean disposing = false;

    public MapObjectData(){

    }

    /**
     * Copies only these seven fields, sharing the arrays and the attributes map by reference, so a
     * later copyFrom into either object changes both.
     */
    public MapObjectData(MapObjectData obd){
        name = obd.name;
        position = obd.position;
        rotation = obd.rotation;
        scale = obd.scale;
        tintColor = obd.tintColor;
        attributes = obd.attributes;
        bounds = obd.bounds;
    }

    public void dispose(){
        // The flag makes a nested call return at once while fields are being cleared.
        if(disposing) return;
        disposing = true;
        position = null;
        rotation = null;
        bounds = null;
        scale = null;
        tintColor = null;
        bitmaps = null;
        // The font handle is owned by the level manager's cache and may be shared through copyFrom, so it is only dropped here.
        fontHandle = null;
        attributes = null;
        properties = null;
        vertices = null;
        triangles = null;
        uvs = null;
        disposing = false;
    }

    /**
     * Splits the texture value on commas and resolves each path relative to mapPath. Example:
     * "a.png,b.png" gives two bitmaps in that order.
     */
    public Bitmap[] loadTextures(LevelManager lm, ObjectMap properties) {
        String[] texturePaths = GeometryUtils.splitByRegex((String) properties.get("texture"), ",");
        Bitmap[] textures = new Bitmap[texturePaths.length];
        for (int i = 0; i < texturePaths.length; i++) {
            textures[i] = lm.getOrLoadBitmap(texturePaths[i], mapPath);
        }
        return textures;
    }

    /**
     * Generic Loader
     */
    public void loadProperties(LevelManager lm, ObjectMap properties) {
        String mapObjectName = (String) properties.get("name");
        mapPath = (String) properties.get("mapPath");
        // Also published through the static field, for code that has no instance at hand.
        currentMapPath = mapPath;
        String mapObjectType;
        float[] mapObjectPosition = GeometryUtils.parseFloatVector((String) properties.get("position"));
        float[] mapObjectRotation = null;
        float[] mapObjectBounds = null;
        if (properties.containsKey("rotation"))
            mapObjectRotation = GeometryUtils.parseFloatVector((String) properties.get("rotation"));
        if (properties.containsKey("bounds"))
            mapObjectBounds = GeometryUtils.parseFloatVector((String) properties.get("bounds"));
        // Scale defaults to 1,1,1 when absent, while rotation and bounds stay null.
        float[] mapObjectScale = new float[]{1.0f, 1.0f, 1.0f};
        if (properties.containsKey("scale"))
            mapObjectScale = GeometryUtils.parseFloatVector((String) properties.get("scale"));
        // Attributes are written as key=value pairs separated by ";", and are parsed into a map.
        String[] gg = GeometryUtils.splitByDelimiter((String) properties.get("attributes"), ";");
        ObjectMap attributes = GeometryUtils.parseKeyValues(gg, "=");
        // The default tint is opaque white in the 0 to 1 range; reset uses 255 instead.
        float[] tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        if (attributes != null && attributes.get("tintColor") != null)
            tintColor = GeometryUtils.parseFloatVector((String) attributes.get("tintColor"));

        Bitmap[] textures = null;
        if (properties.containsKey("texture")) {
            textures = loadTextures(lm, properties);
        }

        // type is read without a presence check, then trimmed and upper-cased. Example: " deco "
        // becomes "DECO".
        mapObjectType = ((String) properties.get("type")).trim().toUpperCase();
        if (properties.containsKey("font")) {
            // A missing font only logs a message; loading carries on with a null handle.
            this.fontHandle = lm.getOrCreateTexture((String) properties.get("font"), mapPath);
            if (fontHandle == null) {
                DebugManager.log("TSOP");
            }
        }

        {
            // The fields are assigned only after all parsing has finished.
            this.name = mapObjectName;
            this.position = mapObjectPosition;
            this.rotation = mapObjectRotation;
            this.bounds = mapObjectBounds;
            this.tintVertices = null;
            this.tintColors = null;
            this.scale = mapObjectScale;
            this.tintColor = tintColor;
            this.attributes = attributes;
            this.properties = properties;
            this.bitmaps = textures;
            this.type = mapObjectType;
            this.lowEndDevice = false;
            if (this.attributes.containsKey("lowEndDevice")) this.lowEndDevice = true;
        }
    }

    /**
     * Assigns the given references directly, without copying them.
     */
    public void setData(String name, float[] position, float[] rotation, float[] scale, float[] tintColor, ObjectMap attributes) {
        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
    }

    /**
     * Reads a textured mesh. A value starting with "[" holds several parts separated by "],[", and
     * each part holds rows separated by "),(". Any other value is one part. Rotation and scale are
     * fixed to identity.
     */
    public void loadPolygon(LevelManager lm, ObjectMap properties) {
        String name = (String) properties.get("name");
        mapPath = (String) properties.get("mapPath");
        float[] position = GeometryUtils.parseFloatVector((String) properties.get("position"));
        float[] bounds = GeometryUtils.parseFloatVector((String) properties.get("bounds"));
        float[][][] vertices;
        int[][] triangles;
        float[][][] uvs;
        Bitmap[] textures;

        if (((String) properties.get("vertices")).startsWith("[")) {
            String s = ((String) properties.get("vertices"));
            String[] s2 = GeometryUtils.splitByDelimiter(s, "],[");
            vertices = new float[s2.length][][];
            for (int i = 0; i < s2.length; i++) {
                s = s2[i];
                vertices[i] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitByDelimiter(s, "),("));
            }
        } else {
            vertices = new float[][][]{GeometryUtils.parseFloatMatrix(GeometryUtils.splitByDelimiter((String) properties.get("vertices"), "),("))};
        }

        // Multi-part triangles come from one flat comma list, sliced so each part takes as many
        // indices as it has vertices. Example: parts with 3 and 4 vertices take t[0..2] and
        // t[3..6].
        if (((String) properties.get("vertices")).startsWith("[")) {
            triangles = new int[vertices.length][];
            int[] t = GeometryUtils.parseIntArray(GeometryUtils.splitByDelimiter((String) properties.get("triangles"), ","));
            int offset = 0;
            for (int i = 0; i < vertices.length; i++) {
                triangles[i] = new int[vertices[i].length];
                for (int v = 0; v < triangles[i].length; v++) {
                    triangles[i][v] = t[offset + v];
                }
                offset += triangles[i].length;
            }
        } else {
            triangles = new int[][]{GeometryUtils.parseIntArray(GeometryUtils.splitByDelimiter((String) properties.get("triangles"), ","))};
        }

        // The uvs use the same layout as the vertices, but whether they are multi-part is decided
        // from their own leading "[".
        if (((String) properties.get("uvs")).startsWith("[")) {
            String s = ((String) properties.get("uvs"));
            String[] s2 = GeometryUtils.splitByDelimiter(s, "],[");
            uvs = new float[s2.length][][];
            for (int i = 0; i < s2.length; i++) {
                s = s2[i];
                uvs[i] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitByDelimiter(s, "),("));
            }
        } else {
            uvs = new float[][][]{GeometryUtils.parseFloatMatrix(GeometryUtils.splitByDelimiter((String) properties.get("uvs"), "),("))};
        }
        String[] gg;
        // A comma list gives one bitmap per path; otherwise one bitmap is shared by every part.
        if (((String) properties.get("texture")).contains(",")) {
            gg = GeometryUtils.splitByRegex((String) properties.get("texture"), ",");
            textures = new Bitmap[gg.length];
            for (int i = 0; i < gg.length; i++) {
                textures[i] = lm.getOrLoadBitmap(gg[i], mapPath);
            }
        } else {
            Bitmap b = lm.getOrLoadBitmap((String) properties.get("texture"), mapPath);
            textures = new Bitmap[vertices.length];
            for (int i = 0; i < textures.length; i++) {
                textures[i] = b;
            }
        }
        gg = GeometryUtils.splitByDelimiter((String) properties.get("attributes"), ";");
        ObjectMap attributes = GeometryUtils.parseKeyValues(gg, "=");
        // The tint is reset to white first, so a tint from an earlier load does not carry over.
        float[] rebuiltTintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        this.tintColor = rebuiltTintColor;
        if (attributes.containsKey("tintColor")) {
            String tintColorS = ((String) attributes.get("tintColor"));
            // Three forms are possible: "),(" gives per-vertex tints, a leading "[" gives one tint
            // per part, and anything else gives a single vector.
            if (tintColorS.contains("),(")) {
                gg = GeometryUtils.splitByDelimiter((String) attributes.get("tintColor"), "],[");
                tintVertices = new float[gg.length][][];
                for (int i = 0; i < gg.length; i++) {
                    tintColorS = gg[i];
                    tintVertices[i] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitByDelimiter(tintColorS, "),("));
                }
            } else if (tintColorS.startsWith("[")) {
                gg = GeometryUtils.splitByDelimiter((String) attributes.get("tintColor"), "],[");
                tintColors = new float[gg.length][];
                for (int i = 0; i < gg.length; i++) {
                    tintColorS = gg[i];
                    tintColors[i] = GeometryUtils.parseFloatVector(tintColorS);
                }
            } else {
                this.tintColor = GeometryUtils.parseFloatVector((String) attributes.get("tintColor"));
            }
        }

        // Sort the parts by the z of their first vertex
        if (vertices.length > 1) {
            // The sort swaps pairs into ascending z and moves uvs, triangles, bitmaps and any tint
            // arrays along with them, so part i stays aligned across every array. Example:
            // first-vertex z values 5, 1, 3 end up as 1, 3, 5.
            for (int i = 0; i < vertices.length - 1; i++) {
                for (int j = i + 1; j < vertices.length; j++) {
                    if (vertices[i][0][2] > vertices[j][0][2]) {
                        float[][] finalVertices = vertices[i];
                        vertices[i] = vertices[j];
                        vertices[j] = finalVertices;

                        float[][] finalUVs = uvs[i];
                        uvs[i] = uvs[j];
                        uvs[j] = finalUVs;

                        int[] finalTriangles = triangles[i];
                        triangles[i] = triangles[j];
                        triangles[j] = finalTriangles;

                        Bitmap finalTextures = textures[i];
                        textures[i] = textures[j];
                        textures[j] = finalTextures;

                        if (tintVertices != null) {
                            float[][] finalTintVertices = tintVertices[i];
                            tintVertices[i] = tintVertices[j];
                            tintVertices[j] = finalTintVertices;
                        }

                        if (tintColors != null) {
                            float[] finalTintColors = tintColors[i];
                            tintColors[i] = tintColors[j];
                            tintColors[j] = finalTintColors;
                        }
                    }
                }
            }
        }

        this.name = name;
        this.position = position;
        this.rotation = new float[]{0, 0, 0};
        this.scale = new float[]{1.0f, 1.0f, 1.0f};
        this.vertices = vertices;
        this.triangles = triangles;
        this.uvs = uvs;
        this.bounds = bounds;
        this.attributes = attributes;
        this.properties = properties;
        this.bitmaps = textures;
        this.lowEndDevice = false;
        if (this.attributes.containsKey("lowEndDevice")) this.lowEndDevice = true;
    }

    /**
     * Attached Spine Loader
     */
    public void loadSpriteAttachment(LevelManager lm, ObjectMap properties){
        // Unlike loadProperties, rotation and scale are read with no defaults, so both keys are
        // expected.
        String mapObjectName = (String) properties.get("name");
        mapPath = (String) properties.get("mapPath");

        float[] mapObjectPosition = GeometryUtils.parseFloatVector((String) properties.get("position"));
        float[] mapObjectRotation = GeometryUtils.parseFloatVector((String) properties.get("rotation"));
        float[] mapObjectBounds = null;
        if (properties.containsKey("bounds"))
            mapObjectBounds = GeometryUtils.parseFloatVector((String) properties.get("bounds"));
        float[] mapObjectScale = GeometryUtils.parseFloatVector((String) properties.get("scale"));
        String[] gg = GeometryUtils.splitByDelimiter((String) properties.get("attributes"), ";");
        ObjectMap attributes = GeometryUtils.parseKeyValues(gg, "=");
        float[] tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        if (attributes != null && attributes.get("tintColor") != null)
            tintColor = GeometryUtils.parseFloatVector((String) attributes.get("tintColor"));

        // The texture value is kept as a spine path rather than loaded as a bitmap, and bitmaps is
        // left untouched.
        String value = (String) properties.get("texture");
        String attachedSpinePath = value;
        if(attributes.containsKey("attached_spine_animation_path"))
            attachedSpinePath = (String) attributes.get("attached_spine_animation_path");// The attribute overrides the spine path

        this.name = mapObjectName;
        this.position = mapObjectPosition;
        this.rotation = mapObjectRotation;
        this.bounds = mapObjectBounds;
        this.scale = mapObjectScale;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.properties = properties;

        this.attachedSpinePath = attachedSpinePath;
    }

    /**
     * Allocates fresh default arrays and a new attributes map. The tint here uses the 0 to 255
     * range.
     */
    public void reset(){
        name = "";
        position = new float[]{0,0,0};
        rotation = new float[]{0,0,0};
        scale = new float[]{1,1,1};
        tintColor = new float[]{255,255,255,255};
        attributes = new ObjectMap();
    }

    /**
     * Arrays are copied into this object's existing arrays, so they must be non-null and at least
     * as long as the source. Bitmaps, font and spine path are shared by reference, and map entries
     * are copied into this object's maps.
     */
    public void copyFrom(MapObjectData obd){
        name = obd.name;
        System.arraycopy(obd.position, 0, position, 0, obd.position.length);
        System.arraycopy(obd.rotation, 0, rotation, 0, obd.rotation.length);
        if(obd.bounds != null) System.arraycopy(obd.bounds, 0, bounds, 0, obd.bounds.length);
        System.arraycopy(obd.scale, 0, scale, 0, obd.scale.length);
        System.arraycopy(obd.tintColor, 0, tintColor, 0, obd.tintColor.length);
        bitmaps = obd.bitmaps;
        fontHandle = obd.fontHandle;
        attachedSpinePath = obd.attachedSpinePath;
        GeometryUtils.copyEntries(obd.attributes, attributes);
        GeometryUtils.copyEntries(obd.properties, properties);

        type = obd.type;
        mapPath = obd.mapPath;
    }

    @Override
    public String toString() {
        // The property map is used when present, since it holds every raw key the object was
        // loaded from.
        return properties == null ? super.toString()
                : properties.toString();
    }
}
