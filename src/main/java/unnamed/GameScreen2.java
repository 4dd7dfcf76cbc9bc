/*
 * A full-screen game canvas plus static helpers: font tables that TextRenderer reads, a command
 * dispatcher for music, vibration gated by the settings flag, visibility callbacks that stop music
 * and mark the game paused, and a mapper from key codes to action bits. The static font arrays and
 * the flags in GameScreen3 are shared with the rest of the program.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen2 extends GameCanvas implements GameListener {

    public static final Font boldFont;
    public static final Font plainFont;
    public static int[] fontKinds;
    public static final Font[] fonts;
    public static final int[] fontMetrics;
    public static final int[] systemFontIdsAndColors;
    public static final int[] bitmapFontResourceIds;

    static {
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontKinds = new int[]{1, 1};
        fonts = new Font[]{Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)};
        // Four metrics per font, which TextRenderer reads as ascent, line descent, descent and top
        // offset.
        fontMetrics = new int[]{9, 3, 2, 0, 12, 3, 2, 0};
        // Pairs of system font index and text colour per logical font; a colour of -1 leaves the
        // Graphics colour unchanged.
        systemFontIdsAndColors = new int[]{1, 16777215, 1, -1};
        bitmapFontResourceIds = new int[0];
    }
    public static final int[] bitmapFontIdsAndPalettes = {0, -1};

    public GameScreen2() {
        super(false);
        setFullScreenMode(true);
    }

    public static int command(int cmd) {
        return command(cmd, 0);
    }

    /**
     * Only 1 (stop music) and 3 (play track arg) do anything; every command returns 0.
     */
    public static int command(int cmd, int arg) {
        switch (cmd) {
            case 1:
                MidiPlayer.stop();
                break;
            case 3:
                MidiPlayer.play(arg);
                break;
            default:
                break;
        }
        return 0;
    }

    public static void vibrate(int duration) {
        if (GameScreen3.vibrationOn) {
            GameScreen3.display.vibrate(duration);
            Thread.yield();
        }
    }

    public void paint(Graphics g) {
    }

    public void hideNotify() {
        MidiPlayer.stop();
        GameScreen3.paused = true;
        GameScreen3.resumePending = true;
    }

    public void showNotify() {
        GameScreen3.paused = false;
        try {
            serviceRepaints();
        } catch (Exception ex) {}
        Thread.yield();
    }

    /**
     * Maps a key code to one action bit; some negative codes share a digit's bit, e.g. '2' and -59
     * both give 1, and the two soft-key codes -1 and -4 trade 64 and 128 when softKeysSwapped is
     * set.
     */
    public static int keyToAction(int key) {
        switch (key) {
            case -1:
                return GameScreen3.softKeysSwapped ? 128 : 64;

            case -4:
                return GameScreen3.softKeysSwapped ? 64 : 128;

            case '1':
                return 256;

            case '2':
            case -59:
                return 1;

            case '3':
                return 512;

            case '4':
            case -61:
                return 4;

            case '5':
            case -26:
                return 16;

            case '6':
            case -62:
                return 8;

            case '7':
                return 1024;

            case '8':
            case -60:
                return 2;

            case '9':
                return 2048;
        }

        // Star and pound reach this check only because the switch skips them; they map to 1 on
        // platform 100, and any other unmatched key gives 8192.
        if (GameScreen3.platform == 100) {
            if (key == KEY_STAR) {
                return 1;
            }
            if (key == KEY_POUND) {
                return 1;
            }
        }

        return 8192;
    }
}
