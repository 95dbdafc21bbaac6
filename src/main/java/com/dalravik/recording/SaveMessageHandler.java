/*
 * Handles, on the save thread, the messages that drive the writing of a take into its manager's
 * record and accompaniment files. Message 0 writes a voice chunk and its accompaniment, 2 moves
 * both files, 3 flushes buffered accompaniment and copies a skipped range, and 4 and 5 write
 * accompaniment alone. Message 1, or any message once the manager is stopping, quits the looper.
 * Each write path keeps the manager's bytesWritten as the take's logical length.
 */
package com.dalravik.recording;

import JNI.pack.AudioJNI;

import android.os.Handler;
import android.os.Message;

import com.quavovo.hsing.utils.AppLog;

import java.io.IOException;

class SaveMessageHandler extends Handler
{
/**
 * Sized from the manager's bufferSize, so the manager's prepare must run before run builds this
 * handler.
 */
byte[] stereoBuffer;
/**
 * Copy block of 1 MiB for message 3. skipBuffer is allocated at this size on the first such
 * message and then reused.
 */
int chunkSize = 1048576;
byte[] skipBuffer;

final AudioSaveManager manager;

SaveMessageHandler(AudioSaveManager manager) {
  this.manager = manager;
  this.stereoBuffer = new byte[this.manager.bufferSize];
  this.skipBuffer = null;
  }

  @Override
  public void handleMessage(Message msg)
  {
    if ((msg.what != 1) && (!this.manager.stopping))
    {
      // recorded frame plus matching accompaniment
      if (msg.what == 0)
      {
        try {
          byte[] recodeData = msg.getData().getByteArray("RecordData");
          byte[] audioData = msg.getData().getByteArray("AccompanyData");

          // The voice chunk is expanded into stereoBuffer. bytesWritten grows by the stereo
          // length, not by the accompaniment array's length.
          AudioJNI.toStereo(recodeData, stereoBuffer);

          if (this.manager.recordFile != null) {
            this.manager.recordFile.write(stereoBuffer);
          }
          if (this.manager.accompanyFile != null) {
            this.manager.accompanyFile.write(audioData);
          }

          this.manager.bytesWritten += stereoBuffer.length;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // flush buffered accompaniment, then copy the skipped section from the source file
      else if (msg.what == 3)
      {
        try
        {
          long curPos = msg.getData().getLong("CurPos");
          long skipLen = msg.getData().getLong("SkipLen");

          // Both lengths are cut to whole 4-byte frames: a skip of 10003 becomes 10000, and an
          // AccomLen of 4098 gives 4096 with 2 left over.
          skipLen = skipLen / 4L * 4L;

          int rawAccomLen = msg.getData().getInt("AccomLen");
          int accomRemainLen = rawAccomLen % 4;
          int accomLen = rawAccomLen / 4 * 4;
          AppLog.debug(this.manager.TAG, " accomLen = " + accomLen + " ,accomRemainLen = " + accomRemainLen);

          if (this.manager.mixSourceFile != null)
          {
            if (this.skipBuffer == null) {
              this.skipBuffer = new byte[this.chunkSize];
            }

            // Drains accomLen bytes of buffered accompaniment into both files, with gain 0.2 and
            // the channel flag, before the skipped range is copied.
            this.manager.audioBuffer.writeToFiles(accomLen, this.manager.recordFile, this.manager.accompanyFile, 0.2F, this.manager.duplicateChannels);
            this.manager.bytesWritten += accomLen;

            int packLen = this.chunkSize;
            // With skipLen 2500000, this gives two full 1048576-byte passes and a last one of
            // 402848. When skipLen is an exact multiple, the last pass copies 0 bytes.
            int packCount = (int)(skipLen / packLen);
            int lastPack = (int)(skipLen % packLen);
            // bytesWritten takes the whole skip up front, before any of it is copied.
            this.manager.bytesWritten += skipLen;

            this.manager.mixSourceFile.seek(curPos);
            for (int i = 0; i < packCount + 1; i++) {
              int len = packLen;
              if (i == packCount) {
                len = lastPack;
              }
              this.manager.mixSourceFile.read(this.skipBuffer, 0, len);
              if (this.manager.duplicateChannels) {
                // For each 4-byte frame, the first two bytes are copied over the last two, so the
                // first channel fills both.
                for (int j = 0; j < len; j += 4) {
                  this.skipBuffer[(j + 2)] = this.skipBuffer[j];
                  this.skipBuffer[(j + 3)] = this.skipBuffer[(j + 1)];
                }
              }

              // The accompaniment file gets the block at full level before applyGain scales the
              // same array in place for the record file, so this order matters.
              this.manager.accompanyFile.write(this.skipBuffer, 0, len);
              this.manager.applyGain(this.skipBuffer, len, 0.2F);
              this.manager.recordFile.write(skipBuffer, 0, len);
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // The callback runs after message 3 even when the copy threw.
        if (this.manager.callback != null)
          this.manager.callback.onFinished();
      }
      // seek both output files
      else if (msg.what == 2) {
        // Message 2 sets both files and bytesWritten to the same position.
        long skipPos = msg.getData().getLong("SkipPos");
        try
        {
          this.manager.recordFile.seek(skipPos);
          this.manager.accompanyFile.seek(skipPos);
          this.manager.bytesWritten = skipPos;
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (this.manager.callback != null)
          this.manager.callback.onFinished();
      }
      // accompaniment only, written attenuated into the record file as well
      else if (msg.what == 4) {
        try {
          byte[] audioData = msg.getData().getByteArray("AccompanyData");
          this.manager.accompanyFile.write(audioData);
          // Scaling happens in place after the accompaniment write, so only the record file gets
          // the 0.2 level.
          this.manager.applyGain(audioData, audioData.length, 0.2F);
          this.manager.recordFile.write(audioData);
          this.manager.bytesWritten += audioData.length;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // accompaniment only, record file position kept within its length
      else if (msg.what == 5) {
        try {
          byte[] audioData = msg.getData().getByteArray("AccompanyData");
          this.manager.accompanyFile.write(audioData);
          this.manager.bytesWritten += audioData.length;

          // Message 5 never writes the record file; it only moves its position. If bytesWritten
          // passes the record length, both are set to that length, so 9000 against 8000 gives
          // 8000.
          long recordLen = this.manager.recordFile.length();

          if (this.manager.bytesWritten > recordLen) {
            this.manager.recordFile.seek(recordLen);
            this.manager.bytesWritten = recordLen;
          } else {
            this.manager.recordFile.seek(this.manager.bytesWritten);
          }
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    else
      getLooper().quit();
  }
}
