/*
 * Declares static native methods backed by the "audio-jni" library. Their signatures cover
 * playback, mixing two weighted byte buffers into one, reverb, LAME encode and decode, pitch
 * change and resampling. No Java logic runs here: callers pass byte arrays and sizes, and results
 * come back through output arrays such as outData and mp3buffer, or through int arrays.
 */
package JNI.pack;

public class AudioJNI {
	static {
		// Runs once when the class is initialized, so the library is loaded before any native
		// method here can be called; if it cannot be loaded, class initialization fails and none
		// of the methods is usable.
		System.loadLibrary("audio-jni");
	}
	public static native void openAudio(int rate);
	public static native void closeAudio();
	public static native void playData(byte[] data);
	public static native int mixAudio(byte[] data1, float weight1, byte[] data2, float weight2, byte[] outData,float outWeight, int size);
	public static native int initReverb(int sampleRate, float ratio, int microphoneLatency, int musicLatency);
	public static native int reverb(byte[] data);
	public static native void setReverbType(int type);
	public static native int releaseReverb();

	public static native boolean initLameEncoder(int sampleRateIn, int numChannels, int brate);
	public static native boolean lameEncoding(byte[] data, byte[] mp3buffer, int[] encodeSize);
	public static native int releaseLame();
	public static native boolean initLameDecoder();
	public static native int releaseLameDecoder();
	public static native int decodeHeader(byte[] data);
	public static native boolean lameDecoding(byte[] data, byte[] mp3buffer, int[] encodeSize);
	public static native int getSampleRate();
	public static native int getBitRate();
	public static native int toStereo(byte[] input, byte[] output);

	/**
	 * The long returned here is what processSoundChanger, setPitch and destroySoundChanger take as
	 * their changer argument.
	 */
	public static native long createSoundChanger(int sampleRate, int channels);
	public static native int processSoundChanger(byte[] data, int size,byte[] outData,long changer);
	public static native void setPitch(float pitch, long changer);
	public static native void destroySoundChanger(long changer);
	public static native int initResample(int inSample, int outSample, int channel);
	public static native int resampleProcess(byte[] inBuf, byte[] outBuf, int[] size);
	public static native int releaseResample();
	public static native void getPlayerCount();
}
