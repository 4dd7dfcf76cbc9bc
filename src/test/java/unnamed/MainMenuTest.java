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

    private static MenuItem menu() {
        return (MenuItem) Harness.get(GameScreen3.class, "currentMenu");
    }

    private static String selected() {
        return menu().items[menu().selected];
    }

    @Test
    public void a_carouselAndListWrapTextPageClamps() throws Exception {
        Harness.start();
        Harness.toMainMenu(false);
        Harness.press(Harness.LEFT);
        assertEquals("About", selected());
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        assertEquals("Options", menu().title);
        Harness.press(Harness.UP);
        assertEquals("Vibration: On", selected());
        Harness.press(Harness.DOWN);
        assertEquals("Sound: Off", selected());
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.LEFT);
        Harness.press(Harness.FIRE);
        MenuItem help = menu();
        assertEquals(2, help.type);
        Harness.hold(Harness.DOWN, help.count() + 5);
        assertEquals(help.count() - 3, help.selected);
        Harness.hold(Harness.UP, help.count() + 5);
        assertEquals(0, help.selected);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.LEFT);
        assertEquals("Play", selected());
    }

    @Test
    public void b_playHelpOptionsAboutAndExit() throws Exception {
        MenuItem main = menu();
        assertEquals(Arrays.asList("Play", "Help", "Options", "About"), Arrays.asList(main.items));
        Harness.press(Harness.FIRE);
        assertEquals(3, menu().type);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        String help = String.join(" ", menu().items);
        assertTrue(help, help.contains(" 19:59."));
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        assertEquals(Arrays.asList("Sound: Off", "Vibration: On"), Arrays.asList(menu().items));
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        assertEquals("About", menu().title);
        assertEquals(Arrays.asList("TALVORIA", "Version 1.0.0"), Arrays.asList(menu().items).subList(0, 2));
        Harness.press(Harness.SOFT_RIGHT);
        assertSame(main, menu());
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals("Exit game?", menu().title);
        Harness.press(Harness.FIRE);
        assertSame(main, menu());
        assertEquals(10, GameScreen3.state);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.DOWN);
        assertEquals("Yes", selected());
        Harness.press(Harness.FIRE);
        Harness.waitFor("the end", () -> !GameScreen3.running);
        int frame = GameScreen3.frameCount;
        Thread.sleep(300);
        assertEquals(frame, GameScreen3.frameCount);
        assertFalse(GameScreen3.running);
    }
}
