/*
 * Runs Recorder synchronously on the test thread with a scripted mic. record() feeds the given
 * reads in order and clears the recording flag inside the last one, so run() returns right after
 * it. Messages the Recorder sends are copied by a main-looper handler and only arrive when the
 * test idles that looper. The tests then check the level from measure, what gets played, and
 * round.
 */
package kr.telsabex.VoiceCheckTest2FreeCCRR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** Measuring the level, and the recording rules that playback and the level rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackShadow.class)
public class RecorderTest {

    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles the original message once handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };
    private final Recorder recorder = new Recorder(handler);

    @Before
    public void setUp() {
        PlaybackShadow.writes.clear();
    }

    /** Records the given reads from the mic, one after another, then stops. */
    private void record(short[]... reads) {
        // A one-element array lets the anonymous source advance the counter, since captured locals
        // must be effectively final.
        int[] read = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                short[] samples = reads[read[0]++];
                // Copies only samples.length values, so a short read leaves the rest of the app's
                // buffer untouched by the source.
                System.arraycopy(samples, 0, data, offset, samples.length);
                if (read[0] == reads.length) {
                    // Stopping inside the last read ends the recording loop after it and prevents
                    // a read past the end of reads.
                    recorder.setRecording(false);
                }
                return samples.length;
            }
        });
        recorder.setRecording(true);
        recorder.run();
    }

    private static short[] tone(double hz, double amplitude) {
        short[] samples = new short[131072];
        for (int n = 0; n < samples.length; n++) {
            // A sine at hz sampled at 8000 Hz; 500 Hz gives 16 samples per period, and amplitude
            // 1000 stays well inside the short range.
            samples[n] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * hz * n / 8000));
        }
        return samples;
    }

    @Test
    public void oneToneGivesOneLevelAtTwoWindowSizes() {
        record(tone(500, 1000));

        double db = recorder.measure(1024);
        assertEquals(27.61, db, 0.005);
        // Both window sizes must give exactly the same value, not just a close one.
        assertEquals(db, recorder.measure(2048), 0.0);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, messages.size());
        assertEquals(1, messages.get(0).what);
        // The first message has what 1 and carries a space followed by the level as text.
        assertEquals(" " + db, messages.get(0).obj);
    }

    @Test
    public void silentBufferGivesZero() {
        record(new short[131072]);

        assertEquals(0.0, recorder.measure(1024), 0.0);
        shadowOf(Looper.getMainLooper()).idle();
        // A silent read measures exactly 0.0 and is reported as " 0.0".
        assertEquals(" 0.0", messages.get(0).obj);
    }

    @Test
    public void playsOnlyTheLastReadWithItsUnfilledTailSilent() {
        short[] half = new short[65536];
        Arrays.fill(half, (short) 3);
        record(tone(500, 1000), half);

        short[] expected = new short[131072];
        // Expected playback is 65536 threes then zeros, so none of the earlier tone survives in
        // the tail.
        System.arraycopy(half, 0, expected, 0, half.length);
        assertEquals(1, PlaybackShadow.writes.size());
        assertArrayEquals(expected, PlaybackShadow.writes.get(0));
    }

    @Test
    public void roundsHalfUpToTheDecimalShown() {
        assertEquals(1.235, recorder.round(1.23455, 3), 0.0);
        // The negative tie also goes to 1.235 in magnitude, so ties round away from zero on both
        // sides.
        assertEquals(-1.235, recorder.round(-1.23455, 3), 0.0);
    }
}
