package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest {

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

    private static void walkUntilBlocked(int side) throws InterruptedException {
        key(side, true);
        int last;
        do {
            last = game("playerX");
            Harness.frames(2);
        } while (game("playerX") != last);
        key(side, false);
    }

    private static int hop(int side) throws InterruptedException {
        key(Harness.UP, true);
        Harness.waitFor("falling", () -> game("frameCounter") == 8 && game("playerSpeedY") >= 0);
        int top = px("playerY");
        key(side, true);
        Harness.waitFor("landing", () -> game("frameCounter") != 8);
        key(side, false);
        key(Harness.UP, false);
        return top;
    }

    private static String hud() throws Exception {
        Field field = Sprite.class.getDeclaredField("image");
        field.setAccessible(true);
        List<Object> digits = new ArrayList<>();
        for (Sprite digit : (Sprite[]) Harness.get(GameScreen.class, "numbersSprite")) {
            digits.add(field.get(digit));
        }
        TreeMap<Integer, Character> cells = new TreeMap<>();
        GameScreen.paint(new Graphics() {
            @Override
            public void drawImage(Image image, int x, int y, int anchor) {
                if (digits.contains(image)) {
                    cells.put(y * 1000 + x, "0123456789:".charAt(digits.indexOf(image)));
                }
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
        });
        StringBuilder text = new StringBuilder();
        int last = 0;
        for (int cell : cells.keySet()) {
            text.append(cell - last == 6 ? "" : " ").append(cells.get(cell));
            last = cell;
        }
        return text.toString().trim();
    }

    @Test
    public void walkJumpMonitorSpringRingsEnemyAndHud() throws Exception {
        Harness.start();
        Harness.toMainMenu(false);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        Harness.waitFor("play", () -> game("gameState") == 2);

        walkUntilBlocked(Harness.LEFT);
        assertEquals(57, px("playerX"));
        byte[] objects = (byte[]) Harness.get(GameScreen.class, "levelData3");
        assertTrue(hop(Harness.LEFT) < 560);
        assertTrue(objects[13] != 0);
        assertEquals(10, game("playerHeight"));
        assertTrue(game("frameCounter") < 7);
        assertEquals(592, px("playerY"));

        walkUntilBlocked(Harness.RIGHT);
        hop(Harness.RIGHT);
        assertEquals(9, game("frameCounter"));
        Harness.waitFor("spring apex", () -> game("frameCounter") == 7);
        assertTrue(px("playerY") < 500);
        Harness.waitFor("landing", () -> game("frameCounter") < 7);
        assertEquals(592, px("playerY"));

        key(Harness.RIGHT, true);
        Harness.waitFor("second ring row", () -> px("playerX") >= 360);
        assertTrue(game("playerHeight") >= 13);
        key(Harness.UP, true);
        Harness.waitFor("enemy stomped", () -> game("playerDirection") > 0);
        key(Harness.RIGHT, false);
        key(Harness.UP, false);

        GameScreen3.paused = true;
        Thread.sleep(200);
        long time = (Long) Harness.get(GameScreen.class, "elapsedTime");
        assertTrue(time > 0);
        assertEquals(game("playerHeight") + " " + GameScreen.formatTime((int) time) + " 3 100", hud());
        GameScreen3.paused = false;
    }
}
