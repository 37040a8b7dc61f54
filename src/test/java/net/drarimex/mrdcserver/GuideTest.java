package net.drarimex.mrdcserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import camerastub.CameraStandIn;

import launcher.Launcher;

import net.drarimex.mrdc.camera.java.CameraActivity;

import net.drarimex.mrdc.camera.java.CaptureStatus;
import net.drarimex.mrdc.camera.java.PermissionActivity;
import net.drarimex.mrdc.camera.java.TestCapture;
import net.drarimex.mrdc.handler.server.ServerHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private static void awaitLookUp(CheckResultActivity result) throws Exception {
        Client.waitFor(() -> ReflectionHelpers.<Boolean>getField(result, "cafLoaded"));
    }

    @Test
    public void theGuidesTestCaptureReachesTheResultWithTheBankOfTheCheque() throws Exception {
        Client.startBackend();
        Launcher.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Client.waitFor(() -> Launcher.top() instanceof GuideActivity);
        Launcher.top().findViewById(R.id.btnValidate).performClick();

        Client.confirmBothSides();
        Client.waitFor(() -> Launcher.top() instanceof CheckResultActivity);
        CheckResultActivity result = (CheckResultActivity) Launcher.top();
        awaitLookUp(result);
        assertEquals("Banco do Estado do Rio Grande do Sul S.A.", ReflectionHelpers.getField(result, "bankName"));
        assertEquals("Moinhos de Vento - Porto Alegre", ReflectionHelpers.getField(result, "agencyName"));
    }

    @Test
    public void grantingThePermissionsGoesOnWithTheTestCapture() throws Exception {
        ServerHandler.getInstance().startTestCapture(RuntimeEnvironment.getApplication());
        Client.waitFor(() -> Launcher.top() instanceof PermissionActivity);

        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        CameraStandIn.install();
        ((PermissionActivity) Launcher.top()).onRequestPermissionsResult(1, asked, new int[] {0, 0, 0});
        Client.waitFor(() -> Launcher.top() instanceof CameraActivity);
        assertTrue(Launcher.top() instanceof CameraActivity);
    }

    @Test
    public void aBankTheBackendDoesNotKnowIsFoundInThePackagedDatabase() throws Exception {
        Client.startBackend();
        ServerHandler.getInstance().setCaptureStatus(CaptureStatus.RESULT_OK);
        TestCapture.getInstance().setCapturedCmc7("033123430180000777550000111117");
        CheckResultActivity result = Robolectric.buildActivity(CheckResultActivity.class).setup().get();
        awaitLookUp(result);
        assertEquals("Banco Santander (Brasil) S.A.", ReflectionHelpers.getField(result, "bankName"));
        assertEquals("Agência Praça da Matriz", ReflectionHelpers.getField(result, "agencyName"));
    }
}
