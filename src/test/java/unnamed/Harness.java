package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts TALVORIA_2 in MicroEmulator without a window and plays it with key presses. One game per JVM. */
final class Harness {

    static final int UP = '2', LEFT = '4', RIGHT = '6', DOWN = '8', FIRE = '5', SOFT_LEFT = -1, SOFT_RIGHT = -4;

    private Harness() {
    }

    /** Starts the MIDlet with TALVORIA.jad plus the given JAD lines, and waits for the language menu. */
    static void start(String... jadLines) throws Exception {
        File jad = File.createTempFile("talvoria", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            out.write(new String(java.nio.file.Files.readAllBytes(new File("TALVORIA.jad").toPath()), "UTF-8"));
            for (String line : jadLines) {
                out.write(line + "\n");
            }
        }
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
        int end = GameScreen3.frameCount + count;
        long deadline = System.currentTimeMillis() + 200L * count + 2000;
        while (GameScreen3.frameCount < end && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        Thread.sleep(20);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what + " (state " + GameScreen3.state + ")");
            }
            Thread.sleep(10);
        }
    }

    static Object get(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static int game(String name) {
        return ((Number) get(GameScreen.class, name)).intValue();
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
}
