package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRenderer {

    private static int[] fontTop;
    private static int[] fontBottom;
    private static Sprite[][] glyphs;
    private static char[][] glyphChars;
    private static int[] glyphCount;
    private static int[] rows;
    private static int[] cols;
    public static int[] advances;

    static {
        fontTop = new int[GameScreen2.fonts.length];
        fontBottom = new int[GameScreen2.fonts.length];
        glyphs = new Sprite[2][];
        glyphChars = new char[2][];
        glyphCount = new int[2];
        rows = new int[2];
        cols = new int[2];
        advances = new int[2];

        for (int i = 0; i < GameScreen2.fonts.length; i++) {
            int j = i << 2;
            int v0 = GameScreen2.glyphInfo[j];
            int v1 = GameScreen2.glyphInfo[j + 1];
            int v3 = GameScreen2.glyphInfo[j + 3];
            int v2 = GameScreen2.glyphInfo[j + 2];
            fontTop[i] = v0 - v3 + v2;
            fontBottom[i] = (v0 - v3 + v1) + 1;
        }
    }

    public static void load(int font) {
        if (GameScreen2.fontKinds[font] != 0) {
            int fontId = GameScreen2.fontColors[font << 1];
            cols[font] = fontTop[fontId];
            advances[font] = fontBottom[fontId];
            rows[font] = GameScreen2.fonts[fontId].charWidth('W');
            return;
        }

        if (glyphs[font] != null) {
            return;
        }

        try {
            int k = GameScreen2.defaultKeys[font << 1];
            int mapId = GameScreen2.emptyInts[(k << 1) + 1];
            byte[] fontMap = ResourceLoader.readResource(mapId);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(fontMap));

            glyphCount[font] = dis.readByte();
            rows[font] = dis.readByte();
            cols[font] = dis.readByte();
            byte widthBits = dis.readByte();
            advances[font] = widthBits + cols[font];
            byte glyphTotal = dis.readByte();

            String glyphStr = dis.readUTF();
            glyphChars[font] = glyphStr.toCharArray();

            byte[] widths = new byte[glyphTotal];
            short[] offsets = new short[glyphTotal << 1];

            for (int i = 0; i < glyphTotal; i++) {
                widths[i] = dis.readByte();
            }
            for (int i = 0; i < (glyphTotal << 1); i++) {
                offsets[i] = dis.readShort();
            }

            int imageId = GameScreen2.emptyInts[k << 1];
            byte[] imgData = ResourceLoader.readResource(imageId);

            int paletteId = GameScreen2.defaultKeys[(font << 1) + 1];
            Sprite fontImage;
            if (paletteId == -1) {
                fontImage = new Sprite(imgData, "font " + font);
            } else {
                byte[] palData = ResourceLoader.readResource(paletteId);
                fontImage = new Sprite(GameScreen3.spliceChunk(imgData, palData), "font " + font + " plt " + paletteId);
            }

            Sprite[] spriteArr = new Sprite[glyphTotal];
            for (int i = 0; i < spriteArr.length; i++) {
                byte w = widths[i];
                short col = offsets[i << 1];
                short row = offsets[(i << 1) + 1];
                spriteArr[i] = new Sprite(fontImage, col, row, w, cols[font]);
            }

            glyphs[font] = spriteArr;
            dis.close();
        } catch (Exception e) {
        }
    }

    public static int width(int font, String text) {
        if (GameScreen2.fontKinds[font] == -1) {
            return Font.getDefaultFont().stringWidth(text);
        }
        return GameScreen2.fonts[GameScreen2.fontColors[font << 1]].stringWidth(text);
    }

    public static void draw(int font, Graphics g, String text, int unused, int y, int unusedf) {
        if (GameScreen2.fontKinds[font] == -1) {
            return;
        }

        if (text == null) {
            text = "null";
        }

        int fillColor = GameScreen2.fontColors[(font << 1) + 1];
        if (fillColor != -1) {
            g.setColor(fillColor);
        }

        int u = GameScreen2.fontColors[font << 1];

        Font f = GameScreen2.fonts[u];
        int x = 66 - (width(font, text) >> 1);

        g.setFont(f);
        g.drawString(text, x, y - GameScreen2.glyphInfo[(u << 2) + 3], 20);
    }
}
