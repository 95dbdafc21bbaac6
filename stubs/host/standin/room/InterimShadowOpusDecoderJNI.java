package standin.room;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import JNI.pack.OpusDecoderJNI;

/**
 * INTERIM stand-in for the Opus decoder natives (libopus-jni), kept apart until the audio stand-in
 * (AudioJNI, Opus*JNI shadows) lands, then dropped for it: no codec, a frame is its PCM; a lost one
 * (null input) is a 20 ms frame of silence.
 */
@Implements(value = OpusDecoderJNI.class, isInAndroidSdk = false)
public class InterimShadowOpusDecoderJNI {
    private static final int FRAME = 44100 * 20 / 1000 * 4;

    @Implementation
    protected static int create(int sampleRate) {
        return 1;
    }

    @Implementation
    protected static int decode(int decoder, byte[] input, int length, byte[] output) {
        if (input == null) {
            java.util.Arrays.fill(output, 0, FRAME, (byte) 0);
            return FRAME;
        }
        System.arraycopy(input, 0, output, 0, length);
        return length;
    }

    @Implementation
    protected static void destroy(int decoder) {
    }
}
