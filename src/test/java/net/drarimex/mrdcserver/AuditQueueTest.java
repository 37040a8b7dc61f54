/*
 * Checks that a message logged while auditing is forced on is still in the persisted audit queue
 * after the audit process stops.
 */
package net.drarimex.mrdcserver;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.drarimex.mrdc.handler.database.TinyDB;
import net.drarimex.mrdc.handler.server.ServerHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The audit queue while the IC cannot be reached: kept through TinyDB. */
@RunWith(RobolectricTestRunner.class)
public class AuditQueueTest {

    @Test
    public void theQueueIsKeptWhenAuditingEnds() throws Exception {
        // Forces auditing on without a configuration that enables it, and gives the audit process
        // the application context.
        ServerHandler.getInstance().setForceAuditLog(true);
        ServerHandler.getInstance().setAuditContext(RuntimeEnvironment.getApplication());
        ServerHandler.Log_i("AuditQueueTest", "kept for the next start");
        // Gives the audit process 1.5 seconds to act on the message before it is stopped.
        Thread.sleep(1500);
        ServerHandler.getInstance().stopAuditProcess();

        List<String> kept = new ArrayList<>();
        // Entries are read back as Maps, because the test needs only the msg field of each queued
        // item.
        for (Object entry : new TinyDB(RuntimeEnvironment.getApplication()).getListObject("auditControllerQueue", Map.class)) {
            kept.add((String) ((Map<?, ?>) entry).get("msg"));
        }
        assertTrue(kept.contains("kept for the next start"));
    }
}
