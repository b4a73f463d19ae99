/*
 * Drives one enemy on its own thread as a state machine. Every sleepMs milliseconds, tick plays an
 * appear animation, walks the enemy back and forth between minX and maxX and randomly takes
 * ladders. After a hit, the enemy falls off the screen and then adds its points to the shared
 * score. configure must run before the thread starts. The game thread calls draw, touches and hit;
 * hit and tick are both synchronized, so a hit never lands halfway through a step.
 */
package unnamed;

import com.wgbox.Lucsky.Lucsky;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Mover implements Runnable {
    public int sleepMs;
    public int stepSize;
    public int posX;
    public int posY;
    public int minX;
    public int offsetY;
    public int maxX;
    /**
     * Top y of level 1's floor; level n stands at bottomLimit - (n - 1) * levelHeight.
     */
    public int bottomLimit;
    public int level;
    public int levelCount;
    public int levelHeight;
    public int topOffset;
    public int columns;
    public int width;
    public int height;
    public int frame;
    public int frameIndex;
    public int baseFrame;
    public int leftFrame;
    public int rightFrame;
    public int climbUpFrame;
    public int climbDownFrame;
    public int strikeFrame;
    /**
     * 0 appearing, 1 walking left, 2 walking right, 3 climbing up, 4 climbing down, 5 falling off
     * after a hit.
     */
    public int state;
    /**
     * Last walk direction, 1 or 2. checkTriggers looks for down ladders only after a step to the
     * left.
     */
    public int prevState;
    public int score;
    public int shiftX;
    public int shiftY;
    public int[] baseFrames = {1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1};
    public int[] walkFrames = {0, 0, 1, 1, 2, 2, 1, 1};
    public int[] fallFrames = {0};
    public int[][] platforms;
    public boolean disposed = false;
    public boolean paused;
    /**
     * Only an armed enemy can be touched or hit. It is false while appearing and after a hit.
     */
    public boolean armed;
    public boolean active = false;
    public boolean visible = false;
    public Image image;
    public Random rng;
    /**
     * A ladder is taken when rng.nextInt() & randMask is below triggerChance.
     */
    public int randValue;
    public int randMask;
    public int triggerChance;

    /**
     * initFrames is private, so this always sets Mover's layout; subclass constructors then
     * overwrite it.
     */
    public Mover() {
        paused = false;
        initFrames();
    }

    /**
     * tick is private, so this loop always runs Mover's tick.
     */
    public void run() {
        paused = false;

        while (!disposed) {
            if (!paused) {
                tick();
            }

            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException e) {
            }
        }

    }

    // Synchronized with hit(), so a hit on the game thread never lands halfway through a step.
    private synchronized void tick() {
        // visible is cleared while the step runs, so draw on the game thread can skip a
        // half-updated frame.
        visible = false;
        switch (state) {
            case 0:
                appear();
                break;
            case 1:
                moveLeft();
                checkTriggers();
                break;
            case 2:
                moveRight();
                checkTriggers();
                break;
            case 3:
                climbUp();
                break;
            case 4:
                climbDown();
                break;
            case 5:
                retract();
                break;
            default:
                break;
        }

        visible = true;
    }

    // Plays the appearing animation, then starts walking and becomes hittable.
    public final void appear() {
        frame = baseFrame + baseFrames[frameIndex++];
        // frameIndex restarts at 0 so the walk cycle begins on its first frame.
        if (frameIndex == baseFrames.length) {
            frameIndex = 0;
            state = 1;
            armed = true;
        }

    }

    /**
     * Records the direction in prevState. On reaching minX, the enemy clamps there and turns right
     * with its cycle restarted.
     */
    public final void moveLeft() {
        prevState = state;
        posX -= stepSize;
        frame = leftFrame + walkFrames[frameIndex++];
        if (frameIndex == walkFrames.length) {
            frameIndex = 0;
        }

        if (posX <= minX) {
            posX = minX;
            frameIndex = 0;
            state = 2;
        }

    }

    public final void moveRight() {
        prevState = state;
        posX += stepSize;
        frame = rightFrame + walkFrames[frameIndex++];
        if (frameIndex == walkFrames.length) {
            frameIndex = 0;
        }

        if (posX >= maxX) {
            posX = maxX;
            frameIndex = 0;
            state = 1;
        }

    }

    /**
     * Rises to the floor above, bottomLimit - level * levelHeight, then walks off in a direction
     * picked by the low bit of rng.nextInt() and counts the new level.
     */
    public final void climbUp() {
        posY -= stepSize;
        frame = climbUpFrame + walkFrames[frameIndex++];
        if (frameIndex == walkFrames.length) {
            frameIndex = 0;
        }

        if (posY <= bottomLimit - level * levelHeight) {
            posY = bottomLimit - level * levelHeight;
            frameIndex = 0;
            randValue = rng.nextInt() & 1;
            if (randValue == 0) {
                state = 1;
            } else {
                state = 2;
            }

            ++level;
        }

    }

    /**
     * Descends to the floor below, bottomLimit - (level - 2) * levelHeight, then picks a random
     * direction and drops a level.
     */
    public final void climbDown() {
        posY += stepSize;
        frame = climbDownFrame + walkFrames[frameIndex++];
        if (frameIndex == walkFrames.length) {
            frameIndex = 0;
        }

        if (posY >= bottomLimit - (level - 2) * levelHeight) {
            posY = bottomLimit - (level - 2) * levelHeight;
            frameIndex = 0;
            randValue = rng.nextInt() & 1;
            if (randValue == 0) {
                state = 1;
            } else {
                state = 2;
            }

            --level;
        }

    }

    // Falls off the screen after being hit, then is removed and scored.
    public void retract() {
        posY += stepSize;
        frame = strikeFrame + fallFrames[frameIndex++];
        if (frameIndex == fallFrames.length) {
            frameIndex = 0;
        }

        // The sprite is fully hidden once posY reaches bottomLimit + height. Disposal waits a
        // further topOffset and then scores.
        if (posY >= bottomLimit + height + topOffset) {
            dispose();
            score();
        }

    }

    public final void draw(Graphics g) {
        if (visible) {
            // Below level 1's floor, the clip height shrinks to bottomLimit + height - posY, so
            // the sprite sinks out of sight. For example, height 20, bottomLimit 150 and posY 160
            // leave 10 rows.
            if (posY <= bottomLimit) {
                g.setClip(posX, posY, width, height);
            } else {
                g.setClip(posX, posY, width, bottomLimit + height - posY);
            }

            g.drawImage(image, posX - width * frame, posY, Graphics.TOP | Graphics.LEFT);
        }

    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
    }

    /**
     * Box overlap test on the centres, shrunk by 2 * stepSize. With both widths 16 and stepSize 2,
     * overlap needs |dx| + 4 < 16, so centres under 12 apart. It only reports, changing nothing,
     * and is false until armed.
     */
    public final boolean touches(int x, int y, int w, int h) {
        if (armed && Math.abs(posX + width / 2 - (x + w / 2)) + stepSize * 2 < (width + w) / 2 && Math.abs(posY + height / 2 - (y + h / 2)) + stepSize * 2 < (height + h) / 2) {
            return true;
        }
        return false;
    }

    /**
     * Same test as touches, applied only when struck is true. armed is cleared first, so a later
     * hit cannot restart the fall.
     */
    public synchronized void hit(int x, int y, int w, int h, boolean struck) {
        if (struck && armed && Math.abs(posX + width / 2 - (x + w / 2)) + stepSize * 2 < (width + w) / 2 && Math.abs(posY + height / 2 - (y + h / 2)) + stepSize * 2 < (height + h) / 2) {
            armed = false;
            startRetreat();
        }

    }

    private void startRetreat() {
        frameIndex = 0;
        state = 5;
    }

    // Randomly takes a ladder up or down when standing on one.
    public final void checkTriggers() {
        // Up ladders come from row level - 1, and the loop stops at the first negative entry.
        // Since posX moves stepSize per tick, the window from x to x + stepSize is usually met on
        // one tick per pass. For example, randMask 7 with triggerChance 2 takes the ladder on 2 of
        // 8 values.
        if (level < levelCount) {
            for (int col = 0; col < columns && platforms[level - 1][col] >= 0; ++col) {
                if (posX >= platforms[level - 1][col] && posX < platforms[level - 1][col] + stepSize) {
                    randValue = rng.nextInt() & randMask;
                    if (randValue < triggerChance) {
                        state = 3;
                    }
                }
            }
        }

        // Down ladders come from row level - 2 and are checked only while walking left. When both
        // rolls succeed, this later one wins and the state becomes 4.
        if (level > 1 && prevState == 1) {
            for (int col = 0; col < columns; ++col) {
                if (platforms[level - 2][col] < 0) {
                    return;
                }

                if (posX >= platforms[level - 2][col] && posX < platforms[level - 2][col] + stepSize) {
                    randValue = rng.nextInt() & randMask;
                    if (randValue < triggerChance) {
                        state = 4;
                    }
                }
            }
        }

    }

    /**
     * Guarded by disposed so it acts once. Clearing armed stops touches and hit, and the run loop
     * ends after its current sleep.
     */
    public void dispose() {
        if (!disposed) {
            platforms = null;
            baseFrames = null;
            walkFrames = null;
            fallFrames = null;
            image = null;
            rng = null;
            visible = false;
            armed = false;
            active = false;
            disposed = true;
        }

    }

    public final void score() {
        // Shared static counters, updated from each enemy's own thread, one at a time.
        synchronized (Lucsky.class) {
            Lucsky.enemiesLeft--;
            Lucsky.score += score;
        }
    }

    /**
     * bottomLimit is areaHeight - height - topOffset + offsetY, so areaHeight 200, height 20,
     * topOffset 10 and offsetY 0 give 170. maxX is areaWidth - width + minX. The enemy starts at
     * minX or maxX by the low random bit, on the given level's floor, appearing and unarmed.
     */
    public final void configure(int[][] platforms, Image image, int width, int height, Random rng, int randMask, int triggerChance, int minX, int offsetY, int areaWidth, int areaHeight, int levelCount, int level, int levelHeight, int topOffset, int columns, int sleepMs, int stepSize, int points) {
        this.levelCount = levelCount;
        this.columns = columns;
        this.topOffset = topOffset;
        this.platforms = platforms;
        this.image = image;
        this.width = width;
        this.height = height;
        this.rng = rng;
        this.randMask = randMask;
        this.triggerChance = triggerChance;
        this.minX = minX;
        this.offsetY = offsetY;
        maxX = areaWidth - this.width;
        bottomLimit = areaHeight - this.height - this.topOffset;
        shiftX = this.minX;
        shiftY = this.offsetY;
        maxX += shiftX;
        bottomLimit += shiftY;
        this.level = level;
        this.levelHeight = levelHeight;
        randValue = this.rng.nextInt() & 1;
        if (randValue == 0) {
            posX = this.minX;
        } else {
            posX = maxX;
        }

        posY = bottomLimit - (this.level - 1) * this.levelHeight;
        this.sleepMs = sleepMs;
        this.stepSize = stepSize;
        score = points;
        state = 0;
        armed = false;
        active = true;
        visible = true;
    }

    /**
     * Default strip: 0 appearing, 1 to 3 walking left, 4 to 6 walking right, 7 to 9 climbing, 10
     * falling.
     */
    private void initFrames() {
        frame = 0;
        frameIndex = 0;
        baseFrame = 0;
        leftFrame = 1;
        rightFrame = 4;
        climbUpFrame = 7;
        climbDownFrame = 7;
        strikeFrame = 10;
    }
}
