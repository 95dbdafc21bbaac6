/*
 * Declares native encoder calls; the int returned by create is the value passed as encoder to
 * encodeToNetwork and destroy.
 */
package JNI.pack;

public class OpusEncoderJNI {
    public static native int create(int sampleRate, int channelCount);
    public static native int encodeToNetwork(int encoder,int maxRawPcmLength, byte[] pcmBytes, int length);
    public static native void destroy(int encoder);
}
