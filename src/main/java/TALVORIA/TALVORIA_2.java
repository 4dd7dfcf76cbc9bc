/*
 * MIDlet entry point: construction publishes the instance statically and builds the game screen;
 * pausing marks a resume as pending, and destruction saves settings then clears the running flag.
 */
package TALVORIA;

import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen3;

public class TALVORIA_2 extends MIDlet {

    public static TALVORIA_2 instance;
    private GameScreen3 game;

    public TALVORIA_2() {
        instance = this;
        game = new GameScreen3(this);
    }

    protected void startApp() {
    }

    protected void pauseApp() {
        if (game != null) {
            GameScreen3.resumePending = true;
        }
    }

    public void destroyApp(boolean unconditional) {
        GameScreen3.saveSettings(0);
        GameScreen3.running = false;
    }
}
