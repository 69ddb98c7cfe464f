/*
 * Plain holder for a Spine asset set: atlas, skeleton JSON and binary, animation file, frame
 * count, animation names, and a scale that defaults to 1.0.
 */
package app.skeleton.config;

import java.io.File;

public class SpineAssetFiles {
    public File atlasFile;
    public File skeletonJsonFile;
    public File skeletonBinaryFile;
    public File animationFile;
    public int frameCount;
    public String[] animationNames;
    public float scale = 1.0f;
}
