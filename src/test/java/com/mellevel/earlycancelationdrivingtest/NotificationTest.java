/*
 * Robolectric tests that hand data messages to the app's messaging services and check the
 * notifications they post. screenOf builds a message from key/value pairs and delivers it. It then
 * reads the posted notification, follows its content intent into the expected activity and returns
 * the text that activity shows. Two services named MyFirebaseMessagingService live in different
 * packages; the last test uses the one in the base package and calls it from a separate thread.
 */
package com.mellevel.earlycancelationdrivingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.mellevel.earlycancelationdrivingtest.ui.activities.NotificationAvailableDates;
import com.mellevel.earlycancelationdrivingtest.ui.activities.Payment_Activity;
import com.mellevel.earlycancelationdrivingtest.ui.activities.PopUpsActivity;
import com.mellevel.earlycancelationdrivingtest.utilities.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /** Delivers a data message as FCM does, opens the screen of the notification it posts and gives its text. */
    static String screenOf(Class<? extends Activity> expected, String... data) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm");
        // data alternates keys and values, so its length must be even; data[1] is the message
        // value, because every call passes message first.
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        service.onMessageReceived(message.build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification(0) finds a notification posted with id 0 and no tag, which is what the
        // service is expected to use.
        Notification posted = shadowOf(manager).getNotification(0);
        // The notification title must equal the message value.
        assertEquals(data[1], posted.extras.getString(Notification.EXTRA_TITLE));
        // The saved Intent of the pending intent names the screen a tap opens and carries the
        // message data as extras.
        Intent intent = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
        // Each screen sets a bare TextView as its content, so that view is the first child of
        // android.R.id.content.
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void newTestSpotOpensItsSixDetails() {
        // The keys must match the mixed-case extras that NotificationAvailableDates reads.
        String shown = screenOf(NotificationAvailableDates.class, "message", "New Test spot available",
                "test_center", "Leeds", "Day", "Tuesday", "Date", "09 Feb 2027", "Time", "10:20AM",
                "Test_type", "Car", "Price", "GBP 62.00");
        for (String detail : new String[]{"Leeds", "Tuesday", "09 Feb 2027", "10:20AM", "Car", "GBP 62.00"}) {
            assertTrue(shown, shown.contains(detail));
        }
    }

    @Test
    public void testChangeStatusOpensPaymentOnSuccessAndPopUpOnFailure() {
        // The same title opens payment for the status success and a pop-up for failed, so the
        // status value chooses the screen.
        assertTrue(screenOf(Payment_Activity.class, "message", "Your Test change status", "status", "success")
                .contains("success"));
        // This sentence is not in the message, so the service supplies the pop-up's text for a
        // failed status.
        assertTrue(screenOf(PopUpsActivity.class, "message", "Your Test change status", "status", "failed")
                .startsWith("Unfortunately we couldn't book your early test"));
    }

    @Test
    public void otherServicePostsANotificationWithItsIconFromFcmsWorkerThread() throws Exception {
        // This is the service in the base package, not the one in utilities used above.
        com.mellevel.earlycancelationdrivingtest.MyFirebaseMessagingService service =
                Robolectric.buildService(com.mellevel.earlycancelationdrivingtest.MyFirebaseMessagingService.class).create().get();
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm").addData("message", "New Test spot available").build();
        // onMessageReceived is called off the main thread here; join waits until it has posted
        // before the check.
        Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        worker.join();
        Notification posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull(posted);
        // A set small icon shows the notification was built with one.
        assertNotNull(posted.getSmallIcon());
    }
}
