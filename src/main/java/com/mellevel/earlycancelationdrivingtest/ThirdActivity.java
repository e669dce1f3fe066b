/*
 * Shows the starting intent's data extra as the whole screen in one TextView; a missing extra
 * comes back null, which TextView shows as empty text.
 */
package com.mellevel.earlycancelationdrivingtest;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ThirdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView data = new TextView(this);
        data.setText(getIntent().getStringExtra("data"));
        setContentView(data);
    }
}
