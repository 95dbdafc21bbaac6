package standin.room;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import JNI.pack.OpusEncoderJNI;

/**
 * INTERIM stand-in for the Opus encoder natives (libopus-jni), kept apart until the audio stand-in
 * (AudioJNI, Opus*JNI shadows) lands, then dropped for it: no codec, the PCM frame goes out as it is.
 * encodeToNetwork sends the frame to the room through the app's RoomLink, as the native does.
 */
@Implements(value = OpusEncoderJNI.class, isInAndroidSdk = false)
public class InterimShadowOpusEncoderJNI {

    @Implementation
    protected static int create(int sampleRate, int bitrate) {
        return 1;
    }

    /** (stream: the mic item, encoder handle, a 20 ms PCM frame, its play time in ms). */
    @Implementation
    protected static int encodeToNetwork(int stream, int encoder, byte[] pcm, int ts) {
        RoomLink link = ShadowKRoomJNI.link();
        if (link != null) {
            link.send(stream, pcm, pcm.length, ts);
        }
        return pcm.length;
    }

    @Implementation
    protected static void destroy(int encoder) {
    }
}
