/*
 * Handles Firebase Cloud Messaging events. A new registration token is passed to Login after the
 * shared preferences are opened, and each incoming message's data map becomes JSON shown as a
 * system notification. sendNotification reads "message" to pick the case: a new test spot sends
 * center, day, date, time, type and price to NotificationAvailableDates, while a status change
 * opens Payment_Activity on "success" or PopUpsActivity on "failed". Every notification uses id 0,
 * so each new one replaces the one still showing.
 */
package com.mellevel.earlycancelationdrivingtest.utilities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mellevel.earlycancelationdrivingtest.R;
import com.mellevel.earlycancelationdrivingtest.org.utils.Token;
import com.mellevel.earlycancelationdrivingtest.ui.activities.Login;
import com.mellevel.earlycancelationdrivingtest.ui.activities.NotificationAvailableDates;
import com.mellevel.earlycancelationdrivingtest.ui.activities.Payment_Activity;
import com.mellevel.earlycancelationdrivingtest.ui.activities.PopUpsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    private Context ctx;

    // the token that Login sends as device_id; the service may run before Login has opened its preferences
    @Override
    public void onNewToken(String token) {
        Token.prefs = getSharedPreferences("drivingapp", Context.MODE_PRIVATE);
        Token.editor = Token.prefs.edit();
        Login.getToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "From: " + remoteMessage.toString());


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: 1st check" + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: 2nd check" + remoteMessage.getNotification().getBody());
        }

        // The data map of strings becomes JSON text that sendNotification parses again. An empty
        // payload gives "{}", whose missing "message" key lands in the JSONException catch, and
        // nothing is shown.
        JSONObject json = new JSONObject(remoteMessage.getData());
        Log.d(TAG, "Message data payload json: " + json.toString());
        sendNotification(json.toString());
    }

    private void sendNotification(String messageBody) {
        Log.d(TAG, "Message data payload: 4th" + messageBody);

        // All fields start empty, so an unrecognised message leaves notification_no as "" and
        // status as "".
        String notification_no = "";
        String message = "";
        String test_center = "";
        String Day = "";
        String Date = "";
        String Time = "";
        String Test_type = "";
        String Price = "";
        String status = "";

        Intent intent = null;
        try {
            JSONObject json = new JSONObject(messageBody);
            message = json.getString("message");
            Log.e("message", json.getString("message"));
            // Matches the whole message text, ignoring case only; any other wording picks neither
            // case.
            if (message.equalsIgnoreCase("New Test spot available")) {
                test_center = json.getString("test_center");
                Day = json.getString("Day");
                Date = json.getString("Date");
                Time = json.getString("Time");
                Test_type = json.getString("Test_type");
                Price = json.getString("Price");
                notification_no = "1";
            } else if (message.equalsIgnoreCase("Your Test change status")) {

                status = json.getString("status");
                notification_no = "2";

            }


            if (notification_no.equalsIgnoreCase("1")) {
                intent = new Intent(this, NotificationAvailableDates.class);
                intent.putExtra("test_center", test_center);
                intent.putExtra("Day", Day);
                intent.putExtra("Date", Date);
                intent.putExtra("Time", Time);
                intent.putExtra("Test_type", Test_type);
                intent.putExtra("Price", Price);
            } else if (status.equalsIgnoreCase("success")) {
                intent = new Intent(this,Payment_Activity.class);
                intent.putExtra("status", status);
            }else if (status.equalsIgnoreCase("failed")) {
                intent = new Intent(this,PopUpsActivity.class);
                intent.putExtra("msg", "Unfortunately we couldn't book your early test, we will keep searching until we find another suitable test date for you, sorry for any inconvenience!");
            }


            try {

                // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
                // overwrites its extras with the newest ones; any error while building or posting
                // is logged and no notification appears.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.logo)
                        .setContentTitle(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(0, notificationBuilder.build());
            } catch (Exception e) {
                Log.d("pending_intent_error1", e.getMessage());
            }
        } catch (JSONException e) {
            // Reached when a key the chosen case needs is missing, e.g. a spot notice without
            // "Price".
            e.printStackTrace();
            Log.d(TAG, "Message data payload: error" + e.getMessage());
        }

    }
}
