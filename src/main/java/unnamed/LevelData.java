package unnamed;

public final class LevelData {
    /**
     * Each level owns (rows - 1) * cols entries of levelRows and kinds entries of countRows,
     * laid out level by level.
     */
    public final void fillLevel(int level, int rows, int cols, int[][] platformGrid, int kinds, int[] enemyCounts, int screenWidth, int offsetX) {
        // Row patterns for each level
        int[] levelRows = new int[]{0, 80, 160, -1, 0, 80, 160, -1, 0, 80, 160, -1, 0, 160, -1, -1, 0, 160, -1, -1, 0, 160, -1, -1, 0, 160, -1, -1, 50, 110, -1, -1, 0, 160, -1, -1, 30, 130, -1, -1, 0, 160, -1, -1, 30, 130, -1, -1, 30, 130, -1, -1, 0, 160, -1, -1, 50, 110, -1, -1, 50, 110, -1, -1, 0, 160, -1, -1, 30, 130, -1, -1, 50, 110, -1, -1, 0, 80, 160, -1, 30, 130, -1, -1, 30, 130, -1, -1, 55, 80, 105, -1, 30, 130, -1, -1, 30, 80, 130, -1, 0, 55, 105, 160, 30, 130, -1, -1, 30, 80, 130, -1, 0, 80, 160, -1, 30, 80, 130, -1};

        int[] countRows = new int[]{6, 0, 0, 0, 0, 6, 2, 0, 0, 0, 6, 3, 0, 0, 0, 6, 3, 2, 0, 0, 6, 3, 3, 0, 0, 6, 3, 3, 1, 0, 6, 3, 3, 2, 1, 1, 3, 4, 4, 2, 2, 4, 4, 4, 3, 3, 4, 5, 5, 4};

        for (int row = 0; row < rows - 1; ++row) {
            for (int col = 0; col < cols; ++col) {
                int value;
                if ((value = levelRows[(level - 1) * (rows - 1) * cols + row * cols + col]) >= 0) {
                    // Rescales from a 176-wide layout. With screenWidth 176 the value is simply
                    // shifted by offsetX. With screenWidth 240, value 80 becomes 109 + 4 + offsetX.
                    platformGrid[row][col] = value * screenWidth / 176 + (screenWidth - 176) / 16 + offsetX;
                } else {
                    // Negative entries are copied unscaled so the "< 0" end-of-row checks still
                    // stop there.
                    platformGrid[row][col] = value;
                }
            }
        }

        for (int v = 0; v < kinds; ++v) {
            enemyCounts[v] = countRows[(level - 1) * kinds + v];
        }

    }
}
