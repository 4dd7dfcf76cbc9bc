package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class ActPanelTest {

    private static int game(String name) {
        return Harness.game(name);
    }

    private static List<String> paintedTexts() {
        List<String> texts = new ArrayList<>();
        GameScreen3.instance.paint(new Graphics() {
            @Override
            public void drawString(String text, int x, int y, int anchor) {
                texts.add(text);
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
    public void eachEntryLoadsItsActAndShowsItsTitleCard() throws Exception {
        int[][] acts = {{0, 0, 8, 5}, {0, 1, 8, 7}, {1, 0, 8, 3}, {1, 1, 8, 7}, {1, 2, 8, 3}, {2, 0, 6, 3}};
        int[][] starts = (int[][]) Harness.get(GameScreen.class, "startPositions");
        Harness.start();
        Harness.toMainMenu(false);
        for (int entry = 0; entry < acts.length; entry++) {
            int[] act = acts[entry];
            Harness.press(Harness.FIRE);
            MenuItem panel = (MenuItem) Harness.get(GameScreen3.class, "currentMenu");
            assertEquals(3, panel.type);
            for (int i = 0; i < 12 && panel.selected != entry; i++) {
                Harness.press(Harness.RIGHT);
            }
            assertEquals(entry, panel.selected);
            Harness.press(Harness.FIRE);
            Harness.waitFor("title card", () -> GameScreen3.state == 100 && game("gameState") == 6);
            assertEquals(act[0], game("currentLevel"));
            assertEquals(act[1], game("currentAct"));
            assertEquals(act[2], game("mapWidth"));
            assertEquals(act[3], game("mapHeight"));
            assertEquals(starts[act[0]][act[1] * 2] << 11, game("playerX"));
            assertEquals(starts[act[0]][act[1] * 2 + 1] << 11, game("playerY"));
            List<String> texts = paintedTexts();
            assertTrue(texts.contains(GameScreen3.strings[31 + act[0]]));
            assertEquals(act[0] != 2, texts.contains(GameScreen3.strings[35] + " " + (act[1] + 1)));

            Harness.waitFor("play", () -> game("gameState") == 2);
            Harness.press(Harness.SOFT_RIGHT);
            Harness.press(Harness.UP);
            Harness.press(Harness.FIRE);
            Harness.press(Harness.DOWN);
            Harness.press(Harness.FIRE);
            Harness.waitFor("main menu", () -> GameScreen3.state == 10 && game("currentLevel") == -1);
        }
    }
}
