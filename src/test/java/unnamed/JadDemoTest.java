/*
 * Starts with the demo JAD properties, and the main menu offers a buy item before Play Demo. One
 * act is played to the tally, then FIRE shows the demo-over screen (6), which stays. SOFT_LEFT
 * there stops the game and passes the buy URL to the host.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class JadDemoTest {

    @Test
    public void demoPlaysOneActThenBuyOpensTheUrlAndEnds() throws Exception {
        List<String> host = new CopyOnWriteArrayList<>();
        // Collects every host message text so the last wait can find the one ending in the buy
        // URL.
        Message.addListener((level, title, text, error) -> host.add(text));
        Harness.start("ms-demoMode: 2", "ms-demoURL: http://buy.example/full");
        Harness.toMainMenu(false);
        MenuItem main = Harness.menu();
        assertEquals(Arrays.asList("Buy Full Game", "Play Demo", "Help", "Options", "About"), Arrays.asList(main.items));
        Harness.press(Harness.RIGHT);
        Harness.startAct(0);
        GameScreen3.instance.keyPressed(Harness.RIGHT);
        Harness.waitFor("signpost", () -> Harness.game("gameState") == 5);
        GameScreen3.instance.keyReleased(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        Harness.waitFor("demo over", () -> GameScreen3.state == 6);
        Harness.frames(10);
        assertEquals(6, GameScreen3.state);
        Harness.press(Harness.SOFT_LEFT);
        Harness.waitFor("the end", () -> !GameScreen3.running);
        Harness.waitFor("the URL", () -> host.stream().anyMatch(text -> text.endsWith(": http://buy.example/full")));
    }
}
