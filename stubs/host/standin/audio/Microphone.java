package standin.audio;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's microphone: a steady 220 Hz tone, given out in real time (a read of n samples returns when
 * they would have been sung), as AudioRecord does on a device. The host installs it.
 */
public final class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private final int rate;
    private final int channels;
    private long started;
    private long frames;

    /** One per AudioRecord: Robolectric asks for the source on every read. */
    private static final Map<AudioRecord, Microphone> MICROPHONES = new WeakHashMap<AudioRecord, Microphone>();

    public static void install() {
        ShadowAudioRecord.setSourceProvider(record -> {
            synchronized (MICROPHONES) {
                return MICROPHONES.computeIfAbsent(record, Microphone::new);
            }
        });
    }

    private Microphone(AudioRecord record) {
        this.rate = record.getSampleRate();
        this.channels = record.getChannelCount();
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        if (started == 0) {
            started = System.nanoTime();
        }
        int count = size / 2 / channels;
        for (int i = 0; i < count; i++, frames++) {
            short s = (short) (3000 * Math.sin(2 * Math.PI * 220 * frames / rate));
            for (int c = 0; c < channels; c++) {
                int at = offset + 2 * (i * channels + c);
                data[at] = (byte) s;
                data[at + 1] = (byte) (s >> 8);
            }
        }
        long due = started + frames * 1_000_000_000L / rate - System.nanoTime();
        if (due > 0) {
            try {
                Thread.sleep(due / 1_000_000L, (int) (due % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return count * 2 * channels;
    }
}
