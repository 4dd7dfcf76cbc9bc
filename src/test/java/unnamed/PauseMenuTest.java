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
        startAct(0);
        Harness.hold(Harness.RIGHT, 10);
        Harness.waitFor("standing", () -> Harness.game("frameCounter") < 5);

        long levelStart = game("levelStartTime");
        long elapsed = game("elapsedTime");
        Harness.press(Harness.SOFT_RIGHT);
        assertSame(menu("pauseMenu"), menu("currentMenu"));
        assertEquals(10, GameScreen3.state);
        assertArrayEquals(new String[] {GameScreen3.strings[23], GameScreen3.strings[7], GameScreen3.strings[24]}, menu("pauseMenu").items);
        long pausedAt = System.currentTimeMillis();
        Thread.sleep(1500);
        Harness.press(Harness.FIRE);
        assertEquals(100, GameScreen3.state);
        long paused = System.currentTimeMillis() - pausedAt;
        assertTrue(game("levelStartTime") - levelStart >= 1500);
        assertTrue(game("levelStartTime") - levelStart <= paused + 300);
        assertTrue(game("elapsedTime") - elapsed < 1000);

        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertSame(menu("soundMenu"), menu("currentMenu"));
        Harness.press(Harness.SOFT_RIGHT);
        assertSame(menu("pauseMenu"), menu("currentMenu"));

        Harness.press(Harness.DOWN);
        assertEquals(GameScreen3.strings[24], selected());
        Harness.press(Harness.FIRE);
        assertSame(menu("retryMenu"), menu("currentMenu"));
        assertEquals(GameScreen3.strings[39], menu("retryMenu").title);
        assertEquals(GameScreen3.strings[18], selected());
        Harness.press(Harness.FIRE);
        assertSame(menu("pauseMenu"), menu("currentMenu"));

        Harness.press(Harness.FIRE);
        Harness.press(Harness.DOWN);
        assertEquals(GameScreen3.strings[17], selected());
        Harness.press(Harness.FIRE);
        assertSame(menu("mainMenu"), menu("currentMenu"));
        assertEquals(10, GameScreen3.state);
        assertNull(Harness.get(GameScreen.class, "levelData3"));
        assertEquals(-1, Harness.game("currentLevel"));
    }

    private static String selected() {
        MenuItem menu = menu("currentMenu");
        return menu.items[menu.selected];
    }

    private static MenuItem menu(String name) {
        return (MenuItem) Harness.get(GameScreen3.class, name);
    }

    private static long game(String name) {
        return ((Number) Harness.get(GameScreen.class, name)).longValue();
    }

    private static void startAct(int entry) throws InterruptedException {
        Harness.press(Harness.FIRE);
        MenuItem panel = (MenuItem) Harness.get(GameScreen3.class, "currentMenu");
        while (panel.selected != entry) {
            Harness.press(Harness.LEFT);
        }
        while (GameScreen3.state == 10) {
            Harness.press(Harness.FIRE);
        }
        Harness.waitFor("play", () -> GameScreen3.state == 100 && Harness.game("gameState") == 2);
    }
}
