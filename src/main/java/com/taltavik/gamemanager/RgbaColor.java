/*
 * Holds a colour as four shorts, one per RGBA channel, nominally from 0 to 255, plus a set of
 * shared colour constants.
 */
package com.taltavik.gamemanager;

public class RgbaColor
{

    /**
     * The constants are shared instances with public, writable channels, so changing a channel of
     * one changes it for every user.
     */
    public static final RgbaColor WHITE = new RgbaColor(255, 255, 255, 255);
    public static final RgbaColor RED = new RgbaColor(255, 0, 0, 255);
    public static final RgbaColor BLUE = new RgbaColor(0, 0, 255, 255);
    public static final RgbaColor GREEN = new RgbaColor(0, 255, 0, 255);
    public static final RgbaColor YELLOW = new RgbaColor(255, 255, 0, 255);
    public static final RgbaColor BLACK = new RgbaColor(0, 0, 0, 255);
    public static final RgbaColor CLEAR = new RgbaColor(0, 0, 0, 0);
    public static final RgbaColor MAROON = new RgbaColor(128, 0, 0, 255);
    public static final RgbaColor LIGHT_GRAY = new RgbaColor(211, 211, 211, 255);
    public boolean disposed = false;
    public short red;
    public short green;
    public short blue;
    public short alpha;

    /**
     * Defaults to opaque white.
     */
    public RgbaColor()
    {
        red = 255;
        green = 255;
        blue = 255;
        alpha = 255;
    }

    public RgbaColor(RgbaColor c)
    {
        red = c.red;
        green = c.green;
        blue = c.blue;
        alpha = c.alpha;
    }

    /**
     * The cast keeps the low 16 bits and does no clamping: 300 stays 300, while 70000 becomes
     * 4464.
     */
    public RgbaColor(int r, int g, int b, int a)
    {
        red = (short) r;
        green = (short) g;
        blue = (short) b;
        alpha = (short) a;
    }

    /**
     * Bytes are sign-extended, so a byte of 0xFF gives -1, not 255.
     */
    public RgbaColor(byte r, byte g, byte b, byte a)
    {
        red = r;
        green = g;
        blue = b;
        alpha = a;
    }

    public void dispose()
    {
        if (disposed)
            return;

        disposed = false;
    }

    @Override
    public String toString()
    {
        return "Color (" + red + "," + green + "," + blue + "," + alpha + ")";
    }
}
