package com.lorrevio.basepuzzleme;

/**
 * <pre>
 * PuzzleMeGameActivity
 *
 * The game: a 3 x 3 board with nine waiting slots under it, in rows of five. Positions are given in
 * default-screen pixels and scaled to this screen.
 * </pre>
 */
public class PuzzleMeGameActivity extends BasePuzzleMeGameActivity {

    private static final int PUZZLE_SQUARE_SIZE = 3;
    private static final int BOARD_LEFT = 55;
    private static final int BOARD_TOP = 10;
    private static final int CELL_SIZE = 70;
    private static final int SLOTS_LEFT = 10;
    private static final int SLOTS_TOP = 230;
    private static final int SLOTS_IN_ROW = 5;
    private static final int SLOT_WIDTH = 62;
    private static final int SLOT_HEIGHT = 64;

    @Override
    protected int getPuzzleSquareSize() {
        return PUZZLE_SQUARE_SIZE;
    }

    // The board stays square, so its cells take the smaller of the two ratios.
    private int getCellSize() {
        return (int) (CELL_SIZE * Math.min(RATIO_OF_WIDTH_FROM_DEFAULT_SCREEN,
                RATIO_OF_HEIGHT_FROM_DEFAULT_SCREEN));
    }

    // A dropped piece lies 8 default-screen pixels inside its cell, and keeps as much free on its other side.
    @Override
    protected int getDragSquareSize() {
        return getCellSize() - (int) Math.ceil(16 * Math.max(RATIO_OF_WIDTH_FROM_DEFAULT_SCREEN,
                RATIO_OF_HEIGHT_FROM_DEFAULT_SCREEN));
    }

    @Override
    protected float getDragX(int iIndex) {
        return (SLOTS_LEFT + iIndex % SLOTS_IN_ROW * SLOT_WIDTH) * RATIO_OF_WIDTH_FROM_DEFAULT_SCREEN;
    }

    @Override
    protected float getDragY(int iIndex) {
        return (SLOTS_TOP + iIndex / SLOTS_IN_ROW * SLOT_HEIGHT) * RATIO_OF_HEIGHT_FROM_DEFAULT_SCREEN;
    }

    // The board is a whole number of cells, so that every point on it lies in one of them.
    @Override
    protected GameLayoutParams getDropLayoutParams() {
        int BOARD_SIZE = getCellSize() * PUZZLE_SQUARE_SIZE;
        GameLayoutParams params = new GameLayoutParams(BOARD_SIZE, BOARD_SIZE);
        params.leftMargin = (int) (BOARD_LEFT * RATIO_OF_WIDTH_FROM_DEFAULT_SCREEN);
        params.topMargin = (int) (BOARD_TOP * RATIO_OF_HEIGHT_FROM_DEFAULT_SCREEN);
        return params;
    }
}
