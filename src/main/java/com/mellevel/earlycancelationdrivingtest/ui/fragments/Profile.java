/*
 * Lets the user edit first name, last name, contact and email, prefilled from ProfileData, and
 * sends them with the reference id to the profile update service. The click handler trims and
 * checks each field, storing each non-empty one locally right away. It calls updateProfile only
 * when all four fields are filled, and the request reads its values from the fields set by that
 * click.
 */
package com.mellevel.earlycancelationdrivingtest.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mellevel.earlycancelationdrivingtest.R;
import com.mellevel.earlycancelationdrivingtest.org.utils.ProfileData;
import com.mellevel.earlycancelationdrivingtest.utilities.Globals;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Fragment{
    EditText FNAme,LNAme,COntact,EMail;
    Button UpdateProfile,price;
    ProfileData profileData;
    String fName,lName,contact,email,refid;
    /**
     * These flags hold the validation results of the latest click; every click recomputes all four
     * before they are tested together.
     */
    boolean fNameStat=false,lNameStat=false,emailStat=false,contactStat=false;

    public Profile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        profileData=new ProfileData(getActivity());
        refid=profileData.getRefrence();

        FNAme= view.findViewById(R.id.et_fname);
        LNAme= view.findViewById(R.id.et_lname);
        COntact= view.findViewById(R.id.et_contact);
        EMail= view.findViewById(R.id.et_email);
        UpdateProfile= view.findViewById(R.id.btn_update);

        // A field is filled only when its stored value is non-empty. An exception from any getter
        // stops the prefill at that point and is swallowed, leaving the remaining fields blank.
        try {
            if(profileData.getFname().length()!=0) {
                FNAme.setText(profileData.getFname());
            }
            if(profileData.getLname().length()!=0) {
                LNAme.setText(profileData.getLname());
            }
            if(profileData.getContact().length()!=0) {
                COntact.setText(profileData.getContact());
            }
            if(profileData.getEmail().length()!=0) {
                EMail.setText(profileData.getEmail());
            }
        }
        catch (Exception e){

        }

        UpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fName=FNAme.getText().toString().trim();
                lName=LNAme.getText().toString().trim();
                email=EMail.getText().toString().trim();
                contact=COntact.getText().toString().trim();

                // equalsIgnoreCase(null) is always false, so the length test alone decides;
                // because the text was trimmed first, a field of only spaces counts as empty.
                if(fName.equalsIgnoreCase(null) || fName.length()==0){
                    fNameStat=false;
                    FNAme.setError("empty field");
                }
                else {
                    fNameStat=true;
                    // Each valid value is saved to ProfileData at once, even when another field
                    // fails. For example, with both names filled and email empty, both names are
                    // stored, email gets an error, the toast appears and no request is sent.
                    profileData.setFname(fName);
                }

                if(lName.equalsIgnoreCase(null) || lName.length()==0){
                    lNameStat=false;
                    LNAme.setError("empty field");
                }
                else {
                    lNameStat=true;
                    profileData.setLname(lName);
                }

                if(email.equalsIgnoreCase(null) || email.length()==0){
                    emailStat=false;
                    EMail.setError("empty field");
                }
                else {
                    emailStat=true;
                    profileData.setEmail(email);
                }
                if(contact.equalsIgnoreCase(null) || contact.length()==0){
                    contactStat=false;
                    COntact.setError("empty field");
                }
                else {
                    contactStat=true;
                    profileData.setContact(contact);
                }

                if(fNameStat && lNameStat && emailStat && contactStat) {
                    updateProfile();
                }
                else {
                    Toast.makeText(getActivity(), "error !", Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;
    }
    private void updateProfile() {
        // the answer may come after the fragment has left its activity
        final Context context = getActivity();
        // A fresh queue is made for each update and is stopped by whichever callback runs.
        final RequestQueue queue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Globals.servicesUrl + "update_profile.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        JSONObject responseJson;
                        String status;
                        try {
                            responseJson = new JSONObject(response);
                            status = responseJson.getString("status");
                            // Only a status of success or failed (ignoring case) gives feedback;
                            // other status values show nothing.
                            if (status.equalsIgnoreCase("success")) {
                                Toast.makeText(context, "profile update", Toast.LENGTH_SHORT).show();
                            } else if (status.equalsIgnoreCase("failed")) {
                                Toast.makeText(context, "error, try again !", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, "error, try again !", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when Volley builds the request body, so it reads the fields as
                // they are at send time. Those are the values from the click that called
                // updateProfile, unless another click changed them in between.
                Map<String, String> params = new HashMap<>();
                // the POST parameters:
                params.put("ref_id", refid);
                params.put("f_name", fName);
                params.put("l_name", lName);
                params.put("contact", contact);
                params.put("email", email);
                return params;
            }
        };

        queue.add(stringRequest);
    }
}
