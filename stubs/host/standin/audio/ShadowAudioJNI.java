package standin.audio;

import JNI.pack.AudioJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;
import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * Stand-in for the native audio library (libaudio-jni) behind JNI.pack.AudioJNI, which can't be had
 * here. PCM is 16-bit little-endian, stereo interleaved unless said otherwise; arguments are taken as
 * the callers pass them. MP3 encoding and decoding hand on to jump3r (a Java port of LAME: its encoder,
 * and its push-style "hip" decoder, as the callers feed it 104-byte pieces); mixing, channel widening
 * and resampling are done here; reverb and the pitch changer have no served library and pass the sound
 * through unchanged. Like the native library, the encoder, decoder, reverb and resampler are single.
 */
@Implements(AudioJNI.class)
public class ShadowAudioJNI {

    private static LameEncoder encoder;
    private static MPGLib decoderLib;
    private static MPGLib.mpstr_tag decoder;
    private static final MP3Data decoded = new MP3Data();
    private static final short[] left = new short[1152 * 2];
    private static final short[] right = new short[1152 * 2];
    private static Resampler resampler;

    /** (mono in, stereo out): each sample twice; the bytes written. */
    @Implementation
    protected static int toStereo(byte[] input, byte[] output) {
        int samples = Math.min(input.length, output.length / 2) / 2;
        for (int i = 0; i < samples; i++) {
            output[4 * i] = output[4 * i + 2] = input[2 * i];
            output[4 * i + 1] = output[4 * i + 3] = input[2 * i + 1];
        }
        return samples * 4;
    }

    /** out = voice * w1 + music * w2 * outWeight over the first size samples, clipped; out may be music. */
    @Implementation
    protected static int mixAudio(byte[] voice, float w1, byte[] music, float w2, byte[] out, float outWeight, int size) {
        for (int i = 0; i < size; i++) {
            float mixed = sample(voice, i) * w1 + sample(music, i) * w2 * outWeight;
            int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(mixed)));
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        return size;
    }

    private static int sample(byte[] data, int i) {
        return (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
    }

    @Implementation
    protected static int initReverb(int type, float ratio, int samplesPerFrame, int sampleRate) {
        return 0;
    }

    /** No served library does reverb: the frame stays as it is. */
    @Implementation
    protected static int reverb(byte[] data) {
        return data.length;
    }

    @Implementation
    protected static void setReverbType(int type) {
    }

    @Implementation
    protected static int releaseReverb() {
        return 0;
    }

    /** (bytes per frame, sample rate, channels): 112 kbit/s constant, as MediaService reckons durations. */
    @Implementation
    protected static synchronized boolean initLameEncoder(int frameBytes, int sampleRate, int channels) {
        encoder = new LameEncoder(new AudioFormat(sampleRate, 16, channels, true, false), 112,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_LOW, false);
        return true;
    }

    /** Encodes one frame of PCM; encodeSize[0] = the MP3 bytes put out (LAME holds some back). */
    @Implementation
    protected static synchronized boolean lameEncoding(byte[] data, byte[] mp3buffer, int[] encodeSize) {
        if (encoder == null) {
            return false;
        }
        encodeSize[0] = encoder.encodeBuffer(data, 0, data.length, mp3buffer);
        return encodeSize[0] >= 0;
    }

    @Implementation
    protected static synchronized int releaseLame() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
        return 0;
    }

    @Implementation
    protected static synchronized boolean initLameDecoder() {
        decoderLib = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        decoderLib.setModules(intf, common);
        intf.setModules(new VBRTag(), common);
        decoder = decoderLib.hip_decode_init();
        decoded.header_parsed = false;
        decoded.samplerate = decoded.bitrate = 0;
        return true;
    }

    @Implementation
    protected static synchronized int releaseLameDecoder() {
        if (decoder != null) {
            decoderLib.hip_decode_exit(decoder);
            decoder = null;
        }
        return 0;
    }

    /** The file's first bytes: where the MP3 frames begin, past an ID3v2 tag. */
    @Implementation
    protected static int decodeHeader(byte[] data) {
        if (data.length < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3') {
            return 0;
        }
        int size = (data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f);
        return 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
    }

    /** Feeds a piece of the MP3; puts out the stereo PCM of the frames it completes (0 bytes until one does). */
    @Implementation
    protected static synchronized boolean lameDecoding(byte[] data, byte[] pcm, int[] size) {
        size[0] = 0;
        if (decoder == null) {
            return false;
        }
        int n = decoderLib.hip_decode1_headers(decoder, data, data.length, left, right, decoded);
        while (n > 0 && size[0] + n * 4 <= pcm.length) {
            short[] r = decoded.stereo == 2 ? right : left;
            for (int i = 0; i < n; i++) {
                int at = size[0] + 4 * i;
                pcm[at] = (byte) left[i];
                pcm[at + 1] = (byte) (left[i] >> 8);
                pcm[at + 2] = (byte) r[i];
                pcm[at + 3] = (byte) (r[i] >> 8);
            }
            size[0] += n * 4;
            n = decoderLib.hip_decode1_headers(decoder, data, 0, left, right, decoded);
        }
        return n >= 0;
    }

    @Implementation
    protected static int getSampleRate() {
        return decoded.header_parsed ? decoded.samplerate : 0;
    }

    @Implementation
    protected static int getBitRate() {
        return decoded.header_parsed ? decoded.bitrate : 0;
    }

    /** (channels, from rate, to rate). */
    @Implementation
    protected static synchronized int initResample(int channels, int inRate, int outRate) {
        resampler = new Resampler(channels, inRate, outRate);
        return 0;
    }

    /** size[0] = the bytes put in outBuf. */
    @Implementation
    protected static synchronized int resampleProcess(byte[] inBuf, byte[] outBuf, int[] size) {
        size[0] = resampler == null ? 0 : resampler.process(inBuf, inBuf.length, outBuf);
        return size[0];
    }

    @Implementation
    protected static synchronized int releaseResample() {
        resampler = null;
        return 0;
    }

    /** The pitch changer: no served library shifts pitch, so the sound passes through at its length. */
    @Implementation
    protected static long createSoundChanger(int sampleRate, int channels) {
        return 1;
    }

    @Implementation
    protected static int processSoundChanger(byte[] data, int size, byte[] outData, long changer) {
        int n = Math.min(size, outData.length);
        System.arraycopy(data, 0, outData, 0, n);
        return n;
    }

    @Implementation
    protected static void setPitch(float pitch, long changer) {
    }

    @Implementation
    protected static void destroySoundChanger(long changer) {
    }

    /** Linear interpolation between neighbouring frames, carried on from one call to the next. */
    static final class Resampler {
        private final int channels;
        private final double step;
        private double position;
        private final short[] last;

        Resampler(int channels, int inRate, int outRate) {
            this.channels = channels;
            this.step = (double) inRate / outRate;
            this.last = new short[channels];
        }

        /** position counts from the frame before the input's first (the last one of the call before). */
        int process(byte[] in, int length, byte[] out) {
            int frames = length / 2 / channels;
            int written = 0;
            while (position < frames && written + 2 * channels <= out.length) {
                int i = (int) position;
                double f = position - i;
                for (int c = 0; c < channels; c++) {
                    int a = i == 0 ? last[c] : sample(in, (i - 1) * channels + c);
                    int b = sample(in, i * channels + c);
                    int s = (int) Math.round(a + (b - a) * f);
                    out[written++] = (byte) s;
                    out[written++] = (byte) (s >> 8);
                }
                position += step;
            }
            position -= frames;
            for (int c = 0; frames > 0 && c < channels; c++) {
                last[c] = (short) sample(in, (frames - 1) * channels + c);
            }
            return written;
        }
    }
}
