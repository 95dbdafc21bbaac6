package standin.audio;

import JNI.pack.OpusEncoderJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

/**
 * Stand-in for the native Opus encoder behind JNI.pack.OpusEncoderJNI (part of the missing audio
 * library): encodes with concentus, a Java port of Opus. The callers hand it 20 ms of 44.1 kHz stereo
 * PCM, which is resampled to Opus's 48 kHz first; each packet goes to the room's voice stream through
 * {@link #network}, which the room's stand-in sets (without one the packets are dropped).
 */
@Implements(OpusEncoderJNI.class)
public class ShadowOpusEncoderJNI {

    /** Where encoded voice goes: the room stream the native library sent it on. */
    public interface Network {
        void send(int streamId, byte[] packet, int timestamp);
    }

    public static volatile Network network;

    private static final Map<Integer, Object[]> encoders = new HashMap<Integer, Object[]>();
    private static int next = 1;

    /** (sample rate, bit rate), as the callers pass them; stereo. */
    @Implementation
    protected static synchronized int create(int sampleRate, int bitrate) {
        try {
            OpusEncoder encoder = new OpusEncoder(sampleRate, 2, OpusApplication.OPUS_APPLICATION_AUDIO);
            encoder.setBitrate(bitrate);
            encoders.put(next, new Object[] {encoder, new ShadowAudioJNI.Resampler(2, 44100, sampleRate), sampleRate});
            return next++;
        } catch (OpusException e) {
            return 0;
        }
    }

    /** (stream, encoder, PCM, time stamp), as the callers pass them; the packet's length. */
    @Implementation
    protected static int encodeToNetwork(int streamId, int handle, byte[] pcm, int timestamp) {
        Object[] encoder;
        synchronized (ShadowOpusEncoderJNI.class) {
            encoder = encoders.get(handle);
        }
        if (encoder == null) {
            return -1;
        }
        int frame = (Integer) encoder[2] / 50;
        byte[] resampled = new byte[frame * 4 + 16];
        int length = ((ShadowAudioJNI.Resampler) encoder[1]).process(pcm, pcm.length, resampled);
        byte[] packet = new byte[1275];
        try {
            int n = ((OpusEncoder) encoder[0]).encode(java.util.Arrays.copyOf(resampled, Math.max(length, frame * 4)),
                    0, frame, packet, 0, packet.length);
            Network to = network;
            if (to != null) {
                to.send(streamId, java.util.Arrays.copyOf(packet, n), timestamp);
            }
            return n;
        } catch (OpusException e) {
            return -1;
        }
    }

    @Implementation
    protected static synchronized void destroy(int handle) {
        encoders.remove(handle);
    }
}
