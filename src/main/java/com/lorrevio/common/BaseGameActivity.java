package com.lorrevio.common;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrevio.basepuzzleme.R;

import java.util.Locale;
import java.util.Random;

/**
 * <pre>
 * BaseGameActivity
 *
 * The base of a game screen. It scales the positions that a game gives in default-screen pixels to this screen,
 * holds the layout that the game adds its dragged objects to, with the board picture under them, and runs the
 * animations of those objects, each calling its callback when it ends.
 * </pre>
 */
abstract public class BaseGameActivity extends Activity {

    // The int extra of the starting intent that picks the board.
    public static final String EXTRA_BOARD_INDEX = "boardIndex";

    // The screen that the games' positions and pictures are made for, in pixels.
    private static final int DEFAULT_SCREEN_WIDTH = 320;
    private static final int DEFAULT_SCREEN_HEIGHT = 480;
    private static final int ANIMATION_DURATION = 300;

    protected float RATIO_OF_WIDTH_FROM_DEFAULT_SCREEN = 1;
    protected float RATIO_OF_HEIGHT_FROM_DEFAULT_SCREEN = 1;
    protected RelativeLayout mBackground = null;
    private int mAnimationsRunning = 0;

    abstract protected String getForegoundFileName();

    public static class GameLayoutParams extends RelativeLayout.LayoutParams {
        public GameLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics METRICS = getResources().getDisplayMetrics();
        RATIO_OF_WIDTH_FROM_DEFAULT_SCREEN = (float) METRICS.widthPixels / DEFAULT_SCREEN_WIDTH;
        RATIO_OF_HEIGHT_FROM_DEFAULT_SCREEN = (float) METRICS.heightPixels / DEFAULT_SCREEN_HEIGHT;

        mBackground = new RelativeLayout(this);
        // The board picture is made for the default screen, so it is stretched to this screen from the layout's
        // corner, as the positions are. Added first, it stays under the dragged objects.
        ImageView foreground = new ImageView(this);
        foreground.setImageResource(getResources().getIdentifier(
                getForegoundFileName(), "drawable", getPackageName()));
        foreground.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        matrix.setScale((float) METRICS.widthPixels / foreground.getDrawable().getIntrinsicWidth(),
                (float) METRICS.heightPixels / foreground.getDrawable().getIntrinsicHeight());
        foreground.setImageMatrix(matrix);
        mBackground.addView(foreground, new GameLayoutParams(
                GameLayoutParams.MATCH_PARENT, GameLayoutParams.MATCH_PARENT));
        setContentView(mBackground);
    }

    protected String getAppCode() {
        return getResources().getString(R.string.app_code).toLowerCase(Locale.ENGLISH);
    }

    protected int getBoardIndex() {
        return getIntent().getIntExtra(EXTRA_BOARD_INDEX, 1);
    }

    // 0 to size - 1, shuffled.
    protected int[] getRandomizedArray(int size) {
        int[] array = new int[size];
        Random random = new Random();
        for (int iIndex = 0; iIndex < size; iIndex++) {
            int SWAP_INDEX = random.nextInt(iIndex + 1);
            array[iIndex] = array[SWAP_INDEX];
            array[SWAP_INDEX] = iIndex;
        }
        return array;
    }

    // Only the finger that touched first (pointer id 0) plays; others are ignored.
    protected boolean isFirstFinger(MotionEvent motionEvent) {
        return motionEvent.getPointerId(motionEvent.getActionIndex()) == 0;
    }

    protected boolean isAnimating() {
        return mAnimationsRunning > 0;
    }

    // The held object is drawn above the others.
    protected void initDragedObject(View view) {
        view.bringToFront();
    }

    protected boolean pointInsideLayoutParams(float x, float y, GameLayoutParams params) {
        return x >= params.leftMargin && x < params.leftMargin + params.width &&
                y >= params.topMargin && y < params.topMargin + params.height;
    }

    protected void moveDraggedObjToDropPoint(final View view, int x, int y) {
        animate(view.animate().x(x).y(y), 0, new Runnable() {
            @Override
            public void run() {
                onMoveDraggedObjToDropPointAnimationDone(view);
            }
        });
    }

    protected void moveDraggedObjBackToPlace(View view, float x, float y) {
        animate(view.animate().x(x).y(y), 0, null);
    }

    // Each object on the board turns around once. With skipAnimation, the game is over at once.
    protected void runGameOverAnimation(boolean skipAnimation, int delayMs) {
        if (skipAnimation) {
            onGameOverAnimationDone();
            return;
        }
        // Child 0 is the board picture.
        int LAST_CHILD = mBackground.getChildCount() - 1;
        for (int iChild = 1; iChild <= LAST_CHILD; iChild++) {
            animate(mBackground.getChildAt(iChild).animate().rotationBy(360), delayMs,
                    iChild < LAST_CHILD ? null : new Runnable() {
                        @Override
                        public void run() {
                            onGameOverAnimationDone();
                        }
                    });
        }
    }

    protected void fadeOutDraggedObjects(final View[] views, int delayMs) {
        for (int iView = 0; iView < views.length; iView++) {
            final View VIEW = views[iView];
            final boolean IS_LAST = iView == views.length - 1;
            animate(VIEW.animate().alpha(0), delayMs, new Runnable() {
                @Override
                public void run() {
                    VIEW.setVisibility(View.INVISIBLE);
                    if (IS_LAST) {
                        onFadeOutDraggedObjectsAnimationDone(views);
                    }
                }
            });
        }
    }

    protected void fadeInDraggedObjects(View[] views, int delayMs) {
        for (View iView : views) {
            iView.setAlpha(0);
            iView.setVisibility(View.VISIBLE);
            animate(iView.animate().alpha(1), delayMs, null);
        }
    }

    // Called when an object has reached its drop point.
    protected void onMoveDraggedObjToDropPointAnimationDone(View view) {
    }

    protected void onGameOverAnimationDone() {
    }

    // Called when all the objects have faded out; they are hidden.
    protected void onFadeOutDraggedObjectsAnimationDone(View[] views) {
    }

    // Starts the animation after delayMs; isAnimating() holds until it ends, before endAction runs, so that
    // endAction may start the next one.
    private void animate(ViewPropertyAnimator animator, int delayMs, final Runnable endAction) {
        mAnimationsRunning++;
        animator.setStartDelay(delayMs).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                mAnimationsRunning--;
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
    }
}
