/*
 * Wraps an MIDP Image with per-sprite drawing offsets and transformed copies. Images come from a
 * resource, raw bytes, or a PNG whose palette chunk is overwritten from a palette resource; cells
 * are cut either as views sharing the source image with a recorded origin, or as cropped copies
 * through split. The transform constructor builds one transformed image and remembers its
 * transform, which draw and computeOffsets switch on to pick the image and remap the offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90;
import static javax.microedition.lcdui.game.Sprite.TRANS_NONE;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT90;

public final class Sprite implements GameConstants {

    private Image image;
    private Image flipHImage;
    private Image flipVImage;
    private Image mirrorRot270Image;
    private Image mirrorRot90Image;
    private Image rot180Image;
    private Image rot270Image;
    private Image rot90Image;

    /**
     * Maps transformIndex 1 to 6 onto MIDP transforms: 1 mirror, 2 mirror-rot180, 3 rot270, 4
     * rot180, 5 rot90, 6 mirror-rot90; index 0 is handled before the lookup, and larger values
     * throw.
     */
    private static final int[] transformTable = {TRANS_MIRROR, TRANS_MIRROR_ROT180, TRANS_ROT270, TRANS_ROT180, TRANS_ROT90, TRANS_MIRROR_ROT90};

    private int originX;
    private int originY;

    public short width;
    public short height;
    /**
     * Added to the draw position; computeOffsets rewrites them for the transform, using maxX and
     * maxY as the mirror bounds.
     */
    public byte offsetX;
    public byte offsetY;
    public byte maxX;
    public byte maxY;

    private int transform;

    private static long[] crcTable;

    /**
     * The name argument is not stored.
     */
    public Sprite(int resId, String name) {
        load(ResourceLoader.readResource(resId));
    }

    public Sprite(int imageResId, int paletteResId, String name) {
        // -1 means no palette, so the PNG bytes are decoded unchanged.
        if (paletteResId == -1) {
            load(ResourceLoader.readResource(imageResId));
        } else {
            loadWithPalette(ResourceLoader.readResource(imageResId), ResourceLoader.readResource(paletteResId));
        }
    }

    public Sprite(byte[] imageData, String name) {
        load(imageData);
    }

    /**
     * A decode failure is swallowed, leaving image null and width and height 0.
     */
    private void load(byte[] data) {
        try {
            image = Image.createImage(data, 0, data.length);
            width = (short) image.getWidth();
            height = (short) image.getHeight();
        } catch (Exception e) {
        }
    }

    // Replaces the PNG's PLTE chunk contents with the given palette and recomputes the chunk CRC
    private void loadWithPalette(byte[] imageData, byte[] palette) {
        try {
            int typePos = 0;
            // Linear scan for the chunk type bytes; if they are absent, the index runs off the
            // array and the exception is swallowed.
            while (imageData[typePos] != 80 || imageData[typePos + 1] != 76
                    || imageData[typePos + 2] != 84 || imageData[typePos + 3] != 69) {
                typePos++;
            }

            // The big-endian length sits in the four bytes before the type; e.g. bytes 0,0,0,48
            // give 48 and a colorCount of 16.
            int lengthPos = typePos - 4;
            int chunkLength = ((imageData[lengthPos + 2] & 0xFF) * 256 + (imageData[lengthPos + 3] & 0xFF))
                    + (imageData[lengthPos + 1] & 0xFF) * 65536
                    + (imageData[lengthPos] & 0xFF) * 16777216;
            int colorCount = chunkLength / 3;

            int dataStart = typePos + 4;
            // Palette resource layout: the first byte is the colour count, then that many RGB
            // triples, copied over the chunk data in place.
            int copyLength = palette[0] * 3;
            System.arraycopy(palette, 1, imageData, dataStart, copyLength);
            // dataEnd follows the chunk's own length, not the palette's, so the CRC covers the
            // whole original data field.
            int dataEnd = dataStart + (colorCount * 3);

            long crc;
            int i;
            int k;
            byte[] tmp;

            // Standard CRC-32 table for the reflected polynomial 0xEDB88320, built on demand.
            if (crcTable == null) {
                crcTable = new long[256];
                for (i = 0; i < 256; i++) {
                    long c = i;
                    for (k = 0; k < 8; k++) {
                        if ((c & 1L) == 1L) {
                            c = (c >> 1) ^ 0xEDB88320L;
                        } else {
                            c = c >> 1;
                        }
                    }
                    crcTable[i] = c;
                }
            }

            // A PNG chunk CRC covers the type bytes and the data but not the length, hence the
            // start at typePos.
            crc = 0xFFFFFFFFL;
            i = typePos;
            while (i < dataEnd) {
                crc = (crcTable[(int) ((crc ^ imageData[i]) & 0xFF)] ^ (crc >> 8));
                i++;
            }
            crc = ~crc;

            // The table is dropped after each use, so every call rebuilds it.
            crcTable = null;
            tmp = imageData;
            byte[] result = tmp;
            int writePos = dataEnd;

            // The CRC is written big-endian right after the data, where the chunk's CRC field
            // sits, so the decoder accepts the edited chunk.
            result[writePos++] = (byte) (crc >> 24);
            result[writePos++] = (byte) (crc >> 16);
            result[writePos++] = (byte) (crc >> 8);
            result[writePos] = (byte) crc;

            image = Image.createImage(imageData, 0, imageData.length);
            width = (short) image.getWidth();
            height = (short) image.getHeight();
        } catch (Exception e) {
        }
    }

    /**
     * View constructor: it shares every image of src and records x, y as the origin; width and
     * height describe the cell, not the image.
     */
    public Sprite(Sprite src, int x, int y, int w, int h) {
        width = (short) w;
        height = (short) h;
        image = src.image;
        flipHImage = src.flipHImage;
        flipVImage = src.flipVImage;
        mirrorRot270Image = src.mirrorRot270Image;
        mirrorRot90Image = src.mirrorRot90Image;
        rot180Image = src.rot180Image;
        rot270Image = src.rot270Image;
        rot90Image = src.rot90Image;
        originX = x;
        originY = y;
    }

    /**
     * Used by split: crops a real copy of the region while still recording x, y as the origin.
     */
    private Sprite(Image img, int x, int y, int w, int h) {
        width = (short) w;
        height = (short) h;
        image = Image.createImage(img, x, y, w, h, 0);
        originX = x;
        originY = y;
    }

    /**
     * A new sprite's image fields start null, so the transformed copy is built on each
     * construction and only the field for the chosen transform is set; index 0 leaves transform at
     * TRANS_NONE with a plain crop.
     */
    public Sprite(Sprite src, int transformIndex) {
        width = src.width;
        height = src.height;
        offsetX = src.offsetX;
        offsetY = src.offsetY;
        originX = src.originX;
        originY = src.originY;
        maxX = src.maxX;
        maxY = src.maxY;

        if (transformIndex == 0) {
            image = Image.createImage(src.image, originX, originY, width, height, 0);
        } else {
            transform = transformTable[transformIndex - 1];
            switch (transform) {
                case TRANS_MIRROR:
                    if (flipHImage == null) {
                        flipHImage = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    break;
                case TRANS_MIRROR_ROT180:
                    if (flipVImage == null) {
                        flipVImage = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    break;
                case TRANS_MIRROR_ROT270:
                    if (mirrorRot270Image == null) {
                        mirrorRot270Image = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    break;
                case TRANS_MIRROR_ROT90:
                    if (mirrorRot90Image == null) {
                        mirrorRot90Image = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    // falls through: transform 7 also builds the rot180Image
                case TRANS_ROT180:
                    if (rot180Image == null) {
                        rot180Image = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    break;
                case TRANS_ROT270:
                    if (rot270Image == null) {
                        rot270Image = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    break;
                case TRANS_ROT90:
                    if (rot90Image == null) {
                        rot90Image = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    break;
            }
        }
    }

    /**
     * Cuts the sprite into one row of cells, each width/11 wide; e.g. width 88 gives 11 cells of 8
     * pixels, and width 100 gives 11 cells of 9 with 1 pixel left over. A width under 11 makes
     * cellWidth 0, and the division throws. The argument is ignored.
     */
    public final Sprite[] split(int unusedCellCount) {
        int cellWidth = width / 11;
        short cellHeight = height;
        int cols = width / cellWidth;
        int rows = height / cellHeight;
        Sprite[] cells = new Sprite[rows * cols];
        int idx = 0;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                cells[idx++] = new Sprite(image, j * cellWidth, i * cellHeight, cellWidth, cellHeight);
            }
        }

        return cells;
    }

    public final void draw(Graphics g, int x, int y) {
        // Picks the image built for this sprite's transform; only that image field is set by the
        // transform constructor.
        switch (transform) {
            case TRANS_NONE:
                g.drawImage(image, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_MIRROR_ROT180:
                g.drawImage(flipVImage, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_MIRROR:
                g.drawImage(flipHImage, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_ROT180:
                g.drawImage(rot180Image, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_MIRROR_ROT270:
                g.drawImage(mirrorRot270Image, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_ROT90:
                g.drawImage(rot90Image, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_ROT270:
                g.drawImage(rot270Image, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_MIRROR_ROT90:
                g.drawImage(mirrorRot90Image, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Same as draw, but with x fixed at 66; the x argument is ignored.
     */
    public final void drawAtColumn(Graphics g, int unusedX, int y) {
        switch (transform) {
            case TRANS_NONE:
                g.drawImage(image, 66 + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_MIRROR_ROT180:
                g.drawImage(flipVImage, 66 + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_MIRROR:
                g.drawImage(flipHImage, 66 + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_ROT180:
                g.drawImage(rot180Image, 66 + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_MIRROR_ROT270:
                g.drawImage(mirrorRot270Image, 66 + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_ROT90:
                g.drawImage(rot90Image, 66 + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_ROT270:
                g.drawImage(rot270Image, 66 + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case TRANS_MIRROR_ROT90:
                g.drawImage(mirrorRot90Image, 66 + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the full shared image shifted so the point originX, originY lands at x, y plus the
     * offsets; how much of the rest of the image shows depends on the Graphics clip.
     */
    public final void drawAdjusted(Graphics g, int x, int y) {
        g.drawImage(image, x - originX + offsetX, y - originY + offsetY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Like drawAdjusted, but with y fixed at 174 and a caller-chosen anchor; unusedY is ignored.
     */
    public final void drawAtBottom(Graphics g, int x, int unusedY, int anchor) {
        g.drawImage(image, x - originX + offsetX, 174 - originY + offsetY, anchor);
    }

    /**
     * Remaps the current offsets in place for the transform, so each call remaps them again. oldY
     * keeps offsetY for the rotations that read it after overwriting it; e.g. ROT90 with width 10,
     * height 8 and offsets 2,3 gives offsetY 8-2-1=5 and offsetX 10-3-1=6.
     */
    public final void computeOffsets() {
        byte oldY = offsetY;
        switch (transform) {
            case TRANS_MIRROR_ROT180:
                offsetY = (byte) (-offsetY);
                break;
            case TRANS_MIRROR:
                // Mirror across maxX: e.g. maxX 20, width 10 and offsetX 2 give 8. Results wrap
                // outside the byte range.
                offsetX = (byte) (maxX - (width + offsetX));
                break;
            case TRANS_ROT180:
                offsetX = (byte) (width - offsetX - 1);
                offsetY = (byte) (height - offsetY - 1);
                break;
            case TRANS_ROT90:
                offsetY = (byte) (height - offsetX - 1);
                offsetX = (byte) (width - oldY - 1);
                break;
            case TRANS_ROT270:
                offsetY = offsetX;
                offsetX = oldY;
                break;
            case TRANS_MIRROR_ROT90:
                offsetX = (byte) (maxX - (width + offsetX));
                offsetY = (byte) (maxY - (height + offsetY));
                break;
        }
    }
}
