/*
 * Measures and draws text for the logical fonts configured in GameScreen2. The static initializer
 * derives each system font's height and line height from fontMetrics. load then fills a logical
 * font's char height, line height and max width, either from those system values or, for bitmap
 * fonts, by parsing a font map resource and cutting glyph sprites from its image. width and draw
 * look fonts up through systemFontIdsAndColors, and draw centres the string on column 66.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRenderer {

    private static int[] fontHeights;
    private static int[] fontLineHeights;
    private static Sprite[][] glyphs;
    private static char[][] glyphChars;
    private static int[] glyphCount;
    private static int[] maxCharWidths;
    private static int[] charHeights;
    public static int[] lineHeights;

    static {
        fontHeights = new int[GameScreen2.fonts.length];
        fontLineHeights = new int[GameScreen2.fonts.length];
        glyphs = new Sprite[2][];
        glyphChars = new char[2][];
        glyphCount = new int[2];
        maxCharWidths = new int[2];
        charHeights = new int[2];
        lineHeights = new int[2];

        for (int i = 0; i < GameScreen2.fonts.length; i++) {
            // Four metrics per font; e.g. font 0's {9,3,2,0} gives height 9-0+2=11 and line height
            // 9-0+3+1=13, and font 1's {12,3,2,0} gives 14 and 16.
            int j = i << 2;
            int ascent = GameScreen2.fontMetrics[j];
            int lineDescent = GameScreen2.fontMetrics[j + 1];
            int topOffset = GameScreen2.fontMetrics[j + 3];
            int descent = GameScreen2.fontMetrics[j + 2];
            fontHeights[i] = ascent - topOffset + descent;
            fontLineHeights[i] = (ascent - topOffset + lineDescent) + 1;
        }
    }

    public static void load(int font) {
        // A nonzero kind takes the system-font path; with the shown tables both fonts do, each
        // mapping to system font 1 (char height 14, line height 16).
        if (GameScreen2.fontKinds[font] != 0) {
            int fontId = GameScreen2.systemFontIdsAndColors[font << 1];
            charHeights[font] = fontHeights[fontId];
            lineHeights[font] = fontLineHeights[fontId];
            maxCharWidths[font] = GameScreen2.fonts[fontId].charWidth('W');
            return;
        }

        // glyphs[font] is set only after every read succeeds, so a failed load is retried on the
        // next call.
        if (glyphs[font] != null) {
            return;
        }

        try {
            int bitmapFont = GameScreen2.bitmapFontIdsAndPalettes[font << 1];
            int mapId = GameScreen2.bitmapFontResourceIds[(bitmapFont << 1) + 1];
            byte[] fontMap = ResourceLoader.readResource(mapId);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(fontMap));

            // Map layout: five header bytes, a UTF string of the covered characters, one width
            // byte per glyph, then an x,y short pair per glyph.
            glyphCount[font] = dis.readByte();
            maxCharWidths[font] = dis.readByte();
            charHeights[font] = dis.readByte();
            byte lineGap = dis.readByte();
            // Line height is the stored gap plus the glyph height.
            lineHeights[font] = lineGap + charHeights[font];
            byte glyphTotal = dis.readByte();

            String glyphStr = dis.readUTF();
            glyphChars[font] = glyphStr.toCharArray();

            byte[] widths = new byte[glyphTotal];
            short[] positions = new short[glyphTotal << 1];

            for (int i = 0; i < glyphTotal; i++) {
                widths[i] = dis.readByte();
            }
            for (int i = 0; i < (glyphTotal << 1); i++) {
                positions[i] = dis.readShort();
            }

            int imageId = GameScreen2.bitmapFontResourceIds[bitmapFont << 1];
            byte[] imgData = ResourceLoader.readResource(imageId);

            int paletteId = GameScreen2.bitmapFontIdsAndPalettes[(font << 1) + 1];
            Sprite fontImage;
            if (paletteId == -1) {
                fontImage = new Sprite(imgData, "font " + font);
            } else {
                byte[] palData = ResourceLoader.readResource(paletteId);
                fontImage = new Sprite(GameScreen3.spliceChunk(imgData, palData), "font " + font + " plt " + paletteId);
            }

            Sprite[] glyphSprites = new Sprite[glyphTotal];
            for (int i = 0; i < glyphSprites.length; i++) {
                byte glyphWidth = widths[i];
                short glyphX = positions[i << 1];
                short glyphY = positions[(i << 1) + 1];
                // Each glyph is a view on the shared font image, with its sheet position kept as
                // the origin.
                glyphSprites[i] = new Sprite(fontImage, glyphX, glyphY, glyphWidth, charHeights[font]);
            }

            glyphs[font] = glyphSprites;
            dis.close();
        } catch (Exception e) {
        }
    }

    public static int width(int font, String text) {
        // Kind -1 is measured with the default font; every other kind uses its mapped system font.
        if (GameScreen2.fontKinds[font] == -1) {
            return Font.getDefaultFont().stringWidth(text);
        }
        return GameScreen2.fonts[GameScreen2.systemFontIdsAndColors[font << 1]].stringWidth(text);
    }

    public static void draw(int font, Graphics g, String text, int unusedX, int y, int unusedAnchor) {
        if (GameScreen2.fontKinds[font] == -1) {
            return;
        }

        // A null string is drawn as the text null.
        if (text == null) {
            text = "null";
        }

        int fillColor = GameScreen2.systemFontIdsAndColors[(font << 1) + 1];
        if (fillColor != -1) {
            g.setColor(fillColor);
        }

        int fontId = GameScreen2.systemFontIdsAndColors[font << 1];

        Font systemFont = GameScreen2.fonts[fontId];
        // unusedX is ignored: the string is centred on column 66, so e.g. a width of 40 starts at
        // 46.
        int x = 66 - (width(font, text) >> 1);

        g.setFont(systemFont);
        // y is shifted up by the font's top-offset metric, which is 0 in the shown tables; the
        // anchor argument is ignored.
        g.drawString(text, x, y - GameScreen2.fontMetrics[(fontId << 2) + 3], Graphics.TOP | Graphics.LEFT);
    }
}
