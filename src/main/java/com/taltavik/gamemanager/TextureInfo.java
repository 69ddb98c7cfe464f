/*
 * A shared mutable holder of a bitmap and an x, y position, with one static instance.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

public class TextureInfo {
    public static TextureInfo instance = new TextureInfo();
    public Bitmap bitmap;
    public float positionX;
    public float positionY;
}
