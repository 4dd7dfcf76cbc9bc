/*
 * Walks through start-up: strings stay null until FIRE picks the first language, which loads them
 * and reaches state 50. FIRE there sets audioChoice to 1, and the game passes state 5 before
 * reaching 10.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void languageMenuAudioQuestionCreditsThenMainMenu() throws Exception {
        Harness.start();
        assertEquals(null, GameScreen3.strings);
        Harness.press(Harness.FIRE);
        Harness.waitFor("audio question", () -> GameScreen3.state == 50);
        assertEquals("Play", GameScreen3.strings[5]);
        Harness.press(Harness.FIRE);
        assertEquals(1, GameScreen3.audioChoice);
        Harness.waitFor("credit screens", () -> GameScreen3.state == 5);
        Harness.waitFor("main menu", () -> GameScreen3.state == 10);
    }
}
