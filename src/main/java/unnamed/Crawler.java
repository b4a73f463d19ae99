/*
 * Moves the player's figure along floors and up and down ladders on its own thread, and draws it
 * from a horizontal sprite strip. configure must run first. After that, run calls onRun every
 * sleepMs milliseconds until onDispose sets disposed. Other threads steer the figure through
 * setAction, grab, release, onPause and onResume, which set fields that onRun reads on its next
 * tick. onRun reads the static Lucsky.verticalKey to decide whether a climb keeps going, and
 * clears visible while it updates so onDraw can skip a half-updated position.
 */
package unnamed;

import com.wgbox.Lucsky.Lucsky;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Level n, counting from 1 at the bottom, has its top y at baseY - (n - 1) * levelHeight. With
 * baseY 190 and levelHeight 40, level 1 is at 190 and level 2 at 150.
 */
public final class Crawler implements Runnable {
    public int sleepMs;
    public int posX;
    public int posY;
    public int minX;
    public int offsetY;
    public int maxX;
    public int baseY;
    /**
     * 1-based floor number, kept in step with posY whenever the figure stands on a floor.
     */
    public int level;
    public int levelCount;
    public int levelHeight;
    public int columns;
    public int width;
    public int height;
    public int frame;
    public int frameIndex;
    /**
     * Frame numbers are column indices into the sprite strip, all set in configure.
     */
    public int faceLeftFrame;
    public int faceRightFrame;
    public int ladderFrame;
    public int walkLeftFrame;
    public int walkRightFrame;
    public int climbUpFrame;
    public int climbDownFrame;
    public int strikeFrame;
    public int fallFrame;
    /**
     * Added to the standing and walking frames while carrying, which selects the carrying copies
     * of those frames further along the strip.
     */
    public int carryOffset;
    public int shiftX;
    public int shiftY;
    /**
     * framePattern is shared by walking and climbing, and strikePattern serves the strike. Both
     * have 8 entries, so the single frameIndex stays in range when the action changes mid-cycle.
     */
    public int[] framePattern = {0, 0, 1, 1, 2, 2, 1, 1};
    public int[] strikePattern = {0, 0, 1, 1, 2, 2, 2, 2};
    /**
     * Row r lists the x positions of the ladders between level r + 1 and level r + 2. A negative
     * entry ends the row.
     */
    public int[][] platforms;
    public int stepSize;
    /**
     * 0 idle, 1 walk left, 2 walk right, 3 climb up, 4 climb down, 5 strike, 6 fall off the
     * screen.
     */
    public int action;
    /**
     * Only walking writes this, so it holds 1 or 2 and chooses which way an idle figure faces.
     */
    public int lastAction;
    public boolean disposed = false;
    public boolean paused;
    public boolean onFloor;
    /**
     * While climbing, setAction accepts further climb commands without checking for a ladder.
     */
    public boolean climbing;
    public boolean emptyHanded;
    /**
     * True for the whole strike animation; setAction ignores every command meanwhile.
     */
    public boolean busy;
    public boolean visible = false;
    public Image image;

    /**
     * The loop exits only once disposed is seen. While paused it keeps sleeping without stepping.
     * An InterruptedException just ends that sleep early.
     */
    public final void run() {
        while (!this.disposed) {
            if (!this.paused) {
                this.onRun();
            }

            try {
                Thread.sleep(this.sleepMs);
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Accepts only commands 0 to 4, and none while busy. Walking needs onFloor, and climbing needs
     * a ladder within reach unless a climb is already under way. A rejected command leaves the
     * current action unchanged, and 5 and 6 fall through to default.
     */
    public final void setAction(int cmd) {
        if (!this.busy) {
            switch (cmd) {
                case 0:
                    this.action = cmd;
                    return;
                case 1:
                case 2:
                    if (this.onFloor) {
                        this.action = cmd;
                    }
                    return;
                case 3:
                    if (this.climbing || this.canClimbUp()) {
                        this.action = cmd;
                    }
                    return;
                case 4:
                    if (this.climbing || this.canClimbDown()) {
                        this.action = cmd;
                    }
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Performs one tick of the current action: it moves posX or posY by stepSize, advances the
     * animation, and snaps to floors and updates level when a floor is reached.
     */
    private void onRun() {
        this.visible = false;
        switch (this.action) {
            // Idle frame: on a ladder it is ladderFrame; otherwise the figure faces its last walk
            // direction. For example, after walking left while carrying, the frame is 1 + 8 = 9.
            case 0:
                if (!this.onFloor) {
                    this.frame = this.ladderFrame;
                } else {
                    if (this.lastAction == 1) {
                        this.frame = this.faceLeftFrame;
                    } else {
                        this.frame = this.faceRightFrame;
                    }

                    if (!this.emptyHanded) {
                        this.frame += this.carryOffset;
                    }
                }
                break;
            // With walkLeftFrame 3, the pattern gives frames 3,3,4,4,5,5,4,4 over eight ticks, or
            // 11 to 13 while carrying. posX is clamped at minX.
            case 1:
                this.lastAction = this.action;
                this.posX -= this.stepSize;
                this.frame = this.walkLeftFrame + this.framePattern[this.frameIndex++];
                if (!this.emptyHanded) {
                    this.frame += this.carryOffset;
                }

                if (this.frameIndex == this.framePattern.length) {
                    this.frameIndex = 0;
                }

                if (this.posX <= this.minX) {
                    this.posX = this.minX;
                }
                break;
            // Mirror of walking left, using frames 6 to 8 (14 to 16 while carrying), with posX
            // clamped at maxX.
            case 2:
                this.lastAction = this.action;
                this.posX += this.stepSize;
                this.frame = this.walkRightFrame + this.framePattern[this.frameIndex++];
                if (!this.emptyHanded) {
                    this.frame += this.carryOffset;
                }

                if (this.frameIndex == this.framePattern.length) {
                    this.frameIndex = 0;
                }

                if (this.posX >= this.maxX) {
                    this.posX = this.maxX;
                }
                break;
            case 3:
                // 1 = up key held; otherwise snap to the nearest floor
                if (Lucsky.verticalKey == 1) {
                    this.onFloor = false;
                    this.climbing = true;
                    this.posY -= this.stepSize;
                    this.frame = this.climbUpFrame + this.framePattern[this.frameIndex++];
                    if (this.frameIndex == this.framePattern.length) {
                        this.frameIndex = 0;
                    }

                    // Reaching or passing the floor above snaps the figure to it and counts the
                    // new level. For example, baseY 190, levelHeight 40 and level 1 give a target
                    // of 150. The climb stops unless the key is still held and another ladder
                    // continues up from this x.
                    if (this.posY <= this.baseY - this.level * this.levelHeight) {
                        this.posY = this.baseY - this.level * this.levelHeight;
                        ++this.level;
                        if (!this.canClimbUp() || Lucsky.verticalKey == 0) {
                            this.action = 0;
                            this.onFloor = true;
                            this.climbing = false;
                        }
                    }

                    // Right after the snap above, posY equals the new current floor, so this
                    // repeats the stop test. It also stops a climb that reverses back up onto the
                    // floor it started from.
                    if (this.posY == this.baseY - (this.level - 1) * this.levelHeight) {
                        this.posY = this.baseY - (this.level - 1) * this.levelHeight;
                        if (!this.canClimbUp() || Lucsky.verticalKey == 0) {
                            this.action = 0;
                            this.onFloor = true;
                            this.climbing = false;
                        }
                    }
                } else if (this.posY > this.baseY - this.level * this.levelHeight - 5 && this.posY < this.baseY - this.level * this.levelHeight + 5) {
                    this.posY = this.baseY - this.level * this.levelHeight;
                    ++this.level;
                    this.setAction(1);
                    this.action = 0;
                    this.onFloor = true;
                    this.climbing = false;
                } else if (this.posY > this.baseY - (this.level - 1) * this.levelHeight - 5 && this.posY < this.baseY - (this.level - 1) * this.levelHeight + 5) {
                    this.posY = this.baseY - (this.level - 1) * this.levelHeight;
                    this.setAction(1);
                    this.action = 0;
                    this.onFloor = true;
                    this.climbing = false;
                }
                break;
            case 4:
                // 2 = down key held; otherwise snap to the nearest floor
                if (Lucsky.verticalKey == 2) {
                    this.onFloor = false;
                    this.climbing = true;
                    this.posY += this.stepSize;
                    this.frame = this.climbDownFrame + this.framePattern[this.frameIndex++];
                    if (this.frameIndex == this.framePattern.length) {
                        this.frameIndex = 0;
                    }

                    // The floor below is at baseY - (level - 2) * levelHeight. For example, level
                    // 2 with baseY 190 lands at 190, and level drops to 1.
                    if (this.posY >= this.baseY - (this.level - 2) * this.levelHeight) {
                        this.posY = this.baseY - (this.level - 2) * this.levelHeight;
                        --this.level;
                        if (!this.canClimbDown() || Lucsky.verticalKey == 0) {
                            this.action = 0;
                            this.onFloor = true;
                            this.climbing = false;
                        }
                    }

                    // Stops a climb that reverses back down onto the floor it started from.
                    if (this.posY == this.baseY - (this.level - 1) * this.levelHeight) {
                        this.posY = this.baseY - (this.level - 1) * this.levelHeight;
                        if (!this.canClimbDown() || Lucsky.verticalKey == 0) {
                            this.action = 0;
                            this.onFloor = true;
                            this.climbing = false;
                        }
                    }
                } else if (this.posY > this.baseY - (this.level - 2) * this.levelHeight - 5 && this.posY < this.baseY - (this.level - 2) * this.levelHeight + 5) {
                    this.posY = this.baseY - (this.level - 2) * this.levelHeight;
                    --this.level;
                    this.setAction(1);
                    this.action = 0;
                    this.onFloor = true;
                    this.climbing = false;
                } else if (this.posY > this.baseY - (this.level - 1) * this.levelHeight - 5 && this.posY < this.baseY - (this.level - 1) * this.levelHeight + 5) {
                    this.posY = this.baseY - (this.level - 1) * this.levelHeight;
                    this.setAction(1);
                    this.action = 0;
                    this.onFloor = true;
                    this.climbing = false;
                }
                break;
            // The strike plays frames 20,20,21,21,22,22,22,22 with busy set, then returns to idle.
            // grab resets frameIndex so the strike starts on its first frame.
            case 5:
                this.busy = true;
                this.frame = this.strikeFrame + this.strikePattern[this.frameIndex++];
                if (this.frameIndex == this.strikePattern.length) {
                    this.frameIndex = 0;
                    this.action = 0;
                    this.busy = false;
                }
                break;
            // Falls stepSize per tick until the top is a full sprite height below baseY, then
            // disposes, which also ends the run loop.
            case 6:
                this.posY += this.stepSize;
                this.frame = this.fallFrame;
                if (this.posY >= this.baseY + this.height) {
                    this.onDispose();
                }
                break;
            default:
                break;
        }

        this.visible = true;
    }

    /**
     * The strip holds the frames side by side, each width wide. Clipping to the figure's box and
     * shifting the image left by width * frame shows a single frame; for example, width 16 and
     * frame 3 draw the strip at posX - 48.
     */
    public final void onDraw(Graphics g) {
        if (this.visible) {
            g.setClip(this.posX, this.posY, this.width, this.height);
            g.drawImage(this.image, this.posX - this.width * this.frame, this.posY, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Reports the level only while the figure stands idle on a floor. Walking, climbing, striking
     * and falling all report 1.
     */
    public final int getFloor() {
        return this.action == 0 && this.onFloor ? this.level : 1;
    }

    public final boolean isCarrying() {
        return !this.emptyHanded;
    }

    /**
     * A false argument changes nothing. True starts the strike from its first frame and marks the
     * figure as carrying.
     */
    public final void grab(boolean grabbed) {
        if (grabbed) {
            this.frameIndex = 0;
            this.action = 5;
            this.emptyHanded = false;
        }

    }

    public final void release() {
        this.emptyHanded = true;
    }

    public final void onPause() {
        this.paused = true;
    }

    public final void onResume() {
        this.paused = false;
    }

    /**
     * True when a higher level exists and posX lies within -6 to +5 pixels of a ladder in row
     * level - 1. For example, a ladder at 80 accepts posX 74 to 85. The scan stops at the first
     * negative entry.
     */
    private boolean canClimbUp() {
        if (this.level < this.levelCount) {
            for (int col = 0; col < this.columns; ++col) {
                if (this.platforms[this.level - 1][col] < 0) {
                    return false;
                }

                if (this.posX >= this.platforms[this.level - 1][col] - 6 && this.posX <= this.platforms[this.level - 1][col] + 5) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same window test against row level - 2, which holds the ladders leading down from the
     * current floor. Always false on level 1.
     */
    private boolean canClimbDown() {
        if (this.level > 1) {
            for (int col = 0; col < this.columns; ++col) {
                if (this.platforms[this.level - 2][col] < 0) {
                    return false;
                }

                if (this.posX >= this.platforms[this.level - 2][col] - 6 && this.posX <= this.platforms[this.level - 2][col] + 5) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Drops the references and sets disposed; the run loop sees the flag after its current sleep
     * and ends.
     */
    public final void onDispose() {
        this.framePattern = null;
        this.strikePattern = null;
        this.platforms = null;
        this.image = null;
        this.disposed = true;
    }

    /**
     * Must run before the thread starts. The x range is minX to minX + areaWidth - width, and
     * level 1's top y is offsetY + areaHeight - height. For example, areaWidth 176, width 16 and
     * minX 0 give maxX 160 and a centred start x of 80. posY starts on the given level's floor.
     */
    public final void configure(int[][] platforms, Image image, int width, int height, int minX, int offsetY, int areaWidth, int areaHeight, int levelCount, int level, int levelHeight, int columns, int sleepMs, int stepSize) {
        this.levelCount = levelCount;
        this.columns = columns;
        this.platforms = platforms;
        this.image = image;
        this.width = width;
        this.height = height;
        this.minX = minX;
        this.offsetY = offsetY;
        this.maxX = areaWidth - this.width;
        this.baseY = areaHeight - this.height;
        this.shiftX = this.minX;
        this.shiftY = this.offsetY;
        this.maxX += this.shiftX;
        this.baseY += this.shiftY;
        this.level = level;
        this.levelHeight = levelHeight;
        this.sleepMs = sleepMs;
        this.stepSize = stepSize;
        this.posX = (this.maxX - this.minX) / 2 + this.minX;
        this.posY = this.baseY - (this.level - 1) * this.levelHeight;
        this.frame = 0;
        this.frameIndex = 0;
        // Strip layout: 1 and 2 standing, 3 to 5 and 6 to 8 walking, 9 to 16 the carrying copies,
        // 17 to 19 climbing with 18 as the idle ladder frame, 20 to 22 strike, 23 falling.
        this.faceLeftFrame = 1;
        this.faceRightFrame = 2;
        this.ladderFrame = 18;
        this.walkLeftFrame = 3;
        this.walkRightFrame = 6;
        this.climbUpFrame = 17;
        this.climbDownFrame = 17;
        this.strikeFrame = 20;
        this.fallFrame = 23;
        this.carryOffset = 8;
        this.action = 0;
        this.paused = false;
        this.onFloor = true;
        this.climbing = false;
        this.emptyHanded = true;
        this.busy = false;
        this.visible = true;
    }
}
