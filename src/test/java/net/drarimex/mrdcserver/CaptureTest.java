/*
 * Runs a full capture through the app's routes: logon and deposit, the camera flow for both sides,
 * then checks of the stored images and deletion of the cheque by its encrypted id.
 */
package net.drarimex.mrdcserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.database.SdkmrdcDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Test
    public void capturesBothSidesIntoTheDepositThenCancelsTheCheque() throws Exception {
        Client.start(false);
        String token = Client.token("0835", "123456");
        Client.call("GET", "configurations/", token, Map.of());
        // ids[0] is the session and ids[1] is the deposit.
        String[] ids = Client.deposit(token);

        JSONObject check = Client.capture(token, ids[0], ids[1]).getJSONObject("response_data");
        // The CMC-7 must be the one read from the picture the camera returns.
        assertEquals("041083500180000123340000123451", check.getString("cmc7"));
        JSONArray images = check.getJSONArray("images");
        assertEquals(2, images.length());
        byte[] picture = Files.readAllBytes(new File(System.getProperty("mrdc.camera.picture")).toPath());
        for (int i = 0; i < 2; i++) {
            // Each stored side must differ byte for byte from the camera picture, yet decrypt back
            // to it exactly, so images rest encrypted on disk.
            File stored = new File(images.getJSONObject(i).getString("localFilePath"));
            assertFalse("kept encrypted", java.util.Arrays.equals(picture, Files.readAllBytes(stored.toPath())));
            assertArrayEquals(picture, Files.readAllBytes(EncrypterUtil.decryptImage(stored.getPath(), "plain" + i).toPath()));
        }

        // The check id goes encrypted in a header; success is 200, and the database then lists no
        // cheques for the deposit.
        String checkId = EncrypterUtil.encryptData(check.getString("checkId"));
        assertEquals(200, Client.call("DELETE", "session/deposit/check/", token, Map.of("checkId", checkId)).getInt("response_code"));
        assertEquals(0, SdkmrdcDB.getInstance(RuntimeEnvironment.getApplication()).getChecks(ids[1], true).size());
    }
}
