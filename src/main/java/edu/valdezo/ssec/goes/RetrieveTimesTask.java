package edu.valdezo.ssec.goes;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a list of image times in the background and hands them to MainActivity. doInBackground
 * posts to the first URL, reads the whole reply as text, and parses it as a JSON array whose first
 * object holds a times array. It returns the newest entries first, at most NUM_IMAGES of them. A
 * network or read failure yields null and a parse failure yields an empty list. onPostExecute,
 * which AsyncTask runs on the UI thread, passes only a non-empty list to refreshImageTimes.
 */
public class RetrieveTimesTask extends AsyncTask<String, Void, List<String>> {

    private static final String TAG = "GOES.RTT";

    // the most number of images to show at a time
    private static final int NUM_IMAGES = 24;

    private MainActivity ma = null;

    public RetrieveTimesTask(MainActivity ma) {
        this.ma = ma;
    }

    @Override
    protected List<String> doInBackground(String... urls) {
        if (MainActivity.DEBUG) Log.e(TAG, "About to fetch times list, URL " + urls[0]);

        InputStream is = null;

        String result = null;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            // Only urls[0] is used, and the POST carries no body.
            HttpPost httppost = new HttpPost(urls[0]);
            HttpResponse response = httpClient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();
        } catch (Exception e) {
            if (MainActivity.DEBUG) Log.e(TAG, "Error converting result " + e.toString());
            // A read that fails midway is a network failure too, and its connection is let go.
            try {
                is.close();
            } catch (IOException ignored) {
            }
            return null;
        }

        ArrayList<String> retList = new ArrayList<String>();

        // try parse the string to a JSON object
        try {
            JSONArray jsonRoot = new JSONArray(result);
            // An empty root array makes getJSONObject(0) throw, which lands in the catch below and
            // leaves the list empty.
            JSONObject jsonData = jsonRoot.getJSONObject(0);
            JSONArray timesList = jsonData.getJSONArray("times");

            if (MainActivity.DEBUG) Log.d(TAG, "Size of image time array: " + timesList.length());

            // Walks backward from the last entry, so the newest times come first. With 30 times,
            // indices 29 down to 6 are taken; with 10 times, all of 9 down to 0 are taken.
            int timeIndex = timesList.length() - 1;
            int numImages = NUM_IMAGES;

            if (timesList.length() < NUM_IMAGES) {
                numImages = timesList.length();
            }

            for (int i = 0; i < numImages; i++) {
                String imgTime = (String) timesList.get(timeIndex);
                if (MainActivity.DEBUG) Log.d(TAG, "Time at index " + timeIndex + ": " + imgTime);
                timeIndex--;
                retList.add(imgTime);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (MainActivity.DEBUG) Log.e(TAG, "Error parsing data " + e.toString());
        }

        return retList;
    }

    @Override
    protected void onPostExecute(List<String> times) {
        if (MainActivity.DEBUG) Log.d(TAG, "onPostExecute in...");
        // A null from a network failure and an empty list from a parse failure are both dropped
        // here, so the activity keeps the times it already had.
        if ( (times != null) && (times.size() > 0) ) ma.refreshImageTimes(times);
    }

    @Override
    protected void onPreExecute() {
        if (MainActivity.DEBUG) Log.d(TAG, "onPreExecute in...");
        super.onPreExecute();
    }
}
