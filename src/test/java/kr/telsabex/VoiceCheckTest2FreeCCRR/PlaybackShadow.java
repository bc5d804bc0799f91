/*
 * Replaces AudioTrack's short write and playback-rate hooks so tests can see what was played and
 * how fast. writes and written are static, shared by every track and test, so each test clears
 * writes first. It is a CopyOnWriteArrayList because the scan thread adds to it while the test
 * thread reads.
 */
package kr.telsabex.VoiceCheckTest2FreeCCRR;

import android.media.AudioTrack;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Test-only shadow: keeps what the app writes to an AudioTrack as shorts, and its playback rate,
 * both of which the stock ShadowAudioTrack drops.
 */
@Implements(AudioTrack.class)
public class PlaybackShadow extends ShadowAudioTrack {
    static final List<short[]> writes = new CopyOnWriteArrayList<>();
    static volatile AudioTrack written;

    @RealObject AudioTrack track;
    private volatile int playbackRate;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        // Remembers the last track written to, so tests can read its attributes, sample rate and
        // playback rate.
        written = track;
        writes.add(Arrays.copyOfRange(data, offset, offset + size));
        return size;
    }

    @Implementation
    protected int native_set_playback_rate(int rate) {
        // Kept per track, so the real object's getPlaybackRate returns what was set.
        playbackRate = rate;
        return AudioTrack.SUCCESS;
    }

    @Implementation
    protected int native_get_playback_rate() {
        return playbackRate;
    }
}
