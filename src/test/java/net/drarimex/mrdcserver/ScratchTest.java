package net.drarimex.mrdcserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import camerastub.CameraStandIn;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import launcher.Launcher;

import net.drarimex.mrdc.camera.java.CameraActivity;
import net.drarimex.mrdc.camera.java.ConfirmActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {

    @Test
    public void flow() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Client.start(false);
        String token = Client.token("0835", "123456");
        Client.call("GET", "configurations/", token, Map.of());
        JSONObject logon = Client.call("POST", "session/logon/", token, Map.of(), new JSONObject().put("configurationName", "Robolectric"));
        String sessionId = logon.getJSONObject("response_data").getString("sessionId");
        JSONObject dep = Client.call("POST", "session/deposit/", token, Map.of(), new JSONObject().put("sessionId", sessionId));
        String depositId = dep.getJSONObject("response_data").getString("depositId");
        CompletableFuture<JSONObject> capture = CompletableFuture.supplyAsync(() -> {
            try {
                return Client.call("POST", "session/deposit/check/", token, Map.of(), new JSONObject().put("sessionId", sessionId),
                        new JSONObject().put("depositId", depositId), new JSONObject().put("returnType", "base64"));
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        Client.waitFor(() -> Launcher.top() instanceof CameraActivity);
        System.out.println("TOP " + Launcher.top());
        clickOk();
        CameraStandIn.showPicture();
        Client.waitFor(() -> Launcher.top() instanceof ConfirmActivity);
        System.out.println("TOP " + Launcher.top());
        Launcher.top().findViewById(net.drarimex.mrdc.R.id.btnUsar).performClick();
        Client.waitFor(() -> Launcher.top() instanceof CameraActivity);
        clickOk();
        CameraStandIn.showPicture();
        Client.waitFor(() -> Launcher.top() instanceof ConfirmActivity);
        System.out.println("TOP " + Launcher.top());
        Launcher.top().findViewById(net.drarimex.mrdc.R.id.btnUsar).performClick();
        Client.waitFor(() -> Launcher.top() instanceof CameraActivity);
        clickOk();
        Client.waitFor(() -> capture.isDone());
        System.out.println("CAPTURE " + capture.get(5, java.util.concurrent.TimeUnit.SECONDS));
    }

    static void clickOk() throws Exception {
        Client.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DIALOG " + shadowOf(d).getTitle());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.pump();
    }
}
