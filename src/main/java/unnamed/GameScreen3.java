package unnamed;

import TALVORIA.TALVORIA_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameScreen3 extends GameScreen2 implements Runnable, CommandListener {
    public static boolean reloadPending;
    public static boolean running;
    public static boolean paused;
    public static boolean soundOn = true;
    public static int audioChoice;
    public static Display display;
    public static TALVORIA_2 midlet;
    public static GameScreen3 instance;
    private static Random random = new Random();
    public static int frameCount;
    private int lastIdleTime;
    public static int state = -1;
    private static int returnState;
    private static final int[][] menuLayouts = {
        {1},
        {2},
        {3, 4}
    };
    private static final int groupCount = menuLayouts.length;
    private final int[] sparkles = new int[48];
    public static boolean transitioning = false;
    private int cursor;
    private int scrollOffset;
    private static int languageIndex;
    public static boolean softKeysSwapped;
    static int platform;
    private static int rowHeight;
    private static Sprite titleSprite;
    private static Sprite[][] spriteGrid;
    public static Sprite backIcon;
    private static MenuItem currentMenu;
    private static MenuItem mainMenu;
    private static MenuItem pauseMenu;
    private static MenuItem soundMenu;
    private static MenuItem audioMenu;
    private static MenuItem exitMenu;
    private static MenuItem retryMenu;
    private MenuItem resumeMenu;
    private MenuItem timerMenu;
    private int visibleRows;
    private int menuHeight;
    private int firstVisibleRow;
    private int lastVisibleRow;
    private static int launchCount;
    public static String[] strings;
    private String[] loadingTexts;
    private static int keyState;
    private static int pressedKeys;
    private static long startTime;

    public GameScreen3(TALVORIA_2 midlet) {
        this.loadingTexts = new String[]{
            "Loading...",
            "Chargement...",
            "Caricamento...",
            "Ladevorgang...",
            "Cargando...",
            "A carregar..."
        };
        GameScreen3.midlet = midlet;
        GameScreen3.instance = this;
        GameScreen3.display = Display.getDisplay(midlet);
        GameScreen3.display.setCurrent(this);
        final Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public final void run() {
        GameScreen3.running = true;
        GameScreen3.state = 0;
        while (GameScreen3.running) {
            final long currentTimeMillis = System.currentTimeMillis();
            try {
                if (GameScreen3.reloadPending) {
                    GameScreen3.reloadPending = false;
                    GameScreen3.pressedKeys = 0;
                    GameScreen3.keyState = 0;
                    if (!GameScreen3.transitioning) {
                        GameScreen3.startTime = System.currentTimeMillis();
                    }
                    if (GameScreen3.state != 4) {
                        GameScreen2.command(1);
                        if (GameScreen3.strings != null) {
                            GameScreen3.returnState = GameScreen3.state;
                            GameScreen3.state = 4;
                        }
                    }
                }
                if (!GameScreen3.paused) {
                    try {
                        MidiPlayer.check();
                        switch (GameScreen3.state) {
                            case 0x0: {
                                TextRenderer.load(0);
                                TextRenderer.load(1);
                                GameScreen3.state = 3;
                                refreshScreen();
                                loadSprites();
                                GameScreen2.command(0);
                                final String appProperty;
                                if ((appProperty = appProperty("ms-skPos")) != null) {
                                    GameScreen3.softKeysSwapped = appProperty.equals("1");
                                }
                                AppConfig.loadProperties();
                                loadSettings(0);
                                ++GameScreen3.launchCount;
                                GameScreen3.state = 3;
                                refreshScreen();
                                this.cursor = 0;
                                GameScreen3.state = 1;
                                break;
                            }
                            case 0x1: {
                                if (this.scrollOffset > 0) {
                                    --this.scrollOffset;
                                }
                                else if (this.scrollOffset < 0) {
                                    ++this.scrollOffset;
                                }
                                if (consumeKey(1)) {
                                    if (--this.cursor < 0) {
                                        this.cursor = 5;
                                    }
                                    this.scrollOffset = 2;
                                    break;
                                }
                                if (consumeKey(2)) {
                                    if (++this.cursor > 5) {
                                        this.cursor = 0;
                                    }
                                    this.scrollOffset = -2;
                                    break;
                                }
                                if (consumeKey(128)) {
                                    GameScreen3.running = false;
                                    break;
                                }
                                if (!consumeKey(16) && !consumeKey(64)) {
                                    break;
                                }
                                GameScreen3.languageIndex = this.cursor;
                                final String s = GameConstants.langFiles[this.cursor];
                                GameScreen3.state = 3;
                                refreshScreen();
                                loadStrings("/" + s);
                                GameScreen3.rowHeight = TextRenderer.advances[1];
                                final String[] array = { GameScreen3.strings[17], GameScreen3.strings[18] };
                                final String[] array2 = { GameScreen3.strings[18], GameScreen3.strings[17] };
                                String[] mainItems;
                                if (AppConfig.demoMode > 0 || AppConfig.upSellMode > 0) {
                                    mainItems = AppConfig.menuItems();
                                }
                                else {
                                    mainItems = new String[] { GameScreen3.strings[5], GameScreen3.strings[6], GameScreen3.strings[7], GameScreen3.strings[8] };
                                }
                                if (AppConfig.demoMode > 0) {
                                    AppConfig.resetLabel();
                                }
                                final String[] array3 = { GameScreen3.strings[23], GameScreen3.strings[7], GameScreen3.strings[24] };
                                GameScreen3.mainMenu = new MenuItem(null, mainItems, 0);
                                GameScreen3.exitMenu = new MenuItem(GameScreen3.strings[38], array2, 1);
                                this.resumeMenu = new MenuItem(GameScreen3.strings[5], null, 3);
                                GameScreen3.pauseMenu = new MenuItem(null, array3, 1);
                                GameScreen3.retryMenu = new MenuItem(GameScreen3.strings[39], array2, 1);
                                final int index;
                                this.timerMenu = newMenu(GameScreen3.strings[6], GameScreen3.strings[36].substring(0, index = GameScreen3.strings[36].indexOf("9:59")) + GameScreen.formatTime(1199000) + GameScreen3.strings[36].substring(index + 4), GameScreen3.mainMenu, null);
                                initMenus();
                                GameScreen3.state = 50;
                                break;
                            }
                            case 0x2: {
                                if (consumeAny()) {
                                    this.openMenu(GameScreen3.mainMenu);
                                    break;
                                }
                                break;
                            }
                            case 0x4: {
                                if (consumeAny()) {
                                    GameScreen3.state = GameScreen3.returnState;
                                    GameScreen2.command(0);
                                    if (GameScreen3.state == 100) {
                                        GameScreen.addElapsed(System.currentTimeMillis() - GameScreen3.startTime);
                                        GameScreen2.command(3, MidiPlayer.currentTrack);
                                        break;
                                    }
                                    if ((GameScreen3.state == 10 || GameScreen3.state == 150) && !GameScreen3.transitioning) {
                                        GameScreen2.command(3, 0);
                                    }
                                    break;
                                }
                                break;
                            }
                            case 0x5: {
                                this.checkIdle(false);
                                break;
                            }
                            case 0x6: {
                                if (consumeKey(64) && AppConfig.demoMode == 2) {
                                    AppConfig.openUrl(AppConfig.demoUrl);
                                    GameScreen3.running = false;
                                }
                                if ((GameScreen3.pressedKeys & 128) != 0x0) {
                                    if (AppConfig.flag) {
                                        GameScreen3.running = false;
                                    }
                                    else {
                                        this.openMenu(GameScreen3.mainMenu);
                                        GameScreen2.command(3, 0);
                                    }
                                }
                                if (AppConfig.demoMode == 1) {
                                    this.handleInput(false);
                                    break;
                                }
                                break;
                            }
                            case 0xa: {
                                this.handleInput(true);
                                break;
                            }
                            case 0x32: {
                                if (!consumeKey(16) && !consumeKey(64)) {
                                    if (consumeKey(128)) {
                                        GameScreen3.audioChoice = 0;
                                        initMenus();
                                        this.restartLevel();
                                    }
                                    break;
                                }
                                if (GameScreen3.audioChoice == 0) {
                                    GameScreen3.audioChoice = 1;
                                }
                                initMenus();
                                this.restartLevel();
                                break;
                            }
                            case 0x96: {
                                if (consumeAny()) {
                                    this.restartLevel();
                                }
                                GameScreen3.transitioning = false;
                                break;
                            }
                            case 0x64: {
                                GameScreen.update();
                                break;
                            }
                        }
                        ++GameScreen3.frameCount;
                    }
                    catch (Exception ex) {}
                    paint(this.getGraphics());
                    this.flushGraphics();
                }
                final long n;
                if ((n = System.currentTimeMillis() - currentTimeMillis) < 45L) {
                    Thread.sleep(60L - n);
                }
                else {
                    Thread.sleep(15L);
                }
            }
            catch (Exception ex2) {}
        }
        GameScreen2.command(1);
        GameScreen3.midlet.destroyApp(true);
        GameScreen3.midlet.notifyDestroyed();
    }

    @Override
    public final void paint(final Graphics graphics) {
        try {
            switch (GameScreen3.state) {
                case 0x1: {
                    final String[] languageNames = { "ENGLISH", "FRAN\u00c7AIS", "ITALIANO", "DEUTSCH", "ESPA\u00d1OL", "PORTUGU\u00caS" };
                    final String[] selectLabels = { "Select", "S\u00e9lect.", "Seleziona", "W\u00e4hlen", "Selec.", "Selec." };
                    final String[] exitLabels = { "Exit", "Quitter", "Esci", "Ende", "Salir", "Sair" };
                    final Font font;
                    final int height = (font = Font.getFont(64, 0, 8)).getHeight();
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 132, 176);
                    int y = 30;
                    graphics.setFont(font);
                    for (int i = 0; i <= 5; ++i) {
                        final String s = languageNames[i];
                        final int stringWidth = graphics.getFont().stringWidth(s);
                        if (this.cursor == i) {
                            graphics.setColor(0);
                            final int top = y - 3;
                            graphics.setColor(22708);
                            graphics.fillRoundRect(10, top + 2, 112, height, 16, 16);
                            graphics.setColor(5263440);
                            graphics.fillRoundRect(8, top, 116, height + 6, 16, 16);
                            graphics.setColor(16777215);
                            graphics.fillRoundRect(9, top + 1, 114, height + 4, 16, 16);
                            graphics.setColor(22708);
                            graphics.fillRoundRect(10, top + 2, 112, height + 2, 16, 16);
                            graphics.setColor(16776960);
                        }
                        else {
                            graphics.setColor(0);
                        }
                        graphics.drawString(s, 132 - stringWidth >> 1, y, 0);
                        y += height + 6;
                    }
                    final int labelY = 176 - height - 3;
                    graphics.setColor(0);
                    if (AppConfig.skipPos == 2) {
                        graphics.drawString(exitLabels[this.cursor], 4, labelY, 0);
                        graphics.drawString(selectLabels[this.cursor], 132 - graphics.getFont().stringWidth(selectLabels[this.cursor]) - 4, labelY, 0);
                        break;
                    }
                    graphics.drawString(selectLabels[this.cursor], 4, labelY, 0);
                    graphics.drawString(exitLabels[this.cursor], 132 - graphics.getFont().stringWidth(exitLabels[this.cursor]) - 4, labelY, 0);
                    break;
                }
                case 0x3:
                case 0x7: {
                    fillScreen(graphics, 0);
                    TextRenderer.draw(0, graphics, this.loadingTexts[GameScreen3.languageIndex], 66, 176 - TextRenderer.advances[0] >> 1, 17);
                    break;
                }
                case 0x4: {
                    fillScreen(graphics, 0);
                    TextRenderer.draw(0, graphics, GameScreen3.strings[21], 66, 176 - TextRenderer.advances[0] >> 1, 17);
                    break;
                }
                case 0x14: {
                    fillScreen(graphics, 0);
                    break;
                }
                case 0x2: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 132, 176);
                    TextRenderer.draw(0, graphics, "PUT SPLASH HERE", 66, 0, 17);
                    if ((GameScreen3.frameCount & 0x4) != 0x0) {
                        TextRenderer.draw(0, graphics, GameScreen3.strings[21], 66, 176 - (TextRenderer.advances[0] << 1), 17);
                        break;
                    }
                    break;
                }
                case 0x6: {
                    fillScreen(graphics, -15204230);
                    drawStripes(graphics, 0, 0, 132, 25);
                    drawStripes(graphics, 0, 151, 132, 25);
                    drawSoftKeys(graphics, ((AppConfig.demoMode == 2) ? 64 : 0) | ((AppConfig.flag) ? 4 : 128));
                    if (AppConfig.demoMode == 1) {
                        this.drawMenu(graphics, false);
                        break;
                    }
                    AppConfig.drawDemoButtons(graphics);
                    break;
                }
                case 0xa: {
                    this.drawMenu(graphics, true);
                    break;
                }
                case 0x32: {
                    final String[] array = { "Enable Audio?", "Activer l'Audio?", "Attivare Audio?", "Erlauben Sie Ton?", "\u00bfPermitir Sonido?", "Activar som?" };
                    final String[] array2 = { "Yes", "Oui", "S\u00ec", "Ja", "S\u00ed", "Sim" };
                    final String[] array3 = { "No", "Non", "No", "Nein", "No", "N\u00e3o" };
                    final Font font;
                    final int height = (font = Font.getFont(64, 0, 8)).getHeight();
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 132, 176);
                    final int n = 0;
                    graphics.setColor(5263440);
                    graphics.fillRoundRect(33, 39 - n, 66, 66, 16, 16);
                    graphics.setColor(16777215);
                    graphics.fillRoundRect(34, 40 - n, 64, 64, 16, 16);
                    graphics.setColor(22708);
                    graphics.fillRoundRect(36, 42 - n, 60, 60, 16, 16);
                    graphics.setColor(5263440);
                    graphics.fillArc(46, 78 - n, 16, 16, 0, 360);
                    graphics.fillArc(70, 74 - n, 16, 16, 0, 360);
                    graphics.fillRect(58, 54 - n, 4, 34);
                    graphics.fillRect(58, 54 - n, 24, 4);
                    graphics.fillRect(82, 54 - n, 4, 26);
                    graphics.setColor(16777215);
                    graphics.fillArc(44, 76 - n, 16, 16, 0, 360);
                    graphics.fillArc(68, 72 - n, 16, 16, 0, 360);
                    graphics.fillRect(56, 52 - n, 4, 34);
                    graphics.fillRect(56, 52 - n, 24, 4);
                    graphics.fillRect(80, 52 - n, 4, 26);
                    graphics.setFont(font);
                    graphics.setColor(0);
                    graphics.drawString(array[GameScreen3.languageIndex], 132 - graphics.getFont().stringWidth(array[GameScreen3.languageIndex]) >> 1, 112 - n, 0);
                    final int n2 = 176 - height - 3;
                    graphics.setColor(0);
                    if (AppConfig.skipPos == 2) {
                        graphics.drawString(array3[GameScreen3.languageIndex], 4, n2, 0);
                        graphics.drawString(array2[GameScreen3.languageIndex], 132 - graphics.getFont().stringWidth(array2[GameScreen3.languageIndex]) - 4, n2, 0);
                        break;
                    }
                    graphics.drawString(array2[GameScreen3.languageIndex], 4, n2, 0);
                    graphics.drawString(array3[GameScreen3.languageIndex], 132 - graphics.getFont().stringWidth(array3[GameScreen3.languageIndex]) - 4, n2, 0);
                    break;
                }
                case 0x5: {
                    final int n3 = this.cursor - 1;
                    fillScreen(graphics, 0);
                    graphics.setColor(GameConstants.palette[n3]);
                    graphics.fillRect(0, 0, 132, 176);
                    final int[] array4 = menuLayouts[n3];
                    final int length;
                    int n4 = 88 - (8 + ((length = array4.length) - 1) * 12 >> 1);
                    for (int i = 0; i < length; ++i) {
                        drawOutlined(graphics, GameScreen3.strings[array4[i]], 66, n4, 17, GameConstants.buttonColors[n3], GameConstants.textColors[n3]);
                        n4 += 12;
                    }
                    break;
                }
                case 0x64: {
                    GameScreen.paint(graphics);
                    break;
                }
                case 0x96: {
                    fillScreen(graphics, -15204230);
                    final int n5 = 126 - TextRenderer.advances[0] - titleSprite.height >> 1;
                    titleSprite.drawAdjusted(graphics, 132 - titleSprite.width >> 1, n5);
                    final int n6 = n5 + (titleSprite.height + 24);
                    drawOutlinedText(graphics, GameScreen3.strings[40], 66, n6, 65);
                    for (int j = 0; j < 16; ++j) {
                        if (this.sparkles[j * 3] == 4 || this.sparkles[j * 3 + 2] == 0) {
                            this.sparkles[j * 3] = randomInt(4);
                            this.sparkles[j * 3 + 1] = randomInt(132);
                            this.sparkles[j * 3 + 2] = n6 - GameScreen3.random.nextInt() % 16;
                        }
                        else {
                            ++this.sparkles[j * 3];
                        }
                        final int n7 = 3 - Math.abs(this.sparkles[j * 3] - 2);
                        final int n8 = this.sparkles[j * 3 + 1];
                        final int n9 = this.sparkles[j * 3 + 2];
                        if (n7 >= 3) {
                            graphics.setColor(4210848);
                            graphics.drawLine(n8 - 2, n9, n8 + 2, n9);
                            graphics.drawLine(n8, n9 - 2, n8, n9 + 2);
                        }
                        if (n7 >= 2) {
                            graphics.setColor(8421600);
                            graphics.drawLine(n8 - 1, n9, n8 + 1, n9);
                            graphics.drawLine(n8, n9 - 1, n8, n9 + 1);
                        }
                        if (n7 >= 1) {
                            graphics.setColor(14737632);
                            graphics.drawLine(n8, n9, n8, n9);
                        }
                    }
                    drawSoftLabel(graphics, 21, 66, 174, 33);
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }

    private void startLevel(final int n, final int n2) {
        GameScreen2.command(1);
        GameScreen3.state = 7;
        refreshScreen();
        unloadSprites();
        try {
            GameScreen.clearBuffers();
            GameScreen.loadLevel(n, n2);
            GameScreen.update();
        }
        catch (Exception ex) {}
        GameScreen3.pressedKeys = 0;
        GameScreen3.state = 100;
    }

    private static void loadSprites() {
        try {
            GameScreen3.titleSprite = new Sprite(0, "title");
            if (GameScreen3.backIcon == null) {
                GameScreen3.backIcon = new Sprite(1, "backicon");
            }
            GameScreen3.spriteGrid = loadSpriteGrid(5, 6, 7, -1);
        }
        catch (Exception ex) {}
    }

    private static void unloadSprites() {
        GameScreen3.titleSprite = null;
        GameScreen3.spriteGrid = null;
    }

    public final void leaveGame(final boolean b, final boolean b2) {
        GameScreen3.startTime = System.currentTimeMillis();
        GameScreen3.pressedKeys = 0;
        if (b) {
            this.openMenu(GameScreen3.pauseMenu);
            GameScreen3.transitioning = true;
        }
        else {
            GameScreen.unloadLevel(0);
            loadSprites();
            if (AppConfig.demoMode > 0) {
                this.showMessage();
            }
            else {
                if (b2) {
                    GameScreen3.state = 150;
                }
                else {
                    this.openMenu(GameScreen3.mainMenu);
                }
                GameScreen3.transitioning = false;
            }
        }
        GameScreen3.currentMenu.selected = 0;
        this.cursor = 0;
        this.resumeMenu.selected = 0;
        GameScreen2.command(1);
        if (!b && !GameScreen3.transitioning && GameScreen3.state != 6) {
            GameScreen2.command(3, 0);
        }
    }

    private void finishLevel() {
        unloadSprites();
        GameScreen3.pressedKeys = 0;
        GameScreen3.keyState = 0;
        GameScreen.addElapsed(System.currentTimeMillis() - GameScreen3.startTime);
        GameScreen.resetFlags();
        GameScreen3.state = 100;
        GameScreen.bindLayout();
        GameScreen2.command(3, MidiPlayer.currentTrack);
        GameScreen3.transitioning = false;
    }

    private void restartLevel() {
        this.cursor = 0;
        GameScreen3.pressedKeys = 0;
        GameScreen3.state = 5;
        this.checkIdle(true);
    }

    private void checkIdle(final boolean b) {
        boolean b2 = false;
        if ((int)System.currentTimeMillis() - this.lastIdleTime > 2000 || b) {
            try {
                if (++this.cursor == groupCount + 1) {
                    b2 = true;
                }
                if (AppConfig.devCreditDisabled && this.cursor == 2 && ++this.cursor == groupCount + 1) {
                    b2 = true;
                }
                this.lastIdleTime = (int)System.currentTimeMillis();
            }
            catch (Exception ex) {
                b2 = true;
            }
        }
        if (b2) {
            GameScreen3.pressedKeys = 0;
            GameScreen2.command(3, 0);
            this.openMenu(GameScreen3.mainMenu);
        }
    }

    private static void fillScreen(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 132, 176);
    }

    private void showMessage() {
        if (AppConfig.demoMode == 1) {
            this.openMenu(newMenu(GameScreen3.strings[47], GameScreen3.strings[55], null, GameScreen3.mainMenu));
        }
        this.cursor = 0;
        GameScreen3.state = 6;
        GameScreen3.pressedKeys = 0;
    }

    private static void drawStripes(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        int i = 25;
        boolean b = false;
        while (--i >= 0) {
            graphics.setColor(GameConstants.selectColors[b ? 1 : 0]);
            graphics.fillRect(0, n2 + i, 132, 1);
            b = !b;
        }
    }

    private static void drawSoftKeys(final Graphics graphics, final int n) {
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        if (AppConfig.skipPos == 2) {
            n2 = 130;
            n3 = 2;
            n4 = 40;
            n5 = 36;
        }
        else {
            n2 = 2;
            n3 = 130;
            n4 = 36;
            n5 = 40;
        }
        if (GameScreen3.softKeysSwapped) {
            if ((n & 0x1) != 0x0) {
                drawSoftLabel(graphics, 22, n2, 174, n4);
            }
            if ((n & 0x4) != 0x0) {
                drawSoftLabel(graphics, 9, n2, 174, n4);
            }
            if ((n & 0x2) != 0x0) {
                drawSoftLabel(graphics, 19, n3, 174, n5);
            }
            if ((n & 0x8) != 0x0) {
                drawSoftLabel(graphics, 17, n3, 174, n5);
            }
            if ((n & 0x10) != 0x0) {
                drawSoftLabel(graphics, 18, n2, 174, n4);
            }
            if ((n & 0x20) != 0x0) {
                drawOutlinedText(graphics, GameScreen3.strings[43], n3, 174, n5);
            }
            if ((n & 0x40) != 0x0) {
                drawOutlinedText(graphics, GameScreen3.strings[44], n3, 174, n5);
            }
            if ((n & 0x80) != 0x0) {
                drawOutlinedText(graphics, GameScreen3.strings[45], n2, 174, n4);
            }
        }
        else {
            if ((n & 0x1) != 0x0) {
                drawSoftLabel(graphics, 22, n3, 174, n5);
            }
            if ((n & 0x4) != 0x0) {
                drawSoftLabel(graphics, 9, n3, 174, n5);
            }
            if ((n & 0x2) != 0x0) {
                drawSoftLabel(graphics, 19, n2, 174, n4);
            }
            if ((n & 0x8) != 0x0) {
                drawSoftLabel(graphics, 17, n2, 174, n4);
            }
            if ((n & 0x10) != 0x0) {
                drawSoftLabel(graphics, 18, n3, 174, n5);
            }
            if ((n & 0x20) != 0x0) {
                drawOutlinedText(graphics, GameScreen3.strings[43], n2, 174, n4);
            }
            if ((n & 0x40) != 0x0) {
                drawOutlinedText(graphics, GameScreen3.strings[44], n2, 174, n4);
            }
            if ((n & 0x80) != 0x0) {
                drawOutlinedText(graphics, GameScreen3.strings[45], n3, 174, n5);
            }
        }
    }

    private static void initMenus() {
        final String[] array = { GameScreen3.strings[10 + GameScreen3.audioChoice], GameScreen3.strings[GameScreen3.soundOn ? 14 : 15] };
        GameScreen3.audioMenu = new MenuItem(GameScreen3.strings[7], array, 1);
        GameScreen3.soundMenu = new MenuItem(GameScreen3.strings[7], array, 1);
    }

    private void drawMenu(final Graphics graphics, final boolean b) {
        if (b) {
            fillScreen(graphics, -15204230);
            drawStripes(graphics, 0, 0, 132, 25);
            drawStripes(graphics, 0, 151, 132, 25);
            int n = 0;
            if (AppConfig.demoMode > 0 && GameScreen3.currentMenu == this.resumeMenu) {
                drawSoftKeys(graphics, 33);
            }
            else {
                if (GameScreen3.currentMenu.parent != null) {
                    n = 1;
                }
                if (GameScreen3.currentMenu.next != null || GameScreen3.currentMenu.type != 2) {
                    n |= 2;
                }
                if (GameScreen3.currentMenu == GameScreen3.mainMenu) {
                    n |= 4;
                    if (AppConfig.demoMode > 0) {
                        drawOutlinedText(graphics, GameScreen3.strings[46], 66, 2, 17);
                    }
                }
                drawSoftKeys(graphics, n);
            }
        }
        graphics.translate(0, 25);
        graphics.setClip(0, 0, 132, 126);
        if (GameScreen3.currentMenu.type == 0) {
            GameScreen3.titleSprite.drawAdjusted(graphics, 132 - GameScreen3.titleSprite.width >> 1, 126 - TextRenderer.advances[0] - GameScreen3.titleSprite.height >> 1);
            final int n2 = 126 - TextRenderer.advances[0];
            if (GameScreen3.currentMenu.items[GameScreen3.currentMenu.selected] == GameScreen3.strings[54]) {
                drawOutlined(graphics, GameScreen3.currentMenu.items[GameScreen3.currentMenu.selected], 66, n2 - 2, 17, 16751723, -15597228);
            }
            else {
                drawOutlinedText(graphics, GameScreen3.currentMenu.items[GameScreen3.currentMenu.selected], 66, n2 - 2, 17);
            }
            GameScreen3.spriteGrid[0][0].draw(graphics, 3, n2 - 1);
            GameScreen3.spriteGrid[1][0].draw(graphics, 122 - GameScreen3.spriteGrid[1][0].width + 7, n2 - 1);
        }
        else if (GameScreen3.currentMenu.type == 3) {
            if (AppConfig.demoMode > 0) {
                AppConfig.drawMainButtons(graphics);
            }
            else {
                drawResultPanel(graphics, new int[] { 0, 0, 1, 1, 1, 2 }[GameScreen3.currentMenu.selected], new int[] { 0, 1, 0, 1, 2, 0 }[GameScreen3.currentMenu.selected] + 1, true);
            }
        }
        else if (GameScreen3.currentMenu.type == 1 || GameScreen3.currentMenu.type == 2) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 132, 126);
            if (GameScreen3.currentMenu.title != null) {
                drawShadowedText(graphics, GameScreen3.currentMenu.title, 66, 5, 17, -1118482, -15378944);
            }
            int n3 = 126 - this.menuHeight >> 1;
            if (this.firstVisibleRow > 0) {
                GameScreen3.spriteGrid[3][0].drawAtColumn(graphics, 66, n3 + 6 - 4 - GameScreen3.spriteGrid[3][0].height);
            }
            for (int i = this.firstVisibleRow; i < this.lastVisibleRow; ++i) {
                if (GameScreen3.currentMenu.type == 2 || i == GameScreen3.currentMenu.selected) {
                    graphics.setColor(16777215);
                }
                else {
                    graphics.setColor(5921370);
                }
                TextRenderer.draw(1, graphics, GameScreen3.currentMenu.items[i], 66, n3, 17);
                n3 += GameScreen3.rowHeight + 2;
            }
            if (this.lastVisibleRow < GameScreen3.currentMenu.count()) {
                GameScreen3.spriteGrid[2][0].drawAtColumn(graphics, 66, n3 - 2);
            }
        }
        graphics.translate(0, -25);
    }

    public static void drawResultPanel(final Graphics graphics, final int n, final int i, final boolean b) {
        if (b) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 132, 126);
        }
        else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 132, 176);
        }
        final int n2 = b ? (10 + GameScreen3.spriteGrid[0][0].width + 10 - 5) : 20;
        drawShadowedText(graphics, GameScreen3.strings[n + 31], n2, 47, 20, -1118482, -15378944);
        drawShadowedText(graphics, GameScreen3.strings[34], 66, 63, 17, -1118482, -15378944);
        if (b) {
            GameScreen3.spriteGrid[0][0].draw(graphics, 10, 63);
            GameScreen3.spriteGrid[1][0].draw(graphics, 122 - GameScreen3.spriteGrid[1][0].width, 63);
        }
        if (n != 2) {
            drawShadowedText(graphics, GameScreen3.strings[35] + " " + i, 132 - n2, 79, 24, -1118482, -15378944);
        }
        clearKeys();
    }

    private void handleInput(final boolean b) {
        final MenuItem currentMenu = GameScreen3.currentMenu;
        boolean b2 = false;
        boolean b3 = false;
        boolean b4 = false;
        if (currentMenu.type == 0 || (currentMenu.type == 3 && AppConfig.demoMode == 0)) {
            if (consumeKey(4)) {
                b3 = true;
            }
        }
        else if (currentMenu.type == 1) {
            if (consumeKey(1)) {
                b3 = true;
            }
        }
        else if (currentMenu.type == 2 && isHeld(1)) {
            b3 = true;
        }
        if (currentMenu.type == 0 || (currentMenu.type == 3 && AppConfig.demoMode == 0)) {
            if (consumeKey(8)) {
                b4 = true;
            }
        }
        else if (currentMenu.type == 1) {
            if (consumeKey(2)) {
                b4 = true;
            }
        }
        else if (currentMenu.type == 2 && isHeld(2)) {
            b4 = true;
        }
        if (b3) {
            if (--currentMenu.selected < 0) {
                if (currentMenu.type == 2) {
                    currentMenu.selected = 0;
                }
                else {
                    clearPressed(1);
                    currentMenu.selected = currentMenu.count() - 1;
                    b2 = true;
                }
            }
            else {
                b2 = true;
            }
        }
        if (b4) {
            final int count = currentMenu.count();
            if (currentMenu.type == 2) {
                if (++currentMenu.selected >= count - 2) {
                    currentMenu.selected = count - 2 - 1;
                }
                else {
                    b2 = true;
                }
            }
            else {
                clearPressed(2);
                if (++currentMenu.selected >= count) {
                    currentMenu.selected = 0;
                }
                b2 = true;
            }
        }
        else if ((consumeKey(16) || consumeKey(64)) && b) {
            if (currentMenu.next != null) {
                currentMenu.next.selected = 0;
                this.openMenu(currentMenu.next);
            }
            else {
                final MenuItem menuItem = currentMenu;
                final int selected = GameScreen3.currentMenu.selected;
                String s = null;
                if (menuItem.type != 3) {
                    s = menuItem.items[selected];
                }
                if (menuItem == GameScreen3.mainMenu) {
                    if (s == GameScreen3.strings[5]) {
                        this.openMenu(this.resumeMenu);
                    }
                    else if (s == GameScreen3.strings[42]) {
                        this.openMenu(this.resumeMenu);
                    }
                    else if (s == GameScreen3.strings[41]) {
                        AppConfig.openUrl(AppConfig.demoUrl);
                        GameScreen3.running = false;
                    }
                    else if (s == GameScreen3.strings[54]) {
                        if (AppConfig.upSellMode == 2) {
                            AppConfig.openUrl(AppConfig.upSellUrl);
                            GameScreen3.running = false;
                        }
                        else {
                            this.openMenu(newMenu(GameScreen3.strings[54], GameScreen3.strings[56], GameScreen3.currentMenu, null));
                        }
                    }
                    else if (s == GameScreen3.strings[6]) {
                        this.openMenu(this.timerMenu);
                    }
                    else if (s == GameScreen3.strings[7]) {
                        this.openMenu(GameScreen3.audioMenu);
                    }
                    else if (s == GameScreen3.strings[8]) {
                        String t;
                        if ((t = appProperty("MIDlet-Version")) == null) {
                            t = "?";
                        }
                        String u;
                        if ((u = appProperty("MIDlet-Name")) == null) {
                            u = "?";
                        }
                        final String concat = GameScreen3.strings[8];
                        final String[] array = { u, t };
                        final int n = 37;
                        String substring;
                        if (n < GameScreen3.strings.length) {
                            substring = new String(GameScreen3.strings[n]);
                        }
                        else {
                            substring = new String("No text: " + n);
                        }
                        final String s2 = substring;
                        String text = s2;
                        if (array.length == 1) {
                            text = replaceFirst(s2, "%U", array[0]);
                        }
                        else {
                            for (int i = 0; i < array.length; ++i) {
                                text = replaceFirst(text, "%U", array[i]);
                            }
                        }
                        this.openMenu(newMenu(concat, text, menuItem, null));
                    }
                }
                else if (menuItem == this.resumeMenu) {
                    int n2 = GameScreen3.currentMenu.selected;
                    if (AppConfig.demoMode > 0) {
                        AppConfig.flag = (n2 = 0) != 0;
                    }
                    switch (n2) {
                        case 0:
                        case 1: {
                            this.startLevel(0, n2);
                            break;
                        }
                        case 2:
                        case 3:
                        case 4: {
                            this.startLevel(1, n2 - 2);
                            break;
                        }
                        case 5: {
                            this.startLevel(2, 0);
                            break;
                        }
                    }
                }
                else if (menuItem == GameScreen3.audioMenu || menuItem == GameScreen3.pauseMenu || menuItem == GameScreen3.soundMenu) {
                    if (s == GameScreen3.strings[10 + GameScreen3.audioChoice]) {
                        if (++GameScreen3.audioChoice > 1) {
                            GameScreen3.audioChoice = 0;
                            GameScreen2.command(1);
                        }
                        else {
                            GameScreen2.command(3, 0);
                        }
                        MidiPlayer.updateVolume();
                        menuItem.setSelectedText(GameScreen3.strings[10 + GameScreen3.audioChoice]);
                    }
                    else if (s == GameScreen3.strings[15]) {
                        GameScreen3.soundOn = true;
                        menuItem.setSelectedText(GameScreen3.strings[14]);
                        GameScreen2.vibrate(250);
                    }
                    else if (s == GameScreen3.strings[14]) {
                        GameScreen3.soundOn = false;
                        menuItem.setSelectedText(GameScreen3.strings[15]);
                    }
                    else if (s == GameScreen3.strings[24]) {
                        this.openMenu(GameScreen3.retryMenu);
                        GameScreen3.currentMenu.selected = (this.cursor = 0);
                    }
                    else if (s == GameScreen3.strings[7]) {
                        this.openMenu(GameScreen3.soundMenu);
                    }
                    else if (s == GameScreen3.strings[23]) {
                        this.finishLevel();
                    }
                }
                else if (menuItem == GameScreen3.retryMenu) {
                    if (s == GameScreen3.strings[17]) {
                        GameScreen.clearBuffers();
                        GameScreen.unloadLevel(0);
                        loadSprites();
                        if (AppConfig.demoMode > 0) {
                            AppConfig.flag = true;
                            GameScreen3.strings[9] = GameScreen3.strings[52];
                            this.showMessage();
                        }
                        else {
                            this.openMenu(GameScreen3.mainMenu);
                            GameScreen2.command(3, 0);
                        }
                        GameScreen3.transitioning = false;
                    }
                    else {
                        this.openMenu(GameScreen3.pauseMenu);
                    }
                }
                else if (menuItem == GameScreen3.exitMenu) {
                    if (s == GameScreen3.strings[17]) {
                        GameScreen3.running = false;
                    }
                    else if (s == GameScreen3.strings[18]) {
                        this.openMenu(GameScreen3.mainMenu);
                    }
                }
            }
        }
        else if (consumeKey(128) && b) {
            if (currentMenu == GameScreen3.mainMenu) {
                this.openMenu(GameScreen3.exitMenu);
                return;
            }
            if (currentMenu == GameScreen3.pauseMenu) {
                this.finishLevel();
                return;
            }
            if (currentMenu.parent != null) {
                currentMenu.selected = 0;
                this.openMenu(currentMenu.parent);
            }
        }
        if (b2) {
            this.updateVisibleRange();
        }
    }

    private void updateVisibleRange() {
        if (GameScreen3.currentMenu.type == 2) {
            this.firstVisibleRow = GameScreen3.currentMenu.selected;
            this.lastVisibleRow = Math.min(this.firstVisibleRow + 3, GameScreen3.currentMenu.count());
        }
        else {
            this.firstVisibleRow = Math.max(0, GameScreen3.currentMenu.selected - (this.visibleRows >> 1));
            if ((this.lastVisibleRow = this.firstVisibleRow + this.visibleRows) >= GameScreen3.currentMenu.count()) {
                this.lastVisibleRow = GameScreen3.currentMenu.count();
                this.firstVisibleRow = Math.max(0, this.lastVisibleRow - this.visibleRows);
            }
        }
    }

    private void openMenu(final MenuItem menu) {
        if (menu == null) {
            return;
        }
        if (menu.type != 0 && GameScreen3.currentMenu != null && menu != GameScreen3.currentMenu.parent) {
            menu.parent = GameScreen3.currentMenu;
        }
        GameScreen3.currentMenu = menu;
        if (menu.type == 2 || menu.type == 1) {
            this.visibleRows = Math.min(GameScreen3.currentMenu.count(), 3);
            this.menuHeight = (this.visibleRows - ((GameScreen3.currentMenu.title == null) ? 0 : 1)) * (TextRenderer.advances[1] + 2) - 2;
        }
        else {
            this.visibleRows = Math.min(GameScreen3.currentMenu.count(), 1);
            this.menuHeight = this.visibleRows * (rowHeight + 2) - 2;
        }
        this.cursor = GameScreen3.currentMenu.selected;
        this.updateVisibleRange();
        GameScreen3.pressedKeys = 0;
        GameScreen3.state = 10;
    }

    private static MenuItem newMenu(final String title, final String s, final MenuItem parent, final MenuItem next) {
        final MenuItem menuItem = new MenuItem(title, wrapText(s, 128, 1), 2);
        menuItem.parent = parent;
        menuItem.next = next;
        return menuItem;
    }

    public final void commandAction(final Command command, final Displayable displayable) {
    }

    private static void loadSettings(final int n) {
        try {
            final RecordStore open;
            if ((open = RecordStore.openRecordStore("SONIC", true)).getNumRecords() > 0) {
                final byte[] record = open.getRecord(1);
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                GameScreen3.launchCount = dataInputStream.readInt();
                GameScreen3.audioChoice = dataInputStream.readInt();
                GameScreen3.soundOn = dataInputStream.readBoolean();
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            open.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    public static boolean saveSettings(final int n) {
        try {
            final RecordStore open = RecordStore.openRecordStore("SONIC", true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(GameScreen3.launchCount);
            dataOutputStream.writeInt(GameScreen3.audioChoice);
            dataOutputStream.writeBoolean(GameScreen3.soundOn);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            byteArrayOutputStream.close();
            if (open.getNumRecords() <= 0) {
                open.addRecord(byteArray, 0, byteArray.length);
            }
            else {
                open.setRecord(1, byteArray, 0, byteArray.length);
            }
            open.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    private static void loadStrings(final String s) {
        try {
            final InputStream resourceAsStream = GameScreen3.instance.getClass().getResourceAsStream(s);
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            GameScreen3.strings = new String[dataInputStream.readInt()];
            for (int i = 0; i < GameScreen3.strings.length; ++i) {
                GameScreen3.strings[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
    }

    private static String replaceFirst(final String s, final String str, final String s2) {
        String string = null;
        final int index;
        if ((index = s.indexOf(str)) != -1) {
            string = s.substring(0, index) + s2 + s.substring(index + str.length());
        }
        else {
            string = s;
        }
        return string;
    }

    private static String[] wrapText(final String s, final int n, final int n2) {
        final Vector vector = new Vector();
        int lineStart = 0;
        final int length = s.length();
        String line = null;
        while (true) {
            int end = lineStart;
            final int pipe = s.indexOf('|', end);
            while (true) {
                final int previousEnd = end;
                final String previousLine = line;
                end = nextBreak(s, end);
                if (pipe > -1 && pipe < end) {
                    end = pipe;
                }
                line = s.substring(lineStart, end).trim();
                if (TextRenderer.width(1, line) > 128) {
                    if (previousEnd == lineStart) {
                        // a single word is too wide: cut it to the longest prefix that fits
                        for (int i = line.length() - 1; i > 0; --i) {
                            final String prefix = line.substring(0, i);
                            if (TextRenderer.width(1, prefix) <= 128) {
                                end = previousEnd + i;
                                line = prefix;
                                break;
                            }
                        }
                    }
                    else {
                        end = previousEnd;
                        line = previousLine;
                    }
                }
                else if (end == pipe) {
                    ++end;
                }
                else if (end < length) {
                    continue;
                }
                vector.addElement(line);
                lineStart = end;
                if (end < length) {
                    break;
                }
                final String[] array = new String[vector.size()];
                vector.copyInto(array);
                return array;
            }
        }
    }

    private static int nextBreak(final String s, int n) {
        if (isWideChar(s.charAt(n))) {
            return n + 1;
        }
        int space;
        // skips a space at the very start of the text
        while ((space = s.indexOf(' ', n)) == 0) {
            ++n;
        }
        int length = space;
        if (length == -1) {
            length = s.length();
        }
        else {
            ++length;
        }
        for (int i = n + 1; i < length; ++i) {
            if (isWideChar(s.charAt(i))) {
                return i;
            }
        }
        return length;
    }

    private static boolean isWideChar(final int n) {
        return (n >= 11904 && n < 44032) || (n >= 63744 && n < 64256) || (n >= 65280 && n < 65504);
    }

    private static String appProperty(final String key) {
        final String appProperty;
        if ((appProperty = GameScreen3.midlet.getAppProperty(key)) != null) {
            return appProperty.trim();
        }
        return null;
    }

    public static int randomInt(final int n) {
        return Math.abs(GameScreen3.random.nextInt() % n);
    }

    private static void drawText(final Graphics graphics, final String text, final int n, final int n2, final int n3, final int color, final boolean b) {
        if (b) {
            graphics.setFont(GameScreen2.boldFont);
        }
        graphics.setColor(color);
        graphics.drawString(text, n, n2, n3);
    }

    private static void drawText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4) {
        drawText(graphics, s, n, n2, n3, n4, true);
    }

    private static void drawSoftLabel(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        drawOutlined(graphics, GameScreen3.strings[n], n2, 174, n4, -1118482, -15597228);
    }

    public static void drawOutlinedText(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        drawOutlined(graphics, s, n, n2, n3, -1118482, -15597228);
    }

    private static void drawOutlined(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        drawText(graphics, s, n - 1, n2, n3, n5);
        drawText(graphics, s, n + 1, n2, n3, n5);
        drawText(graphics, s, n, n2 - 1, n3, n5);
        drawText(graphics, s, n, n2 + 1, n3, n5);
        drawText(graphics, s, n, n2, n3, n4);
    }

    public static void drawFontText(final Font font, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        graphics.setFont(font);
        drawText(graphics, s, 68, n2 + 2, 17, n5, false);
        drawText(graphics, s, 67, n2 + 1, 17, -16777216, false);
        drawText(graphics, s, 66, n2, 17, n4, false);
        graphics.setFont(GameScreen2.boldFont);
    }

    public static void drawShadowedText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        if (GameScreen3.languageIndex == 4 && GameScreen3.currentMenu == GameScreen3.retryMenu) {
            graphics.setFont(GameScreen2.plainFont);
            drawText(graphics, s, n + 2, n2 + 2, n3, n5, false);
            drawText(graphics, s, n + 1, n2 + 1, n3, -16777216, false);
            drawText(graphics, s, n, n2, n3, n4, false);
            graphics.setFont(GameScreen2.boldFont);
        }
        else {
            drawText(graphics, s, n + 2, n2 + 2, n3, n5);
            drawText(graphics, s, n + 1, n2 + 1, n3, -16777216);
            drawText(graphics, s, n, n2, n3, n4);
        }
    }

    public static void clipTo(final Graphics graphics, final int a, final int a2, final int n, final int n2) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int max = Math.max(a, clipX);
        final int max2 = Math.max(a2, clipY);
        graphics.setClip(max, max2, Math.min(a + 24, clipX + clipWidth) - max, Math.min(a2 + 16, clipY + clipHeight) - max2);
    }

    public static void clearKeys() {
        GameScreen3.pressedKeys = 0;
        GameScreen3.keyState = 0;
    }

    public static boolean isHeld(final int n) {
        return (GameScreen3.keyState & n) != 0x0;
    }

    // a hit on any of the given action bits clears all pending presses
    public static boolean consumeKey(final int n) {
        if ((GameScreen3.pressedKeys & n) != 0x0) {
            GameScreen3.pressedKeys = 0;
            return true;
        }
        return false;
    }

    public static void clearPressed(final int n) {
        GameScreen3.pressedKeys &= ~n;
    }

    private static boolean consumeAny() {
        if (GameScreen3.pressedKeys != 0) {
            GameScreen3.pressedKeys = 0;
            return true;
        }
        return false;
    }

    @Override
    public final void keyPressed(int n) {
        if (AppConfig.skipPos == 2) {
            if (n == -1) {
                n = -4;
            }
            else if (n == -4) {
                n = -1;
            }
        }
        try {
            final int action = GameScreen2.keyToAction(n);
            GameScreen3.keyState |= action;
            GameScreen3.pressedKeys |= action;
        }
        catch (Exception ex) {}
    }

    @Override
    public final void keyReleased(int n) {
        if (AppConfig.skipPos == 2) {
            if (n == -1) {
                n = -4;
            }
            else if (n == -4) {
                n = -1;
            }
        }
        try {
            final int action = GameScreen2.keyToAction(n);
            GameScreen3.keyState &= ~action;
        }
        catch (Exception ex) {}
    }

    public static void refreshScreen() {
        GameScreen3.instance.repaint();
        GameScreen3.instance.serviceRepaints();
    }

    // replaces the PNG "PLTE" chunk (length, type, data and CRC) with the given bytes
    public static byte[] spliceChunk(final byte[] array, final byte[] array2) {
        int n = 37;
        for (int i = 0; i < array.length - 4; ++i) {
            if (array[i] == 80 && array[i + 1] == 76 && array[i + 2] == 84 && array[i + 3] == 69) {
                n = i;
                break;
            }
        }
        final int start = n - 4;
        int chunkLength = (array[start] & 0xFF) << 24 | (array[start + 1] & 0xFF) << 16 | (array[start + 2] & 0xFF) << 8 | (array[start + 3] & 0xFF);
        chunkLength += 12;
        final byte[] array3 = new byte[array.length - chunkLength + array2.length];
        System.arraycopy(array, 0, array3, 0, start);
        System.arraycopy(array2, 0, array3, start, array2.length);
        System.arraycopy(array, start + chunkLength, array3, start + array2.length, array.length - (start + chunkLength));
        return array3;
    }

    public static Sprite[] loadSprite(final int n, final int n2, final int n3, final int n4, final int n5) {
        return (Sprite[])loadSpriteData(n, n2, n3, n4, n5, false);
    }

    public static Sprite[][] loadSpriteGrid(final int n, final int n2, final int n3, final int n4) {
        return (Sprite[][])loadSpriteData(n, n2, n3, n4, -1, true);
    }

    private static Object loadSpriteData(final int n, final int i, final int n2, final int n3, final int n4, final boolean b) {
        Object o = null;
        try {
            final byte[] header = ResourceLoader.readResource(n);
            final byte[] frameData = ResourceLoader.readResource(i);
            int n5 = 0;
            final int count = header[n5++] & 0xFF;
            final byte b3 = header[n5++];
            final byte b4 = header[n5++];
            final Sprite[] array4 = new Sprite[count];
            if (n2 != -1) {
                final Sprite sprite = new Sprite(n2, n4, "unsplit image for SpriteID " + n);
                int n6 = 0;
                for (int j = 0; j < count; ++j) {
                    final int n7 = header[n5++] & 0xFF;
                    final int n8 = header[n5++] & 0xFF;
                    final int n9 = header[n5++] & 0xFF;
                    final int n10 = header[n5++] & 0xFF;
                    final byte b5 = header[n5++];
                    final byte b6 = header[n5++];
                    final Sprite sprite2 = new Sprite(sprite, n7, n8, n9, n10);
                    sprite2.offsetX = b5;
                    sprite2.offsetY = b6;
                    sprite2.maxX = (byte)b3;
                    sprite2.maxY = (byte)b4;
                    array4[n6++] = sprite2;
                }
            }
            else {
                int n11 = 0;
                for (int k = 0; k < count; ++k) {
                    n5 += 4;
                    final byte b7 = header[n5++];
                    final byte b8 = header[n5++];
                    final Sprite sprite3 = new Sprite(n3 + k, n4, "split image " + k + " for SpriteID " + n);
                    sprite3.offsetX = b7;
                    sprite3.offsetY = b8;
                    sprite3.maxX = (byte)b3;
                    sprite3.maxY = (byte)b4;
                    array4[n11++] = sprite3;
                }
            }
            int n12 = 0;
            int n13 = 0;
            final byte b9;
            final byte[][] array5 = new byte[b9 = frameData[n12++]][];
            for (int l = 0; l < b9; ++l) {
                final byte b10 = frameData[n12++];
                if ((n13 = frameData[n12++]) != 1 && !b) {
                    throw new Exception("\"frameCount != 1 && !multipleFrames\" in Engine.loadSprite frames file (" + i + ")");
                }
                array5[b10] = new byte[n13 << 1];
                for (int n14 = 0; n14 < n13; ++n14) {
                    final byte b11 = frameData[n12++];
                    final byte b12 = frameData[n12++];
                    array5[b10][n14 << 1] = b11;
                    array5[b10][(n14 << 1) + 1] = b12;
                }
            }
            if (b) {
                final Sprite[][] array6 = new Sprite[b9][];
                for (int n15 = 0; n15 < b9; ++n15) {
                    final int n16 = array5[n15].length >> 1;
                    array6[n15] = new Sprite[n16];
                    int n17 = 0;
                    for (int n18 = 0; n18 < n16; ++n18) {
                        final byte b14 = array5[n15][n17++];
                        final byte b15 = array5[n15][n17++];
                        array6[n15][n18] = new Sprite(array4[b14], b15);
                    }
                }
                o = array6;
            }
            else {
                final Sprite[] frames = new Sprite[b9];
                for (int n19 = 0; n19 < b9; ++n19) {
                    final byte b17 = array5[n19][0];
                    final byte b18 = array5[n19][1];
                    frames[n19] = new Sprite(array4[b17], b18);
                }
                o = frames;
            }
        }
        catch (Exception ex) {}
        return o;
    }
}
