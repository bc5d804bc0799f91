/*
 * Drives the check screen through Robolectric with a scripted microphone and PlaybackShadow
 * standing in for the audio track, covering its keys, the timed picture swap and the scan
 * lifecycle. setUp clears the recorded writes and installs a source provider that saves the
 * AudioRecord's source, sample rate, channel count and encoding before handing back the shared
 * Mic. A touch starts a scan on the activity's background thread. endScan then waits for a first
 * read, wakes the waiting scan through activity.mutex and joins the thread. Only after that do the
 * tests check PlaybackShadow.writes, so every assertion on playback sees the finished scan.
 */
package kr.telsabex.VoiceCheckTest2FreeCCRR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** The check screen: keys, the picture swap, recording and playback, and stopping a scan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackShadow.class)
public class DetectionTest {

    /** The microphone: each read fills the buffer with samples of its own and keeps a copy. */
    static class Mic implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Volatile because the scan thread writes it while endScan polls it on the test thread.
         */
        volatile short[] last;
        private int reads;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            reads++;
            for (int n = 0; n < size; n++) {
                // Every read gets distinct samples, e.g. the second read puts 2*31+3 = 65 at index
                // 3, so the test can tell which read was played; large n wraps through the short
                // range on the cast.
                data[offset + n] = (short) (reads * 31 + n);
            }
            // The copy is independent of the buffer passed in, so later reads into that buffer
            // don't change what the test compares.
            last = Arrays.copyOfRange(data, offset, offset + size);
            return size;
        }
    }

    private final Mic mic = new Mic();
    /**
     * Written from the provider callback, which may run off the test thread, and read afterwards
     * by the test.
     */
    private volatile int[] recordFormat;
    private ActivityController<Detection> controller;
    private Detection activity;

    @Before
    public void setUp() {
        PlaybackShadow.writes.clear();
        // The provider is called when the shadow needs a source for a record, which lets the test
        // capture the record's format as it is built.
        ShadowAudioRecord.setSourceProvider(record -> {
            recordFormat = new int[] {record.getAudioSource(), record.getSampleRate(),
                    record.getChannelCount(), record.getAudioFormat()};
            return mic;
        });
        controller = Robolectric.buildActivity(Detection.class).setup();
        activity = controller.get();
    }

    /**
     * Ends the scan's 5 s wait early, as the code allows, once the mic has been read (if the scan
     * still records), and waits until the scan is over.
     */
    private void endScan() throws InterruptedException {
        // Waits at most about 5000 one-millisecond sleeps for the first read, and not at all once
        // recording has stopped, since after a back press or pause no read may ever come.
        for (int n = 0; mic.last == null && activity.recorderInstance.isRecording() && n < 5000; n++) {
            Thread.sleep(1);
        }
        // The notify is repeated because the scan thread may not yet be waiting when first woken;
        // join(20) bounds each round.
        while (activity.thread.isAlive()) {
            synchronized (activity.mutex) {
                activity.mutex.notifyAll();
            }
            activity.thread.join(20);
        }
    }

    @Test
    public void volumeKeysMoveMusicStream() {
        StartScreenTest.volumeKeysMoveMusicStreamOneStep(activity);
    }

    @Test
    public void picturesSwapEvery500ms() {
        int main = LaunchTest.colourOf(activity, R.layout.main);
        int main1 = LaunchTest.colourOf(activity, R.layout.main1);
        assertNotEquals(main, main1);

        // onCreate shows main and posts the first swap at once, which setup() runs
        int expected = main1;
        for (int n = 0; n < 5; n++) {
            assertEquals(expected, LaunchTest.shown(activity));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Flips between the two colours, e.g. main1, main, main1, after each 500 ms step.
            expected = expected == main ? main1 : main;
        }
        controller.pause().stop().destroy();
        // After destroy no swap message with what 0 remains queued, so the screen schedules
        // nothing once gone.
        assertFalse(activity.mHandler.hasMessages(0));
    }

    @Test
    public void touchRecordsThenPlaysLastReadSlower() throws InterruptedException {
        StartScreenTest.touch(activity);
        Recorder recorder = activity.recorderInstance;
        // A touch while the scan runs keeps the same Recorder rather than starting a second one.
        StartScreenTest.touch(activity);
        assertSame(recorder, activity.recorderInstance);
        endScan();

        // The mic is read at 8000 Hz, mono, 16-bit PCM.
        assertArrayEquals(new int[] {MediaRecorder.AudioSource.MIC, 8000, 1,
                AudioFormat.ENCODING_PCM_16BIT}, recordFormat);
        assertEquals(1, PlaybackShadow.writes.size());
        // Each read fills 131072 samples.
        assertEquals(131072, mic.last.length);
        // Only one write happens, and it holds exactly the samples of the last read.
        assertArrayEquals(mic.last, PlaybackShadow.writes.get(0));
        assertEquals(AudioManager.STREAM_MUSIC,
                PlaybackShadow.written.getAudioAttributes().getVolumeControlStream());
        assertEquals(8000, PlaybackShadow.written.getSampleRate());
        // Playback runs at 5600 Hz against an 8000 Hz track, i.e. at 0.7 of the recorded speed.
        assertEquals(5600, PlaybackShadow.written.getPlaybackRate());

        StartScreenTest.touch(activity);
        // Once the scan is over, a touch builds a fresh Recorder.
        assertNotSame(recorder, activity.recorderInstance);
    }

    @Test
    public void backDuringScanStopsItAndClosesScreen() throws InterruptedException {
        StartScreenTest.touch(activity);
        StartScreenTest.press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        // Back both closes the screen and clears the recording flag at once; endScan then lets the
        // thread finish, and nothing is played.
        assertFalse(activity.recorderInstance.isRecording());
        endScan();
        assertTrue(PlaybackShadow.writes.isEmpty());
    }

    @Test
    public void pauseDuringScanStopsIt() throws InterruptedException {
        StartScreenTest.touch(activity);
        controller.pause();
        assertFalse(activity.recorderInstance.isRecording()); // it ends after the current read
        endScan();
        assertTrue(PlaybackShadow.writes.isEmpty());

        // After resuming, a new scan runs fully and plays exactly once.
        controller.resume();
        StartScreenTest.touch(activity);
        endScan();
        assertEquals(1, PlaybackShadow.writes.size());
    }

    @Test
    public void backWithNoScanGoesToDefaultHandling() {
        controller.pause().resume(); // a pause with no scan has nothing to stop
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.dispatchKeyEvent(back));
        // Default handling starts tracking the back press and would act only on key up, so the
        // screen stays open.
        assertTrue(activity.getWindow().getDecorView().getKeyDispatcherState().isTracking(back));
        assertFalse(activity.isFinishing());
    }
}
