package com.taltavik.gamemanager;

/**
 * The vertices of one mesh face in a cinematic key, packed five floats apiece as the faces hold
 * them: x, y, colour, u, v.
 */
public class VertexGroup {
    /**
     * Five floats per vertex, so the vertex count is length / 5.
     */
    public float[] vertices;
}
