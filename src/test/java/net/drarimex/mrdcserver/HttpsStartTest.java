/*
 * Starts the server in HTTPS mode and reads its state over TLS. A PKCS12 keystore from the app's
 * raw resource "local" is opened with its password and becomes the only trust source for every
 * HttpsURLConnection that is opened later in this JVM. Client.start(true) is then expected to set
 * ConfigUtil.isHttps, and GET state/ needs no token and must answer 200.
 */
package net.drarimex.mrdcserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import net.drarimex.mrdc.R;
import net.drarimex.mrdc.handler.ConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTPS start, in a process of its own: the server listens once per process. */
@RunWith(RobolectricTestRunner.class)
public class HttpsStartTest {

    @Test
    public void startsOverHttpsAndAnswersOverTls() throws Exception {
        KeyStore local = KeyStore.getInstance("PKCS12");
        local.load(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.local), "mrdcsdk".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(local);
        SSLContext tls = SSLContext.getInstance("TLS");
        // No key managers and the default random source are passed; only the trust managers built
        // from the keystore are set.
        tls.init(null, trust.getTrustManagers(), null);
        // Set before Client.start so that every later HTTPS connection validates the server
        // against the keystore's certificates instead of the platform defaults.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        Client.start(true);
        assertTrue(ConfigUtil.isHttps);
        assertEquals(200, Client.call("GET", "state/", null, Map.of()).getInt("response_code"));
    }
}
