package standin.audio;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * The device's media files for MediaMetadataRetriever and MediaPlayer: Robolectric's know nothing of a
 * file unless told, so an MP3 file's duration is read from its frames (with jlayer) when it is opened.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaFiles extends ShadowMediaMetadataRetriever {

    @Override
    @Implementation
    protected void setDataSource(String path) {
        long ms = durationMs(new File(path));
        if (ms > 0) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        }
        super.setDataSource(path);
    }

    /** MediaPlayer plays a local file for as long as its frames last (the host installs this). */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                java.lang.reflect.Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                return new ShadowMediaPlayer.MediaInfo((int) durationMs(new File(String.valueOf(path.get(source)))), 0);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The MP3 file's length in ms from its frame headers; 0 if it is none. */
    public static long durationMs(File file) {
        if (!file.isFile()) {
            return 0;
        }
        float ms = 0;
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            Bitstream frames = new Bitstream(in);
            for (Header header; (header = frames.readFrame()) != null; frames.closeFrame()) {
                ms += header.ms_per_frame();
            }
        } catch (Exception e) {
            // what was read so far
        }
        return (long) ms;
    }
}
