/*
 * Plays the last panel entry up to the boss, then scores two hits by placing the falling player on
 * top of it. Between the hits the boss's health byte is cut from 6 to 1, so the second hit defeats
 * it. The ending, the credits and the main menu follow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BossTest {

    @Test
    public void jumpsOnTheBossDefeatItThenEndingAndMenu() throws Exception {
        Harness.start();
        Harness.toMainMenu(true);
        Harness.startAct(5);
        assertEquals(2, Harness.game("currentLevel"));
        byte[] objects = (byte[]) Harness.get(GameScreen.class, "levelObjects");
        int boss = 0;
        // Scans levelObjects in 9-byte records for type 80; byte 5 of that record is the boss's
        // health.
        while (objects[boss] != 80) {
            boss += 9;
        }
        assertEquals(6, objects[boss + 5]);

        GameScreen3.instance.keyPressed(Harness.RIGHT);
        Harness.waitFor("boss rising", () -> Harness.game("bossPhase") == 3);
        GameScreen3.instance.keyReleased(Harness.RIGHT);
        Harness.waitFor("boss flying", () -> Harness.game("bossPhase") == 4);

        jumpOnto(objects, boss);
        assertEquals(5, objects[boss + 5]);
        assertEquals(8, Harness.game("playerState"));

        objects[boss + 5] = 1;
        // Waits until the player has landed and bossHurtTimer is back to 0 before jumping again.
        Harness.waitFor("landed", () -> Harness.game("playerState") < 7 && Harness.game("bossHurtTimer") == 0);
        jumpOnto(objects, boss);
        assertEquals(0, objects[boss + 5]);
        assertEquals(1, Harness.game("bossPhase"));

        Harness.waitFor("ending", () -> GameScreen3.state == 150);
        assertEquals(-1, Harness.game("currentLevel"));
        Harness.press(Harness.FIRE);
        Harness.waitFor("credits", () -> GameScreen3.state == 5);
        Harness.waitFor("main menu", () -> GameScreen3.state == 10);
    }

    private static void jumpOnto(byte[] objects, int boss) throws InterruptedException {
        GameScreen3.instance.keyPressed(Harness.UP);
        Harness.waitFor("falling", () -> Harness.game("playerState") >= 7 && Harness.game("playerSpeedY") > 0);
        GameScreen3.instance.keyReleased(Harness.UP);
        // Places the player 20 px right of bossX and 1 px above the bobbing bossY, shifted << 7
        // into playerX units.
        Harness.set(GameScreen.class, "playerX", Harness.game("bossX") + 20 << 7);
        Harness.set(GameScreen.class, "playerY", Harness.game("bossY") + Harness.game("bossBobY") - 1 << 7);
        int health = objects[boss + 5];
        Harness.waitFor("hit", () -> objects[boss + 5] < health);
    }
}
