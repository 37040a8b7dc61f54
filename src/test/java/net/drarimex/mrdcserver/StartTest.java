/*
 * Checks the server's start and its access rules. GET state/ answers without a token, and a token
 * from auth opens the protected routes. A forged or empty token gets 401, and an invalid agency or
 * account gets the refusal message in place of a token. An OPTIONS request answers the CORS
 * preflight on port 9060.
 */
package net.drarimex.mrdcserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsFromTheLaunchIntentAndAnswersState() throws Exception {
        Client.start(false);
        // A null token is passed: state/ needs none.
        assertEquals(200, Client.call("GET", "state/", null, Map.of()).getInt("response_code"));
        // the launch was taken: a later resume is no client launch
        assertFalse(MainActivity.getInstance().getIntent().hasExtra("ambiente"));
    }

    @Test
    public void tokenFromAuthOpensTheProtectedRoutesAndOthersAreRefused() throws Exception {
        Client.start(false);
        String token = Client.token("0835", "123456");
        // This message shows that the call got past the token check and that no session exists
        // yet.
        assertEquals("Nenhuma sessão encontrada.", Client.call("GET", "sessions/", token, Map.of()).getString("response_message"));

        // A token signed with a key other than the app's, carrying an agencia claim, must be
        // refused like an empty one.
        String forged = Jwts.builder().claim("agencia", "x").signWith(SignatureAlgorithm.HS512, "Zm9yZ2Vk").compact();
        assertEquals(401, Client.call("GET", "sessions/", forged, Map.of()).getInt("response_code"));
        assertEquals(401, Client.call("GET", "sessions/", "", Map.of()).getInt("response_code"));
    }

    @Test
    public void invalidAgencyOrAccountIsRefusedAtAuth() throws Exception {
        Client.start(false);
        // An agency with a letter and a blank account both get the refusal text back from
        // Client.token instead of a token.
        assertEquals("Acesso não autorizado.", Client.token("08A5", "123456"));
        assertEquals("Acesso não autorizado.", Client.token("0835", " "));
    }

    @Test
    public void optionsAnswersTheCorsPreflightOfARoute() throws Exception {
        Client.start(false);
        // The OPTIONS request is sent with no token and no other headers.
        HttpURLConnection preflight = (HttpURLConnection) new URL("http://localhost:9060/v1/deposit/").openConnection();
        preflight.setRequestMethod("OPTIONS");
        assertEquals(200, preflight.getResponseCode());
        assertEquals("*", preflight.getHeaderField("Access-Control-Allow-Origin"));
        // The allowed methods must include DELETE, which the deposit route uses for cancelling.
        assertTrue(preflight.getHeaderField("Access-Control-Allow-Methods").contains("DELETE"));
    }
}
