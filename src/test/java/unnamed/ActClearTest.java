/*
 * Holds RIGHT through zone 1 act 1 to the signpost and checks the tally's bonuses. It then checks
 * that FIRE adds them to the score as act 2 starts. Finally it clears act 2 and lets that tally
 * end by itself before zone 2 act 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActClearTest {

    @Test
    public void signpostTallyThenNextActAndNextZone() throws Exception {
        Harness.start();
        Harness.toMainMenu(true);
        Harness.startAct(0);
        assertEquals(0, Harness.game("currentLevel"));
        assertEquals(0, Harness.game("currentAct"));

        runToTally();
        int score = Harness.game("score");
        // 50000 is the bonus for less than 60000 ms of play.
        assertEquals(50000, Harness.game("timeBonus"));
        assertEquals(Harness.game("rings") * 100, Harness.game("ringBonus"));
        assertTrue(Harness.game("ringBonus") > 0);
        int bonus = Harness.game("timeBonus") + Harness.game("ringBonus");
        Harness.press(Harness.FIRE);
        assertNotEquals(5, Harness.game("gameState"));
        Harness.waitFor("zone 1 act 2", () -> Harness.game("currentAct") == 1 && Harness.game("gameState") == 2);
        assertEquals(0, Harness.game("currentLevel"));
        assertEquals(score + bonus, Harness.game("score"));
        assertEquals(0, Harness.game("rings"));

        runToTally();
        // No key is pressed here, so the tally must run for more than 2.5 s by itself.
        long start = System.currentTimeMillis();
        Harness.waitFor("tally end", () -> Harness.game("gameState") != 5);
        assertTrue(System.currentTimeMillis() - start > 2500);
        Harness.waitFor("zone 2 act 1", () -> Harness.game("gameState") == 2);
        assertEquals(1, Harness.game("currentLevel"));
        assertEquals(0, Harness.game("currentAct"));
    }

    /**
     * Player state 12 is reached during play (game state 2), and the tally state 5 follows.
     */
    private static void runToTally() throws InterruptedException {
        GameScreen3.instance.keyPressed(Harness.RIGHT);
        Harness.waitFor("signpost", () -> Harness.game("playerState") == 12);
        assertEquals(2, Harness.game("gameState"));
        Harness.waitFor("tally", () -> Harness.game("gameState") == 5);
        GameScreen3.instance.keyReleased(Harness.RIGHT);
    }
}
