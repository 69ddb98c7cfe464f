/*
 * Plain holder for atlas, skeleton JSON, skeleton binary and animation files, plus a scale that
 * defaults to 1.0.
 */
package app.skeleton.config;

import java.io.File;

public class SpineAssetPaths {
    public File atlasFile;
    public File skeletonJsonFile;
    public  File skeletonBinaryFile;
    public File animationFile;
    public float scale = 1.0f;
}
