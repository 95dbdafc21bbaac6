package standin.audio;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's speaker: Robolectric's AudioTrack takes what is written at once, while a device's plays it
 * out in real time, which the app's players count on (they pace themselves by blocking writes). A write
 * returns once what was written before it, less about a buffer's worth, has been played.
 */
@Implements(AudioTrack.class)
public class ShadowSpeaker extends ShadowAudioTrack {
    private static final long BUFFER_NANOS = 80_000_000L;

    @RealObject
    private AudioTrack track;
    private long playedUntil;

    @Override
    @Implementation
    protected void play() {
        super.play();
        playedUntil = System.nanoTime();
    }

    @Override
    @Implementation
    protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
        int written = super.native_write_byte(data, offset, size, format, blocking);
        int bytesPerSecond = track.getSampleRate() * track.getChannelCount() * 2;
        long now = System.nanoTime();
        playedUntil = Math.max(playedUntil, now) + written * 1_000_000_000L / Math.max(1, bytesPerSecond);
        long ahead = playedUntil - now - BUFFER_NANOS;
        if (ahead > 0) {
            try {
                Thread.sleep(ahead / 1_000_000L, (int) (ahead % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return written;
    }
}
