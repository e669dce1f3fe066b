/*
 * Signs a learner in with a licence number and an application reference, posting both, plus the
 * stored push token, to the server's login.php as a multipart form. onCreate wipes the stored
 * profile, wires up the views and points the static Token preferences at the drivingapp file. The
 * continue button then validates the fields and starts loginService: its background step does the
 * HTTP work and its UI-thread step parses the JSON reply. On a success status the profile is saved
 * and a dialog opens the dashboard with the session flag set.
 */
package com.mellevel.earlycancelationdrivingtest.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevel.earlycancelationdrivingtest.R;
import com.mellevel.earlycancelationdrivingtest.network_connection.ConnectionDetector;
import com.mellevel.earlycancelationdrivingtest.org.utils.ProfileData;
import com.mellevel.earlycancelationdrivingtest.org.utils.Token;
import com.mellevel.earlycancelationdrivingtest.ui.fragments.dashboard;
import com.mellevel.earlycancelationdrivingtest.utilities.Globals;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class Login extends AppCompatActivity {
    EditText license_no, ref_id;
    TextView email_tv;
    public static Handler login_handler;
    ConnectionDetector connectionDetector;
    String license_no_str, ref_id_str;

    ProfileData profileData;

    String device_id = "";
    private ProgressDialog progressDialog;
    /**
     * True between onStart and onStop, that is while this screen is visible; being static, it is
     * shared by every instance.
     */
    public static boolean running = false;

    @Override
    protected void onStart() {
        super.onStart();
        running = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        running = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        connectionDetector = new ConnectionDetector(Login.this);
        profileData = new ProfileData(this);
        // Clears every ProfileData key, the session flag included, each time this screen is
        // created.
        profileData.DeletePref();
        findId();
        // Token's static fields must be set here before getToken or getFieldsData read them; they
        // use the drivingapp file, which is separate from ProfileData.
        Token.prefs = getSharedPreferences("drivingapp", Context.MODE_PRIVATE);
        Token.editor = Token.prefs.edit();
        email_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        // Created on the main thread in onCreate, so its messages run there; a message with what 0
        // finishes this activity, and any other code is ignored.
        login_handler =  new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        finish();
                        break;
                }
            }
        };

    }

    void findId() {
        license_no = findViewById(R.id.et_license_no);
        ref_id = findViewById(R.id.et_ref_id);
        email_tv = findViewById(R.id.tv_email);

        // Prefills the fields when either saved value exists; setText treats a null value for the
        // other one as empty.
        if (profileData.getRefrence() != null || profileData.getLicense() != null) {
            license_no.setText(profileData.getLicense());
            ref_id.setText(profileData.getRefrence());
        }

            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                // getDeviceId needs the phone-state permission, and without it the
                // SecurityException lands in the catch below. This id is only logged and never
                // sent.
                @SuppressLint("MissingPermission") String imei = telephonyManager.getDeviceId();
                Log.d("imei", imei);
            } catch (Exception e) {
                Log.d("imei_error", e.getMessage() + " handled");
            }


    }

    public void continue1(View view) {


        getFieldsData();



    }

    public void book(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.gov.uk/book-driving-test"));
        startActivity(browserIntent);
    }

    void getFieldsData() {
        // device_id is the push token that getToken saved under deviceID; if none was saved, it
        // keeps its previous value, which starts out empty.
        device_id = Token.prefs.getString("deviceID", device_id);

        license_no_str = license_no.getText().toString();
        ref_id_str = ref_id.getText().toString();

        // The checks run in order (connectivity, then licence, then reference), so only the first
        // problem is reported. The licence is saved before the request even if the login later
        // fails.
        if (connectionDetector.isConnectingToInternet()) {
                if (license_no_str.length() != 0) {
                    if (ref_id_str.length() != 0) {
                        profileData.setLicense(license_no_str);
                        // The background thread reads the field values captured just above after
                        // execute returns.
                        new loginService().execute(Globals.servicesUrl + "login.php");
                    } else {
                        Toast.makeText(this, "Enter Application Refrence No.", Toast.LENGTH_SHORT).show();

                    }

                } else {
                    Toast.makeText(this, "Enter License No.", Toast.LENGTH_SHORT).show();
                }

        } else {
            Toast.makeText(this, "You are not connected to Internet.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores a push token in the drivingapp file under deviceID for the next login; Token.editor
     * must already have been set by onCreate.
     */
    public static void getToken(String token) {
        Log.d("FcmToken", token);
        Token.editor.putString("deviceID", token);
        Token.editor.commit();
    }

    /**
     * As an inner class it reads the activity's fields and writes progressDialog; only one dialog
     * reference is kept, so the most recent task owns it.
     */
    public class loginService extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable spinner blocks the screen until onPostExecute or onDestroy
            // dismisses it.
            progressDialog = new ProgressDialog(Login.this);
            progressDialog.setMessage("Signing in...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... requestURL) {


            // Starts as a single space, and an HTTP 200 body is appended after it. Any other
            // status gives an empty string, and an exception leaves the space. Both non-200
            // outcomes make the JSONObject constructor throw in onPostExecute, which then shows an
            // error toast.
            String response_result = " ";
            URL url;
            HttpURLConnection conn;
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // This boundary must match the one declared in Content-Type: each part opens with --
            // plus the boundary, and the body closes with -- boundary --.
            String boundary = "*****";
            try {
                url = new URL(requestURL[0]);
                conn = (HttpURLConnection) url.openConnection();
                // Sets a 15 s limit on connecting and on each read; a timeout is an IOException
                // and is caught below, which leaves the single-space result.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);


                // Multipart body with the fields ref_id, licence_no and device_id
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"ref_id\"" + lineEnd);
                dos.writeBytes(lineEnd);
                // writeBytes sends only the low 8 bits of each char, so the fields arrive
                // unchanged only when they are ASCII or Latin-1.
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

                // The closing boundary carries a trailing -- to mark the end of the form.
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                dos.close();


                conn.connect();


                // getResponseCode completes the request and waits for the status if that has not
                // already happened; the body is read only for a 200 reply.
                int response_code = conn.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {

                    StringBuilder result = new StringBuilder(response_result);
                    BufferedReader bf_reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    // readLine drops the line breaks, so a multi-line JSON reply is joined into
                    // one line, which the JSON parser accepts.
                    while ((line = bf_reader.readLine()) != null) {
                        result.append(line);
                    }
                    response_result = result.toString();


                } else {
                    response_result = "";
                }
                conn.disconnect();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {


            } catch (IOException e) {

            }

            return response_result;
        }


        @Override
        protected void onPostExecute(String result) {
            // The dialog is null after onDestroy, so this check avoids touching a dialog that is
            // already gone.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            System.out.print("device id:" + device_id);
            try {

                    // Throws on a non-JSON reply or a missing status key, and control jumps to the
                    // catch below.
                    JSONObject jsonObj = new JSONObject(result);
                    String result_str = jsonObj.getString("status");
                    Log.d("login_status", result_str);
                    Toast.makeText(Login.this, result_str, Toast.LENGTH_SHORT).show();
                    // The comparison ignores case, so "Success" or "SUCCESS" also counts as a
                    // successful login.
                    if (result_str.equalsIgnoreCase("success")) {
                        profileData.setDeviceId(device_id);
                        profileData.setLicense(license_no_str);
                        profileData.setRefrence(ref_id_str);
                        // getString throws if admin_username or admin_passwd is absent; by then
                        // the earlier setters have already committed, and popup never opens.
                        profileData.setUsername(jsonObj.getString("admin_username"));
                        profileData.setPassword(jsonObj.getString("admin_passwd"));
                        // Keeps the full reply as JSON text under the userData key.
                        profileData.setUserData(jsonObj.toString());
                        popup();

                    } else {
                        Toast.makeText(Login.this, result_str, Toast.LENGTH_SHORT).show();
                    }


            } catch (final Exception e) {
                e.printStackTrace();
                Log.d("login_status_exception", e.getMessage());
                Toast.makeText(Login.this, "error \n" + e.getMessage(), Toast.LENGTH_SHORT).show();

            }


        }


    }

    /**
     * Opens a chooser for a plain-text email to support with a preset subject, then finishes this
     * activity; if starting the chooser throws, the screen stays open.
     */
    private void sendEmail() {

        String[] mail= {"support@mail.example"};
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setData(Uri.parse("mailto:"));
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_EMAIL  , mail);
        i.putExtra(Intent.EXTRA_SUBJECT, "Early cancellation driving test app query: ");
        try {
            startActivity(Intent.createChooser(i, "send email..."));
            finish();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a dialog that is still showing from outliving the destroyed
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }



    /**
     * The dialog can only be left through OK, which sets the session flag in ProfileData, starts
     * dashboard and dismisses itself; this activity stays open behind it.
     */
    public void popup()
    {


        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Notifications");
        builder1.setMessage("We have started to find you cancelation driving test date as soon as a date comes we will notify via notification");
        builder1.setCancelable(false);

        builder1.setNeutralButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Login.this, dashboard.class);
                        profileData.setSession(true);
                        startActivity(intent);

                        dialog.dismiss();
                    }
                });


        AlertDialog alert11 = builder1.create();
        alert11.show();

    }
}
