package standin.audio;

import JNI.pack.OpusDecoderJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

/**
 * Stand-in for the native Opus decoder behind JNI.pack.OpusDecoderJNI (part of the missing audio
 * library): decodes with concentus, a Java port of Opus, to stereo at the decoder's rate, and hands
 * back 44.1 kHz stereo PCM, the rate the callers play at.
 */
@Implements(OpusDecoderJNI.class)
public class ShadowOpusDecoderJNI {

    private static final Map<Integer, Object[]> decoders = new HashMap<Integer, Object[]>();
    private static int next = 1;

    @Implementation
    protected static synchronized int create(int sampleRate) {
        try {
            decoders.put(next, new Object[] {new OpusDecoder(sampleRate, 2), new ShadowAudioJNI.Resampler(2, sampleRate, 44100), sampleRate});
            return next++;
        } catch (OpusException e) {
            return 0;
        }
    }

    /** The PCM bytes put in output. */
    @Implementation
    protected static int decode(int handle, byte[] input, int inputLength, byte[] output) {
        Object[] decoder;
        synchronized (ShadowOpusDecoderJNI.class) {
            decoder = decoders.get(handle);
        }
        if (decoder == null) {
            return 0;
        }
        int maxFrame = (Integer) decoder[2] * 120 / 1000;
        byte[] pcm = new byte[maxFrame * 4];
        try {
            int frames = ((OpusDecoder) decoder[0]).decode(input, 0, inputLength, pcm, 0, maxFrame, false);
            return ((ShadowAudioJNI.Resampler) decoder[1]).process(pcm, frames * 4, output);
        } catch (OpusException e) {
            return 0;
        }
    }

    @Implementation
    protected static synchronized void destroy(int handle) {
        decoders.remove(handle);
    }
}
