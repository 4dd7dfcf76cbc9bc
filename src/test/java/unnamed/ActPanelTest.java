/*
 * Starts each of the six zone/act panel entries in turn and checks the loaded act, map size, start
 * position and title card texts. It then uses the pause keys to return to the main menu for the
 * next entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ActPanelTest {

    @Test
    public void eachEntryLoadsItsActAndShowsItsTitleCard() throws Exception {
        // Each row is level, act, mapWidth and mapHeight for the panel entry with the same index.
        int[][] acts = {{0, 0, 8, 5}, {0, 1, 8, 7}, {1, 0, 8, 3}, {1, 1, 8, 7}, {1, 2, 8, 3}, {2, 0, 6, 3}};
        int[][] starts = (int[][]) Harness.get(GameScreen.class, "startPositions");
        Harness.start();
        Harness.toMainMenu(false);
        for (int entry = 0; entry < acts.length; entry++) {
            int[] act = acts[entry];
            Harness.openActPanel(entry);
            Harness.press(Harness.FIRE);
            Harness.waitFor("title card", () -> GameScreen3.state == 100 && Harness.game("gameState") == 6);
            assertEquals(act[0], Harness.game("currentLevel"));
            assertEquals(act[1], Harness.game("currentAct"));
            assertEquals(act[2], Harness.game("mapWidth"));
            assertEquals(act[3], Harness.game("mapHeight"));
            // startPositions holds an x, y pair per act; << 11 is 16 times the >> 7 pixel scale of
            // Harness.px.
            assertEquals(starts[act[0]][act[1] * 2] << 11, Harness.game("playerX"));
            assertEquals(starts[act[0]][act[1] * 2 + 1] << 11, Harness.game("playerY"));
            List<String> texts = Harness.paintedTexts();
            assertTrue(texts.contains(GameScreen3.strings[31 + act[0]]));
            // Level 2 shows only its zone title; the others also show string 35 followed by the
            // 1-based act number.
            assertEquals(act[0] != 2, texts.contains(GameScreen3.strings[35] + " " + (act[1] + 1)));

            Harness.waitFor("play", () -> Harness.game("gameState") == 2);
            Harness.press(Harness.SOFT_RIGHT);
            Harness.press(Harness.UP);
            Harness.press(Harness.FIRE);
            Harness.press(Harness.DOWN);
            Harness.press(Harness.FIRE);
            Harness.waitFor("main menu", () -> GameScreen3.state == 10 && Harness.game("currentLevel") == -1);
        }
    }
}
