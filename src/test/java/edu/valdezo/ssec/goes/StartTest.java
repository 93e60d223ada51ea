/*
 * Robolectric tests of the map screen's start and of the tasks that fetch times and the catalogue
 * from the test imagery server. They check the default category, product and six local times, and
 * the no-network alert when the server is down or a product has no times. They also check the
 * 15-minute time check, and how RetrieveTimesTask and RetrieveProductsTask treat a full list, a
 * cut-short HTTP answer and an answer that is no JSON. Tests that stop the server or edit the
 * catalogue file put both back in finally.
 */
package edu.valdezo.ssec.goes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Spinner;

import edu.valdezo.ssec.librealearth.Constants;
import edu.valdezo.ssec.librealearth.RetrieveProductsTask;

import imageryserver.ImageryServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

public class StartTest extends AppFixture {

    @Test
    public void startShowsTheDefaultProductWithItsSixNewestTimesInLocalTime() {
        MainActivity activity = start();

        assertEquals("GOES East ConUS", label(activity, R.id.category_label));
        assertEquals(MainActivity.DEFAULT_PRODUCT_NAME, label(activity, R.id.product_label));
        // Server stamps such as 20261215.120100 are shown six hours earlier in CST, so 12:01
        // becomes 6:01 AM; these are the six newest, five minutes apart.
        assertEquals(Arrays.asList("Dec 15, 2026 6:01:00 AM CST", "Dec 15, 2026 5:56:00 AM CST",
                "Dec 15, 2026 5:51:00 AM CST", "Dec 15, 2026 5:46:00 AM CST", "Dec 15, 2026 5:41:00 AM CST",
                "Dec 15, 2026 5:36:00 AM CST"), spinnerTimes(activity));
        // The map holds as many tile overlays as there are times, six.
        assertEquals(6, map(activity).getTileOverlays().size());
        assertTrue(MainActivity.allProducts.stream().anyMatch(c -> c.getName().equals(MainActivity.FAVORITES_CATEGORY)));
    }

    @Test
    public void startWithoutTheServerOrWithoutTimesShowsTheNoNetworkAlert() throws Exception {
        // The server is stopped before launch so the fetch at start fails; finally starts a new
        // one on the same port and catalogue for the second case and later tests.
        server.stop();
        try {
            ActivityController<MainActivity> controller = launch();

            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(alert.isShowing());
            assertEquals(controller.get().getString(R.string.no_net_title), shadowOf(alert).getTitle());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Drives the rest of the lifecycle so this activity is torn down before the second
            // case starts.
            controller.pause().stop().saveInstanceState(new Bundle()).destroy();
        } finally {
            server = new ImageryServer(catalogue, PORT);
        }

        // Second case: the server is up, but the Intent asks for a product "gone", for which no
        // times are expected, and the same alert must show.
        Robolectric.buildActivity(MainActivity.class, showing("gone", "A product no longer served", "GOES East ConUS")).setup();
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_net_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void theCheckEveryFifteenMinutesPutsANewTimeFirst() throws Exception {
        // An interval setting of 1 is expected to give the 15-minute check asserted in the
        // schedule override below.
        prefs().edit().putInt("time_interval_key", 1).commit();
        // Only create() runs first, so timer can be replaced before the later lifecycle steps
        // schedule the check. The override fails unless the period is 15 × 60 × 1000 = 900000 ms,
        // and it records the task without running it, so the test decides when the check happens.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        List<TimerTask> checks = new ArrayList<>();
        activity.timer = new Timer() {
            @Override
            public void schedule(TimerTask task, long delay, long period) {
                assertEquals(15 * 60 * 1000, period);
                checks.add(task);
            }
        };
        controller.start().postCreate(null).resume().visible();
        idle();

        String original = Files.readString(catalogue);
        // Adds 12:06 after 12:01 in the catalogue file, a time newer than any listed, so the next
        // check should put 6:06 AM CST first.
        Files.writeString(catalogue, original.replace("\"20261215.120100\"", "\"20261215.120100\", \"20261215.120600\""));
        try {
            // Runs the check on its own thread, as a Timer thread would, and join() waits for it.
            // idleUntil then runs the main looper until the first spinner time shows 6:06.
            Thread check = new Thread(checks.get(0));
            check.start();
            check.join();
            idleUntil(() -> spinnerTimes(activity).get(0).contains("6:06"));

            assertEquals("Dec 15, 2026 6:06:00 AM CST", spinnerTimes(activity).get(0));
            assertEquals("Dec 15, 2026 5:56:00 AM CST", spinnerTimes(activity).get(1));
            ((Spinner) activity.findViewById(R.id.timechooser)).setSelection(1);
            idle();
            assertEquals(Arrays.asList(4), visible(map(activity)));
        } finally {
            // Puts the file back even when an assertion fails, so other tests see the catalogue
            // unchanged.
            Files.writeString(catalogue, original);
        }
    }

    @Test
    public void timesAreTheNewest24NewestFirstAndAnAnswerCutShortGivesNone() throws Exception {
        MainActivity activity = start();

        // east_conus_ir13 gives 24 times, newest first: 12:01 down to 12:01 − 23 × 5 min = 10:06.
        List<String> times = new RetrieveTimesTask(activity).execute(
                Constants.SERVER + "/api/products?products=east_conus_ir13").get();
        assertEquals(24, times.size());
        assertEquals("20261215.120100", times.get(0));
        assertEquals("20261215.100600", times.get(23));
        // A product with one time gives a one-element list.
        assertEquals(Arrays.asList("20261215.120000"), new RetrieveTimesTask(activity).execute(
                Constants.SERVER + "/api/products?products=global_ir").get());

        // A one-connection socket on any free loopback port answers like a server that promises
        // 100 bytes, sends far fewer and then closes.
        try (ServerSocket cutShort = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = cutShort.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Consumes the request up to the blank line that ends its headers, so the
                    // answer goes out only after the whole request.
                    while (!request.readLine().isEmpty()) {
                    }
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n[{\"times\": [\"2026".getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
            // A body cut short gives null, not an empty or partial list.
            assertNull(new RetrieveTimesTask(activity).execute("http://127.0.0.1:" + cutShort.getLocalPort()).get());
        }
    }

    @Test
    public void aCatalogueAnswerThatIsNoJsonGivesNoCatalogue() throws Exception {
        // The legend endpoint for an unknown product gives an answer that is no JSON, and
        // RetrieveProductsTask must give null for it.
        assertNull(new RetrieveProductsTask().execute(Constants.SERVER + "/api/legend?products=none").get());
    }
}
