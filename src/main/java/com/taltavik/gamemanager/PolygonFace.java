package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One textured face of a mesh: its vertices packed five floats apiece (x, y, colour, u, v), the
 * triangles that index them, and the bitmap drawn on it.
 */
public class PolygonFace {
    public float[] vertices;
    public short[] triangles;
    public Bitmap texture;

    /**
     * Keeps the arrays and bitmap as given, without copying, so later changes by the caller show
     * here.
     */
    public PolygonFace(float[] vertices, short[] triangles, Bitmap texture) {
        this.vertices = vertices;
        this.triangles = triangles;
        this.texture = texture;
    }
}
