/*
 * Shows the starting intent's msg extra as the whole screen in a single TextView; with no such
 * extra, the view shows empty text.
 */
package com.mellevel.earlycancelationdrivingtest.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class PopUpsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView msg = new TextView(this);
        msg.setText(getIntent().getStringExtra("msg"));
        setContentView(msg);
    }
}
