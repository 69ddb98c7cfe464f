/*
 * One queued debug entry: the animator to draw, its text, and whether to print that text.
 */
package com.taltavik.gamemanager;

public class DebugLine {
    public BaseAnimator animation;
    public boolean      loop;
    public String       text;

}
