/*
 * Wraps LibGDX textures and sprites as game bitmaps. Also provides static drawing helpers and the
 * loaders and owners of texture atlases. A bitmap built from an asset path has its path remapped
 * and normalised, then gets its image from a loaded atlas package, from the runtime packed atlas
 * filled by preloadPixmaps, or from a standalone texture file; last, its sprite is flipped
 * vertically. Most draw helpers funnel into renderBitmap, which either hands off to a ready shader
 * renderer or tints, places and draws the sprite; lines, rectangles and dots stretch the shared
 * pixel bitmap. GL work asked for from another thread is posted with Gdx.app.postRunnable while
 * the caller sleeps until a shared flag flips. initStatics must run before any drawing.
 */
package com.taltavik.platform;

import app.screens.LoadingScreen2;

import app.core.AtlasPacker2;
import app.core.BaseShaderRenderer;
import app.core.LowEndConfig;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.core.SpriteFrame;
import app.core.TextResourceLoader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ScreenUtils;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PackedAtlas;
import com.taltavik.gamemanager.RenderState;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AssetBundleCache;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelManager;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.debug.DebugManager;
import app.debug.TexturePolygon;
import app.debug.DebugOverlay;
import app.debug.GameLog;

public class Bitmap {
    /**
     * Largest texture size the platform reports, read in initStatics; createAtlases gives the
     * DEFAULT packer 4096-pixel pages only when this is at least 4096.
     */
    public static int maxAtlasSize;
    /**
     * Busy flag for loadTextureAtlas: a caller sleeps in two-millisecond steps while it is set,
     * and every return path of that method clears it.
     */
    public static boolean atlasLoading;
    /**
     * Corner image that drawSelectionBox draws four times, mirrored per corner; loaded in
     * initStatics.
     */
    public static Bitmap selectionCorner;
    public String path = "";
    /**
     * One-shot flag shared by the path constructor, hasAtlasRegion and findRegion. hasAtlasRegion
     * sets it when the packed atlas holds the image, and the next findRegion reads and clears it
     * to choose the packed atlas over the packages.
     */
    public static boolean fromPacked;

    /**
     * Counter that hands out instanceId values; initStatics resets it to zero.
     */
    public static int instanceCount;
    /**
     * Loaded atlas packages keyed by their normalised path, which ends in ".atlas" and has no
     * leading slash; findRegion and hasAtlasRegion search them in key order.
     */
    public static ObjectMap atlasPackages;
    /**
     * Bitmap that line, rectangle and dot helpers stretch; its path contains "pixel.png", which
     * the debug outline skips.
     */
    public static Bitmap pixel;
    public static SpriteFont font;
    /**
     * Remaps requested image paths to other asset paths before the path constructor loads them;
     * initStatics starts it empty.
     */
    public static ObjectMap texLocations;
    /**
     * Scratch colour overwritten by each renderBitmap call that reaches the sprite path, so it
     * only holds the most recent tint.
     */
    public static Color tintColor;
    public static GameGDX game;
    /**
     * Runtime atlas that preloadPixmaps builds from individually decoded images; disposeAtlases
     * disposes it and sets it to null.
     */
    public static PackedAtlas packedAtlas;


    /**
     * Maps Packing.DEFAULT and Packing.HUD to their AtlasPacker2 instances, filled by
     * createAtlases and emptied by clearAtlasMap.
     */
    public static ObjectMap atlasByPacking;
    public static Packing packing = Packing.NONE, lastPacking = Packing.NONE;
    /**
     * When set, sprite and mesh draws add a bounding outline and a numbered path label. Each such
     * draw clears it while drawing the outline, so the outline's own lines and text are not
     * outlined in turn, and then sets it again.
     */
    public static boolean debugOutline;
    public static int debugLabelCount;
    /**
     * Switches textureFilter between plain and mipmap filters.
     */
    public static boolean mipMaps;
    /**
     * Last atlas made by loadAtlasSync or loadAtlasWithDefaults; it also carries the result out of
     * the GL-thread runnable those methods post.
     */
    public static TextureAtlas currentAtlas;
    /**
     * When set, packed-atlas lookups and low-end scaling are bypassed: the path constructor never
     * marks a load as packed, hasAtlasRegion ignores the packed atlas and loadTextureAtlas uses a
     * scale of 1.
     */
    public static boolean skipScaling = false;
    /**
     * Set by preloadPixmaps when the current level's trail images are packed; the constructor
     * treats levelPackedTrails paths as packed only while it is true.
     */
    public static boolean packTrails = false;
    public Texture texture; //FOR LIBGDX INTEGRATION
    public Sprite sprite; //FOR LIBGDX INTEGRATION
    /**
     * Four workers that decode pixmaps in parallel in preloadPixmaps.
     */
    public static ExecutorService loadPool = Executors.newFixedThreadPool(4);
    /**
     * Runs the one packing task of preloadPixmaps, so images are packed in path order.
     */
    public static ExecutorService singlePool = Executors.newSingleThreadExecutor();

    /**
     * Copy of the static packing taken at construction; dispose logs it and cloneRegion copies it.
     */
    public Packing packingMode;

    public boolean isReady;
    public int instanceId;
    /**
     * Completion flag for GL work that the path constructor, setFilter and setWrap post from
     * another thread; the posting thread sleeps until it is true.
     */
    public boolean loaded = false;
    /**
     * Set once the texture has been disposed; dispose returns at once when it is true.
     */
    public boolean disposed = false;
    /**
     * Completion flag shared by disposeAtlas and reinitAtlases when they hand work to the GL
     * thread.
     */
    public static boolean disposeDone = false;
    /**
     * Completion flag shared by loadAtlasPackage, loadAtlasSync and loadAtlasWithDefaults for
     * atlases created on the GL thread.
     */
    public static boolean asyncDone;
    public float scale;
    /**
     * True when the path constructor took the sprite from a region of a loaded atlas package.
     */
    public boolean fromAtlas;
    /** Set once GameEntity.downScaleTexture has resized the sprite (scale then holds its offset correction). */
    public boolean isScaled;
    /**
     * Scratch sprite reused by renderBitmap for source-rectangle draws, so the bitmap's own sprite
     * keeps its full region.
     */
    public static Sprite tempSprite;

    /**
     * Atlas groups a bitmap can belong to; createAtlases gives DEFAULT and HUD an AtlasPacker2
     * each, and NONE gets none.
     */
    public enum Packing {
        NONE,
        HUD,
        DEFAULT;

        /**
         * Returns a new three-element array on each call, so a caller may change it freely.
         */
        public static Packing[] allPackings() {
            return new Packing[]{NONE, HUD, DEFAULT};
        }
    }

    /**
     * Unlike resetPackingState, this goes through setPacking and leaves lastPacking untouched.
     */
    @SuppressWarnings("unused")
    public static void resetPacking() {
        setPacking(Packing.NONE);
    }

    /**
     * Sets both the current and the last packing back to NONE directly.
     */
    public static void resetPackingState() {
        packing = lastPacking = Packing.NONE;
    }


    /**
     * Draws a 5 by 5 red square with its corner at the truncated position, using the stretched
     * pixel bitmap.
     */
    public static void drawDot(PolygonSpriteBatch pb, float x, float y) {
        drawRect(pb, (int) x, (int) y, 5, 5, 255, 0, 0, 255);
    }

    /**
     * Converts 0-255 channels to the 0-1 range GL takes; a red of 128 becomes about 0.502. The
     * colour is used by the next clear, such as clearColorBuffer.
     */
    @SuppressWarnings("unused")
    public static void setClearColor(RgbaColor c) {
        Gdx.gl.glClearColor(((float) c.red) / 255, ((float) c.green) / 255, ((float) c.blue) / 255, ((float) c.alpha) / 255);
    }

    /**
     * Same 5 by 5 square as drawDot, in the given colour.
     */
    public static void drawDotColored(PolygonSpriteBatch pb, float x, float y, RgbaColor c) {
        drawRect(pb, (int) x, (int) y, 5, 5, c.red, c.green, c.blue, c.alpha);
    }

    public static void setPacking(Packing pack) {
        packing = Packing.NONE;
    }

    @SuppressWarnings("unused")
    public static void drawDotAtCamera(PolygonSpriteBatch pb, float x, float y, Vector22 cameraPos) {
        Bitmap.drawDot(pb, x - cameraPos.x, y - cameraPos.y);
    }

    public static void setDebugOutline(boolean setting) {
        debugOutline = setting;
    }

    @SuppressWarnings("unused")
    public static void drawDotAtCameraColored(PolygonSpriteBatch pb, float x, float y, Vector22 cameraPos, RgbaColor c) {
        Bitmap.drawPixelRect(pb, (int) x - cameraPos.x, (int) y - cameraPos.y, 5, 5, c.red, c.green, c.blue, c.alpha);
    }

    public static void drawDotAtOrigin(PolygonSpriteBatch pb, Vector22 v) {
        Bitmap.drawDot(pb, v.x, v.y);
    }

    @SuppressWarnings("unused")
    public static void drawDotRelative(PolygonSpriteBatch pb, Vector22 v, Vector22 c) {
        Bitmap.drawDot(pb, v.x - c.x, v.y - c.y);
    }

    /**
     * Static form of textureFilter, used inside setFilter's runnable where the bitmap is reached
     * as Bitmap.this.
     */
    public static Texture.TextureFilter filterFor(Bitmap bitmap, int filter) {
        return bitmap.textureFilter(filter);
    }

    /**
     * Applies min and mag filters, where 1 selects nearest and any other value linear. Off the GL
     * thread the change is posted and the caller sleeps one millisecond at a time until the
     * runnable sets loaded; on the GL thread it is applied at once. The constructor's GL runnable
     * calls this on the GL thread, so it takes the direct branch and leaves the shared loaded flag
     * alone.
     */
    public void setFilter(final int filterMin, final int filterMag) {
        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            loaded = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    texture.setFilter(filterFor(Bitmap.this, filterMin), filterFor(Bitmap.this, filterMag));
                    loaded = true;
                }
            });
            while (!loaded) {
                PlatformService.sleepThread(1);
            }
        } else {
            texture.setFilter(textureFilter(filterMin), textureFilter(filterMag));
        }
    }

    /**
     * A value of 1 gives Repeat and any other value ClampToEdge, so setWrap(2, 2) clamps both
     * axes. Thread handling is the same as in setFilter, on the same loaded flag.
     */
    public void setWrap(final int wrapU, final int wrapV) {
        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            loaded = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    texture.setWrap(wrapU == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, wrapV == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
                    loaded = true;
                }
            });
            while (!loaded) {
                PlatformService.sleepThread(1);
            }
        } else {
            texture.setWrap(wrapU == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, wrapV == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
        }
    }

    /**
     * Maps 1 to a nearest filter and every other value to a linear one; with mipMaps on the mipmap
     * forms are chosen, so 2 gives MipMapLinearNearest.
     */
    public final Texture.TextureFilter textureFilter(int filter) {
        if (!mipMaps) {
            return filter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
        } else {
            return filter == 1 ? Texture.TextureFilter.MipMapNearestNearest : Texture.TextureFilter.MipMapLinearNearest;
        }
    }


    /**
     * Disposes the texture once; a bitmap with no texture, or one already disposed, is left as is.
     * Bitmaps from cloneRegion or from an atlas region hold the same Texture object as their
     * source or atlas page, so disposing one releases it for all of them.
     */
    public void dispose() {

        if (texture == null || disposed) {
            return;
        }

        // Off the GL thread the dispose is posted and the caller waits for disposed; a
        // GdxRuntimeException from the texture is logged and the bitmap still counts as disposed.
        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            disposed = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    DebugManager.log("Disposing: " + path + " packing: " + packingMode);
                    try {
                        texture.dispose();
                    } catch (GdxRuntimeException e) {
                        DebugManager.log("Already disposed");
                    }
                    disposed = true;
                }
            });
            while (!disposed) {
                PlatformService.sleepThread(1);
            }
        } else {
            DebugManager.log("Disposing: " + path + " packing: " + packingMode);
            try {
                texture.dispose();
            } catch (GdxRuntimeException e) {
                DebugManager.log("Already disposed");
            }
            disposed = true;

        }


    }

    /**
     * Empty bitmap with no texture or sprite, which cloneRegion fills in; it takes the next
     * instanceId and registers with RenderState.
     */
    public Bitmap() {
        instanceId = instanceCount++;
        RenderState.register(this);
    }

    /**
     * Loads a bitmap from the given asset path, taking it from a loaded atlas package or the packed atlas when possible.
     *
     * @param imgPath The path to the image; ".png" is appended when it has no extension.
     */
    public Bitmap(String imgPath) {
        // Registration comes before any early return, so even a load that stops at
        // ensureAssetAvailable has registered.
        RenderState.register(this);
        String path = imgPath.substring(0);

        // The lookup tries the path as given, then with ".png" added, then a ".tex" path under its
        // ".png" name; the first hit replaces the path.
        if (texLocations != null) {
            if (texLocations.containsKey(path)) {
                path = (String) texLocations.get(path);
                DebugManager.log("/*-/*-/*-/-" + imgPath + " found on location " + path + ".tex");
            } else if (texLocations.containsKey(path + ".png")) {
                path = (String) texLocations.get(path + ".png");
            } else if (path.endsWith(".tex")) {
                path = (String) texLocations.get(path.replace(".tex", "") + ".png");
            }
        }

        // The ".tex" branch yields null when texLocations has no entry for it; the original path
        // is then used.
        if (path == null) {
            path = imgPath;
        }

        // A path with neither extension gets ".png", so "Images/ui/button" becomes
        // "Images/ui/button.png".
        if (!path.endsWith(".png") && !path.endsWith(".tex")) {
            path += ".png";
        }

        if (!path.endsWith(".png") && !path.endsWith(".tex")) {
            path += ".png";
        }

        // A path starting with "Content/" loses each occurrence of it, then one leading slash is
        // dropped, so "/Images/a.png" becomes "Images/a.png".
        if (path.startsWith("Content/")) {
            path = path.replace("Content/", "");
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        DebugManager.logInternal("Loading Bitmap..." + path, (short) 64);

        // The normalised path is stored before loading, so logs, debug labels and cloneRegion see
        // it.
        this.path = path;
        path.replace('/', '\\');

        // Picks loads for the packed atlas: map images, smoke, debris and coin sprites, and level
        // trails only while packTrails is set. skipScaling or a ".tex" path turns it off. The
        // result goes into the static fromPacked.
        boolean newFromPacked = path.startsWith("map") || (path.contains("levelPackedTrails") && packTrails) || path.contains("smokeSlow") || (path.contains("Images/debris")) || path.contains("Images/GameObjects/coinSprites");
        fromPacked = newFromPacked && !skipScaling && !path.endsWith(".tex");


        TextureAtlas.AtlasRegion region = null;

        // Packed images skip the packages. Because fromPacked is false whenever findRegion is
        // reached here, it searches the packages and not the packed atlas.
        if (sprite == null && !fromPacked && (region = findRegion(path)) != null) {
            sprite = new Sprite(region);
            texture = sprite.getTexture();
            fromAtlas = true;

        } else {

            // If ensureAssetAvailable returns true the constructor stops here: sprite and texture
            // stay null, and the flip, instanceId and packingMode steps at the end are not
            // reached.
            if (AssetBundleCache.ensureAssetAvailable(path)) return;
            // Off the GL thread, a packed region can be used directly, while a standalone file has
            // to be turned into a texture on the GL thread.
            if (Thread.currentThread().getId() != GameGDX.glThreadId) {
                if (fromPacked && packedAtlas != null && packedAtlas.getRegion(path) != null) {
                    // Divides by the path's low-end scale: with a scale of 0.5 the factor is 2, so
                    // a 64 by 64 region is sized 128 by 128 when isPackedImagePath accepts the
                    // path.
                    float scale = 1.0f / LowEndConfig.getScale(path);
                    region = packedAtlas.getRegion(path);
                    // When the packed atlas has no region for the path, the image is loaded as a
                    // standalone file instead.
                    if (region != null) {
                        sprite = new Sprite(region);
                        texture = sprite.getTexture();

                        if(isPackedImagePath(path)){
                            sprite.setSize(sprite.getWidth() * (scale), sprite.getHeight() * (scale));
                        }

                    }

                } else {
                    loaded = false;
                    final String pathFinal = path;
                    // Textures can only be created on the GL thread; wait until it has done so.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FileHandle fileHandle = AssetBundleCache.resolveAssetFile(pathFinal);
                                texture = new Texture(fileHandle); //LibGDX implementation
                                sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                                // Runs on the GL thread, so setFilter and setWrap apply directly
                                // and do not touch loaded; 2 gives linear filtering and clamped
                                // wrapping.
                                setFilter(2, 2);
                                setWrap(2, 2);
                                loaded = true;
                            } catch (Exception e) {
                                loaded = true;
                            }
                        }
                    });
                    while (!loaded) {
                        PlatformService.sleepThread(1);
                    }
                }

            } else {
                // On the GL thread the same choice is made, with a standalone texture created in
                // place.
                if (fromPacked && packedAtlas != null && packedAtlas.getRegion(path) != null) {
                    float scale = 1.0f / LowEndConfig.getScale(path);
                    region = packedAtlas.getRegion(path);
                    if (region != null) {
                        sprite = new Sprite(region);
                        texture = sprite.getTexture();

                        if(isPackedImagePath(path)){
                            sprite.setSize(sprite.getWidth() * (scale), sprite.getHeight() * (scale));
                        }
                    }

                } else {
                    // Full-texture sprite with linear filtering and clamped wrapping.
                    texture = new Texture(AssetBundleCache.resolveAssetFile(path)); // LibGDX implementation

                    sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                    setFilter(2, 2);
                    setWrap(2, 2);

                }

            }
        }

        // The sprite is flipped vertically, as in the Texture constructor, cloneRegion and
        // renderBitmap's source-rectangle sprite, so these sprites share one vertical orientation;
        // instanceId is assigned only after the load.
        sprite.flip(false, true);
        instanceId = instanceCount++;
        packingMode = packing;
    }


    /**
     * Wraps a LibGDX Texture in a Bitmap.
     *
     * @param a The texture to wrap.
     * @throws Exception if the texture is null.
     */
    public Bitmap(Texture a) throws Exception {
        // Registers before checking, then throws for a null texture; the sprite covers the whole
        // texture and is flipped like the path constructor's.
        RenderState.register(this);
        if (a == null) {
            throw new Exception("texture2d null");
        } else {
            texture = a;
            sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
            sprite.flip(false, true);

        }
        instanceId = instanceCount++;
    }

    /**
     * Chooses which packed images get the low-end size correction. The grid image is ruled out
     * first; the other tests are case-sensitive substring checks, except map images, whose path
     * must start with "map".
     */
    public static boolean isPackedImagePath(String path) {

        if(path.contains("gameObjects/grid.png")) return false;

        return
                path.contains("Images/GameObjects/PowerUp") ||
                        (path.contains("Images/GameObjects/Player/Skin/P1")) ||
                        (path.contains("Images/debris")) ||
                        (path.contains("Images/levelPackedTrails")) ||
                        (path.startsWith("map"));
    }

    /**
     * Draws a closed outline through size points stored as x, y pairs, each shifted by cx and cy.
     * For size 4 the loop joins points 0-1, 1-2 and 2-3 (i = 0, 2, 4) and the last call closes
     * 3-0; size 1 gives one zero-length line, and size 0 or less draws nothing.
     */
    public static void drawPolyLines(PolygonSpriteBatch pb, float[] vertices, int thickness, int size, int r, int g, int b, int a, float cx, float cy) {
        if (size <= 0) {
            return;
        }

        for (int i = 0; i < size * 2 - 2; i += 2) {
            drawLine(pb, vertices[i] + cx, vertices[i + 1] + cy, vertices[i + 2] + cx, vertices[i + 3] + cy, thickness, r, g, b, a);
        }

        drawLine(pb, vertices[size * 2 - 2] + cx, vertices[size * 2 - 1] + cy, vertices[0] + cx, vertices[1] + cy, thickness, r, g, b, a);
    }

    /**
     * Writes the DEFAULT and HUD packers under fixed names; writeAtlas skips a packer that is
     * null.
     */
    public static void saveAtlases() {
        writeAtlas((AtlasPacker2) atlasByPacking.get(Packing.DEFAULT), "DEFAULT_ATLAS");
        writeAtlas((AtlasPacker2) atlasByPacking.get(Packing.HUD), "HUD_ATLAS");
    }

    /**
     * Vector2 form of drawPolyLines without offsets: size - 1 segments plus a closing one from the
     * last point back to the first.
     */
    public static void drawVectorPolyLines(PolygonSpriteBatch pb, Vector2[] vertices, int thickness, int size, int r, int g, int b, int a) {
        if (size <= 0) {
            return;
        }

        for (int i = 0; i < size - 1; i++) {
            drawLine(pb, vertices[i].x, vertices[i].y, vertices[i + 1].x, vertices[i + 1].y, thickness, r, g, b, a);
        }

        drawLine(pb, vertices[size - 1].x, vertices[size - 1].y, vertices[0].x, vertices[0].y, thickness, r, g, b, a);
    }

    public static void writeAtlas(AtlasPacker2 atlas, String name) {
        if (atlas == null) return;
        atlas.savePages(name);
    }

    /**
     * Polyline over Vector22 points shifted by cx and cy; the closing segment back to the first
     * point is drawn only when connectLast is set.
     */
    public static void drawPolyPoints(PolygonSpriteBatch pb, Vector22[] vertices, int thickness, int size, int r, int g, int b, int a, float cx, float cy, boolean connectLast) {
        if (size <= 0) {
            return;
        }

        for (int i = 0; i < size - 1; i++) {
            drawLine(pb, vertices[i].x + cx, vertices[i].y + cy, vertices[i + 1].x + cx, vertices[i + 1].y + cy, thickness, r, g, b, a);
        }

        if (connectLast) {
            drawLine(pb, vertices[size - 1].x + cx, vertices[size - 1].y + cy, vertices[0].x + cx, vertices[0].y + cy, thickness, r, g, b, a);
        }
    }

    /**
     * Subtracts the camera, truncates to whole pixels and calls renderBitmap by position. Red,
     * Green, Blue and Alpha fill its source-rectangle slots, so all four at -1 draw the whole
     * bitmap. The tint is opaque white. rescaleX and rescaleY become the origin, and centerX and
     * centerY the scale.
     */
    public static void drawBitmapAtCamera(PolygonSpriteBatch pb, Bitmap bitmap, float x, float y, int Red, int Green, int Blue, int Alpha, float rescaleX, float rescaleY, float rotation, float centerX, float centerY, Vector22 cameraPos) {
        Bitmap.renderBitmap(pb, bitmap, (int) (x - cameraPos.x), (int) (y - cameraPos.y), Red, Green, Blue, Alpha, 255, 255, 255, 255, rescaleX, rescaleY, rotation, centerX, centerY);
    }

    /**
     * Same argument mapping as drawBitmapAtCamera, except that R, G, B and A become the tint.
     */
    public static void drawBitmapAtCameraTinted(PolygonSpriteBatch pb, Bitmap bitmap, float x, float y, int Red, int Green, int Blue, int Alpha, float rescaleX, float rescaleY, float rotation, float centerX, float centerY, Vector22 cameraPos, int R, int G, int B, int A) {
        Bitmap.renderBitmap(pb, bitmap, (int) (x - cameraPos.x), (int) (y - cameraPos.y), Red, Green, Blue, Alpha, R, G, B, A, rescaleX, rescaleY, rotation, centerX, centerY);
    }

    /**
     * Centres the corner image on each corner of a width by height box centred at x, y. Each call
     * puts the origin at the image centre with a scale of plus or minus 1, so the image is
     * mirrored horizontally at rightX and vertically at topY: (1, 1) at leftX, bottomY and (-1,
     * -1) at rightX, topY.
     */
    public static void drawSelectionBox(PolygonSpriteBatch pb, float x, float y, float width, float height) {

        // Subtracting half the corner image's size puts its centre, not its corner, on the box
        // corner: a box at x 100 of width 40 with a 10-pixel corner gives rightX = 120 - 5 = 115.
        float rightX = (x + width / 2) - selectionCorner.getWidth() / 2;
        float leftX = (x - width / 2) - selectionCorner.getWidth() / 2;
        float bottomY = (y - height / 2) - selectionCorner.getHeight() / 2;
        float topY = (y + height / 2) - selectionCorner.getHeight() / 2;

        Bitmap.renderBitmap(pb, selectionCorner, leftX, bottomY, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, 1, 1);
        Bitmap.renderBitmap(pb, selectionCorner, leftX, topY, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, 1, -1);
        Bitmap.renderBitmap(pb, selectionCorner, rightX, bottomY, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, -1, 1);
        Bitmap.renderBitmap(pb, selectionCorner, rightX, topY, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, -1, -1);
    }


    /**
     * Adds offsetX and offsetY times width and height, subtracts the camera and truncates. In
     * renderBitmap's argument order, rescaleX and rescaleY are the origin and width and height the
     * scale.
     */
    public static void drawFrameScaled(PolygonSpriteBatch pb, SpriteFrame frame, float x, float y, float rescaleX, float rescaleY, float rotation, float width, float height, Vector22 cameraPos) {
        Bitmap.renderBitmap(pb, frame.image, (int) (x + frame.offsetX * width - cameraPos.x), (int) (y + frame.offsetY * height - cameraPos.y), -1, -1, -1, -1, 255, 255, 255, 255, rescaleX, rescaleY, rotation, width, height);
    }

    /**
     * Like drawFrameScaled, except that Red, Green, Blue and Alpha fill renderBitmap's
     * source-rectangle slots and the tint stays opaque white.
     */
    public static void drawFrameTinted(PolygonSpriteBatch pb, SpriteFrame frame, float x, float y, int Red, int Green, int Blue, int Alpha, float rescaleX, float rescaleY, float rotation, float width, float height, Vector22 cameraPos) {
        Bitmap.renderBitmap(pb, frame.image, (int) (x + frame.offsetX * width - cameraPos.x), (int) (y + frame.offsetY * height - cameraPos.y), Red, Green, Blue, Alpha, 255, 255, 255, 255, rescaleX, rescaleY, rotation, width, height);
    }

    /**
     * Adds the frame offsets unscaled, subtracts the camera and draws without rotation or scaling.
     */
    public static void drawFrameAtCamera(PolygonSpriteBatch pb, SpriteFrame frame, float x, float y, Vector22 cameraPos) {
        Bitmap.renderBitmap(pb, frame.image, (int) (x + frame.offsetX - cameraPos.x), (int) (y + frame.offsetY - cameraPos.y), -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    /**
     * Rotates the scaled offset (ox, oy) = (offsetX * width, offsetY * height) before adding it: x
     * gains ox cos + oy sin and y gains -ox sin + oy cos. Taking cosDegrees(90) as 0 and
     * sinDegrees(90) as 1, offsetX 0.5 with width 100 moves y by -50 and x by 0. rescaleX and
     * rescaleY are the origin, and width and height the scale.
     */
    public static void drawFrameRotated(PolygonSpriteBatch pb, SpriteFrame frame, float x, float y, float rescaleX, float rescaleY, float width, float height, float rotation, int Red, int Green, int Blue, int Alpha) {
        Bitmap.renderBitmap(pb, frame.image, (int) (x + frame.offsetX * width * GeometryUtils.cosDegrees(rotation) + frame.offsetY * height * GeometryUtils.sinDegrees(rotation)), (int) (y - frame.offsetX * width * GeometryUtils.sinDegrees(rotation) + frame.offsetY * height * GeometryUtils.cosDegrees(rotation)), -1, -1, -1, -1, Red, Green, Blue, Alpha, rescaleX, rescaleY, rotation, width, height);
    }

    /**
     * Red text at truncated coordinates.
     */
    public static void drawTextRed(PolygonSpriteBatch pb, String text, float x, float y) {
        Bitmap.drawTextRaw(pb, text, (int) x, (int) y, 255, 0, 0, 255);
    }

    /**
     * Red text at the given scale, position kept as float.
     */
    public static void drawTextScaled(PolygonSpriteBatch pb, String text, float x, float y, float scale) {
        font.drawTinted(text, pb, x, y, 255, 0, 0, 255, scale);
    }

    public static void drawTextColored(PolygonSpriteBatch pb, String text, float x, float y, int Red, int Green, int Blue, int Alpha) {
        font.drawColored(text, pb, (int) x, (int) y, Red, Green, Blue, Alpha);
    }

    public static void drawTextScaledColored(PolygonSpriteBatch pb, String text, float x, float y, int Red, int Green, int Blue, int Alpha, float scale) {
        font.drawTinted(text, pb, x, y, Red, Green, Blue, Alpha, scale);
    }

    /**
     * Hands everything to the font's rotated tinted draw, including the box size, first line and
     * line count.
     */
    public static void drawTextBox(PolygonSpriteBatch pb, String text, float x, float y, int Red, int Green, int Blue, int Alpha, float width, float height, float startLine, float linesCount) {
        font.drawRotatedTinted(text, pb, x, y, Red, Green, Blue, Alpha, width, height, startLine, linesCount);
    }

    public static void drawTextWithColor(PolygonSpriteBatch pb, String text, float x, float y, RgbaColor c) {
        Bitmap.drawTextRaw(pb, text, (int) x, (int) y, c.red, c.green, c.blue, c.alpha);
    }

    /**
     * Truncates the position to whole pixels before the float-taking scaled draw.
     */
    public static void drawTextScaledWithColor(PolygonSpriteBatch pb, String text, float x, float y, RgbaColor c, float scale) {
        Bitmap.drawTextScaledColored(pb, text, (int) x, (int) y, c.red, c.green, c.blue, c.alpha, scale);
    }

    /**
     * The casts truncate x and y before the camera is subtracted; the text is red.
     */
    public static void drawTextAtCamera(PolygonSpriteBatch pb, String text, float x, float y, Vector22 cameraPos) {
        Bitmap.drawTextColored(pb, text, (int) x - cameraPos.x, (int) y - cameraPos.y, 255, 0, 0, 255);
    }

    public static void drawTextRaw(PolygonSpriteBatch pb, String text, int x, int y, int Red, int Green, int Blue, int Alpha) {
        Bitmap.font.drawColored(text, pb, x, y, Red, Green, Blue, Alpha);
    }

    public static void drawTextRelative(PolygonSpriteBatch pb, String text, Vector22 v, Vector22 c) {
        Bitmap.drawTextRed(pb, text, v.x - c.x, v.y - c.y);
    }

    /**
     * Called by the GL-thread runnables of disposeAtlas and reinitAtlases to release the waiting
     * thread.
     */
    public static void setDisposeDone(boolean done) {
        disposeDone = done;
    }

    public static void drawTextRelativeScaled(PolygonSpriteBatch pb, String text, Vector22 v, Vector22 c, float scale) {
        Bitmap.drawTextScaled(pb, text, v.x - c.x, v.y - c.y, scale);
    }

    /**
     * Same as createAtlases; reinitAtlases calls it from its GL runnable.
     */
    public static void recreateAtlases() {
        createAtlases();
    }

    /**
     * Hands the mesh to the game's skeleton renderer. With debugOutline set and a texture that is
     * not the pixel bitmap, it then outlines the mesh's bounding box. Vertices are read as five
     * floats each, x at 0, 5, 10 and y at 1, 6, 11. The two loops find each axis's extremes, and
     * then the draw position is added.
     */
    public static void drawSpriteMesh(PolygonSpriteBatch pb, float[] vertices, float x, float y, float z, float rotation, float scaleX, float scaleY, short[] triangles, Bitmap tex, int r, int g, int b, int a) {
        game.skeletonRenderer.drawSpriteMesh(pb, vertices, x, y, z, rotation, scaleX, scaleY, triangles, tex, r, g, b, a);
        if (debugOutline && !tex.path.contains("pixel.png")) {
            debugOutline = false;
            // Thickness is the rounded inverse of the camera scale: 0.5 gives 2, 2 gives
            // round(0.5) = 1 and 4 gives 0.
            int LineThickness = Math.round(1f / GameManager.s_cameraManager.getScale());

            // Here top is the smallest y and bottom the largest; x values 0, 32, 32, 0 give left 0
            // and right 32.
            float left = vertices[0];
            float right = vertices[0];
            float top = vertices[1];
            float bottom = vertices[1];

            for (int i = 5; i < vertices.length; i += 5) {
                if (vertices[i] < left)
                    left = vertices[i];
                if (vertices[i] > right)
                    right = vertices[i];
            }


            for (int i = 6; i < vertices.length; i += 5) {
                if (vertices[i] < top)
                    top = vertices[i];
                if (vertices[i] > bottom)
                    bottom = vertices[i];
            }

            left = left + x;
            right = right + x;
            top = top + y;
            bottom = bottom + y;

            // Draws the outline and a blue half-scale label carrying a running counter;
            // debugOutline was cleared above so these draws are not outlined, and it is set again
            // afterwards.
            drawPolyLines(pb, new float[]{left, top, right, top, right, bottom, left, bottom}, LineThickness, 4, 0xe2, 0x46, 0xe2, 255, 0, 0);
            drawTextScaledColored(pb, debugLabelCount++ + ": " + tex.path, x, y, 0, 0, 255, 255, 0.5f);
            debugOutline = true;

        }
    }

    /**
     * Same as drawSpriteMesh with blend and fade passed to the skeleton renderer; the debug
     * outline is worked out the same way.
     */
    public static void drawSpriteMeshScaled(PolygonSpriteBatch pb, float[] vertices, float x, float y, float z, float rotation, float scaleX, float scaleY, short[] triangles, Bitmap tex, int r, int g, int b, int a, float blend, float fade) {
        game.skeletonRenderer.drawSpriteMeshScaled(pb, vertices, x, y, z, rotation, scaleX, scaleY, triangles, tex, r, g, b, a, blend, fade);
        if (debugOutline && !tex.path.contains("pixel.png")) {
            debugOutline = false;
            int LineThickness = Math.round(1f / GameManager.s_cameraManager.getScale());

            float left = vertices[0];
            float right = vertices[0];
            float top = vertices[1];
            float bottom = vertices[1];

            for (int i = 5; i < vertices.length; i += 5) {
                if (vertices[i] < left)
                    left = vertices[i];
                if (vertices[i] > right)
                    right = vertices[i];
            }


            for (int i = 6; i < vertices.length; i += 5) {
                if (vertices[i] < top)
                    top = vertices[i];
                if (vertices[i] > bottom)
                    bottom = vertices[i];
            }


            left = left + x;
            right = right + x;
            top = top + y;
            bottom = bottom + y;

            drawPolyLines(pb, new float[]{left, top, right, top, right, bottom, left, bottom}, LineThickness, 4, 0xe2, 0x46, 0xe2, 255, 0, 0);
            drawTextScaledColored(pb, debugLabelCount++ + ": " + tex.path, x, y, 0, 0, 255, 255, 0.5f);
            debugOutline = true;

        }
    }

    /**
     * Empties atlasByPacking without disposing the packers; disposeAllAtlases disposes them first.
     */
    public static void clearAtlasMap() {
        atlasByPacking.clear();
    }

    /**
     * Stretches the pixel bitmap, with its origin at 0, 0, by width and height, so the rectangle
     * grows from the truncated x, y.
     */
    public static void drawPixelRect(PolygonSpriteBatch pb, float x, float y, float width, float height, int Red, int Green, int Blue, int Alpha) {
        renderBitmap(pb, pixel, (int) x, (int) y, -1, -1, -1, -1, Red, Green, Blue, Alpha, 0, 0, 0, width, height);
    }

    /**
     * Clears only the colour buffer, to the colour last given to glClearColor, for example by
     * setClearColor.
     */
    public static void clearColorBuffer() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /** Draws what the game's sprite batch holds so far. */
    public static void flush() {
        game.spriteBatch.flush();
    }

    /**
     * Integer form of drawPixelRect; the four channels become the tint.
     */
    public static void drawRect(PolygonSpriteBatch pb, int x, int y, int width, int height, int Red, int Green, int Blue, int Alpha) {
        renderBitmap(pb, pixel, x, y, -1, -1, -1, -1, Red, Green, Blue, Alpha, 0, 0, 0, width, height);
    }

    /** Fills a rectangle in one colour; positions and sizes are rounded down to whole pixels as drawRect takes them. */
    public static void fillRect(PolygonSpriteBatch pb, float x, float y, float width, float height, int Red, int Green, int Blue, int Alpha) {
        drawRect(pb, (int) x, (int) y, (int) width, (int) height, Red, Green, Blue, Alpha);
    }

    /**
     * A null packer is ignored. Off the GL thread the dispose is posted and the caller sleeps
     * until setDisposeDone(true); on the GL thread it runs directly and leaves disposeDone
     * unchanged.
     */
    public static void disposeAtlas(final AtlasPacker2 atlas) {
        if (atlas == null) return;
        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            disposeDone = false;

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    DebugManager.log("Disposing Atlas: " + atlas.getName());
                    atlas.dispose();
                    setDisposeDone(true);
                }
            });

            while (!disposeDone) {
                PlatformService.sleepThread(1);
            }

        } else {
            DebugManager.log("Disposing Atlas: " + atlas.getName());

            atlas.dispose();
        }
    }

    /**
     * Each packer is disposed in its own try, so a GdxRuntimeException from DEFAULT does not stop
     * HUD from being disposed; the map is cleared afterwards.
     */
    public static void disposeAllAtlases() {

        try {
            disposeAtlas((AtlasPacker2) atlasByPacking.get(Packing.DEFAULT));
        } catch (GdxRuntimeException ignored) {
            DebugManager.log("already Disposed");

        }
        try {
            disposeAtlas((AtlasPacker2) atlasByPacking.get(Packing.HUD));
        } catch (GdxRuntimeException ignored) {
            DebugManager.log("already Disposed");

        }
        clearAtlasMap();
    }

    /**
     * Creates a bitmap that shares the texture of the source bitmap and shows a rectangle of it.
     *
     * @param source The source bitmap from which the rectangle is cropped from.
     * @param x      The x coordinate at the source bitmap.
     * @param y      The y coordinate at the source bitmap.
     * @param width  The width.
     * @param height The height.
     * @return The new Bitmap.
     */
    public static Bitmap cloneRegion(Bitmap source, int x, int y, int width, int height) {
        // The new bitmap takes the next instanceId and holds the source's texture, so disposing
        // either one releases it for both.
        Bitmap b = new Bitmap();
        b.path = source.path;
        b.texture = source.texture;
        // The crop is measured from the source region's corner. Because the source sprite is
        // flipped, getRegionY reports the far edge, and subtracting the height brings it back: a
        // 64-pixel-high source region starting at y 0 reports 64, and a crop at y 10 starts at 64
        // - 64 + 10 = 10.
        b.sprite = new Sprite(b.texture, source.sprite.getRegionX() + x, source.sprite.getRegionY() - source.getHeight() + y, width, height);
        b.sprite.flip(false, true);
        b.packingMode = source.packingMode;
        return b;
    }


    /**
     * Draws the bitmap at the given coordinates without rotation or scaling.
     */
    public static void drawBitmap(PolygonSpriteBatch pb, Bitmap bitmap, float x, float y) {
        renderBitmap(pb, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    /**
     * Returns the packed-atlas region when hasAtlasRegion left fromPacked set, clearing that flag,
     * and otherwise the first package region that matches. Returns null when atlasPackages is
     * null, even for packed images.
     */
    public static TextureAtlas.AtlasRegion findRegion(String type) {

        if (atlasPackages == null) return null;
        type = type.replace('\\', '/');

        if (fromPacked) {
            fromPacked = false;
            return packedAtlas.getRegion(type);
        }

        type = type.replace(".png", "");
        Object[] keys = atlasPackages.keys();

        for (int i = 0; i < keys.length; i++) {

            TextureAtlas atlas = (TextureAtlas) atlasPackages.get((String) keys[i]);
            String key = (String) keys[i];

            // Region names are relative to the package folder: for key "Images/ui/menu.atlas" the
            // prefix "Images/ui/" is removed, so "Images/ui/button" is looked up as "button". A
            // key without a slash has an empty prefix and the name is used as is.
            String atlasRegionName = type.replace(key.substring(0, key.lastIndexOf("/") + 1), "");
            if (atlas.findRegion(atlasRegionName) != null) {
                DebugManager.logInternal("***Found in package: Bitmap: " + type + ", Package:" + keys[i], (short) 64);
                return atlas.findRegion(atlasRegionName);
            }
        }


        return null;
    }


    /**
     * Draws the bitmap uniformly scaled at the given coordinates without rotation.
     */
    public static void drawBitmapScaled(PolygonSpriteBatch pb, Bitmap bitmap, float x, float y, float scale) {
        renderBitmap(pb, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, scale, scale);
    }

    /**
     * Captures the screen to a Bitmap.
     */
    public static Bitmap captureScreen() {
        // Reads the whole frame buffer with ScreenUtils, flipping rows, copies the bytes into an
        // RGBA8888 pixmap and wraps a new texture; this needs the GL context, so it belongs on the
        // GL thread. Any throwable, including the checked one the Texture constructor declares, is
        // rethrown unchecked.
        try {
            byte[] capturedImage = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
            Pixmap pm = new Pixmap(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), Pixmap.Format.RGBA8888);
            BufferUtils.copy(capturedImage, 0, pm.getPixels(), capturedImage.length);
            return new Bitmap(new Texture(pm));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged;
        // the RuntimeException return type lets a caller write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Line height and text width come from the shared font loaded in initStatics.
     */
    public static int getFontHeight() {
        return font.getLineHeight();
    }

    public static int getStringWidth(String text) {
        return font.getTextWidth(text);
    }

    /**
     * rescaleX and rescaleY fill renderBitmap's origin slots and centerX and centerY its scale
     * slots; the position stays float, and drawBitmapF below does the same.
     */
    public static void drawBitmapFloatScale(PolygonSpriteBatch pb, Bitmap bitmap, float x, float y, float rescaleX, float rescaleY, float rotation, float centerX, float centerY) {
        renderBitmap(pb, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, rescaleX, rescaleY, rotation, centerX, centerY);
    }

    public static void drawBitmapF(PolygonSpriteBatch pb, Bitmap bitmap, float x, float y, float rescaleX, float rescaleY, float rotation, float centerX, float centerY) {
        renderBitmap(pb, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, rescaleX, rescaleY, rotation, centerX, centerY);
    }


    /**
     * Draws the bitmap at the given coordinates, truncated to whole pixels.
     */
    public static void drawBitmapFloat(PolygonSpriteBatch pb, Bitmap bitmap, float x, float y, float rescaleX, float rescaleY, float rotation, float centerX, float centerY) {
        // Same argument mapping as drawBitmapFloatScale.
        renderBitmap(pb, bitmap, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, 255, rescaleX, rescaleY, rotation, centerX, centerY);
    }

    /**
     * Argument order matches renderBitmap's origin, rotation and scale; alpha is truncated to an
     * int on the 0-255 scale and the colour is otherwise white.
     */
    public static void drawBitmapAlpha(PolygonSpriteBatch pb, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, float alpha) {
        renderBitmap(pb, bitmap, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, (int) alpha, originX, originY, rotation, scaleX, scaleY);
    }

    /**
     * Position truncated; the four channels become the tint.
     */
    public static void drawBitmapTinted(PolygonSpriteBatch pb, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, int Red, int Green, int Blue, int Alpha) {
        renderBitmap(pb, bitmap, (int) x, (int) y, -1, -1, -1, -1, Red, Green, Blue, Alpha, originX, originY, rotation, scaleX, scaleY);
    }

    /**
     * Draws the bitmap, or the given source rectangle of it when srcX, srcY, srcWidth and srcHeight are not all -1.
     */
    public static void renderBitmap(PolygonSpriteBatch pb, Bitmap bitmap, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight, int Red, int Green, int Blue, int Alpha, float originX, float originY, float rotation, float scaleX, float scaleY) {
        // A ready shader renderer draws instead and gets position, rotation, scale and tint only;
        // the source rectangle and origin do not reach it.
        BaseShaderRenderer shaderRenderer = GameSkeletonRenderer.shaderRenderer;
        if (shaderRenderer != null && shaderRenderer.isReady()) {
            GameSkeletonRenderer.shaderRenderer.drawBitmap(pb, bitmap, x, y, rotation, scaleX, scaleY, Red, Green, Blue, Alpha);
            return;
        }
        bitmap.path.contains("entity_icon");
        // The rotation is negated before it reaches the sprite, so drawLine's negated angle turns
        // back into the atan2 angle.
        float spriteRotation = -rotation;
        // The shared tintColor, created in initStatics, is overwritten here; channel 255 maps to
        // 1.0 and 128 to about 0.502.
        Color color = tintColor;
        color.r = Red / 255.0F;
        color.g = Green / 255.0F;
        color.b = Blue / 255.0F;
        color.a = Alpha / 255.0F;
        // All four source values at -1 mean the whole bitmap, drawn through its own sprite;
        // colour, position, origin, rotation and scale stay set on that sprite after the call.
        if (srcX == -1 && srcY == -1 && srcWidth == -1 && srcHeight == -1) {
            bitmap.sprite.setColor(color);
            bitmap.sprite.setPosition(x, y);
            // Origin, rotation and scale are set only when they differ, since each LibGDX Sprite
            // setter marks the vertices for recalculation.
            if (bitmap.sprite.getOriginX() != originX || bitmap.sprite.getOriginY() != originY) {
                bitmap.sprite.setOrigin(originX, originY);
            }
            if (bitmap.sprite.getRotation() != spriteRotation) {
                bitmap.sprite.setRotation(spriteRotation);
            }
            if (bitmap.sprite.getScaleX() != scaleX || bitmap.sprite.getScaleY() != scaleY) {
                bitmap.sprite.setScale(scaleX, scaleY);
            }
            // A null batch draws nothing; with the extra debug flag it queues the sprite's texture
            // and vertices for the debug overlay.
            if (pb == null) {
                if (DebugManager.extraDebugFlag) {
                    DebugOverlay.spriteQueue.add(new TexturePolygon(bitmap.sprite.getTexture(), bitmap.sprite.getVertices()));
                }
            } else {
                bitmap.sprite.draw(pb);
            }
            // Fonts and the pixel bitmap are not outlined. Indices 0/1, 5/6, 10/11 and 15/16 are
            // the x and y of the four corners in the sprite's 20-float vertex array.
            if (debugOutline && pb != null && !bitmap.path.contains("pixel.png") && !bitmap.path.contains("font")) {
                debugOutline = false;
                float[] vertices = bitmap.sprite.getVertices();
                if (srcX != -1 || srcY != -1 || srcWidth != -1 || srcHeight != -1) {
                    vertices = tempSprite.getVertices();
                }
                int lineThickness = Math.round(1f / GameManager.s_cameraManager.getScale());
                drawPolyLines(pb, new float[]{vertices[0], vertices[1], vertices[5], vertices[6], vertices[10], vertices[11], vertices[15], vertices[16]}, lineThickness, 4, 0xe2, 0x46, 0xe2, 255, 0, 0);
                String label = bitmap.path;
                if (label != null) {
                    drawTextScaledColored(pb, debugLabelCount++ + ": " + label, x, y, 0, 0, 255, 255, 0.5f);
                }
                debugOutline = true;
            }
            if (DebugOverlay.showFillStats && pb != null) {
                if (srcX == -1 && srcY == -1 && srcWidth == -1 && srcHeight == -1) {
                    // The pixel count is the drawn area: a 64 by 32 bitmap at scale 2 adds 128 *
                    // 64 = 8192, while textureFillTotal adds the unscaled 2048.
                    GameGDX.pixelFillTotal += bitmap.getWidth() * scaleX * bitmap.getHeight() * scaleY;
                } else {
                    GameGDX.pixelFillTotal += srcWidth * srcHeight;
                }
                GameGDX.textureFillTotal += bitmap.getWidth() * bitmap.getHeight();
            }
            return;
        }
        // Source-rectangle path. LibGDX flips a region by swapping its texture coordinates, which
        // changes what getRegionX and getRegionY report. The flip is cleared briefly so they give
        // the region's own corner, and the original flip is then put back.
        boolean flipX = bitmap.sprite.isFlipX();
        boolean flipY = bitmap.sprite.isFlipY();
        bitmap.sprite.setFlip(false, false);
        tempSprite.setTexture(bitmap.texture);
        // The source rectangle is taken relative to that corner; srcX 8 on a region at x 100 reads
        // from texture x 108.
        tempSprite.setRegion((int) (srcX + bitmap.sprite.getRegionX()), (int) (srcY + bitmap.sprite.getRegionY()), (int) srcWidth, (int) srcHeight);
        // Math.abs keeps the drawn size positive when a source width or height is negative.
        tempSprite.setSize(Math.abs(srcWidth), Math.abs(srcHeight));
        // Flipped to match the bitmap's own orientation; colour, origin, rotation and scale then
        // follow the same rules as the whole-bitmap path, with no outline or fill statistics.
        tempSprite.flip(false, true);
        bitmap.sprite.setFlip(flipX, flipY);
        tempSprite.setColor(tintColor);
        tempSprite.setPosition(x, y);
        if (tempSprite.getOriginX() != originX || tempSprite.getOriginY() != originY) {
            tempSprite.setOrigin(originX, originY);
        }
        if (tempSprite.getRotation() != spriteRotation) {
            tempSprite.setRotation(spriteRotation);
        }
        if (tempSprite.getScaleX() != scaleX || tempSprite.getScaleY() != scaleY) {
            tempSprite.setScale(scaleX, scaleY);
        }
        if (pb == null) {
            if (DebugManager.extraDebugFlag) {
                DebugOverlay.spriteQueue.add(new TexturePolygon(tempSprite.getTexture(), tempSprite.getVertices()));
            }
        } else {
            tempSprite.draw(pb);
        }
    }

    /**
     * Draws the part of the bitmap swept by the given angle around its center, as a triangle mesh.
     */
    public static void drawRotatedBitmap(PolygonSpriteBatch pb, Bitmap bitmap, int x, int y, float angle, float rotation, float scaleX, float scaleY, int Red, int Green, int Blue, int Alpha) {

        float[] Vertices;
        short Indices[];

        // Vertices are local to the bitmap centre, five floats each: x, y, packed colour, u, v.
        // The colour is opaque white, and the tint goes separately to drawSpriteMesh.
        int halfWidth = bitmap.getWidth() / 2;
        int halfHeight = bitmap.getHeight() / 2;
        float colorTreated = Color.toFloatBits(1f, 1f, 1f, 1f);
        // Each quadrant of angle adds one fixed corner of the bitmap. Up to 90 degrees the mesh is
        // the centre, the right middle, the corner at -halfHeight and the angle point, in two
        // triangles. Up to 180, 270 and 360 degrees it gains one, two and three more corners and
        // more triangles.
        if (angle <= 90) {
            Vertices = new float[20];

            Vertices[0] = 0; Vertices[1] = 0; Vertices[2] = colorTreated; Vertices[3] = 0.5f; Vertices[4] = 0.5f;

            Vertices[5] = (float) halfWidth; Vertices[6] = 0; Vertices[7] = colorTreated; Vertices[8] = 1; Vertices[9] = 0.5f;

            Vertices[10] = (float) halfWidth; Vertices[11] = (float) -halfHeight; Vertices[12] = colorTreated; Vertices[13] = 1; Vertices[14] = 0;

            // The angle point lies on the ellipse whose radii are the half sizes, and its texture
            // coordinate maps the same direction onto 0-1. Taking cosDegrees(90) as 0 and
            // sinDegrees(90) as 1, angle 90 gives position (0, -halfHeight) and uv (0.5, 0).
            Vertices[15] = (halfWidth * GeometryUtils.cosDegrees(angle)); Vertices[16] = (-halfHeight * GeometryUtils.sinDegrees(angle)); Vertices[17] = colorTreated; Vertices[18] = 0.5f + (GeometryUtils.cosDegrees(angle) / 2f); Vertices[19] = 0.5f - (GeometryUtils.sinDegrees(angle) / 2f);

            Indices = new short[]{0, 1, 3, 3, 1, 2};

        } else if (angle <= 180) {
            Vertices = new float[25];

            Vertices[0] = 0; Vertices[1] = 0; Vertices[2] = colorTreated; Vertices[3] = 0.5f; Vertices[4] = 0.5f;
            Vertices[5] = (float) halfWidth; Vertices[6] = 0; Vertices[7] = colorTreated; Vertices[8] = 1; Vertices[9] = 0.5f;
            Vertices[10] = (float) halfWidth; Vertices[11] = (float) -halfHeight; Vertices[12] = colorTreated; Vertices[13] = 1; Vertices[14] = 0;
            Vertices[15] = (-(bitmap.getWidth() / 2)); Vertices[16] = (float) -halfHeight; Vertices[17] = colorTreated; Vertices[18] = 0; Vertices[19] = 0;
            Vertices[20] = ((halfWidth) * GeometryUtils.cosDegrees(angle)); Vertices[21] = (-halfHeight * GeometryUtils.sinDegrees(angle)); Vertices[22] = colorTreated; Vertices[23] = 0.5f + (GeometryUtils.cosDegrees(angle) / 2f); Vertices[24] = 0.5f - (GeometryUtils.sinDegrees(angle) / 2f);

            Indices = new short[]{4, 0, 1, 4, 1, 2, 3, 4, 2};

        } else if (angle <= 270) {
            Vertices = new float[30];

            Vertices[0] = 0; Vertices[1] = 0; Vertices[2] = colorTreated; Vertices[3] = 0.5f; Vertices[4] = 0.5f;
            Vertices[5] = (float) halfWidth; Vertices[6] = 0; Vertices[7] = colorTreated; Vertices[8] = 1; Vertices[9] = 0.5f;
            Vertices[10] = (float) halfWidth; Vertices[11] = (float) -halfHeight; Vertices[12] = colorTreated; Vertices[13] = 1; Vertices[14] = 0;
            Vertices[15] = (-(bitmap.getWidth() / 2)); Vertices[16] = (float) -halfHeight; Vertices[17] = colorTreated; Vertices[18] = 0; Vertices[19] = 0;
            Vertices[20] = (-(bitmap.getWidth() / 2)); Vertices[21] = (bitmap.getHeight() / 2); Vertices[22] = colorTreated; Vertices[23] = 0; Vertices[24] = 1;
            Vertices[25] = (halfWidth * GeometryUtils.cosDegrees(angle)); Vertices[26] = (-halfHeight * GeometryUtils.sinDegrees(angle)); Vertices[27] = colorTreated; Vertices[28] = 0.5f + (GeometryUtils.cosDegrees(angle) / 2f); Vertices[29] = 0.5f - (GeometryUtils.sinDegrees(angle) / 2f);

            Indices = new short[]{3, 0, 1, 3, 1, 2, 3, 5, 0, 3, 4, 5};

        } else if (angle <= 360) {
            Vertices = new float[35];

            Vertices[0] = 0; Vertices[1] = 0; Vertices[2] = colorTreated; Vertices[3] = 0.5f; Vertices[4] = 0.5f;
            Vertices[5] = (float) halfWidth; Vertices[6] = 0; Vertices[7] = colorTreated; Vertices[8] = 1; Vertices[9] = 0.5f;
            Vertices[10] = (float) halfWidth; Vertices[11] = (float) -halfHeight; Vertices[12] = colorTreated; Vertices[13] = 1; Vertices[14] = 0;
            Vertices[15] = (-(bitmap.getWidth() / 2)); Vertices[16] = (float) -halfHeight; Vertices[17] = colorTreated; Vertices[18] = 0; Vertices[19] = 0;
            Vertices[20] = (-(bitmap.getWidth() / 2)); Vertices[21] = (bitmap.getHeight() / 2); Vertices[22] = colorTreated; Vertices[23] = 0; Vertices[24] = 1;
            Vertices[25] = (halfWidth); Vertices[26] = (bitmap.getHeight() / 2); Vertices[27] = colorTreated; Vertices[28] = 1; Vertices[29] = 1;
            Vertices[30] = (halfWidth * GeometryUtils.cosDegrees(angle)); Vertices[31] = (-halfHeight * GeometryUtils.sinDegrees(angle)); Vertices[32] = colorTreated; Vertices[33] = 0.5f + (GeometryUtils.cosDegrees(angle) / 2f); Vertices[34] = 0.5f - (GeometryUtils.sinDegrees(angle) / 2f);

            Indices = new short[]{3, 0, 1, 3, 1, 2, 3, 4, 0, 0, 4, 6, 6, 4, 5};

        } else {
            Vertices = null;
            Indices = null;
        }

        // The local centre is placed at x plus half the width and y plus half the height, so x, y
        // is the bitmap's corner.
        drawSpriteMesh(pb, Vertices, x + halfWidth, y + bitmap.getHeight() / 2, 0, rotation, scaleX, scaleY, Indices, bitmap, Red, Green, Blue, Alpha);
    }

    /**
     * True when atlasByPacking holds no packers, as after clearAtlasMap.
     */
    public static boolean atlasesEmpty() {
        return atlasByPacking.size() == 0;

    }


    /**
     * Draws the bitmap tinted at integer coordinates without rotation or scaling.
     */
    public static void drawBitmapAtInts(PolygonSpriteBatch pb, Bitmap bitmap, int x, int y, int Red, int Green, int Blue, int Alpha) {
        renderBitmap(pb, bitmap, x, y, -1, -1, -1, -1, Red, Green, Blue, Alpha, 0, 0, 0, 1, 1);
    }

    /**
     * Loads a package once under a normalised key: "/ui/menu.png" becomes "/ui/menu", then
     * "/ui/menu.atlas", then "ui/menu.atlas". A key already present, an asset for which
     * ensureAssetAvailable returns true, or a file that does not exist ends the call without
     * loading.
     */
    public static void loadAtlasPackage(String atlasPackage) {
        // The map is created on first use if initStatics has not run.
        if (atlasPackages == null) {
            atlasPackages = new ObjectMap();
        }

        if (atlasPackage.endsWith(".png"))
            atlasPackage = atlasPackage.replace(".png", "");
        if (!atlasPackage.endsWith(".atlas"))
            atlasPackage += ".atlas";

        if (atlasPackage.startsWith("/")) {
            atlasPackage = atlasPackage.substring(1);
        }

        if (atlasPackages.containsKey(atlasPackage)) {
            return;
        }

        if (AssetBundleCache.ensureAssetAvailable(atlasPackage)) return;
        if (!TextResourceLoader.exists(atlasPackage)) return;

        // Off the GL thread the atlas is built there and put into the map by the runnable, while
        // the caller sleeps until asyncDone.
        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            asyncDone = false;
            final String atlasPackageFinal = atlasPackage;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    FileHandle fileHandle = AssetBundleCache.resolveAssetFile(atlasPackageFinal);

                    atlasPackages.put(atlasPackageFinal, new TextureAtlas(fileHandle));
                    asyncDone = true;
                }
            });
            // The atlas is created on the GL thread; wait for it.
            while (!asyncDone) {
                PlatformService.sleepThread(1);
            }
        } else {
            atlasPackages.put(atlasPackage, new TextureAtlas(AssetBundleCache.resolveAssetFile(atlasPackage)));


        }
        // Each newly loaded package is passed to RenderState.track.
        RenderState.track((TextureAtlas) atlasPackages.get(atlasPackage));


    }

    /**
     * Builds packedAtlas from loose images. File handles for the given path and fixed folders are
     * gathered into paths, and four pool threads decode them into pixmaps while the single-thread
     * pool packs each one in order. The final pack runs on the GL thread. The caller sleeps
     * through each stage, so this must run off the GL thread, or the last wait would never see its
     * runnable run.
     */
    public static void preloadPixmaps(String path) {
        if (AssetBundleCache.ensureAssetAvailable(path)) {
            return;
        }

        long[] pixmapTime = new long[1];
        long[] packTime = new long[1];

        long timecount = System.currentTimeMillis();

        final ObjectList paths = new ObjectList();
        packedAtlas = new PackedAtlas();
        // queueRequest fills paths with entries that are cast to FileHandle below; smoke comes
        // from five numbered folders, smokeSlow1 to smokeSlow5.
        GameGDX.instance.platform.queueRequest(path, paths, true);
        GameGDX.instance.platform.queueRequest("Images/GameObjects/PowerUp", paths, true);
        GameGDX.instance.platform.queueRequest("Images/GameObjects/Player/Skin/P1", paths, true);

        for (int i = 0; i < 5; i++) {
            GameGDX.instance.platform.queueRequest("Images/Sprites/smokeSlow" + (i + 1), paths, true);
        }
        GameGDX.instance.platform.queueRequest("Images/debris", paths, true);
        GameGDX.instance.platform.queueRequest("Images/GameObjects/coinSprites", paths, true);


        // Trails are packed on every level except every fifth one and boss levels; with index 4
        // the check gives (4 + 1) % 5 == 0, so packing is skipped.
        if ((LevelManager.getCurrentLevel().getIndex() + 1) % 5 != 0 && !LevelManager.getCurrentLevel().bossLevel) {
            packTrails = true;
            GameGDX.instance.platform.queueRequest("Images/levelPackedTrails", paths, true);
        } else {
            packTrails = false;
        }

        long timeCount2 = System.currentTimeMillis();
        // One slot per path: a decoder fills a slot or marks it in failedFlags, and the packer
        // empties it again.
        final Pixmap pixmaps[] = new Pixmap[paths.size()];

        // Each of the first three decoders takes chunk paths and the fourth takes the rest: 10
        // paths give chunk 2 and ranges 0-2, 2-4, 4-6 and 6-10. With fewer than four paths chunk
        // is 0 and the fourth thread decodes them all.
        final int chunk = paths.size() / 4;
        // Indices 0 to 3 are the decoders' done flags and index 4 the packer's.
        final boolean[] doneFlags = {false, false, false, false, false};
        final boolean[] failedFlags = new boolean[paths.size()];

        // Four threads decode the pixmaps while a fifth packs them as they become ready.
        for (int n = 0; n < 4; n++) {
            final int threadIndex = n;

            loadPool.submit(new Runnable() {
                @Override
                public void run() {
                    int pixmapIndex = threadIndex * chunk;
                    int maxIndex = (threadIndex + 1) >= 4 ? paths.size() : threadIndex * chunk + chunk;
                    while (pixmapIndex < maxIndex) {
                        long time = System.currentTimeMillis();
                        try {
                            pixmaps[pixmapIndex] = new Pixmap((FileHandle) paths.get(pixmapIndex));
                        } catch (Exception e) {
                            DebugManager.log("Pixmap decode failed: " + paths.get(pixmapIndex));
                            failedFlags[pixmapIndex] = true;
                        }
                        pixmapTime[0] += System.currentTimeMillis() - time;
                        pixmapIndex++;
                    }
                    doneFlags[threadIndex] = true;

                }
            });

        }
        singlePool.submit(new Runnable() {
            @Override
            public void run() {


                // Packs in path order and waits for each slot to be filled, so packing overlaps
                // decoding; a path that could not be decoded is marked and skipped.
                for (int n = 0; n < paths.size(); n++) {
                    long time = System.currentTimeMillis();
                    while (pixmaps[n] == null && !failedFlags[n]) {
                        PlatformService.sleepThread(2);
                    }
                    if (pixmaps[n] == null) continue;

                    // The scale key is the parent folder name without "_skeleton":
                    // "Images/debris/rock.png" gives "debris" and "x/hero_skeleton/a.png" gives
                    // "hero".
                    String[] fileSplit = ((FileHandle) paths.get(n)).path().split("/");
                    String scaleMatch = fileSplit[fileSplit.length - 2].replace("_skeleton", "");

                    float scale = LowEndConfig.getScale(scaleMatch);
                    // Any path containing "sprite", in any letter case, is packed at scale 1.
                    if(((FileHandle) paths.get(n)).path().toLowerCase().contains("sprite")) scale = 1f;

                    // Images in excluded folders are decoded but not added, and their pixmaps are
                    // still disposed below; added images are stored under the path with
                    // "assets_bundles_extracted/" removed.
                    if (!LowEndConfig.isExcluded(scaleMatch)) {
                        packedAtlas.addPixmap(((FileHandle) paths.get(n)).path().replace("assets_bundles_extracted/",""), pixmaps[n], scale);
                    }
                    // Disposing each pixmap once packed and clearing its slot limits memory to
                    // images decoded but not yet packed.
                    pixmaps[n].dispose();
                    pixmaps[n] = null;

                    packTime[0] += System.currentTimeMillis() - time;
                }
                doneFlags[4] = true;
            }
        });

        // Waits for all four decoders and the packer.
        while (!(doneFlags[0] && doneFlags[1] && doneFlags[2] && doneFlags[3] && doneFlags[4])) {
            PlatformService.sleepThread(5);
        }

        long timeCount5 = System.currentTimeMillis();

        // doneFlags[0] is reused as the completion flag for the GL-thread pack.
        doneFlags[0] = false;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                packedAtlas.pack();
                packedAtlas.clear();
                doneFlags[0] = true;
            }
        });
        while (!(doneFlags[0])) {
            PlatformService.sleepThread(5);
        }
        long timeCount6 = System.currentTimeMillis();
        // Timings printed: path gathering, decode time summed over threads, packing time summed,
        // and the GL-thread pack.
        System.out.println("EndTime Paths" + (timeCount2 - timecount));
        System.out.println("EndTime Pixmap" + pixmapTime[0]);
        System.out.println("EndTime Pack" + packTime[0]);
        System.out.println("EndTime Update" + (timeCount6 - timeCount5));

        LoadingScreen2.clearStatics();
    }

    /**
     * Loads an atlas with its page images from its own folder, returns it and leaves it in
     * currentAtlas. Off the GL thread it is built there while the caller waits on asyncDone.
     */
    public static TextureAtlas loadAtlasSync(String atlasPath) {

        // Cleared first, so an early return leaves it null and not holding an earlier atlas.
        currentAtlas = null;

        if (AssetBundleCache.ensureAssetAvailable(atlasPath)) {
            return null;
        }

        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            asyncDone = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    currentAtlas = new TextureAtlas(AssetBundleCache.resolveAssetFile(atlasPath));
                    asyncDone = true;
                }
            });
            // The atlas is created on the GL thread; wait for it.
            while (!asyncDone) {
                PlatformService.sleepThread(1);
            }

        } else {
            currentAtlas = new TextureAtlas(AssetBundleCache.resolveAssetFile(atlasPath));
        }

        RenderState.track(currentAtlas);
        return currentAtlas;

    }

    /**
     * Like loadAtlasSync, but passes "donotdelete" as the images folder and false for flipping, so
     * page images are read from that folder and not from the atlas's own.
     */
    public static TextureAtlas loadAtlasWithDefaults(String atlasPath) {
        currentAtlas = null;

        if (AssetBundleCache.ensureAssetAvailable(atlasPath)) {
            return null;
        }

        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            asyncDone = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    currentAtlas = new TextureAtlas(AssetBundleCache.resolveAssetFile(atlasPath),
                            AssetBundleCache.resolveAssetFile("donotdelete"), false);
                    asyncDone = true;
                }
            });
            // The atlas is created on the GL thread; wait for it.
            while (!asyncDone) {
                PlatformService.sleepThread(1);
            }

        } else {
            currentAtlas = new TextureAtlas(AssetBundleCache.resolveAssetFile(atlasPath),
                    AssetBundleCache.resolveAssetFile("donotdelete"), false);
        }

        RenderState.track(currentAtlas);
        return currentAtlas;
    }

    /**
     * Loads an atlas, reducing "a//b.atlas" to "a/b.atlas". When the atlas's ".png" page is itself
     * a region of the packed atlas or a loaded package, every region is moved onto that host
     * region's texture; otherwise the atlas loads normally through loadAtlasSync.
     */
    public static TextureAtlas loadTextureAtlas(String atlasPath) {
        String path = atlasPath;
        if(atlasPath.contains("//")){
            path = atlasPath.replace("//","/");
        }
        DebugManager.log("loadTextuerAtlas: " + atlasPath);

        // Only one atlas load runs at a time: callers sleep while atlasLoading is set, and each
        // exit clears it.
        while (atlasLoading) {
            PlatformService.sleepThread(2);
        }

        TextureAtlas currentAtlas;
        atlasLoading = true;

        if (hasAtlasRegion(path.replace(".atlas", ".png"))) {
            // Regions of this atlas already sit inside a loaded or packed atlas; remap them onto it.
            currentAtlas = loadAtlasWithDefaults(path);
            // hasAtlasRegion has just set fromPacked and loadAtlasWithDefaults leaves it alone, so
            // this lookup uses the packed atlas or the packages to match.
            TextureRegion indexRegion = findRegion(path.replace(".atlas", ".png"));
            if (currentAtlas == null) {
                atlasLoading = false;
                return null;
            }


            Array<TextureAtlas.AtlasRegion> regions = currentAtlas.getRegions();
            float scale;

            String[] fileSplit = path.split("/");
            fileSplit[fileSplit.length - 2].replace("_skeleton", "");

            for (int i = 0; i < regions.size; i++) {
                TextureAtlas.AtlasRegion region = regions.get(i);

                // Packed paths use the low-end scale unless skipScaling is set; anything else
                // keeps scale 1.
                if (isPackedImagePath(path) && !skipScaling)
                    scale = LowEndConfig.getScale(path);
                else {
                    scale = 1f;
                }


                float minU = region.getRegionX();
                float minV = region.getRegionY();
                // The region's offset inside its own page goes through GeometryUtils with zero
                // rotation and the scale, then is added to the host region's origin and rounded
                // up.
                minU = GeometryUtils.transformX(0, 0, minU, minV, 0, scale, scale);
                minV = GeometryUtils.transformYRotated(0, 0, region.getRegionX(), region.getRegionY(), 0, scale, scale);


                int x = (int) Math.ceil(indexRegion.getRegionX() + minU);
                int y = (int) Math.ceil(indexRegion.getRegionY() + minV);

                // Regions over 50 pixels keep their scaled size, and smaller ones are shrunk by
                // min(1, scale * 1.92) more. At scale 0.5 a 40-pixel region becomes ceil(40 * 0.5
                // * 0.96) = 20 and a 60-pixel one ceil(60 * 0.5) = 30; at scale 1 the factor is 1.
                double tempPackWidth = region.getRegionWidth() > 50 ? 1.0 : Math.min(1.0, scale * 0.96 / 0.5);
                double tempPackHeight = region.getRegionHeight() > 50 ? 1.0 : Math.min(1.0, scale * 0.96 / 0.5);

                int width = (int) Math.ceil(region.getRegionWidth() * scale * tempPackWidth);
                int height = (int) Math.ceil(region.getRegionHeight() * scale * tempPackHeight);

                // Each region now points into the host texture at the computed rectangle.
                region.setTexture(indexRegion.getTexture());
                region.setRegion(x, y,width, height);

            }
            atlasLoading = false;
            return currentAtlas;
        } else {
            currentAtlas = loadAtlasSync(path);
        }
        atlasLoading = false;

        return currentAtlas;
    }

    /**
     * Checks whether the image is available in the packed atlas or in a loaded atlas package.
     */
    public static boolean hasAtlasRegion(String type) {
        type = type.replace('\\', '/');

        // Besides answering, this sets fromPacked for the next findRegion: true when the packed
        // atlas has the image and skipScaling is off, false otherwise. The packed lookup keeps
        // ".png"; the package lookup strips it and removes each key's folder as findRegion does.
        if (!skipScaling && packedAtlas != null && packedAtlas.getRegion(type) != null) {
            fromPacked = true;
            return true;
        }
        fromPacked = false;

        if (atlasPackages == null) return false;

        type = type.replace(".png", "");
        Object[] keys = atlasPackages.keys();

        for (int i = 0; i < keys.length; i++) {
            TextureAtlas atlas = (TextureAtlas) atlasPackages.get((String) keys[i]);
            String key = (String) keys[i];
            if (atlas.findRegion(type.replace(key.substring(0, key.lastIndexOf("/") + 1), "")) != null) {
                return true;
            }

        }

        return false;
    }

    /**
     * Draws a rectangle outline without rotation. The x and y coordinates correspond to the top left corner of the square.
     *
     * @param lineThickness Line thickness in pixels.
     */
    public static void drawRectFilled(PolygonSpriteBatch pb, float x, float y, float width, float height, int Red, int Green, int Blue, int Alpha, int lineThickness) {
        // Truncates to whole pixels and hands off to drawQuad.
        drawQuad(pb, (int) x, (int) y, (int) width, (int) height, Red, Green, Blue, Alpha, lineThickness);
    }

    /**
     * Draws a rectangle outline without rotation. The x and y coordinates correspond to the top left corner of the square.
     *
     * @param lineThickness Line thickness in pixels.
     */
    public static void drawQuad(PolygonSpriteBatch pb, int x, int y, int width, int height, int Red, int Green, int Blue, int Alpha, int lineThickness) {
        // Corners in order (x, y), (x + width, y), (x + width, y + height), (x, y + height);
        // drawPolyLines closes the last edge.
        float cx = x; float cy = y; float mpx = x + width; float mpy = y + height;
        drawPolyLines(pb, new float[]{cx, cy, mpx, cy, mpx, mpy, cx, mpy}, lineThickness, 4, Red, Green, Blue, Alpha, 0, 0);
    }

    /**
     * Draws a circle outline as a regular polygon.
     *
     * @param lineThickness Line thickness in pixels.
     * @param precision     Amount of sides of the circle.
     * @param radius        Circle's radius.
     */
    public static void drawCircle(PolygonSpriteBatch pb, Vector2 position, float radius, int lineThickness, int precision, int Red, int Green, int Blue, int Alpha) {
        // Spaces precision points evenly from angle 0: precision 4, radius 10 at (0, 0) gives
        // about (10, 0), (0, 10), (-10, 0) and (0, -10), a diamond. A precision of 0 draws
        // nothing, since drawVectorPolyLines returns for size 0.
        Vector2[] verticesList = new Vector2[precision];

        double step = 2.0 * Math.PI / (double) precision;
        double ang = 0;

        for (int i = 0; i < precision; i++) {
            verticesList[i] = new Vector2((float) Math.cos(ang) * radius + position.x, (float) Math.sin(ang) * radius + position.y);
            ang += step;
        }
        Bitmap.drawVectorPolyLines(pb, verticesList, lineThickness, precision, Red, Green, Blue, Alpha);
    }

    /**
     * Draws a red cross at the specified coordinates. Useful for debug.
     */
    @SuppressWarnings("unused")
    public static void drawCross(PolygonSpriteBatch pb, float x, float y, Vector22 cameraPos) {
        // Two 20-pixel lines, 2 pixels thick, crossing at the camera-relative point.
        x -= cameraPos.x;
        y -= cameraPos.y;
        drawLine(pb, x - 10, y, x + 10, y, 2, 255, 0, 0, 255);
        drawLine(pb, x, y - 10, x, y + 10, 2, 255, 0, 0, 255);
    }

    /**
     * Disposes currentAtlas, packedAtlas and every package, then sets each to null; the
     * AtlasPacker2 instances are left to disposeAllAtlases. Keys are copied to an array first, so
     * removeAtlasPackage can take entries out during the loop. Stored keys already end in ".atlas"
     * without a leading slash, so its normalisation leaves them unchanged.
     */
    public static void disposeAtlases() {
        if (currentAtlas != null)
            currentAtlas.dispose();
        currentAtlas = null;

        if (packedAtlas != null)
            packedAtlas.dispose();
        packedAtlas = null;

        if (atlasPackages == null) return;

        Object[] keys = atlasPackages.keys();

        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];

            removeAtlasPackage(key);
        }
        atlasPackages = null;

    }

    /**
     * Draws a line as a rotated, stretched pixel.
     *
     * @param lineThickness Line thickness in pixels.
     */
    public static void drawLine(PolygonSpriteBatch pb, float mpx, float mpy, float mcx, float mcy, int lineThickness, int Red, int Green, int Blue, int Alpha) {
        // Stretches the pixel bitmap to the segment's length and the line thickness with origin 0,
        // 0, so it turns about the start point. From (0, 0) to (10, 10), atan2 gives 45 degrees,
        // rot is -45, renderBitmap negates it back to 45 and the length is about 14.14.
        double OppositeY = mcy - mpy;
        double AdjacentX = mcx - mpx;
        // Rad to degree transformation is y = x * 180 / pi
        float rot = -(float) (Math.atan2(OppositeY, AdjacentX) * 180 / Math.PI);
        float width = (float) Math.sqrt(Math.pow(AdjacentX, 2) + Math.pow(OppositeY, 2));

        Bitmap.renderBitmap(pb, Bitmap.pixel, (int) mpx, (int) mpy, -1, -1, -1, -1, Red, Green, Blue, Alpha, 0, 0, rot, width, lineThickness);
    }

    public static void drawLineAtCamera(PolygonSpriteBatch pb, float mpx, float mpy, float mcx, float mcy, int lineThickness, int Red, int Green, int Blue, int Alpha, Vector22 cameraPos) {
        // Both ends are shifted by the camera, which cancels in the differences, so angle and
        // length match drawLine and only the start point moves.
        float startX = mpx - cameraPos.x;
        float startY = mpy - cameraPos.y;
        double OppositeY = mcy - cameraPos.y - startY;
        double AdjacentX = mcx - cameraPos.x - startX;
        float rot = -(float) (Math.atan2(OppositeY, AdjacentX) * 180 / Math.PI);
        float width = (float) Math.sqrt(Math.pow(AdjacentX, 2) + Math.pow(OppositeY, 2));

        Bitmap.renderBitmap(pb, Bitmap.pixel, (int) startX, (int) startY, -1, -1, -1, -1, Red, Green, Blue, Alpha, 0, 0, rot, width, lineThickness);
    }

    /**
     * Normalises the name as loadAtlasPackage does and disposes the removed atlas. An unknown name
     * is logged and ignored, a null map means nothing happens, and any exception while disposing
     * is printed only when debug logging is on.
     */
    public static void removeAtlasPackage(String atlasPackage) {

        if (atlasPackage.endsWith(".png"))
            atlasPackage = atlasPackage.replace(".png", "");

        if (!atlasPackage.endsWith(".atlas"))
            atlasPackage += ".atlas";

        if (atlasPackage.startsWith("/"))
            atlasPackage = atlasPackage.substring(1);

        if (atlasPackages != null && !atlasPackages.containsKey(atlasPackage)) {
            DebugManager.logInternal("***Package not found: " + atlasPackage, (short) 2);
            return;
        }
        try {
            if (atlasPackages != null) {
                ((TextureAtlas) atlasPackages.remove(atlasPackage)).dispose();
                DebugManager.log("***Removed package");
            }
        } catch (Exception e1) {
            if (GameConfigManager.debugLogging)
                e1.printStackTrace();
        }
    }

    /**
     * Sprite size truncated to whole pixels, including any resizing done for packed images, not
     * the texture size.
     */
    public int getHeight() {
        return (int) sprite.getHeight();
    }

    public int getWidth() {
        return (int) sprite.getWidth();
    }

    @Override
    public String toString() {
        // Adds the asset path to the default identity string.
        return super.toString() + " : " + path;
    }

    /**
     * Must run before drawing. It creates tintColor and tempSprite for renderBitmap, the pixel and
     * selectionCorner bitmaps and the font, and empty path and package maps, and it sets game.
     * Both maps are new and empty when those bitmaps load, so no package can supply them and they
     * are read as standalone files.
     */
    public static void initStatics() {
        atlasLoading = false;
        instanceCount = 0;
        tintColor = new Color(Color.WHITE);
        texLocations = new ObjectMap();
        maxAtlasSize = PlatformService.maxTextureSize();
        setPacking(Packing.NONE);


        atlasByPacking = new ObjectMap();
        atlasPackages = new ObjectMap();
        // Only the SpriteFont constructor can raise IOException here; if it does, selectionCorner,
        // game and tempSprite stay unset and the error goes to both loggers.
        try {
            pixel = new Bitmap("donotdelete/pixel.png");
            font = new SpriteFont("/donotdelete/font");
            selectionCorner = new Bitmap("selectionCorner.png");
            game = GameGDX.instance;

            tempSprite = new Sprite();
            debugOutline = false;
        } catch (IOException ex) {
            DebugManager.logException("Bitmap->static initializer", ex);
            PlatformService.logException("Bitmap->static initializer", ex);
        }
    }

    /**
     * Shifts x and y by half the bitmap size and by the camera, so x, y is the bitmap's centre in
     * world coordinates.
     */
    public static void drawBitmapCentered(PolygonSpriteBatch pb, Bitmap b, float x, float y, float rescaleX, float rescaleY, float rotation, Vector22 cameraPos) {
        // The origin is the bitmap centre. The caller (Debris) passes rotation, scaleX and scaleY
        // in that order, which is drawBitmapAlpha's order, so they are handed on as given.
        drawBitmapAlpha(pb, b, x - b.getWidth() / 2f - cameraPos.x, y - b.getHeight() / 2f - cameraPos.y, b.getWidth() / 2, b.getHeight() / 2, rescaleX, rescaleY, rotation, 255);
    }

    /**
     * Clears the map, then creates a square DEFAULT packer of 2048 pixels, or 4096 when
     * maxAtlasSize is at least 4096, and a HUD packer fixed at 2048. clearAtlasMap does not
     * dispose; disposeAllAtlases is the method that does.
     */
    public static void createAtlases() {
        clearAtlasMap();
        int size = 2048;

        if (maxAtlasSize >= 4096)
            size = 4096;

        DebugManager.log("Using Atlas Size Of : " + size);

        DebugManager.log("Creating ATLAS: DEFAULT");
        AtlasPacker2 atlasDefault = new AtlasPacker2("DEFAULT", size, size, 2, true, true);
        DebugManager.log("Creating ATLAS: HUD");
        AtlasPacker2 atlasHUD = new AtlasPacker2("HUD", 2048, 2048, 2, true, false);

        atlasByPacking.put(Packing.DEFAULT, atlasDefault);
        atlasByPacking.put(Packing.HUD, atlasHUD);
    }

    /**
     * Puts the origin at the centre for rotation and scale, but unlike drawBitmapCentered does not
     * shift the position; it draws at scale 1 with no rotation.
     */
    public static void drawBitmapCenteredAlpha(PolygonSpriteBatch pb, Bitmap b, float x, float y, int alpha) {
        drawBitmapAlpha(pb, b, x, y, b.getWidth() / 2, b.getHeight() / 2, 0, 1, 1, alpha);
    }

    /**
     * Logs when packers are still present, clears the map and builds new packers on the GL thread.
     * From another thread it reuses disposeDone as its completion flag and sleeps in
     * five-millisecond steps.
     */
    public static void reinitAtlases() {

        if (!Bitmap.atlasesEmpty()) {
            GameLog.logMessage("ATLAS INITIALZIED WITHOUT DEALLOCATING PREVIOUS");
        }

        clearAtlasMap();

        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            disposeDone = false;

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {

                    recreateAtlases();
                    setDisposeDone(true);
                }
            });

            while (!disposeDone) {
                PlatformService.sleepThread(5);
            }

        } else {
            createAtlases();
        }
    }

}
