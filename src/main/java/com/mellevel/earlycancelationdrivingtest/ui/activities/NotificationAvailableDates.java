/*
 * Shows the details of an offered test slot in one TextView, built from six string extras of the
 * starting intent: test_center, Day, Date, Time, Test_type and Price. The keys are case-sensitive
 * and mixed in case. A missing one is joined in as the text null after its label.
 */
package com.mellevel.earlycancelationdrivingtest.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class NotificationAvailableDates extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView details = new TextView(this);
        details.setText("Test centre: " + intent.getStringExtra("test_center")
                + "\nDay: " + intent.getStringExtra("Day")
                + "\nDate: " + intent.getStringExtra("Date")
                + "\nTime: " + intent.getStringExtra("Time")
                + "\nTest type: " + intent.getStringExtra("Test_type")
                + "\nPrice: " + intent.getStringExtra("Price"));
        setContentView(details);
    }
}
