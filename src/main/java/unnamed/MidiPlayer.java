/*
 * Plays one MIDI resource at a time through a single static Player: play replaces any current
 * player, stop stops and closes it, updateVolume applies the chosen level, and check, when polled,
 * restarts the current track once the player leaves the started state. The audioChoice setting in
 * GameScreen3 both turns music off (0) and indexes volumeLevels.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements GameConstants {

    private static Player player;
    private static VolumeControl volume;
    public static int currentTrack = -1;
    private static boolean started = false;

    /**
     * Indexed by the track number passed to play, giving the resource to load.
     */
    private static int[] trackIds = {89, 91, 91, 93, 93, 94};
    public static int[] levelTracks = {1, 3, 5};
    private static final int[] volumeLevels = {0, 25, 50, 100};

    public static void check() {
        if (player != null && player.getState() == Player.STARTED) {
            started = true;
        } else if (player != null && started) {
            started = false;
            play(currentTrack);
        }
    }

    public static void play(int track) {
        if (track < 0) {
            return;
        }

        if (GameScreen3.audioChoice == 0) {
            return;
        }

        stop();

        try {
            // Any failure here is swallowed, and currentTrack is still updated below.
            player = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.readResource(trackIds[track])), "audio/midi");
            player.realize();
            player.prefetch();

            volume = (VolumeControl) player.getControl("VolumeControl");
            volume.setLevel(volumeLevels[GameScreen3.audioChoice]);

            player.start();
        } catch (Exception e) {
        }

        currentTrack = track;
    }

    public static void updateVolume() {
        if (player != null) {
            volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(volumeLevels[GameScreen3.audioChoice]);
            }
        }
    }

    public static void stop() {
        if (player != null) {
            if (player.getState() == Player.STARTED) {
                try {
                    player.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (MediaException e2) {
                    e2.printStackTrace();
                }
            }
            // Close and null happen whatever the state, so check has nothing to restart
            // afterwards.
            player.close();
            player = null;
        }
    }

    private MidiPlayer() {
    }
}
