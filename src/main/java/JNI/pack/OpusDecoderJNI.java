/*
 * Declares native decoder calls; the int returned by create is the value passed as decoder to
 * decode and destroy.
 */
package JNI.pack;

public class OpusDecoderJNI {
    public static native int create(int sampleRate);
    public static native int decode(int decoder,byte[] input, int inputLength, byte[] output);
    public static native void destroy(int decoder);
}
