/*
 * Binds each product to a row holding its name and an info button. Tapping the name opens
 * MainActivity with that product and the category held by the hosting ProductsActivity. Tapping
 * the info button shows a ProdInfoDialog for the product's id. The adapter reaches its host by
 * casting the parent view's context, so it only works inside ProductsActivity.
 */
package edu.valdezo.ssec.goes;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import edu.valdezo.ssec.librealearth.Category;
import edu.valdezo.ssec.librealearth.ProdInfoDialog;
import edu.valdezo.ssec.librealearth.Product;

import java.util.List;

public class ProductListAdapter extends ArrayAdapter<Product> {

    private static final String TAG = "GOES.PLA";

    private List<Product> products;

    public ProductListAdapter(Context context, int resource, List<Product> products) {
        super(context, resource, products);
        this.products = products;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Recycled rows are reused as they are, but both listeners are set again below on every
        // call, so a reused row acts on the product it now shows and not on the one it showed
        // before.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.content_products, parent, false);
        }

        final Product product = products.get(position);
        // Read on every bind from the host's public field, which ProductsActivity fills from its
        // intent before it attaches this adapter.
        final Category c = ((ProductsActivity) parent.getContext()).c;

        final TextView textView = (TextView) convertView.findViewById(R.id.prdNameText);
        textView.setText(product.getName());
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MainActivity.DEBUG) Log.d(TAG, "PROD clicked for product: " + product.getProductId());

                Intent intent = new Intent(parent.getContext(), MainActivity.class);

                if (MainActivity.DEBUG) Log.d(TAG, "New Prod ID: " + product.getProductId());
                if (MainActivity.DEBUG) Log.d(TAG, "Cat name: " + c.getName());

                intent.putExtra("CURRENT_PRODUCT", product);
                intent.putExtra("CURRENT_CATEGORY", c);

                parent.getContext().startActivity(intent);
            }
        });

        ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.info);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MainActivity.DEBUG) Log.d(TAG, "INFO clicked for product: " + product.getProductId());

                final String DIALOG_KEY = "Product Range and Legend";

                ProdInfoDialog pid = new ProdInfoDialog();

                pid.setProductId(product.getProductId());
                // The dialog goes to the host's framework fragment manager under a fixed tag.
                pid.show((((ProductsActivity) parent.getContext()).getFragmentManager()), DIALOG_KEY);
            }
        });

        return convertView;
    }

}
