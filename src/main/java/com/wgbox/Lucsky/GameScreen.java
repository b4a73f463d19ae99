/*
 * Builds and runs one level at a time on a Canvas: start() lays out level 1, then starts a loop
 * thread that calls step() on every pass unless paused and asks for a repaint on every pass. Every
 * game object also runs on its own thread, so step() only settles contacts between them. Through
 * the shared counters in Lucsky, it then moves to the next level or back to level 1. startLevel(),
 * step() and paint() lock the screen, so a level swap never overlaps a step or a frame, while the
 * key handlers forward moves to the player without that lock.
 */
package com.wgbox.Lucsky;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Crawler;
import unnamed.Cruiser;
import unnamed.Drifter;
import unnamed.LevelData;
import unnamed.Mover;
import unnamed.SimpleMover;
import unnamed.Slider;
import unnamed.TimedMover;
import unnamed.Walker;

/**
 * Lays out a level from LevelData, joins the player, the item and the enemies, and steps and
 * repaints the game on its own thread about every 50 ms. 4 floors 40 px apart, 16 x 16 sprites.
 */
public final class GameScreen extends Canvas implements Runnable {
    public int level;
    /**
     * Ladder x positions, one row for each gap between the 4 floors; a negative entry ends a row,
     * and paint() stops reading there.
     */
    public int[][] platforms;
    public Crawler crawler;
    public Slider slider;
    /**
     * Grouped by kind in counts order; a cleared enemy stays in the array, so step() and paint()
     * test disposed before using it.
     */
    public Mover[] enemies;
    /**
     * One generator shared by every enemy of every level.
     */
    public Random rng = new Random();
    /**
     * Cleared only by Lucsky.destroyApp(); run() leaves its loop after the pass under way.
     */
    public boolean running;
    /**
     * While set, run() still repaints but skips step(); the tests set it directly so they can step
     * the game by hand.
     */
    public boolean paused;
    public Image crawlerImage;
    public Image sliderImage;
    // One strip per enemy kind, in LevelData's order: Cruiser, Drifter, Walker, SimpleMover,
    // TimedMover.
    public Image[] enemyImages = new Image[5];

    /**
     * Loads every image before any level exists; a missing resource throws IOException, which
     * Lucsky.startApp() turns into MIDletStateChangeException.
     */
    public GameScreen() throws IOException {
        crawlerImage = Image.createImage("/crawler.png");
        sliderImage = Image.createImage("/slider.png");
        enemyImages[0] = Image.createImage("/cruiser.png");
        enemyImages[1] = Image.createImage("/drifter.png");
        enemyImages[2] = Image.createImage("/walker.png");
        enemyImages[3] = Image.createImage("/simplemover.png");
        enemyImages[4] = Image.createImage("/timedmover.png");
    }

    public void start() {
        // running is set and the level laid out before the loop thread exists, so run() never
        // reaches step() with null fields.
        running = true;
        startLevel(1);
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            if (!paused) {
                step();
            }

            // Repaints even while paused, so the screen keeps showing its last state.
            repaint();
            try {
                // An interrupt only cuts this sleep short; the loop goes on while running is true.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }

    }

    // Disposes the level in play, if any, and lays out level n (1 to 10), each object on its own
    // thread. The player starts holding the item. Synchronized with step() and paint(), so a
    // frame never sees half a level.
    public synchronized void startLevel(int n) {
        // crawler is null only before the first level, so the call from start() skips dispose().
        if (crawler != null) {
            dispose();
        }

        level = n;
        // Fresh arrays each level, since LevelData writes into them: 3 rows of up to 4 ladder
        // entries.
        platforms = new int[3][4];
        int[] counts = new int[5];
        new LevelData().fillLevel(level, 4, 4, platforms, 5, counts, getWidth(), 0);
        // Reset to the sum of counts; each cleared enemy lowers it, and step() moves on when it
        // reaches 0.
        Lucsky.enemiesLeft = 0;
        for (int t = 0; t < counts.length; ++t) {
            Lucsky.enemiesLeft += counts[t];
        }

        crawler = new Crawler();
        crawler.configure(platforms, crawlerImage, 16, 16, 0, 0, getWidth(), getHeight(), 4, 1, 40, 4, 50, 2);
        crawler.grab(true);
        new Thread(crawler).start();
        slider = new Slider();
        slider.configure(sliderImage, 16, 16, 0, 0, getWidth(), getHeight(), 40, 30, 2);
        new Thread(slider).start();
        // Sized from that sum, so the nested loops fill each slot exactly once; level 1 gives six
        // Cruisers in slots 0 to 5.
        enemies = new Mover[Lucsky.enemiesLeft];
        int i = 0;
        for (int t = 0; t < counts.length; ++t) {
            for (int c = 0; c < counts[t]; ++c) {
                // t indexes counts, enemyImages and this switch alike; kind 4 falls to default.
                switch (t) {
                    case 0:
                        enemies[i] = new Cruiser();
                        break;
                    case 1:
                        enemies[i] = new Drifter();
                        break;
                    case 2:
                        enemies[i] = new Walker();
                        break;
                    case 3:
                        enemies[i] = new SimpleMover();
                        break;
                    default:
                        enemies[i] = new TimedMover();
                        break;
                }

                // Two arguments are drawn from rng, 1 to 4 from nextInt(4) + 1 and 60 to 80 from
                // 60 + nextInt(21); the last sets the enemy's score, 100 * (t + 1), which is 100
                // for a Cruiser and 500 for a TimedMover.
                enemies[i].configure(platforms, enemyImages[t], 16, 16, rng, 7, 2, 0, 0, getWidth(), getHeight(), 4, rng.nextInt(4) + 1, 40, 0, 4, 60 + rng.nextInt(21), 2, 100 * (t + 1));
                // From here on each enemy moves on its own thread, whatever step() does.
                new Thread(enemies[i]).start();
                ++i;
            }
        }

    }

    // One step of the game: the item against each enemy, each enemy against the player, the
    // player against the landed item, then the next level or a new game.
    public synchronized void step() {
        for (int i = 0; i < enemies.length; ++i) {
            if (!enemies[i].disposed) {
                // The enemy is given the item's box and whether the item is active, and judges for
                // itself whether it is struck.
                enemies[i].hit(slider.x, slider.y, slider.width, slider.height, slider.active);
                // busy keeps the keys from stopping the fall.
                if (crawler.action != 6 && enemies[i].touches(crawler.posX, crawler.posY, crawler.width, crawler.height)) {
                    // Action 6 is the fall; the action != 6 test above keeps a falling player from
                    // being struck again on each step.
                    crawler.busy = true;
                    crawler.action = 6;
                }
            }
        }

        // A falling player takes no part with the item; otherwise grab() gets, each step, whether
        // the player's box meets the item, which is how walking into the landed item picks it up.
        if (crawler.action != 6) {
            crawler.grab(slider.collides(crawler.posX, crawler.posY, crawler.width, crawler.height));
        }

        // Clearing wins: if the last enemy and the player go in the same step, the next level
        // starts. level % 10 + 1 gives 4 after level 3 and 1 after level 10. startLevel() reenters
        // the lock step() already holds.
        if (Lucsky.enemiesLeft == 0) {
            startLevel(level % 10 + 1);
        } else if (crawler.disposed) {
            // Only a loss clears the score; enemiesLeft is reset by startLevel().
            Lucsky.score = 0;
            startLevel(1);
        }

    }

    public void pause() {
        // Set first, so run() stops stepping before the objects halt; resume() clears it last for
        // the same reason.
        paused = true;
        crawler.onPause();
        slider.pause();
        for (int i = 0; i < enemies.length; ++i) {
            enemies[i].pause();
        }

    }

    public void resume() {
        crawler.onResume();
        slider.resume();
        for (int i = 0; i < enemies.length; ++i) {
            enemies[i].resume();
        }

        paused = false;
    }

    // Disposing ends every object's thread.
    public void dispose() {
        // Leaves running alone, so the loop thread goes on; destroyApp() clears running before
        // calling this.
        crawler.onDispose();
        slider.dispose();
        for (int i = 0; i < enemies.length; ++i) {
            enemies[i].dispose();
        }

    }

    protected void keyPressed(int keyCode) {
        // getGameAction() maps any device key to a direction; setAction() gets 1 for left, 2 for
        // right, 3 for up and 4 for down, and gets 0 when left or right is let go.
        switch (getGameAction(keyCode)) {
            case LEFT:
                crawler.setAction(1);
                break;
            case RIGHT:
                crawler.setAction(2);
                break;
            case UP:
                // Recorded even where there is no ladder; the player then stays idle with
                // verticalKey at 1.
                Lucsky.verticalKey = 1;
                crawler.setAction(3);
                break;
            case DOWN:
                Lucsky.verticalKey = 2;
                crawler.setAction(4);
                break;
            case FIRE:
                // getFloor() is the floor only while standing on one, and drop() refuses floor 1.
                if (crawler.isCarrying() && slider.drop(crawler.posX, crawler.posY, crawler.width, crawler.height, crawler.getFloor())) {
                    // The player lets go only once the slider has taken the drop, so a refused
                    // drop leaves the item carried.
                    crawler.release();
                }
                break;
            default:
                break;
        }

    }

    protected void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case LEFT:
            case RIGHT:
                // Letting go of up or down only clears verticalKey, which the player's thread
                // reads; setAction() is not called.
                crawler.setAction(0);
                break;
            case UP:
            case DOWN:
                Lucsky.verticalKey = 0;
                break;
            default:
                break;
        }

    }

    protected synchronized void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        // Resets any clip the repaint narrowed, so the full background is filled.
        g.setClip(0, 0, w, h);
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        g.setColor(0xffffff);
        for (int floor = 0; floor < 4; ++floor) {
            // Floor f (0 to 3) lies at h - 1 - 40 * f, with the bottom floor on the last row of
            // pixels.
            g.drawLine(0, h - 1 - floor * 40, w - 1, h - 1 - floor * 40);
        }

        // Row r joins floor r + 1 (bottom edge h - 1 - r * 40) to floor r + 2, 40 px higher.
        for (int r = 0; r < platforms.length; ++r) {
            // Stops at the row end or at the first negative entry.
            for (int c = 0; c < platforms[r].length && platforms[r][c] >= 0; ++c) {
                g.drawLine(platforms[r][c], h - 1 - r * 40, platforms[r][c], h - 41 - r * 40);
                // Two rails 15 px apart make a ladder 16 px wide, the sprite width.
                g.drawLine(platforms[r][c] + 15, h - 1 - r * 40, platforms[r][c] + 15, h - 41 - r * 40);
            }
        }

        // Drawn back to front: the item, then the enemies, then the player on top.
        slider.draw(g);
        // A disposed object has no image left to draw.
        for (int i = 0; i < enemies.length; ++i) {
            if (!enemies[i].disposed) {
                enemies[i].draw(g);
            }
        }

        if (!crawler.disposed) {
            crawler.onDraw(g);
        }

        // Restores clip and color after the objects' draw calls, which may change them.
        g.setClip(0, 0, w, h);
        g.setColor(0xffffff);
        g.drawString("Score " + Lucsky.score + "  Level " + level, 2, 2, Graphics.TOP | Graphics.LEFT);
    }
}
