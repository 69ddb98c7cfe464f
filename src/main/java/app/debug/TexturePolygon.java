/*
 * Pairs a texture with its own copy of the vertex array, so later edits to the caller's array
 * leave the polygon unchanged.
 */
package app.debug;

import com.badlogic.gdx.graphics.Texture;

public class TexturePolygon {

    public boolean dirty = false;
    public Texture texture;
    public float[] vertices;

    public TexturePolygon(Texture texture, float vertices[]) {
        this.texture = texture;
        this.vertices = new float[vertices.length];
        System.arraycopy(vertices, 0, this.vertices, 0, vertices.length);
    }

}
