/*
 * Robolectric tests of moving between the map screen, the sorted category list and one category's
 * product list. Each test starts MainActivity and clicks a menu item, list row, label, Up or info
 * button. It then takes the Intent that click started from the activity's shadow and launches it
 * with open(). The rows, labels and times asserted here are those of the test imagery catalogue,
 * so they change when it does.
 */
package edu.valdezo.ssec.goes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import edu.valdezo.ssec.librealearth.Category;
import edu.valdezo.ssec.librealearth.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NavigationTest extends AppFixture {

    /**
     * Fails unless the Intent names exactly type, so a click that started some other activity is
     * caught at once rather than by a later assertion. It then creates, starts and resumes the
     * activity through setup() and calls the fixture's idle() before handing it back.
     */
    static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads only the children the ListView has laid out, not its whole adapter, so a list longer
     * than the screen gives fewer rows. A textId of 0 means each child is itself the TextView; any
     * other id is looked up inside each row. A child of another type throws ClassCastException.
     */
    static List<String> rows(ListView listView, int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView text = textId == 0 ? (TextView) listView.getChildAt(i) : (TextView) listView.getChildAt(i).findViewById(textId);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    /**
     * Picks the action_products menu item and opens whatever activity that started, which must be
     * CategoriesActivity.
     */
    CategoriesActivity openCategoriesFromTheMenu(MainActivity main) {
        menu(main, R.id.action_products);
        return open(CategoriesActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * position counts from 0 in the sorted list: with Favorites, GOES East ConUS, GOES West Full
     * Disk and Global Composites, 2 is GOES West Full Disk.
     */
    ProductsActivity openCategory(CategoriesActivity categories, int position) {
        shadowOf((ListView) categories.findViewById(R.id.listView)).performItemClick(position);
        return open(ProductsActivity.class, shadowOf(categories).getNextStartedActivity());
    }

    @Test
    public void theMenuAndTheCategoryLabelOpenTheCategoriesSortedWithTheDefaultSelected() throws Exception {
        MainActivity main = start();

        CategoriesActivity categories = openCategoriesFromTheMenu(main);
        // GOES sorts ahead of Global here, as in a case-sensitive character order, where 'O' comes
        // before 'l'.
        assertEquals(Arrays.asList("Favorites", "GOES East ConUS", "GOES West Full Disk", "Global Composites"),
                rows((ListView) categories.findViewById(R.id.listView), 0));
        // Index 1 is GOES East ConUS, the category shown at start, so the list opens with it
        // selected.
        assertEquals(1, (int) get(categories, "currentIndex"));

        // The category label is a second way into the same list and must select the same row.
        main.findViewById(R.id.category_label).performClick();
        assertEquals(1, (int) get(open(CategoriesActivity.class, shadowOf(main).getNextStartedActivity()), "currentIndex"));
    }

    @Test
    public void aTappedCategoryListsItsProductsAndATappedProductShowsOnTheMap() {
        ProductsActivity products = openCategory(openCategoriesFromTheMenu(start()), 2);
        ListView list = (ListView) products.findViewById(R.id.listViewPrd);
        assertEquals(Arrays.asList("GOES West ABI Full Disk B13 \"Clean\" Infrared", "GOES West ABI Full Disk B02 Red Visible"),
                rows(list, R.id.prdNameText));

        // Tapping the name text of row 1 picks the B02 product; MainActivity then shows that
        // product, its category and its newest times.
        list.getChildAt(1).findViewById(R.id.prdNameText).performClick();
        MainActivity main = open(MainActivity.class, shadowOf(products).getNextStartedActivity());
        assertEquals("GOES West Full Disk", label(main, R.id.category_label));
        assertEquals("GOES West ABI Full Disk B02 Red Visible", label(main, R.id.product_label));
        // These six times are ten minutes apart, unlike the default product's five-minute steps,
        // so they are the chosen product's times.
        assertEquals(Arrays.asList("Dec 15, 2026 6:00:00 AM CST", "Dec 15, 2026 5:50:00 AM CST",
                "Dec 15, 2026 5:40:00 AM CST", "Dec 15, 2026 5:30:00 AM CST", "Dec 15, 2026 5:20:00 AM CST",
                "Dec 15, 2026 5:10:00 AM CST"), spinnerTimes(main));
    }

    @Test
    public void theInfoButtonShowsTheProductsLegend() throws Exception {
        ProductsActivity products = openCategory(openCategoriesFromTheMenu(start()), 1);

        ((ListView) products.findViewById(R.id.listViewPrd)).getChildAt(0).findViewById(R.id.info).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Product Range and Legend", shadowOf(dialog).getTitle());
        ImageView legend = (ImageView) shadowOf(dialog).getView();
        // The legend image can arrive after the dialog shows, so the test waits for a drawable
        // before checking its bitmap.
        idleUntil(() -> legend.getDrawable() != null);
        assertNotNull(legend.getDrawable());
        assertEquals(256, ((BitmapDrawable) legend.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void upFromTheProductsOpensTheCategoriesWithTheCurrentOneSelected() throws Exception {
        ProductsActivity products = openCategory(openCategoriesFromTheMenu(start()), 3);

        // android.R.id.home is the action bar's Up button.
        shadowOf(products).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(products).getNextStartedActivity();
        assertEquals(1, up.getIntExtra(MainActivity.CURRENT_CATEGORY_INDEX, -1));
        assertEquals(1, (int) get(open(CategoriesActivity.class, up), "currentIndex"));
    }

    @Test
    public void theProductLabelOpensTheCurrentCategorysProducts() {
        MainActivity main = start();

        main.findViewById(R.id.product_label).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // At start the product index is 0, and the category travels as a Parcelable under the key
        // CURRENT_CATEGORY.
        assertEquals(0, intent.getIntExtra(MainActivity.CURRENT_PRODUCT_INDEX, -1));
        assertEquals("GOES East ConUS", ((Category) intent.getParcelableExtra("CURRENT_CATEGORY")).getName());
        ProductsActivity products = open(ProductsActivity.class, intent);
        // GOES East ConUS lists three products, with the default product first.
        assertEquals(3, ((ListView) products.findViewById(R.id.listViewPrd)).getChildCount());
        assertEquals(MainActivity.DEFAULT_PRODUCT_NAME,
                ((Product) ((ListView) products.findViewById(R.id.listViewPrd)).getItemAtPosition(0)).getName());
    }
}
