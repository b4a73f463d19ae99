/*
 * Starts the game as a MIDlet: the first startApp() builds the screen, shows it and starts it, and
 * later lifecycle calls pass on to that screen. The static counters are plain fields, read and
 * written by the screen and the game objects from their own threads.
 */
package com.wgbox.Lucsky;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet the phone starts. Holds the counters the game objects share: the score, the enemies
 * still to clear and the held vertical key (0 none, 1 up, 2 down).
 */
public class Lucsky extends MIDlet {
    public static int score;
    public static int enemiesLeft;
    public static int verticalKey;
    public GameScreen screen;

    // The first call starts level 1; a call after pauseApp() resumes the paused game.
    protected void startApp() throws MIDletStateChangeException {
        if (screen == null) {
            try {
                screen = new GameScreen();
            } catch (IOException e) {
                // A missing image ends the start with that exception's message.
                throw new MIDletStateChangeException(e.getMessage());
            }
            Display.getDisplay(this).setCurrent(screen);
            screen.start();
        } else {
            screen.resume();
        }
    }

    protected void pauseApp() {
        screen.pause();
    }

    protected void destroyApp(boolean unconditional) {
        // Cleared before dispose(), so the loop thread ends after its current pass.
        screen.running = false;
        screen.dispose();
    }
}
