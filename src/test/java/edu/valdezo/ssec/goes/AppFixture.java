/*
 * Gives every test class a fresh copy of the catalogue, served by the test imagery server on the
 * port named in goes.server. Before each test it resets the app's static state so the app starts
 * as in a new process. The other static helpers drive Robolectric: they flush the main looper
 * after each action, reach the map through its async callback, read overlays, spinner labels and
 * the app's preferences, and read or set private fields by reflection. Tests call newProcess again
 * mid-test to simulate a restart while preferences carry over.
 */
package edu.valdezo.ssec.goes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import edu.valdezo.ssec.librealearth.Category;
import edu.valdezo.ssec.librealearth.Product;

import imageryserver.ImageryServer;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the replacement imagery server on a copy of the catalogue for each test class, and gives
 * every test the state of a new process: the app keeps its catalogue and settings in statics.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {

    /**
     * Reads the same goes.server property that Constants.SERVER reads, so the app's URLs reach
     * this server.
     */
    static final int PORT = URI.create(System.getProperty("goes.server")).getPort();
    static Path catalogue;
    static ImageryServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Tests edit this copy and restore it; the file named by goes.catalogue is never written.
        catalogue = Files.createTempFile("catalogue", ".json");
        Files.copy(Paths.get(System.getProperty("goes.catalogue")), catalogue, StandardCopyOption.REPLACE_EXISTING);
        server = new ImageryServer(catalogue, PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newProcess() throws Exception {
        // A fixed zone makes local time labels such as "6:00:00 AM CST" the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        MainActivity.allProducts = null;
        MainActivity.currentCategory = null;
        setStatic(MainActivity.class, "needsInit", true);
        setStatic(MainActivity.class, "currentMap", "&lines=labels");
        setStatic(MainActivity.class, "currentTimeZone", "TIME_LOCAL");
        setStatic(MainActivity.class, "locServicesOn", true);
        setStatic(MainActivity.class, "mapLabelsOn", true);
        setStatic(MainActivity.class, "mLocation", null);
        setStatic(CategoriesActivity.class, "needsInit", true);
        setStatic(CategoriesActivity.class, "currentIndex", 0);
    }

    /**
     * Sets a static field by reflection, past private access; only fields declared on that exact
     * class are found.
     */
    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Reads an instance field the same way; the cast to T is unchecked, so a wrong type fails at
     * the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds, for work on background threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 500 rounds of 10 ms, about five seconds, then returns even if the
        // condition never held; the caller's assertion reports that case.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * Builds the intent the products screen would send: a product with an empty description and a
     * category with no products.
     */
    static Intent showing(String productId, String name, String category) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("CURRENT_PRODUCT", new Product(productId, name, ""))
                .putExtra("CURRENT_CATEGORY", new Category(category));
    }

    static MainActivity start() {
        return launch().get();
    }

    static void menu(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static GoogleMap map(MainActivity activity) {
        // A one-element array lets the lambda store the map; the callback arrives on the looper,
        // so the looper is flushed before reading it.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.wxmap)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /**
     * Indices of the visible overlays, in the map's overlay order.
     */
    static List<Integer> visible(GoogleMap map) {
        List<Integer> visible = new ArrayList<>();
        for (int k = 0; k < map.getTileOverlays().size(); k++) {
            if (map.getTileOverlays().get(k).isVisible()) visible.add(k);
        }
        return visible;
    }

    /**
     * The preferences file the activity reaches through getPreferences; AnimationDialog reads its
     * anim keys from here.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    static String label(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<String> spinnerTimes(MainActivity activity) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.timechooser);
        List<String> times = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            times.add((String) spinner.getItemAtPosition(i));
        }
        return times;
    }
}
