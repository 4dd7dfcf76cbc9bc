/*
 * Plays act 1 through four setbacks in order. A hit with no rings costs a life and restarts the
 * act, and a hit while holding rings scatters them instead. A forced time over costs a life, and a
 * last ringless hit leads to game over and the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HurtTest {

    /**
     * Holds UP from the given pixel x until the jump state 8 has started and ended; the caller
     * keeps RIGHT held.
     */
    private static void jumpAt(int x) throws InterruptedException {
        Harness.waitFor("run-up", () -> Harness.px("playerX") >= x);
        Harness.key(Harness.UP, true);
        Harness.waitFor("jump", () -> Harness.game("playerState") == 8);
        Harness.waitFor("landing", () -> Harness.game("playerState") != 8);
        Harness.key(Harness.UP, false);
    }

    private static void runIntoEnemyWithoutRings() throws InterruptedException {
        Harness.key(Harness.RIGHT, true);
        jumpAt(90);
        jumpAt(250);
        Harness.waitFor("hit", () -> Harness.game("playerState") == 11);
        Harness.key(Harness.RIGHT, false);
        assertEquals(0, Harness.game("rings"));
    }

    private static void waitForRestart() throws InterruptedException {
        // Each restart puts the player at pixel 64, 592 with no rings.
        Harness.waitFor("restart", () -> Harness.game("gameState") == 2 && Harness.px("playerX") == 64);
        assertEquals(592, Harness.px("playerY"));
        assertEquals(0, Harness.game("rings"));
    }

    @Test
    public void lifeLostThenRingsLostThenTimeOverThenGameOver() throws Exception {
        Harness.start();
        Harness.toMainMenu(false);
        Harness.startAct(0);

        runIntoEnemyWithoutRings();
        assertEquals(2, Harness.game("lives"));
        waitForRestart();

        Harness.key(Harness.RIGHT, true);
        // Running the same way now reaches hurt state 10 with rings in hand, which scatters them
        // and keeps the life.
        Harness.waitFor("hurt", () -> Harness.game("playerState") == 10);
        Harness.key(Harness.RIGHT, false);
        assertEquals(0, Harness.game("rings"));
        assertTrue(Harness.game("scatteredRingCount") > 0);
        assertEquals(2, Harness.game("lives"));
        assertEquals(2, Harness.game("gameState"));

        // 1199900 ms is 19:59.9, so the clock runs out within a few frames.
        Harness.set(GameScreen.class, "elapsedTime", 1199900L);
        Harness.waitFor("time over", () -> Harness.game("gameState") == 4);
        assertTrue((Boolean) Harness.get(GameScreen.class, "timeOver"));
        assertEquals(1, Harness.game("lives"));
        assertTrue(Harness.paintedTexts().contains(GameScreen3.strings[29]));
        Harness.press(Harness.FIRE);
        waitForRestart();
        assertFalse((Boolean) Harness.get(GameScreen.class, "timeOver"));
        assertTrue(Harness.gameLong("elapsedTime") < 5000);
        assertEquals(0, ((byte[]) Harness.get(GameScreen.class, "levelObjects"))[18]);

        runIntoEnemyWithoutRings();
        // The third life is now gone: play started with 3, and one each was lost to the two
        // ringless hits and the time over.
        assertEquals(0, Harness.game("lives"));
        Harness.waitFor("game over", () -> Harness.game("gameState") == 4);
        assertTrue(Harness.paintedTexts().contains(GameScreen3.strings[30]));
        Harness.press(Harness.FIRE);
        Harness.waitFor("main menu", () -> GameScreen3.state == 10 && Harness.game("gameState") == 0);
        assertEquals(-1, Harness.game("currentLevel"));
    }
}
