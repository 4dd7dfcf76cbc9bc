package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Starts TALVORIA_2 in MicroEmulator without a window and plays it with key presses. One game per JVM. */
final class Harness {

    /**
     * Number-pad key codes are the digit characters. The soft keys use negative codes.
     */
    static final int UP = '2', LEFT = '4', RIGHT = '6', DOWN = '8', FIRE = '5', SOFT_LEFT = -1, SOFT_RIGHT = -4;

    private Harness() {
    }

    /** Starts the MIDlet with TALVORIA.jad plus the given JAD lines, and waits for the language menu. */
    static void start(String... jadLines) throws Exception {
        // The temporary JAD is TALVORIA.jad followed by the extra lines. That file must end in a
        // newline, or the first extra line joins its last line.
        File jad = File.createTempFile("talvoria", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            out.write(new String(java.nio.file.Files.readAllBytes(new File("TALVORIA.jad").toPath()), "UTF-8"));
            for (String line : jadLines) {
                out.write(line + "\n");
            }
        }
        // Loads the MIDlet with the system class loader, so the static fields read here are the
        // running game's own.
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad.getPath(), "TALVORIA.TALVORIA_2"});
        waitFor("language menu", () -> GameScreen3.state == 1);
    }

    /** Chooses English, answers the audio question and waits for the main menu. */
    static void toMainMenu(boolean audio) throws Exception {
        press(FIRE);
        waitFor("audio question", () -> GameScreen3.state == 50);
        press(audio ? FIRE : SOFT_RIGHT);
        waitFor("main menu", () -> GameScreen3.state == 10);
    }

    /** From the main menu, opens the zone/act panel and moves its cursor the short way round to the given entry. */
    static void openActPanel(int entry) throws InterruptedException {
        press(FIRE);
        MenuItem panel = menu();
        assertEquals(3, panel.type);
        int count = panel.count();
        // Picks the shorter way round. With 6 entries and the cursor at 0, entry 5 gives floorMod
        // 5 > 3, so LEFT, one press; entry 3 gives 3 <= 3, so RIGHT.
        int direction = Math.floorMod(entry - panel.selected, count) <= count / 2 ? RIGHT : LEFT;
        // At most count presses, so a cursor that does not move fails the assert instead of
        // looping.
        for (int i = 0; i < count && panel.selected != entry; i++) {
            press(direction);
        }
        assertEquals(entry, panel.selected);
    }

    /** From the main menu, starts the given zone/act panel entry and waits until the act is played. */
    static void startAct(int entry) throws InterruptedException {
        openActPanel(entry);
        // FIRE repeats until the screen leaves the main menu state 10.
        while (GameScreen3.state == 10) {
            press(FIRE);
        }
        waitFor("play", () -> GameScreen3.state == 100 && game("gameState") == 2);
    }

    static void key(int key, boolean down) {
        if (down) {
            GameScreen3.instance.keyPressed(key);
        } else {
            GameScreen3.instance.keyReleased(key);
        }
    }

    /**
     * Each edge lasts two game frames, so a key state read once per frame sees both the press and
     * the release.
     */
    static void press(int key) throws InterruptedException {
        GameScreen3.instance.keyPressed(key);
        frames(2);
        GameScreen3.instance.keyReleased(key);
        frames(2);
    }

    static void hold(int key, int frames) throws InterruptedException {
        GameScreen3.instance.keyPressed(key);
        frames(frames);
        GameScreen3.instance.keyReleased(key);
    }

    static void frames(int count) throws InterruptedException {
        // Allows 200 ms per frame plus 2 s. If frames stop, for example after the game ends, it
        // returns at the deadline without failing.
        int end = GameScreen3.frameCount + count;
        long deadline = System.currentTimeMillis() + 200L * count + 2000;
        while (GameScreen3.frameCount < end && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        Thread.sleep(20);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Allows 20 s per condition. A timeout fails with the label and the current screen state.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what + " (state " + GameScreen3.state + ")");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Reads static fields only: the receiver is null.
     */
    static Object get(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static int game(String name) {
        // Any numeric field is narrowed to int. Use gameLong for clock values.
        return ((Number) get(GameScreen.class, name)).intValue();
    }

    static long gameLong(String name) {
        return ((Number) get(GameScreen.class, name)).longValue();
    }

    /** A GameScreen position in pixels. */
    static int px(String name) {
        return game(name) >> 7;
    }

    static MenuItem menu() {
        return (MenuItem) get(GameScreen3.class, "currentMenu");
    }

    static String selected() {
        MenuItem menu = menu();
        return menu.items[menu.selected];
    }

    /** The strings that the game screen draws in one paint. */
    static List<String> paintedTexts() {
        List<String> texts = new ArrayList<>();
        // Calls paint directly on the calling thread, with a Graphics that records strings only.
        GameScreen.paint(new SilentGraphics() {
            @Override
            public void drawString(String text, int x, int y, int anchor) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** A Graphics that draws nothing; MicroEmulator's own base class prints a stack trace for each of these calls. */
    static class SilentGraphics extends Graphics {

        @Override
        public void drawString(String text, int x, int y, int anchor) {
        }

        @Override
        public void drawImage(Image image, int x, int y, int anchor) {
        }

        @Override
        public void setClip(int x, int y, int width, int height) {
        }

        @Override
        public void setColor(int color) {
        }

        @Override
        public void fillRect(int x, int y, int width, int height) {
        }

        @Override
        public void setFont(Font font) {
        }
    }
}
