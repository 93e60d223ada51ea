/*
 * Shows satellite image tiles for one product as map overlays, one per image time, picked from a
 * spinner or animated in turn. onCreate takes the product and settings from the saved bundle, the
 * launching intent or preferences. onStart loads the product catalog once per process into static
 * fields, merges stored favorites, fetches the product's image times, fills the spinner, connects
 * location services and asks for the map. onMapReady adds the overlays, and the spinner listener,
 * AnimationTimerTask and dialog callbacks change which overlay is visible. Preferences keep the
 * last product, favorites keyed by product id, time interval, time zone and animation settings.
 */
package edu.valdezo.ssec.goes;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.gson.Gson;

import edu.valdezo.ssec.librealearth.AnimationDialog;
import edu.valdezo.ssec.librealearth.Category;
import edu.valdezo.ssec.librealearth.Constants;
import edu.valdezo.ssec.librealearth.MapStateManager;
import edu.valdezo.ssec.librealearth.Product;
import edu.valdezo.ssec.librealearth.RetrieveProductsTask;
import edu.valdezo.ssec.librealearth.TimeDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

/**
 * The activity is its own listener for the location client, location updates, the play button, map
 * readiness, the map's location button and the dialogs, so all those callbacks share the fields
 * below; the static ones keep their values across recreations of the activity within one process.
 */
public class MainActivity extends AppCompatActivity
    implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        android.view.View.OnClickListener,
        OnMapReadyCallback,
        TimeDialog.TimeDialogListener,
        InfoDialog.InfoDialogListener,
        GoogleMap.OnMyLocationButtonClickListener,
        AnimationDialog.AnimationDialogListener {

    private static final String TAG = "GOES.MA";

    private GoogleApiClient mGoogleApiClient;

    /**
     * Filled only while null in onStart, then kept for the process; a Favorites category is
     * appended and the list sorted, so categories follow Category's natural order and favesIndex
     * points at Favorites after sorting.
     */
    public static ArrayList<Category> allProducts;
    private GoogleMap mMap;
    /**
     * Position of the Favorites category in allProducts, taken after sorting; every favorites
     * lookup goes through allProducts.get(favesIndex).
     */
    private static int favesIndex;
    /**
     * Whether the current product's id is a preference key; set in onPrepareOptionsMenu and
     * flipped by the favorites menu item, which uses it to choose between adding and removing.
     */
    private static boolean inFaves;
    /**
     * Cleared after onStart first merges stored favorites into the Favorites category; being
     * static, that merge runs once per process, and later changes are made in place by the
     * favorites menu item.
     */
    private static boolean needsInit = true;

    public static final String DEFAULT_CATEGORY = "GOES East ConUS";
    public static final String DEFAULT_PRODUCT_NAME = "GOES East ABI ConUS B13 \"Clean\" Infrared enhanced";
    public static final String FAVORITES_CATEGORY = "Favorites";
    /**
     * Frame period in milliseconds before any setting is stored; it equals the period the rate
     * switch gives for slider values 50 to 59 (tens digit 5), and currentSeekVal starts at 50 to
     * match.
     */
    private static final int INITIAL_DURATION = 300;

    private MapView mMapView;
    ImageButton playPauseButton;
    /**
     * Direction of travel in rock mode; AnimationTimerTask flips it at each end and every reset
     * sets it back to true.
     */
    boolean incrementing = true;
    /**
     * Makes the animation hold an end layer for one extra tick; every reset sets it to true
     * together with currentLayer = numLayers - 1.
     */
    boolean needsPause = true;

    public static boolean DEBUG = false;
    private static final String CLIENT = "&client=GOES";
    private static final String SSEC_MAP_OFF = "";
    private static final String SSEC_MAP_ON = "&lines=labels";
    /**
     * Appended to every tile URL; the map-lines menu item switches it between the two values above
     * and clears cached tiles so new URLs are requested.
     */
    private static String currentMap = SSEC_MAP_ON;
    private static final String SSEC_PRODUCTS_URL = Constants.SERVER + "/api/products?exclude=times";
    private static final String SSEC_IMAGE_TIMES_URL =  Constants.SERVER + "/api/products?products=";

    private RetrieveTimesTask rtt = null;
    private RetrieveProductsTask rpt = null;
    private Spinner mSpinner = null;

    /**
     * Carries the periodic image-time check scheduled in onStart; created in onCreate and
     * cancelled in onDestroy.
     */
    Timer timer = null;
    /**
     * Runs AnimationTimerTask on its own thread; at most one task is kept scheduled, since every
     * start path first cancels the previous one or finds it null.
     */
    Timer animationTimer = null;
    TimerTask animationTask = null;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so
     * Runnables posted from timer threads touch views there.
     */
    final Handler handler = new Handler();

    /**
     * Period in milliseconds passed to each animationTimer.schedule call; a new value applies only
     * once a new task is scheduled.
     */
    private int currentDuration = INITIAL_DURATION;
    /**
     * Last slider value accepted from the animation dialog; only its tens digit decides
     * currentDuration.
     */
    private int currentSeekVal = 50;
    /**
     * Set by a slider change of tens digit, cleared once onDialogAnimSelected has stored the
     * settings and restarted any running animation.
     */
    boolean rateChanged = false;
    boolean modeChanged = false;
    /**
     * False steps the layers in a loop, true goes back and forth; the radio buttons flip it at
     * once and onDialogAnimCanceled flips it back.
     */
    boolean rock = false;
    /**
     * True while an AnimationTimerTask is scheduled; saved in the bundle so onCreate and onResume
     * can resume the animation.
     */
    boolean playing = false;
    /**
     * Set when the launching intent carried a product; onStart then keeps that product instead of
     * choosing one from preferences.
     */
    private boolean fromIntent = false;

    /**
     * Raw server time strings for the spinner, at most NUM_IMAGES taken every timeInterval entries
     * of last24HourTimes; selectionTimesDisplay holds the formatted text at the same positions and
     * backs the adapter, so both are cleared and refilled in place rather than replaced.
     */
    private List<String> selectionTimes = null;
    private List<String> selectionTimesDisplay = null;
    /**
     * Every time the server returned for the current product. Index 0 is treated as the latest: it
     * sets the first currentTime, and refreshImageTimes compares only that entry to detect new
     * imagery.
     */
    private List<String> last24HourTimes = null;

    ArrayAdapter<String> adapter = null;

    /**
     * Set by the time zone radio buttons when the picked zone differs from currentTimeZone;
     * applied and cleared in onDialogTimeSelected.
     */
    private boolean timeZoneSwitch = false;

    public static final String LAST_PRODUCT = "LAST_PRODUCT";
    public static final String LAST_CATEGORY = "LAST_CATEGORY";
    public static final String KEY_ANIMATION_STATE = "ANIMATION_STATE";

    /**
     * One overlay per spinner time, stored in reverse: index k shows spinner position numLayers -
     * 1 - k, so the last entry holds the newest time.
     */
    private ArrayList<TileOverlay> mTileOverlay = new ArrayList<>();

    /**
     * Cap on spinner entries and so on overlays. Example: 10 times with an interval of 4 give
     * positions 0, 4 and 8, so only 3 entries.
     */
    private static final int NUM_IMAGES = 6;
    /**
     * Holds "TIME_LOCAL" or "TIME_UTC"; any value other than "TIME_UTC" is formatted in the device
     * zone.
     */
    private static String currentTimeZone = "TIME_LOCAL";
    /**
     * Toggled by the location menu item; when false, onConnected requests no updates and
     * onMapReady leaves the my-location layer off.
     */
    private static boolean locServicesOn = true;
    /**
     * Read by onMapReady to pick the base map type, so a map created by a later start keeps the
     * user's choice.
     */
    private static boolean mapLabelsOn = true;

    /**
     * Replaced in onCreate by the installed package's versionName and appended to every tile URL
     * with DEVICE and CLIENT.
     */
    private String VERSION = "&version=1.0.2";
    private String DEVICE = "&device=Android";

    /**
     * The product whose times and tiles are shown; onStart reads its id for the times request and
     * getTileUrl reads it on every tile request.
     */
    private Product currentProduct = null;
    public static Category currentCategory;
    private String currentTime = "";
    private static final int MAX_LAYERS = 6;
    /**
     * Number of times actually in the spinner, which is below MAX_LAYERS when the server returns
     * few times; every reset recomputes it from selectionTimesDisplay.size().
     */
    private int numLayers = MAX_LAYERS;
    private int currentLayer = numLayers - 1; // Go backwards, because z-index needs to progress in increasing order
    /**
     * Step between chosen entries of last24HourTimes; on restore it is 2 to the power listChoice,
     * and choices 0, 1 and 2 give 1, 2 and 4.
     */
    private int timeInterval = 1;
    private int listChoice = 0;
    private LocationRequest mLocationRequest;
    private static final int DEFAULT_ZOOM = 6;
    /**
     * Last known position from onConnected or onLocationChanged; static, so a new instance of the
     * activity starts with the previous one's position.
     */
    private static Location mLocation;
    public static final String ALL_PRODUCTS = "ALL_PRODUCTS";
    public static final String CAT_PRODUCTS = "CAT_PRODUCTS";
    public static final String CURRENT_CATEGORY_INDEX = "CURRENT_CATEGORY_INDEX";
    public static final String CURRENT_PRODUCT_INDEX = "CURRENT_PRODUCT_INDEX";

    /**
     * Set when the bundle carried a product; like fromIntent, it keeps onStart from choosing the
     * product again.
     */
    private boolean fromSavedInstanceState = false;

    /**
     * Parses server strings in the pattern yyyyMMdd.HHmmss; onStart sets its zone to UTC before
     * the first parse, and later parses rely on that setting.
     */
    SimpleDateFormat sdfServer = new SimpleDateFormat("yyyyMMdd.HHmmss");
    /**
     * Display formats for UTC in 24-hour form and local time in 12-hour form with AM/PM; onCreate
     * sets their zones.
     */
    SimpleDateFormat sdfDisplayUTC = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss z");
    SimpleDateFormat sdfDisplayLoc = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a z");



    @Override
    protected void onDestroy() {

        if( DEBUG ) Log.d(TAG, "onDestroy() in...");

        super.onDestroy();
        mMapView.onDestroy();

        // A non-null task means the animation is running; cancelling and purging removes it from
        // the timer queue, and the reset state matches the one used before every restart.
        if( animationTask != null ) {
            animationTask.cancel();
            animationTask = null;
            animationTimer.purge();

            currentLayer = numLayers - 1;
            needsPause = true;
            incrementing = true;
        }

        // timer carries the periodic image check scheduled in onStart, and animationTimer the
        // animation; both threads end with this instance.
        timer.cancel();
        animationTimer.cancel();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();

        if( DEBUG ) Log.d(TAG, "onLowMemory() in...");
        if( DEBUG ) Log.d(TAG,"Forcing garbage collection");

        // Only a request; the runtime decides whether and when to collect.
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();

        if( DEBUG ) Log.d(TAG, "onPause() in...");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mMapView != null) {
            mMapView.onResume();
        }

        if( DEBUG ) Log.d(TAG, "onResume() in...");

        // Any task left from before the pause is cancelled so two tasks never share
        // animationTimer; a fresh one then starts from the last layer if the animation was
        // playing.
        if( animationTask != null ) {
            animationTask.cancel();
            animationTimer.purge();

            currentLayer = numLayers - 1;
            needsPause = true;
            incrementing = true;
        }

        if( playing ) {
            animationTask = new AnimationTimerTask();
            animationTimer.schedule(animationTask, 0, currentDuration);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        //restore bundle variables
        if( DEBUG ) Log.d(TAG, "onRestoreInstanceState() in..." );
        // The framework calls this after onStart, so the lists and adapter that onStart built
        // already exist when updateTimeList rebuilds them with the restored interval and zone.
        super.onRestoreInstanceState(savedInstanceState);
        Product p = savedInstanceState.getParcelable("CURRENT_PRODUCT");
        Category c = savedInstanceState.getParcelable("CURRENT_CATEGORY");

        if( p != null && c != null ) {
            if (DEBUG)
                Log.d(TAG, "Restoring category: " + c.getName() + " and product: " + p.getName());
            currentProduct = p;
            currentCategory = c;
            // Makes onPrepareOptionsMenu run again, refreshing the labels and the favorites title
            // for the restored product.
            invalidateOptionsMenu();
        }

        //recover time interval choice
        listChoice = savedInstanceState.getInt("time_interval_key");
        // Example: a stored choice of 2 gives Math.pow(2, 2) = 4.0, cast to 4, so every fourth
        // time is used.
        timeInterval = (int) Math.pow(2, listChoice);

        //recover time preference values
        currentTimeZone = savedInstanceState.getString("time_zone_key");

        updateTimeList();
    }



    /**
     * Runs on each start and waits on two network fetches, the catalog only while allProducts is
     * null and the image times every time; when either returns nothing, a dialog is shown and the
     * start stops before the map is requested.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Runs on the first start in a process and again after a failed fetch; get() waits for the
        // task's result on this thread before the activity continues.
        if (allProducts == null) {
            rpt = (RetrieveProductsTask) new RetrieveProductsTask().execute(SSEC_PRODUCTS_URL);
            try {
                allProducts = rpt.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // allProducts stays null when the fetch returns nothing or get() throws, and the block
            // below then ends the start.
            if (allProducts != null) {
                //add faves category to master list
                Category c = new Category(FAVORITES_CATEGORY);
                allProducts.add(c);
                // Favorites is added before sorting so it lands in order among the other
                // categories; its index is read afterwards because sorting moves it.
                Collections.sort(allProducts);
                favesIndex = allProducts.indexOf(c);
            }
        }

        //no products returned, no network, so notify and shut down
        if( allProducts == null ) {

            // setup dialog and defaults
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.no_net_title);
            alertDialog.setMessage(R.string.no_net_msg);
            alertDialog.setPositiveButton(R.string.positive,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int idx) {
                            return;
                        }
                    });

            //create
            AlertDialog alert = alertDialog.create();
            //show
            if (DEBUG) Log.d(TAG, "No network!");
            alert.show();
            onStop();
            // Returning here skips the time fetch, spinner, location client, map request and
            // refresh scheduling below.
            return;
        }

        //massage data to simulate a "faves" category made of up products

        if( needsInit ) {
            //Load the preferences from an XML file
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            //Get arraylist that contains all user-designated faves
            ArrayList<Product> favesProds = allProducts.get(favesIndex).getProducts();

            // Favorites are rebuilt from preference keys that match product ids in the catalog, so
            // a stored id that no category lists is never loaded; prodIds records ids already
            // visited so a product listed in several categories is added once.
            ArrayList<String> prodIds = new ArrayList<>();
            //check to see if there are any designated faves within the main menu hierarchy
            for (Category c : allProducts) {
                for (Product p : c.getProducts()) {
                    String key = p.getProductId();


                    if (prefs.contains(key)) {
                        Gson gson = new Gson();

                        // The stored value is the JSON array written by the favorites menu item,
                        // category name then product name, so vals[1] is the product name.
                        String[] vals = gson.fromJson(prefs.getString(key, null), String[].class);
                        String faveName = vals[1];
                        if (prodIds.contains(key)) {
                            // skip
                        } else {
                            favesProds.add(new Product(key, faveName, faveName));
                            if (DEBUG) Log.d(TAG, "Found favorite: " + faveName);
                        }
                    }
                    //track product ids already seen, so a favorite is added only once
                    prodIds.add(key);
                }
            }

            //sort favorites
            if (favesProds.size() > 1) {
                Collections.sort(favesProds);
            }

            needsInit = false;
        }

        String lastProd;
        String lastCat;

        // A product from the intent or bundle takes precedence; only a fresh start picks one from
        // preferences or the defaults.
        if( !fromIntent && !fromSavedInstanceState ) {

            //Load the preferences from an XML file
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            lastCat = DEFAULT_CATEGORY;
            lastProd = DEFAULT_PRODUCT_NAME;

            if( DEBUG ) Log.d( TAG, "Init Cat: " + lastCat + ", Prd: " + lastProd );

            // Both names are written together in onCreate and onSaveInstanceState, so the product
            // key's presence is taken to mean the category key is there too.
            if( prefs.contains(LAST_PRODUCT) ) {
                lastProd = prefs.getString(LAST_PRODUCT, DEFAULT_PRODUCT_NAME);
                lastCat = prefs.getString(LAST_CATEGORY, DEFAULT_CATEGORY);

                if( DEBUG ) Log.d(TAG, "Found in Shared Prefs: " + lastCat + ", Prd: " + lastProd);
            }
            //use latest category and product combo, which may have changed (been cached)
            //be it favorites, default, or not

            for( Category c : allProducts) {
                // Matching is by name, and if nothing matches, the first product of the first
                // category that has any is taken below. The break leaves only the product loop.
                if( c.getName().equals(lastCat) ) {
                    for( Product p : c.getProducts() ) {
                        if( p.getName().equals(lastProd) ) {
                            currentProduct = p;
                            currentCategory = c;
                            if( DEBUG ) Log.d(TAG, "Updated from master: " + c.getName() + ", Prd: " + p.getName());
                            break;
                        }
                    }
                }
            }
            // Used when no stored or default pair matched: the first category with products, in
            // sorted order, supplies its first product, and the null test keeps later categories
            // from replacing it.
            for( Category c : allProducts ) {
                if( (currentProduct == null) && (c.getProducts().size() > 0) ) {
                    currentProduct = c.getProducts().get(0);
                    currentCategory = c;
                }
            }
        }
        // The times URL is the base plus the current product's id; get() again waits for the
        // result before the spinner is built.
        rtt = (RetrieveTimesTask)new RetrieveTimesTask(this).execute( SSEC_IMAGE_TIMES_URL + currentProduct.getProductId());
        try {
            last24HourTimes = rtt.get();

            //no times returned, no net work, so notify and shut down
            if( (last24HourTimes == null) || last24HourTimes.isEmpty() ) {

                // setup dialog and defaults
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.no_net_title);
                alertDialog.setMessage(R.string.no_net_msg);
                alertDialog.setPositiveButton(R.string.positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int idx) {
                                return;
                            }
                        });

                //create
                AlertDialog alert = alertDialog.create();
                //show
                if (DEBUG) Log.d(TAG, "NO NETWORK!");
                alert.show();
                onStop();
                return;
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        mSpinner = (Spinner) findViewById(R.id.timechooser);
        selectionTimes = new ArrayList<String>();
        selectionTimesDisplay = new ArrayList<String>();

        String t;
        // Takes every timeInterval-th time up to NUM_IMAGES entries. Example: 10 times with
        // interval 2 give indices 0, 2, 4, 6 and 8; at i = 5 the test 11 <= 10 fails and the loop
        // stops with 5 entries.
        for( int i=0; i < NUM_IMAGES; i++ ) {
            int idx = (i*timeInterval) + 1;
            if( idx <= last24HourTimes.size() ) {
                t = last24HourTimes.get(timeInterval * i);
            } else {
                break;
            }
            selectionTimes.add(t);
            Date d;
            try {
                String tDisplay;
                // Server strings are read as UTC; the chosen display format then shows them in UTC
                // or the device zone.
                sdfServer.setTimeZone(TimeZone.getTimeZone("UTC"));
                d = sdfServer.parse(t);
                sdfDisplayLoc.setTimeZone(TimeZone.getDefault());
                if( currentTimeZone.equals("TIME_UTC")) {
                    tDisplay = sdfDisplayUTC.format(d);
                } else {
                    tDisplay = sdfDisplayLoc.format(d);
                }
                if (DEBUG) Log.d(TAG, "time for display: " + tDisplay);
                selectionTimesDisplay.add(tDisplay);
            } catch (ParseException e) {
                // A time that fails to parse stays in selectionTimes but gets no display entry,
                // and numLayers below counts display entries.
                e.printStackTrace();
            }
        }

        // The layer count follows the display list, and the animation state is reset to start from
        // the last overlay, which shows the newest time.
        numLayers = selectionTimesDisplay.size();
        currentLayer = numLayers - 1;
        needsPause = true;
        incrementing = true;

        // Spinner header/table creation
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,selectionTimesDisplay);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new TimesOnItemSelectedListener());

        // The spinner listener builds its string the same way, an underscore prefix with dots
        // turned into underscores, so an equal string there means the chosen time is already
        // shown.
        currentTime = "_" + last24HourTimes.get(0).replace('.', '_');

        if( DEBUG ) Log.d(TAG, "Initial default image time: " + currentTime);

        if( DEBUG ) Log.d(TAG, "Creating, connecting to LocationClient...");

        // A new location client is built on every start and the previous one is disconnected in
        // onStop; onConnected then requests updates.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();

        if( DEBUG ) Log.d(TAG, "mGoogleApiClient created ok...");

        // onMapReady runs later and adds the overlays, which read last24HourTimes and
        // currentProduct set above.
        mMapView.getMapAsync(this);
        String url = SSEC_IMAGE_TIMES_URL + currentProduct.getProductId();
        //check for new images every 15 minutes
        CheckForNewImages cfni = new CheckForNewImages(this, url);
        // The first check runs 15 minutes after the start and then every 15 minutes (15 * 60 *
        // 1000 = 900,000 ms), on the timer's thread.
        timer.schedule(cfni, 15 * 60 * 1000, 15 * 60 * 1000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if( DEBUG ) Log.d(TAG, "onSaveInstanceState() in..." );
        super.onSaveInstanceState(outState);
        // With no network there is no product to keep.
        if( currentProduct == null ) return;

        if( DEBUG ) Log.d(TAG, "Cur cat: " + currentCategory.getName() + ", Cur prd: " + currentProduct.getName());

        //persist last selected category and product
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        // Stored in preferences as well as the bundle so a fresh start can return to the same
        // product by name.
        editor.putString(LAST_PRODUCT, currentProduct.getName());
        editor.putString(LAST_CATEGORY, currentCategory.getName());
        editor.commit();

        //Bundle variables
        outState.putParcelable("CURRENT_PRODUCT", currentProduct);
        outState.putParcelable("CURRENT_CATEGORY", currentCategory);
        // These keys are the ones onCreate and onRestoreInstanceState read back.
        outState.putBoolean(KEY_ANIMATION_STATE, playing);

        //Bundle animation variables
        outState.putBoolean("anim_mode_key", rock);
        outState.putInt("anim_dwell_key", currentSeekVal);
        outState.putInt("anim_duration_key", currentDuration);

        //Bundle preference variables
        outState.putString("time_zone_key", currentTimeZone);
        outState.putInt("time_interval_key", listChoice);
    }

    @Override
    protected void onStop() {
        //save map state
        super.onStop();

        if( DEBUG ) Log.d(TAG, "onStop() in...");

        // onStart builds and connects a new client, which requests the updates again.
        if( mGoogleApiClient != null ) {
            if( mGoogleApiClient.isConnected() ) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }

        // The camera is saved only once onMapReady has supplied mMap; onMapReady restores it when
        // location is off or not permitted.
        if( mMapView != null ) {
            MapStateManager mgr = new MapStateManager(this);
            if( mMap != null ) {
                mgr.saveMapState(mMap);
            }
        }
    }

    /**
     * Runs before onStart: it settles currentProduct and currentCategory when the bundle or intent
     * has them, creates both timers and looks up the views that onStart and the callbacks use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if( DEBUG ) Log.d(TAG, "onCreate() in...");

        //if starting from a state change, not fresh start
        if( savedInstanceState != null ) {

            // Bundle values take precedence; intent extras are read only when there is no bundle.
            Product p = savedInstanceState.getParcelable("CURRENT_PRODUCT");
            Category c = savedInstanceState.getParcelable("CURRENT_CATEGORY");

            if( p != null ) {
                if( DEBUG ) Log.d(TAG, "New product from savedInstanceState: " + p.getName());
                invalidateOptionsMenu();
                currentProduct = p;
                currentCategory = c;
                fromSavedInstanceState = true;
            }

            // Animation values from the bundle are set first, and the preference reads below
            // overwrite them when those keys exist.
            playing = savedInstanceState.getBoolean(KEY_ANIMATION_STATE, false);
            if( DEBUG ) Log.d(TAG, "KLM playing flag from Bundle: " + playing);

            //recover values in animation dialog
            rock = savedInstanceState.getBoolean("anim_mode_key", rock);
            currentSeekVal = savedInstanceState.getInt("anim_dwell_key", currentSeekVal);
            currentDuration = savedInstanceState.getInt("anim_duration_key", currentDuration);

        } else {
            Bundle extras = getIntent().getExtras();

            if( extras != null ) {
                Product p = extras.getParcelable("CURRENT_PRODUCT");
                Category c = extras.getParcelable("CURRENT_CATEGORY");
                if( p != null ) {
                    if( DEBUG ) Log.d(TAG, "New product from Intent: " + p.getName());
                    invalidateOptionsMenu();
                    currentProduct = p;
                    currentCategory = c;
                    fromIntent = true;
                }
            }
        }

        // Storing the incoming pair makes it the last product for the next fresh start.
        if( fromIntent || fromSavedInstanceState ) {
            //persist last selected category and product
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            editor.putString(LAST_PRODUCT, currentProduct.getName());
            editor.putString(LAST_CATEGORY, currentCategory.getName());
            editor.commit();
        }

        // Both timers are created here, before onStart schedules the image check and before
        // onResume or the play button schedule the animation.
        timer = new Timer();
        animationTimer = new Timer();
        // Display zones are set once here; onStart sets the local format to the device zone again
        // before formatting.
        sdfDisplayUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdfDisplayLoc.setTimeZone(TimeZone.getDefault());

        setContentView(R.layout.activity_main);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        //add version to URL
        try {
            // The installed versionName replaces the default version suffix on tile URLs; if the
            // package cannot be found the default stays.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            VERSION = "&version=" + version;
        } catch (PackageManager.NameNotFoundException ignored) {

        }

        //initialize Map Play button
        if( DEBUG ) Log.d(TAG, "play/pause...");

        playPauseButton = (ImageButton) findViewById(R.id.playpause);
        playPauseButton.setOnClickListener(this);
        //handle state changes
        if( playing ) {
            // The button image shows the restored playing flag; the animation task itself is
            // started in onResume.
            playPauseButton.setSelected(true);
            playPauseButton.setImageResource(R.drawable.pause);
        } else {
            playPauseButton.setSelected(false);
            playPauseButton.setImageResource(R.drawable.play_button);
        }

        // Read from preferences
        SharedPreferences sharedPref = this.getPreferences(MODE_PRIVATE);
        // Preferences hold what the dialogs stored, and override the values set above when
        // present; onRestoreInstanceState later sets zone and interval from the bundle again.
        if( sharedPref.contains("time_zone_key") ) {
            currentTimeZone = sharedPref.getString("time_zone_key", currentTimeZone);
        }
        if( sharedPref.contains("time_interval_key") ) {
            listChoice = sharedPref.getInt("time_interval_key", listChoice);
            timeInterval = (int) Math.pow(2, listChoice);
        }
        if( sharedPref.contains("anim_mode_key") ) {
            rock = sharedPref.getBoolean("anim_mode_key", rock);
            currentSeekVal = sharedPref.getInt("anim_dwell_key", currentSeekVal);
            currentDuration = sharedPref.getInt("anim_duration_key", currentDuration);
        }

        if( DEBUG ) Log.d(TAG, "Control UI loaded, about to init map...");

        //add Google Maps
        MapsInitializer.initialize(this);
        // Get the map view
        mMapView = (MapView) findViewById(R.id.wxmap);

        if( savedInstanceState == null ) {
            Bundle mapBundle = new Bundle();
            mapBundle.putParcelable("CURRENT_PRODUCT", currentProduct);

            mapBundle.putParcelable("CURRENT_CATEGORY", currentCategory);
        }

        // Create your map
        mMapView.onCreate(new Bundle());
    }

    /**
     * Puts numLayers overlays on the map in place of any earlier ones, from layerID numLayers - 1
     * down; see onMapReady for the order.
     */
    private void addTileLayers() {
        // Clearing both the map and the list makes indices in mTileOverlay start at 0 again;
        // mMap.clear() also removes anything else drawn on the map.
        mMap.clear();
        mTileOverlay.clear();
        for( int i = numLayers - 1; i >= 0; i-- ) {
            addTileLayer(i);
        }
    }

    /**
     * Adds one overlay for spinner position layerID; its tile URLs are built when each tile is
     * requested rather than when the overlay is added.
     */
    private void addTileLayer(final int layerID) {

        UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {

            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {

                // layerID times timeInterval is the index onStart and updateTimeList used for
                // spinner position layerID; example: layerID 3 with interval 2 reads
                // last24HourTimes.get(6). It is read at request time, so a new interval or list
                // applies to tiles fetched after a cache clear.
                String layerStr = "_" + last24HourTimes.get(layerID * timeInterval).replace('.', '_');

                // Locale.US keeps the %d tile coordinates in ASCII digits. Product, map-lines
                // suffix and version are also read at request time, which is why changing them
                // goes with clearing tile caches.
                String s = String.format(Locale.US, Constants.SERVER + "/api/image?products=" +
                        currentProduct.getProductId() +
                        layerStr + "&x=%d&y=%d&z=%d" + currentMap + DEVICE + CLIENT + VERSION,
                        x, y, z);

                if(DEBUG) Log.d(TAG,"URL: " + s);

                URL url = null;
                try {
                    url = new URL(s);
                } catch (MalformedURLException e) {
                    // An unparsable URL becomes an AssertionError rather than a null tile URL.
                    throw new AssertionError(e);
                }

                return url;
            }
        };

        //add the tile layers to the map -- first has max z-index, last has min
        if(DEBUG) Log.d(TAG, "tileProvider: " + tileProvider );
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        if( DEBUG ) Log.d(TAG,"TOO default Z-index: " + tileOverlayOptions.getZIndex());
        // Example with 6 layers: layerID 5 gets z-index 1 and layerID 0 gets 6. Overlays start
        // visible, so before one is chosen the newest time, with the highest z-index, covers the
        // others.
        tileOverlayOptions.zIndex(Math.abs(layerID - (numLayers - 1)) + 1);
        // A transparency of 0.10 draws the imagery 90% opaque over the base map.
        tileOverlayOptions.transparency(.10f);
        if( DEBUG ) Log.d(TAG,"TOO new Z-index: " + tileOverlayOptions.getZIndex());
        mTileOverlay.add(mMap.addTileOverlay(tileOverlayOptions.tileProvider(tileProvider)));
    }


    public int getListChoice() {
        return listChoice;
    }

    /**
     * Stores the choice only; timeInterval is recomputed in onDialogTimeSelected or on restore.
     */
    public void setListChoice(int choice) {
        this.listChoice = choice;
    }

    public String getCurrentTimeZone() {
        return currentTimeZone;
    }

    /**
     * Changes the static zone string without reformatting the spinner; that happens in
     * updateTimeList.
     */
    public void setCurrentTimeZone(String timezone) {
        currentTimeZone = timezone;
    }

    /**
     * Keeps the current zoom; a null location only shows a toast and leaves the camera where it
     * is.
     */
    private void goToCurrentLocation(Location location) {
        // Current Location
        if (location == null) {
            Toast.makeText(this, "Current location isn't available", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Moving to new location", Toast.LENGTH_SHORT).show();
            // Move to current location, keeping the current zoom
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            if (mMap != null) {
                synchronized (mMap) {
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, mMap.getCameraPosition().zoom);
                    mMap.moveCamera(update);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that open a dialog or another activity return true at once; the toggles and
        // favorites changes break out and reach the super call at the end.
        int id = item.getItemId();

        //first, check to see which item was selected
        switch(id) {
            case R.id.action_anim_control:
                if (DEBUG) Log.d(TAG, "Animation Options selected...");
                AnimationDialog anim = new AnimationDialog();
                anim.show(getFragmentManager(), "GOES");
                return true;
            case R.id.action_time:
                if (DEBUG) Log.d(TAG, "Time Options selected...");
                TimeDialog timeChoice = new TimeDialog();
                timeChoice.show(getFragmentManager(), "GOES");
                return true;
            case R.id.action_loc_svcs:
                if (DEBUG) Log.d(TAG, "Location Services toggled...");
                //toggle pref
                try {
                    // The flag changes only after setMyLocationEnabled returns, so a
                    // SecurityException leaves it as it was; being static, it also decides what
                    // onConnected and onMapReady do later.
                    if( locServicesOn ) {
                        mMap.setMyLocationEnabled(false);
                        locServicesOn = false;
                    } else {
                        mMap.setMyLocationEnabled(true);
                        locServicesOn = true;
                    }
                } catch (SecurityException e) {
                    if( DEBUG ) Log.d(TAG, "Location Services not allowed on this device");
                }
                break;
            case R.id.action_map_labels:
                if (DEBUG) Log.d(TAG, "Map Base/Labels toggled...");
                // The current map type alone decides the toggle; mapLabelsOn records it for the
                // next onMapReady.
                if( mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    //switch to no base map
                    mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                    mapLabelsOn = false;
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mapLabelsOn = true;
                }
                //empty the cache of image tiles so all new ones will be fetched
                for (TileOverlay tileOverlay : mTileOverlay) {
                    tileOverlay.clearTileCache();
                }
                break;
            case R.id.action_map_lines:
                if (DEBUG) Log.d(TAG, "Map Lines toggled...");
                // Switches the suffix appended to tile URLs; cached tiles were fetched with the
                // old suffix, so the caches are cleared below.
                if( currentMap.equals(SSEC_MAP_OFF) ) {
                    currentMap = SSEC_MAP_ON;
                } else {
                    currentMap = SSEC_MAP_OFF;
                }
                for (TileOverlay tileOverlay : mTileOverlay) {
                    tileOverlay.clearTileCache();
                }
                break;
            case R.id.action_about:
                if (DEBUG) Log.d(TAG, "About selected...");
                InfoDialog info = new InfoDialog();
                info.show(getFragmentManager(), "GOES");
                return true;
            case R.id.action_favorites:

                //current product is NOT in faves list, add it
                if( !inFaves ) {
                    // inFaves comes from onPrepareOptionsMenu, which checks whether the product id
                    // is a preference key; that same id keys the stored names here, and onStart
                    // looks them up by it.
                    if (DEBUG) Log.d(TAG, "Adding prod to faves...");

                    // Use shared preferences to collect category/product names
                    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                    //create the editor to put values in shared prefs
                    SharedPreferences.Editor editor = prefs.edit();

                    //build the hash key
                    String key = currentProduct.getProductId();

                    //create the JSON parser
                    Gson gson = new Gson();
                    //put contents into arraylist
                    ArrayList<String> categoryProductInfo = new ArrayList<>();
                    categoryProductInfo.add(currentCategory.getName());
                    categoryProductInfo.add(currentProduct.getName());

                    //convert arraylist to compressed JSON string
                    String json = gson.toJson(categoryProductInfo);
                    //add category and product info to shared prefs
                    editor.putString(key, json);
                    //commit
                    editor.commit();

                    //add new favorite product to master list
                    ArrayList<Product> favesProds = allProducts.get(favesIndex).getProducts();
                    // The in-memory Favorites list changes too, so the category menu shows the new
                    // favorite without a restart; sorting keeps it in order.
                    favesProds.add(new Product(currentProduct.getProductId(), currentProduct.getName(), ""));
                    Collections.sort(favesProds);

                    //change the text of the menu item
                    item.setTitle("Remove from Favorites");

                    //toggle the faves state of this product
                    inFaves = true;

                    //notify user
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Favorites Change");
                    builder.setMessage(currentProduct.getName() + " has been added to your Favorites.\nIt can be found in category: Favorites > " +  currentProduct.getName());
                    builder.setPositiveButton(R.string.positive,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    return;
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    //current product is already in faves list, remove it
                } else {
                    if (DEBUG) Log.d(TAG, "Removing prod from faves...");

                    // Use shared preferences to collect category/product names
                    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                    //create the editor to put values in shared prefs
                    SharedPreferences.Editor editor = prefs.edit();

                    //now, check to see if we have a key stored
                    String key = currentProduct.getProductId();

                    //create the JSON parser
                    Gson gson = new Gson();

                    //Reconstitute as a String array
                    String[] vals = gson.fromJson(prefs.getString(key, null), String[].class);
                    // Gson returns null for a null string, so a product with no stored entry skips
                    // the whole removal.
                    if (vals != null) {
                        String faveCategoryName = vals[0];
                        String faveProductName = vals[1];

                        //first, get the arraylist with faves info
                        ArrayList<Product> favesProds = allProducts.get(favesIndex).getProducts();

                        //now find the index of the faves product to be removed
                        int idx = 0;
                        // Matching is by product id; idx stops at the first match, and flag stays
                        // false when the list has none.
                        boolean flag = false;
                        for (Product p : favesProds) {
                            if( p.getProductId().equals(currentProduct.getProductId()) ) {
                                flag = true;
                                break;
                            }
                            idx++;
                        }

                        //remove the product from the array list
                        if( flag ) {
                            favesProds.remove(idx);
                            // Only a Favorites category shows this list; any other keeps its own products.
                            if( currentCategory.getName().equals(FAVORITES_CATEGORY) ) currentCategory.setProducts(favesProds);
                            //drop the faves product from shared preferences
                            editor.remove(currentProduct.getProductId());
                            //commit
                            editor.commit();
                        }

                        //change the current category and product to category and product, respectively
                        for( Category c : allProducts ) {
                            // Switches back to the category and product named in the stored entry.
                            // If no category has that name both stay unchanged; if the category
                            // matches but no product name does, only the category changes.
                            if( c.getName().equals(faveCategoryName) ) {

                                //set current category to the one stored in the product's faves array
                                currentCategory = c;

                                //look for product
                                for( Product p : c.getProducts() ) {
                                    if( p.getName().equals(faveProductName) ) {
                                        //set current product to the one stored in the product's faves array
                                        currentProduct = p;
                                    }
                                }
                            }
                        }

                        //update ActionBar
                        TextView tCat = (TextView) findViewById(R.id.category_label);
                        // Only the category label is set here; the product label is written in
                        // onPrepareOptionsMenu.
                        tCat.setText(currentCategory.getName());

                        //set the menu text
                        item.setTitle("Add to Favorites");

                        //toggle the faves state
                        inFaves = false;

                        //notify user
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Favorites Change");
                        builder.setMessage(currentProduct.getName() + " has been removed from your Favorites");
                        builder.setPositiveButton(R.string.positive,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        return;
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
                break;
            case R.id.action_products:
                if (DEBUG) Log.d(TAG, "Products selected...");

                //get intent for category menu
                Intent catIntent = new Intent(this, CategoriesActivity.class);

                //pass the ArrayList of all categories, already stored as an ArrayList field
                catIntent.putParcelableArrayListExtra(MainActivity.ALL_PRODUCTS, allProducts);
                // The whole catalog, Favorites included, goes to CategoriesActivity as a
                // parcelable list extra.
                startActivity(catIntent);

                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs before the menu shows and after each invalidateOptionsMenu; it refreshes both
        // labels and recomputes inFaves from preferences, so the favorites title follows what is
        // stored.
        if( DEBUG ) Log.d(TAG, "onPrepareOptionsMenu in...");

        //update ActionBar
        TextView tCat = (TextView) findViewById(R.id.category_label);
        if( currentCategory == null ) {
            tCat.setText("Global Infrared");
        } else {
            tCat.setText(currentCategory.getName());
        }
        TextView tProd = (TextView) findViewById(R.id.product_label);
        if( currentProduct == null ) {
            tProd.setText("Global Imagery");
        } else {
            tProd.setText(currentProduct.getName());
        }
        //update action bar menu item's display name
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        MenuItem menuItem = menu.findItem(R.id.action_favorites);
        // With no network there is no current product, and so no favorite to look up.
        String key = currentProduct == null ? "" : currentProduct.getProductId();
        if( prefs.contains(key) ) {
            menuItem.setTitle("Remove from Favorites");
            inFaves = true;
        } else {
            menuItem.setTitle("Add to Favorites");
            inFaves = false;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        if( DEBUG ) Log.d(TAG, "onConnectionFailed...");
        if( DEBUG ) Log.d(TAG, "Result err msg: " + result.getErrorMessage() );
    }

    @Override
    public void onConnected(Bundle bundle) {

        // With location off, no updates are requested and the camera is not moved.
        if( !locServicesOn ) return;

        if( DEBUG ) Log.i(TAG, "Connected to location service");

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(60*60*1000); // update every hour
        mLocationRequest.setFastestInterval(2*60*1000); // accept updates at most every two minutes

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            // The last known position is used at once so the camera can move without waiting for
            // the first update.
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if( mLocation != null ) {
                Log.d(TAG, "Lat: " + mLocation.getLatitude());
                Log.d(TAG, "Lon: " + mLocation.getLongitude());

                //go to current location
                goToCurrentLocation(mLocation);
            } else {
                Log.d(TAG, "NULL LOCATION");
            }
        } catch (SecurityException e) {
            // Thrown when location permission is missing; no updates are requested then.
            if( DEBUG ) Log.d(TAG, "KLM SecurityException");
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        if( DEBUG ) Log.d(TAG, "onLocationChanged...");

        // Only stores the position; the camera moves on the location button or on the next
        // onConnected or onMapReady.
        mLocation = location;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }


    @Override
    public void onClick(View v) {

        if( v.getId() == R.id.stop ) {
            if( DEBUG ) Log.d(TAG, "Stop button clicked...");
        }

        if( v.getId() == R.id.playpause ) {
            // Animation needs at least two times; with one or none, the dialog explains and
            // nothing else changes.
            if( DEBUG ) Log.d(TAG, "Play button clicked...");

            //first check to see if the current product can be animated
            if( selectionTimes.size() <= 1 ) {

                // setup dialog and defaults
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Alert: Only 1 image exists for this product");
                alertDialog.setMessage("GOES cannot animate this product.");
                alertDialog.setPositiveButton(R.string.positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int idx) {
                                return;
                            }
                        });

                //create
                AlertDialog alert = alertDialog.create();
                //show
                alert.show();

                return;
            }

            // Stopping shows overlay numLayers - 1 and selects spinner position 0, which are both
            // the newest time, so map and spinner agree.
            if( playing ) {
                if( DEBUG ) Log.d(TAG, "was playing, cancel timer and null the task...");
                animationTask.cancel();
                animationTask = null;
                animationTimer.purge();

                currentLayer = numLayers - 1;
                needsPause = true;
                incrementing = true;

                for( int k=0; k < mTileOverlay.size(); k++ ) {
                    mTileOverlay.get(k).setVisible(false);
                }
                mTileOverlay.get(currentLayer).setVisible(true);

                playPauseButton.setImageResource(R.drawable.play_button);
                mSpinner.setSelection(0);
                v.setSelected(false);

                playing = false;
            } else {
                if( DEBUG ) Log.d(TAG, "was NOT playing, start new TimerTask...");

                // Delay 0 runs the first step at once; the period is fixed at scheduling, so a
                // rate change schedules a new task.
                animationTask = new AnimationTimerTask();
                if( DEBUG ) Log.d(TAG, "scheduling new TimerTask...");
                animationTimer.schedule(animationTask, 0, currentDuration);
                if( DEBUG ) Log.d(TAG, "toggle button states and wrap up...");
                playPauseButton.setImageResource(R.drawable.pause);
                v.setSelected(true);

                playing = true;
            }
        }
    }

    /**
     * Listens to the time spinner. The animation calls setSelection on each step, which also
     * reaches this listener, so selections are ignored while playing.
     */
    private class TimesOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            //set the time, based on spinner choice index
            if( !playing ) {
                String time = "_" + selectionTimes.get(pos).toString().replace('.', '_');
                // An equal string means the chosen time is already showing, so nothing is redrawn.
                if (time.equals(currentTime) == false) {
                    currentTime = time;
                    if (mTileOverlay.size() != 0) {
                        for (TileOverlay tileOverlay : mTileOverlay) {
                            tileOverlay.clearTileCache();
                        }
                        //show the selected time's layer only
                        for( int j=0; j < mTileOverlay.size(); j++ ) {
                            mTileOverlay.get(j).setVisible(false);
                        }
                        // Position p maps to overlay numLayers - 1 - p; with 6 layers, position 0
                        // shows overlay 5 and position 5 shows overlay 0.
                        int overlayIndex = Math.abs(pos - (numLayers - 1));
                        mTileOverlay.get(overlayIndex).setVisible(true);
                    }
                }
            }
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    public void onDialogInfoSelected(DialogFragment dialog) {}

    @Override
    public void onMapReady(GoogleMap googleMap) {

        if( DEBUG ) Log.d(TAG, "onMapReady...");

        mMap = googleMap;

        // mapLabelsOn is static, so the map delivered after a later start keeps the base-map
        // choice.
        if( mapLabelsOn ) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        }
        // Adding from the highest layerID down puts layerID numLayers - 1 first in mTileOverlay
        // and time index 0 last. Spinner position p and overlay index numLayers - 1 - p therefore
        // refer to the same time. This must run after mMap is assigned, since addTileLayer calls
        // mMap.addTileOverlay. Every onStart asks for the map again, so addTileLayers removes the
        // overlays of an earlier start first.
        addTileLayers();

        //Enable Location Services only if permission has been granted
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
             (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {

            // Without either location permission, the saved camera is restored and the method
            // returns, so neither the my-location layer nor the button override below is set.
            if( DEBUG ) Log.d(TAG,"NO, NOT OK TO USE LOC SVCS");

            MapStateManager mgr = new MapStateManager(this);
            CameraPosition pos = mgr.getSavedCameraPosition();
            if( pos != null ) {

                if( DEBUG ) Log.d(TAG, "Restored state, Lat: " + pos.target.latitude + ", Lon: " + pos.target.longitude );

                CameraUpdate update = CameraUpdateFactory.newCameraPosition(pos);
                if( update != null ) {
                    mMap.moveCamera(update);
                }
            }

            return;
        }
        // Reached only when at least one location permission is granted; locServicesOn decides
        // whether the layer shows.
        mMap.setMyLocationEnabled(locServicesOn);

        if( locServicesOn == false ) {

            if( DEBUG ) Log.d(TAG, "Loc Svcs OFF, moving to saved lat/lon state...");

            mMap.setOnMyLocationButtonClickListener(this);
            MapStateManager mgr = new MapStateManager(this);
            CameraPosition pos = mgr.getSavedCameraPosition();
            if( pos != null ) {

                if( DEBUG ) Log.d(TAG, "Restored state, Lat: " + pos.target.latitude + ", Lon: " + pos.target.longitude );

                CameraUpdate update = CameraUpdateFactory.newCameraPosition(pos);
                if( update != null ) {
                    mMap.moveCamera(update);
                }
            }
        } else {

            if( DEBUG ) Log.d(TAG, "Loc Svcs ON, moving to last known location...");

            // mLocation is null until a position arrives, and then the camera stays where the map
            // put it.
            if( mLocation != null ) {
                goToCurrentLocation(mLocation);
            }
        }


        //override the default location button zoom level
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            // Returning true consumes the click, so the map's own move is replaced by a move to
            // mLocation at DEFAULT_ZOOM 6; with no known position the click does nothing.
            @Override
            public boolean onMyLocationButtonClick() {

                if( DEBUG ) Log.d(TAG, "Location click override, setting appropriate zoom...");

                if( mLocation != null ) {
                    LatLng ll = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, DEFAULT_ZOOM);
                    mMap.moveCamera(update);
                }

                return true;
            }
        });
    }

    //Callbacks from animation speed dialog
    @Override
    public void onDialogAnimSelected(DialogFragment dialog) {
        //check to see if mode (rock/loop) or rate (seekbar) has changed
        if(Constants.DEBUG) Log.d(TAG,"Callback from speed dialog...");
        // Only the tens digit of the slider counts. Example: from 50, a new value of 57 keeps
        // digit 5 and changes nothing, while 62 gives digit 6 and a 250 ms period, and 100 gives
        // digit 10 and 75 ms.
        int seekVal = ((AnimationDialog)dialog).getSeekVal();
        if( seekVal != currentSeekVal ) {
            //if change of more than 10%, store seekvalue and change duration
            //this prevents a single increment from starting over all the TimerTasks
            int mult = currentSeekVal / 10;
            int newMult = seekVal / 10;
            if( newMult != mult ) {
                currentSeekVal = seekVal;
                rateChanged = true;

                if (Constants.DEBUG) Log.d(TAG, "Change in animation rate...");
                //tweak current duration to match slider value
                switch (newMult) {
                    // Higher digits give shorter periods, from 800 ms at digit 0 down to 75 ms at
                    // digit 10; any other digit falls back to 300 ms.
                    case 0:
                        currentDuration = 800;
                        break;
                    case 1:
                        currentDuration = 700;
                        break;
                    case 2:
                        currentDuration = 600;
                        break;
                    case 3:
                        currentDuration = 500;
                        break;
                    case 4:
                        currentDuration = 400;
                        break;
                    case 5:
                        currentDuration = 300;
                        break;
                    case 6:
                        currentDuration = 250;
                        break;
                    case 7:
                        currentDuration = 200;
                        break;
                    case 8:
                        currentDuration = 150;
                        break;
                    case 9:
                        currentDuration = 100;
                        break;
                    case 10:
                        currentDuration = 75;
                        break;
                    default:
                        currentDuration = 300;
                        break;
                }
            }
        }

        //if either rate or mode have changed, store shared preference
        //and, if we're currently animating, refresh the timer thread with new duration and mode
        if( rateChanged || modeChanged) {

            // Use shared preferences to store values for animation rate/dwell and mode
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            //create the editor to put values in shared prefs
            SharedPreferences.Editor editor = prefs.edit();

            //add the mode to shared prefs, even if it has not changed
            editor.putBoolean("anim_mode_key", rock);

            //add the seekbar value to shared prefs
            if( Constants.DEBUG ) Log.d(TAG,"Storing new shared pref seek val: " + currentSeekVal);

            editor.putInt("anim_dwell_key", currentSeekVal);

            //add the new animation delay, in milliseconds
            editor.putInt("anim_duration_key", currentDuration);

            //commit
            editor.commit();

            //if play is currently on, change it with currently selected speed
            if( playing ) {
                // The period of a scheduled TimerTask cannot change, so the running task is
                // cancelled and a new one scheduled with currentDuration, restarting from the last
                // layer.
                animationTask.cancel();
                animationTask = null;
                animationTimer.purge();

                currentLayer = numLayers - 1;
                needsPause = true;
                incrementing = true;

                //start new animation task
                animationTask = new AnimationTimerTask();
                if( DEBUG ) Log.d(TAG, "scheduling new TimerTask...");
                animationTimer.schedule(animationTask, 0, currentDuration);
            }

            // Clearing both flags makes a later dialog with no changes skip the store and the
            // restart.
            rateChanged = false;
            modeChanged = false;
        }
    }

    @Override
    public void onDialogAnimCanceled(AnimationDialog dialog) {
        //if rock/loop has changed, set to orig state
        if( modeChanged ) {
            // modeChanged means the radio buttons already flipped rock, so flipping it again
            // restores the value from before the dialog opened.
            if (rock) {
                rock = false;
            } else {
                rock = true;
            }
        }
    }

    //click handler for rock/loop and time zone radio buttons
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            // Rock and loop take effect in rock at once and set modeChanged; onDialogAnimSelected
            // stores the change and onDialogAnimCanceled undoes it.
            case R.id.anim_loop:
                if(checked) {
                    if( rock ) {
                        if( Constants.DEBUG ) Log.d(TAG,"Switched to loop...");
                        //flag that rock/loop has been toggled
                        rock = false;
                        modeChanged = true;
                    } else {
                        //revert to irrelevant state harmlessly
                        modeChanged = false;
                    }
                }
                break;

            case R.id.anim_rock:
                if(checked) {
                    if( !rock ) {
                        if( Constants.DEBUG ) Log.d(TAG,"Switched to rock...");
                        //flag that rock/loop has been toggled
                        rock = true;
                        modeChanged = true;
                    } else {
                        //revert to irrelevant state harmlessly
                        modeChanged = false;
                    }
                }
                break;

            // The time zone buttons only record whether the pick differs from currentTimeZone;
            // onDialogTimeSelected applies it.
            case R.id.tz_loc:
                if(checked) {
                    if( DEBUG ) Log.d(TAG,"Radio button toggled to Local time...");
                    if (!currentTimeZone.equals("TIME_LOCAL")) {
                        timeZoneSwitch = true;
                    } else {
                        timeZoneSwitch = false;
                    }
                }
                break;

            case R.id.tz_utc:
                if(checked) {
                    if( DEBUG ) Log.d(TAG,"Radio button toggled to UTC time...");
                    if (!currentTimeZone.equals("TIME_UTC")) {
                        timeZoneSwitch = true;
                    } else {
                        timeZoneSwitch = false;
                    }
                }
                break;
        }
    }

    //Callback from time selection dialog
    @Override
    public void onDialogTimeSelected(DialogFragment dialog) {
        boolean changed = false;
        // The interval is recomputed only for choices 0, 1 and 2 (giving 1, 2 and 4), and changed
        // is set only when it differs from the current interval.
        listChoice = ((TimeDialog)dialog).getCurrentSelection();
        if( DEBUG ) Log.d(TAG,"Callback from time selection dialog, choice index: " + listChoice);
        if( DEBUG ) Log.d(TAG,"...and Time Zone of: " + currentTimeZone);

        if( (listChoice == 0) && (timeInterval != 1) ) {
            timeInterval = 1;
            changed = true;
        }
        if( (listChoice == 1) && (timeInterval != 2) ) {
            timeInterval = 2;
            changed = true;
        }
        if( (listChoice == 2) && (timeInterval != 4) ) {
            timeInterval = 4;
            changed = true;
        }

        //if change was made to grab every nth image, save shared preferences
        if( changed ) {
            // Use shared preferences to store value for timer values
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            //create the editor to put values in shared prefs
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("time_interval_key", listChoice);
            //commit
            editor.commit();
            //toss all imagery tile cached so that they'll be drawn as needed
            for (TileOverlay tileOverlay : mTileOverlay) {
                tileOverlay.clearTileCache();
            }
        }

        //now change time zone if it's been toggled
        if( timeZoneSwitch ) {
            //toggle timeZone
            if (!currentTimeZone.equals("TIME_LOCAL")) {
                // timeZoneSwitch is true only when the picked zone differs from the current one,
                // and there are two zones, so switching to the other value gives the pick; the
                // interval choice is stored again with it.
                currentTimeZone = "TIME_LOCAL";
                // Use shared preferences to store value for timer values
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                //create the editor to put values in shared prefs
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("time_zone_key", "TIME_LOCAL");
                editor.putInt("time_interval_key", listChoice);
                //commit
                editor.commit();
            } else {
                currentTimeZone = "TIME_UTC";
                // Use shared preferences to store value for timer values
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                //create the editor to put values in shared prefs
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("time_zone_key", "TIME_UTC");
                editor.putInt("time_interval_key", listChoice);
                //commit
                editor.commit();
            }
            timeZoneSwitch = false;
            // A zone change alone still needs the spinner text rebuilt, so it counts as a change.
            changed = true;
        }

        //with preferences set, update time list
        if( changed ) {
            updateTimeList();
        } else {
            if( DEBUG ) Log.d(TAG,"Nothing to do, same as previous selection...");
        }
    }

    /**
     * Rebuilds both spinner lists from last24HourTimes using the current interval and zone. When
     * the number of times changes, numLayers, the animation state and the overlays follow it, as in
     * onStart and onMapReady. It needs the lists and adapter created in onStart.
     */
    private void updateTimeList() {
        // Cleared in place because the adapter holds selectionTimesDisplay itself.
        selectionTimes.clear();
        selectionTimesDisplay.clear();
        String t;
        for( int i=0; i < NUM_IMAGES; i++ ) {
            // Same selection as in onStart: i * timeInterval < size is that test idx <= size
            // written another way.
            if( (i*timeInterval) < last24HourTimes.size() ) {
                t = last24HourTimes.get(timeInterval * i);
                selectionTimes.add(t);
            } else {
                break;
            }
            Date d;
            try {
                // sdfServer keeps the UTC zone set in onStart.
                d = sdfServer.parse(t);
                String tDisplay;
                if( currentTimeZone.equals("TIME_UTC")) {
                    tDisplay = sdfDisplayUTC.format(d);
                } else {
                    tDisplay = sdfDisplayLoc.format(d);
                }
                if (DEBUG) Log.d(TAG, "time for display: " + tDisplay);
                selectionTimesDisplay.add(tDisplay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Overlays are rebuilt only when the count changes. Example: 10 times going from interval
        // 1 to 4 shrinks the list from 6 entries to 3 (indices 0, 4, 8), so three overlays replace
        // six; with an equal count the existing overlays stay and pick up the new interval once
        // caches are cleared.
        if( numLayers != selectionTimesDisplay.size() ) {
            numLayers = selectionTimesDisplay.size();
            currentLayer = numLayers - 1;
            needsPause = true;
            incrementing = true;
            if( mMap != null ) {
                addTileLayers();
                mSpinner.setSelection(0);
            }
        }
        // Redraws the spinner from the refilled list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes a newly fetched time list. A null list is ignored, and only a new first entry counts
     * as new imagery, so a list whose first time matches the current one changes nothing even if
     * later entries differ.
     */
    public void refreshImageTimes(List<String> l) {
        if( DEBUG ) Log.d(TAG,"Callback from async task to get new image time list...");

        if( l != null ) {
            String tNew = l.get(0);
            String tFirst = last24HourTimes.get(0);
            String tLst = last24HourTimes.get(last24HourTimes.size()-1);
            if( DEBUG ) Log.d(TAG,"tNew: " + tNew + ", tFirst: " + tFirst + ", tLst: " + tLst);
            if (!tNew.equals(tFirst)) {
                // The new list replaces the old one and the spinner entries are chosen again
                // exactly as in onStart.
                last24HourTimes = l;
                selectionTimes.clear();
                selectionTimesDisplay.clear();
                String t;
                for (int i = 0; i < NUM_IMAGES; i++) {
                    int idx = (i * timeInterval) + 1;
                    if (idx <= last24HourTimes.size()) {
                        t = last24HourTimes.get(timeInterval * i);
                    } else {
                        break;
                    }
                    selectionTimes.add(t);

                    Date d;
                    try {
                        d = sdfServer.parse(t);
                        String tDisplay;

                        if( currentTimeZone.equals("TIME_UTC")) {
                            tDisplay = sdfDisplayUTC.format(d);
                        } else {
                            tDisplay = sdfDisplayLoc.format(d);
                        }
                        if (DEBUG) Log.d(TAG, "time for display: " + tDisplay);
                        selectionTimesDisplay.add(tDisplay);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();

                // The animation state restarts from the last overlay; a running task carries on
                // from there.
                numLayers = selectionTimesDisplay.size();
                currentLayer = numLayers - 1;
                needsPause = true;
                incrementing = true;

                // currentTime now names the newest time, so selecting spinner position 0
                // afterwards counts as no change.
                currentTime = "_" + selectionTimes.get(0).toString().replace('.', '_');

                // A new count of times takes a new set of overlays, as in onMapReady.
                if( (mMap != null) && (mTileOverlay.size() != numLayers) ) {
                    addTileLayers();
                    mSpinner.setSelection(0);
                }

                //empty the cache of image tiles so all new ones will be fetched
                for (TileOverlay tileOverlay : mTileOverlay) {
                    tileOverlay.clearTileCache();
                }
            }
        }
    }

    /**
     * Opens the category list with the whole catalog and the index of the current category.
     */
    public void goToCategory(View view ) {

        if( DEBUG ) Log.d(TAG, "goToCategory...");

        Intent intent = new Intent(this, CategoriesActivity.class);

        intent.putParcelableArrayListExtra(MainActivity.ALL_PRODUCTS, allProducts);

        //find index of category and pass that rather than entire object
        int idx = 0;

        // Categories are matched by name; if none matches, idx ends equal to the list size.
        for( Category c : allProducts ) {
            if( c.getName().equals(currentCategory.getName()) ) {
                break;
            }
            idx++;
        }

        if(DEBUG) Log.d(TAG, "Category index: " + idx);

        intent.putExtra(CURRENT_CATEGORY_INDEX, idx);

        startActivity(intent);
    }

    /**
     * Opens the product list for the current category with the index of the current product.
     */
    public void goToProduct(View view) {

        if( DEBUG ) Log.d(TAG, "goToProduct...");

        Intent intent = new Intent(this, ProductsActivity.class);

        ArrayList<Product> prods = currentCategory.getProducts();

        //pass all products for this category
        intent.putExtra(CAT_PRODUCTS, currentCategory.getProducts());

        intent.putExtra("CURRENT_CATEGORY", currentCategory);

        if(DEBUG) Log.d(TAG, "Cur Cat Name: " + currentCategory.getName());
        if(DEBUG) Log.d(TAG, "Cur Prd Name: " + currentProduct.getName());

        //find index of product and pass that rather than entire object
        int idx = 0;

        // Products are matched by name; if none matches, idx ends equal to the list size.
        for( Product p : prods ) {
            if( p.getName().equals(currentProduct.getName()) ) {
                break;
            }
            idx++;
        }

        if(DEBUG) Log.d(TAG, "Product index: " + idx);

        intent.putExtra(CURRENT_PRODUCT_INDEX, idx);

        startActivity(intent);
    }

    /**
     * With no known position, shows a dialog and returns false, which lets the map run its default
     * button behaviour; otherwise shows the position and moves there at the current zoom.
     */
    @Override
    public boolean onMyLocationButtonClick() {

        String sLat = " N";
        String sLon = " E";

        if( mLocation == null ) {
            // setup dialog and defaults
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle("Error: Location Services disabled");
            b.setMessage("Please check your settings and enable location services for this feature. Then restart GOES.");
            b.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    return;
                }
            });
            AlertDialog loc_provider_dialog = b.create();

            // show it
            loc_provider_dialog.show();

            return false;
        }

        double lat = mLocation.getLatitude();
        double lon = mLocation.getLongitude();

        // Latitude 0 counts as north and longitude 0 as west, since only the longitude test
        // includes zero.
        if( lat < 0 ) sLat = " S";
        if( lon <= 0 ) sLon = " W";

        //prettify lat and lon
        String sLatitude = Location.convert(lat, Location.FORMAT_SECONDS);
        // FORMAT_SECONDS gives degrees, minutes and seconds separated by colons, and the
        // hemisphere letter is appended after it.
        String sLongitude = Location.convert(lon, Location.FORMAT_SECONDS);
        sLatitude += sLat;
        sLongitude += sLon;

        //display to user
        Toast.makeText(this, "Location: " + sLatitude + ", " + sLongitude, Toast.LENGTH_LONG).show();

        //go to current location
        goToCurrentLocation(mLocation);

        return true;
    }

    /**
     * Each tick of animationTimer advances currentLayer one step and shows only that overlay; the
     * work is posted to handler so map and spinner change on the main thread.
     */
    private class AnimationTimerTask extends TimerTask {
        public void run() {
            // Posting also keeps reads and writes of currentLayer, needsPause and incrementing on
            // the main thread, where the play button and dialogs reset them.
            handler.post(new Runnable() {
                public void run() {

                    // currentLayer has max val of numLayers - 1
                    if( DEBUG ) Log.d(TAG, "ANIMATE, layer: " + currentLayer + ", current duration: " + currentDuration + ", num layers: " + numLayers);

                    //if the animation mode is loop
                    if( !rock ) {
                        // Loop mode plays overlays 0 up to numLayers - 1, oldest time to newest,
                        // and holds the newest for one extra tick; with 3 layers from the reset
                        // state (layer 2, needsPause true) the shown layers are 2, 0, 1, 2, 2, 0,
                        // 1, 2, 2.
                        currentLayer++;
                        //if we've run off the end, roll over
                        if( currentLayer == numLayers ) {

                            if( needsPause ) {
                                needsPause = false;

                                //roll back to previous layer
                                currentLayer--;

                            } else {
                                //set flag so next iteration pauses for one cycle
                                needsPause = true;
                                currentLayer = 0;
                            }
                        }
                    } else {
                        // With 3 layers from the reset state (layer 2, incrementing and needsPause
                        // true) the needsPause and incrementing changes below give the shown
                        // layers 2, 2, 1, 1, 0, 1, 2, 2, 2, 1, 1, 0.
                        if( incrementing ) {
                            currentLayer++;
                            //if we've run off the end, roll over
                            if( currentLayer == numLayers ) {

                                if( needsPause ) {
                                    needsPause = false;
                                } else {
                                    //set flag so next iteration pauses for one cycle
                                    needsPause = true;
                                    incrementing = false;
                                }

                                //step back onto the last layer
                                currentLayer--;
                            }
                        } else {
                            currentLayer--;
                            if( currentLayer == 0 ) {
                                //set flag so next iteration pauses for one cycle
                                if( needsPause ) {
                                    needsPause = false;
                                    currentLayer++;
                                } else {
                                    needsPause = true;
                                    incrementing = true;
                                }
                            }
                        }
                    }

                    //loop through all TileOverlays, setting visible=false
                    for( int k=0; k < mTileOverlay.size(); k++ ) {
                        // All overlays are hidden first so only the layer chosen above stays
                        // visible.
                        mTileOverlay.get(k).setVisible(false);
                    }

                    //set visible=true for selected tile
                    mTileOverlay.get(currentLayer).setVisible(true);

                    //now update animation spinner
                    int spinnerPosition = Math.abs(currentLayer - (numLayers - 1));
                    // Converts the overlay index back to a spinner position: with 6 layers,
                    // overlay 5 is position 0 and overlay 0 is position 5; the spinner listener
                    // ignores this while playing.
                    mSpinner.setSelection(spinnerPosition);
                }
            });
        }
    }

}
