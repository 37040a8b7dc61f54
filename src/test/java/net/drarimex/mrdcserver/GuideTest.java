/*
 * Checks the screen that shows a captured cheque's bank and agency. One test runs the app from
 * MainActivity through GuideActivity's validate button and the camera permission request, then
 * confirms both sides and reads the names on CheckResultActivity. The other builds
 * CheckResultActivity directly after setting the capture status and the captured CMC-7 line by
 * hand. It checks a line whose names are found and one whose bank is found nowhere.
 */
package net.drarimex.mrdcserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import launcher.Launcher;

import net.drarimex.mrdc.camera.java.CaptureStatus;
import net.drarimex.mrdc.camera.java.TestCapture;
import net.drarimex.mrdc.handler.server.ServerHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /** What the result screen shows in that view, once its lookup has ended. */
    private static String shown(CheckResultActivity result, int view) throws Exception {
        // tvBank is the view that marks the end of the lookup: the waiting is done on it even when
        // another view is read.
        Client.waitFor(() -> ((TextView) result.findViewById(R.id.tvBank)).length() > 0);
        return ((TextView) result.findViewById(view)).getText().toString();
    }

    @Test
    public void theGuidesTestCaptureWithTheCameraNotYetAllowedGoesThroughThePermissionScreenToTheResultWithTheBankOfTheCheque() throws Exception {
        // Only the backend is started here, not Client.start; the activities are launched by the
        // test itself.
        Client.startBackend();
        // storage allowed before, so the guide asks nothing; the camera is asked for at "Validar"
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Launcher.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Client.waitFor(() -> Launcher.top() instanceof GuideActivity);
        Launcher.top().findViewById(R.id.btnValidate).performClick();

        Client.confirmBothSides();
        Client.waitFor(() -> Launcher.top() instanceof CheckResultActivity);
        CheckResultActivity result = (CheckResultActivity) Launcher.top();
        // These two names are the rows of IcBackend's tables for bank 041 and agency 0835.
        assertEquals("Banco do Estado do Rio Grande do Sul S.A.", shown(result, R.id.tvBank));
        assertEquals("Moinhos de Vento - Porto Alegre", shown(result, R.id.tvAgency));
    }

    @Test
    public void aBankTheBackendDoesNotKnowIsFoundInThePackagedDatabaseAndOneNeitherKnowsIsShownAsNotFound() throws Exception {
        Client.startBackend();
        // With no camera run, the status and the CMC-7 line are set directly before the activity
        // is built, and the activity reads them.
        ServerHandler.getInstance().setCaptureStatus(CaptureStatus.RESULT_OK);
        TestCapture.getInstance().setCapturedCmc7("033123430180000777550000111117");
        CheckResultActivity result = Robolectric.buildActivity(CheckResultActivity.class).setup().get();
        // Per the test's name, the backend has no answer for this line, so these names come from
        // the database packaged with the app.
        assertEquals("Banco Santander (Brasil) S.A.", shown(result, R.id.tvBank));
        assertEquals("Agência Praça da Matriz", shown(result, R.id.tvAgency));

        TestCapture.getInstance().setCapturedCmc7("999999930180000777550000111117");
        CheckResultActivity unknown = Robolectric.buildActivity(CheckResultActivity.class).setup().get();
        // A line that neither source knows shows the app's txtCafFail text in the bank view.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txtCafFail), shown(unknown, R.id.tvBank));
    }
}
