/*
 * Checks that, once the configuration the app fetches has auditLog on, warnings logged through
 * ServerHandler reach the backend with the device id, level, tag and message, and with mobile
 * timestamps in UTC.
 */
package net.drarimex.mrdcserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.swagger.client.model.SDKConfiguration;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

import net.drarimex.mrdc.controller.ControllersUtil;
import net.drarimex.mrdc.handler.server.ServerHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuditTest {

    @Test
    public void withAuditOnInTheConfigurationLoggedMessagesReachTheBackend() throws Exception {
        Client.start(false);
        String token = Client.token("0835", "123456");
        // The app's current configuration is fetched, turned back into an SDKConfiguration,
        // flagged auditLog true and stored directly on the backend through its v2 API.
        String fetched = Client.call("GET", "configurations/", token, Map.of()).getJSONObject("response_data").toString();
        String base = Client.SERVER_EXT + "/v2";
        ControllersUtil.newDefaultApi(base).addConfiguration(new Gson().fromJson(fetched, SDKConfiguration.class).auditLog(true),
                ControllersUtil.getToken(base));
        // Fetched again, so the app takes up the configuration with auditing on.
        Client.call("GET", "configurations/", token, Map.of());
        // a device in Brazil stamps its messages in UTC all the same
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        for (int i = 0; i < 10; i++) {
            ServerHandler.Log_w("AuditTest", "audited message " + i);
        }

        // Waits, for at most ten seconds, until the tenth and last message appears.
        Client.waitFor(() -> Client.backend.audits.toString().contains("audited message 9"));
        // deviceId is checked on the first audit; the level, tag and text of message 0 are checked
        // as serialized, in that field order.
        JsonObject audit = Client.backend.audits.get(0);
        assertEquals("Robolectric", audit.get("deviceId").getAsString());
        assertTrue(Client.backend.audits.toString().contains("\"logLevel\":\"WARNING\",\"tag\":\"AuditTest\",\"message\":\"audited message 0\""));
        // Copied before iterating, since the backend may still add audits; each stamp must lie
        // within five minutes of now, so a stamp written in Sao Paulo local time but labelled UTC
        // would be three hours off and fail.
        for (JsonObject sent : new ArrayList<>(Client.backend.audits)) {
            for (JsonElement message : sent.getAsJsonArray("messages")) {
                Instant stamp = Instant.parse(message.getAsJsonObject().get("timestampMobile").getAsString());
                assertTrue(stamp + " is not now", Duration.between(stamp, Instant.now()).abs().toMinutes() < 5);
            }
        }
    }
}
