/*
 * Hides the running game, and later calls pauseApp, and checks that each shows the pause screen
 * (state 4), which stays until FIRE. It also checks that the player has not moved and that the
 * hidden time goes into levelStartTime instead of the act clock.
 */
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
        Harness.startAct(0);
        // Runs briefly, then waits for the player to stand so that playerX holds still.
        Harness.hold(Harness.RIGHT, 10);
        Harness.waitFor("standing", () -> Harness.game("playerState") < 5);
        int x = Harness.game("playerX");
        long levelStart = Harness.gameLong("levelStartTime");
        long elapsed = Harness.gameLong("elapsedTime");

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
        // levelStartTime moves by at least the 1.5 s sleep but no more than the measured hidden
        // span.
        assertTrue(Harness.gameLong("levelStartTime") - levelStart >= 1500);
        assertTrue(Harness.gameLong("levelStartTime") - levelStart <= hidden);
        assertTrue(Harness.gameLong("elapsedTime") - elapsed < 1000);

        // Called through reflection with setAccessible, because pauseApp need not be public.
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
}
