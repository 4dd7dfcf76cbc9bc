/*
 * Checks single game rules by writing GameScreen fields directly: positions, speeds, ring counts,
 * tile kinds and map slots. One act is started once for the whole class. put pauses the game,
 * places the player, then runs three frames, so each rule is judged on fresh steps. Ground drawing
 * is checked by painting into a Graphics that records only where the ground image lands. The tests
 * run in name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayRulesTest {

    @BeforeClass
    public static void play() throws Exception {
        Harness.start();
        Harness.toMainMenu(false);
        Harness.startAct(0);
    }

    private static void set(String name, Object value) {
        Harness.set(GameScreen.class, name, value);
    }

    /** Puts the player at (x, y) pixels, or on the enemy when x < 0, and runs 3 frames. */
    private static void put(int x, int y, int state) throws InterruptedException {
        // The fields are written only while GameScreen3.paused is set and after a 150 ms sleep, so
        // frames do not run between the writes.
        GameScreen3.paused = true;
        Thread.sleep(150);
        if (x < 0) {
            int[] enemy = (int[]) Harness.get(GameScreen.class, "enemies");
            // Enemy entries 2 and 3 are fixed-point coordinates. Shifting them right by 7 gives
            // pixels, and the player is placed 8 px right and 16 px below that point.
            x = (enemy[2] >> 7) + 8;
            y = (enemy[3] >> 7) + 16;
        }
        // Positions are fixed point with 7 fraction bits, so pixel 80 is stored as 80 << 7 =
        // 10240. The previous position gets the same value as the current one.
        for (String name : new String[] {"playerX", "previousX"}) {
            set(name, x << 7);
        }
        for (String name : new String[] {"playerY", "previousY"}) {
            set(name, y << 7);
        }
        // Every speed is zeroed and recovering is cleared, so the three frames start with the
        // player at rest.
        for (String name : new String[] {"playerSpeed", "playerSpeedX", "playerSpeedY"}) {
            set(name, 0);
        }
        set("playerState", state);
        set("recovering", false);
        GameScreen3.paused = false;
        Harness.frames(3);
    }

    private static int landAt(int x) throws InterruptedException {
        // Drops the player from y 586 in state 7 and waits for playerState below 7. It returns the
        // resting y in whole pixels, which shows where the feet settled.
        put(x, 586, 7);
        Harness.waitFor("landing", () -> Harness.game("playerState") < 7);
        return Harness.game("playerY") >> 7;
    }

    /** The screen x of each ground piece that one paint draws. */
    private static List<Integer> groundXs() throws Exception {
        Field field = Sprite.class.getDeclaredField("image");
        field.setAccessible(true);
        // levelSprites[0]'s private image field is read so that draws of exactly that image can be
        // picked out by identity.
        Object ground = field.get(GameScreen.levelSprites[0]);
        List<Integer> xs = new ArrayList<>();
        GameScreen.paint(new Harness.SilentGraphics() {
            @Override
            public void drawImage(Image image, int x, int y, int anchor) {
                if (image == ground) {
                    xs.add(x);
                }
            }
        });
        return xs;
    }

    @Test
    public void aNegativeMapSlotIsLeftEmptyAndTheSlotsAfterItKeepTheirPlace() throws Exception {
        put(80, 592, 0);
        GameScreen3.paused = true;
        Thread.sleep(150);
        List<Integer> missing = groundXs();
        // Slot 6 * 32 + 5 * 4 + 1 = 213 is set to -1 for one paint. The xs drawn before but gone
        // after are the pieces that slot drew. The finally block writes 1 back and unpauses even
        // if painting throws.
        int slot = 6 * 32 + 5 * 4 + 1;
        GameScreen.chunkBlocks[slot] = -1;
        try {
            missing.removeAll(groundXs());
        } finally {
            GameScreen.chunkBlocks[slot] = 1;
            GameScreen3.paused = false;
        }
        assertFalse(missing.isEmpty());
        int cameraX = Harness.game("cameraX");
        for (int x : missing) {
            // Screen x plus cameraX gives world x. Each missing piece must fall in the second
            // 32-px column of a 128-px span, e.g. 160 mod 128 = 32 and 32 / 32 = 1. floorMod keeps
            // negative sums in range. Any other piece that moved would also appear in missing and
            // fail this check.
            assertEquals(1, Math.floorMod(x + cameraX, 128) / 32);
        }
    }

    @Test
    public void aJumpWithNoTileUnderfootStillGoesUp() throws Exception {
        GameScreen3.paused = true;
        Thread.sleep(150);
        // UP is held while the player is placed at y 300 with no tile underfoot. The jump must
        // still start: state 8 with a negative, upward vertical speed.
        Harness.key(Harness.UP, true);
        put(80, 300, 0);
        Harness.key(Harness.UP, false);
        assertEquals(8, Harness.game("playerState"));
        assertTrue(Harness.game("playerSpeedY") < 0);
    }

    @Test
    public void spritesTurnedAQuarterTakeBothOldOffsets() {
        Sprite lives = new Sprite(2, "lives");
        // Each case is {transform, expected offsetX, expected offsetY}, starting from offsets (2,
        // 5). Transform 3 swaps them to (5, 2). Transform 5 swaps and mirrors them: width - 1 - 5
        // = width - 6 and height - 1 - 2 = height - 3.
        int[][] cases = {{3, 5, 2}, {5, lives.width - 6, lives.height - 3}};
        for (int[] turn : cases) {
            Sprite turned = new Sprite(lives, turn[0]);
            turned.offsetX = 2;
            turned.offsetY = 5;
            turned.computeOffsets();
            assertEquals(turn[1], turned.offsetX);
            assertEquals(turn[2], turned.offsetY);
        }
    }

    @Test
    public void feetFollowSlopedTileKindsAndStayLevelOnFlatOnes() throws Exception {
        // Each row is {tile kind, landing y at x 80, landing y at x 95}. Kind 1 lands at 592 at
        // both points. Kind 2 is 5 px lower at x 80 and kind 4 is 5 px lower at x 95, so the two
        // sloped kinds lean opposite ways. The finally block restores kind 1.
        int[][] kinds = {{1, 592, 592}, {2, 597, 592}, {4, 592, 597}};
        try {
            for (int[] kind : kinds) {
                GameScreen.tileKinds[0] = (byte) kind[0];
                assertEquals(kind[1], landAt(80));
                assertEquals(kind[2], landAt(95));
            }
        } finally {
            GameScreen.tileKinds[0] = 1;
        }
    }

    @Test
    public void ringsArePickedUpBelowApproxDistance14AndTheHundredthGivesALife() throws Exception {
        int lives = Harness.game("lives");
        set("rings", 98);
        // With rings at 98, a player at x 119 collects nothing, but one pixel further at x 120
        // collects a ring. Reaching 100 adds one life, and at x 146 the count stays at 100. Going
        // from 100 to 101 adds no further life.
        put(119, 592, 0);
        assertEquals(98, Harness.game("rings"));
        put(120, 592, 0);
        assertEquals(99, Harness.game("rings"));
        assertEquals(lives, Harness.game("lives"));
        put(135, 582, 0);
        assertEquals(100, Harness.game("rings"));
        assertEquals(lives + 1, Harness.game("lives"));
        put(146, 582, 0);
        assertEquals(100, Harness.game("rings"));
        set("rings", 100);
        put(157, 592, 0);
        assertEquals(101, Harness.game("rings"));
        assertEquals(lives + 1, Harness.game("lives"));
    }

    @Test
    public void hurtScattersAtMost32RingsAndAShieldKeepsTheRings() throws Exception {
        int lives = Harness.game("lives");
        set("rings", 50);
        // A negative x puts the player on the enemy. With 50 rings the hit clears them all but
        // scatters only 32. With shieldActive set, a second hit keeps the 5 rings and uses up the
        // shield, and lives are unchanged after both hits.
        put(-1, 0, 0);
        assertEquals(10, Harness.game("playerState"));
        assertEquals(0, Harness.game("rings"));
        assertEquals(32, Harness.game("scatteredRingCount"));
        set("shieldActive", true);
        set("rings", 5);
        put(-1, 0, 0);
        assertEquals(10, Harness.game("playerState"));
        assertEquals(5, Harness.game("rings"));
        assertFalse((Boolean) Harness.get(GameScreen.class, "shieldActive"));
        assertEquals(lives, Harness.game("lives"));
    }
}
