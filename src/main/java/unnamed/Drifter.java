package unnamed;

public final class Drifter extends Mover {
    public Drifter() {
        // Mover's constructor runs first with its own frames, and these values then replace them.
        this.initFrames();
    }

    /**
     * Walking holds each of two frames for three ticks. The falling sequence shows frames 0 to 2
     * for two ticks each.
     */
    private void initFrames() {
        this.frame = 0;
        this.frameIndex = 0;
        this.baseFrame = 0;
        this.leftFrame = 1;
        this.rightFrame = 3;
        this.climbUpFrame = 1;
        this.climbDownFrame = 1;
        this.strikeFrame = 5;
        int[] seq1 = new int[]{0, 0, 0, 1, 1, 1};
        int[] seq2 = new int[]{0, 0, 1, 1, 2, 2};
        this.walkFrames = null;
        this.walkFrames = new int[seq1.length];
        System.arraycopy(seq1, 0, this.walkFrames, 0, seq1.length);
        this.idleFrames = null;
        this.idleFrames = new int[seq2.length];
        System.arraycopy(seq2, 0, this.idleFrames, 0, seq2.length);
    }
}
