/*
 * Starts a fresh MIDlet before each test, holds the screen's step and speeds up the player, then
 * drives play through the screen's key handlers, direct field writes and explicit step() calls.
 * Object threads keep running, so every check of their state polls with short sleeps, for at most
 * about 3 s, before asserting. place() and layItemOn() freeze an enemy and the item so that a hit
 * lands at a known spot. Each test ends by destroying the MIDlet unless the test already did, so
 * no thread outlives it.
 */
package com.wgbox.Lucsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Crawler;
import unnamed.Cruiser;
import unnamed.Drifter;
import unnamed.Mover;
import unnamed.RulesTest;
import unnamed.SimpleMover;
import unnamed.Slider;
import unnamed.TimedMover;
import unnamed.Walker;

/**
 * One test a job, on the real MIDlet in MicroEmulator's headless device. The screen's own step is
 * held, so each test steps the game itself; the objects run on their threads.
 */
public class GameTest {
    private Lucsky midlet;
    private GameScreen screen;

    @Before
    public void startMidlet() throws InterruptedException {
        // The system class loader lets the cast to Lucsky below, and the reads of Lucsky's static
        // fields, see the very classes the emulator runs.
        Headless.main(new String[] {"--appclassloader", "system", "com.wgbox.Lucsky.Lucsky"});
        midlet = (Lucsky) MIDletBridge.getCurrentMIDlet();
        screen = midlet.screen;
        // Set before anything moves, so only the tests' own step() calls settle contacts; the loop
        // thread still repaints.
        screen.paused = true;
        waitForStrike();
    }

    // Speeds the player up and waits, at most 3 s, for the strike of grab(true) to end.
    private void waitForStrike() throws InterruptedException {
        // sleepMs belongs to this crawler only, and every new level makes a new one, so a test
        // that changes level calls this again.
        screen.crawler.sleepMs = 5;
        for (int i = 0; i < 300 && screen.crawler.action != 0; ++i) {
            Thread.sleep(10);
        }

        assertEquals(0, screen.crawler.action);
    }

    @After
    public void closeMidlet() throws Exception {
        // A test that already destroyed the MIDlet has no context left, so it is not destroyed
        // twice.
        if (MIDletBridge.getMIDletContext(midlet) != null) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }

    private void press(int gameAction) {
        // getKeyCode() gives a device key for the game action, and keyPressed() maps it back
        // through getGameAction().
        screen.keyPressed(screen.getKeyCode(gameAction));
    }

    private void release(int gameAction) {
        screen.keyReleased(screen.getKeyCode(gameAction));
    }

    // Sleeps in 10 ms steps, at most 3 s, until the player stands on the floor at x.
    private void waitForPlayer(int x, int level) throws InterruptedException {
        Crawler crawler = screen.crawler;
        // Also waits for action 0, so any climb must be over; the asserts after the loop then show
        // which condition failed.
        for (int i = 0; i < 300 && !(crawler.posX == x && crawler.level == level && crawler.onFloor && crawler.action == 0); ++i) {
            Thread.sleep(10);
        }

        assertEquals(x, crawler.posX);
        assertEquals(level, crawler.level);
        assertTrue(crawler.onFloor);
    }

    // Holds the enemy's thread and stands it, armed and walking left, on a floor at x.
    private static Mover place(Mover enemy, int x, int level) throws InterruptedException {
        enemy.pause();
        // The sleep lets the enemy's thread reach its pause before the fields below are written.
        Thread.sleep(100);
        enemy.posX = x;
        enemy.level = level;
        // Floor y counts up from the bottom floor: with bottomLimit 160 and levelHeight 40, floor
        // 2 gives 160 - 40 = 120.
        enemy.posY = enemy.bottomLimit - (level - 1) * enemy.levelHeight;
        enemy.prevState = 1;
        enemy.state = 1;
        enemy.armed = true;
        return enemy;
    }

    // Lays the item, held, where the enemy stands and steps the game.
    private void layItemOn(Mover enemy) {
        Slider slider = screen.slider;
        // Held so its thread cannot move the item; the enemies' hit() checks in step() then see it
        // active where the enemy stands.
        slider.pause();
        slider.x = enemy.posX;
        slider.y = enemy.posY;
        slider.active = true;
        screen.step();
    }

    @Test
    public void startsLevelOneFromLevelData() throws InterruptedException {
        // setCurrent() takes effect on MicroEmulator's event thread.
        for (int i = 0; i < 300 && Display.getDisplay(midlet).getCurrent() == null; ++i) {
            Thread.sleep(10);
        }
        assertSame(screen, Display.getDisplay(midlet).getCurrent());
        // Every expected position in these tests assumes this 176 px width.
        assertEquals(176, screen.getWidth());
        assertEquals(1, screen.level);
        for (int r = 0; r < 3; ++r) {
            // A ladder at 80 stands in every row, above the player's start at x 80, and each row
            // holds at most three ladders.
            assertEquals(80, screen.platforms[r][1]);
            assertEquals(-1, screen.platforms[r][3]);
        }

        assertEquals(6, screen.enemies.length);
        for (int i = 0; i < 6; ++i) {
            assertSame(Cruiser.class, screen.enemies[i].getClass());
            // 100 * (0 + 1), the score GameScreen gives kind 0.
            assertEquals(100, screen.enemies[i].score);
        }

        assertEquals(6, Lucsky.enemiesLeft);
        assertEquals(80, screen.crawler.posX);
        // y 160 is floor 1.
        assertEquals(160, screen.crawler.posY);
        assertTrue(screen.crawler.isCarrying());
    }

    @Test
    public void walksLeftAndRightAndStopsAtTheEdges() throws InterruptedException {
        press(Canvas.LEFT);
        waitForPlayerX(0);
        press(Canvas.RIGHT);
        // 160 is the right edge, 176 - 16.
        waitForPlayerX(160);
        release(Canvas.RIGHT);
        assertEquals(0, screen.crawler.action);
    }

    private void waitForPlayerX(int x) throws InterruptedException {
        for (int i = 0; i < 300 && screen.crawler.posX != x; ++i) {
            Thread.sleep(10);
        }

        // The extra 50 ms checks that the player stays at the edge rather than passing it.
        Thread.sleep(50);
        assertEquals(x, screen.crawler.posX);
        assertEquals(160, screen.crawler.posY);
    }

    @Test
    public void climbsLaddersUpAndDownButNotWhereThereIsNone() throws InterruptedException {
        press(Canvas.UP);
        // Up the ladders at 80 from floor 1 to floor 4, reaching y 160 - 3 * 40 = 40.
        waitForPlayer(80, 4);
        assertEquals(40, screen.crawler.posY);
        release(Canvas.UP);
        press(Canvas.DOWN);
        waitForPlayer(80, 1);
        release(Canvas.DOWN);
        assertEquals(160, screen.crawler.posY);

        press(Canvas.LEFT);
        // Walks away from the ladder at 80 to x 40 or less; pressing UP there must leave the
        // player idle while verticalKey still records the key.
        for (int i = 0; i < 300 && screen.crawler.posX > 40; ++i) {
            Thread.sleep(5);
        }
        release(Canvas.LEFT);
        press(Canvas.UP);
        assertEquals(0, screen.crawler.action);
        assertEquals(1, Lucsky.verticalKey);
    }

    @Test
    public void enemiesAppearThenPatrolAndTakeLaddersOnTheRandomPick() throws InterruptedException {
        Mover enemy = screen.enemies[0];
        assertEquals(0, enemy.state);
        // A new enemy starts in state 0, unarmed, and arms itself on its own thread.
        for (int i = 0; i < 300 && !enemy.armed; ++i) {
            Thread.sleep(10);
        }
        assertTrue(enemy.armed);

        place(enemy, 4, 1);
        // From x 4 the first step left reaches 0 and the next turns it to state 2; from 158 a step
        // right meets the right edge at 160 and turns it back to 1.
        enemy.moveLeft();
        enemy.moveLeft();
        assertEquals(0, enemy.posX);
        assertEquals(2, enemy.state);
        enemy.posX = 158;
        enemy.moveRight();
        assertEquals(1, enemy.state);

        // A pick of 0 (under triggerChance 2) takes the ladder at 80; a pick of 7 walks on.
        place(enemy, 82, 1);
        enemy.rng = RulesTest.picking(7);
        enemy.moveLeft();
        enemy.checkTriggers();
        assertEquals(1, enemy.state);
        place(enemy, 82, 1);
        enemy.rng = RulesTest.picking(0);
        enemy.moveLeft();
        enemy.checkTriggers();
        assertEquals(3, enemy.state);
        // Twenty climb steps carry it 40 px from floor 1 to floor 2, at y 120.
        for (int i = 0; i < 20; ++i) {
            enemy.climbUp();
        }
        assertEquals(2, enemy.level);
        assertEquals(120, enemy.posY);
    }

    @Test
    public void dropsTheItemFromFloorTwoUpButNotFromFloorOne() throws InterruptedException {
        Slider slider = screen.slider;
        // Refused on floor 1: the item stays held and inactive.
        press(Canvas.FIRE);
        assertFalse(slider.active);
        assertTrue(screen.crawler.isCarrying());

        press(Canvas.UP);
        waitForPlayer(80, 4);
        release(Canvas.UP);
        press(Canvas.FIRE);
        // From floor 4 the item falls, and the player's hands are empty at once.
        assertTrue(slider.falling);
        assertFalse(screen.crawler.isCarrying());
        for (int i = 0; i < 300 && slider.falling; ++i) {
            Thread.sleep(10);
        }
        // It lands at y 80, the height of floor 3 (160 - 2 * 40), and becomes active.
        assertEquals(80, slider.y);
        assertTrue(slider.active);
    }

    @Test
    public void theItemKnocksEnemiesAccordingToTheirKind() throws InterruptedException {
        screen.startLevel(7);
        // Fifteen enemies: six Cruisers in slots 0 to 5, Drifters from slot 6, and a TimedMover
        // last.
        assertEquals(15, Lucsky.enemiesLeft);
        assertSame(Drifter.class, screen.enemies[6].getClass());
        assertSame(TimedMover.class, screen.enemies[14].getClass());
        Lucsky.score = 0;

        Mover cruiser = place(screen.enemies[0], 40, 3);
        layItemOn(cruiser);
        // State 5 right after the hit; the enemy then goes on to be cleared on its thread.
        assertEquals(5, cruiser.state);
        cruiser.sleepMs = 5;
        cruiser.resume();
        // Cleared on its own thread: 100 is added to the score and enemiesLeft drops to 14.
        for (int i = 0; i < 300 && !cruiser.disposed; ++i) {
            Thread.sleep(10);
        }
        assertTrue(cruiser.disposed);
        assertEquals(100, Lucsky.score);
        assertEquals(14, Lucsky.enemiesLeft);

        // A hit while the enemy's own step is under way, picking the ladder at 80 for 100 ms,
        // still sends it falling away.
        Mover climber = place(screen.enemies[1], 82, 2);
        final boolean[] picking = new boolean[1];
        // Overrides only nextInt(): it flags that the pick has begun, then holds it for 100 ms, so
        // layItemOn() runs while the enemy's step is under way; returning 0 takes the ladder.
        climber.rng = new Random() {
            public int nextInt() {
                picking[0] = true;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                return 0;
            }
        };
        climber.sleepMs = 5;
        climber.resume();
        for (int i = 0; i < 300 && !picking[0]; ++i) {
            Thread.sleep(1);
        }
        layItemOn(climber);
        for (int i = 0; i < 300 && !climber.disposed; ++i) {
            Thread.sleep(10);
        }
        assertTrue(climber.disposed);
        assertEquals(200, Lucsky.score);

        // Slot 9 is a Walker at level 7.
        Walker walker = (Walker) place(screen.enemies[9], 40, 2);
        layItemOn(walker);
        assertEquals(5, walker.state);
        for (int i = 0; i < 20; ++i) {
            // Knocked from floor 2, it lands on floor 1 in state 6, unarmed, until its timer task
            // runs and sets it walking and armed again.
            walker.knockDown();
        }
        assertEquals(6, walker.state);
        assertEquals(1, walker.level);
        assertFalse(walker.armed);
        walker.timerTask.run();
        assertEquals(1, walker.state);
        assertTrue(walker.armed);

        // A SimpleMover knocked from floor 3 lands one floor lower and walks on armed; struck on
        // floor 1, it goes to state 6 instead.
        SimpleMover simple = (SimpleMover) place(screen.enemies[12], 40, 3);
        layItemOn(simple);
        assertEquals(5, simple.state);
        for (int i = 0; i < 20; ++i) {
            simple.knockDown();
        }
        assertEquals(2, simple.level);
        assertEquals(1, simple.state);
        assertTrue(simple.armed);
        place(simple, 40, 1);
        layItemOn(simple);
        assertEquals(6, simple.state);
    }

    @Test
    public void walkingIntoTheLandedItemPicksItUp() throws InterruptedException {
        Slider slider = screen.slider;
        // With the player's hands empty, the test drops the item itself from floor 2 above x 40;
        // it lands at y 160, floor 1.
        screen.crawler.release();
        assertTrue(slider.drop(40, 160, 16, 16, 2));
        for (int i = 0; i < 300 && slider.falling; ++i) {
            Thread.sleep(10);
        }
        assertEquals(160, slider.y);

        press(Canvas.LEFT);
        // The screen's step is held, so the test steps the game until the player walks into the
        // item.
        for (int i = 0; i < 300 && !screen.crawler.isCarrying(); ++i) {
            screen.step();
            Thread.sleep(10);
        }
        assertTrue(screen.crawler.isCarrying());
        assertFalse(slider.active);
    }

    @Test
    public void aTouchingEnemyMakesThePlayerFallAndTheGameStartsOver() throws InterruptedException {
        screen.startLevel(3);
        // A nonzero score shows the reset, and the new level's crawler needs waitForStrike()
        // again.
        Lucsky.score = 700;
        waitForStrike();
        Crawler crawler = screen.crawler;
        // Standing the enemy where the player stands makes touches() true in the next step.
        place(screen.enemies[0], crawler.posX, 1);
        press(Canvas.LEFT);
        // LEFT is held when the touch comes, and the fall takes over anyway.
        screen.step();
        assertEquals(6, crawler.action);
        // A key let go during the fall does not stop it.
        release(Canvas.LEFT);
        assertEquals(6, crawler.action);
        for (int i = 0; i < 300 && !crawler.disposed; ++i) {
            Thread.sleep(10);
        }
        assertTrue(crawler.disposed);

        // One step sees the disposed player: score 0, and back to level 1 with a new player and
        // its six enemies.
        screen.step();
        assertEquals(0, Lucsky.score);
        assertEquals(1, screen.level);
        assertNotSame(crawler, screen.crawler);
        assertEquals(6, Lucsky.enemiesLeft);
    }

    @Test
    public void clearingALevelLaysOutTheNext() throws InterruptedException {
        Mover[] old = screen.enemies;
        Lucsky.score = 0;
        for (int i = 0; i < old.length; ++i) {
            // dispose() then score() clears an enemy as play does: each adds 100 and lowers
            // enemiesLeft, giving 600 and 0 after six.
            old[i].dispose();
            old[i].score();
        }
        screen.step();
        // Level 2 holds eight enemies with slot 7 as the first Drifter, so seven Cruisers.
        assertEquals(2, screen.level);
        assertEquals(600, Lucsky.score);
        assertEquals(8, Lucsky.enemiesLeft);
        assertSame(Drifter.class, screen.enemies[7].getClass());
        assertTrue(old[0].disposed);

        // Clearing level 10 goes back round to level 1.
        screen.startLevel(10);
        // A TimedMover's timer starts with its thread.
        Thread.sleep(100);
        Mover[] last = screen.enemies;
        for (int i = 0; i < last.length; ++i) {
            last[i].dispose();
            last[i].score();
        }
        screen.step();
        assertEquals(1, screen.level);
        assertEquals(6, Lucsky.enemiesLeft);
    }

    @Test
    public void pauseStopsEveryObjectAndResumeGoesOn() throws Exception {
        press(Canvas.LEFT);
        // Paused through the bridge, as the device would pause it, while the player walks left.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertTrue(screen.crawler.paused);
        assertTrue(screen.slider.paused);
        for (int i = 0; i < screen.enemies.length; ++i) {
            assertTrue(screen.enemies[i].paused);
        }
        // 30 ms lets a move already under way finish before the position is sampled.
        Thread.sleep(30);
        int x = screen.crawler.posX;
        Thread.sleep(60);
        assertEquals(x, screen.crawler.posX);

        // This second startApp() resumes the game rather than building a new screen.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertFalse(screen.paused);
        Thread.sleep(60);
        assertTrue(screen.crawler.posX < x);
        assertFalse(screen.enemies[0].paused);
    }

    @Test
    public void closeDisposesEveryObjectAndEndsTheThreads() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        assertTrue(screen.crawler.disposed);
        assertTrue(screen.slider.disposed);
        for (int i = 0; i < screen.enemies.length; ++i) {
            assertTrue(screen.enemies[i].disposed);
        }

        boolean running = true;
        // Polls for up to 2 s until no thread has a stack frame in a game object class or in
        // GameScreen, the loop thread included.
        for (int i = 0; i < 100 && running; ++i) {
            Thread.sleep(20);
            running = false;
            Iterator traces = Thread.getAllStackTraces().values().iterator();
            while (traces.hasNext()) {
                StackTraceElement[] trace = (StackTraceElement[]) traces.next();
                for (int f = 0; f < trace.length; ++f) {
                    if (trace[f].getClassName().startsWith("unnamed.") || trace[f].getClassName().equals(GameScreen.class.getName())) {
                        running = true;
                    }
                }
            }
        }
        assertFalse(running);
    }
}
