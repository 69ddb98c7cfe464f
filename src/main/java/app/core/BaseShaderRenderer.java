/*
 * Base for renderers that draw bitmaps and textured meshes through a PolygonSpriteBatch with a
 * shader compiled from the sources given at construction; subclasses supply readiness and both
 * draw calls.
 */
package app.core;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.taltavik.platform.Bitmap;

public abstract class BaseShaderRenderer {
    public boolean depthEnabled = false;
    public String vertexSource, fragmentSource;
    public ShaderProgram shader;

    public abstract boolean isReady();

    public abstract void drawBitmap(PolygonSpriteBatch batch, Bitmap texture, float x, float y, float scaleX, float scaleY, float rotAngle, int textureX, int textureY, int textureWidth, int textureHeight);

    public abstract void drawMesh(PolygonSpriteBatch batch, Texture tex, float[] vertices, int offset, int count, short[] tris, int triOff, int triCount);

    public BaseShaderRenderer(String vs, String fs) {
        vertexSource = vs;
        fragmentSource = fs;
        shader = new ShaderProgram(vs, fs);
        // The static pedantic flag is cleared after compiling and affects every ShaderProgram:
        // later uniform and attribute lookups on names a shader lacks no longer throw.
        ShaderProgram.pedantic = false;
    }
}
