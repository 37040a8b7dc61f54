/*
 * Registers a POST route that accepts a JSON body whose "value" field holds an encrypted request.
 * The field is decrypted, deserialized with Gson into a StandardRequest and passed to a Parser,
 * which writes the response. A body that is not a JSON object, or any failure along that path,
 * gets a 500 JSON envelope through sendError. The busy flag here wraps only route registration,
 * not the handling of each request.
 */
package net.drarimex.mrdc.handler.server;

import android.content.Context;

import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.IOException;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.controller.Strategy;
import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.database.JsonUtils;
import net.drarimex.mrdc.handler.proxy.Parser;
import net.drarimex.mrdc.handler.proxy.StandardRequest;
import net.drarimex.mrdc.handler.proxy.StandardResponse;

import org.json.JSONObject;

public class ProxyMethod implements Strategy {

    private static final String VALUE = "value";

    private final static String TAG(){
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + ProxyMethod.class.getName();
    };

    @Override
    public void httpMethod(Context context, String prefix, String type) {
        try {
            // Busy is raised and cleared around registration only; onRequest itself never changes
            // the flag.
            ServerHandler.getInstance().setBusy(true, "proxyMethod :: onRequest()");
            String path = ServerHandler.getInstance().buildPath(prefix);
            ServerHandler.Log_d(TAG(),  "httpMethod() :: " + path);
            ServerHandler.getInstance().post(path, new HttpServerRequestCallback() {
                @Override
                public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                    String _value = null;
                    AsyncHttpRequestBody asyncHttpRequestBody = request.getBody();
                    // Only JSONObject bodies are accepted; form data or an empty body gets a 500
                    // stating the body is invalid.
                    if (asyncHttpRequestBody.get() != null && asyncHttpRequestBody.get() instanceof JSONObject) {
                        JSONObject body = (JSONObject)asyncHttpRequestBody.get();
                        try {
                            _value = decryptBody(body.getString(VALUE));
                           StandardRequest payload = JsonUtils.getInstance().getGson().fromJson(_value, StandardRequest.class);
                            ServerHandler.Log_v(TAG(), "new Parser");
                            // On success nothing is sent here, because the Parser is given the
                            // response to answer.
                            new Parser().parse(context, payload, response);
                        } catch (Exception e) {
                            ServerHandler.Log_e(TAG(), "ProxyMethod :: httpMethod() Error: " + e.getMessage());
                            sendError(response, e);
                        }
                    } else {
                        sendError(response, new IOException("Corpo da requisição inválido."));
                    }
                }
            });
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "ProxyMethod :: httpMethod() Error: " + e.getMessage());
            // After logging, the exception goes back to the caller; the finally still clears busy
            // first.
            throw e;
        } finally {
            ServerHandler.getInstance().setBusy(false, "proxyMethod :: onRequest()");
        }
    }

    /**
     * Logs the encrypted input and the decrypted text at verbose level. Any failure is logged and
     * rethrown, so onRequest's catch turns it into a 500.
     */
    private String decryptBody(String encryptedValue) throws IOException {
        String ret;
        try {
            ServerHandler.Log_v(TAG(), encryptedValue);
            ret = EncrypterUtil.decryptData(encryptedValue);
            ServerHandler.Log_v(TAG(), ret);
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "ProxyMethod :: decryptBody() Error: " + e.getMessage());
            throw e;
        }
        return ret;
    }

    /**
     * If encoding the JSON envelope fails, it falls back to sending the original exception's
     * message as plain text, still with code 500.
     */
    private void sendError(AsyncHttpServerResponse response, Exception e) {
        try {
            response.code(500);
            response.send(JsonUtils.getInstance().encodeResult(500, e.getMessage(), StandardResponse.ResponseDataTypeEnum.NONE, null, null));
        } catch (Exception e1) {
            ServerHandler.Log_e(TAG(), "ProxyMethod :: sendError() Error: " + e.getMessage());
            response.code(500);
            response.send(e.getMessage());
        }
    }
}
