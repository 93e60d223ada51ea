package edu.valdezo.ssec.goes;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import edu.valdezo.ssec.librealearth.Category;
import edu.valdezo.ssec.librealearth.ProdInfoDialog;
import edu.valdezo.ssec.librealearth.Product;

import java.util.ArrayList;

/**
 * Lists the products of one category, which arrives with its products in the launching intent, and
 * scrolls to an optional product index. ProductListAdapter reads the public category field when a
 * row is tapped, so the field must be set before the adapter is attached. Up navigation starts
 * CategoriesActivity with the shared product list from MainActivity and the index of
 * MainActivity's current category.
 */
public class ProductsActivity extends AppCompatActivity implements ProdInfoDialog.ProdInfoDialogListener {

    private static final String TAG = "GOES.PA";

    public Category c = null;
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        Toolbar toolbar = (Toolbar) findViewById(R.id.products_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras. The product list and the category are cast from whatever
        // was stored under these keys, and a missing index defaults to the first row.
        ArrayList<Product> prodList = (ArrayList<Product>) extras.get(MainActivity.CAT_PRODUCTS);
        c = (Category) extras.get("CURRENT_CATEGORY");
        currentIndex = extras.getInt(MainActivity.CURRENT_PRODUCT_INDEX, 0);
        ProductListAdapter adapter = new ProductListAdapter(this, R.layout.content_products, prodList);
        ListView listView = (ListView) findViewById(R.id.listViewPrd);
        listView.setAdapter(adapter);
        listView.setSelection(currentIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (MainActivity.DEBUG) Log.d(TAG, "onOptionsItemSelected() in...");
        if (MainActivity.DEBUG) Log.d(TAG, "item id: " + item.getItemId());

        switch (item.getItemId()) {
            case android.R.id.home:
                if (MainActivity.DEBUG) Log.d(TAG, "Handling up to home...");
                Intent intent = new Intent(this, CategoriesActivity.class);
                intent.putParcelableArrayListExtra(MainActivity.ALL_PRODUCTS, MainActivity.allProducts);
                // Finds the position of MainActivity's current category by name. For example, if
                // it is the third entry, i is 2; if no name matches, i ends equal to the list
                // size.
                int i = 0;
                for (Category cc : MainActivity.allProducts) {
                    if (cc.getName().equals(MainActivity.currentCategory.getName())) {
                        break;
                    }
                    i++;
                }
                if (MainActivity.DEBUG) Log.d(TAG, "Category index: " + i);
                intent.putExtra(MainActivity.CURRENT_CATEGORY_INDEX, i);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDialogInfoSelected(DialogFragment dialog) {
    }
}
