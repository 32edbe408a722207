package com.lorrevio.basepuzzleme;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorrevio.common.BaseGameActivity;

import java.util.Arrays;
import java.util.Locale;

/**
 * <pre>
 * BasePuzzleMeGameActivity
 *
 * This an abstract class that inherits from {@link BaseGameActivity}, and has the boilerplate code for a PuzzleMe game. It has a board (a background,
 * (the full image) and foreground(the images' pieces), which all the logic is performed on, and extra layer which holds the draw objects of the game
 * (these object are not actually drawn from this part, it is done by {@link BaseGameActivity}, this layer is needed so we can create a nice drag and
 * drop effect that follow the fingers of the player, and calculate the possible drop point of the dragged objects.  In here the input is handled,
 * the {@link View.OnTouchListener} methods are implemented, including implementation for handling multiple pointer on a game board, so later every extended
 * class won't have to deal with this experimental and hard coding.
 *
 * Extending this class requires 5 implementation :
 * {@link #getPuzzleSquareSize()
 * } is the number of rows and columns the game has.
 * {@link #getDragSquareSize()
 * } is the size (width and height) of elements that the game can drag.
 * {@link #getDropLayoutParams()
 * } is the layout parameter, that tells the class where on the screen the game board will start, and how big it is.
 * {@link #getDragX(int i)
 * } is the x position where the i index dragged object will start at.
 * {@link #getDragY(int i)
 * } is the y position where the i index dragged object will start at.
 * </pre>
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
abstract public class BasePuzzleMeGameActivity extends BaseGameActivity implements
        View.OnTouchListener {

    protected int mDropsLeft = 0;
    protected ImageView[] mDraggedObjects = null;
    protected ImageView mDraggedObj = null;
    protected float mMotionRawX = 0;
    protected float mMotionRawY = 0;
    protected float mOriginalLeft = 0;
    protected float mOriginalTop = 0;

    abstract protected int getPuzzleSquareSize();
    abstract protected int getDragSquareSize();
    abstract protected float getDragX(int iIndex);
    abstract protected float getDragY(int iIndex);
    abstract protected GameLayoutParams getDropLayoutParams();


    @Override
    protected String getForegoundFileName() {
        return getAppCode() + "_fg" + getBoardIndex();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mDraggedObjects = new ImageView[getPuzzleSquareSize() * getPuzzleSquareSize()];
        for (int iObj = 0; iObj < getPuzzleSquareSize() * getPuzzleSquareSize(); iObj++) {

            // The resource name uses a 1-based piece number, so with board 2, index 0 looks up
            // "<app code>_g2_o1".
            String IMAGE_NAME = getResources().getString(R.string.app_code).toLowerCase(Locale.ENGLISH)
                    + "_g" + getBoardIndex()
                    + "_o" + (iObj + 1);
            int IMAGE_ID = getResources().getIdentifier(
                    IMAGE_NAME, "drawable", getPackageName());

            mDraggedObjects[iObj] = new ImageView(this);
            mDraggedObjects[iObj].setImageResource(IMAGE_ID);
            // Pieces stay hidden until fadeInDraggedObjects shows them.
            mDraggedObjects[iObj].setVisibility(View.INVISIBLE);
            mDraggedObjects[iObj].setLayoutParams(
                    new GameLayoutParams(getDragSquareSize(),
                            getDragSquareSize()));
            mBackground.addView(mDraggedObjects[iObj]);
        }

        startGame();
    }

    protected void startGame() {

        mDropsLeft = getPuzzleSquareSize() * getPuzzleSquareSize();

        int[] dragOrder = getRandomizedArray(mDropsLeft);

        for (int iObj = 0; iObj < mDropsLeft; iObj++) {
            // Piece iObj starts at the slot given by dragOrder[iObj], which shuffles where pieces
            // wait. Its array index still decides which cell it belongs to.
            mDraggedObjects[iObj].setX(getDragX(dragOrder[iObj]));
            mDraggedObjects[iObj].setY(getDragY(dragOrder[iObj]));
            mDraggedObjects[iObj].setOnTouchListener(this);
        }


       fadeInDraggedObjects(mDraggedObjects,0);
    }

    @Override
     public boolean onTouch(View view, MotionEvent motionEvent) {

        if (!isAnimating() && isFirstFinger(motionEvent)) {

            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:

                    // A second touch while a piece is held is ignored, so only one piece moves at
                    // a time.
                    if (mDraggedObj != null) {
                        // OOps multitouch!...
                        // message multi touch is not supported
                        break;
                    }

                    mDraggedObj = (ImageView) view;

                    // kept so the object can be moved back if the drop fails
                    mOriginalLeft = mDraggedObj.getX();
                    mOriginalTop = mDraggedObj.getY();
                    // remember the raw touch position to compute movement deltas
                    mMotionRawX = motionEvent.getRawX();
                    mMotionRawY =  motionEvent.getRawY();

                    initDragedObject(mDraggedObj);

                    break;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:

                    if (mDraggedObj == null) {
                        //Should have draged something before dropping...
                        break;
                    }

                    float DRAG_CENTER_X = mDraggedObj.getX() + mDraggedObj.getWidth() / 2;
                    float DRAG_CENTER_Y = mDraggedObj.getY() + mDraggedObj.getHeight() / 2;
                    GameLayoutParams dropLayoutParams = getDropLayoutParams();
                    // Divided as floats, so that the cells fill the whole board: 500 / 3 gives
                    // 166.67. The same cell size is used for columns, so the board is treated as
                    // square.
                    float DROP_GAP_SIZE =  (float) dropLayoutParams.height / getPuzzleSquareSize();
                    // The drop is accepted only when the piece's center lies on the board and the
                    // cell under it, counted row by row, equals the piece's own index. For
                    // example, with a square size of 3, a center in row 1, column 2 gives cell 3 *
                    // 1 + 2 = 5, which accepts only mDraggedObjects[5].
                    int DROP_COL_INDEX = (int) ((DRAG_CENTER_X - dropLayoutParams.leftMargin) / DROP_GAP_SIZE);
                    int DROP_ROW_INDEX = (int) ((DRAG_CENTER_Y - dropLayoutParams.topMargin) / DROP_GAP_SIZE);
                    int OBJECT_INDEX = Arrays.asList(mDraggedObjects).indexOf(mDraggedObj);
                    if (pointInsideLayoutParams(DRAG_CENTER_X, DRAG_CENTER_Y, dropLayoutParams) &&
                            OBJECT_INDEX == getPuzzleSquareSize() * DROP_ROW_INDEX +
                                    DROP_COL_INDEX) {
                         // A placed piece stops taking touches so it cannot be dragged off its
                         // cell. startGame attaches the listener again.
                         mDraggedObj.setOnTouchListener(null);
                        // When this count reaches zero, the end of the last drop animation starts
                        // the game-over sequence.
                        mDropsLeft--;
                        // This puts the piece 8 default-screen pixels inside its cell, scaled to
                        // this screen.
                        int DROP_LEFT = (int) (dropLayoutParams.leftMargin +
                                DROP_COL_INDEX * DROP_GAP_SIZE +
                                8.0f * RATIO_OF_WIDTH_FROM_DEFAULT_SCREEN);
                        int DROP_TOP = (int) (dropLayoutParams.topMargin +
                                DROP_ROW_INDEX * DROP_GAP_SIZE +
                                8.0f * RATIO_OF_HEIGHT_FROM_DEFAULT_SCREEN);
                        moveDraggedObjToDropPoint(mDraggedObj, DROP_LEFT, DROP_TOP);
                    } else {
                        moveDraggedObjBackToPlace(mDraggedObj, mOriginalLeft, mOriginalTop);
                    }

                    // Clearing the held piece lets the next ACTION_DOWN start a new drag.
                    mDraggedObj = null;
                    break;

                case MotionEvent.ACTION_CANCEL:

                    // The system took the gesture away: the held piece goes back and is let go.
                    if (mDraggedObj != null) {
                        moveDraggedObjBackToPlace(mDraggedObj, mOriginalLeft, mOriginalTop);
                        mDraggedObj = null;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    if (mDraggedObj == null) {
                        //Should have draged something before moving...
                        break;
                    }

                    // Raw screen coordinates are used because the event's view-relative
                    // coordinates shift as the piece itself moves. The piece moves by the finger's
                    // change since the last event.
                    mDraggedObj.setX(mDraggedObj.getX() + motionEvent.getRawX() - mMotionRawX);
                    mDraggedObj.setY(mDraggedObj.getY() + motionEvent.getRawY() - mMotionRawY);
                    mMotionRawX = motionEvent.getRawX();
                    mMotionRawY =  motionEvent.getRawY();

                    break;
            }
        }

        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    protected void onMoveDraggedObjToDropPointAnimationDone(View v) {
        super.onMoveDraggedObjToDropPointAnimationDone(v);
        if (mDropsLeft == 0) {
            runGameOverAnimation(false, 400);
        }
    }

    protected void onGameOverAnimationDone() {
        super.onGameOverAnimationDone();
         fadeOutDraggedObjects(mDraggedObjects,400);
    }

    protected void onFadeOutDraggedObjectsAnimationDone(View[] views) {
        super.onFadeOutDraggedObjectsAnimationDone(views);
         // After the fade-out, the board is shuffled again, so play loops without leaving the
         // activity.
         startGame();
    }

}
