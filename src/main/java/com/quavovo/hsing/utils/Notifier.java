/*
 * Loads the new-message sound into a SoundPool with up to three streams when the class loads, then
 * sleeps half a second on that thread. vibrateNotification plays a short double buzz.
 */
package com.quavovo.hsing.utils;

import android.media.SoundPool;
import android.os.Vibrator;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

public class Notifier
{
    private static SoundPool soundPool;
    private static int newMsgSoundId;

    static
    {
        soundPool = new SoundPool(3, 1, 0);
        newMsgSoundId = soundPool.load(HSingApplication.getInstance(), R.raw.im_new_msg_notity, 1);

        try
        {
            Thread.sleep(500L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public static void vibrateNotification()
    {
        Vibrator v = (Vibrator)HSingApplication.getInstance().getSystemService("vibrator");
        // Waits 0 ms, buzzes 120, pauses 150, buzzes 120; -1 means the pattern does not repeat.
        v.vibrate(new long[] { 0L, 120L, 150L, 120L }, -1);
    }
}
