/*
 * Shows the available test dates fetched from a scraping service, and tapping any row opens a
 * fixed booking web page in the browser. datesService builds a JSON request from the stored
 * profile and starts AvailableDatesService. Its background POST returns the raw body, and its
 * onPostExecute parses that body into dateList, copies it into the shared Globals.list and rebinds
 * the list view. Globals.admin_service_status gates the network call: it turns true once a request
 * is launched, and a later call while it is still true only rebinds Globals.list. onCreateView,
 * swipe-to-refresh and setUserVisibleHint each reset the flag before loading.
 */
package com.mellevel.earlycancelationdrivingtest.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevel.earlycancelationdrivingtest.R;
import com.mellevel.earlycancelationdrivingtest.adapter.DateListAdapter;
import com.mellevel.earlycancelationdrivingtest.network_connection.ConnectionDetector;
import com.mellevel.earlycancelationdrivingtest.org.utils.FieldValueData;
import com.mellevel.earlycancelationdrivingtest.org.utils.ProfileData;
import com.mellevel.earlycancelationdrivingtest.utilities.Globals;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvailableDates extends Fragment implements AdapterView.OnItemClickListener {
    TextView tv1, tv2;
    ListView listView;
    View rootView;
    ConnectionDetector connectionDetector;
    JSONObject jsonObject;
    ProfileData profileData;
    FieldValueData fieldValueData;
    DateListAdapter dateListAdapter;
    /**
     * Holds the dates from the last successful response; the adapter built in onPostExecute is
     * bound to this list, while Globals.list keeps a separate copy for the cached path.
     */
    ArrayList<String> dateList;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Spinner spinner;
    /**
     * A new dialog is created in each onPreExecute and dismissed in onPostExecute; it is not
     * cancelable, so the screen stays blocked until the task finishes or times out.
     */
    private ProgressDialog progressDialog;

    public AvailableDates() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_available_dates, container, false);

        listView = rootView.findViewById(R.id.list_view_dates);


        connectionDetector = new ConnectionDetector(getActivity());
        dateList = new ArrayList<>();
        profileData = new ProfileData(getActivity());

        // SwipeRefreshLayout
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing the fragment.
                mSwipeRefreshLayout.setRefreshing(false);
                // The swipe spinner is cleared at once because AvailableDatesService shows its own
                // progress dialog; resetting the flag forces a new network request instead of the
                // cached rebind.
                Globals.admin_service_status = false;
                datesService();
            }
        });
        listView.setOnItemClickListener(this);
        // shown before its view existed: setUserVisibleHint could not load it
        if (getUserVisibleHint()) {
            Globals.admin_service_status = false;
            datesService();
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Every row leads to the same external page, and the tapped position and id are not used.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.gov.uk/book-driving-test"));
        startActivity(intent);
    }

    public void datesService() {
        // When false, a new request is sent; when true, the dates that the last onPostExecute kept
        // in Globals.list are shown without contacting the service.
        if (!Globals.admin_service_status) {
            try {
                jsonObject = new JSONObject();
                // The request carries the stored username as Id, the stored password as Licence
                // and the stored center as OldDate, with RequestType GetAvailable and an empty
                // NewDate.
                jsonObject.put("Id", profileData.getUsername());
                jsonObject.put("Licence", profileData.getPassword());
                jsonObject.put("RequestType", "GetAvailable");
                jsonObject.put("OldDate", profileData.getCenter());
                jsonObject.put("NewDate", "");
                // jsonObject is a field because doInBackground reads it on the worker thread, so
                // it must be fully built before execute is called.
                new AvailableDatesService().execute(Globals.scrapingServiceUrl);
                // The flag is set only after execute returns, so an exception while building the
                // request leaves it false and the next call retries.
                Globals.admin_service_status = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dateListAdapter = new DateListAdapter(getActivity(), Globals.list);
            listView.setAdapter(dateListAdapter);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            Log.d("Visibility", "User Question Bank");
            if (isVisibleToUser) {
                Globals.admin_service_status = false;
                Log.d("Visibility", "User Question Bank visible");
                datesService();
            } else {
                Log.d("Visibility", "User Question Bank not visible");
            }
        }
    }

    /**
     * Reformats the stored profile date from a long form (weekday, day, month name, year and
     * 12-hour time with AM/PM) into yyyy-MM-dd, and returns the empty string on a parse failure.
     * Both formats use the device's default locale, so the weekday and month names must match that
     * locale.
     */
    public String dateFormatConverter() {
        String reformattedStr = "";
        SimpleDateFormat fromUser = new SimpleDateFormat("EEEE dd MMM yyyy hh:mma");
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        String input = profileData.getDate();
        try {
            reformattedStr = myFormat.format(fromUser.parse(input));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return reformattedStr;
    }

    private class AvailableDatesService extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("loading available dates data...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... requestURL) {
            // res starts as a single space, so a 200 response yields that space followed by all
            // body lines joined without separators. A non-200 status gives an empty string, and an
            // IO failure before that point leaves the single space; either non-JSON result makes
            // onPostExecute show its error toast.
            String res = " ";
            try {
                URL url = new URL(requestURL[0]);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 15 seconds, given in milliseconds.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                // For writing request
                Writer writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                // Writing to getOutputStream already opens the connection, so the later connect
                // call is ignored.
                writer.write(jsonObject.toString());
                writer.close();
                conn.connect();
                // For reading response
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        res += line;
                    }
                }
                else {
                    res="";
                }
                conn.disconnect();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }

            return res;
        }


        @Override
        protected void onPostExecute(String s) {
            // The shared cache is cleared before parsing, so any failure or non-success status
            // leaves Globals.list empty for a later cached rebind.
            Globals.list.clear();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Log.i("avaliable dates: ", s);
            JSONObject jsonObject;
            JSONArray jsonArray;
            String status;
            try {
                jsonObject = new JSONObject(s);
                // Any Status value other than success (ignoring case) is shown to the user as it
                // stands.
                status = jsonObject.getString("Status");
                if (status.equalsIgnoreCase("success")) {
                    jsonArray = jsonObject.getJSONArray("AvalibleDates");
                    dateList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is cast to String, so a non-string entry throws a
                        // ClassCastException that lands in the catch below.
                        dateList.add((String) jsonArray.get(i));
                    }

                    // Globals.list gets its own copy of the entries, so later clears of dateList
                    // leave it untouched.
                    Globals.list.addAll(dateList);
                    dateListAdapter = new DateListAdapter(getActivity(), dateList);
                    listView.setAdapter(dateListAdapter);
                } else {
                    Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "error, try again !", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }


}
