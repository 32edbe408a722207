/*
 * Finds the launcher activity by the class name in the launch intent rather than by naming it, so
 * whatever the manifest marks as launcher is the one started. It runs the main looper once, then
 * walks the view tree and draws it. Both the printout and the picture come from the decor view, so
 * they include the window's own frame views as well as the game's layout.
 */
package com.lorrevio.basepuzzleme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorrevio.common.BaseGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does, with Robolectric standing in for the device: resolves the MAIN/LAUNCHER
 * activity through the package manager, starts it, prints the views on the screen and saves the screen to
 * target/screen.png. -Dboard=N puts a board index in the starting intent. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Integer.getInteger reads the system property board. It is null when the property is
        // absent or not a number, and then the activity keeps its own default.
        Integer BOARD_INDEX = Integer.getInteger("board");
        if (BOARD_INDEX != null) {
            launchIntent.putExtra(BaseGameActivity.EXTRA_BOARD_INDEX, BOARD_INDEX);
        }
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> ACTIVITY_CLASS = Class.forName(launchIntent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(ACTIVITY_CLASS, launchIntent).setup().get();
        // idle() runs only the tasks due now, without moving the clock on, so an animation may
        // still be partway through in the saved picture.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("Started " + ACTIVITY_CLASS.getName());
        print(decor, "");
        // createBitmap needs a positive width and height, so this relies on setup() having laid
        // out the decor view. Native graphics mode is what makes draw fill in real pixels.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The relative path resolves against the working directory, and the target directory must
        // already exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    /**
     * Prints depth-first, indenting two more spaces per level. The location is relative to the
     * window, not the parent, and INVISIBLE and GONE both print as hidden.
     */
    private static void print(View view, String indent) {
        int[] LOCATION = new int[2];
        view.getLocationInWindow(LOCATION);
        System.out.println(indent + view.getClass().getSimpleName() + " at " + LOCATION[0] + "," + LOCATION[1]
                + " size " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
        if (view instanceof ViewGroup) {
            for (int iChild = 0; iChild < ((ViewGroup) view).getChildCount(); iChild++) {
                print(((ViewGroup) view).getChildAt(iChild), indent + "  ");
            }
        }
    }
}
