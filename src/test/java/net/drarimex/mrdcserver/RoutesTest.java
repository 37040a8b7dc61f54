/*
 * Exercises the routes that need no camera, each test with a fresh start and a token from agency
 * 0835 and account 123456. Configuration changes are checked both in the reply and in SdkmrdcDB,
 * the session tests go through logon, list and logoff, and the proxy test has the app call one of
 * its own protected routes.
 */
package net.drarimex.mrdcserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.swagger.client.model.SDKConfiguration;

import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.drarimex.mrdc.handler.database.SdkmrdcDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The routes that need no camera: configurations, sessions, a new deposit and the proxy. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    /**
     * Token issued in startAndGetAToken and used by every call in the tests.
     */
    private String token;

    @Before
    public void startAndGetAToken() throws Exception {
        Client.start(false);
        token = Client.token("0835", "123456");
    }

    @Test
    public void fetchesTheConfigurationKeepsItAndChangesIt() throws Exception {
        JSONObject fetched = Client.call("GET", "configurations/", token, Map.of()).getJSONObject("response_data");
        // The fetched configuration defaults to the automatic capture mode.
        assertEquals("automatic", fetched.getString("captureMode"));
        // Fetching the configurations leaves one named "Robolectric" on the backend.
        assertEquals("Robolectric", Client.backend.configuration("Robolectric").get("configurationName").getAsString());

        JSONObject changed = Client.call("PUT", "configurations/", token, Map.of(),
                new JSONObject().put("configuration", fetched.put("captureMode", "manual").put("maximumChecks", 3)));
        // Both the app's own code and the backend's HTTP code are checked.
        assertEquals(200, changed.getInt("response_code"));
        assertEquals(200, changed.getInt("http_code"));
        // The change must also be kept in the local database under the configuration's name.
        SDKConfiguration kept = SdkmrdcDB.getInstance(RuntimeEnvironment.getApplication()).getConfiguration("Robolectric");
        assertEquals(SDKConfiguration.CaptureModeEnum.MANUAL, kept.getCaptureMode());
        assertEquals(3, kept.getMaximumChecks().intValue());

        // a change that names no capture mode keeps the automatic one
        JSONObject withoutMode = Client.call("PUT", "configurations/", token, Map.of(),
                new JSONObject().put("configuration", new JSONObject().put("maximumChecks", 2)));
        assertEquals(200, withoutMode.getInt("http_code"));
        assertEquals(SDKConfiguration.CaptureModeEnum.AUTOMATIC,
                SdkmrdcDB.getInstance(RuntimeEnvironment.getApplication()).getConfiguration("Robolectric").getCaptureMode());
    }

    @Test
    public void logsOnListsAndLogsOff() throws Exception {
        Client.call("GET", "configurations/", token, Map.of());
        // Logging on takes the configuration name from the query and answers 201 with the new
        // session's id.
        JSONObject logon = Client.call("POST", "session/logon/", token, Map.of("configurationName", "Robolectric"));
        assertEquals(201, logon.getInt("response_code"));
        String sessionId = logon.getJSONObject("response_data").getString("sessionId");

        JSONArray sessions = Client.call("GET", "sessions/", token, Map.of()).getJSONArray("response_data_array");
        // The new session is expected last in the list.
        assertEquals(sessionId, sessions.getJSONObject(sessions.length() - 1).getString("sessionId"));

        JSONObject logoff = Client.call("POST", "session/logoff/", token, Map.of("sessionId", sessionId));
        assertEquals(200, logoff.getInt("response_code"));
        // After logoff, starting a deposit in that session is refused with 403.
        assertEquals(403, Client.call("POST", "session/deposit/", token, Map.of(), new JSONObject().put("sessionId", sessionId)).getInt("response_code"));
    }

    @Test
    public void logOnWithoutAConfigurationNameIsRefused() throws Exception {
        // Without configurationName the logon is refused with 400.
        JSONObject logon = Client.call("POST", "session/logon/", token, Map.of());
        assertEquals(400, logon.getInt("response_code"));
    }

    @Test
    public void startsADepositInTheSession() throws Exception {
        Client.call("GET", "configurations/", token, Map.of());
        // A non-empty id shows that the deposit was created in the session.
        String depositId = Client.deposit(token)[1];
        assertTrue(depositId.length() > 0);
    }

    @Test
    public void proxiesARequestToTheUrlItNames() throws Exception {
        // a protected route of the app's own, which takes the proxy's call for a device's
        String request = new JSONObject().put("url", "http://localhost:9060/v1/configurations/").put("method", "GET")
                .put("security_parameters", new JSONObject().put("authorization", token))
                .put("header_parameters", new JSONArray().put(new JSONObject().put("server-ext", Client.SERVER_EXT))).toString();
        // The proxy request runs off the test thread, and the test polls its Future. The
        // one-second limit on get only bounds the read once waitFor has seen the call done.
        Future<JSONObject> proxied = Client.inBackground(() -> Client.send("POST", "", null, Map.of(), request));
        Client.waitFor(proxied::isDone);
        assertEquals(200, proxied.get(1, TimeUnit.SECONDS).getInt("response_code"));
    }
}
