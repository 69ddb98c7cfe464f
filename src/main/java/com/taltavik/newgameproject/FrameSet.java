/*
 * Holds an animation's frame names, its width and height, and a label that can only be set after
 * construction. Neither constructor sets the label, and the copying constructor points at the same
 * frames array instead of duplicating it.
 */
package com.taltavik.newgameproject;

public class FrameSet {

    public String label;
    public String[] frames;
    public float width;
    public float height;

    public FrameSet(String[] sequence, float width, float height){
        this.frames = sequence;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    public String[] getFrames() {
        return frames;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    public FrameSet(FrameSet f) {
        this.frames = f.frames;
        this.width = f.width;
        this.height = f.height;

    }

}
