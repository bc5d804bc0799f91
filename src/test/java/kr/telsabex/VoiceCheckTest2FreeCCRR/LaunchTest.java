/*
 * Resolves the package's launch intent through Robolectric's package manager, builds whichever
 * activity it names and checks that it is the start screen showing the result layout. The shared
 * helpers tell screens apart by colour. colourOf inflates a layout and reads its ColorDrawable
 * background. shown reads the same from the first child of the activity's content view. Both throw
 * ClassCastException if the background is not a ColorDrawable.
 */
package kr.telsabex.VoiceCheckTest2FreeCCRR;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as a launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The placeholder colour that the given activity's content shows. */
    static int shown(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the layout set as content.
        return ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
    }

    /** The placeholder colour of a layout. */
    static int colourOf(Activity activity, int layout) {
        // Inflated with no parent, so the view is a fresh copy that never touches the screen.
        return ((ColorDrawable) LayoutInflater.from(activity).inflate(layout, null).getBackground()).getColor();
    }

    @Test
    public void launcherOpensStartScreenShowingResult() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("kr.telsabex.VoiceCheckTest2FreeCCRR");
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(VoiceCheckTest2FreeCCRR.class, activity.getClass());
        assertEquals(colourOf(activity, R.layout.result), shown(activity));
    }
}
