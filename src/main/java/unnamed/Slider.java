/*
 * Handles one object that is dropped from above a given box. It falls on its own thread with
 * increasing speed, lands on the floor below that level, and then waits to be collected by a
 * collision. configure must run first, and the run loop calls fall only while the object is active
 * or falling. drop and collides, called from the game thread, start and end each cycle, and only
 * one object can be out at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Slider implements Runnable {
    public int sleepMs;
    public int baseSleepMs;
    public int x;
    public int y;
    public int offsetX;
    public int offsetY;
    /**
     * maxX and maxY are the largest top-left positions inside the area, shifted by offsetX and
     * offsetY. maxY is the top y on level 1's floor.
     */
    public int maxX;
    public int maxY;
    public int level;
    public int levelHeight;
    public int width;
    public int height;
    public int step;
    public int shiftX;
    public int shiftY;
    public boolean disposed = false;
    public boolean paused;
    public boolean falling = false;
    public boolean active;
    public boolean visible = false;
    public Image imgSlider;

    public final void run() {
        while (!this.disposed) {
            if (!this.paused && (this.active || this.falling)) {
                this.fall();
            }

            try {
                Thread.sleep(this.sleepMs);
            } catch (InterruptedException e) {
            }
        }

    }

    // Drops one step per tick, speeding up until it lands on the floor of its level.
    private void fall() {
        this.visible = false;
        // The landing height is the floor of level - 1; for example, maxY 180, levelHeight 40 and
        // level 3 land at 140. Each tick after landing re-snaps the object there and restores
        // baseSleepMs.
        if (this.y >= this.maxY - (this.level - 2) * this.levelHeight) {
            this.sleepMs = this.baseSleepMs;
            this.y = this.maxY - (this.level - 2) * this.levelHeight;
            this.falling = false;
        } else {
            this.y += this.step;
            // The sleep shortens by 2 per step while it is at least 10, so from 30 it runs 28, 26
            // and so on down to 8, then stays there.
            if (this.sleepMs >= 10) {
                this.sleepMs -= 2;
            }
        }

        this.visible = true;
    }

    public final void draw(Graphics graphics) {
        if (this.visible && (this.active || this.falling)) {
            graphics.setClip(this.x, this.y, this.width, this.height);
            graphics.drawImage(this.imgSlider, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Centres the object above the given box, with its bottom on the box's top. It is refused on
     * level 1, while paused, or while one is already out, returning false.
     */
    public final boolean drop(int px, int py, int pw, int ph, int level) {
        if (!this.paused && !this.active && !this.falling && level != 1) {
            this.x = px + pw / 2 - this.width / 2;
            this.y = py - this.height;
            this.level = level;
            this.active = true;
            this.falling = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only a landed object counts. A hit clears active, so the object vanishes and true is
     * reported just once.
     */
    public final boolean collides(int px, int py, int pw, int ph) {
        if (this.active && !this.falling) {
            if (Math.abs(this.x + this.width / 2 - (px + pw / 2)) < (this.width + pw) / 2 && Math.abs(this.y + this.height / 2 - (py + ph / 2)) < (this.height + ph) / 2) {
                this.active = false;
                return true;
            }
            return false;
        }

        return false;
    }

    public final void pause() {
        this.paused = true;
    }

    public final void resume() {
        this.paused = false;
    }

    public final void dispose() {
        this.imgSlider = null;
        this.disposed = true;
    }

    /**
     * maxY is clipHeight - height + offsetY, so clipHeight 200, height 20 and offsetY 0 give 180.
     * baseSleepMs keeps the starting speed that each landing restores.
     */
    public final void configure(Image imgSlider, int width, int height, int offsetX, int offsetY, int clipWidth, int clipHeight, int levelHeight, int sleepMs, int step) {
        this.imgSlider = imgSlider;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.maxX = clipWidth - this.width;
        this.maxY = clipHeight - this.height;
        this.shiftX = this.offsetX;
        this.shiftY = this.offsetY;
        this.maxX += this.shiftX;
        this.maxY += this.shiftY;
        this.levelHeight = levelHeight;
        this.sleepMs = sleepMs;
        this.step = step;
        this.baseSleepMs = this.sleepMs;
        this.paused = false;
        this.active = false;
        this.visible = true;
    }
}
