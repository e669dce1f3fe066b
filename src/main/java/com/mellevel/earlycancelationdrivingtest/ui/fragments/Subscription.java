/*
 * Shows a subscription screen whose button opens Payment_Activity.
 */
package com.mellevel.earlycancelationdrivingtest.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mellevel.earlycancelationdrivingtest.R;
import com.mellevel.earlycancelationdrivingtest.ui.activities.Payment_Activity;

public class Subscription extends Fragment{
    Button price;
    public Subscription() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);

        price= view.findViewById(R.id.comparebtn);
        // Each tap starts a new Payment_Activity with no extras, so it receives no data from this
        // screen and this fragment expects no result back.
        price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), Payment_Activity.class);
                startActivity(intent);
            }
        });
        return view;
    }
}
