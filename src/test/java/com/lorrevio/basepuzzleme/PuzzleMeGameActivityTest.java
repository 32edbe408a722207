/*
 * Drives the puzzle screen under Robolectric on a fixed screen size. It sends single-pointer touch
 * events straight to the piece views, then moves the main looper's clock on so the 300 ms
 * animations end before anything is checked. Each test starts the activity through the package's
 * launch intent, so it also checks that the launcher entry is this activity. dragTo and dragToCell
 * work out where the finger must go from the piece's current getX and getY. Any release whose
 * result is checked must be followed by settle, because a piece reaches its final place, and the
 * pieces take touches again, only once the animations end.
 */
package com.lorrevio.basepuzzleme;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrevio.common.BaseGameActivity;
import com.lorrevio.common.BaseGameActivity.GameLayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// A screen of 480 x 800 pixels, so that the default screen's positions are scaled by 1.5 and 1.67.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PuzzleMeGameActivityTest {

    // Starts the launcher activity as the launcher does, with the board index when one is given.
    private static PuzzleMeGameActivity start(Integer boardIndex) {
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER entry; the assertion below fails
        // the test if that entry names another activity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorrevio.basepuzzleme");
        assertEquals(PuzzleMeGameActivity.class.getName(), intent.getComponent().getClassName());
        // With null no extra is added, so getBoardIndex falls back to its default of 1.
        if (boardIndex != null) {
            intent.putExtra(BaseGameActivity.EXTRA_BOARD_INDEX, boardIndex);
        }
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before settle runs whatever the start queued.
        PuzzleMeGameActivity activity = Robolectric.buildActivity(PuzzleMeGameActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    // Lets every running animation, and those their ends start, run to the end.
    private static void settle() {
        // idleFor moves the paused main looper's clock on by ten seconds, running each task as it
        // falls due. That includes end actions which start a further animation, so a chain
        // finishes as long as its durations and delays stay under ten seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /**
     * Builds a one-pointer event whose pointer id is chosen, so action index 0 maps to that id;
     * any id other than 0 is what isFirstFinger rejects.
     */
    private static void touch(View view, int pointerId, int action, float rawX, float rawY) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].id = pointerId;
        properties[0].toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = rawX;
        coords[0].y = rawY;
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // The first finger drags the piece so that its corner lands at x, y, and lets go.
    private static void dragTo(View piece, float x, float y) {
        // Only the change from the down point matters, since the tests expect a piece to follow
        // the finger by that change: moving by x - getX() puts the corner at x. The up event sits
        // at the same point, so the drop is judged where the move left the piece.
        touch(piece, 0, MotionEvent.ACTION_DOWN, 0, 0);
        touch(piece, 0, MotionEvent.ACTION_MOVE, x - piece.getX(), y - piece.getY());
        touch(piece, 0, MotionEvent.ACTION_UP, x - piece.getX(), y - piece.getY());
    }

    // Drags piece iPiece so that its centre lies in the middle of the given cell.
    private static void dragToCell(PuzzleMeGameActivity activity, int iPiece, int iCell) {
        // On this screen the cell is 70 × 1.5 = 105 and the board is 315 square, at leftMargin
        // (int) 82.5 = 82 and topMargin (int) 16.67 = 16. Dividing the height by 3 gives 105 back
        // exactly, because the board is built from whole cells.
        GameLayoutParams board = activity.getDropLayoutParams();
        int CELL = board.height / 3;
        View piece = activity.mDraggedObjects[iPiece];
        // For cell 5: column 5 % 3 = 2 and row 5 / 3 = 1, so the centre goes to 82 + 210 + 52 =
        // 344 across and 16 + 105 + 52 = 173 down.
        dragTo(piece, board.leftMargin + iCell % 3 * CELL + CELL / 2 - piece.getWidth() / 2,
                board.topMargin + iCell / 3 * CELL + CELL / 2 - piece.getHeight() / 2);
    }

    private static int drawable(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "drawable", "com.lorrevio.basepuzzleme");
    }

    /**
     * On this screen the columns fall at 15, 108, 201, 294 and 387, and the two rows near 383 and
     * 490, so all nine strings differ.
     */
    private static Set<String> slots(PuzzleMeGameActivity activity) {
        Set<String> slots = new HashSet<>();
        for (int iSlot = 0; iSlot < 9; iSlot++) {
            slots.add(activity.getDragX(iSlot) + "," + activity.getDragY(iSlot));
        }
        return slots;
    }

    // Every piece is shown, each at its own waiting slot.
    private static void assertWaitingAtSlots(PuzzleMeGameActivity activity) {
        // Positions are turned into strings the same way as in slots(), so the comparison is
        // exact. Because the slot strings are distinct, the sets match only if every slot holds a
        // piece and no piece lies elsewhere.
        Set<String> places = new HashSet<>();
        for (ImageView iPiece : activity.mDraggedObjects) {
            assertEquals(View.VISIBLE, iPiece.getVisibility());
            assertEquals(1f, iPiece.getAlpha(), 0);
            places.add(iPiece.getX() + "," + iPiece.getY());
        }
        assertEquals(slots(activity), places);
    }

    // The piece takes touches: a drag moves it.
    private static void assertDraggable(View piece) {
        // Five pixels from a slot is still below the board, which ends at 16 + 315 = 331, so the
        // up event sends the piece back; callers settle before touching another piece.
        float LEFT = piece.getX();
        touch(piece, 0, MotionEvent.ACTION_DOWN, 0, 0);
        touch(piece, 0, MotionEvent.ACTION_MOVE, 5, 0);
        assertEquals(LEFT + 5, piece.getX(), 0);
        touch(piece, 0, MotionEvent.ACTION_UP, 5, 0);
    }

    private static void assertBoard(PuzzleMeGameActivity activity, int boardIndex) {
        // The content frame's first child is the layout set as content view; its child 0 is the
        // board picture, which is added before any piece.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(drawable("pzm_fg" + boardIndex),
                shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(9, activity.mDraggedObjects.length);
        // Piece resources are numbered from 1 while array indexes start at 0, so piece iPiece must
        // show pzm_g<board>_o<iPiece + 1>.
        for (int iPiece = 0; iPiece < 9; iPiece++) {
            assertEquals(drawable("pzm_g" + boardIndex + "_o" + (iPiece + 1)),
                    shadowOf(activity.mDraggedObjects[iPiece].getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void startShowsBoardOneWithPiecesAtShuffledSlots() {
        PuzzleMeGameActivity activity = start(null);
        assertBoard(activity, 1);
        assertWaitingAtSlots(activity);
    }

    @Test
    public void boardIndexOfIntentPicksThatBoard() {
        assertBoard(start(2), 2);
    }

    @Test
    public void dragMovesPieceWithFinger() {
        PuzzleMeGameActivity activity = start(null);
        View piece = activity.mDraggedObjects[0];
        float LEFT = piece.getX();
        float TOP = piece.getY();
        // The piece must end 50 across and 20 down from where it began: the change from the down
        // point, whatever the steps in between.
        touch(piece, 0, MotionEvent.ACTION_DOWN, 100, 100);
        touch(piece, 0, MotionEvent.ACTION_MOVE, 130, 90);
        touch(piece, 0, MotionEvent.ACTION_MOVE, 150, 120);
        assertEquals(LEFT + 50, piece.getX(), 0);
        assertEquals(TOP + 20, piece.getY(), 0);

        // A gesture that the system cancels puts the piece back and lets the next drag start.
        touch(piece, 0, MotionEvent.ACTION_CANCEL, 150, 120);
        // The return is animated, so the position is only checked after settling.
        settle();
        assertEquals(LEFT, piece.getX(), 0);
        assertEquals(TOP, piece.getY(), 0);
        assertDraggable(activity.mDraggedObjects[1]);
    }

    @Test
    public void dropOnOwnCellPlacesPieceThere() {
        PuzzleMeGameActivity activity = start(null);
        GameLayoutParams board = activity.getDropLayoutParams();
        View piece = activity.mDraggedObjects[5];
        dragToCell(activity, 5, 5);
        settle();
        // Its cell's corner plus 8 default-screen pixels: 12 across and 13 down on this screen.
        int CELL = board.height / 3;
        assertEquals(board.leftMargin + 2 * CELL + 12, piece.getX(), 0);
        assertEquals(board.topMargin + CELL + 13, piece.getY(), 0);
        // One of the nine drops is done.
        assertEquals(8, activity.mDropsLeft);
        // After settling, a later drag towards the screen corner must leave the placed piece in
        // its cell.
        dragTo(piece, 0, 0);
        settle();
        assertEquals(board.leftMargin + 2 * CELL + 12, piece.getX(), 0);
    }

    @Test
    public void dropElsewhereMovesPieceBack() {
        PuzzleMeGameActivity activity = start(null);
        View piece = activity.mDraggedObjects[2];
        float LEFT = piece.getX();
        float TOP = piece.getY();
        // Cell 0 is not piece 2's cell, so this counts as no drop: the piece is animated back to
        // its slot and the count stays at nine.
        dragToCell(activity, 2, 0);
        settle();
        assertEquals(LEFT, piece.getX(), 0);
        assertEquals(TOP, piece.getY(), 0);
        assertEquals(9, activity.mDropsLeft);
        // A drop with the corner near the screen's top-left also sends it back, and the piece
        // still takes a drag afterwards.
        dragTo(piece, 1, 2);
        settle();
        assertEquals(LEFT, piece.getX(), 0);
        assertDraggable(piece);
    }

    @Test
    public void lastDropStartsTheBoardOver() {
        PuzzleMeGameActivity activity = start(null);
        // Each piece goes to the cell with its own index. Settling after each drop lets its
        // animation end, since a touch during it would be ignored.
        for (int iPiece = 0; iPiece < 9; iPiece++) {
            dragToCell(activity, iPiece, iPiece);
            settle();
        }
        // After the ninth drop the count is back at nine and every piece is shown again at a slot,
        // so the board has started over.
        assertEquals(9, activity.mDropsLeft);
        assertWaitingAtSlots(activity);
        for (View iPiece : activity.mDraggedObjects) {
            assertDraggable(iPiece);
            settle();
        }
    }

    @Test
    public void ignoredTouchesAndDropJustOffTheBoard() {
        PuzzleMeGameActivity activity = start(null);
        View held = activity.mDraggedObjects[0];
        View other = activity.mDraggedObjects[1];
        float HELD_LEFT = held.getX();
        float OTHER_LEFT = other.getX();

        // A second finger neither drags another piece nor moves or drops the held one.
        touch(held, 0, MotionEvent.ACTION_DOWN, 0, 0);
        touch(other, 1, MotionEvent.ACTION_DOWN, 200, 200);
        touch(other, 1, MotionEvent.ACTION_MOVE, 250, 250);
        touch(other, 1, MotionEvent.ACTION_UP, 250, 250);
        assertEquals(HELD_LEFT, held.getX(), 0);
        assertEquals(OTHER_LEFT, other.getX(), 0);
        touch(held, 0, MotionEvent.ACTION_MOVE, 10, 0);
        assertEquals(HELD_LEFT + 10, held.getX(), 0);

        // While the held piece moves back, no piece takes a touch.
        touch(held, 0, MotionEvent.ACTION_UP, 10, 0);
        // The release ten pixels from its slot started an animation back, so until settle even
        // pointer 0 cannot move the other piece.
        touch(other, 0, MotionEvent.ACTION_DOWN, 0, 0);
        touch(other, 0, MotionEvent.ACTION_MOVE, 30, 0);
        assertEquals(OTHER_LEFT, other.getX(), 0);
        settle();
        assertEquals(HELD_LEFT, held.getX(), 0);

        // A centre just past the board's right edge, beside cell 2, is no drop, not even for piece 3.
        GameLayoutParams board = activity.getDropLayoutParams();
        View piece = activity.mDraggedObjects[3];
        float LEFT = piece.getX();
        // The corner is placed half a piece left of the right edge, so the centre falls on
        // leftMargin + width, 82 + 315 = 397. That is one past the last column that
        // pointInsideLayoutParams counts as inside.
        dragTo(piece, board.leftMargin + board.width - piece.getWidth() / 2, board.topMargin);
        settle();
        assertEquals(LEFT, piece.getX(), 0);
        assertEquals(9, activity.mDropsLeft);
    }
}
