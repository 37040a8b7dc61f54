/*
 * Issues an access token for an agency and account pair. A valid pair gets status 200 and a
 * ServerHandler token built from the pair plus the device UUID; an invalid pair gets status 500
 * and a fixed refusal text.
 */
package net.drarimex.mrdc.controller;

import android.content.Context;

import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.server.ServerHandler;
import net.drarimex.mrdc.model.Token;

public class AuthController {

    private static String TAG() {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + AuthController.class.getName();
    }

    public String getToken(final AsyncHttpServerResponse response, final String agencia, final String conta, final Context context) {

        // isInvalidAgencyAccount returns true for a bad pair, so the negation selects the success
        // path. The status code is set before the body string is returned.
        if(!ControllersUtil.isInvalidAgencyAccount(agencia, conta)) {
            response.code(200);
            return ServerHandler.getInstance().generateToken(new Token(agencia, conta, ConfigUtil.getUUID(context.getContentResolver())));
        } else {
            ServerHandler.Log_e(TAG(), "Agencia e conta invalidas");
            response.code(500);
            return "Acesso não autorizado.";
        }

    }
}
