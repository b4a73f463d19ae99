/*
 * Enemy that is first knocked down one floor and stunned when hit above level 1. It falls off the
 * screen only when hit on level 1 or while stunned. Its own run and tick replace Mover's private
 * loop to reach the extra states: 5 knocked down, 6 stunned, 7 falling off. A java.util.Timer
 * returns a stunned walker to its last walking direction after 3000 ms. hit, tick and that timer
 * task all synchronize on the walker, so they cannot interleave.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class Walker extends Mover {
    public int knockDownFrame;
    public int hitFrame;
    public int[] pattern = new int[]{0, 1, 2, 3};
    /**
     * Holds the pending wake-up while stunned. It is cancelled on a new knock-down or on dispose.
     */
    public Timer timer = null;
    public TimerTask timerTask = null;

    public Walker() {
        this.initFrames();
    }

    /**
     * Mover.run calls Mover's private tick, so this loop is needed to reach Walker's tick.
     */
    public final void run() {
        this.paused = false;

        while (!this.disposed) {
            if (!this.paused) {
                this.tick();
            }

            try {
                Thread.sleep(this.sleepMs);
            } catch (InterruptedException e) {
            }
        }

    }

    private synchronized void tick() {
        this.visible = false;
        switch (this.state) {
            case 0:
                this.appear();
                break;
            case 1:
                this.moveLeft();
                this.checkTriggers();
                break;
            case 2:
                this.moveRight();
                this.checkTriggers();
                break;
            case 3:
                this.climbUp();
                break;
            case 4:
                this.climbDown();
                break;
            case 5:
                this.knockDown();
                break;
            case 6:
                this.pose();
                break;
            case 7:
                this.retract();
                break;
            default:
                break;
        }

        this.visible = true;
    }

    // Knocked down one floor; lies stunned there until the timer fires.
    public final void knockDown() {
        this.posY += this.stepSize;
        this.frame = this.knockDownFrame + this.pattern[this.frameIndex++];
        if (this.frameIndex == this.pattern.length) {
            this.frameIndex = 0;
        }

        // Lands on the floor below. For example, bottomLimit 170, levelHeight 40 and level 3 land
        // at 130, and level becomes 2.
        if (this.posY >= this.bottomLimit - (this.level - 2) * this.levelHeight) {
            this.posY = this.bottomLimit - (this.level - 2) * this.levelHeight;
            this.frameIndex = 0;
            --this.level;
            this.state = 6;
            if (this.timer != null) {
                this.timer.cancel();
            }
            // A fresh one-shot timer is created per knock-down, the last one cancelled. After 3000
            // ms it resumes the previous walking state and re-arms.
            this.timer = new Timer();
            this.timerTask = new TimerTask() {
                public final void run() {
                    synchronized (Walker.this) {
                        // A hit while stunned has already switched the state to 7, so the wake-up
                        // leaves the walker falling off.
                        if (Walker.this.state != 7) {
                            Walker.this.frameIndex = 0;
                            Walker.this.state = Walker.this.prevState;
                            Walker.this.armed = true;
                        }
                    }

                }
            };
            this.timer.schedule(this.timerTask, 3000L);
        }

    }

    /**
     * Holds the stunned frame. While in state 6, hit accepts a strike even though armed is false.
     */
    public final void pose() {
        this.frame = this.hitFrame;
    }

    public final void retract() {
        this.posY += this.stepSize;
        this.frame = this.strikeFrame + this.fallFrames[this.frameIndex++];
        if (this.frameIndex == this.fallFrames.length) {
            this.frameIndex = 0;
        }

        if (this.posY >= this.bottomLimit + this.height + this.topOffset) {
            this.dispose();
            this.score();
        }

    }

    /**
     * A stunned walker (state 6) can be hit although disarmed. The overlap test matches
     * Mover.touches.
     */
    public final synchronized void hit(int x, int y, int w, int h, boolean struck) {
        if (struck && (this.armed || this.state == 6) && Math.abs(this.posX + this.width / 2 - (x + w / 2)) + this.stepSize * 2 < (this.width + w) / 2 && Math.abs(this.posY + this.height / 2 - (y + h / 2)) + this.stepSize * 2 < (this.height + h) / 2) {
            this.armed = false;
            this.startRetreat();
        }

    }

    /**
     * Above level 1, a first hit knocks the walker down a floor. On level 1, or while stunned, it
     * falls off the screen for scoring.
     */
    private void startRetreat() {
        this.frameIndex = 0;
        if (this.level > 1 && this.state != 6) {
            this.state = 5;
        } else {
            this.state = 7;
        }

    }

    /**
     * Also cancels the timer so a pending wake-up is dropped.
     */
    public final void dispose() {
        if (!this.disposed) {
            this.platforms = null;
            this.baseFrames = null;
            this.walkFrames = null;
            this.fallFrames = null;
            this.image = null;
            this.rng = null;
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.timer = null;
            this.timerTask = null;
            this.visible = false;
            this.armed = false;
            this.active = false;
            this.disposed = true;
        }

    }

    /**
     * Left and right walking share frames 1 to 4. The walk holds each frame for 3 ticks except the
     * last, which holds for 6. hitFrame 4 is the stunned pose.
     */
    private void initFrames() {
        this.frame = 0;
        this.frameIndex = 0;
        this.baseFrame = 0;
        this.leftFrame = 1;
        this.rightFrame = 1;
        this.climbUpFrame = 1;
        this.climbDownFrame = 1;
        this.knockDownFrame = 1;
        this.hitFrame = 4;
        this.strikeFrame = 1;
        this.walkFrames = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3};
        this.fallFrames = new int[]{0, 1, 2, 3};
    }
}
