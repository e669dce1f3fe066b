/*
 * Shows the starting intent's status extra as the whole screen in a single TextView; with no such
 * extra, the view shows empty text.
 */
package com.mellevel.earlycancelationdrivingtest.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class Payment_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView status = new TextView(this);
        status.setText(getIntent().getStringExtra("status"));
        setContentView(status);
    }
}
