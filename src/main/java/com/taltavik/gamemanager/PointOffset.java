/*
 * Parses an "x,y[,scale]" string. A coordinate containing "offset" sets its IsOffset flag and has
 * "+offset" removed before parsing, so "12+offset,5,2" gives xOffset 12 with xIsOffset set,
 * yOffset 5 and scale 2.
 */
package com.taltavik.gamemanager;

public class PointOffset {
    public boolean xIsOffset;
    public boolean yIsOffset;
    public float xOffset = 0.0f;
    public float yOffset = 0.0f;
    public float   scale = 1.0f;
    public PointOffset(String data) {
        // At least two fields are required. Fewer throws ArrayIndexOutOfBoundsException, and
        // non-numeric text throws NumberFormatException.
        String[] split = data.split(",");
        parseX(split[0]);
        parseY(split[1]);
        if (split.length > 2) {
            parseScale(split[2]);
        }
    }

    public final void parseScale(String s) {
        scale = Float.parseFloat(s);
    }
    public final void parseX(String s) {
        if (s.contains("offset")) {
            xIsOffset = true;
            s = s.replace("+offset", "");
        }
        xOffset = Float.parseFloat(s);
    }
    public final void parseY(String s) {
        if (s.contains("offset")) {
            yIsOffset = true;
            s = s.replace("+offset", "");
        }
        yOffset = Float.parseFloat(s);
    }

}
