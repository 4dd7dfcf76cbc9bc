/*
 * Two tests run in name order on one game started with audio declined. Test a checks that the
 * carousel and the options list wrap while the help text page stops at its ends. Test b checks the
 * main menu items, each page and the way back from it, the exit question, and that choosing Yes
 * stops the frame loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    @Test
    public void a_carouselAndListWrapTextPageClamps() throws Exception {
        Harness.start();
        Harness.toMainMenu(false);
        // LEFT from the first item, Play, wraps to the last.
        Harness.press(Harness.LEFT);
        assertEquals("About", Harness.selected());
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        assertEquals("Options", Harness.menu().title);
        // UP from the first options item wraps to the last; Sound reads Off because audio was
        // declined.
        Harness.press(Harness.UP);
        assertEquals("Vibration: On", Harness.selected());
        Harness.press(Harness.DOWN);
        assertEquals("Sound: Off", Harness.selected());
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.LEFT);
        Harness.press(Harness.FIRE);
        MenuItem help = Harness.menu();
        assertEquals(2, help.type);
        // Holding DOWN for more frames than there are lines leaves the cursor at count - 3, and
        // holding UP leaves it at 0, with no wrap.
        Harness.hold(Harness.DOWN, help.count() + 5);
        assertEquals(help.count() - 3, help.selected);
        Harness.hold(Harness.UP, help.count() + 5);
        assertEquals(0, help.selected);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.LEFT);
        assertEquals("Play", Harness.selected());
    }

    @Test
    public void b_playHelpOptionsAboutAndExit() throws Exception {
        MenuItem main = Harness.menu();
        // Without extra JAD lines the main menu has no buy or upsell items.
        assertEquals(Arrays.asList("Play", "Help", "Options", "About"), Arrays.asList(main.items));
        Harness.press(Harness.FIRE);
        assertEquals(3, Harness.menu().type);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        String help = String.join(" ", Harness.menu().items);
        assertTrue(help, help.contains(" 19:59."));
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        assertEquals(Arrays.asList("Sound: Off", "Vibration: On"), Arrays.asList(Harness.menu().items));
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        assertEquals("About", Harness.menu().title);
        assertEquals(Arrays.asList("TALVORIA", "Version 1.0.0"), Arrays.asList(Harness.menu().items).subList(0, 2));
        Harness.press(Harness.SOFT_RIGHT);
        // SOFT_RIGHT from a page returns to the very same main MenuItem object.
        assertSame(main, Harness.menu());
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals("Exit game?", Harness.menu().title);
        // FIRE on the exit question's starting item keeps the game at the main menu; DOWN is
        // needed to reach Yes.
        Harness.press(Harness.FIRE);
        assertSame(main, Harness.menu());
        assertEquals(10, GameScreen3.state);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.DOWN);
        assertEquals("Yes", Harness.selected());
        Harness.press(Harness.FIRE);
        Harness.waitFor("the end", () -> !GameScreen3.running);
        // frameCount staying put for 300 ms shows that the frame loop itself has stopped, not just
        // the running flag.
        int frame = GameScreen3.frameCount;
        Thread.sleep(300);
        assertEquals(frame, GameScreen3.frameCount);
        assertFalse(GameScreen3.running);
    }
}
