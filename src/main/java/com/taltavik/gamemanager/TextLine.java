/*
 * Splits text into wrapped lines and works out each line's offset from the box's anchor point,
 * plus an optional highlighted range. layoutLines wraps the text with SpriteFont.wrapText at the
 * given width and scale. For each line it then records a highlight word match with its colour, and
 * sets offsetX and offsetY from the alignment codes.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

public class TextLine
{
    public String text;
    public int offsetX, offsetY;
    public int[] highlight; // 0 = start, 1 = end, 2,3,4,5 = RGBA

    public static TextLine[] layoutLines(String text, SpriteFont font, int width, int height, int alignX, int alignY, int lineSpacing, float scale,String[] hWords,Color[] hColors)
    {
        String[] wrappedText = SpriteFont.wrapText(text, width, font, ' ', scale);
        TextLine[] lines = new TextLine[wrappedText.length];

        for (int i = 0; i < wrappedText.length; i++)
        {
            lines[i] = new TextLine();
            lines[i].text = wrappedText[i];

            if(hWords!=null)
            {
                for (int j=0;j<hWords.length;j++)
                {
                    // highlight contains
                    if(lines[i].text.contains(hWords[j]))
                    {
                        // Each matching word replaces the array, so only the last matching entry
                        // of hWords is kept for a line. hColors needs an entry for every index of
                        // hWords.
                        lines[i].highlight = new int[6];

                        // indexOf finds only the first occurrence of the word in the line.
                        lines[i].highlight[0] = lines[i].text.indexOf(hWords[j]); // Start
                        lines[i].highlight[1] = lines[i].highlight[0] + hWords[j].length(); // End

                        // Colour channels from 0 to 1 are scaled and truncated: 0.5 becomes 127.
                        lines[i].highlight[2] = (int) (hColors[j].r*255.0f); // R
                        lines[i].highlight[3] = (int) (hColors[j].g*255.0f); // G
                        lines[i].highlight[4] = (int) (hColors[j].b*255.0f); // B
                        lines[i].highlight[5] = (int) (hColors[j].a*255.0f); // A
                    }
                }
            }

            switch (alignX)
            {
                case 0:
                    // Places the line's right end at width/2. With width 200, a text width of 80
                    // and scale 1, the offset is 20, so the text spans 20 to 100.
                    lines[i].offsetX = (width / 2) - (int) ((font.getTextWidth(lines[i].text)) * scale);
                    break;

                case 1:
                    // Centres the line on the anchor. Any alignX other than 0, 1 or 2 leaves
                    // offsetX at 0.
                    lines[i].offsetX = (int) ((-font.getTextWidth(lines[i].text) / 2) * scale);
                    break;

                case 2:
                    // Every line starts at the left edge, -width/2.
                    lines[i].offsetX = -width / 2;
                    break;

                default:
                    break;
            }

            switch (alignY)
            {
                case 3:
                    // Top-aligned: the first line sits at -height/2, and each following line one
                    // step lower, where a step is the scaled line height plus lineSpacing.
                    lines[i].offsetY = (-height / 2) + ((int) (font.getLineHeight() * scale) + lineSpacing) * i;
                    break;

                case 4:
                    // Centres the block. With 3 lines and a step of 20, the offsets are -30, -10
                    // and 10.
                    lines[i].offsetY = (-wrappedText.length * ((int) (font.getLineHeight() * scale) + lineSpacing) / 2)
                            + i * ((int) (font.getLineHeight() * scale) + lineSpacing);
                    break;

                case 5:
                    // Bottom-aligned: the last line starts one step above height/2.
                    lines[i].offsetY = (height / 2) - ((wrappedText.length - i) * ((int) (font.getLineHeight() * scale) + lineSpacing));
                    break;

                default:
                    break;
            }
        }

        return lines;
    }
}
