package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import TALVORIA.TALVORIA_2;

public class HideShowTest {

    @Test
    public void hiddenGameWaitsForAKeyAndTheClockSkipsThePause() throws Exception {
        Harness.start();
        Harness.toMainMenu(true);
        startAct(0);
        Harness.hold(Harness.RIGHT, 10);
        Harness.waitFor("standing", () -> Harness.game("frameCounter") < 5);
        int x = Harness.game("playerX");
        long levelStart = game("levelStartTime");
        long elapsed = game("elapsedTime");

        long hiddenAt = System.currentTimeMillis();
        GameScreen3.instance.hideNotify();
        Harness.waitFor("paused screen", () -> GameScreen3.state == 4);
        Thread.sleep(1500);
        GameScreen3.instance.showNotify();
        Harness.frames(5);
        assertEquals(4, GameScreen3.state);
        Harness.press(Harness.FIRE);
        assertEquals(100, GameScreen3.state);
        long hidden = System.currentTimeMillis() - hiddenAt;
        assertEquals(x, Harness.game("playerX"));
        assertTrue(game("levelStartTime") - levelStart >= 1500);
        assertTrue(game("levelStartTime") - levelStart <= hidden);
        assertTrue(game("elapsedTime") - elapsed < 1000);

        Method pauseApp = TALVORIA_2.class.getDeclaredMethod("pauseApp");
        pauseApp.setAccessible(true);
        pauseApp.invoke(TALVORIA_2.instance);
        Harness.waitFor("paused screen", () -> GameScreen3.state == 4);
        Harness.frames(5);
        assertEquals(4, GameScreen3.state);
        Harness.press(Harness.FIRE);
        assertEquals(100, GameScreen3.state);
        assertEquals(x, Harness.game("playerX"));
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
