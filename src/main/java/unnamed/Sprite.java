package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite implements GameConstants {

    private Image image;
    private Image flipHImage;
    private Image flipVImage;
    private Image rot90Image;
    private Image rot270Image;
    private Image vFlipImage;
    private Image hvFlipImage;
    private Image flipRotImage;

    private static final int[] transformTable = {2, 1, 6, 3, 5, 7};

    private int originX;
    private int originY;

    public short width;
    public short height;
    public byte offsetX;
    public byte offsetY;
    public byte maxX;
    public byte maxY;

    private int transform;

    private static long[] crcTable;

    public Sprite(int resId, String name) {
        load(ResourceLoader.readResource(resId));
    }

    public Sprite(int imageResId, int paletteResId, String name) {
        if (paletteResId == -1) {
            load(ResourceLoader.readResource(imageResId));
        } else {
            loadWithPalette(ResourceLoader.readResource(imageResId), ResourceLoader.readResource(paletteResId));
        }
    }

    public Sprite(byte[] imageData, String name) {
        load(imageData);
    }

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
            int idx = 0;
            while (imageData[idx] != 80 || imageData[idx + 1] != 76
                    || imageData[idx + 2] != 84 || imageData[idx + 3] != 69) {
                idx++;
            }

            int h = idx - 4;
            int word = ((imageData[h + 2] & 0xFF) * 256 + (imageData[h + 3] & 0xFF))
                    + (imageData[h + 1] & 0xFF) * 65536
                    + (imageData[h] & 0xFF) * 16777216;
            int pixelCount = word / 3;

            int dst = idx + 4;
            int srcLen = palette[0] * 3;
            System.arraycopy(palette, 1, imageData, dst, srcLen);
            int end = dst + (pixelCount * 3);

            long crc;
            int i;
            int k;
            byte[] tmp;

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

            crc = 0xFFFFFFFFL;
            i = idx;
            while (i < end) {
                crc = (crcTable[(int) ((crc ^ imageData[i]) & 0xFF)] ^ (crc >> 8));
                i++;
            }
            crc = ~crc;

            crcTable = null;
            tmp = imageData;
            byte[] result = tmp;
            int writePos = end;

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

    public Sprite(Sprite src, int x, int y, int w, int h) {
        width = (short) w;
        height = (short) h;
        image = src.image;
        flipHImage = src.flipHImage;
        flipVImage = src.flipVImage;
        rot90Image = src.rot90Image;
        rot270Image = src.rot270Image;
        vFlipImage = src.vFlipImage;
        hvFlipImage = src.hvFlipImage;
        flipRotImage = src.flipRotImage;
        originX = x;
        originY = y;
    }

    private Sprite(Image img, int x, int y, int w, int h) {
        width = (short) w;
        height = (short) h;
        image = Image.createImage(img, x, y, w, h, 0);
        originX = x;
        originY = y;
    }

    public Sprite(Sprite src, int flag) {
        width = src.width;
        height = src.height;
        offsetX = src.offsetX;
        offsetY = src.offsetY;
        originX = src.originX;
        originY = src.originY;
        maxX = src.maxX;
        maxY = src.maxY;

        if (flag == 0) {
            image = Image.createImage(src.image, originX, originY, width, height, 0);
        } else {
            transform = transformTable[flag - 1];
            switch (transform) {
                case 2:
                    if (flipHImage == null) {
                        flipHImage = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    break;
                case 1:
                    if (flipVImage == null) {
                        flipVImage = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    break;
                case 4:
                    if (rot90Image == null) {
                        rot90Image = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    break;
                case 7:
                    if (rot270Image == null) {
                        rot270Image = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    // falls through: transform 7 also builds the vFlipImage
                case 3:
                    if (vFlipImage == null) {
                        vFlipImage = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    break;
                case 6:
                    if (hvFlipImage == null) {
                        hvFlipImage = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    break;
                case 5:
                    if (flipRotImage == null) {
                        flipRotImage = Image.createImage(src.image, originX, originY, width, height, transform);
                    }
                    break;
            }
        }
    }

    public final Sprite[] split(int unused) {
        int cellWidth = width / 11;
        short cellHeight = height;
        int cols = width / cellWidth;
        int rows = height / cellHeight;
        Sprite[] arr = new Sprite[rows * cols];
        int idx = 0;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                arr[idx++] = new Sprite(image, j * cellWidth, i * cellHeight, cellWidth, cellHeight);
            }
        }

        return arr;
    }

    public final void draw(Graphics g, int x, int y) {
        switch (transform) {
            case 0:
                g.drawImage(image, x + offsetX, y + offsetY, 20);
                break;
            case 1:
                g.drawImage(flipVImage, x + offsetX, y + offsetY, 20);
                break;
            case 2:
                g.drawImage(flipHImage, x + offsetX, y + offsetY, 20);
                break;
            case 3:
                g.drawImage(vFlipImage, x + offsetX, y + offsetY, 20);
                break;
            case 4:
                g.drawImage(rot90Image, x + offsetX, y + offsetY, 20);
                break;
            case 5:
                g.drawImage(flipRotImage, x + offsetX, y + offsetY, 20);
                break;
            case 6:
                g.drawImage(hvFlipImage, x + offsetX, y + offsetY, 20);
                break;
            case 7:
                g.drawImage(rot270Image, x + offsetX, y + offsetY, 20);
        }
    }

    public final void drawAtColumn(Graphics g, int unused, int y) {
        switch (transform) {
            case 0:
                g.drawImage(image, 66 + offsetX, y + offsetY, 20);
                break;
            case 1:
                g.drawImage(flipVImage, 66 + offsetX, y + offsetY, 20);
                break;
            case 2:
                g.drawImage(flipHImage, 66 + offsetX, y + offsetY, 20);
                break;
            case 3:
                g.drawImage(vFlipImage, 66 + offsetX, y + offsetY, 20);
                break;
            case 4:
                g.drawImage(rot90Image, 66 + offsetX, y + offsetY, 20);
                break;
            case 5:
                g.drawImage(flipRotImage, 66 + offsetX, y + offsetY, 20);
                break;
            case 6:
                g.drawImage(hvFlipImage, 66 + offsetX, y + offsetY, 20);
                break;
            case 7:
                g.drawImage(rot270Image, 66 + offsetX, y + offsetY, 20);
        }
    }

    public final void drawAdjusted(Graphics g, int x, int y) {
        g.drawImage(image, x - originX + offsetX, y - originY + offsetY, 20);
    }

    public final void drawAtBottom(Graphics g, int x, int unused, int anchor) {
        g.drawImage(image, x - originX + offsetX, 174 - originY + offsetY, anchor);
    }

    public final void computeOffsets() {
        byte oldY = offsetY;
        switch (transform) {
            case 1:
                offsetY = (byte) (-offsetY);
                break;
            case 2:
                offsetX = (byte) (maxX - (width + offsetX));
                break;
            case 3:
                offsetX = (byte) (width - offsetX - 1);
                offsetY = (byte) (height - offsetY - 1);
                break;
            case 5:
                offsetY = (byte) (height - offsetX - 1);
                offsetX = (byte) (width - oldY - 1);
                break;
            case 6:
                offsetY = offsetX;
                offsetX = oldY;
                break;
            case 7:
                offsetX = (byte) (maxX - (width + offsetX));
                offsetY = (byte) (maxY - (height + offsetY));
                break;
        }
    }
}
