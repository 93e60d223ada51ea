/*
 * Starts the replacement imagery server and launches MainActivity against it. The server takes the
 * port from the goes.server property and serves the file named by goes.catalogue. The test prints
 * the labels and times and renders the window's decor view into an ARGB_8888 bitmap saved as a
 * PNG. The server is stopped in finally, so it stops even when a step throws.
 */
package edu.valdezo.ssec.goes;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import imageryserver.ImageryServer;

import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine: the replacement imagery server on 127.0.0.1 (the goes.server
 * setting), then MainActivity under Robolectric. Prints what the map screen shows and draws it to
 * target/start.png. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Only the port of the URI is used. A URI without a port gives -1, and an unset
        // goes.server makes URI.create throw NullPointerException.
        int port = URI.create(System.getProperty("goes.server")).getPort();
        ImageryServer server = new ImageryServer(Paths.get(System.getProperty("goes.catalogue")), port);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs what setup posted to the main looper, such as the map callback, so the labels
            // read below are filled in.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Category: " + AppFixture.label(activity, R.id.category_label));
            System.out.println("Product:  " + AppFixture.label(activity, R.id.product_label));
            for (String time : AppFixture.spinnerTimes(activity)) {
                System.out.println("Time:     " + time);
            }

            View root = activity.getWindow().getDecorView();
            // The qualifiers give a 400 by 700 dp screen, 800 by 1400 pixels at xhdpi's factor of
            // 2. A view not laid out has width 0, and createBitmap throws on a zero size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }
}
