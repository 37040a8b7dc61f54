/*
 * Checks that an exception handed to ACRA's error reporter brings up ACRA's CrashReportDialog, and
 * that pressing the dialog's positive button posts a report to a CollectorStandIn. The collector
 * listens on the port of the mrdc.acra.formUri property, and the report's text must name the
 * exception and its message.
 */
package net.drarimex.mrdcserver;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import collectorstub.CollectorStandIn;

import java.net.URI;

import launcher.Launcher;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void aCrashIsReportedToTheCollectorOnceTheUserAgrees() throws Exception {
        // The collector is created and listening before the exception is handled, so a report
        // posted after the click has a server to reach.
        CollectorStandIn collector = new CollectorStandIn(URI.create(System.getProperty("mrdc.acra.formUri")).getPort());
        // what the uncaught-exception handler does, less ending the process
        ACRA.getErrorReporter().handleException(new IllegalStateException("crash under test"), false);

        // Waits for both conditions because the click below needs the alert dialog itself, not
        // only the activity on top.
        Client.waitFor(() -> Launcher.top() instanceof CrashReportDialog && ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Client.waitFor(() -> !collector.reports.isEmpty());
        // The report's form body is URL-decoded by the collector, so the exception line can be
        // matched as plain text.
        assertTrue(collector.reports.get(0).contains("java.lang.IllegalStateException: crash under test"));
    }
}
