/*
 * Puts Ann in Bob's room as a listener while Bob's peer starts a song and streams Opus audio
 * through the room link. Every buffer the app writes to an AudioTrack is scanned for non-zero
 * bytes, so the test can tell real sound from silence. It then checks the progress bar's range and
 * movement, and that enough of the stream was played.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import standin.server.RoomState;
import standin.server.State;

/** K9: a listener hears the singer: the frames sent arrive, are decoded and played, and the song's progress moves. */
public class ListenJobTest extends RoomTest {

    @Test
    public void playsTheSingersVoiceWithProgress() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        RoomState.Room stage = room(bob, "Bob's stage", null);
        Peer bobInRoom = peer(bob).join(stage, null);
        AtomicInteger loudBytes = new AtomicInteger();
        // Counts non-zero bytes across all audio written, as a measure of how much sound was
        // played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            for (byte b : data) {
                loudBytes.addAndGet(b != 0 ? 1 : 0);
            }
        });
        logIn(ann, "secret");
        enter("Bob's stage");

        bobInRoom.link.call("/kroom/mic/join", "song", 7, "time", 120, "name", "Bob's song", "lyric", "");
        // The queue item created by the join is the one started and sent on.
        int item = bobInRoom.link.items().getJSONObject(0).getInt("id");
        bobInRoom.link.call("/kroom/mic/start", "item", item, "time", 120);
        String singing = app.getString(R.string.kroom_song_name, "Bob's song");
        assertTrue(host.runUntil(() -> host.find(singing) != null, 10000));

        // the singer's natives send 20 ms Opus packets
        OpusEncoder encoder = new OpusEncoder(48000, 2, OpusApplication.OPUS_APPLICATION_AUDIO);
        // Each packet holds 960 stereo 16-bit samples: 960 × 2 channels × 2 bytes = 3840 bytes,
        // which is 20 ms at 48 kHz.
        byte[] pcm = new byte[960 * 4];
        // 1275 bytes is the largest Opus packet.
        byte[] packet = new byte[1275];
        // Sending 3000 ms in 20 ms steps makes 150 packets.
        for (int ts = 0; ts < 3000; ts += 20) {
            for (int i = 0; i < 960; i++) {
                // The tone is a 440 Hz sine at amplitude 8000. ts*48 is the number of samples in
                // the elapsed milliseconds, so the wave continues unbroken across packets.
                short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * (ts * 48 + i) / 48000.0));
                for (int c = 0; c < 2; c++) {
                    // Each sample is written little-endian, low byte first, into both channels.
                    pcm[4 * i + 2 * c] = (byte) sample;
                    pcm[4 * i + 2 * c + 1] = (byte) (sample >> 8);
                }
            }
            int length = encoder.encode(pcm, 0, 960, packet, 0, packet.length);
            bobInRoom.link.send(item, packet, length, ts);
            // Advances the clock 20 ms per packet so the stream arrives at playback pace.
            host.run(20);
        }
        ProgressBar progress = (ProgressBar) host.find(R.id.progress_bar);
        // The song time of 120 sent at start shows as a maximum of 120000.
        assertEquals(120000, progress.getMax());
        assertTrue(host.runUntil(() -> progress.getProgress() > 1000, 10000));
        // The threshold works out to 20 × 3528 / 2 = 35280 non-zero bytes.
        assertTrue(loudBytes.get() > 20 * 3528 / 2);
    }
}
