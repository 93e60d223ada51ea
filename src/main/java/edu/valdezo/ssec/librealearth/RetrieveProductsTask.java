/*
 * Runs in the background. It posts to the first URL given, reads the whole reply as text, parses
 * it as a JSON array and groups the products by their category field. Any network or parse failure
 * ends the task with null, so the caller has to treat null as no catalogue.
 */
package edu.valdezo.ssec.librealearth;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the product catalogue: a JSON array of products, each naming its category. Returns the
 * categories in server order, each holding its products, or null when the server can't be reached
 * or its answer can't be read.
 */
public class RetrieveProductsTask extends AsyncTask<String, Void, ArrayList<Category>> {

    private static final String TAG = "LRE.RPT";

    @Override
    protected ArrayList<Category> doInBackground(String... urls) {
        if (Constants.DEBUG) Log.d(TAG, "About to fetch products list, URL " + urls[0]);

        String result;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(new HttpPost(urls[0]));
            // Decodes the reply body as ISO-8859-1.
            result = EntityUtils.toString(response.getEntity(), "iso-8859-1");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // A LinkedHashMap keeps categories in the order first seen: products in categories A, B, A
        // give [A with two products, B with one].
        LinkedHashMap<String, Category> categories = new LinkedHashMap<>();
        try {
            JSONArray jsonRoot = new JSONArray(result);
            for (int i = 0; i < jsonRoot.length(); i++) {
                JSONObject jsonProduct = jsonRoot.getJSONObject(i);
                // A missing category, id or name throws JSONException and drops the whole
                // catalogue, not just that product.
                String categoryName = jsonProduct.getString("category");
                Category category = categories.get(categoryName);
                if (category == null) {
                    category = new Category(categoryName);
                    categories.put(categoryName, category);
                }
                // The description is optional; optString gives an empty string when it is absent.
                category.getProducts().add(new Product(jsonProduct.getString("id"),
                        jsonProduct.getString("name"), jsonProduct.optString("description")));
            }
        } catch (JSONException e) {
            if (Constants.DEBUG) Log.e(TAG, "Error parsing data " + e.toString());
            return null;
        }

        return new ArrayList<>(categories.values());
    }
}
