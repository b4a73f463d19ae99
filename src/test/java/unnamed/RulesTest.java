/*
 * Checks LevelData, TimedMover and Crawler directly, with no emulator, where a wrong index, bound
 * or floor would be easy to miss in play; picking() supplies a fixed pick wherever a case depends
 * on chance.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import com.wgbox.Lucsky.Lucsky;

/**
 * The rules the jobs rest on, where a slip would hide.
 */
public class RulesTest {
    // A Random whose every pick is the given number.
    public static Random picking(final int pick) {
        return new Random() {
            // Only the no-argument nextInt() is overridden; Random.nextInt(int) does not call it,
            // so only code using nextInt() sees the pick.
            public int nextInt() {
                return pick;
            }
        };
    }

    @Test
    public void levelDataRescalesForTheScreenAndKeepsTheEndOfRow() {
        int[][] grid = new int[3][4];
        int[] counts = new int[5];
        new LevelData().fillLevel(1, 4, 4, grid, 5, counts, 240, 0);
        // At width 240 the rows spread wider than at 176, and the closing -1 stays in place.
        assertArrayEquals(new int[] {4, 113, 222, -1}, grid[0]);
        assertArrayEquals(new int[] {6, 0, 0, 0, 0}, counts);

        new LevelData().fillLevel(10, 4, 4, grid, 5, counts, 176, 3);
        assertArrayEquals(new int[] {33, 83, 133, -1}, grid[2]);
        // Level 10 holds all five kinds, 21 enemies in all.
        assertArrayEquals(new int[] {3, 4, 5, 5, 4}, counts);
    }

    @Test
    public void timedMoverTurnsAtTheTopAndBottomFloors() throws InterruptedException {
        TimedMover mover = new TimedMover();
        mover.configure(new int[3][4], null, 16, 16, new Random(1), 7, 2, 0, 0, 176, 176, 4, 1, 40, 0, 4, 1000, 2, 500);
        new Thread(mover).start();
        // The timer task exists only once the thread has run, so the test waits for it.
        for (int i = 0; i < 100 && mover.timerTask == null; ++i) {
            Thread.sleep(10);
        }
        // Ends its thread and its timer, so only the calls below pick.
        mover.dispose();

        // A pick of 0 climbs up, but climbs down on the top floor; 1 the other way round.
        int[][] cases = {{2, 0, 3}, {4, 0, 4}, {2, 1, 4}, {1, 1, 3}, {2, 2, 1}};
        // Each case is {level, pick, expected state}: level 4 with pick 0 gives 4, and pick 2 on
        // floor 2 leaves it walking in state 1.
        for (int c = 0; c < cases.length; ++c) {
            mover.level = cases[c][0];
            mover.rng = picking(cases[c][1]);
            mover.state = 1;
            // Run by hand on this thread, after dispose() has ended the timer.
            mover.timerTask.run();
            assertEquals("case " + c, cases[c][2], mover.state);
        }
    }

    @Test
    public void letGoNearTheFloorBelowTheCrawlerStepsOntoIt() throws InterruptedException {
        int[][] ladders = {{80, -1, -1, -1}, {80, -1, -1, -1}, {80, -1, -1, -1}};
        Crawler crawler = new Crawler();
        crawler.configure(ladders, null, 16, 16, 0, 0, 176, 176, 4, 2, 40, 4, 5, 2);
        // Paused before its thread starts, so the fields set below are not changed under the test.
        crawler.onPause();
        new Thread(crawler).start();
        Lucsky.verticalKey = 2;
        crawler.setAction(4);
        // Climbed down to 4 px above floor 1, then the key is let go.
        crawler.posY = 156;
        crawler.onFloor = false;
        crawler.climbing = true;
        Lucsky.verticalKey = 0;
        crawler.onResume();
        for (int i = 0; i < 100 && !crawler.onFloor; ++i) {
            Thread.sleep(10);
        }
        assertTrue(crawler.onFloor);
        // Lands on floor 1 at y 160, 4 px below 156, with level 1.
        assertEquals(160, crawler.posY);
        assertEquals(1, crawler.level);
        crawler.onDispose();
    }
}
