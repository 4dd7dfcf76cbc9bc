package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HurtTest {

    private static int game(String name) {
        return Harness.game(name);
    }

    private static int px(String name) {
        return game(name) >> 7;
    }

    private static void key(int key, boolean down) {
        if (down) {
            GameScreen3.instance.keyPressed(key);
        } else {
            GameScreen3.instance.keyReleased(key);
        }
    }

    private static void jumpAt(int x) throws InterruptedException {
        Harness.waitFor("run-up", () -> px("playerX") >= x);
        key(Harness.UP, true);
        Harness.waitFor("jump", () -> game("frameCounter") == 8);
        Harness.waitFor("landing", () -> game("frameCounter") != 8);
        key(Harness.UP, false);
    }

    private static void runIntoEnemyWithoutRings() throws InterruptedException {
        key(Harness.RIGHT, true);
        jumpAt(90);
        jumpAt(250);
        Harness.waitFor("hit", () -> game("frameCounter") == 11);
        key(Harness.RIGHT, false);
        assertEquals(0, game("playerHeight"));
    }

    private static void waitForRestart() throws InterruptedException {
        Harness.waitFor("restart", () -> game("gameState") == 2 && px("playerX") == 64);
        assertEquals(592, px("playerY"));
        assertEquals(0, game("playerHeight"));
    }

    private static List<String> paintedTexts() {
        List<String> texts = new ArrayList<>();
        GameScreen.paint(new Graphics() {
            @Override
            public void drawString(String text, int x, int y, int anchor) {
                texts.add(text);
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
        });
        return texts;
    }

    @Test
    public void lifeLostThenRingsLostThenTimeOverThenGameOver() throws Exception {
        Harness.start();
        Harness.toMainMenu(false);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        Harness.waitFor("play", () -> game("gameState") == 2);

        runIntoEnemyWithoutRings();
        assertEquals(2, game("playerWidth"));
        waitForRestart();

        key(Harness.RIGHT, true);
        Harness.waitFor("hurt", () -> game("frameCounter") == 10);
        key(Harness.RIGHT, false);
        assertEquals(0, game("playerHeight"));
        assertTrue(game("collectedRings") > 0);
        assertEquals(2, game("playerWidth"));
        assertEquals(2, game("gameState"));

        Harness.set(GameScreen.class, "elapsedTime", 1199900L);
        Harness.waitFor("time over", () -> game("gameState") == 4);
        assertTrue((Boolean) Harness.get(GameScreen.class, "timeFrozen"));
        assertEquals(1, game("playerWidth"));
        assertTrue(paintedTexts().contains(GameScreen3.strings[29]));
        Harness.press(Harness.FIRE);
        waitForRestart();
        assertFalse((Boolean) Harness.get(GameScreen.class, "timeFrozen"));
        assertTrue((Long) Harness.get(GameScreen.class, "elapsedTime") < 5000);
        assertEquals(0, ((byte[]) Harness.get(GameScreen.class, "levelData3"))[18]);

        runIntoEnemyWithoutRings();
        assertEquals(0, game("playerWidth"));
        Harness.waitFor("game over", () -> game("gameState") == 4);
        assertTrue(paintedTexts().contains(GameScreen3.strings[30]));
        Harness.press(Harness.FIRE);
        Harness.waitFor("main menu", () -> GameScreen3.state == 10 && game("gameState") == 0);
        assertEquals(-1, game("currentLevel"));
    }
}
