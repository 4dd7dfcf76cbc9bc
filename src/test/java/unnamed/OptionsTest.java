/*
 * Checks that toggling sound and vibration in the options menu changes GameScreen3's statics but
 * writes nothing to the record store until the game exits. It then checks that the private static
 * loadSettings reads the written record back into those statics.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsTest {

    /**
     * Opens the "SONIC" store, creating it if absent, so an empty store means nothing has been
     * saved. Any failure becomes an AssertionError, so it ends the test instead of counting as
     * "not saved".
     */
    private static boolean saved() {
        try {
            RecordStore store = RecordStore.openRecordStore("SONIC", true);
            int records = store.getNumRecords();
            store.closeRecordStore();
            return records > 0;
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    @Test
    public void musicAndVibrationSwitchesAreSavedOnExitAndReadAtStart() throws Exception {
        Harness.start();
        Harness.toMainMenu(true);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        assertEquals(Arrays.asList("Sound: On", "Vibration: On"), Arrays.asList(Harness.menu().items));
        Harness.press(Harness.FIRE);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(Arrays.asList("Sound: Off", "Vibration: Off"), Arrays.asList(Harness.menu().items));
        // Turning sound off leaves audioChoice at 0.
        assertEquals(0, GameScreen3.audioChoice);
        assertFalse(GameScreen3.vibrationOn);
        assertFalse(saved());
        // Two SOFT_RIGHT presses back out of options, then DOWN and FIRE pick the exit entry. The
        // record must appear after that.
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.waitFor("settings saved on exit", OptionsTest::saved);
        // The opposite values are set first so the checks below pass only if loadSettings really
        // read the stored record. The null receiver works because the method is static.
        GameScreen3.audioChoice = 1;
        GameScreen3.vibrationOn = true;
        Method load = GameScreen3.class.getDeclaredMethod("loadSettings", int.class);
        load.setAccessible(true);
        load.invoke(null, 0);
        assertEquals(0, GameScreen3.audioChoice);
        assertFalse(GameScreen3.vibrationOn);
    }
}
