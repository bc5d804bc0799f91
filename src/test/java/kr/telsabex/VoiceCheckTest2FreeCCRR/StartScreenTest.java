/*
 * Builds the start screen fresh for each test, since JUnit makes a new instance per test method.
 * The tests check that each touch opens Detection and that every key is consumed. touch, press and
 * volumeKeysMoveMusicStreamOneStep are static so DetectionTest reuses them on the check screen.
 * touch and press send only a down event with no matching up.
 */
package kr.telsabex.VoiceCheckTest2FreeCCRR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen: opening the check screen, and the keys. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private final VoiceCheckTest2FreeCCRR activity =
            Robolectric.buildActivity(VoiceCheckTest2FreeCCRR.class).setup().get();

    /** A touch (ACTION_DOWN) in the middle of the activity's content. */
    static void touch(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        int[] at = new int[2];
        content.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The point is the content view's location in the window plus half its size, its centre;
        // meta state is 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + content.getWidth() / 2f, at[1] + content.getHeight() / 2f, 0));
    }

    static boolean press(Activity activity, int keyCode) {
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void eachTouchStartsANewDetectionScreen() {
        touch(activity);
        touch(activity);

        for (int n = 0; n < 2; n++) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Detection.class.getName(), started.getComponent().getClassName());
        }
        // Two touches queue exactly two starts in order; a third lookup is null.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Volume keys move the music stream one step, on either screen. */
    static void volumeKeysMoveMusicStreamOneStep(Activity activity) {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5 leaves room in both directions; flag 0 shows no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        // One step per press: 5 up to 6, then two downs to 4.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void volumeKeysMoveMusicStream() {
        volumeKeysMoveMusicStreamOneStep(activity);
    }

    @Test
    public void backClosesAndEveryKeyIsConsumed() {
        // An unrelated key still returns true yet leaves the screen open; only back finishes it.
        assertTrue(press(activity, KeyEvent.KEYCODE_A));
        assertFalse(activity.isFinishing());

        assertTrue(press(activity, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
