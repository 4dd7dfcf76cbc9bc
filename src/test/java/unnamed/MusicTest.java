package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest {

    /**
     * Returns MidiPlayer's player member as a plain Object, so tests can check it for null and
     * compare identities without depending on its type.
     */
    private static Object player() {
        return Harness.get(MidiPlayer.class, "player");
    }

    @Test
    public void a_menuTrackThenZoneTrackGoToThePlayer() throws Exception {
        Harness.start();
        Harness.toMainMenu(true);
        assertEquals(0, MidiPlayer.currentTrack);
        Object menuPlayer = player();
        assertNotNull(menuPlayer);
        Harness.startAct(0);
        assertEquals(1, MidiPlayer.currentTrack);
        assertNotNull(player());
        // The zone track must get a new player object rather than reusing the menu's player.
        assertNotSame(menuPlayer, player());
    }

    @Test
    public void b_resumeFromPauseMenuRestartsZoneTrack() throws Exception {
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(10, GameScreen3.state);
        // Opening the pause menu drops the player, and resuming with FIRE must create one again
        // for track 1.
        assertNull(player());
        Harness.press(Harness.FIRE);
        assertEquals(100, GameScreen3.state);
        assertEquals(1, MidiPlayer.currentTrack);
        assertNotNull(player());
    }

    @Test
    public void bb_endedTrackPlaysAgainUntilStopped() throws Exception {
        Player ended = (Player) player();
        // Closing the player makes it end as if the track had finished. Within two frames
        // MidiPlayer must start a new player for the same track, in STARTED state.
        ended.close();
        Harness.frames(2);
        assertEquals(1, MidiPlayer.currentTrack);
        Player again = (Player) player();
        assertNotSame(ended, again);
        assertEquals(Player.STARTED, again.getState());
        // After GameScreen2.command(1) the track no longer restarts, and two frames later no
        // player remains.
        GameScreen2.command(1);
        Harness.frames(2);
        assertNull(player());
    }

    @Test
    public void c_noMusicWhileSoundOff() throws Exception {
        // Pauses, moves to the options entry, opens it and toggles the first item, which must then
        // read "Sound: Off". The test then backs out, picks the quit entry and confirms, ending at
        // state 10 with no player. Starting the act again still creates none.
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        assertEquals("Sound: Off", Harness.menu().items[0]);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(10, GameScreen3.state);
        assertNull(player());
        Harness.startAct(0);
        assertNull(player());
    }

    @Test
    public void d_trackResourcesAreMidiSequences() throws Exception {
        // Each track id must read to bytes that MidiSystem.getSequence parses. It throws
        // InvalidMidiDataException on data that is not a MIDI sequence, and that fails the test.
        for (int id : (int[]) Harness.get(MidiPlayer.class, "trackIds")) {
            assertNotNull(MidiSystem.getSequence(new ByteArrayInputStream(ResourceLoader.readResource(id))));
        }
    }
}
