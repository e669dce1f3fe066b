/*
 * Shows a logout button that posts the stored reference id to the logout service. On success it
 * clears the saved session and preferences and moves to the Login activity. The reference id is
 * read once, when the view is created. logout builds a fresh Volley queue on each tap, and both
 * response callbacks stop that queue.
 */
package com.mellevel.earlycancelationdrivingtest.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.mellevel.earlycancelationdrivingtest.ui.activities.Login;
import com.mellevel.earlycancelationdrivingtest.utilities.Globals;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogOut extends Fragment {
    Button logout;
    String refid;
    ProfileData pref;

    public LogOut() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_logout, container, false);

        logout = rootView.findViewById(R.id.logout_btn);

        pref = new ProfileData(getActivity());
        try {
            // If reading the reference throws, a toast is shown and refid stays null, and null is
            // what getParams later puts in the map.
            refid = pref.getRefrence();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "error !", Toast.LENGTH_SHORT).show();
        }
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        return rootView;
    }

    private void logout() {
        // the answer may come after the fragment has left its activity
        final Activity activity = getActivity();
        // Each tap gets its own queue, which the callbacks stop once the single request completes.
        final RequestQueue queue = Volley.newRequestQueue(activity);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Globals.servicesUrl + "logout.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue is stopped before parsing, so it is released on every outcome,
                        // including a parse failure below.
                        queue.stop();
                        JSONObject responseJson;
                        String status;
                        try {
                            responseJson = new JSONObject(response);
                            status = responseJson.getString("status");
                            // Only a status of success or failed (ignoring case) produces
                            // feedback; any other value is dropped without a message.
                            if (status.equalsIgnoreCase("success")) {
                                // The session is marked false before the preferences are deleted.
                                // Then Login is started and the host activity is finished, so
                                // pressing back does not return to it.
                                pref.setSession(false);
                                Intent i = new Intent(activity, Login.class);
                                pref.DeletePref();
                                activity.startActivity(i);
                                activity.finish();
                                Toast.makeText(activity, "success", Toast.LENGTH_SHORT).show();
                            } else if (status.equalsIgnoreCase("failed")) {
                                Toast.makeText(activity, "error, try again !", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, "error, try again !", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // the POST parameters:
                params.put("ref_id", refid);
                return params;
            }
        };

        queue.add(stringRequest);
    }

}
