/*
 * Mixes a recorded vocal PCM file, with optional native reverb, over an accompaniment PCM file in
 * 20 ms frames, and encodes the mix with the native LAME encoder into music.hsing. startEncoding
 * checks the gains, opens the output, initialises the encoder and reverb, and starts the thread.
 * run reads both files frame by frame, shifts the vocal by durationMs and reports percentage
 * progress. stopEncoding ends the loop and closes the output.
 */
package com.dalravik.recording;

import JNI.pack.AudioJNI;

import android.util.Log;

import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Mp3Encoder extends Thread {
    private FileOutputStream outputStream = null;
    private int durationMs;

    private ProgressListener progressListener;

    private float musicGain = 0f;
    private float firstGain = 1.0f;
    private float secondGain = 1.0f;
    private AudioProcessor.ReverbPreset reverbType = AudioProcessor.ReverbPreset.kRecordingStudio;
    private int sampleRate;
    private int frameBytes;
    private volatile boolean running;

    /**
     * Gains outside 0..2 throw before any field changes. A reverb index of 100 means no reverb,
     * and the same test later decides whether reverb runs and whether it is released. musicGain is
     * 13000 divided by peak, so a peak of 26000 gives 0.5, and a peak outside 1..32767 falls back
     * to 0.45.
     */
    public void startEncoding(int peak,int sampleRate, int durationMs,
                              AudioProcessor.ReverbPreset reverbType, float firstGain,
                              float secondGain, ProgressListener progressListener) {

        if (firstGain > 2 || firstGain < 0 || secondGain > 2
                || secondGain < 0) {
            throw new RuntimeException();
        }
        this.firstGain = firstGain;
        this.secondGain = secondGain;
        this.progressListener = progressListener;
        this.durationMs = durationMs;
        try {
            outputStream = new FileOutputStream(new File(ApiUrls.rootDir
                    + "/music.hsing"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        this.sampleRate = sampleRate;
        // At 44100 Hz this is 3528 bytes; frameBytes / 2 below is the same frame counted in 16-bit
        // samples.
        frameBytes = this.sampleRate * 20 * 2 * 2 / 1000; // 20 ms of 16-bit stereo PCM

        if (!AudioJNI.initLameEncoder(frameBytes, this.sampleRate,
                2)) {

            Log.e("initMP3Encoding", "mp3 encoding init error");

        }
        this.reverbType = reverbType;

        if (AudioProcessor.reverbToIndex(reverbType) != 100) {
            AudioJNI.initReverb(AudioProcessor.reverbToIndex(reverbType), 0.7f, frameBytes / 2,
                    this.sampleRate);
        }
        if (peak > 0 && peak <= 32767) {
            musicGain = (float) 13000 / (float) peak;
        }else{
            musicGain = 0.45f;
        }

        running = true;
        start();

    }

    @Override
    public void run() {

        // Byte offset of the vocal against the accompaniment: 500 ms at 44100 Hz gives 88200. A
        // positive value holds the vocal back, and a negative one skips its start.
        long delayBytes = durationMs * sampleRate * 2 * 2 / 1000;

        byte[] mp3Buffer = new byte[frameBytes];
        int[] outMP3Len = new int[1];
        long encodedSz = 0;
        long all_len = 0;
        byte[] readBuffer = new byte[frameBytes];
        byte[] accompanyBuffer = new byte[frameBytes];
        try {
            if (outputStream == null) {
                throw new FileNotFoundException("output stream not open");
            }
            int pressent = 0;

            File mp3File = new File(ApiUrls.recorderPcmPath);
            long mp3FileLen = mp3File.length();
            FileInputStream fileInputStreamMP3 = new FileInputStream(
                    mp3File);

            FileInputStream hsFileStream = new FileInputStream(
                    new File(ApiUrls.accompanyPcmPath));
            RandomAccessFile inRandom = new RandomAccessFile(
                    ApiUrls.recorderInfoPath, "r");

            // The recorded length stored at the head of the info file caps how much vocal data is
            // mixed.
            long vocalLen = inRandom.readLong();
            if (mp3FileLen > vocalLen) {
                mp3FileLen = vocalLen;
            }
            if (delayBytes < 0) {

                byte[] emptyData = new byte[(int) (-delayBytes)];
                fileInputStreamMP3.read(emptyData);

            }

            // Each pass reads one accompaniment frame. Once encodedSz reaches delayBytes, a vocal
            // frame is mixed in, and mixAudio writes the result into accompanyBuffer, which is
            // what gets encoded. Running out of vocal data or passing mp3FileLen ends the loop.
            while (running && hsFileStream.read(accompanyBuffer) != -1) {
                if ((encodedSz - delayBytes) >= 0) {

                    int len = fileInputStreamMP3.read(readBuffer);
                    all_len += len;
                    if (len != -1 && all_len <= mp3FileLen) {

                        if (AudioProcessor.reverbToIndex(reverbType) != 100) {

                            AudioJNI.reverb(readBuffer);
                        }

                        AudioJNI.mixAudio(readBuffer, firstGain, accompanyBuffer,
                                secondGain, accompanyBuffer,musicGain, frameBytes /2);
                    } else {
                        break;
                    }

                }
                encodedSz += frameBytes;


                boolean encodeFinished = AudioJNI.lameEncoding(accompanyBuffer,
                        mp3Buffer, outMP3Len);

                if (encodeFinished && outMP3Len[0] > 0) {
                    outputStream.write(mp3Buffer, 0,
                            mp3Buffer.length < outMP3Len[0] ? mp3Buffer.length : outMP3Len[0]);
                }

                if (progressListener != null && mp3FileLen > 0) {

                    // Progress is encoded bytes over the capped vocal length and is reported only
                    // when it rises: 176400 of 1764000 bytes gives 10.
                    int currentPresent = (int) (100 * encodedSz / mp3FileLen);
                    if (currentPresent > pressent) {
                        pressent = currentPresent;
                        progressListener.onProgress3(pressent);
                    }
                }
            }

            fileInputStreamMP3.close();
            hsFileStream.close();

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        // The encoder is released and onFinished is called even when a file could not be opened or
        // read.
        AudioJNI.releaseLame();

        if (progressListener != null) {
            progressListener.onFinished();
        }

    }

    /**
     * Clears running so the loop exits after its current frame, waits up to 2 s and interrupts a
     * thread that is still alive. It then closes the output and releases reverb if reverb was
     * initialised.
     */
    public void stopEncoding() {

        this.running = false;

        try {
            join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isAlive()) {
            interrupt();
            AppLog.error("Mp3CompressionForCorrect", "call free, but thread is alive ");
        }

        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (AudioProcessor.reverbToIndex(reverbType) != 100) {
            AudioJNI.releaseReverb();
        }
    }

}
