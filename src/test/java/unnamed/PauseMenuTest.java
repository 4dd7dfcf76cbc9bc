/*
 * Plays into the first act, then works through the pause menu: resume, the options submenu and
 * back, the quit confirmation cancelled, and finally quitting to the main menu. Along the way it
 * checks that time spent paused moves levelStartTime forward instead of adding to elapsedTime, and
 * that quitting releases the level.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {

    @Test
    public void pauseMenuResumeOptionsAndQuit() throws Exception {
        Harness.start();
        Harness.toMainMenu(true);
        Harness.startAct(0);
        Harness.hold(Harness.RIGHT, 10);
        // Waits until playerState is below 5 before taking the time readings.
        Harness.waitFor("standing", () -> Harness.game("playerState") < 5);

        long levelStart = Harness.gameLong("levelStartTime");
        long elapsed = Harness.gameLong("elapsedTime");
        Harness.press(Harness.SOFT_RIGHT);
        assertSame(menu("pauseMenu"), Harness.menu());
        assertEquals(10, GameScreen3.state);
        assertArrayEquals(new String[] {GameScreen3.strings[23], GameScreen3.strings[7], GameScreen3.strings[24]}, menu("pauseMenu").items);
        long pausedAt = System.currentTimeMillis();
        Thread.sleep(1500);
        Harness.press(Harness.FIRE);
        assertEquals(100, GameScreen3.state);
        long paused = System.currentTimeMillis() - pausedAt;
        // levelStartTime must move by at least the 1500 ms slept and at most the measured pause
        // plus 300 ms. For a 1520 ms pause, the shift must lie between 1500 and 1820. elapsedTime
        // growing by less than 1000 ms shows the pause was not counted.
        assertTrue(Harness.gameLong("levelStartTime") - levelStart >= 1500);
        assertTrue(Harness.gameLong("levelStartTime") - levelStart <= paused + 300);
        assertTrue(Harness.gameLong("elapsedTime") - elapsed < 1000);

        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertSame(menu("pauseOptionsMenu"), Harness.menu());
        // SOFT_RIGHT in the options submenu goes back one level, to the pause menu.
        Harness.press(Harness.SOFT_RIGHT);
        assertSame(menu("pauseMenu"), Harness.menu());

        Harness.press(Harness.DOWN);
        assertEquals(GameScreen3.strings[24], Harness.selected());
        Harness.press(Harness.FIRE);
        assertSame(menu("quitMenu"), Harness.menu());
        assertEquals(GameScreen3.strings[39], menu("quitMenu").title);
        // The quit menu opens with strings[18] selected, and FIRE on that choice returns to the
        // pause menu without quitting.
        assertEquals(GameScreen3.strings[18], Harness.selected());
        Harness.press(Harness.FIRE);
        assertSame(menu("pauseMenu"), Harness.menu());

        Harness.press(Harness.FIRE);
        Harness.press(Harness.DOWN);
        assertEquals(GameScreen3.strings[17], Harness.selected());
        // Confirming with strings[17] ends the level. The main menu shows, levelObjects is null
        // and currentLevel is -1.
        Harness.press(Harness.FIRE);
        assertSame(menu("mainMenu"), Harness.menu());
        assertEquals(10, GameScreen3.state);
        assertNull(Harness.get(GameScreen.class, "levelObjects"));
        assertEquals(-1, Harness.game("currentLevel"));
    }

    private static MenuItem menu(String name) {
        return (MenuItem) Harness.get(GameScreen3.class, name);
    }
}
