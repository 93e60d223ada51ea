/*
 * Shows the sorted list of categories and, on a tap, opens ProductsActivity with that category and
 * its products. After recreation the list comes from the saved state; otherwise it comes from the
 * launching intent. It is saved back under the same key. The list and the selected position live
 * in static fields, so they outlast any one instance of this screen. The position is set once from
 * the default category, can be replaced by an index in the intent, and changes on every tap.
 */
package edu.valdezo.ssec.goes;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import edu.valdezo.ssec.librealearth.Category;
import edu.valdezo.ssec.librealearth.CategoryListAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class CategoriesActivity extends AppCompatActivity {

    private static final String TAG = "GOES.CA";

    private static ArrayList<Category> catList;

    private static int currentIndex;
    /**
     * Guards the one-time search for the default category; once cleared it stays false for as long
     * as the class is loaded.
     */
    private static boolean needsInit = true;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putParcelableArrayList(MainActivity.ALL_PRODUCTS, catList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (MainActivity.DEBUG) Log.d(TAG, "onCreate() in...");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        Toolbar toolbar = (Toolbar) findViewById(R.id.categories_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState != null) {
            if (MainActivity.DEBUG) Log.d(TAG, "Cat Act from SIS...");

            catList = savedInstanceState.getParcelableArrayList(MainActivity.ALL_PRODUCTS);
        } else {
            if (MainActivity.DEBUG) Log.d(TAG, "Cat Act from Intent...");

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                catList = extras.getParcelableArrayList(MainActivity.ALL_PRODUCTS);
            }
        }

        // Sorting comes before the default search and the adapter, so the index found matches the
        // row order shown.
        Collections.sort(catList);

        // If no category has the default name, the loop finds nothing and the index keeps its
        // earlier value, which starts at 0.
        if (needsInit) {
            for (int i = 0; i < catList.size(); i++) {
                if (catList.get(i).getName().equals(MainActivity.DEFAULT_CATEGORY)) {
                    currentIndex = i;
                    break;
                }
            }
            needsInit = false;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentIndex = extras.getInt(MainActivity.CURRENT_CATEGORY_INDEX, currentIndex);
        }

        CategoryListAdapter adapter = new CategoryListAdapter(this, R.layout.content_categories, catList);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setSelection(currentIndex);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                Intent intent = new Intent(CategoriesActivity.this, ProductsActivity.class);
                Category category = (Category) adapter.getAdapter().getItem(position);

                // Kept in the static field so that a later onCreate without an index extra
                // reselects this row.
                currentIndex = position;
                intent.putExtra(MainActivity.CAT_PRODUCTS, category.getProducts());
                intent.putExtra("CURRENT_CATEGORY", category);

                startActivity(intent);
            }
        });

    }

}
