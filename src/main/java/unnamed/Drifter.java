/*
 * Enemy with Mover's behaviour but its own sprite layout. After Mover's constructor sets the
 * defaults, initFrames replaces the frame indices and the walk and fall cycles.
 */
package unnamed;

public final class Drifter extends Mover {
    public Drifter() {
        this.initFrames();
    }

    private void initFrames() {
        this.frame = 0;
        this.frameIndex = 0;
        this.baseFrame = 0;
        this.leftFrame = 1;
        this.rightFrame = 3;
        this.climbUpFrame = 1;
        this.climbDownFrame = 1;
        this.strikeFrame = 5;
        this.walkFrames = new int[]{0, 0, 0, 1, 1, 1};
        this.fallFrames = new int[]{0, 0, 1, 1, 2, 2};
    }
}
