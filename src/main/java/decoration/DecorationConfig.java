/*
 * Parses one decoration set's JSON settings into public fields and turns level colliders into
 * candidate placement points. The constructor runs the parse helpers in a fixed order, and each
 * helper catches its own exceptions, so a missing or malformed key leaves only that helper's
 * fields at their defaults. After construction, either placeAlongEdges or fillColumnsBelow
 * replaces the points list. Callers then read points, position, scale, tint and the other fields
 * when spawning entities. Both placement methods iterate ignoredColliders, so
 * parseIgnoredColliders must have set it first.
 */
package decoration;

import app.core.ObjectList;
import app.core.PlatformService;

import collision.Collider2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;

public class DecorationConfig {

    /**
     * Built from "tintColor" as four comma-separated floats (r,g,b,a); without the key it is a
     * Color built from 255 in every channel.
     */
    public Color tint;
    /**
     * A random value drawn between the two "_"-separated bounds of "rotation"; stays 0 if that key
     * fails to parse.
     */
    public float rotation=0;
    public float rotationX;
    public float rotationY;

    /**
     * A random draw between the "scale" bounds divided by 100; stays 1 if the key is absent.
     */
    public float scale=1;
    public float scaleX;
    public float scaleY;

    /**
     * Fractions of the sprite size, not pixels: "positionOffset" of "50,-25" gives 0.5 and -0.25,
     * later multiplied by the image or skeleton width and height.
     */
    public float offsetX;
    public float offsetY;

    public boolean aboveTerrain;

    /**
     * Parsed from "attachInGroups" as "start-end"; spawnDecorations uses attachGroupStart as the
     * number of decorations per point, and both default to 1.
     */
    public float attachGroupStart;
    public float attachGroupEnd;

    /**
     * The random pick between drawOrderStart and drawOrderEnd; spawnDecorations copies it into
     * position.z.
     */
    public float drawOrder;
    public float drawOrderStart;
    public float drawOrderEnd;
    public boolean attachFromBottom;

    /**
     * Only the value after "_" in "Distance" is used: "0_300" gives distance 300 and halfDistance
     * 150.
     */
    public float halfDistance;
    public float distance;
    /**
     * A random value between the two "_"-separated bounds of "amount"; stays 0 if the key is
     * missing.
     */
    public float amount;

    //Position
    public Vector22 position;
    /**
     * Vector22 placement points in camera coordinates, replaced by each placement call and
     * consumed (removed one by one) by spawnDecorations.
     */
    public ObjectList points;
    public boolean ignoreTerrainRotation;
    /**
     * Substrings matched against collider names; a collider whose name contains any entry is
     * skipped by both placement methods.
     */
    public String[] ignoredColliders;

    //Boss Level Vars
    public boolean isBossLevel;
    /**
     * These stay false unless a "BossLevel" object is present and has the matching key.
     */
    public boolean encapsulate;
    public boolean topLeft;
    public boolean topRight;

    public DecorationConfig(String path, JsonValue config) {
        try {
            parseRotation(config);

            parseTintColor(config);

            parseIgnoredColliders(config);

            parsePositionOffset(config);

            parseScale(config);

            parseAmount(config);

            parseDistance(config);

            parseAttachGroups(config);

            parseDrawOrder(config);

            // config.get returns null for an absent key, so a missing aboveTerrain or
            // attachFromBottom throws here; the outer catch then skips every later step, including
            // parseBossLevel.
            aboveTerrain = Boolean.parseBoolean(config.get("aboveTerrain").asString());

            //True if animation starts on the ground
            attachFromBottom = Boolean.parseBoolean(config.get("attachFromBottom").asString());

            // The null check keeps ignoreTerrainRotation false when the key is absent, instead of
            // throwing into the outer catch.
            if(config.get("ignoreTerrainRotation") !=null)
                ignoreTerrainRotation = Boolean.parseBoolean(config.get("ignoreTerrainRotation").asString());

            //Boss Level Data
            parseBossLevel(config);

        } catch (Exception ex) {
            if(GameConfigManager.debugLogging)ex.printStackTrace();
        }
    }

    /**
     * Walks every edge of every collider that is not ignored and skips steep edges. It samples
     * points about every 40 camera units and keeps a sample only if a probe 15 units below it lies
     * outside the polygon, so points sit on outward-facing surfaces. Each point's z is the depth
     * of the static entity that owns the collider.
     */
    public void placeAlongEdges(ObjectList colliders) {
        points = new ObjectList();

        for(int c = 0; c< colliders.size(); c++) {

            Collider2 coll = (Collider2) colliders.get(c);

            //Check for ignored collider
            boolean ignored = false;
            // The loop does not break, but any single match is enough to skip the collider.
            for(String name : ignoredColliders) {
                if(coll.name.contains(name)) {
                    ignored = true;
                }
            }
            if(ignored) continue;


            //Find reference y...
            float referenceHeight = findColliderY(coll);

            //for each line segment
            for(int p = 0; p< coll.vertices.length; p++) {

                // Vertices are relative to the collider offset, so offset[0] and offset[1] are
                // added before converting to camera space; offset[2] becomes z.
                Vector22 point1 = new Vector22(
                        GeometryUtils.toCameraX(coll.offset[0]+coll.vertices[p].x),
                        GeometryUtils.toCameraY(coll.offset[1]+coll.vertices[p].y),
                        coll.offset[2]);

                Vector22 point2 = null;
                // The last vertex pairs with vertex 0, which closes the polygon.
                if(p== coll.vertices.length-1) {
                    point2 = new Vector22(
                            GeometryUtils.toCameraX(coll.offset[0]+coll.vertices[0].x),
                            GeometryUtils.toCameraY(coll.offset[1]+coll.vertices[0].y),
                            coll.offset[2]);

                } else {

                    point2 = new Vector22(
                            GeometryUtils.toCameraX(coll.offset[0]+coll.vertices[p+1].x),
                            GeometryUtils.toCameraY(coll.offset[1]+coll.vertices[p+1].y),
                            coll.offset[2]);

                }

                //Ignore V Lines
                float angle = -(float)((Math.atan2(point2.y - point1.y, point2.x - point1.x)) * 180 / Math.PI);
                // atan2 gives degrees in -180..180 and the sign is flipped. Edge (0,0)->(10,100)
                // gives about -84.3 and is skipped as near-vertical; edge (0,0)->(100,10) gives
                // about -5.7 and is kept.
                if(angle>45 && angle <135 || angle >225 && angle <315 || angle<-45 && angle >-135 || angle>-225 && angle <-315) {
                    continue;
                }

                // Euclidean edge length in camera units; distX and distY are the per-axis spans
                // used to interpolate samples.
                float distance = (float) Math.sqrt(Math.pow((point2.x - point1.x), 2) + Math.pow((point2.y - point1.y), 2));
                float distX = point2.x - point1.x;
                float distY = point2.y - point1.y;

                //Check if points are within polygon of the colliders
                int amount = (int)(distance/ 40.0F);
                for (int a = 1; a <= amount; a++)
                {
                    float x = distX / amount * a;
                    float y = distY / amount * a;

                    // pointInPolygon works on raw vertices plus offset in world space, so the
                    // camera-space sample is converted back; the -15 shifts the probe before
                    // conversion.
                    float worldPointX = GeometryUtils.toWorldX(point1.x + x);
                    float worldPointY = GeometryUtils.toWorldY(point1.y + y - 15.0F);
                    boolean inPolygon =
                            GeometryUtils.pointInPolygon(
                                    worldPointX,
                                    worldPointY,
                                    coll.vertices,
                                    coll.offset[0],
                                    coll.offset[1]);

                    //Add point if it is outside the polygon
                    if(!inPolygon) {
                        // The stored point keeps the unshifted camera coordinates, with the owning
                        // entity's depth as z.
                        Vector22 newPoint = new Vector22(point1.x + x, point1.y+y, referenceHeight);
                        points.add(newPoint);
                    }
                }

            }

        }
    }

    /**
     * Strips everything from "_collider" onward (e.g. "rock_01_collider" becomes "rock_01") and
     * returns the z of the first static entity whose name contains that stem, or 0 if none does. A
     * name without "_collider" makes indexOf return -1 and substring throw.
     */
    public final float findColliderY(Collider2 coll) {
        ObjectList entities = LevelManager.getInstance().staticEntities;
        String name = coll.name.substring(0, coll.name.indexOf("_collider"));
        for(int i=0; i<entities.size(); i++) {
            if(((GameEntity)entities.get(i)).name.contains(name)) {
                return ((GameEntity)entities.get(i)).position.z;
            }
        }
        return 0;
    }

    /**
     * For each collider that is not ignored, starts at (minX,minY) and at (maxX,minY) and steps y
     * down by 500 while y is still greater than maxY, adding each step in camera space. The check
     * precedes the decrement, so minY 1200 and maxY 0 give points at 700, 200 and -300; if minY is
     * not above maxY, nothing is added.
     */
    public void fillColumnsBelow(ObjectList colliders) {
        points = new ObjectList();

        for(int c = 0; c< colliders.size(); c++) {

            Collider2 coll = (Collider2) colliders.get(c);

            //Check for ignored collider
            boolean ignored = false;
            for(String name : ignoredColliders) {
                if(coll.name.contains(name)) {
                    ignored = true;
                }
            }
            if(ignored) continue;

            Vector22 point = null;
            point = new Vector22(coll.minX, coll.minY);
            while (point.y > coll.maxY)
            {
                point.y -= 500.0F;
                points.add(new Vector22(GeometryUtils.toCameraX(point.x), GeometryUtils.toCameraY(point.y)));
            }

            // The second column mirrors the first at the collider's right bound.
            point = new Vector22(coll.maxX, coll.minY);
            while (point.y > coll.maxY)
            {
                point.y -= 500.0F;
                points.add(new Vector22(GeometryUtils.toCameraX(point.x), GeometryUtils.toCameraY(point.y)));
            }

        }
    }

    //JSON Parsers
    public final void parseRotation(JsonValue config) {
        // "rotation" is expected as "min_max", e.g. "-10_10"; a missing key throws and leaves
        // rotation at 0.
        try {
            String[] rot1 = config.get("rotation").asString().split("_");
            rotationX = Float.parseFloat(rot1[0]);
            rotationY = Float.parseFloat(rot1[1]);
            rotation = PlatformService.randomFloat(rotationX, rotationY);

        } catch (Exception ex) {
            if(GameConfigManager.debugLogging)ex.printStackTrace();
        }
    }

    public final void parseTintColor(JsonValue config) {
        try {
            // Values are parsed as given and passed straight to Color; exactly four
            // comma-separated parts are required, or the parse throws and tint stays null.
            if (config.get("tintColor") != null) {
                String[] color1 = config.get("tintColor").asString().split(",");
                tint = new Color(
                        Float.parseFloat(color1[0]),
                        Float.parseFloat(color1[1]),
                        Float.parseFloat(color1[2]),
                        Float.parseFloat(color1[3])
                );

            } else {
                tint = new Color(255, 255, 255, 255);
            }

        } catch (Exception ex) {
            if(GameConfigManager.debugLogging)ex.printStackTrace();
        }
    }

    public final void parseAmount(JsonValue config) {
        try {
            String[] am = config.get("amount").asString().split("_");
            amount = PlatformService.randomFloat(Float.parseFloat(am[0]), Float.parseFloat(am[1]));
        } catch (Exception ex) {
            if(GameConfigManager.debugLogging)ex.printStackTrace();
        }
    }

    public final void parseScale(JsonValue config) {
        try {
            String[] scale = config.get("scale").asString().split("_");
            scaleX = Float.parseFloat(scale[0]);
            scaleY = Float.parseFloat(scale[1]);
            // "80_120" gives scaleX 80, scaleY 120 and, for a draw of 100, scale 1.0.
            this.scale = PlatformService.randomFloat(scaleX, scaleY)/100f;

        } catch (Exception ex) {
            if(GameConfigManager.debugLogging)ex.printStackTrace();
        }
    }

    public final void parseIgnoredColliders(JsonValue config) {
        try {

            // The empty-array default lets the placement loops run without null checks.
            if (config.get("ignoredCollider") != null) {
                // split does no trimming, so "rock, tree" yields "rock" and " tree" with a leading
                // space.
                ignoredColliders = config.get("ignoredCollider").asString().split(",");
            } else {
                ignoredColliders = new String[0];
            }
        } catch (Exception ex) {
            if(GameConfigManager.debugLogging)ex.printStackTrace();
        }
    }

    public final void parseDrawOrder(JsonValue config) {
        try {
            // Without "drawOrder", all three values are set to 0 explicitly.
            if (config.get("drawOrder") != null) {
                String[] dOrder = config.get("drawOrder").asString().split("_");
                drawOrderStart = Float.parseFloat(dOrder[0]);
                drawOrderEnd = Float.parseFloat(dOrder[1]);
                drawOrder = PlatformService.randomFloat(drawOrderStart, drawOrderEnd);
            } else {
                drawOrderStart = 0; drawOrderEnd = 0; drawOrder = 0;
            }

        } catch (Exception ex) {
            if(GameConfigManager.debugLogging) ex.printStackTrace();
        }
    }

    public final void parsePositionOffset(JsonValue config) {
        //parseOffset
        try {

            String[] offset = config.get("positionOffset").asString().split(",");
            // Values are percentages of sprite size, divided by 100 here.
            offsetX = Float.parseFloat(offset[0]) /100f;
            offsetY = Float.parseFloat(offset[1]) /100f;

        } catch (Exception ex) {
            if(GameConfigManager.debugLogging)ex.printStackTrace();
        }
    }

    public final void parseDistance(JsonValue config) {
        try {
            // The key is capitalised "Distance", and index 1 is required even though index 0 is
            // never read.
            String[] distance = config.get("Distance").asString().split("_");
            halfDistance = Float.parseFloat(distance[1])/2;
            this.distance = Float.parseFloat(distance[1]);

        } catch (Exception ex) {
            if(GameConfigManager.debugLogging)ex.printStackTrace();
        }
    }

    public final void parseAttachGroups(JsonValue config) {
        try {
            if (config.get("attachInGroups") != null) {
                // The separator is a hyphen, unlike the "_" used by other ranges: "1-3" gives
                // start 1 and end 3.
                String[] groups = config.get("attachInGroups").asString().split("-");
                attachGroupStart = Float.parseFloat(groups[0]);
                attachGroupEnd = Float.parseFloat(groups[1]);
            } else {
                attachGroupStart = 1; attachGroupEnd = 1;
            }
        } catch (Exception ex) {
            if(GameConfigManager.debugLogging)ex.printStackTrace();
        }
    }

    public final void parseBossLevel(JsonValue config) {
        try {
            // The presence of the object alone marks a boss level; each sub-flag is optional.
            JsonValue bossData = config.get("BossLevel");
            if (bossData != null) {
                isBossLevel = true;

                if (bossData.get("encapsulate") != null) {
                    encapsulate= Boolean.parseBoolean(bossData.get("encapsulate").asString());
                }

                if (bossData.get("topLeft") != null) {
                    topLeft = Boolean.parseBoolean(bossData.get("topLeft").asString());
                }

                if (bossData.get("topRight") != null) {
                    topRight = Boolean.parseBoolean(bossData.get("topRight").asString());
                }
            }
        } catch (Exception ex) {
            if(GameConfigManager.debugLogging)ex.printStackTrace();
        }
    }

}
