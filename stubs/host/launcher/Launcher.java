/*
 * The start. It plays the client app's part and no more, under Robolectric as the Android host:
 * it starts the backend stand-in at mrdc.ic.basepath, registers the camera stand-in as the device's
 * camera, grants the permissions a user grants, launches MainActivity with the extras ambiente
 * and isHttps (system properties mrdc.ambiente and mrdc.isHttps), and keeps the main looper
 * running, so that the activities the server starts come up, until it is stopped.
 *
 * Start: mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false   (see README.md)
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import camerastub.CameraStandIn;

import icstub.IcBackend;

import java.net.URI;

import net.drarimex.mrdcserver.BuildConfig;
import net.drarimex.mrdcserver.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void serve() throws Exception {
        new IcBackend(URI.create(System.getProperty("mrdc.ic.basepath")).getPort(), BuildConfig.VERSION_NAME);
        launch(System.getProperty("mrdc.ambiente", "atos"), System.getProperty("mrdc.isHttps", "false"));
        System.out.println("Serving on localhost:9060; stop with Ctrl-C");
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Launches MainActivity as a client app does. */
    public static void launch(String ambiente, String isHttps) {
        Application app = RuntimeEnvironment.getApplication();
        CameraStandIn.install();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, MainActivity.class).putExtra("ambiente", ambiente).putExtra("isHttps", isHttps);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
