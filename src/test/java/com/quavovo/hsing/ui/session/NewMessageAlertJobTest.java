/*
 * Ann logs in, and host.home sends the app to the background before Cat, whom she follows, sends a
 * type-35 message. The test waits for the message notification, checks its ticker text, and waits
 * for the vibrator to run. Sending the notification's content intent must open the main screen
 * showing the message, after which the notification must be cleared.
 */
package com.quavovo.hsing.ui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.OtherDevice;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.utils.NotificationHelper;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.State;

/** M3: a message that comes while the app is in the background is announced and felt; the alert opens the messages. */
public class NewMessageAlertJobTest extends ImTest {

    @Test
    public void messageInBackgroundNotifiesVibratesAndOpensTheMessages() throws Exception {
        State.Account ann = me();
        OtherDevice cat = other("+886-933333333", "Cat");
        ann.focus.add(cat.account.uid);
        logIn(ann);
        // The app must be in the background before the message comes, since the alert is expected
        // only then.
        host.home();
        cat.talk(ann.uid, 35, "Are you up?", new JSONObject());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(host.runUntil(() -> shadowOf(notifications).getNotification(NotificationHelper.MESSAGE_NOTIFY_ID) != null, 20000));
        Notification alert = shadowOf(notifications).getNotification(NotificationHelper.MESSAGE_NOTIFY_ID);
        // For one unread message the ticker is tickerText1, then 1, then tickerText2, joined with
        // no spaces.
        assertEquals(app.getString(R.string.tickerText1) + 1 + app.getString(R.string.tickerText2), alert.tickerText.toString());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(host.runUntil(() -> shadowOf(vibrator).isVibrating(), 10000));

        // Firing contentIntent directly stands in for the user tapping the alert.
        alert.contentIntent.send();
        waitFor(MainActivity.class);
        see("Are you up?");
        // The alert must be cancelled once the messages are open.
        assertTrue(host.runUntil(() -> shadowOf(notifications).getNotification(NotificationHelper.MESSAGE_NOTIFY_ID) == null, 10000));
    }
}
