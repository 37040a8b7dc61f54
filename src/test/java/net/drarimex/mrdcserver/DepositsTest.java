/*
 * Sends a deposit that holds one stored cheque, follows its sending state to the end, and checks
 * the result against the IcBackend that Client.backend holds. Each test first gets a token,
 * fetches the configurations, starts a deposit and stores a cheque in it (see depositWithACheque).
 * The tests share the token, the deposit id and the cheque's folder through fields. The tests
 * cover a plain send, a send whose image parts are refused and then resent, listing and reading a
 * sent deposit, and cancelling an unsent one.
 */
package net.drarimex.mrdcserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.server.ServerHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DepositsTest {
    /**
     * Token that Client.token returned, passed on every call.
     */
    private String token;
    /**
     * Second element of the array that Client.deposit returns.
     */
    private String depositId;
    /**
     * Folder that Client.storedCheck returned; the first test counts its files once the upload
     * ends.
     */
    private File chequeFolder;

    @Before
    public void depositWithACheque() throws Exception {
        Client.start(false);
        // Token issued for agency 0835 and account 123456, the same pair the other tests in this
        // package use.
        token = Client.token("0835", "123456");
        // The configurations are fetched before Client.deposit, the order that every deposit in
        // these tests follows.
        Client.call("GET", "configurations/", token, Map.of());
        depositId = Client.deposit(token)[1];
        chequeFolder = Client.storedCheck(depositId);
    }

    private JSONObject send() throws Exception {
        // The barcode is "8340001" followed by the deposit id, so a deposit id "X" gives
        // "8340001X".
        return Client.call("POST", "deposit/", token, Map.of(), new JSONObject().put("deposit",
                new JSONObject().put("depositId", depositId).put("amount", "150.00").put("barcode", "8340001" + depositId)));
    }

    /** Follows GET /v1/deposit/state/ until the sending ends; returns the last state. */
    private JSONObject followToTheEnd() throws Exception {
        // Polls at most 50 times, 100 ms apart, which is about five seconds. If the percentage
        // never reaches 100, the last state read is still returned, so the caller's assertion on
        // it fails instead of this loop hanging. The loop always runs once, so state is never null
        // at the return.
        JSONObject state = null;
        for (int i = 0; i < 50; i++) {
            // The deposit id travels encrypted by EncrypterUtil in the query.
            state = Client.call("GET", "deposit/state/", token, Map.of("depositId", EncrypterUtil.encryptData(depositId)));
            if (state.getJSONObject("response_data").getInt("percentage") == 100) {
                break;
            }
            Thread.sleep(100);
        }
        return state.getJSONObject("response_data");
    }

    @Test
    public void sendsTheDepositAndItsImagePartsReachTheBackend() throws Exception {
        JSONObject sent = send();
        // 202 means the deposit was accepted. response_data carries the deposit as the backend
        // returned it, with the backend's ids and part URLs.
        assertEquals(202, sent.getInt("response_code"));
        JSONObject remote = sent.getJSONObject("response_data");

        JSONObject state = followToTheEnd();
        assertEquals("transmited", state.getString("state"));
        assertEquals(remote.getString("depositId"), state.getString("depositId"));
        // only the two encrypted sides stay: no decrypted image or part of it
        Client.waitFor(() -> !ServerHandler.getInstance().isBusy("DepositUploader :: uploadDeposit()"));
        assertEquals(2, chequeFolder.list().length);

        // The same JPEG file that the camera hands over. The first part must equal the first
        // "size" bytes of it; with the backend's PART_SIZE of 4096, a larger picture gives a first
        // part of 4096 bytes.
        byte[] picture = Files.readAllBytes(Paths.get(System.getProperty("mrdc.camera.picture")));
        JSONObject check = remote.getJSONArray("checks").getJSONObject(0);
        JSONArray urls = check.getJSONArray("images").getJSONObject(0).getJSONObject("imageUrls").getJSONArray("urls");
        JSONObject first = urls.getJSONObject(0);
        assertArrayEquals(Arrays.copyOfRange(picture, 0, first.getInt("size")), Client.backend.part(remote.getString("depositId"),
                check.getString("checkId"), first.getString("imageId"), 1));
    }

    @Test
    public void sendsAgainTheImagePartsTheBackendRefused() throws Exception {
        // While parts are refused, the backend answers every image part with 503.
        Client.backend.refuseParts(true);
        send();
        // Gives the upload time to begin while parts are still refused; without the pause, isBusy
        // could already read false before the upload starts.
        Thread.sleep(500);
        Client.waitFor(() -> !ServerHandler.getInstance().isBusy("DepositUploader :: uploadDeposit()"));
        Client.backend.refuseParts(false);
        // With the parts refused, the deposit has not finished sending.
        assertEquals("transmiting", followToTheEnd().getString("state"));

        // Here the id goes encrypted in the query; the later call sends it plain in the JSON body.
        JSONObject resent = Client.call("POST", "deposit/resend/", token, Map.of("depositId", EncrypterUtil.encryptData(depositId)));
        assertEquals(200, resent.getInt("response_code"));
        assertEquals("transmited", followToTheEnd().getString("state"));

        // the same route with the id in the body: the deposit is found, and already sent
        JSONObject again = Client.call("POST", "deposit/resend/", token, Map.of(), new JSONObject().put("depositId", depositId));
        assertEquals(201, again.getInt("response_code"));
    }

    @Test
    public void listsAndReadsTheSentDeposit() throws Exception {
        send();
        followToTheEnd();
        // Exactly one deposit is listed in response_data_array after the send.
        JSONArray deposits = Client.call("GET", "deposits/", token, Map.of()).getJSONArray("response_data_array");
        assertEquals(1, deposits.length());
        JSONObject read = Client.call("GET", "deposit/", token, Map.of("depositId", EncrypterUtil.encryptData(depositId)));
        assertEquals("transmited", read.getJSONObject("response_data").getString("state"));
        // The read deposit holds the single stored cheque.
        assertEquals(1, read.getJSONObject("response_data").getJSONArray("checks").length());
    }

    @Test
    public void cancelsADepositNotSent() throws Exception {
        // Cancelling succeeds only for a deposit not yet sent. After it, both reading the deposit
        // and reading its state give 404.
        JSONObject cancel = Client.call("DELETE", "deposit/", token, Map.of("depositId", EncrypterUtil.encryptData(depositId)));
        assertEquals(200, cancel.getInt("response_code"));
        JSONObject read = Client.call("GET", "deposit/", token, Map.of("depositId", EncrypterUtil.encryptData(depositId)));
        assertEquals(404, read.getInt("response_code"));
        JSONObject state = Client.call("GET", "deposit/state/", token, Map.of("depositId", EncrypterUtil.encryptData(depositId)));
        assertEquals(404, state.getInt("response_code"));
    }
}
