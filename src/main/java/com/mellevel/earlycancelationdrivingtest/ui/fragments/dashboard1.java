/*
 * Shows the user's saved licence number, reference and a list of field/value rows from stored
 * profile data, and refreshes them from the server each time the page becomes visible.
 * onCreateView inflates the layout and calls findId. findId binds the views, copies the reference,
 * licence and device id into fields, then calls setFieldValueData, which parses the stored
 * user-data JSON into rows. setUserVisibleHint starts loginService only once a view exists.
 * loginService posts the three copied fields as multipart form data, and on a "success" status
 * saves the response as the new user data and calls setFieldValueData again to redraw.
 */
package com.mellevel.earlycancelationdrivingtest.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevel.earlycancelationdrivingtest.R;
import com.mellevel.earlycancelationdrivingtest.org.utils.FieldValueData;
import com.mellevel.earlycancelationdrivingtest.org.utils.ProfileData;
import com.mellevel.earlycancelationdrivingtest.utilities.Globals;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class dashboard1 extends Fragment {

    TextView licenseNo;
    TextView refrenceNo;
    TextView pending;
    TextView dateTime;
    TextView lastDateTime;
    TextView testCenter;
    TextView status;
    TextView toilet;
    TextView disableAccess;
    TextView parking;
    TextView testType;
    TextView fee;
    TextView instructorRefrence;
    TextView extended;

    FieldValueData fieldValueData;
    ProfileData profileData;
    ImageView tick_icon;
    /**
     * Read once in findId and later sent by loginService, so a refresh posts these copies rather
     * than whatever the profile holds at that moment.
     */
    String ref_id_str,license_no_str;
    LinearLayout layout;
    String device_id = "";

    public static boolean running = false;

    public dashboard1() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView=inflater.inflate(R.layout.fragment_dashboard1, container, false);
        // Must be created before findId, which reads the reference, licence, device id and user
        // data from it.
        profileData=new ProfileData(getActivity());

        findId(rootView);

        return rootView;
    }

    void findId(View rootView)
    {

        licenseNo=rootView.findViewById(R.id.dlntv1);
        refrenceNo=rootView.findViewById(R.id.arntv1);
        tick_icon = rootView.findViewById(R.id.image_view_tick_icon);
        pending = rootView.findViewById(R.id.tv_peding);
        dateTime = rootView.findViewById(R.id.tv_datetime_value);
        lastDateTime = rootView.findViewById(R.id.tv_lastdate_value);
        testCenter = rootView.findViewById(R.id.tv_test_center_value);
        toilet = rootView.findViewById(R.id.tv_toilet_value);
        disableAccess = rootView.findViewById(R.id.tv_disabled_value);
        parking = rootView.findViewById(R.id.tv_parking_value);
        testType = rootView.findViewById(R.id.tv_test_type_value);
        fee = rootView.findViewById(R.id.tv_fee_value);
        status = rootView.findViewById(R.id.tv_test_status);
        extended = rootView.findViewById(R.id.tv_extended_value);
        instructorRefrence = rootView.findViewById(R.id.tv_instructor_reference_value);
        layout = rootView.findViewById(R.id.linear_layout_user_data);

        ref_id_str = profileData.getRefrence();
        license_no_str = profileData.getLicense();
        device_id = profileData.getDeviceId();

        // Log.d throws if its message is null, so a missing profile value lands in the catch and
        // view setup still goes on to setFieldValueData.
        try {
            Log.d("deviceId:", device_id);
            Log.d("ref:", ref_id_str);
            Log.d("licence:", license_no_str);
        }catch(Exception er){
            Log.d("log_fail",er.getMessage()+" handled");
        }

        setFieldValueData();
    }

    void setFieldValueData(){

        ArrayList<FieldValueData>values=new ArrayList<FieldValueData>();

        // Expects an object with a "list" array whose items each have "field" and "value" strings;
        // on any parse error the catch keeps the rows added so far, e.g. if item 3 lacks "value",
        // items 0 to 2 are still shown.
        try {
            JSONObject jsonObject=new JSONObject(profileData.getUserData());
            JSONArray jsonArray=jsonObject.getJSONArray("list");
            for(int i=0;i<jsonArray.length();i++){
                jsonObject=jsonArray.getJSONObject(i);
                values.add(new FieldValueData(jsonObject.getString("field"),jsonObject.getString("value")));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        //set reference and license number

        licenseNo.setText(profileData.getLicense());
        refrenceNo.setText(profileData.getRefrence());

        //field values
        /*date*/
        try {
            // Entry 0 is taken as the date; the empty catch lets an empty list pass without
            // setting it.
            profileData.setDate(values.get(0).getValue());
        }catch (Exception e){
        }
        // Copied into Globals so other code can read these values without its own ProfileData.
        Globals.licence=profileData.getLicense();
        Globals.reference=profileData.getRefrence();
        Globals.deviceId=profileData.getDeviceId();
        /*center*/profileData.setCenter(values.get(2).getValue());

        // Clears earlier rows first, so the redraw after a successful refresh replaces the list
        // instead of appending a second copy.
        if (layout.getParent() != null) {
            layout.removeAllViews();
        }

        for(int i=0;i<values.size();i++)
        {
            // Each row is inflated with no parent and attached by addView below, one row per entry
            // in list order.
            View view=getActivity().getLayoutInflater().inflate(R.layout.user_data_layout,null);
            TextView tv_field=view.findViewById(R.id.tv_field);
            TextView tv_value=view.findViewById(R.id.tv_value);

            tv_field.setText(values.get(i).getField());
            tv_value.setText(values.get(i).getValue());
            layout.addView(view);
        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; then nothing is sent, and every later change
        // to visible sends a fresh request.
        if (getView() != null) {
            Log.d("VisibilityDashboard1", "User Question Bank");
            if (isVisibleToUser) {

                Globals.admin_service_status=false;

                Log.d("VisibilityDashboard1", "User Question Bank visible");

                new loginService().execute(Globals.servicesUrl + "login.php");

            }else {
                Log.d("VisibilityDashboard1", "User Question Bank not visible");
            }
        }
    }

    /**
     * Inner class, so it reads the fragment's copied fields and calls setFieldValueData on the
     * same fragment.
     */
    public class loginService extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... requestURL) {
            // Starts as one space, so a 200 body is read with a leading space, which the JSON
            // parser skips. A non-200 reply gives "" and an IOException leaves " "; both fail to
            // parse in onPostExecute, so no toast is shown.
            String res=" ";
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // Each part below begins with "--*****" and CRLF, a Content-Disposition header naming
            // the field, a blank line, the value and CRLF.
            String boundary = "*****";
            URL url=null;
            try {
                url = new URL(requestURL[0]);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true); // Allow Outputs
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
                // multipart body with reference, licence number and device id
                DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"ref_id\"" + lineEnd);
                dos.writeBytes(lineEnd);
                // writeBytes keeps only the low byte of each char, so the values must be
                // single-byte text to arrive intact.
                dos.writeBytes(ref_id_str);
                dos.writeBytes(lineEnd);

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"licence_no\"" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.writeBytes(license_no_str);
                dos.writeBytes(lineEnd);

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"device_id\"" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.writeBytes(device_id);
                dos.writeBytes(lineEnd);

                // The closing delimiter adds "--" after the boundary, ending the body after the
                // device_id part.
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                dos.close();

                // getOutputStream has already opened the connection, so this call has no further
                // effect.
                conn.connect();
                int responseCode=conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String in=null;
                    while((in=br.readLine())!=null){
                        res=res+in;
                    }
                }else{
                    res="";
                }
                conn.disconnect();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException ignore) {
            } catch (IOException ignore) {
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            System.out.print("deviceId:"+device_id);
            System.out.print("ref:"+ref_id_str);
            System.out.print("licence:"+license_no_str);
            JSONObject jsonObject=null;
            try {
                // Runs on the UI thread; a body that is not JSON or lacks "status" goes to the
                // catch with no toast.
                jsonObject = new JSONObject(s);
                String status = jsonObject.getString("status");

                if (status.equalsIgnoreCase("success")) {

                    //set date and center value from here
                    //set login status
                    //set license number

                    profileData.setLicense(license_no_str);
                    profileData.setRefrence(ref_id_str);
                    profileData.setUsername(jsonObject.getString("admin_username"));
                    profileData.setPassword(jsonObject.getString("admin_passwd"));
                    profileData.setSession(true);
                    // The whole response is stored as user data, so it must carry the "list" array
                    // that setFieldValueData parses next.
                    profileData.setUserData(jsonObject.toString());

                    setFieldValueData();
                    Toast.makeText(getActivity(), "updated", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(), "not updated", Toast.LENGTH_SHORT).show();
                }
            }catch(Exception e){e.printStackTrace();}
        }
    }
}
