/*
 * Checks that SdkmrdcDB.deleteSessions removes only sessions older than the age it is given. One
 * session is created by starting a deposit and storing a cheque. A purge of one day then removes
 * nothing and the session stays listed; a purge of -1 days removes it, and sessions/ answers 404.
 */
package net.drarimex.mrdcserver;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Map;

import net.drarimex.mrdc.handler.database.SdkmrdcDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionPurgeTest {

    /** Purges as the first purge of the day, which the DB otherwise skips. */
    private static int purge(int days) {
        // Clearing the mRDClastExpurgo preferences before each purge makes it count as the day's
        // first, so the second purge in the same test still runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("mRDClastExpurgo", Context.MODE_PRIVATE).edit().clear().commit();
        return SdkmrdcDB.getInstance(RuntimeEnvironment.getApplication()).deleteSessions(days);
    }

    @Test
    public void thePurgeKeepsSessionsYoungerThanItsAgeAndDeletesOlderOnes() throws Exception {
        Client.start(false);
        String token = Client.token("0835", "123456");
        Client.call("GET", "configurations/", token, Map.of());
        // The session is created as a side effect of the deposit and its stored cheque.
        Client.storedCheck(Client.deposit(token)[1]);

        // A session created moments ago is younger than one day, so none is deleted.
        assertEquals(0, purge(1));
        assertEquals(1, Client.call("GET", "sessions/", token, Map.of()).getJSONArray("response_data_array").length());
        // With an age of -1 days the fresh session falls on the deleted side, and exactly that one
        // session is removed.
        assertEquals(1, purge(-1));
        assertEquals(404, Client.call("GET", "sessions/", token, Map.of()).getInt("response_code"));
    }
}
