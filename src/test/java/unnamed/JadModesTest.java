/*
 * Three tests run in name order on one game started with swapped soft keys, DevCreditDisable,
 * cheats on and an upsell item. Test a checks the start-up screens and the exit question, b ends
 * an act with the cheat keys, and c opens the upsell URL, which stops the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JadModesTest {

    /**
     * Static, so the listener added in a keeps collecting until c looks for the URL.
     */
    private static final List<String> host = new CopyOnWriteArrayList<>();

    /**
     * During state 5, GameScreen3's cursor field tells which credit screen is showing.
     */
    private static int creditScreen() {
        try {
            Field cursor = GameScreen3.class.getDeclaredField("cursor");
            cursor.setAccessible(true);
            return cursor.getInt(GameScreen3.instance);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    @Test
    public void a_softKeysSwappedAndDevCreditSkipped() throws Exception {
        Message.addListener((level, title, text, error) -> host.add(text));
        Harness.start("ms-skPos: 2", "DevCreditDisable: true", "Glu-Cheats-Enable: true",
            "ms-upSell: 2", "ms-upSellURL: http://more.example/games");
        // With ms-skPos 2, SOFT_RIGHT takes FIRE's place on the language menu, and SOFT_LEFT
        // answers the audio question with audioChoice 0.
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitFor("audio question", () -> GameScreen3.state == 50);
        Harness.press(Harness.SOFT_LEFT);
        assertEquals(0, GameScreen3.audioChoice);
        Set<Integer> screens = new TreeSet<>();
        Harness.waitFor("main menu", () -> {
            if (GameScreen3.state == 5) {
                screens.add(creditScreen());
            }
            return GameScreen3.state == 10;
        });
        assertTrue(screens.toString(), screens.contains(1) && screens.contains(3));
        // Screens 1 and 3 are shown; screen 2 is the one dropped under DevCreditDisable.
        assertFalse(screens.toString(), screens.contains(2));
        // The swapped keys also apply on the main menu: SOFT_LEFT opens the exit question and
        // SOFT_RIGHT dismisses it, leaving Play selected.
        Harness.press(Harness.SOFT_LEFT);
        assertEquals("Exit game?", Harness.menu().title);
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(10, GameScreen3.state);
        assertEquals("Play", Harness.selected());
    }

    @Test
    public void b_cheatKeysEndTheAct() throws Exception {
        Harness.startAct(0);
        // The cheat sequence goes straight to the tally (state 5) while the player is still short
        // of pixel 896.
        for (int key : new int[] {Harness.DOWN, Harness.DOWN, Harness.LEFT, Harness.DOWN, Harness.LEFT, Harness.LEFT}) {
            Harness.press(key);
        }
        assertEquals(5, Harness.game("gameState"));
        assertTrue(Harness.game("playerX") >> 7 < 896);
        Harness.press(Harness.FIRE);
        Harness.waitFor("act 2", () -> Harness.game("currentAct") == 1 && Harness.game("gameState") == 2);
        Harness.press(Harness.SOFT_LEFT);
        assertEquals(10, GameScreen3.state);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        // Ends on a carousel (type 0), where c expects More Games one step to the right.
        assertEquals(0, Harness.menu().type);
    }

    @Test
    public void c_upSellItemOpensItsUrlAndEnds() throws Exception {
        Harness.press(Harness.RIGHT);
        assertEquals("More Games", Harness.selected());
        Harness.press(Harness.FIRE);
        Harness.waitFor("the end", () -> !GameScreen3.running);
        Harness.waitFor("the URL", () -> host.stream().anyMatch(text -> text.endsWith(": http://more.example/games")));
    }
}
