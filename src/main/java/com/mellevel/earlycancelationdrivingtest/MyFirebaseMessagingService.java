/*
 * Receives Firebase Cloud Messaging messages and turns each one into a toast, a few debug log
 * lines and a status-bar notification. The message's data map is flattened to text and passed to
 * ThirdActivity as the "data" extra through a one-shot PendingIntent, so tapping the notification
 * opens that screen with it. Every message posts under notification id 0, so a new message
 * replaces the previous notification rather than stacking beside it.
 */
package com.mellevel.earlycancelationdrivingtest;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // FCM calls this on a worker thread, which can't show a toast
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyFirebaseMessagingService.this,"notification: "+remoteMessage.toString(),Toast.LENGTH_SHORT).show();
            }
        });
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Map.toString gives text shaped like {key=value, other=value}, so ThirdActivity receives
        // a single string rather than separate extras; an empty payload becomes {}.
        String data=remoteMessage.getData().toString();

        Intent intent=new Intent(this,ThirdActivity.class);
        intent.putExtra("data",data);
        // CLEAR_TOP closes any activities above an existing ThirdActivity in the task, so the tap
        // brings that screen forward instead of piling a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap deliver the intent only once; request code 0 is used for
        // every message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this , 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.logo);
        notificationBuilder.setContentTitle("FCM NOTIFICATION");
        notificationBuilder.setContentText("hello");
        notificationBuilder.setAutoCancel(true);
        // The pattern alternates off and on: wait 1000 ms, vibrate 1000 ms, then wait 1000 ms.
        notificationBuilder.setVibrate(new long[]{1000,1000,1000});
        // The LED shows blue for 3000 ms, then stays off for 3000 ms, on devices that have one.
        notificationBuilder.setLights(Color.BLUE,3000,3000);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 means each new message replaces the notification posted for the previous
        // one.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
