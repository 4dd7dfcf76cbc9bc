/*
 * Runs the game's front end on one thread. A fixed-rate loop in run() advances a numeric state
 * machine, and paint() then draws the screen for the same state; while the state is 100 the level
 * itself is handed to GameScreen. Start-up loads fonts and saved settings, shows a language
 * picker, loads that language's string table and builds the menus, then asks about audio and plays
 * timed splash screens before the main menu appears. Menus are MenuItem objects linked through
 * parent and next, and handleInput decides what to do by comparing the selected label, by
 * reference, against entries of the shared strings table. Key callbacks only set bits in two
 * static masks, which the loop reads and clears. Settings persist in a record store, and helpers
 * wrap text, draw outlined and shadowed labels, and build sprite tables from packed resource
 * bytes.
 */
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

/**
 * The constructor makes this canvas current and starts run() on a new thread, and every other
 * method here except the key callbacks runs on that thread. Most state is static, so members are
 * read and written through the class name, including from static helpers.
 */
public final class GameScreen3 extends GameScreen2 implements Runnable, CommandListener {
    /**
     * Checked at the top of every frame. When it is set, the loop clears key state and, outside
     * state 4, switches to the press-any-key prompt after remembering which state to return to.
     */
    public static boolean resumePending;
    public static boolean running;
    /**
     * While true, the loop neither updates nor paints, but it still sleeps each frame.
     */
    public static boolean paused;
    public static boolean vibrationOn = true;
    /**
     * Added to 10 to pick the audio option label. The options menu cycles it between 0 and 1, and
     * saveSettings stores it.
     */
    public static int audioChoice;
    public static Display display;
    public static TALVORIA_2 midlet;
    public static GameScreen3 instance;
    private static Random random = new Random();
    /**
     * Counts update steps that finished without an exception. Paint state 2 tests bit 2 of it to
     * blink its prompt.
     */
    public static int frameCount;
    /**
     * Truncated millisecond time at which the current splash started, compared against the clock
     * in advanceSplash.
     */
    private int splashTime;
    /**
     * Selects what run() updates and paint() draws: 0 start-up, 1 language list, 3 and 7 loading
     * text, 4 press-any-key after an interruption, 5 splashes, 6 demo message, 10 menus, 50 audio
     * prompt, 100 level play, 150 level complete. Paint also has cases for 2 and 20, and the value
     * stays -1 until run() starts.
     */
    public static int state = -1;
    /**
     * Holds the state that the interruption prompt (state 4) replaced; it is restored on the next
     * key press.
     */
    private static int returnState;
    /**
     * One row per splash screen, listing indices into strings that are drawn as centred lines; the
     * third splash has two lines.
     */
    private static final int[][] splashTexts = {
        {1},
        {2},
        {3, 4}
    };
    private static final int splashCount = splashTexts.length;
    /**
     * Sixteen sparkles for the completion screen, three ints each: animation phase, x and y.
     */
    private final int[] sparkles = new int[48];
    public static boolean levelPaused = false;
    /**
     * Shared by several states: the highlighted language in state 1, the 1-based splash number in
     * state 5, and a copy of the menu selection set by openMenu.
     */
    private int cursor;
    /**
     * Set to 2 or -2 when the language highlight moves, then eased back to zero by one step per
     * frame.
     */
    private int scrollOffset;
    /**
     * Chosen language, 0 to 5. It indexes loadingTexts and the built-in label tables in paint, so
     * all of those must keep the same language order.
     */
    private static int languageIndex;
    /**
     * Set from the ms-skPos application property; it flips which side drawSoftKeys uses for each
     * label.
     */
    public static boolean softKeysSwapped;
    static int platform;
    /**
     * Line height of text font 1, captured once the string table has loaded and used to space menu
     * rows.
     */
    private static int rowHeight;
    private static Sprite titleSprite;
    private static Sprite[][] arrowSprites;
    public static Sprite backIcon;
    /**
     * The menu shown in state 10 and read by handleInput, drawMenu and updateVisibleRange.
     * openMenu is the only method that replaces it.
     */
    private static MenuItem currentMenu;
    private static MenuItem mainMenu;
    private static MenuItem pauseMenu;
    private static MenuItem pauseOptionsMenu;
    private static MenuItem optionsMenu;
    private static MenuItem exitMenu;
    private static MenuItem quitMenu;
    private MenuItem actMenu;
    private MenuItem helpMenu;
    private int visibleRows;
    private int menuHeight;
    /**
     * Rows from firstVisibleRow up to, but not including, lastVisibleRow are drawn.
     * updateVisibleRange recomputes both whenever the selection moves or a menu opens.
     */
    private int firstVisibleRow;
    private int lastVisibleRow;
    /**
     * Incremented once per start-up and written by saveSettings together with the audio and
     * vibration settings.
     */
    private static int launchCount;
    /**
     * Localised text table loaded from the chosen language file. It is null until then, which is
     * why an interruption before language selection shows no prompt.
     */
    public static String[] strings;
    private String[] loadingTexts;
    /**
     * Bitmask of actions whose keys are held down right now: set on press, cleared on release.
     */
    private static int keyState;
    /**
     * Bitmask of actions pressed since they were last consumed. A release does not clear it, so a
     * quick tap between frames is still seen on the next frame.
     */
    private static int pressedKeys;
    /**
     * Time at which play or a menu was suspended. On resume the gap is passed to
     * GameScreen.addElapsed.
     */
    private static long pauseStartTime;

    public GameScreen3(TALVORIA_2 midlet) {
        // Indexed by languageIndex, so the order must match the language list drawn in paint state
        // 1.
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
        new Thread(this).start();
    }

    /**
     * Main loop. Each pass handles a pending interruption, runs one step of the current state,
     * paints and flushes, then sleeps to pace frames. Exceptions inside a step are swallowed so
     * that one bad frame does not stop the loop. Setting running to false ends the loop and
     * destroys the app.
     */
    @Override
    public final void run() {
        GameScreen3.running = true;
        GameScreen3.state = 0;
        while (GameScreen3.running) {
            final long frameStart = System.currentTimeMillis();
            try {
                if (GameScreen3.resumePending) {
                    GameScreen3.resumePending = false;
                    GameScreen3.pressedKeys = 0;
                    GameScreen3.keyState = 0;
                    // If a level pause is already active, leaveGame recorded pauseStartTime
                    // earlier. Keeping that value means the whole pause is counted when play
                    // resumes.
                    if (!GameScreen3.levelPaused) {
                        GameScreen3.pauseStartTime = System.currentTimeMillis();
                    }
                    // When already on the prompt, a second interruption is skipped so that
                    // returnState is never overwritten with 4.
                    if (GameScreen3.state != 4) {
                        // Command 1 is the same command the audio option sends when sound is
                        // switched off.
                        GameScreen2.command(1);
                        // Without a string table there is no prompt text, so during start-up and
                        // language selection the current state simply carries on.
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
                            case 0: {
                                // Start-up step. It loads both text renderer fonts, then sets
                                // state 3 and calls refreshScreen so the loading text is painted
                                // at once, before the slower work below. languageIndex is still 0
                                // at this point, so the first loading label is shown.
                                TextRenderer.load(0);
                                TextRenderer.load(1);
                                GameScreen3.state = 3;
                                refreshScreen();
                                loadSprites();
                                GameScreen2.command(0);
                                final String skPos;
                                // The property value "1" sets softKeysSwapped, and any other value
                                // clears it. When the property is absent, the default false stays.
                                if ((skPos = appProperty("ms-skPos")) != null) {
                                    GameScreen3.softKeysSwapped = skPos.equals("1");
                                }
                                AppConfig.loadProperties();
                                // Restores launchCount, audioChoice and vibrationOn from the
                                // record store; a missing or unreadable store leaves the defaults.
                                loadSettings(0);
                                // Counts this start. The new count is stored only when
                                // saveSettings is next called.
                                ++GameScreen3.launchCount;
                                GameScreen3.state = 3;
                                refreshScreen();
                                this.cursor = 0;
                                GameScreen3.state = 1;
                                break;
                            }
                            case 1: {
                                // Eases the scroll offset one step per frame toward zero.
                                if (this.scrollOffset > 0) {
                                    --this.scrollOffset;
                                }
                                else if (this.scrollOffset < 0) {
                                    ++this.scrollOffset;
                                }
                                // Action bit 1 moves the highlight back and bit 2 moves it
                                // forward, wrapping across the six languages (5 after 0, 0 after
                                // 5).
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
                                // Action 128 on the language list ends the loop and exits the app.
                                if (consumeKey(128)) {
                                    GameScreen3.running = false;
                                    break;
                                }
                                // Either action 16 or action 64 confirms. A hit in consumeKey
                                // clears every pending press, so at most one branch acts per
                                // frame.
                                if (!consumeKey(16) && !consumeKey(64)) {
                                    break;
                                }
                                GameScreen3.languageIndex = this.cursor;
                                final String langFile = GameConstants.langFiles[this.cursor];
                                GameScreen3.state = 3;
                                refreshScreen();
                                // Replaces strings. Everything below indexes into it, and this
                                // class reads indices up to 56, so the language file must provide
                                // at least that many entries.
                                loadStrings("/" + langFile);
                                GameScreen3.rowHeight = TextRenderer.lineHeights[1];
                                final String[] yesNo = { GameScreen3.strings[17], GameScreen3.strings[18] };
                                // Confirmation menus list string 18 first, so their default
                                // selection of 0 lands on the choice that neither quits the level
                                // nor exits.
                                final String[] noYes = { GameScreen3.strings[18], GameScreen3.strings[17] };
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
                                final String[] pauseItems = { GameScreen3.strings[23], GameScreen3.strings[7], GameScreen3.strings[24] };
                                // The third argument sets the menu kind that handleInput and
                                // drawMenu switch on: 0 a one-item carousel, 1 a list, 2 a wrapped
                                // text page, 3 the act panel.
                                GameScreen3.mainMenu = new MenuItem(null, mainItems, 0);
                                GameScreen3.exitMenu = new MenuItem(GameScreen3.strings[38], noYes, 1);
                                this.actMenu = new MenuItem(GameScreen3.strings[5], null, 3);
                                GameScreen3.pauseMenu = new MenuItem(null, pauseItems, 1);
                                GameScreen3.quitMenu = new MenuItem(GameScreen3.strings[39], noYes, 1);
                                final int timeAt;
                                // strings[36] must contain "9:59". Those four characters are
                                // replaced by GameScreen.formatTime(1199000); 1,199,000 ms is 19
                                // minutes 59 seconds.
                                this.helpMenu = newMenu(GameScreen3.strings[6], GameScreen3.strings[36].substring(0, timeAt = GameScreen3.strings[36].indexOf("9:59")) + GameScreen.formatTime(1199000) + GameScreen3.strings[36].substring(timeAt + 4), GameScreen3.mainMenu, null);
                                initMenus();
                                GameScreen3.state = 50;
                                break;
                            }
                            case 2: {
                                if (consumeAny()) {
                                    this.openMenu(GameScreen3.mainMenu);
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                // Any key returns to returnState. Returning to play (100) adds the
                                // paused time and restarts the current track through command 3.
                                // Returning to menus (10) or the completion screen (150) starts
                                // track 0, unless a level is paused behind the menu.
                                if (consumeAny()) {
                                    GameScreen3.state = GameScreen3.returnState;
                                    GameScreen2.command(0);
                                    if (GameScreen3.state == 100) {
                                        GameScreen.addElapsed(System.currentTimeMillis() - GameScreen3.pauseStartTime);
                                        GameScreen2.command(3, MidiPlayer.currentTrack);
                                        break;
                                    }
                                    if ((GameScreen3.state == 10 || GameScreen3.state == 150) && !GameScreen3.levelPaused) {
                                        GameScreen2.command(3, 0);
                                    }
                                    break;
                                }
                                break;
                            }
                            case 5: {
                                this.advanceSplash(false);
                                break;
                            }
                            case 6: {
                                // Action 64 opens the demo link and exits, but only in demo mode
                                // 2.
                                if (consumeKey(64) && AppConfig.demoMode == 2) {
                                    AppConfig.openUrl(AppConfig.demoUrl);
                                    GameScreen3.running = false;
                                }
                                // Bit 128 is tested without being consumed. Both outcomes leave
                                // this state: either the loop ends, or openMenu clears the masks.
                                if ((GameScreen3.pressedKeys & 128) != 0x0) {
                                    if (AppConfig.flag) {
                                        GameScreen3.running = false;
                                    }
                                    else {
                                        this.openMenu(GameScreen3.mainMenu);
                                        GameScreen2.command(3, 0);
                                    }
                                }
                                // In demo mode 1, the message page built by showMessage can be
                                // scrolled here but not confirmed, because canSelect is false.
                                if (AppConfig.demoMode == 1) {
                                    this.handleInput(false);
                                    break;
                                }
                                break;
                            }
                            case 10: {
                                this.handleInput(true);
                                break;
                            }
                            case 50: {
                                // Action 16 or 64 accepts audio and action 128 declines it.
                                // Accepting only raises a saved 0 to 1 and keeps any other saved
                                // value, while declining forces 0. initMenus then rebuilds the
                                // option labels so they match.
                                if (!consumeKey(16) && !consumeKey(64)) {
                                    if (consumeKey(128)) {
                                        GameScreen3.audioChoice = 0;
                                        initMenus();
                                        this.showSplashes();
                                    }
                                    break;
                                }
                                if (GameScreen3.audioChoice == 0) {
                                    GameScreen3.audioChoice = 1;
                                }
                                initMenus();
                                this.showSplashes();
                                break;
                            }
                            case 150: {
                                if (consumeAny()) {
                                    this.showSplashes();
                                }
                                // Cleared every frame, since this screen is reached from leaveGame
                                // after a level has been finished.
                                GameScreen3.levelPaused = false;
                                break;
                            }
                            case 100: {
                                GameScreen.update();
                                break;
                            }
                        }
                        // Skipped when the step throws: the catch just below swallows the
                        // exception and goes straight to painting.
                        ++GameScreen3.frameCount;
                    }
                    catch (Exception ex) {}
                    paint(this.getGraphics());
                    this.flushGraphics();
                }
                final long elapsed;
                // Frame pacing. A frame that took under 45 ms is padded to 60 ms; for example, 20
                // ms of work leads to a 40 ms sleep. A slower frame still sleeps 15 ms.
                if ((elapsed = System.currentTimeMillis() - frameStart) < 45L) {
                    Thread.sleep(60L - elapsed);
                }
                else {
                    Thread.sleep(15L);
                }
            }
            catch (Exception ex2) {}
        }
        // Reached once running is false: command 1 is sent before the MIDlet is destroyed and
        // reports itself destroyed.
        GameScreen2.command(1);
        GameScreen3.midlet.destroyApp(true);
        GameScreen3.midlet.notifyDestroyed();
    }

    /**
     * Draws the current state onto the fixed 132 by 176 pixel layout used throughout this class.
     * Each state has its own case, and any exception is swallowed so that a missing resource only
     * blanks the frame.
     */
    @Override
    public final void paint(final Graphics graphics) {
        try {
            switch (GameScreen3.state) {
                case 1: {
                    // These labels are built in because they are drawn before any string table is
                    // loaded. Their order matches cursor values, which also index
                    // GameConstants.langFiles and loadingTexts.
                    final String[] languageNames = { "ENGLISH", "FRAN\u00c7AIS", "ITALIANO", "DEUTSCH", "ESPA\u00d1OL", "PORTUGU\u00caS" };
                    final String[] selectLabels = { "Select", "S\u00e9lect.", "Seleziona", "W\u00e4hlen", "Selec.", "Selec." };
                    final String[] exitLabels = { "Exit", "Quitter", "Esci", "Ende", "Salir", "Sair" };
                    final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    final int height = font.getHeight();
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 132, 176);
                    int y = 30;
                    graphics.setFont(font);
                    for (int i = 0; i <= 5; ++i) {
                        final String name = languageNames[i];
                        final int stringWidth = graphics.getFont().stringWidth(name);
                        // The highlighted row is built from stacked round rectangles, each inset
                        // by one pixel, before the text is drawn on top in the highlight colour.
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
                        // Shift binds more loosely than minus, so the x is (132 - width) >> 1; for
                        // example, a 40-pixel name starts at x 46.
                        graphics.drawString(name, 132 - stringWidth >> 1, y, 0);
                        y += height + 6;
                    }
                    final int labelY = 176 - height - 3;
                    graphics.setColor(0);
                    // softKeyPos 2 mirrors the two soft key labels. They are shown in the
                    // highlighted language, since no language has been chosen yet.
                    if (AppConfig.softKeyPos == 2) {
                        graphics.drawString(exitLabels[this.cursor], 4, labelY, 0);
                        graphics.drawString(selectLabels[this.cursor], 132 - graphics.getFont().stringWidth(selectLabels[this.cursor]) - 4, labelY, 0);
                        break;
                    }
                    graphics.drawString(selectLabels[this.cursor], 4, labelY, 0);
                    graphics.drawString(exitLabels[this.cursor], 132 - graphics.getFont().stringWidth(exitLabels[this.cursor]) - 4, labelY, 0);
                    break;
                }
                case 3:
                case 7: {
                    fillScreen(graphics, 0);
                    // Anchor 17 is TOP | HCENTER, and the y value centres one text line
                    // vertically; a line height of 12 gives y 82.
                    TextRenderer.draw(0, graphics, this.loadingTexts[GameScreen3.languageIndex], 66, 176 - TextRenderer.lineHeights[0] >> 1, 17);
                    break;
                }
                case 4: {
                    fillScreen(graphics, 0);
                    TextRenderer.draw(0, graphics, GameScreen3.strings[21], 66, 176 - TextRenderer.lineHeights[0] >> 1, 17);
                    break;
                }
                case 20: {
                    fillScreen(graphics, 0);
                    break;
                }
                case 2: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 132, 176);
                    TextRenderer.draw(0, graphics, "PUT SPLASH HERE", 66, 0, 17);
                    // Bit 2 of frameCount makes the prompt show for four frames and hide for four.
                    if ((GameScreen3.frameCount & 0x4) != 0x0) {
                        TextRenderer.draw(0, graphics, GameScreen3.strings[21], 66, 176 - (TextRenderer.lineHeights[0] << 1), 17);
                        break;
                    }
                    break;
                }
                case 6: {
                    fillScreen(graphics, -15204230);
                    drawStripes(graphics, 0, 0, 132, 25);
                    drawStripes(graphics, 0, 151, 132, 25);
                    // Builds the label mask for drawSoftKeys: bit 64 in demo mode 2, plus bit 4
                    // when AppConfig.flag is set or bit 128 otherwise.
                    drawSoftKeys(graphics, ((AppConfig.demoMode == 2) ? 64 : 0) | ((AppConfig.flag) ? 4 : 128));
                    if (AppConfig.demoMode == 1) {
                        this.drawMenu(graphics, false);
                        break;
                    }
                    AppConfig.drawDemoButtons(graphics);
                    break;
                }
                case 10: {
                    this.drawMenu(graphics, true);
                    break;
                }
                case 50: {
                    final String[] promptTexts = { "Enable Audio?", "Activer l'Audio?", "Attivare Audio?", "Erlauben Sie Ton?", "\u00bfPermitir Sonido?", "Activar som?" };
                    final String[] yesLabels = { "Yes", "Oui", "S\u00ec", "Ja", "S\u00ed", "Sim" };
                    final String[] noLabels = { "No", "Non", "No", "Nein", "No", "N\u00e3o" };
                    final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    final int height = font.getHeight();
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 132, 176);
                    final int yShift = 0;
                    graphics.setColor(5263440);
                    // Draws a framed icon, then draws two circles joined by bars twice, the second
                    // time two pixels up and left, so the first copy acts as a shadow. yShift is 0
                    // and so moves nothing.
                    graphics.fillRoundRect(33, 39 - yShift, 66, 66, 16, 16);
                    graphics.setColor(16777215);
                    graphics.fillRoundRect(34, 40 - yShift, 64, 64, 16, 16);
                    graphics.setColor(22708);
                    graphics.fillRoundRect(36, 42 - yShift, 60, 60, 16, 16);
                    graphics.setColor(5263440);
                    graphics.fillArc(46, 78 - yShift, 16, 16, 0, 360);
                    graphics.fillArc(70, 74 - yShift, 16, 16, 0, 360);
                    graphics.fillRect(58, 54 - yShift, 4, 34);
                    graphics.fillRect(58, 54 - yShift, 24, 4);
                    graphics.fillRect(82, 54 - yShift, 4, 26);
                    graphics.setColor(16777215);
                    graphics.fillArc(44, 76 - yShift, 16, 16, 0, 360);
                    graphics.fillArc(68, 72 - yShift, 16, 16, 0, 360);
                    graphics.fillRect(56, 52 - yShift, 4, 34);
                    graphics.fillRect(56, 52 - yShift, 24, 4);
                    graphics.fillRect(80, 52 - yShift, 4, 26);
                    graphics.setFont(font);
                    graphics.setColor(0);
                    graphics.drawString(promptTexts[GameScreen3.languageIndex], 132 - graphics.getFont().stringWidth(promptTexts[GameScreen3.languageIndex]) >> 1, 112 - yShift, 0);
                    final int labelY = 176 - height - 3;
                    graphics.setColor(0);
                    // Same mirroring as the language list. Run state 50 treats actions 16 and 64
                    // as yes and action 128 as no.
                    if (AppConfig.softKeyPos == 2) {
                        graphics.drawString(noLabels[GameScreen3.languageIndex], 4, labelY, 0);
                        graphics.drawString(yesLabels[GameScreen3.languageIndex], 132 - graphics.getFont().stringWidth(yesLabels[GameScreen3.languageIndex]) - 4, labelY, 0);
                        break;
                    }
                    graphics.drawString(yesLabels[GameScreen3.languageIndex], 4, labelY, 0);
                    graphics.drawString(noLabels[GameScreen3.languageIndex], 132 - graphics.getFont().stringWidth(noLabels[GameScreen3.languageIndex]) - 4, labelY, 0);
                    break;
                }
                case 5: {
                    // During splashes cursor runs from 1 to 3, so this index is 0 to 2 into
                    // splashTexts and the GameConstants colour tables.
                    final int splash = this.cursor - 1;
                    fillScreen(graphics, 0);
                    graphics.setColor(GameConstants.splashBackgrounds[splash]);
                    graphics.fillRect(0, 0, 132, 176);
                    final int[] lines = splashTexts[splash];
                    final int length;
                    // Centres a block of n lines spaced 12 pixels apart, with a block height of 8
                    // + (n - 1) * 12. For example, one line starts at 84 and two lines start at
                    // 78.
                    int y = 88 - (8 + ((length = lines.length) - 1) * 12 >> 1);
                    for (int i = 0; i < length; ++i) {
                        drawOutlined(graphics, GameScreen3.strings[lines[i]], 66, y, Graphics.TOP | Graphics.HCENTER, GameConstants.splashTextColors[splash], GameConstants.splashOutlineColors[splash]);
                        y += 12;
                    }
                    break;
                }
                case 100: {
                    GameScreen.paint(graphics);
                    break;
                }
                case 150: {
                    fillScreen(graphics, -15204230);
                    // Centres the title sprite in the space above one text line inside the
                    // 126-pixel band; the caption baseline sits 24 pixels below the sprite's
                    // bottom edge.
                    final int titleY = 126 - TextRenderer.lineHeights[0] - titleSprite.height >> 1;
                    titleSprite.drawAdjusted(graphics, 132 - titleSprite.width >> 1, titleY);
                    final int textY = titleY + (titleSprite.height + 24);
                    drawOutlinedText(graphics, GameScreen3.strings[40], 66, textY, Graphics.BASELINE | Graphics.HCENTER);
                    for (int j = 0; j < 16; ++j) {
                        // A sparkle respawns when its phase reaches 4 or its y is 0. The y check
                        // also fires for the all-zero array on the first frame drawn.
                        if (this.sparkles[j * 3] == 4 || this.sparkles[j * 3 + 2] == 0) {
                            this.sparkles[j * 3] = randomInt(4);
                            this.sparkles[j * 3 + 1] = randomInt(132);
                            // The remainder keeps the sign of nextInt, so sparkles land from 15
                            // pixels above to 15 pixels below the caption baseline.
                            this.sparkles[j * 3 + 2] = textY - GameScreen3.random.nextInt() % 16;
                        }
                        else {
                            ++this.sparkles[j * 3];
                        }
                        // Phase 0 to 4 maps to brightness 1, 2, 3, 2, 1, so each sparkle grows and
                        // then fades over five frames.
                        final int brightness = 3 - Math.abs(this.sparkles[j * 3] - 2);
                        final int x = this.sparkles[j * 3 + 1];
                        final int y = this.sparkles[j * 3 + 2];
                        // The tiers stack: brightness 3 draws a 5-pixel cross, then a 3-pixel
                        // cross and a centre dot over it in lighter colours.
                        if (brightness >= 3) {
                            graphics.setColor(4210848);
                            graphics.drawLine(x - 2, y, x + 2, y);
                            graphics.drawLine(x, y - 2, x, y + 2);
                        }
                        if (brightness >= 2) {
                            graphics.setColor(8421600);
                            graphics.drawLine(x - 1, y, x + 1, y);
                            graphics.drawLine(x, y - 1, x, y + 1);
                        }
                        if (brightness >= 1) {
                            graphics.setColor(14737632);
                            graphics.drawLine(x, y, x, y);
                        }
                    }
                    drawSoftLabel(graphics, 21, 66, 174, Graphics.BOTTOM | Graphics.HCENTER);
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Switches from the menus to a level. The loading text (state 7) is painted synchronously
     * before the blocking load, the menu sprites are released, and state 100 is entered even if
     * loading throws. Pending presses are cleared so that keys pressed during the load do not act
     * in the level.
     */
    private void startLevel(final int zone, final int act) {
        GameScreen2.command(1);
        GameScreen3.state = 7;
        refreshScreen();
        unloadSprites();
        try {
            GameScreen.clearBuffers();
            GameScreen.loadLevel(zone, act);
            GameScreen.update();
        }
        catch (Exception ex) {}
        GameScreen3.pressedKeys = 0;
        GameScreen3.state = 100;
    }

    /**
     * backIcon is created only once and unloadSprites leaves it set, while the title and arrow
     * sprites are rebuilt each time. Because imageId 7 is given, the arrow pieces are cut from one
     * sheet and the -1 image id is not used.
     */
    private static void loadSprites() {
        try {
            GameScreen3.titleSprite = new Sprite(0, "title");
            if (GameScreen3.backIcon == null) {
                GameScreen3.backIcon = new Sprite(1, "backicon");
            }
            GameScreen3.arrowSprites = loadSpriteGrid(5, 6, 7, -1);
        }
        catch (Exception ex) {}
    }

    private static void unloadSprites() {
        GameScreen3.titleSprite = null;
        GameScreen3.arrowSprites = null;
    }

    /**
     * Called when play stops. With pause set it opens the pause menu over the live level.
     * Otherwise it unloads the level and shows the demo message, the completion screen or the main
     * menu. It records when the pause started and resets the menu selections.
     */
    public final void leaveGame(final boolean pause, final boolean completed) {
        GameScreen3.pauseStartTime = System.currentTimeMillis();
        GameScreen3.pressedKeys = 0;
        if (pause) {
            this.openMenu(GameScreen3.pauseMenu);
            GameScreen3.levelPaused = true;
        }
        else {
            GameScreen.unloadLevel(0);
            loadSprites();
            if (AppConfig.demoMode > 0) {
                this.showMessage();
            }
            else {
                if (completed) {
                    GameScreen3.state = 150;
                }
                else {
                    this.openMenu(GameScreen3.mainMenu);
                }
                GameScreen3.levelPaused = false;
            }
        }
        // After a demo message currentMenu may be the message page, whose selection is reset here
        // as well.
        GameScreen3.currentMenu.selected = 0;
        this.cursor = 0;
        this.actMenu.selected = 0;
        GameScreen2.command(1);
        // Music restarts on track 0 only when no level is paused behind the menu and the demo
        // message screen (state 6) is not showing.
        if (!pause && !GameScreen3.levelPaused && GameScreen3.state != 6) {
            GameScreen2.command(3, 0);
        }
    }

    /**
     * Returns from the pause menu to play: releases the menu sprites, drops key state, passes the
     * paused duration to GameScreen, redraws everything and restarts the level's music.
     */
    private void resumeLevel() {
        unloadSprites();
        GameScreen3.pressedKeys = 0;
        GameScreen3.keyState = 0;
        GameScreen.addElapsed(System.currentTimeMillis() - GameScreen3.pauseStartTime);
        GameScreen.redrawAll();
        GameScreen3.state = 100;
        GameScreen.selectLevelMusic();
        GameScreen2.command(3, MidiPlayer.currentTrack);
        GameScreen3.levelPaused = false;
    }

    private void showSplashes() {
        this.cursor = 0;
        GameScreen3.pressedKeys = 0;
        GameScreen3.state = 5;
        this.advanceSplash(true);
    }

    /**
     * Moves to the next splash once 2000 ms have passed since the last one, or at once when now is
     * set. For example, cursor goes from 0 to 1 immediately, to 2 after two seconds (or 3 when
     * devCreditDisabled), and reaching splashCount + 1 opens the main menu and starts music.
     */
    private void advanceSplash(final boolean now) {
        boolean done = false;
        // Both times are truncated to int the same way, so the difference stays correct across a
        // wrap as long as it is under 2^31 ms.
        if ((int)System.currentTimeMillis() - this.splashTime > 2000 || now) {
            try {
                if (++this.cursor == splashCount + 1) {
                    done = true;
                }
                // Skips the second splash by stepping cursor once more; if that passes the last
                // splash, the sequence ends here too.
                if (AppConfig.devCreditDisabled && this.cursor == 2 && ++this.cursor == splashCount + 1) {
                    done = true;
                }
                this.splashTime = (int)System.currentTimeMillis();
            }
            catch (Exception ex) {
                done = true;
            }
        }
        if (done) {
            GameScreen3.pressedKeys = 0;
            GameScreen2.command(3, 0);
            this.openMenu(GameScreen3.mainMenu);
        }
    }

    private static void fillScreen(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 132, 176);
    }

    /**
     * In demo mode 1 it opens a text page (title 47, body 55) whose next link is the main menu,
     * then overrides the state that openMenu set to 6 so that run and paint treat it as the demo
     * message.
     */
    private void showMessage() {
        if (AppConfig.demoMode == 1) {
            this.openMenu(newMenu(GameScreen3.strings[47], GameScreen3.strings[55], null, GameScreen3.mainMenu));
        }
        this.cursor = 0;
        GameScreen3.state = 6;
        GameScreen3.pressedKeys = 0;
    }

    /**
     * Paints 25 one-pixel rows upward from y + 24 to y, alternating between the two
     * GameConstants.stripeColors across the full 132-pixel width.
     */
    private static void drawStripes(final Graphics graphics, final int x, final int y, final int width, final int height) {
        int row = 25;
        boolean odd = false;
        while (--row >= 0) {
            graphics.setColor(GameConstants.stripeColors[odd ? 1 : 0]);
            graphics.fillRect(0, y + row, 132, 1);
            odd = !odd;
        }
    }

    /**
     * Draws soft key labels chosen by bits in labels: 1, 4 and 16 on one side and 2, 8, 32 and 64
     * on the other, while 128 goes on the same side as 1. softKeyPos 2 mirrors the two x
     * positions, and softKeysSwapped swaps the sides. For example, 33 (1 | 32) puts string 22 and
     * string 43 on opposite sides.
     */
    private static void drawSoftKeys(final Graphics graphics, final int labels) {
        int leftX = 0;
        int rightX = 0;
        int leftAnchor = 0;
        int rightAnchor = 0;
        if (AppConfig.softKeyPos == 2) {
            leftX = 130;
            rightX = 2;
            leftAnchor = Graphics.BOTTOM | Graphics.RIGHT;
            rightAnchor = Graphics.BOTTOM | Graphics.LEFT;
        }
        else {
            leftX = 2;
            rightX = 130;
            leftAnchor = Graphics.BOTTOM | Graphics.LEFT;
            rightAnchor = Graphics.BOTTOM | Graphics.RIGHT;
        }
        if (GameScreen3.softKeysSwapped) {
            if ((labels & 0x1) != 0x0) {
                drawSoftLabel(graphics, 22, leftX, 174, leftAnchor);
            }
            if ((labels & 0x4) != 0x0) {
                drawSoftLabel(graphics, 9, leftX, 174, leftAnchor);
            }
            if ((labels & 0x2) != 0x0) {
                drawSoftLabel(graphics, 19, rightX, 174, rightAnchor);
            }
            if ((labels & 0x8) != 0x0) {
                drawSoftLabel(graphics, 17, rightX, 174, rightAnchor);
            }
            if ((labels & 0x10) != 0x0) {
                drawSoftLabel(graphics, 18, leftX, 174, leftAnchor);
            }
            if ((labels & 0x20) != 0x0) {
                drawOutlinedText(graphics, GameScreen3.strings[43], rightX, 174, rightAnchor);
            }
            if ((labels & 0x40) != 0x0) {
                drawOutlinedText(graphics, GameScreen3.strings[44], rightX, 174, rightAnchor);
            }
            if ((labels & 0x80) != 0x0) {
                drawOutlinedText(graphics, GameScreen3.strings[45], leftX, 174, leftAnchor);
            }
        }
        else {
            if ((labels & 0x1) != 0x0) {
                drawSoftLabel(graphics, 22, rightX, 174, rightAnchor);
            }
            if ((labels & 0x4) != 0x0) {
                drawSoftLabel(graphics, 9, rightX, 174, rightAnchor);
            }
            if ((labels & 0x2) != 0x0) {
                drawSoftLabel(graphics, 19, leftX, 174, leftAnchor);
            }
            if ((labels & 0x8) != 0x0) {
                drawSoftLabel(graphics, 17, leftX, 174, leftAnchor);
            }
            if ((labels & 0x10) != 0x0) {
                drawSoftLabel(graphics, 18, rightX, 174, rightAnchor);
            }
            if ((labels & 0x20) != 0x0) {
                drawOutlinedText(graphics, GameScreen3.strings[43], leftX, 174, leftAnchor);
            }
            if ((labels & 0x40) != 0x0) {
                drawOutlinedText(graphics, GameScreen3.strings[44], leftX, 174, leftAnchor);
            }
            if ((labels & 0x80) != 0x0) {
                drawOutlinedText(graphics, GameScreen3.strings[45], rightX, 174, rightAnchor);
            }
        }
    }

    /**
     * Both options menus get the same items array. The labels reflect audioChoice (string 10 or
     * 11) and vibrationOn (string 14 or 15) at the time of the call, so the method is called again
     * after the audio prompt sets audioChoice.
     */
    private static void initMenus() {
        final String[] items = { GameScreen3.strings[10 + GameScreen3.audioChoice], GameScreen3.strings[GameScreen3.vibrationOn ? 14 : 15] };
        GameScreen3.optionsMenu = new MenuItem(GameScreen3.strings[7], items, 1);
        GameScreen3.pauseOptionsMenu = new MenuItem(GameScreen3.strings[7], items, 1);
    }

    /**
     * Draws the current menu inside the band between the two 25-pixel stripes. With framed false
     * only the band contents are drawn, which is how the demo message page is shown.
     */
    private void drawMenu(final Graphics graphics, final boolean framed) {
        if (framed) {
            fillScreen(graphics, -15204230);
            drawStripes(graphics, 0, 0, 132, 25);
            drawStripes(graphics, 0, 151, 132, 25);
            int softKeys = 0;
            // In demo modes the act menu gets the fixed label mask 33. Otherwise bit 1 means there
            // is a parent to go back to, bit 2 means there is a next page or the menu is not a
            // text page, and bit 4 marks the main menu.
            if (AppConfig.demoMode > 0 && GameScreen3.currentMenu == this.actMenu) {
                drawSoftKeys(graphics, 33);
            }
            else {
                if (GameScreen3.currentMenu.parent != null) {
                    softKeys = 1;
                }
                if (GameScreen3.currentMenu.next != null || GameScreen3.currentMenu.type != 2) {
                    softKeys |= 2;
                }
                if (GameScreen3.currentMenu == GameScreen3.mainMenu) {
                    softKeys |= 4;
                    if (AppConfig.demoMode > 0) {
                        drawOutlinedText(graphics, GameScreen3.strings[46], 66, 2, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                drawSoftKeys(graphics, softKeys);
            }
        }
        // Shifts the origin below the top stripe, so the clip and all drawing below use band
        // coordinates from 0 to 126; the translate is undone at the end.
        graphics.translate(0, 25);
        graphics.setClip(0, 0, 132, 126);
        // Carousel: the title sprite is centred above a single selected label, with arrow sprites
        // at each side.
        if (GameScreen3.currentMenu.type == 0) {
            GameScreen3.titleSprite.drawAdjusted(graphics, 132 - GameScreen3.titleSprite.width >> 1, 126 - TextRenderer.lineHeights[0] - GameScreen3.titleSprite.height >> 1);
            final int itemY = 126 - TextRenderer.lineHeights[0];
            // Only an item that is the same object as strings[54] gets its own fill and outline
            // colours.
            if (GameScreen3.currentMenu.items[GameScreen3.currentMenu.selected] == GameScreen3.strings[54]) {
                drawOutlined(graphics, GameScreen3.currentMenu.items[GameScreen3.currentMenu.selected], 66, itemY - 2, Graphics.TOP | Graphics.HCENTER, 16751723, -15597228);
            }
            else {
                drawOutlinedText(graphics, GameScreen3.currentMenu.items[GameScreen3.currentMenu.selected], 66, itemY - 2, Graphics.TOP | Graphics.HCENTER);
            }
            GameScreen3.arrowSprites[0][0].draw(graphics, 3, itemY - 1);
            GameScreen3.arrowSprites[1][0].draw(graphics, 122 - GameScreen3.arrowSprites[1][0].width + 7, itemY - 1);
        }
        else if (GameScreen3.currentMenu.type == 3) {
            if (AppConfig.demoMode > 0) {
                AppConfig.drawMainButtons(graphics);
            }
            else {
                // The six act selections map to zones 0, 0, 1, 1, 1, 2 and act numbers 1, 2, 1, 2,
                // 3, 1; for example, selection 3 shows zone 1, act 2.
                drawActPanel(graphics, new int[] { 0, 0, 1, 1, 1, 2 }[GameScreen3.currentMenu.selected], new int[] { 0, 1, 0, 1, 2, 0 }[GameScreen3.currentMenu.selected] + 1, true);
            }
        }
        else if (GameScreen3.currentMenu.type == 1 || GameScreen3.currentMenu.type == 2) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 132, 126);
            if (GameScreen3.currentMenu.title != null) {
                drawShadowedText(graphics, GameScreen3.currentMenu.title, 66, 5, Graphics.TOP | Graphics.HCENTER, -1118482, -15378944);
            }
            // Centres the visible rows vertically using the menuHeight computed in openMenu. Up
            // and down arrows appear when rows are hidden above or below.
            int y = 126 - this.menuHeight >> 1;
            if (this.firstVisibleRow > 0) {
                GameScreen3.arrowSprites[3][0].drawAtColumn(graphics, 66, y + 6 - 4 - GameScreen3.arrowSprites[3][0].height);
            }
            for (int i = this.firstVisibleRow; i < this.lastVisibleRow; ++i) {
                // Text pages draw every row bright, while lists dim all but the selected row.
                if (GameScreen3.currentMenu.type == 2 || i == GameScreen3.currentMenu.selected) {
                    graphics.setColor(16777215);
                }
                else {
                    graphics.setColor(5921370);
                }
                TextRenderer.draw(1, graphics, GameScreen3.currentMenu.items[i], 66, y, 17);
                y += GameScreen3.rowHeight + 2;
            }
            if (this.lastVisibleRow < GameScreen3.currentMenu.count()) {
                GameScreen3.arrowSprites[2][0].drawAtColumn(graphics, 66, y - 2);
            }
        }
        graphics.translate(0, -25);
    }

    /**
     * Clears the band (in a menu) or the whole screen, then draws the zone name from strings[zone
     * + 31], the line from strings[34], and strings[35] followed by the act number. Zone 2 shows
     * no act number.
     */
    public static void drawActPanel(final Graphics graphics, final int zone, final int act, final boolean inMenu) {
        if (inMenu) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 132, 126);
        }
        else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 132, 176);
        }
        // In a menu the text starts just right of the left arrow; for example, an arrow 8 pixels
        // wide gives x 23. The act label is right-aligned at the mirrored position 132 - textX.
        final int textX = inMenu ? (10 + GameScreen3.arrowSprites[0][0].width + 10 - 5) : 20;
        drawShadowedText(graphics, GameScreen3.strings[zone + 31], textX, 47, Graphics.TOP | Graphics.LEFT, -1118482, -15378944);
        drawShadowedText(graphics, GameScreen3.strings[34], 66, 63, Graphics.TOP | Graphics.HCENTER, -1118482, -15378944);
        if (inMenu) {
            GameScreen3.arrowSprites[0][0].draw(graphics, 10, 63);
            GameScreen3.arrowSprites[1][0].draw(graphics, 122 - GameScreen3.arrowSprites[1][0].width, 63);
        }
        if (zone != 2) {
            drawShadowedText(graphics, GameScreen3.strings[35] + " " + act, 132 - textX, 79, Graphics.TOP | Graphics.RIGHT, -1118482, -15378944);
        }
        // Clears both key masks every time the panel is drawn, so a press recorded after this
        // frame's input step and before this draw is dropped.
        clearKeys();
    }

    /**
     * One input step for the current menu. It moves the selection with the keys that suit the menu
     * kind, and otherwise acts on confirm (16 or 64) or back (128) when canSelect is set. A moved
     * selection updates the visible row range. Confirm is evaluated only in a frame where the
     * selection did not advance.
     */
    private void handleInput(final boolean canSelect) {
        final MenuItem menu = GameScreen3.currentMenu;
        boolean moved = false;
        boolean previous = false;
        boolean advance = false;
        // Carousels and the act panel outside demo mode move with actions 4 and 8, and lists with
        // single presses of 1 and 2.
        if (menu.type == 0 || (menu.type == 3 && AppConfig.demoMode == 0)) {
            if (consumeKey(4)) {
                previous = true;
            }
        }
        else if (menu.type == 1) {
            if (consumeKey(1)) {
                previous = true;
            }
        }
        else if (menu.type == 2 && isHeld(1)) {
            // Text pages scroll every frame while action 1 or 2 is held, rather than once per
            // press.
            previous = true;
        }
        if (menu.type == 0 || (menu.type == 3 && AppConfig.demoMode == 0)) {
            if (consumeKey(8)) {
                advance = true;
            }
        }
        else if (menu.type == 1) {
            if (consumeKey(2)) {
                advance = true;
            }
        }
        else if (menu.type == 2 && isHeld(2)) {
            advance = true;
        }
        if (previous) {
            // Text pages stop at the top. Other kinds wrap to the last item, and clearPressed
            // removes the press so that a pending bit 1 cannot act again.
            if (--menu.selected < 0) {
                if (menu.type == 2) {
                    menu.selected = 0;
                }
                else {
                    clearPressed(1);
                    menu.selected = menu.count() - 1;
                    moved = true;
                }
            }
            else {
                moved = true;
            }
        }
        if (advance) {
            final int count = menu.count();
            if (menu.type == 2) {
                // Text pages stop when the selection would reach count - 2 and snap back to count
                // - 3; for example, with 5 lines the top row stops at 2, so rows 2 to 4 fill the
                // three-row window.
                if (++menu.selected >= count - 2) {
                    menu.selected = count - 2 - 1;
                }
                else {
                    moved = true;
                }
            }
            else {
                clearPressed(2);
                if (++menu.selected >= count) {
                    menu.selected = 0;
                }
                moved = true;
            }
        }
        else if ((consumeKey(16) || consumeKey(64)) && canSelect) {
            // consumeKey runs even when canSelect is false, so confirm presses are still used up
            // while a demo page is shown.
            if (menu.next != null) {
                menu.next.selected = 0;
                this.openMenu(menu.next);
            }
            else {
                // Labels are matched with ==, so this dispatch needs the menu items to be the very
                // String objects held in strings. An equal but separate copy matches no branch.
                final int selected = GameScreen3.currentMenu.selected;
                String item = null;
                if (menu.type != 3) {
                    item = menu.items[selected];
                }
                if (menu == GameScreen3.mainMenu) {
                    if (item == GameScreen3.strings[5]) {
                        this.openMenu(this.actMenu);
                    }
                    else if (item == GameScreen3.strings[42]) {
                        this.openMenu(this.actMenu);
                    }
                    else if (item == GameScreen3.strings[41]) {
                        AppConfig.openUrl(AppConfig.demoUrl);
                        GameScreen3.running = false;
                    }
                    else if (item == GameScreen3.strings[54]) {
                        if (AppConfig.upSellMode == 2) {
                            AppConfig.openUrl(AppConfig.upSellUrl);
                            GameScreen3.running = false;
                        }
                        else {
                            this.openMenu(newMenu(GameScreen3.strings[54], GameScreen3.strings[56], GameScreen3.currentMenu, null));
                        }
                    }
                    else if (item == GameScreen3.strings[6]) {
                        this.openMenu(this.helpMenu);
                    }
                    else if (item == GameScreen3.strings[7]) {
                        this.openMenu(GameScreen3.optionsMenu);
                    }
                    else if (item == GameScreen3.strings[8]) {
                        // Builds the about text from strings[37], replacing each "%U" in turn with
                        // the MIDlet name and then the version, or "?" when either property is
                        // missing. For example, "%U %U" with name N and version 1.2 becomes "N
                        // 1.2".
                        String version;
                        if ((version = appProperty("MIDlet-Version")) == null) {
                            version = "?";
                        }
                        String name;
                        if ((name = appProperty("MIDlet-Name")) == null) {
                            name = "?";
                        }
                        final String title = GameScreen3.strings[8];
                        final String[] values = { name, version };
                        final int textId = 37;
                        String template;
                        if (textId < GameScreen3.strings.length) {
                            template = new String(GameScreen3.strings[textId]);
                        }
                        else {
                            template = new String("No text: " + textId);
                        }
                        String text = template;
                        if (values.length == 1) {
                            text = replaceFirst(template, "%U", values[0]);
                        }
                        else {
                            for (int i = 0; i < values.length; ++i) {
                                text = replaceFirst(text, "%U", values[i]);
                            }
                        }
                        this.openMenu(newMenu(title, text, menu, null));
                    }
                }
                else if (menu == this.actMenu) {
                    int n2 = GameScreen3.currentMenu.selected;
                    if (AppConfig.demoMode > 0) {
                        // In demo modes the choice is forced to 0 and AppConfig.flag is set to
                        // false, because the assignment inside the comparison yields 0 != 0.
                        AppConfig.flag = (n2 = 0) != 0;
                    }
                    // Selections 0 to 5 start zone 0 acts 0 and 1, zone 1 acts 0 to 2, and zone 2
                    // act 0. The act index is zero-based here, while drawActPanel shows it plus
                    // one.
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
                else if (menu == GameScreen3.optionsMenu || menu == GameScreen3.pauseMenu || menu == GameScreen3.pauseOptionsMenu) {
                    // The pause menu shares this branch, so its items 23, 7 and 24 are handled
                    // next to the audio and vibration toggles. Wrapping audioChoice to 0 sends
                    // command 1; moving to 1 sends command 3 with track 0.
                    if (item == GameScreen3.strings[10 + GameScreen3.audioChoice]) {
                        if (++GameScreen3.audioChoice > 1) {
                            GameScreen3.audioChoice = 0;
                            GameScreen2.command(1);
                        }
                        else {
                            GameScreen2.command(3, 0);
                        }
                        MidiPlayer.updateVolume();
                        menu.setSelectedText(GameScreen3.strings[10 + GameScreen3.audioChoice]);
                    }
                    else if (item == GameScreen3.strings[15]) {
                        // A short 250 ms vibration when vibration is switched on gives immediate
                        // feedback.
                        GameScreen3.vibrationOn = true;
                        menu.setSelectedText(GameScreen3.strings[14]);
                        GameScreen2.vibrate(250);
                    }
                    else if (item == GameScreen3.strings[14]) {
                        GameScreen3.vibrationOn = false;
                        menu.setSelectedText(GameScreen3.strings[15]);
                    }
                    else if (item == GameScreen3.strings[24]) {
                        // Opens the quit confirmation with selection 0, the option that keeps
                        // playing.
                        this.openMenu(GameScreen3.quitMenu);
                        GameScreen3.currentMenu.selected = (this.cursor = 0);
                    }
                    else if (item == GameScreen3.strings[7]) {
                        this.openMenu(GameScreen3.pauseOptionsMenu);
                    }
                    else if (item == GameScreen3.strings[23]) {
                        this.resumeLevel();
                    }
                }
                else if (menu == GameScreen3.quitMenu) {
                    // Confirming quit drops the level and returns to the menus. In demo modes it
                    // also sets AppConfig.flag and replaces strings[9], which is the label
                    // drawSoftKeys shows for bit 4, with strings[52].
                    if (item == GameScreen3.strings[17]) {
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
                        GameScreen3.levelPaused = false;
                    }
                    else {
                        this.openMenu(GameScreen3.pauseMenu);
                    }
                }
                else if (menu == GameScreen3.exitMenu) {
                    if (item == GameScreen3.strings[17]) {
                        GameScreen3.running = false;
                    }
                    else if (item == GameScreen3.strings[18]) {
                        this.openMenu(GameScreen3.mainMenu);
                    }
                }
            }
        }
        else if (consumeKey(128) && canSelect) {
            // Back leaves the main menu for the exit confirmation, resumes play from the pause
            // menu, and otherwise returns to the parent menu with its own selection reset.
            if (menu == GameScreen3.mainMenu) {
                this.openMenu(GameScreen3.exitMenu);
                return;
            }
            if (menu == GameScreen3.pauseMenu) {
                this.resumeLevel();
                return;
            }
            if (menu.parent != null) {
                menu.selected = 0;
                this.openMenu(menu.parent);
            }
        }
        if (moved) {
            this.updateVisibleRange();
        }
    }

    /**
     * Text pages show up to three rows starting at the selection. Other menus centre the selection
     * and then pull the window back from the end; for example, 5 items, 3 visible rows and
     * selection 4 give rows 2 to 4.
     */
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

    /**
     * Makes menu current and enters state 10. The parent link is recorded, except for carousels
     * and when going back to the current menu's own parent, so that back navigation never forms a
     * loop. Row counts, height and visible range are recomputed, and pending presses are cleared.
     */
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
            // A title takes the place of one row. For example, 3 rows with a title and a line
            // height of 12 give (3 - 1) * 14 - 2 = 26 pixels.
            this.menuHeight = (this.visibleRows - ((GameScreen3.currentMenu.title == null) ? 0 : 1)) * (TextRenderer.lineHeights[1] + 2) - 2;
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

    /**
     * Wraps text into lines at most 128 pixels wide and builds a text page (kind 2) from them.
     * parent is where back goes, and next is what confirm opens.
     */
    private static MenuItem newMenu(final String title, final String text, final MenuItem parent, final MenuItem next) {
        final MenuItem menuItem = new MenuItem(title, wrapText(text, 128, 1), 2);
        menuItem.parent = parent;
        menuItem.next = next;
        return menuItem;
    }

    public final void commandAction(final Command command, final Displayable displayable) {
    }

    /**
     * Reads record 1 of the settings store, in the order int launchCount, int audioChoice and
     * boolean vibrationOn; this must stay in step with saveSettings. The store is created if
     * absent, and then nothing is read. Failures keep the current values.
     */
    private static void loadSettings(final int unused) {
        try {
            final RecordStore store;
            if ((store = RecordStore.openRecordStore("SONIC", true)).getNumRecords() > 0) {
                final byte[] record = store.getRecord(1);
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                GameScreen3.launchCount = dataInputStream.readInt();
                GameScreen3.audioChoice = dataInputStream.readInt();
                GameScreen3.vibrationOn = dataInputStream.readBoolean();
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    /**
     * Writes the same three fields in the same order that loadSettings reads. Returns false if any
     * store or stream operation throws.
     */
    public static boolean saveSettings(final int unused) {
        try {
            final RecordStore store = RecordStore.openRecordStore("SONIC", true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(GameScreen3.launchCount);
            dataOutputStream.writeInt(GameScreen3.audioChoice);
            dataOutputStream.writeBoolean(GameScreen3.vibrationOn);
            final byte[] record = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            byteArrayOutputStream.close();
            // The first record added to a new store gets ID 1, the ID that loadSettings reads and
            // that later saves overwrite.
            if (store.getNumRecords() <= 0) {
                store.addRecord(record, 0, record.length);
            }
            else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * The resource starts with an int count followed by that many strings in DataInput's modified
     * UTF-8 form. A read failure leaves the entries not yet read as null.
     */
    private static void loadStrings(final String path) {
        try {
            final InputStream resourceAsStream = GameScreen3.instance.getClass().getResourceAsStream(path);
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            GameScreen3.strings = new String[dataInputStream.readInt()];
            for (int i = 0; i < GameScreen3.strings.length; ++i) {
                GameScreen3.strings[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
    }

    /**
     * Replaces only the first occurrence of token. If the token is absent, the text is returned
     * unchanged.
     */
    private static String replaceFirst(final String text, final String token, final String value) {
        String result = null;
        final int index;
        if ((index = text.indexOf(token)) != -1) {
            result = text.substring(0, index) + value + text.substring(index + token.length());
        }
        else {
            result = text;
        }
        return result;
    }

    /**
     * Splits text into trimmed lines that fit 128 pixels in text font 1, adding one word at a
     * time. A '|' forces a line break and is dropped. For example, "AB CD|EF" becomes "AB CD" and
     * "EF" when both fit.
     */
    private static String[] wrapText(final String text, final int width, final int font) {
        final Vector vector = new Vector();
        int lineStart = 0;
        final int length = text.length();
        String line = null;
        while (true) {
            int end = lineStart;
            // The position of the next forced break is found once per line; later breaks are found
            // when the following line starts.
            final int pipe = text.indexOf('|', end);
            while (true) {
                final int previousEnd = end;
                final String previousLine = line;
                end = nextBreak(text, end);
                if (pipe > -1 && pipe < end) {
                    end = pipe;
                }
                line = text.substring(lineStart, end).trim();
                // When a candidate is too wide, the line falls back to the words that fitted
                // before it.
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
                    // Steps past the '|' so that the next line does not start with it.
                    ++end;
                }
                else if (end < length) {
                    // The line still fits and text remains, so another word is tried.
                    continue;
                }
                vector.addElement(line);
                // Text remaining after the line means the outer loop starts a new line; otherwise
                // the collected lines are returned.
                lineStart = end;
                if (end < length) {
                    break;
                }
                final String[] lines = new String[vector.size()];
                vector.copyInto(lines);
                return lines;
            }
        }
    }

    /**
     * Returns the end of the next word starting at start. This is the index just past the next
     * space, so the space stays with the word, or the end of text. A wide character ends the word
     * before it, and a wide character at start is a word by itself.
     */
    private static int nextBreak(final String text, int start) {
        if (isWideChar(text.charAt(start))) {
            return start + 1;
        }
        int space;
        // skips a space at the very start of the text
        while ((space = text.indexOf(' ', start)) == 0) {
            ++start;
        }
        int length = space;
        if (length == -1) {
            length = text.length();
        }
        else {
            ++length;
        }
        for (int i = start + 1; i < length; ++i) {
            if (isWideChar(text.charAt(i))) {
                return i;
            }
        }
        return length;
    }

    /**
     * Characters in these three ranges are treated as wrap points of their own by nextBreak.
     */
    private static boolean isWideChar(final int c) {
        return (c >= 11904 && c < 44032) || (c >= 63744 && c < 64256) || (c >= 65280 && c < 65504);
    }

    /**
     * Returns the named application attribute with surrounding whitespace trimmed, or null when it
     * is not set.
     */
    private static String appProperty(final String key) {
        final String value;
        if ((value = GameScreen3.midlet.getAppProperty(key)) != null) {
            return value.trim();
        }
        return null;
    }

    /**
     * The remainder has a magnitude below bound, so the result is 0 to bound - 1; for example,
     * bound 4 gives 0 to 3.
     */
    public static int randomInt(final int bound) {
        return Math.abs(GameScreen3.random.nextInt() % bound);
    }

    /**
     * The bold form switches to GameScreen2.boldFont first. The plain form draws in whatever font
     * is already set.
     */
    private static void drawText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int color, final boolean bold) {
        if (bold) {
            graphics.setFont(GameScreen2.boldFont);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    private static void drawText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int color) {
        drawText(graphics, text, x, y, anchor, color, true);
    }

    /**
     * Always draws at y 174 in the standard outlined label colours, whatever y is passed.
     */
    private static void drawSoftLabel(final Graphics graphics, final int stringId, final int x, final int y, final int anchor) {
        drawOutlined(graphics, GameScreen3.strings[stringId], x, 174, anchor, -1118482, -15597228);
    }

    public static void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int anchor) {
        drawOutlined(graphics, text, x, y, anchor, -1118482, -15597228);
    }

    /**
     * Draws the text four times in the outline colour, offset one pixel left, right, up and down,
     * then once in the main colour on top.
     */
    private static void drawOutlined(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int color, final int outlineColor) {
        drawText(graphics, text, x - 1, y, anchor, outlineColor);
        drawText(graphics, text, x + 1, y, anchor, outlineColor);
        drawText(graphics, text, x, y - 1, anchor, outlineColor);
        drawText(graphics, text, x, y + 1, anchor, outlineColor);
        drawText(graphics, text, x, y, anchor, color);
    }

    /**
     * Sets font, draws the text centred at x 66 over two shadow copies offset by (2, 2) and (1,
     * 1), then restores the bold font.
     */
    public static void drawFontText(final Font font, final Graphics graphics, final String text, final int x, final int y, final int anchor, final int color, final int shadowColor) {
        graphics.setFont(font);
        drawText(graphics, text, 68, y + 2, Graphics.TOP | Graphics.HCENTER, shadowColor, false);
        drawText(graphics, text, 67, y + 1, Graphics.TOP | Graphics.HCENTER, -16777216, false);
        drawText(graphics, text, 66, y, Graphics.TOP | Graphics.HCENTER, color, false);
        graphics.setFont(GameScreen2.boldFont);
    }

    /**
     * Draws a three-layer drop shadow. For language index 4 while the quit confirmation is
     * showing, it uses the plain font and restores bold afterwards.
     */
    public static void drawShadowedText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int color, final int shadowColor) {
        if (GameScreen3.languageIndex == 4 && GameScreen3.currentMenu == GameScreen3.quitMenu) {
            graphics.setFont(GameScreen2.plainFont);
            drawText(graphics, text, x + 2, y + 2, anchor, shadowColor, false);
            drawText(graphics, text, x + 1, y + 1, anchor, -16777216, false);
            drawText(graphics, text, x, y, anchor, color, false);
            graphics.setFont(GameScreen2.boldFont);
        }
        else {
            drawText(graphics, text, x + 2, y + 2, anchor, shadowColor);
            drawText(graphics, text, x + 1, y + 1, anchor, -16777216);
            drawText(graphics, text, x, y, anchor, color);
        }
    }

    /**
     * Intersects the current clip with a 24 by 16 box whose top-left corner is at (x, y).
     */
    public static void clipTo(final Graphics graphics, final int x, final int y, final int width, final int height) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int left = Math.max(x, clipX);
        final int top = Math.max(y, clipY);
        graphics.setClip(left, top, Math.min(x + 24, clipX + clipWidth) - left, Math.min(y + 16, clipY + clipHeight) - top);
    }

    public static void clearKeys() {
        GameScreen3.pressedKeys = 0;
        GameScreen3.keyState = 0;
    }

    /**
     * True while any of the given actions is held, unlike consumeKey, which tests presses waiting
     * since the last consume.
     */
    public static boolean isHeld(final int actions) {
        return (GameScreen3.keyState & actions) != 0x0;
    }

    // a hit on any of the given action bits clears all pending presses
    public static boolean consumeKey(final int actions) {
        if ((GameScreen3.pressedKeys & actions) != 0x0) {
            GameScreen3.pressedKeys = 0;
            return true;
        }
        return false;
    }

    /**
     * Removes only the given bits and leaves other pending presses in place.
     */
    public static void clearPressed(final int actions) {
        GameScreen3.pressedKeys &= ~actions;
    }

    /**
     * Any pending press counts and is cleared.
     */
    private static boolean consumeAny() {
        if (GameScreen3.pressedKeys != 0) {
            GameScreen3.pressedKeys = 0;
            return true;
        }
        return false;
    }

    /**
     * With softKeyPos 2, key codes -1 and -4 are swapped before mapping, so the same action bits
     * come from the mirrored keys. The action is added to both the held and the pending masks, and
     * codes that fail to map are ignored.
     */
    @Override
    public final void keyPressed(int keyCode) {
        if (AppConfig.softKeyPos == 2) {
            if (keyCode == -1) {
                keyCode = -4;
            }
            else if (keyCode == -4) {
                keyCode = -1;
            }
        }
        try {
            final int action = GameScreen2.keyToAction(keyCode);
            GameScreen3.keyState |= action;
            GameScreen3.pressedKeys |= action;
        }
        catch (Exception ex) {}
    }

    /**
     * Applies the same key code swap as keyPressed, so a press and its release clear the same held
     * bit; the pending mask is left for the loop to consume.
     */
    @Override
    public final void keyReleased(int keyCode) {
        if (AppConfig.softKeyPos == 2) {
            if (keyCode == -1) {
                keyCode = -4;
            }
            else if (keyCode == -4) {
                keyCode = -1;
            }
        }
        try {
            final int action = GameScreen2.keyToAction(keyCode);
            GameScreen3.keyState &= ~action;
        }
        catch (Exception ex) {}
    }

    /**
     * serviceRepaints blocks until the paint has finished. This is why it follows a change to a
     * loading state just before long work on the loop thread.
     */
    public static void refreshScreen() {
        GameScreen3.instance.repaint();
        GameScreen3.instance.serviceRepaints();
    }

    // replaces the PNG "PLTE" chunk (length, type, data and CRC) with the given bytes
    public static byte[] spliceChunk(final byte[] png, final byte[] palette) {
        // Falls back to offset 37 when the chunk type is not found. The chunk start is four bytes
        // before the type, where the length field begins.
        int plteIndex = 37;
        for (int i = 0; i < png.length - 4; ++i) {
            if (png[i] == 80 && png[i + 1] == 76 && png[i + 2] == 84 && png[i + 3] == 69) {
                plteIndex = i;
                break;
            }
        }
        final int start = plteIndex - 4;
        // The big-endian length covers only the data, so 12 is added for the length, type and CRC
        // fields; for example, a 48-byte palette chunk removes 60 bytes.
        int chunkLength = (png[start] & 0xFF) << 24 | (png[start + 1] & 0xFF) << 16 | (png[start + 2] & 0xFF) << 8 | (png[start + 3] & 0xFF);
        chunkLength += 12;
        // palette must be a complete replacement chunk, including its own length, type and CRC,
        // because it is copied in as it stands.
        final byte[] result = new byte[png.length - chunkLength + palette.length];
        System.arraycopy(png, 0, result, 0, start);
        System.arraycopy(palette, 0, result, start, palette.length);
        System.arraycopy(png, start + chunkLength, result, start + palette.length, png.length - (start + chunkLength));
        return result;
    }

    /**
     * Single-frame table: one Sprite per animation id, or null if loading fails or any animation
     * has more than one frame.
     */
    public static Sprite[] loadSprite(final int spriteId, final int framesId, final int imageId, final int firstImageId, final int paletteId) {
        return (Sprite[])loadSpriteData(spriteId, framesId, imageId, firstImageId, paletteId, false);
    }

    /**
     * Table indexed by animation id and then frame, or null if loading fails.
     */
    public static Sprite[][] loadSpriteGrid(final int spriteId, final int framesId, final int imageId, final int firstImageId) {
        return (Sprite[][])loadSpriteData(spriteId, framesId, imageId, firstImageId, -1, true);
    }

    /**
     * Builds sprite tables from two packed resources. The header resource lists the pieces, and
     * the frames resource lists animations as pairs of piece index and transform. Any error,
     * including a bad index or an animation id left without an entry, is swallowed and null is
     * returned.
     */
    private static Object loadSpriteData(final int spriteId, final int framesId, final int imageId, final int firstImageId, final int paletteId, final boolean multipleFrames) {
        Object result = null;
        try {
            final byte[] header = ResourceLoader.readResource(spriteId);
            final byte[] frameData = ResourceLoader.readResource(framesId);
            int pos = 0;
            // Header layout: a piece count, signed maxX and maxY shared by all pieces, then six
            // bytes per piece: unsigned x, y, width and height, followed by signed offsetX and
            // offsetY.
            final int count = header[pos++] & 0xFF;
            final byte maxX = header[pos++];
            final byte maxY = header[pos++];
            final Sprite[] pieces = new Sprite[count];
            // With a sheet image each piece is cut from its rectangle.
            if (imageId != -1) {
                final Sprite sheet = new Sprite(imageId, paletteId, "unsplit image for SpriteID " + spriteId);
                int piece = 0;
                for (int j = 0; j < count; ++j) {
                    final int x = header[pos++] & 0xFF;
                    final int y = header[pos++] & 0xFF;
                    final int width = header[pos++] & 0xFF;
                    final int height = header[pos++] & 0xFF;
                    final byte offsetX = header[pos++];
                    final byte offsetY = header[pos++];
                    final Sprite part = new Sprite(sheet, x, y, width, height);
                    part.offsetX = offsetX;
                    part.offsetY = offsetY;
                    part.maxX = maxX;
                    part.maxY = maxY;
                    pieces[piece++] = part;
                }
            }
            else {
                // Without a sheet, each piece loads its own image, firstImageId + k, so the four
                // rectangle bytes are skipped.
                int piece = 0;
                for (int k = 0; k < count; ++k) {
                    pos += 4;
                    final byte offsetX = header[pos++];
                    final byte offsetY = header[pos++];
                    final Sprite part = new Sprite(firstImageId + k, paletteId, "split image " + k + " for SpriteID " + spriteId);
                    part.offsetX = offsetX;
                    part.offsetY = offsetY;
                    part.maxX = maxX;
                    part.maxY = maxY;
                    pieces[piece++] = part;
                }
            }
            int framePos = 0;
            int frameCount = 0;
            final byte animationCount;
            // Frames layout: an animation count, then for each animation its id, its frame count
            // and that many pairs of piece index and transform. Ids index the table directly, so
            // they must cover 0 to count - 1 without repeats.
            final byte[][] animations = new byte[animationCount = frameData[framePos++]][];
            for (int animation = 0; animation < animationCount; ++animation) {
                final byte animationId = frameData[framePos++];
                // In single-frame mode an animation with any other frame count aborts the load,
                // which leads to a null result.
                if ((frameCount = frameData[framePos++]) != 1 && !multipleFrames) {
                    throw new Exception("\"frameCount != 1 && !multipleFrames\" in Engine.loadSprite frames file (" + framesId + ")");
                }
                // Two bytes per frame; for example, 3 frames need 6 bytes.
                animations[animationId] = new byte[frameCount << 1];
                for (int frame = 0; frame < frameCount; ++frame) {
                    final byte pieceIndex = frameData[framePos++];
                    final byte transform = frameData[framePos++];
                    animations[animationId][frame << 1] = pieceIndex;
                    animations[animationId][(frame << 1) + 1] = transform;
                }
            }
            // Each table entry is a new Sprite built from a piece and its transform.
            if (multipleFrames) {
                final Sprite[][] grid = new Sprite[animationCount][];
                for (int animation = 0; animation < animationCount; ++animation) {
                    final int length = animations[animation].length >> 1;
                    grid[animation] = new Sprite[length];
                    int entry = 0;
                    for (int frame = 0; frame < length; ++frame) {
                        final byte pieceIndex = animations[animation][entry++];
                        final byte transform = animations[animation][entry++];
                        grid[animation][frame] = new Sprite(pieces[pieceIndex], transform);
                    }
                }
                result = grid;
            }
            else {
                final Sprite[] frames = new Sprite[animationCount];
                for (int animation = 0; animation < animationCount; ++animation) {
                    final byte pieceIndex = animations[animation][0];
                    final byte transform = animations[animation][1];
                    frames[animation] = new Sprite(pieces[pieceIndex], transform);
                }
                result = frames;
            }
        }
        catch (Exception ex) {}
        return result;
    }
}
