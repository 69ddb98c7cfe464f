/*
 * Supplies static helpers for angle arithmetic in degrees, rotating and scaling points about a
 * centre, segment and polygon tests, screen-to-world conversion, and parsing or growing strings
 * and arrays; it keeps no state of its own. The rotation helpers build on cosDegrees and
 * sinDegrees, and rotatePoints derives its rotated axes from rotatedX and rotatedY. The chain
 * walks call findEndpoints to pick a start, then follow findRowContaining, marking each visited
 * edge row so later lookups skip it. segmentsIntersect combines orientation with
 * withinBoundingBox, and isFreeOfCrossings samples a collider with the two crossing counters. The
 * camera conversions read the GameManager screen size, the camera manager scale, the
 * CameraController bounds and the LevelManager camera position.
 */
package com.taltavik.gamemanager;

import camera.CameraController;

import camera.GameContext;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.platform.Bitmap;
import app.action.ViewAction;
import collision.Collider2;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.core.SpriteFrame;
import app.store.ButtonEntity;

public class GeometryUtils {
    /**
     * Brings any angle into [0, 360). Example: 725 loses two turns and gives 5; -30 gains one turn
     * and gives 330; -360 gains two turns and gives 360, which the inner check turns into 0.
     */
    public static float normalizeAngle(float f) {
        if (f >= 360.0f) {
            f -= (int) (f / 360.0f) * 360;
        }
        if (f < 0.0f) {
            f += ((int) ((-f / 360.0f) + 1.0f)) * 360;
            if (f == 360.0f) {
                f = 0.0f;
            }
        }
        return f;
    }

    /**
     * Blends from angle f towards f2 by fraction f3 along the shorter way round, wrapping at 360.
     * Example: f=350, f2=10, f3=0.5: (10-350+540)%360 is 200, and minus 180 gives a step of 20, so
     * 350+10+360 = 720, which %360 returns as 0.
     */
    public static float lerpAngle(float f, float f2, float f3) {
        return (f + ((((f2 - f) + 360.0f + 180.0f) % 360.0f) - 180.0f) * f3 + 360.0f) % 360.0f;
    }

    /**
     * Signed shortest turn from f to f2, in [-180, 180); adding 360 after the first % keeps the
     * value positive before the shift. Example: from 350 to 10: -340%360 is -340, +360 gives 20,
     * +180 gives 200, %360 gives 200, and -180 gives 20.
     */
    public static float angleDifference(float f, float f2) {
        return ((((((f2 - f) % 360.0f) + 360.0f) + 180.0f) % 360.0f) - 180.0f);
    }
    /**
     * Rotates (f3, f4) about (f, f2) with a sine passed as f5 and a cosine passed as f6; it is the
     * rotatedX formula with the trigonometry done by the caller.
     */
    public static float affineX(float f, float f2, float f3, float f4, float f5, float f6) {
        return f + ((f3 - f) * f6) + ((f4 - f2) * f5);
    }
    /**
     * Y half of the rotation in affineX, with f5 as the sine and f6 as the cosine.
     */
    public static float affineY(float f, float f2, float f3, float f4, float f5, float f6) {
        return f2 - ((f3 - f) * f5) + ((f4 - f2) * f6);
    }

    /**
     * Rotates point (f3, f4) about centre (f, f2) by f5 degrees and returns the new x, cx + dx·cos
     * + dy·sin. Example: the point (1,0) about the origin at 90 degrees gives x 0.
     */
    public static float rotatedX(float f, float f2, float f3, float f4, float f5) {
        return f + ((f3 - f) * cosDegrees(f5)) + ((f4 - f2) * sinDegrees( f5));
    }

    /**
     * New y of the same rotation, cy - dx·sin + dy·cos; with (1,0) about the origin at 90 degrees
     * it gives -1, so the pair sends (1,0) to (0,-1).
     */
    public static float rotatedY(float f, float f2, float f3, float f4, float f5) {
        return f2 - ((f3 - f) * sinDegrees(f5)) + ((f4 - f2) * cosDegrees( f5));
    }
    /**
     * Like rotatedX, but scales the x offset by f6 and the y offset by f7 before rotating by f5
     * degrees; toWorldX calls it with angle 0, so only the scaling remains.
     */
    public static float transformX(float f, float f2, float f3, float f4, float f5, float f6, float f7) {
        return f + ((f3 - f) * f6 * cosDegrees( f5)) + ((f4 - f2) * f7 * sinDegrees( f5));
    }
    /**
     * Y partner of transformX with the same scaling of the offsets; toWorldY calls it with angle
     * 0.
     */
    public static float transformYRotated(float f, float f2, float f3, float f4, float f5, float f6, float f7) {
        return f2 - ((f3 - f) * f6 * sinDegrees(f5)) + ((f4 - f2) * f7 * cosDegrees( f5));
    }



    /**
     * Angle of vector (f, f2) in degrees, taken from atan2, so the result lies in (-180, 180];
     * (0,1) gives 90.
     */
    public static float angleDegrees(float f, float f2) {
        return (float) Math.toDegrees(Math.atan2(f2, f));
    }
    /**
     * Angle of the vector from (f, f2) to (f3, f4) with its sign flipped, so (0,0) to (0,1) gives
     * -90.
     */
    public static double negatedAngle(float f, float f2, float f3, float f4) {
        return -angleDegrees(f3 - f, f4 - f2);
    }

    /**
     * The length is computed once and both components are divided by it; (0,0) to (3,4) gives
     * (0.6, 0.8).
     */
    public static Vector22 unitVectorTo(Vector22 vector22, Vector22 vector222) {
        Vector22 vector223 = new Vector22();
        vector223.x = vector222.x - vector22.x;
        vector223.y = vector222.y - vector22.y;
        float sqrt = (float) Math.sqrt((vector223.x * vector223.x) + (vector223.y * vector223.y));
        vector223.x /= sqrt;
        vector223.y /= sqrt;
        return vector223;
    }
    /**
     * Formats with formatCountString, then strips a zero decimal: "500" becomes "500.0" and then
     * "500", while "12500" gives "12.5K" and keeps its decimal.
     */
    public static String formatCountTrimmed(String str) {
        String formatCountString = formatCountString(str);
        // Only a ".0" right before the end or the unit letter is removed, so "10.0K" becomes "10K".
        return formatCountString.contains(".0") ? formatCountString.replaceAll("\\.0(?=[KMB]?$)", "") : formatCountString;
    }
    /**
     * Returns the element closest to f; on equal distances the earlier element wins, because only
     * a strictly smaller distance replaces the best. Element 0 is read before the loop, so an
     * empty array throws.
     */
    public static float nearestValue(float[] fArr, float f) {
        int i = 0;
        float abs = Math.abs(f - fArr[0]);
        for (int i2 = 1; i2 < fArr.length; i2++) {
            float abs2 = Math.abs(f - fArr[i2]);
            if (abs2 < abs) {
                i = i2;
                abs = abs2;
            }
        }
        return fArr[i];
    }

    /**
     * Returns a copy with i extra trailing slots left null; the copy is shallow, so the rows are
     * shared with the input.
     */
    public static SpriteFrame[][] growRowArray(SpriteFrame[][] spriteFrameArr, int i) {
        SpriteFrame[][] spriteFrameArr2 = new SpriteFrame[spriteFrameArr.length + i][];
        System.arraycopy(spriteFrameArr, 0, spriteFrameArr2, 0, spriteFrameArr.length);
        return spriteFrameArr2;
    }
    /**
     * Picks random integer coordinates between the camera's left and right edges and between its
     * top and bottom; each bound is truncated to int before PlatformService draws the value.
     */
    public static Vector22 clampedScreenPoint() {
        return new Vector22(PlatformService.randomIntInRange((int) CameraController.getLeft(), (int) CameraController.getRight()), PlatformService.randomIntInRange((int) CameraController.getTop(), (int) CameraController.getBottom()));
    }
    /**
     * Returns the first row whose first or second entry equals i and skips rows whose first entry
     * is -99, the mark the chain walks leave on used edges; returns null when no row matches.
     */
    public static float[] findRowContaining(float[][] fArr, int i) {
        for (int i2 = 0; i2 < fArr.length; i2++) {
            float[] fArr2 = fArr[i2];
            if ((fArr2[0] == i || fArr2[1] == i) && fArr2[0] != -99.0f) {
                return fArr2;
            }
        }
        return null;
    }

    // Finds the first two indices that appear in exactly one edge row (the open ends of a chain).
    public static int[] findEndpoints(float[][] fArr) {
        int i;
        // Slots that are never filled keep 0, so with fewer than two open ends the result holds
        // zeros.
        int[] iArr = new int[2];
        int i2 = 0;
        int i3 = 0;
        // Candidate index i3 runs from 0 up to fArr.length inclusive; each pass counts the rows
        // that contain it and leaves the inner loop as soon as a second row is found.
        while (true) {
            int i4 = 0;
            for (i = 0; i < fArr.length; i++) {
                float[] fArr2 = fArr[i];
                if (fArr2[0] == i3 || fArr2[1] == i3) {
                    i4++;
                    if (i4 > 1) {
                        break;
                    }
                }
            }
            // Example: for edges {0,1} and {1,2}, index 0 appears once, index 1 twice and index 2
            // once, so the result is {0, 2}.
            if (i4 == 1) {
                i = i2 + 1;
                iArr[i2] = i3;
                if (i == 2) {
                    return iArr;
                }
                i2 = i;
            }
            i3 += 1;
            if (i3 > fArr.length) {
                return iArr;
            }
        }
    }
    public static float distance(float f, float f2, float f3, float f4) {
        return (float) Math.sqrt(((f - f3) * (f - f3)) + ((f2 - f4) * (f2 - f4)));
    }

    /**
     * Parses "a-b" into {a, b} and a single number n into {n, n}; "max" is first replaced by
     * Integer.MAX_VALUE, so "10-max" gives {10, 2147483647}.
     */
    public static int[] parseIntRange(String str) {
        int[] iArr = new int[2];
        String replace = str.replace("max", "" + Integer.MAX_VALUE);
        // Any '-' is read as the separator, and only the first two pieces of the split are used.
        if (replace.contains("-")) {
            String[] split = replace.split("-");
            iArr[0] = Integer.parseInt(split[0].trim());
            iArr[1] = Integer.parseInt(split[1].trim());
        } else {
            iArr[1] = Integer.parseInt(replace.trim());
            iArr[0] = iArr[1];
        }
        return iArr;
    }
    /**
     * Offset from (f, f2) to (f3, f4) divided by f5; (0,0) to (10,4) over 2 gives (5, 2).
     */
    public static Vector22 scaledDelta(float f, float f2, float f3, float f4, float f5) {
        return new Vector22((f3 - f) / f5, (f4 - f2) / f5);
    }

    /**
     * Returns a copy with i more zero entries at the end.
     */
    public static int[] growIntArray(int[] iArr, int i) {
        int[] iArr2 = new int[iArr.length + i];
        System.arraycopy(iArr, 0, iArr2, 0, iArr.length);
        return iArr2;
    }
    /**
     * Rotates each source point about vector22 by f degrees into the matching target element, in
     * the same sense as rotatedX and rotatedY. The target array must be at least as long and hold
     * non-null vectors, since they are written field by field.
     */
    public static void rotatePoints(Vector22 vector22, Vector22[] vector22Arr, float f, Vector22[] vector22Arr2) {
        // The images of the unit x and y axes are computed once, (cos, -sin) and (sin, cos); each
        // point then becomes dx times the first plus dy times the second.
        float rotatedX = rotatedX(0.0f, 0.0f, 1.0f, 0.0f, f);
        float rotatedY = rotatedY(0.0f, 0.0f, 1.0f, 0.0f, f);
        float rotatedX2 = rotatedX(0.0f, 0.0f, 0.0f, 1.0f, f);
        float rotatedY2 = rotatedY(0.0f, 0.0f, 0.0f, 1.0f, f);
        for (int i = 0; i < vector22Arr.length; i++) {
            // Offsets are read before writing so the source and target arrays may be the same.
            float dx = vector22Arr[i].x - vector22.x;
            float dy = vector22Arr[i].y - vector22.y;
            vector22Arr2[i].x = (dx * rotatedX) + (dy * rotatedX2) + vector22.x;
            vector22Arr2[i].y = (dx * rotatedY) + (dy * rotatedY2) + vector22.y;
        }
    }

    /**
     * Splits on a literal delimiter, not a regex, and keeps every empty piece, including a
     * trailing one: "a,,b," gives {"a", "", "b", ""}. A null input is read as the empty string and
     * yields {""}.
     */
    public static String[] splitByDelimiter(String str, String str2) {
        ObjectList objectList = new ObjectList();
        int indexOf;
        if (str == null) {
            str = "";
        }
        while (true) {
            indexOf = str.indexOf(str2);
            if (indexOf == -1) {
                break;
            }
            objectList.add(str.substring(0, indexOf));
            // Drops the piece and the delimiter, so the next indexOf starts after them.
            str = str.substring(str2.length() + indexOf);
        }
        objectList.add(str);
        String[] strArr = new String[objectList.size()];
        for (indexOf = 0; indexOf < objectList.size(); indexOf++) {
            strArr[indexOf] = (String) objectList.get(indexOf);
        }
        return strArr;
    }

    public static float atanDegrees(float f) {
        return (float) Math.toDegrees(Math.atan(f));
    }

    /**
     * Rounds half up to i decimal places by scaling with 10 to the power i; a count of 1 or less
     * still scales by 10. Example: 1.236 with i=2 gives 123.6, whose fraction 0.6 turns it into
     * 124.6, truncated to 124, so the result is 1.24.
     */
    public static float roundToDecimals(float f, int i) {
        int i1 = 10;
        for (int i2 = 1; i2 < i; i2++) {
            i1 *= 10;
        }
        float f2 = i1;
        float f3 = f * f2;
        return (int) (f3 - (int) f3 >= 0.5f ? f3 + 1.0f : f3) / f2;
    }

    /**
     * An empty argument list returns Float.MAX_VALUE.
     */
    public static float minOfValues(float... fArr) {
        float f = Float.MAX_VALUE;
        for (float f2 : fArr) {
            if (f2 <= f) {
                f = f2;
            }
        }
        return f;
    }

    /**
     * The argument order is low, high, value: f3 is returned unless it lies below f or above f2,
     * so clamp(0, 1, 1.5) gives 1.
     */
    public static float clamp(float f, float f2, float f3) {
        if (f3 < f) {
            return f;
        }
        return f3 > f2 ? f2 : f3;
    }
    /**
     * Same formula as mapXWithScale: f5 and f6 act as the sine and cosine, f7 and f8 as the x and
     * y scales of the offset from (f, f2).
     */
    public static float mapXWithScaleCopy(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        return f + ((f3 - f) * f7 * f6)+ ((f4 - f2) * f8 * f5);
    }

    /**
     * The segments cross when each one's endpoints lie on different sides of the other. Failing
     * that, an endpoint that is collinear with the other segment and inside its bounding box
     * counts as touching, so shared endpoints and overlapping collinear parts return true.
     */
    public static boolean segmentsIntersect(Vector22 vector22, Vector22 vector222, Vector22 vector223, Vector22 vector224) {
        int orientation = orientation(vector22, vector222, vector223);
        int orientation2 = orientation(vector22, vector222, vector224);
        int orientation3 = orientation(vector223, vector224, vector22);
        int orientation4 = orientation(vector223, vector224, vector222);
        if (orientation != orientation2 && orientation3 != orientation4) {
            return true;
        }
        if (orientation == 0 && withinBoundingBox(vector22, vector222, vector223)) {
            return true;
        }
        if (orientation2 == 0 && withinBoundingBox(vector22, vector222, vector224)) {
            return true;
        }
        if (orientation3 == 0 && withinBoundingBox(vector223, vector224, vector22)) {
            return true;
        }
        return orientation4 == 0 && withinBoundingBox(vector223, vector224, vector222);
    }

    /**
     * Walks the edge rows of fArr2 from one open end, records each visited point row of fArr
     * together with its index, and returns them under "verts" and "indices".
     */
    public static ObjectMap convexHullMesh(float[][] fArr, float[][] fArr2) {
        int[] iArr = new int[fArr.length];
        // Filled beforehand with zero rows, and the index array with zeros, so a chain shorter
        // than fArr leaves those defaults at the end.
        float[][] fArr4 = new float[fArr.length][2];
        float[][] fArr5 = new float[fArr2.length][2];
        System.arraycopy(fArr2, 0, fArr5, 0, fArr2.length);
        int[] findEndpoints = findEndpoints(fArr5);
        // Starts from whichever open end has the smaller x, taking the second end on a tie.
        int i2 = findEndpoints[1];
        if (fArr[findEndpoints[0]][0] < fArr[i2][0]) {
            i2 = findEndpoints[0];
        }
        for (int i = 0; i < fArr.length; i++) {
            fArr4[i] = fArr[i2];
            iArr[i] = i2;
            float[] edge = findRowContaining(fArr5, i2);
            // The point is stored before this check, so the chain's last point is recorded too.
            // Example: from index 0, edges {0,1} and {1,2} store 0, 1 and 2, and then no unused
            // edge is found.
            if (edge == null) {
                break;
            }
            if (edge[0] == i2) {
                i2 = (int) edge[1];
            } else {
                i2 = (int) edge[0];
            }
            // Marks the edge as used; the rows are shared with the caller's array.
            edge[0] = -99.0f;
        }
        ObjectMap objectMap = new ObjectMap();
        objectMap.put("verts", fArr4);
        objectMap.put("indices", iArr);
        return objectMap;
    }

    /**
     * Parses "a>b,c>d" into one ViewAction per comma-separated entry, built from the text before
     * and after '>'; each entry must contain '>', and null or empty text gives an empty array.
     */
    public static ViewAction[] parseItemList(String str, ButtonEntity buttonEntity) {
        if (str == null || str.equals("")) {
            return new ViewAction[0];
        }
        String[] splitByRegex = splitByRegex(str, ",");
        ViewAction[] viewActionArr = new ViewAction[splitByRegex.length];
        for (int i = 0; i < splitByRegex.length; i++) {
            String[] splitByRegex2 = splitByRegex(splitByRegex[i], ">");
            viewActionArr[i] = ViewAction.create(splitByRegex2[0], splitByRegex2[1], buttonEntity);
        }
        return viewActionArr;
    }

    /**
     * Turns backslashes into slashes and ensures a leading and a trailing slash: assets\img
     * becomes "/assets/img/", and the empty string becomes "/".
     */
    public static String normalizePath(String str) {
        str = str.replace("\\", "/");
        if (!str.endsWith("/")) {
            str = str + "/";
        }
        return !str.startsWith("/") ? "/" + str : str;
    }
    /**
     * Any entry that Float.parseFloat rejects throws NumberFormatException.
     */
    public static float[] parseFloatArray(String[] strArr) {
        float[] fArr = new float[strArr.length];
        for (int i = 0; i < fArr.length; i++) {
            fArr[i] = Float.parseFloat(strArr[i]);
        }
        return fArr;
    }

    /**
     * Steps f towards f2 by f3 and stops exactly on f2 instead of passing it. Example: from 2
     * towards 5 by 2 gives 4, and from 4 it gives 5, because 6 would overshoot.
     */
    public static float moveTowards(float f, float f2, float f3) {
        if (f == f2) {
            return f;
        }
        int i = f2 < f ? -1 : 1;
        float f4 = f + f3 * i;
        return (i == 1 && f4 >= f2) || (i == -1 && f4 <= f2) ? f2 : f4;
    }

    /**
     * World x to screen x: the offset from the camera's centre (left plus half the width) is
     * scaled by the camera scale and moved to the middle of the screen. Example: scale 2, camera
     * centre 100 and f 110 give half the screen width plus 20.
     */
    public static float toCameraX(float f) {
        return (GameManager.screenWidth / 2) + (GameManager.s_cameraManager.getScale() * (f - (CameraController.getLeft() + (CameraController.getWidth() / 2.0f))));
    }

    /**
     * Strips round and square brackets, splits on commas with splitByDelimiter and parses each
     * piece; blank pieces stay 0, so "(1, ,3)" gives {1, 0, 3}.
     */
    public static float[] parseFloatVector(String str) {
        String[] splitByDelimiter = splitByDelimiter(str.replace("(", "").replace(")", "").replace("[", "").replace("]", ""), ",");
        float[] fArr = new float[splitByDelimiter.length];
        for (int i = 0; i < fArr.length; i++) {
            if (!splitByDelimiter[i].trim().equalsIgnoreCase("")) {
                fArr[i] = Float.parseFloat(splitByDelimiter[i].trim());
            }
        }
        return fArr;
    }

    /**
     * Puts each piece of the regex split into the map as a key with the value 1; String.split
     * drops trailing empty pieces.
     */
    public static ObjectMap splitToSet(String str, String str2) {
        String[] split = str.split(str2);
        ObjectMap objectMap = new ObjectMap();
        for (int i = 0; i < split.length; i++) {
            objectMap.put(split[i], Integer.valueOf(1));
        }
        return objectMap;
    }

    /**
     * Truncates rather than rounds: 9999 stays "9999", 15999 gives "15K" and 2500000 gives "2M";
     * negative values fall into the first branch and print in full.
     */
    public static String formatCount(int i) {
        return i  < 10000 ? "" + i : i  < 1000000 ? (i / 1000) + "K" : i  < 1000000000 ? (i / 1000000) + "M" : (i / 1000000000) + "B";
    }

    /**
     * Example: with f=0 and f4=10 mapped onto f2=10 and f5=20, f3=5 becomes 5·10/10 + 10 = 15.
     */
    public static float interpolateLinear(float f, float f2, float f3, float f4, float f5) {
        // Maps f3 from the range [f, f4] onto [f2, f5]. When f4 equals f, a tiny offset stands in
        // for the zero width so the division stays finite.
        return ((f3 - f) * (f5 - f2) / ((f4 - f == 0.0f ? 1e-13f + f : f4) - f)) + f2;
    }

    public static float cosDegrees(float f) {
        return (float) Math.cos(Math.toRadians(f));
    }

    /**
     * Samples i+1 evenly spaced vertical lines from minX to maxX and as many horizontal lines from
     * minY to maxY; the collider passes only if no line crosses more than four of its edges.
     * Example: i=4 over a width of 100 tests x = minX, +25, +50, +75 and maxX.
     */
    public static boolean isFreeOfCrossings(Collider2 collider, int i) {
        float f = (collider.maxX - collider.minX) / i;
        float f2 = (collider.maxY - collider.minY) / i;
        for (int i2 = 0; i2 <= i; i2++) {
            if (countVerticalCrossings(collider, (i2 * f) + collider.minX) > 4 || countHorizontalCrossings(collider, collider.minY + (i2 * f2)) > 4) {
                return false;
            }
        }
        return true;
    }
    /**
     * Adds two angles and wraps with %, which keeps the sign of its left side, so the result lies
     * in [0, 360) only when the sum is at least -360; 350 + 20 gives 10.
     */
    public static float addAngles(float f, float f2) {
        return (f + f2 + 360.0f) % 360.0f;
    }

    /**
     * The comparisons are strict, so boxes that only share an edge do not overlap.
     */
    public static boolean rectOverlaps(GameEntity gameObject, Rect rect) {
        return gameObject.left < rect.right && gameObject.right > rect.left && gameObject.top < rect.bottom && gameObject.bottom > rect.top;
    }
    /**
     * str2 is a regular expression, so characters such as '.' or '|' must be escaped to split on
     * them literally.
     */
    public static String[] splitByRegex(String str, String str2) {
        return str.split(str2);
    }

    /**
     * An empty argument list returns -Float.MAX_VALUE.
     */
    public static float maxOfValues(float... fArr) {
        float f = -Float.MAX_VALUE;
        for (float f2 : fArr) {
            if (f2 >= f) {
                f = f2;
            }
        }
        return f;
    }

    /**
     * Each string is parsed with parseFloatVector, so rows can differ in length.
     */
    public static float[][] parseFloatMatrix(String[] strArr) {
        float[][] fArr = new float[strArr.length][];
        for (int i = 0; i < fArr.length; i++) {
            fArr[i] = parseFloatVector(strArr[i]);
        }
        return fArr;
    }

    /**
     * Unsigned gap between two angles, in [0, 180]: 10 and 350 differ by 340, which folds to 20.
     */
    public static float shortestAngleDiff(float f, float f2) {
        f = Math.abs(f2 - f) % 360.0f;
        return f > 180.0f ? 360.0f - f : f;
    }

    public static float lerp(float f, float f2, float f3) {
        return f + ((f2 - f) * f3);
    }

    public static boolean containsIgnoreCase(String str, String str2) {
        return str.toUpperCase().contains(str2.toUpperCase());
    }

    /**
     * negatedAngle applied to two vectors.
     */
    public static double negatedAngleBetween(Vector22 vector22, Vector22 vector222) {
        return -angleDegrees(vector222.x - vector22.x, vector222.y - vector22.y);
    }

    /**
     * Y partner of mapXWithScale: f2 - dx·f7·f5 + dy·f8·f6.
     */
    public static float mapYWithScale(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        return f2 - ((f3 - f) * f7 * f5) + ((f4 - f2) * f8 * f6);
    }

    /**
     * Copies entries by position, pairing the i-th key with the i-th value, and casts both to
     * String, so a key or value of another type throws ClassCastException.
     */
    public static void copyEntries(ObjectMap objectMap, ObjectMap objectMap2) {
        Object[] objArr = objectMap.keys();
        Object[] objArr2 = objectMap.values();
        int length =  objArr.length;
        for (int i = 0; i < length; i++) {
            objectMap2.put((String) objArr[i], (String) objArr2[i]);
        }
    }
    /**
     * Ignores all its arguments and returns 0.
     */
    public static float zeroWeight(float[] fArr, int i, short[] sArr, int i2) {
        return 0.0f;
    }
    public static float sinDegrees(float f) {
        return (float) Math.sin(Math.toRadians(f));
    }

    // Orders the points by walking the edge chain from its leftmost open end.
    public static float[][] convexHullPoints(float[][] fArr, float[][] fArr2) {
        // Same walk as convexHullMesh without the index array; slots past the end of a short chain
        // stay {0, 0}.
        float[][] fArr4 = new float[fArr.length][2];
        float[][] fArr5 = new float[fArr2.length][2];
        System.arraycopy(fArr2, 0, fArr5, 0, fArr2.length);
        int[] findEndpoints = findEndpoints(fArr5);
        int i2 = findEndpoints[1];
        if (fArr[findEndpoints[0]][0] < fArr[i2][0]) {
            i2 = findEndpoints[0];
        }
        for (int i3 = 0; i3 < fArr.length; i3++) {
            fArr4[i3] = fArr[i2];
            // The point row is stored before the lookup, so the chain's final point is recorded
            // even when no unused edge remains.
            float[] edge = findRowContaining(fArr5, i2);
            if (edge == null) {
                break;
            }
            if (edge[0] == i2) {
                i2 = (int) edge[1];
            } else {
                i2 = (int) edge[0];
            }
            // Marks the edge as used; the rows are shared with the caller's array.
            edge[0] = -99.0f;
        }
        return fArr4;
    }

    /**
     * Same formula as mapYWithScale.
     */
    public static float mapYWithScaleCopy(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        return f2 - ((f3 - f) * f7 * f5) + ((f4 - f2) * f8 * f6);
    }
    /**
     * Returns the index of the point row nearest to vector22 by squared distance; ties keep the
     * earlier index, and an empty array returns 0.
     */
    public static int indexOfNearestPoint(float[][] fArr, Vector22 vector22) {
        int i = 0;
        for (int i2 = 0; i2 < fArr.length; i2++) {
            float[] fArr2 = fArr[i2];
            float[] fArr3 = fArr[i];
            if (squaredDistanceBetween(vector22, new Vector22(fArr2[0], fArr2[1])) < squaredDistanceBetween(vector22, new Vector22(fArr3[0], fArr3[1]))) {
                i = i2;
            }
        }
        return i;
    }

    /**
     * Leaves out the square root, which keeps distances in the same order, so it serves
     * comparisons such as indexOfNearestPoint.
     */
    public static float squaredDistance(float f, float f2, float f3, float f4) {
        return ((f - f3) * (f - f3)) + ((f2 - f4) * (f2 - f4));
    }
    /**
     * Shallow copy with i extra null slots; the result is a plain Object[] whatever the input's
     * runtime type.
     */
    public static Object[] growObjectArray(Object[] objArr, int i) {
        Object[] objArr2 = new Object[objArr.length + i];
        System.arraycopy(objArr, 0, objArr2, 0, objArr.length);
        return objArr2;
    }

    // Smoother step: 6t^5 - 15t^4 + 10t^3 over the clamped position of f3 between f and f2.
    public static float smootherStep(float f, float f2, float f3) {
        float f4 = 0;
        // The position is clamped to [0, 1] before the polynomial. Example: f=0, f2=10, f3=5 gives
        // t=0.5 and 0.125·(0.5·(3-15)+10) = 0.5.
        f3 = clamp(f4, 1, (f3 - f) / (f2 - f));
        return f3 * f3 * f3 * ((f3 * ((6.0f * f3) - 15.0f)) + 10.0f);
    }
    /**
     * Inclusive test that vector223 lies in the axis-aligned box spanned by the first two points;
     * segmentsIntersect calls it only when orientation reports the three points collinear, where
     * the box test means lying on the segment.
     */
    public static boolean withinBoundingBox(Vector22 vector22, Vector22 vector222, Vector22 vector223) {
        return vector223.x <= Math.max(vector22.x, vector222.x) && vector223.x >= Math.min(vector22.x, vector222.x) && vector223.y <= Math.max(vector22.y, vector222.y) && vector223.y >= Math.min(vector22.y, vector222.y);
    }

    /**
     * Element 0 seeds the minimum, so an empty array throws, unlike minOfValues.
     */
    public static float minOfArray(float[] fArr) {
        float f = fArr[0];
        for (float min : fArr) {
            f = Math.min(f, min);
        }
        return f;
    }

    /**
     * Rotation with scaling, where f5 and f6 are the sine and cosine and f7 and f8 the x and y
     * scales: with sine 0, cosine 1 and both scales 2, the point (f+3, f2) maps to x = f + 6.
     */
    public static float mapXWithScale(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        return f + ((f3 - f) * f7 * f6) + ((f4 - f2) * f8 * f5);
    }
    public static void rotatePointsAboutOrigin(Vector22[] vector22Arr, float f, Vector22[] vector22Arr2) {
        rotatePoints(Vector22.ZERO, vector22Arr, f, vector22Arr2);
    }

    public static float squaredDistanceBetween(Vector22 vector22, Vector22 vector222) {
        return squaredDistance(vector22.x, vector22.y, vector222.x, vector222.y);
    }

    /**
     * World y to screen y, as toCameraX but about the camera's vertical centre, top plus half the
     * height.
     */
    public static float toCameraY(float f) {
        return (GameManager.screenHeight / 2) + (GameManager.s_cameraManager.getScale() * (f - (CameraController.getTop() + (CameraController.getHeight() / 2.0f))));
    }

    public static float average(float f, float f2) {
        return (f + f2) / 2.0f;
    }

    /**
     * Zero counts as positive here, unlike in signOf.
     */
    public static int signOrPositive(float f) {
        return f < 0.0f ? -1 : 1;
    }

    /**
     * Screen x to world x: the offset from the middle of the screen is scaled by 1 / camera scale
     * with no rotation, and then the level's camera position is added. Example: screen width 800,
     * scale 2 and f 600 give 400 + 100 = 500 plus cameraPosition.x.
     */
    public static float toWorldX(float f) {
        return transformX(GameManager.screenWidth / 2, GameManager.screenHeight / 2, f, 0.0f, 0.0f, 1.0f / GameManager.s_cameraManager.getScale(), 1.0f / GameManager.s_cameraManager.getScale()) + LevelManager.getInstance().cameraPosition.x;
    }

    public static float toRadians(float f) {
        return (float) ((((double) f) * 3.141592653589793d)/180.0d);
    }

    /**
     * Puts the larger value first before cantorPair, so (3, 5) and (5, 3) both give cantorPair(5,
     * 3) = 8·9/2 + 3 = 39.
     */
    public static int symmetricPair(int i, int i2) {
        int i3;
        if (i > i2) {
            i3 = i;
        } else {
            i3 = i2;
        }
        return cantorPair(i3, i3 == i ? i2 : i);
    }

    public static float distanceBetween(Vector22 vector22, Vector22 vector222) {
        return distance(vector22.x, vector22.y, vector222.x, vector222.y);
    }

    /**
     * Uses only the first two elements, so the array needs at least two.
     */
    public static Vector22 midpointOfPair(Vector22[] vector22Arr) {
        return new Vector22(average(vector22Arr[0].x, vector22Arr[1].x), average(vector22Arr[0].y, vector22Arr[1].y));
    }

    /**
     * lerp towards 0 leaves f·(1 - f2), and magnitudes below 0.3 snap to 0. Example: f=1 and
     * f2=0.8 give 0.2, returned as 0.
     */
    public static float lerpWithDeadZone(float f, float f2) {
        f = lerp(f, 0, f2);
        return Math.abs(f) < 0.3f ? 0 : f;
    }

    /**
     * Counts the polygon's edges, including the closing edge from the last vertex back to the
     * first, whose ends lie strictly on opposite sides of the line y = f once offset[1] is added;
     * an edge with an end exactly on the line is not counted.
     */
    public static int countHorizontalCrossings(Collider2 collider, float f) {
        int i2 = 0;
        int i3 = 0;
        while (true) {
            Vector22 vector22[] = collider.vertices;
            if (i3 >= vector22.length) {
                return i2;
            }
            Vector22 vector222 = vector22[i3];
            i3++;
            // The modulo wraps the last vertex's successor to index 0, which closes the polygon.
            Vector22 vector223 = vector22[i3 % vector22.length];
            if ((vector222.y + collider.offset[1] < f && vector223.y + collider.offset[1] > f) || (vector222.y + collider.offset[1] > f && vector223.y + collider.offset[1] < f)) {
                i2++;
            }
        }
    }

    /**
     * The same count against the vertical line x = f, using the x coordinates and offset[0].
     */
    public static int countVerticalCrossings(Collider2 collider, float f) {
        int i2 = 0;
        int i3 = 0;
        while (true) {
            Vector22 vector22[] = collider.vertices;
            if (i3 >= vector22.length) {
                return i2;
            }
            Vector22 vector222 = vector22[i3];
            i3++;
            Vector22 vector223 = vector22[i3 % vector22.length];
            if ((vector222.x + collider.offset[0] < f && vector223.x + collider.offset[0] > f) || (vector222.x + collider.offset[0] > f && vector223.x + collider.offset[0] < f)) {
                i2++;
            }
        }
    }
    // Cantor pairing function.
    public static int cantorPair(int i, int i2) {
        int i3 = i + i2;
        // Example: (2, 3) gives 5·6/2 + 3 = 18. The product (i3+1)·i3 is formed before halving, so
        // it exceeds the int range once the sum reaches 46341.
        return (((i3 + 1) * i3 )/ 2) + i2;
    }
    public static int signOf(float f) {
        return f < 0.0f ? -1 : f > 0.0f ? 1 : 0;
    }

    // 0 = collinear, 1 = clockwise, 2 = counter-clockwise.
    public static int orientation(Vector22 vector22, Vector22 vector222, Vector22 vector223) {
        // Cross product of the steps a→b and b→c; only an exact float zero counts as collinear.
        float f = ((vector222.y - vector22.y) * (vector223.x - vector222.x)) - ((vector222.x - vector22.x) * (vector223.y - vector222.y));
        return f == 0.0f ? 0 : f > 0.0f ? 1 : 2;
    }

    /**
     * Index form of nearestValue, with the same tie and empty-array behaviour.
     */
    public static int indexOfNearest(float[] fArr, float f) {
        int i = 0;
        float abs = Math.abs(f - fArr[0]);
        for (int i2 = 1; i2 < fArr.length; i2++) {
            float abs2 = Math.abs(f - fArr[i2]);
            if (abs2 < abs) {
                i = i2;
                abs = abs2;
            }
        }
        return i;
    }

    /**
     * The total length is summed first so the result is allocated once; the pieces keep their
     * argument order.
     */
    public static String[] concatArrays(String[]... strArr) {
        int length = 0;
        for (int i = 0; i < strArr.length; i++) {
            length += strArr[i].length;
        }
        String[] strArr2 = new String[length];
        length = 0;
        for (int i2 = 0; i2 < strArr.length; i2++) {
            System.arraycopy(strArr[i2], 0, strArr2, length, strArr[i2].length);
            length += strArr[i2].length;
        }
        return strArr2;
    }

    /**
     * Even-odd ray casting: every edge whose y range holds f2 (lower end inclusive, upper
     * exclusive) and whose crossing x lies right of f flips the result, with the vertices first
     * shifted by (f3, f4). The half-open y test counts a vertex on the ray once and never divides
     * by zero, since a horizontal edge fails it.
     */
    public static boolean pointInPolygon(float f, float f2, Vector22[] vector22Arr, float f3, float f4) {
        int length = vector22Arr.length;
        boolean z = false;
        int i = length - 1;
        for (int i2 = 0; i2 < length; i2++) {
            float f6 = vector22Arr[i2].y + f4;
            float f7 = vector22Arr[i].y + f4;
            float f8 = vector22Arr[i2].x + f3;
            float f9 = vector22Arr[i].x + f3;
            if (((f6 <= f2 && f2 < f7) || (f7 <= f2 && f2 < f6)) && f < (((f9 - f8) * (f2 - f6)) / (f7 - f6)) + f8) {
                z = !z;
            }
            i = i2;
        }
        return z;
    }

    /**
     * The comparisons are strict, so a point on the border counts as outside.
     */
    public static boolean rectContainsPoint(GameEntity gameObject, float f, float f2) {
        return gameObject.left < f && gameObject.right > f && gameObject.top < f2 && gameObject.bottom > f2;
    }

    /**
     * Shallow copy with i extra null rows.
     */
    public static int[][] growIntMatrix(int[][] iArr, int i) {
        int[][] iArr2 = new int[iArr.length + i][];
        System.arraycopy(iArr, 0, iArr2, 0, iArr.length);
        return iArr2;
    }

    /**
     * Checks only indices 0, 2, 4 and so on, returning the even index whose value is nearest f;
     * ties keep the earlier one.
     */
    public static int nearestEvenIndex(float[] fArr, float f) {
        int i = 0;
        float abs = Math.abs(f - fArr[0]);
        int i2 = 2;
        while (i2 < fArr.length) {
            float abs2 = Math.abs(f - fArr[i2]);
            if (abs2 < abs) {
                abs = abs2;
                i = i2;
            }
            i2 += 2;
        }
        return i;
    }
    /**
     * Shallow copy with i extra null slots.
     */
    public static GameEntity[] growRectArray(GameEntity[] abstractGameObjectArr, int i) {
        GameEntity[] abstractGameObjectArr2 = new GameEntity[(abstractGameObjectArr.length + i)];
        System.arraycopy(abstractGameObjectArr, 0, abstractGameObjectArr2, 0, abstractGameObjectArr.length);
        return abstractGameObjectArr2;
    }

    /**
     * Splits each string on the literal str with splitByDelimiter and stores only strings that
     * give exactly two pieces, trimmed, so "a=b=c" and "a" are skipped.
     */
    public static ObjectMap parseKeyValues(String[] strArr, String str) {
        ObjectMap objectMap = new ObjectMap();
        for (int i = 0; i < strArr.length; i++) {
            String[] splitByDelimiter = splitByDelimiter(strArr[i], str);
            if (splitByDelimiter.length == 2) {
                objectMap.put(splitByDelimiter[0].trim(), splitByDelimiter[1].trim());
            }
        }
        return objectMap;
    }
    public static boolean sameTextIgnoreCase(String str, String str2) {
        return str.toUpperCase().equals(str2.toUpperCase());
    }

    /**
     * Tests the object's position point, not its edges, strictly inside rect.
     */
    public static boolean positionInRect(GameEntity gameObject, Rect rect) {
        return gameObject.position.x < rect.right && gameObject.position.x > rect.left && gameObject.position.y < rect.bottom && gameObject.position.y > rect.top;
    }

    /**
     * Points the slot's region attachment at the bitmap's texture: an unpacked bitmap uses its
     * whole area, while a packed one takes the sprite's region after its flip is cleared. The
     * slot's attachment must be a RegionAttachment, or the cast throws.
     */
    public static void applyBitmapToSlot(Slot slot, Bitmap bitmap) {
        RegionAttachment regionAttachment = (RegionAttachment) slot.getAttachment();
        TextureRegion textureRegion = regionAttachment.getRegion();
        textureRegion.setTexture(bitmap.texture);
        if (bitmap.packing == Bitmap.Packing.NONE) {
            textureRegion.setRegion(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            bitmap.sprite.setFlip(false, false);
            textureRegion.setRegion(bitmap.sprite);
        }
        regionAttachment.setRegion(textureRegion);
    }

    /**
     * Parses the text as a float and divides by a thousand, a million or a billion by range; the
     * result keeps Java's float text, so "1500" gives "1500.0" and "2500000" gives "2.5M".
     */
    public static String formatCountString(String str) {
        float parseFloat = Float.parseFloat(str);
        if (parseFloat < 10000.0f) {
            return parseFloat + "";
        }
        if (parseFloat < 1000000.0f) {
            return (parseFloat / 1000.0f) + "K";
        }
        if (parseFloat < 1.0E9f) {
            return (parseFloat / 1000000.0f) + "M";
        }
        return (parseFloat / 1.0E9f) + "B";
    }

    /**
     * unitVectorTo on raw coordinates: (0,0) to (0,5) gives (0,1).
     */
    public static Vector22 unitVectorBetween(float f, float f2, float f3, float f4) {
        Vector22 vector22 = new Vector22();
        vector22.x = f3 - f;
        vector22.y = f4 - f2;
        float sqrt = (float) Math.sqrt((vector22.x * vector22.x) + (vector22.y * vector22.y));
        vector22.x /= sqrt;
        vector22.y /= sqrt;
        return vector22;
    }

    /**
     * Text that is not an integer throws NumberFormatException.
     */
    public static int[] parseIntArray(String[] strArr) {
        int[] iArr = new int[strArr.length];
        for (int i = 0; i < iArr.length; i++) {
            iArr[i] = Integer.parseInt(strArr[i]);
        }
        return iArr;
    }

    /**
     * Both angles are first normalised to [0, 360) and then stepped in a straight line as in
     * moveTowards, without wrapping at 0: from 350 towards 10 by 5 gives 345, not 355.
     */
    public static float moveTowardsAngle(float f, float f2, float f3) {
        float from = normalizeAngle(f);
        float to = normalizeAngle(f2);
        if (from == to) {
            return from;
        }
        int i = to < from ? -1 : 1;
        float f4 = from + f3 * i;
        return (i == 1 && f4 >= to) || (i == -1 && f4 <= to) ? to : f4;
    }

    /**
     * Screen y to world y, as toWorldX but with the point (0, f), so only the y offset from the
     * middle of the screen is scaled by 1 / camera scale.
     */
    public static float toWorldY(float f) {
        return transformYRotated(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0.0f, f, 0.0f, 1.0f / GameManager.s_cameraManager.getScale(), 1.0f / GameManager.s_cameraManager.getScale()) + LevelManager.getInstance().cameraPosition.y;
    }

    // Intersection point of segments (f,f2)-(f3,f4) and (f5,f6)-(f7,f8), or null if they don't cross.
    public static Vector22 segmentIntersection(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        float f9 = f8 - f6;
        float f10 = f3 - f;
        float f11 = f7 - f5;
        float f12 = f4 - f2;
        // d is the cross product of the two direction vectors; 0 means the segments are parallel
        // or collinear, and those cases return null.
        double d = f9 * f10 - f11 * f12;
        if (d == 0.0d) {
            return null;
        }
        float f13 = f2 - f6;
        float f14 = f - f5;
        // d2 and d3 are the positions along the first and second segments, and both must lie in
        // [0, 1] with the ends included. Example: (0,0)-(2,2) against (0,2)-(2,0) gives d = -8, d2
        // = d3 = 0.5 and the point (1,1).
        double d2 = (f11 * f13 - f9 * f14) / d;
        double d3 = (f13 * f10 - f14 * f12) / d;
        if (d2 >= 0.0d && d2 <= 1.0d && d3 >= 0.0d && d3 <= 1.0d) {
            return new Vector22((float) (f + f10 * d2), (float) (f2 + d2 * f12));
        }
        return null;
    }

    /**
     * Vector form of segmentIntersection.
     */
    public static Vector22 segmentIntersectionPoint(Vector22 vector22, Vector22 vector222, Vector22 vector223, Vector22 vector224) {
        return segmentIntersection(vector22.x, vector22.y, vector222.x, vector222.y, vector223.x, vector223.y, vector224.x, vector224.y);
    }

    // Sums the turn direction at each corner: -1 or 1 by the dominant winding, 0 if undecided or fewer than 3 points.
    public static int polygonWinding(float[][] fArr) {
        int length = fArr.length;
        if (length < 3) {
            return 0;
        }
        int i = 0;
        for (int i2 = 0; i2 < length; i2++) {
            float[] fArr2 = fArr[i2];
            float[] fArr3 = fArr[(i2 + 1) % length];
            float[] fArr4 = fArr[(i2 + 2) % length];
            // Cross product of the edge into the corner at fArr3 and the edge out of it.
            double d = (double) ((fArr3[0] - fArr2[0]) * (fArr4[1] - fArr3[1])) - (fArr3[1] - fArr2[1]) * (fArr4[0] - fArr3[0]);
            if (d < 0.0d) {
                i--;
            } else if (d > 0.0d) {
                i++;
            }
        }
        // A positive sum returns -1 and a negative one returns 1. Example: (0,0), (1,0), (1,1),
        // (0,1) gives +1 at each of the four corners, so the result is -1.
        if (i > 0) {
            return -1;
        }
        return i < 0 ? 1 : 0;
    }
}
