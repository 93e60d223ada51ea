/*
 * Drives the map screen end to end in Robolectric against the test server. It covers choosing and
 * animating time overlays, the animation, time, about and favorites menus, the map type and line
 * toggles, location updates, camera persistence and restoring the last product. The default
 * product has six times, giving overlays 0 to 5 with the newest last, while the time spinner lists
 * newest first, so spinner position p shows overlay 5 - p. Tests that edit the catalogue copy
 * restore it in a finally block, because every test in the class shares that copy.
 */
package edu.valdezo.ssec.goes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import edu.valdezo.ssec.librealearth.Category;
import edu.valdezo.ssec.librealearth.Constants;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MapControlsTest extends AppFixture {

    /**
     * Asks the overlay's provider for tile x=1, y=2, z=3, so assertions can match the query it
     * builds, for example "&x=1&y=2&z=3".
     */
    static String tileUrl(TileOverlay overlay) {
        return overlay.getTileProvider().getTileUrl(1, 2, 3).toString();
    }

    /** Clicks play, then runs the given number of animation ticks, giving the overlay shown after each. */
    static List<Integer> play(MainActivity activity, GoogleMap map, int ticks) {
        // A Timer whose schedule does nothing, so pressing play starts no real ticks; the loop
        // below runs animationTask by hand, one tick per pass.
        activity.animationTimer = new Timer() {
            @Override
            public void schedule(TimerTask task, long delay, long period) {
            }
        };
        activity.findViewById(R.id.playpause).performClick();
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            activity.animationTask.run();
            // Flushes whatever the tick queued on the main looper before the overlays are read.
            idle();
            shown.add(visible(map).get(0));
            // Exactly one overlay may be visible after each tick.
            assertEquals(1, visible(map).size());
            // The spinner follows the animation: overlay 5 is position 0, and overlay 2 is
            // position 3.
            assertEquals(5 - shown.get(i), ((Spinner) activity.findViewById(R.id.timechooser)).getSelectedItemPosition());
        }
        return shown;
    }

    @Test
    public void pickingATimeShowsThatTimesOverlayAlone() {
        MainActivity activity = start();
        GoogleMap map = map(activity);

        ((Spinner) activity.findViewById(R.id.timechooser)).setSelection(2);
        idle();

        assertEquals(Arrays.asList(3), visible(map));
        assertTrue(tileUrl(map.getTileOverlays().get(3)).contains("products=east_conus_ir13_20261215_115100&x=1&y=2&z=3"));
        // The newest overlay, index 5, sits at z-index 6.
        assertEquals(6, map.getTileOverlays().get(5).getZIndex(), 0);
    }

    @Test
    public void playLoopsOrRocksThroughTheOverlaysAndPauseReturnsToTheNewest() {
        MainActivity activity = start();
        GoogleMap map = map(activity);

        // In loop mode the newest overlay, 5, shows for two ticks in a row before play wraps to
        // the oldest, 0.
        assertEquals(Arrays.asList(5, 0, 1, 2, 3, 4, 5, 5, 0), play(activity, map, 9));
        activity.findViewById(R.id.playpause).performClick();
        // Pausing returns to the newest overlay and spinner position 0.
        assertEquals(Arrays.asList(5), visible(map));
        assertEquals(0, ((Spinner) activity.findViewById(R.id.timechooser)).getSelectedItemPosition());

        // Rock mode is switched by setting the field directly; the sequence below runs from 5 down
        // to 0 and back up instead of wrapping.
        activity.rock = true;
        assertEquals(Arrays.asList(5, 5, 4, 3, 2, 1, 1, 0, 1, 2, 3, 4, 5, 5, 5, 4), play(activity, map, 16));
    }

    @Test
    public void aProductWithOneTimeCannotBePlayedAndASecondTimeGetsItsOwnOverlay() throws Exception {
        // This product has a single time, so it gets one overlay.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                showing("global_ir", "Global Infrared Composite", "Global Composites")).setup().get();
        idle();

        activity.findViewById(R.id.playpause).performClick();

        // Play refuses with an alert and leaves playing false.
        assertEquals("Alert: Only 1 image exists for this product",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(activity.playing);

        String original = Files.readString(catalogue);
        JsonArray products = JsonParser.parseString(original).getAsJsonArray();
        // Gives the product at index 5 of the catalogue copy a second, later time.
        products.get(5).getAsJsonObject().getAsJsonArray("times").add("20261215.121000");
        Files.writeString(catalogue, products.toString());
        try {
            // Runs the new-image check once, directly, for this product only.
            new CheckForNewImages(activity, Constants.SERVER + "/api/products?products=global_ir").run();
            GoogleMap map = map(activity);
            // The new overlay arrives after background work, so the test polls instead of idling
            // once.
            idleUntil(() -> map.getTileOverlays().size() == 2);
            assertEquals(2, map.getTileOverlays().size());
            assertTrue(tileUrl(map.getTileOverlays().get(1)).contains("_20261215_121000&"));
        } finally {
            Files.writeString(catalogue, original);
        }
    }

    @Test
    public void theAnimationDialogStoresSpeedAndModeForTheNextStartAndCancelTakesAModeChangeBack() throws Exception {
        MainActivity activity = start();
        assertFalse(activity.rock);
        // At the default speed of 50 the frame duration is 300.
        assertEquals(300, (int) get(activity, "currentDuration"));

        menu(activity, R.id.action_anim_control);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.anim_speed)).setProgress(90);
        // The radio click goes through the layout to the activity, which changes rock at once,
        // before OK.
        dialog.findViewById(R.id.anim_rock).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.rock);
        // OK turns speed 90 into a duration of 100 and stores both the speed and the mode.
        assertEquals(100, (int) get(activity, "currentDuration"));
        assertEquals(90, prefs().getInt("anim_dwell_key", 0));
        assertTrue(prefs().getBoolean("anim_mode_key", false));

        menu(activity, R.id.action_anim_control);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(90, ((SeekBar) dialog.findViewById(R.id.anim_speed)).getProgress());
        dialog.findViewById(R.id.anim_loop).performClick();
        // The loop click takes effect immediately, and cancel restores the earlier rock mode.
        assertFalse(activity.rock);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.rock);

        // Statics are reset but preferences are kept, so the next start reads speed 90 and rock
        // mode from them.
        newProcess();
        activity = start();
        assertEquals(100, (int) get(activity, "currentDuration"));
        menu(activity, R.id.action_anim_control);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(90, ((SeekBar) dialog.findViewById(R.id.anim_speed)).getProgress());
        assertTrue(((RadioButton) dialog.findViewById(R.id.anim_rock)).isChecked());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Play starts in rock mode: 5, 5, 4, 3.
        assertEquals(Arrays.asList(5, 5, 4, 3), play(activity, map(activity), 4));
    }

    @Test
    public void theTimeDialogListsEverySecondImageInUtcAndEveryFourthOfAShortListOnAsManyOverlays() throws Exception {
        MainActivity activity = start();
        GoogleMap map = map(activity);

        menu(activity, R.id.action_time);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        // Item 1 is "Every 2nd image".
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        dialog.findViewById(R.id.tz_utc).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Six labels ten minutes apart, newest first, shown in UTC.
        assertEquals(Arrays.asList("Dec 15, 2026 12:01:00 UTC", "Dec 15, 2026 11:51:00 UTC",
                "Dec 15, 2026 11:41:00 UTC", "Dec 15, 2026 11:31:00 UTC", "Dec 15, 2026 11:21:00 UTC",
                "Dec 15, 2026 11:11:00 UTC"), spinnerTimes(activity));
        // Spinner position 1, 11:51, is overlay 4.
        assertTrue(tileUrl(map.getTileOverlays().get(4)).contains("_20261215_115100&"));
        // Both choices are stored: interval 1 and "TIME_UTC".
        assertEquals(1, prefs().getInt("time_interval_key", 0));
        assertEquals("TIME_UTC", prefs().getString("time_zone_key", null));

        String original = Files.readString(catalogue);
        JsonArray products = JsonParser.parseString(original).getAsJsonArray();
        JsonArray times = products.get(3).getAsJsonObject().getAsJsonArray("times");
        while (times.size() > 10) times.remove(0);
        Files.writeString(catalogue, products.toString());
        try {
            activity = Robolectric.buildActivity(MainActivity.class,
                    showing("west_fd_ir13", "GOES West ABI Full Disk B13 \"Clean\" Infrared", "GOES West Full Disk")).setup().get();
            idle();
            map = map(activity);
            menu(activity, R.id.action_time);
            choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
            // Item 2 is "Every 4th image"; taking every fourth of ten times leaves three, which
            // matches the three labels and overlays below.
            choices.performItemClick(choices.getChildAt(2), 2, 2);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();

            assertEquals(3, spinnerTimes(activity).size());
            assertEquals(3, map.getTileOverlays().size());
            // Overlay 0 is the oldest of the three, at 10:40.
            assertTrue(tileUrl(map.getTileOverlays().get(0)).contains("_20261215_104000&"));
        } finally {
            Files.writeString(catalogue, original);
        }
    }

    @Test
    public void theBaseMapAndMapLinesToggle() {
        MainActivity activity = start();
        GoogleMap map = map(activity);

        menu(activity, R.id.action_map_labels);
        // The labels toggle switches the base map off, to MAP_TYPE_NONE, and back to
        // MAP_TYPE_NORMAL.
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        menu(activity, R.id.action_map_labels);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        menu(activity, R.id.action_map_lines);
        for (TileOverlay overlay : map.getTileOverlays()) {
            // With lines off no tile URL carries "&lines=labels"; the second toggle puts it back
            // ahead of the device, client and version parameters.
            assertFalse(tileUrl(overlay).contains("&lines=labels"));
        }
        menu(activity, R.id.action_map_lines);
        assertTrue(tileUrl(map.getTileOverlays().get(0)).contains("&lines=labels&device=Android&client=GOES&version=1.0.2"));
    }

    @Test
    public void aboutShowsTheVersionAndTheLink() {
        MainActivity activity = start();

        menu(activity, R.id.action_about);

        // The about dialog's text view holds both the version and the web link.
        String text = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.app_version_and_link)).getText().toString();
        assertTrue(text.contains("Version: 1.0.2"));
        assertTrue(text.contains("Visit Webpage: http://www.weather-imagery.example"));
    }

    @Test
    public void favoritesAreAddedKeptAcrossProcessesAndRemoved() throws Exception {
        MainActivity activity = start();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        menu(activity, R.id.action_favorites);
        // Favorites is the first category in allProducts, and the current product, the default
        // one, becomes its first entry.
        Category favorites = MainActivity.allProducts.get(0);
        assertEquals(MainActivity.DEFAULT_PRODUCT_NAME, favorites.getProducts().get(0).getName());
        // Favorites are stored in preferences under the product id.
        assertTrue(prefs().contains("east_conus_ir13"));
        // The menu item's title flips to offer removal.
        assertEquals("Remove from Favorites", toolbar.getMenu().findItem(R.id.action_favorites).getTitle());

        newProcess();
        activity = start();
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        favorites = MainActivity.allProducts.get(0);
        assertEquals(MainActivity.FAVORITES_CATEGORY, favorites.getName());
        // After a restart, favorites are rebuilt from preferences.
        assertEquals(Arrays.asList("east_conus_ir13"), Arrays.asList(favorites.getProducts().get(0).getProductId()));
        assertEquals("Remove from Favorites", toolbar.getMenu().findItem(R.id.action_favorites).getTitle());

        menu(activity, R.id.action_favorites);
        // Removing empties the same Category object the test holds, so the list is changed in
        // place.
        assertEquals(0, favorites.getProducts().size());
        assertFalse(prefs().contains("east_conus_ir13"));
        assertEquals("Add to Favorites", toolbar.getMenu().findItem(R.id.action_favorites).getTitle());
        // The category after favorites still holds its three products.
        assertEquals(3, MainActivity.allProducts.get(1).getProducts().size());
    }

    @Test
    public void locationMovesTheMapTogglesTheLayerAndTheButtonGoesToTheNewestAndUpdatesStopWithTheScreen() {
        // Permission and a first fix are set before launch so the map opens on that fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location(43.07, -89.40));
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        GoogleMap map = map(activity);

        // The camera starts on the simulated latitude.
        assertEquals(43.07, map.getCameraPosition().target.latitude, 1e-9);
        assertTrue(map.isMyLocationEnabled());
        // The location menu item turns the map's my-location layer off, then on again.
        menu(activity, R.id.action_loc_svcs);
        assertFalse(map.isMyLocationEnabled());
        menu(activity, R.id.action_loc_svcs);
        assertTrue(map.isMyLocationEnabled());

        shadowOf(locationManager).simulateLocation(location(40.0, -105.0));
        idle();
        // After a new fix, the my-location button moves the camera to that fix at zoom 6.
        assertTrue(map.clickMyLocationButton());
        CameraPosition camera = map.getCameraPosition();
        assertEquals(40.0, camera.target.latitude, 1e-9);
        assertEquals(-105.0, camera.target.longitude, 1e-9);
        assertEquals(6, camera.zoom, 0);

        // Stopping removes every location listener; restarting registers exactly one again, and
        // the six overlays remain.
        controller.pause().stop();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        controller.restart().resume();
        idle();
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        assertEquals(6, map.getTileOverlays().size());
    }

    /**
     * A GPS-provider fix at the given position, stamped with the current time.
     */
    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void theCameraSavedOnStopComesBackWithoutLocationPermission() {
        ActivityController<MainActivity> controller = launch();
        map(controller.get()).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30, -90), 5));
        // Stopping stores the camera; this test never grants location permission, so the next
        // start opens on the stored camera.
        controller.pause().stop();

        CameraPosition camera = map(start()).getCameraPosition();
        // Compared with zero tolerance; 30, -90 and 5 are exact in float as well as in double.
        assertEquals(30, camera.target.latitude, 0);
        assertEquals(-90, camera.target.longitude, 0);
        assertEquals(5, camera.zoom, 0);
    }

    @Test
    public void aProductOpenedFromTheProductsScreenSurvivesRotationAndIsOpenedOnTheNextStartUnlessTheServerDroppedIt() throws Exception {
        String name = "GOES West ABI Full Disk B02 Red Visible";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                showing("west_fd_vis02", name, "GOES West Full Disk")).setup();
        idle();

        // recreate destroys and rebuilds the activity as a rotation does; the product from the
        // intent must still be shown.
        controller.recreate();
        idle();
        assertEquals(name, label(controller.get(), R.id.product_label));
        // 6:00:00 AM CST is 12:00 UTC, since CST is six hours behind UTC in the fixture's
        // America/Chicago zone.
        assertEquals("Dec 15, 2026 6:00:00 AM CST", spinnerTimes(controller.get()).get(0));

        newProcess();
        MainActivity activity = start();
        // After a restart, the last product opened and its category come back from preferences.
        assertEquals("GOES West Full Disk", label(activity, R.id.category_label));
        assertEquals(name, label(activity, R.id.product_label));

        // An unknown stored name makes the next start fall back to the default product in GOES
        // East ConUS.
        prefs().edit().putString(MainActivity.LAST_PRODUCT, "A product no longer served").commit();
        newProcess();
        activity = start();
        assertEquals("GOES East ConUS", label(activity, R.id.category_label));
        assertEquals(MainActivity.DEFAULT_PRODUCT_NAME, label(activity, R.id.product_label));
    }
}
