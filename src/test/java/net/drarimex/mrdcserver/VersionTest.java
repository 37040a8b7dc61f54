/*
 * Replaces Client.backend with an IcBackend that reports version 3.9.0 on the port of the
 * mrdc.ic.basepath property, then checks that the start still ends with GET state/ answering 200.
 */
package net.drarimex.mrdcserver;

import static org.junit.Assert.assertEquals;

import icstub.IcBackend;

import java.net.URI;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Test
    public void anOlderVersionOnlineAsksForNoUpdate() throws Exception {
        // installed 3.21.3: online 3.9 is older, its minor read in hundredths
        Client.backend = new IcBackend(URI.create(System.getProperty("mrdc.ic.basepath")).getPort(), "3.9.0");
        // The backend is swapped before Client.start, so the start talks to the backend that
        // reports the older version.
        Client.start(false);
        assertEquals(200, Client.call("GET", "state/", null, Map.of()).getInt("response_code"));
    }
}
