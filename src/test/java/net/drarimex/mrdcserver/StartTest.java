package net.drarimex.mrdcserver;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsFromTheLaunchIntentAndAnswersState() throws Exception {
        Client.start(false);
        JSONObject state = Client.call("GET", "state/", null, Map.of());
        assertEquals(200, state.getInt("response_code"));
        String token = Client.token("0835", "123456");
        System.out.println("TOKEN " + token);
        JSONObject sessions = Client.call("GET", "sessions/", token, Map.of());
        System.out.println("SESSIONS " + sessions);
    }
}
