/*
 * Calls the swagger DefaultApi that the app builds through ControllersUtil directly against the
 * backend Client starts, without the app's server: one test does a deposit round trip and one
 * makes a refused call.
 */
package net.drarimex.mrdcserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.swagger.client.ApiException;
import io.swagger.client.api.DefaultApi;
import io.swagger.client.model.Check;
import io.swagger.client.model.Deposit;

import java.util.Collections;

import net.drarimex.mrdc.controller.ControllersUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's backend client against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendClientTest {
    private final String base = Client.SERVER_EXT + "/v2";
    private DefaultApi api;

    @Before
    public void connect() throws Exception {
        // The backend is started only if it is not running yet, so each test reuses it.
        Client.startBackend();
        api = ControllersUtil.newDefaultApi(base);
    }

    @Test
    public void aDepositSentIsReadBack() throws Exception {
        // A fresh token from the backend; the deposit carries one captured cheque for account
        // 0835123456.
        String token = ControllersUtil.getToken(base);
        Deposit deposit = new Deposit().accountId("0835123456").amount("10.00").barcode("123")
                .checks(Collections.singletonList(new Check().cmc7("041083500180000123340000123451").state(Check.StateEnum.CAPTURED)));
        Deposit sent = api.depositarCheques(deposit, token);

        // Read back by account and by the id the backend assigned; the state must have become
        // TRANSMITED, and the cheque must keep its CMC-7 and id.
        Deposit read = api.buscarDeposito("0835123456", sent.getDepositId(), token);
        assertEquals(Deposit.StateEnum.TRANSMITED, read.getState());
        assertEquals("041083500180000123340000123451", read.getChecks().get(0).getCmc7());
        assertEquals(sent.getChecks().get(0).getCheckId(), read.getChecks().get(0).getCheckId());
    }

    @Test
    public void aRefusedCallGivesItsCodeAndBody() {
        try {
            // A bearer token the backend never issued; reaching fail means the call was accepted.
            api.buscarDeposito("0835123456", "D1", "Bearer forged");
            fail();
        } catch (ApiException e) {
            // The ApiException carries the HTTP status and the raw body, which must mention the
            // token.
            assertEquals(401, e.getCode());
            assertTrue(e.getResponseBody().contains("token"));
        }
    }
}
