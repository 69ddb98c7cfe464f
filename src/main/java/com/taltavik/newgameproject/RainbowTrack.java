/*
 * Splits a track of given length into 100-unit colour segments, the last one holding any
 * remainder, and answers colour, alpha and progress queries for a distance travelled. Segment
 * colours come from colorTable, assigned from the end backwards and wrapping after its 19 rows.
 * Every query maps distance to a segment with segmentIndex, which counts from the far end, so
 * index 0 covers the final stretch and the highest index covers the start. Negative distances
 * return 0, and the Next and alphaAfterEnd lookups also return 0 on the highest index.
 */
package com.taltavik.newgameproject;

public class RainbowTrack {
    public ColorSegment[] segments;
    public float length;
    /**
     * Each row is read as red, green and blue in that order; createSegments chooses the row for
     * each segment.
     */
    public static int colorTable[][] = {
            new int[]{255, 0, 0},
            new int[]{7, 121, 234},
            new int[]{69, 219, 79},
            new int[]{255, 240, 10},
            new int[]{1, 63, 135},
            new int[]{51, 255, 204},
            new int[]{255, 127, 0},
            new int[]{102, 153, 255},
            new int[]{0, 153, 0},
            new int[]{255, 204, 0},
            new int[]{113, 0, 211},
            new int[]{255, 153, 255},
            new int[]{255, 153, 102},
            new int[]{51, 255, 102},
            new int[]{255, 255, 51},
            new int[]{255, 102, 255},
            new int[]{51, 153, 255},
            new int[]{255, 153, 51},
            new int[]{153, 51, 255}
    };

    public RainbowTrack(float length) {
        this.length = length;
        segments = createSegments(length);
    }


    public void clear() {
        segments = null;
    }

    /**
     * Returns the colour of the segment with the next higher index, which covers the stretch 100
     * units earlier; the starting segment has no such neighbour, so 0.
     */
    public int redNext(float distance) {
        if (distance < 0) return 0;
        int index = segmentIndex(distance);
        if (index >= segments.length - 1) {
            return 0;
        }
        return segments[index + 1].getRed();

    }

    public int greenNext(float distance) {
        if (distance < 0) return 0;
        int index = segmentIndex(distance);
        if (index >= segments.length - 1) {
            return 0;
        }
        return segments[index + 1].getGreen();
    }

    public int blueNext(float distance) {
        if (distance < 0) return 0;
        int index = segmentIndex(distance);
        if (index >= segments.length - 1) {
            return 0;
        }
        return segments[index + 1].getBlue();
    }

    public int alphaAfterEnd(float distance) {
        if (distance < 0) return 0;
        int index = segmentIndex(distance);
        if (index >= segments.length - 1) {
            return 0;
        }
        return 255;
    }

    /**
     * Counts segments from the far end down to the current one: for length 250, distance 10 gives
     * index 2 and "1", and distance 200 gives index 0 and "3"; a distance of 0 or less gives "0".
     */
    public String remainingText(float distance) {
        if (distance <= 0) return "0";
        int index = segmentIndex(distance);
        return "" + (segments.length - index);
    }

    public final ColorSegment[] createSegments(float length) {
        // Rounds the count up: length 250 gives 2 full segments plus 1 for the remaining 50, so 3.
        int count = (int) (length / 100);
        float remainder = length % 100;
        if (remainder > 0) count++;
        ColorSegment[] segs = new ColorSegment[count];


        for (int i = 0; i < count; i++) {
            // Colours run backwards: with 3 segments, index 0 uses row 2 and index 2 uses row 0;
            // past 19 segments the rows repeat.
            int ci = (count - i - 1) % colorTable.length;

            int r = colorTable[ci][0];
            int g = colorTable[ci][1];
            int b = colorTable[ci][2];

            float segmentLength = 100;

            // The short remainder segment sits at the last index, which segmentIndex reaches at
            // the start of the track.
            if (i == count - 1 && remainder > 0) {
                segmentLength = remainder;
            }

            ColorSegment s = new ColorSegment(r, g, b, segmentLength);
            segs[i] = s;
        }

        return segs;
    }

    /**
     * Progress within the current segment from 0 to 1: for length 250, distance 25 leaves 225,
     * giving index 2 and 1 - 25/50 = 0.5; distance 0 gives 0 and distance 250 gives 1.
     */
    public float fractionAt(float distance) {
        if (distance < 0) return 0;
        float remaining = length - distance;
        int index = (int) (remaining / 100);
        if (index >= segments.length) return 0;
        return 1 - (remaining % 100) / (float) segments[index].getLength();
    }

    /**
     * No bounds check; callers compare the result against segments.length. For a length that is a
     * multiple of 100, distance 0 gives an index one past the end, which the At lookups answer
     * with 0.
     */
    public int segmentIndex(float distance) {
        float remaining = length - distance;
        int index = (int) (remaining / 100);
        return index;
    }

    public int redAt(float distance) {
        if (distance < 0) return 0;
        int index = segmentIndex(distance);

        if (index >= segments.length) return 0;
        return segments[index].getRed();
    }

    public int greenAt(float distance) {
        if (distance < 0) return 0;
        int index = segmentIndex(distance);
        if (index >= segments.length) return 0;
        return segments[index].getGreen();
    }

    public int blueAt(float distance) {
        if (distance < 0) return 0;
        int index = segmentIndex(distance);
        if (index >= segments.length) return 0;
        return segments[index].getBlue();
    }

    /**
     * Fully opaque for any non-negative distance, unlike alphaAfterEnd, which drops to 0 on the
     * highest index.
     */
    public int alphaAt(float distance) {
        if (distance < 0) return 0;
        return 255;
    }

    /**
     * Inner and not static, so each segment is created through a RainbowTrack instance, as in
     * createSegments.
     */
    public class ColorSegment {
        public int red;

        public int green;

        public int blue;

        public float segmentLength;

        public ColorSegment(int red, int green, int blue, float length) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.segmentLength = length;
        }

        public int getRed() {
            return red;
        }

        public int getGreen() {
            return green;
        }

        public float getLength() {
            return segmentLength;
        }

        public int getBlue() {
            return blue;
        }
    }
}
