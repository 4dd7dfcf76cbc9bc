/*
 * Plays the start of act one with simulated keys and checks the results end to end: walking into a
 * wall, hopping onto an object, a spring launch, ring rows, stomping an enemy and the HUD as
 * drawn. walkUntilBlocked and hop hold keys and poll game fields. hud rebuilds the HUD text by
 * painting into a Graphics that records where each digit sprite is drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest {

    /**
     * Holds the key and samples playerX every two frames. The loop stops once two samples match,
     * meaning the player no longer moves, and then the key is released.
     */
    private static void walkUntilBlocked(int side) throws InterruptedException {
        Harness.key(side, true);
        int last;
        do {
            last = Harness.game("playerX");
            Harness.frames(2);
        } while (Harness.game("playerX") != last);
        Harness.key(side, false);
    }

    /**
     * Holds UP until the jump is falling (state 8 and playerSpeedY not negative) and records that
     * y as the top, in pixels. It then holds the side key until the state leaves 8 and returns the
     * top so callers can check the jump height.
     */
    private static int hop(int side) throws InterruptedException {
        Harness.key(Harness.UP, true);
        Harness.waitFor("falling", () -> Harness.game("playerState") == 8 && Harness.game("playerSpeedY") >= 0);
        int top = Harness.px("playerY");
        Harness.key(side, true);
        Harness.waitFor("landing", () -> Harness.game("playerState") != 8);
        Harness.key(side, false);
        Harness.key(Harness.UP, false);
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
        GameScreen.paint(new Harness.SilentGraphics() {
            @Override
            public void drawImage(Image image, int x, int y, int anchor) {
                if (digits.contains(image)) {
                    // Each digit sprite's image maps to the character at its index in
                    // "0123456789:". Cells are keyed by y * 1000 + x, so the TreeMap sorts by row
                    // and then by column.
                    cells.put(y * 1000 + x, "0123456789:".charAt(digits.indexOf(image)));
                }
            }
        });
        StringBuilder text = new StringBuilder();
        int last = 0;
        for (int cell : cells.keySet()) {
            // Keys exactly 6 apart are neighbouring digits of one number, and any other gap starts
            // a new field. For example, keys 5010, 5016 and 5040 give "12" followed by a space and
            // the third character. The first cell normally gets a space because last starts at 0,
            // and trim removes it.
            text.append(cell - last == 6 ? "" : " ").append(cells.get(cell));
            last = cell;
        }
        return text.toString().trim();
    }

    @Test
    public void walkJumpMonitorSpringRingsEnemyAndHud() throws Exception {
        Harness.start();
        Harness.toMainMenu(false);
        Harness.startAct(0);

        walkUntilBlocked(Harness.LEFT);
        // The left wall stops the player at x 57. Hopping left from there must peak above y 560.
        // After landing, levelObjects[13] is non-zero, rings read 10 and the player stands at y
        // 592.
        assertEquals(57, Harness.px("playerX"));
        byte[] objects = (byte[]) Harness.get(GameScreen.class, "levelObjects");
        assertTrue(hop(Harness.LEFT) < 560);
        assertTrue(objects[13] != 0);
        assertEquals(10, Harness.game("rings"));
        assertTrue(Harness.game("playerState") < 7);
        assertEquals(592, Harness.px("playerY"));

        walkUntilBlocked(Harness.RIGHT);
        hop(Harness.RIGHT);
        // Hopping right from where the player was blocked ends in state 9. The player then rises
        // above y 500 before landing back at 592.
        assertEquals(9, Harness.game("playerState"));
        Harness.waitFor("spring apex", () -> Harness.game("playerState") == 7);
        assertTrue(Harness.px("playerY") < 500);
        Harness.waitFor("landing", () -> Harness.game("playerState") < 7);
        assertEquals(592, Harness.px("playerY"));

        Harness.key(Harness.RIGHT, true);
        // Running right to x 360 collects at least 13 rings in total. Holding UP then jumps until
        // the score rises above 0.
        Harness.waitFor("second ring row", () -> Harness.px("playerX") >= 360);
        assertTrue(Harness.game("rings") >= 13);
        Harness.key(Harness.UP, true);
        Harness.waitFor("enemy stomped", () -> Harness.game("score") > 0);
        Harness.key(Harness.RIGHT, false);
        Harness.key(Harness.UP, false);

        GameScreen3.paused = true;
        Thread.sleep(200);
        long time = Harness.gameLong("elapsedTime");
        assertTrue(time > 0);
        // The HUD must read the ring count, the elapsed time in GameScreen.formatTime form, then 3
        // and 100, separated by single spaces.
        assertEquals(Harness.game("rings") + " " + GameScreen.formatTime((int) time) + " 3 100", hud());
        GameScreen3.paused = false;
    }
}
