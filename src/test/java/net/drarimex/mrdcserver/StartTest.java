package net.drarimex.mrdcserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import net.drarimex.mrdc.handler.server.ServerHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsFromTheLaunchIntentAndAnswersState() throws Exception {
        Intent intent = new Intent().putExtra("ambiente", "atos").putExtra("isHttps", "false");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        for (int i = 0; i < 100 && !ServerHandler.getInstance().isRunning(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ServerHandler.getInstance().isRunning());
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:9060/v1/state/").openConnection();
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        System.out.println("BODY " + new Scanner(in).useDelimiter("\\A").next());
    }
}
