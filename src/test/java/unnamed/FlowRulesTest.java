/*
 * Runs in name order. First it checks Board's frame stepping on its own, with no game started.
 * Then it starts the last act and checks the tally's time bonus for sample elapsed times, after
 * which the act ends in the ending screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowRulesTest {

    @Test
    public void boardStepsFramesWithDelayLoopsAndKeepsARunningSet() {
        int slot = Board.newSlot();
        Sprite[] run = new Sprite[3];
        Board.placeSprites(slot, run, 2);
        int[] frames = new int[7];
        for (int i = 0; i < frames.length; i++) {
            Board.animate(slot);
            frames[i] = Board.currentFrames[slot];
        }
        assertArrayEquals(new int[] {0, 1, 1, 2, 2, 0, 0}, frames);
        // Same array, so there is no restart: the slot keeps delay 2 and its timer of 1, and the
        // next animate steps from frame 0 to 1.
        Board.setAnimation(slot, run, 5);
        Board.animate(slot);
        assertEquals(1, Board.currentFrames[slot]);
        // A new array restarts at frame 0 with delay 1 over two frames, so two steps come back to
        // 0.
        Board.setAnimation(slot, new Sprite[2], 1);
        assertEquals(0, Board.currentFrames[slot]);
        Board.animate(slot);
        Board.animate(slot);
        assertEquals(0, Board.currentFrames[slot]);

        int reserved = Board.newSlot();
        Board.reserve(reserved, 2);
        Board.animate(reserved);
        assertEquals(1, Board.currentFrames[reserved]);
        Board.animate(reserved);
        assertEquals(0, Board.currentFrames[reserved]);
    }

    @Test
    public void timeBonusTableThenLastActTallyEndsTheGame() throws Exception {
        Harness.start();
        Harness.toMainMenu(true);
        Harness.startAct(5);
        // One tile past the map's right edge in playerX units; the extra 256 is two pixels.
        int edge = Harness.game("mapWidthTiles") + 1 << 11;
        int[][] table = {{0, 50000}, {59999, 50000}, {60000, 10000}, {84999, 10000}, {85000, 5000}, {89999, 5000},
            {90000, 4000}, {120000, 3000}, {180000, 2000}, {239999, 2000}, {240000, 1000}, {1199000, 1000}};
        for (int[] row : table) {
            // -1 marks the bonus as not yet set; each frame re-forces the signpost state until the
            // tally fills it in.
            Harness.set(GameScreen.class, "timeBonus", -1);
            Harness.set(GameScreen.class, "elapsedTime", (long) row[0]);
            do {
                Harness.set(GameScreen.class, "playerX", edge + 256);
                Harness.set(GameScreen.class, "playerSpeed", 0);
                Harness.set(GameScreen.class, "playerState", 12);
                Harness.set(GameScreen.class, "gameState", 2);
                Harness.frames(1);
            } while (Harness.game("timeBonus") == -1);
            assertEquals(5, Harness.game("gameState"));
            assertEquals("bonus after " + row[0] + " ms", row[1], Harness.game("timeBonus"));
        }
        Harness.press(Harness.FIRE);
        Harness.waitFor("ending", () -> GameScreen3.state == 150);
    }
}
