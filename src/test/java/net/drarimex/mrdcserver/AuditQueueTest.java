package net.drarimex.mrdcserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.drarimex.mrdc.controller.CppAuditController;
import net.drarimex.mrdc.handler.database.TinyDB;
import net.drarimex.mrdc.handler.server.ServerHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The audit queue while the IC cannot be reached: kept through TinyDB, the native queue's entries in it. */
@RunWith(RobolectricTestRunner.class)
public class AuditQueueTest {

    @Test
    public void theQueueIsKeptWithTheNativeEntriesWhenAuditingEnds() throws Exception {
        ServerHandler.getInstance().setForceAuditLog(true);
        ServerHandler.getInstance().setAuditContext(RuntimeEnvironment.getApplication());
        ServerHandler.Log_i("AuditQueueTest", "kept for the next start");
        Thread.sleep(1500);
        ServerHandler.getInstance().stopAuditProcess();

        List<String> kept = new ArrayList<>();
        for (Object entry : new TinyDB(RuntimeEnvironment.getApplication()).getListObject("auditControllerQueue", Map.class)) {
            kept.add((String) ((Map<?, ?>) entry).get("msg"));
        }
        assertTrue(kept.contains("kept for the next start"));
        assertTrue(kept.contains("Native log queue created"));
    }

    @Test
    public void theNativeQueueHandsOutItsEntryOnceThenIsEmpty() {
        CppAuditController queue = new CppAuditController();
        queue.createCppObject();
        assertNotEquals(0, queue.objPtr);
        assertFalse(queue.isCppQueueEmpty());
        assertArrayEquals(new Object[] {"INFO", "LogWrapper", "Native log queue created", "none"}, queue.getCppQueueFirst());
        assertTrue(queue.isCppQueueEmpty());
        queue.deleteCppObject();
        assertTrue(queue.objPtr == 0 && queue.isCppQueueEmpty());
    }
}
