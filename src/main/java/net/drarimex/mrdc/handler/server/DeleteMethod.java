/*
 * Registers a DELETE route on the shared ServerHandler for one action path and answers each
 * request on it by cancelling a deposit or a check. Each request first gets CORS headers, then its
 * encrypted auth header is decrypted and checked with validateToken before any identifier is read.
 * Identifiers come from the request body when one is present, otherwise from the headers, and are
 * decrypted before they go to the deposit or session controller, whose result is sent as the
 * response. Any exception becomes HTTP 500 with an encoded error body.
 */
package net.drarimex.mrdc.handler.server;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.IOException;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.controller.ControllersUtil;
import net.drarimex.mrdc.controller.Strategy;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.database.JsonUtils;
import net.drarimex.mrdc.handler.proxy.StandardResponse;

import org.json.JSONException;

/** DeleteMethod
 * HTTP request method DELETE
 */
class DeleteMethod implements Strategy {

    private static String TAG() {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + GetMethod.class.getName();
    }

    @Override
    public void httpMethod(final android.content.Context context, final String action, final String method) {
        // buildPath turns the action, for example "deposit/", into the route registered below; the
        // callback captures action and context, so this one registration serves every later
        // request on that path.
        String url = ServerHandler.getInstance().buildPath(action);

        ServerHandler.Log_v(TAG(), action);
        ServerHandler.Log_v(TAG(), url);

        ServerHandler.getInstance().addAction("DELETE", url, new HttpServerRequestCallback() {
            @Override
            public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
                final AsyncHttpRequestBody body;

                try{
                    // The CORS headers are set before any other work, so error responses written
                    // in the catch block carry them as well.
                    response.getHeaders().set("Access-Control-Allow-Origin", "*");
                    response.getHeaders().set("Access-Control-Allow-Methods", "DELETE");
                    response.getHeaders().set("Access-Control-Allow-Headers", "Authorization, Server-Ext, Port-Ext, Content-Type");

                    body = request.getBody();

                    Multimap params = request.getHeaders().getMultiMap();
                    // The token is always read from the headers, because params is replaced with
                    // the body only after validation succeeds.
                    String token = EncrypterUtil.decryptData(params.getString(ConfigUtil.AUTH_KEY));

                    if (ServerHandler.getInstance().validateToken(token, context, request)) {

                        // A non-null body replaces the header map; a body value that is not a
                        // Multimap fails this cast and is answered by the catch block with 500.
                        if (body.get() != null) {
                            params = (Multimap) body.get();
                        }

                        // The lookup tries the exact key "depositId" first and then its lowercase
                        // form "depositid"; when neither is present, null is passed to
                        // decryptData.
                        if ("deposit/".equals(action)) {
                            String depositId = params != null ? params.getString("depositId") : null;
                            String encryptedDepositId = depositId == null ? null : params.getString("depositId");

                            if (encryptedDepositId == null) {
                                depositId = params != null ? params.getString("depositId".toLowerCase()) : null;
                                encryptedDepositId = depositId == null ? null : params.getString("depositId".toLowerCase());
                            }

                            depositId = EncrypterUtil.decryptData(encryptedDepositId);

                            // cancelDeposit receives the response object as well, and its return
                            // value is what gets sent.
                            response.send(ControllersUtil.Deposit(context).cancelDeposit(response, depositId));
                        }else if (ServerHandler.getInstance().matchesPath(action, new String[]{"session/", "deposit/", "check/"})) {
                                String checkId = params != null ? params.getString("checkId") : null;
                                String encryptedCheckId = checkId == null ? null : params.getString("checkId");

                                if (encryptedCheckId == null) {
                                    checkId = params != null ?  params.getString("checkId".toLowerCase()) : null;
                                    encryptedCheckId = checkId == null ? null : params.getString("checkId".toLowerCase());
                                }

                                checkId = EncrypterUtil.decryptData(encryptedCheckId);

                                response.send(ControllersUtil.Session(context).cancelCheck(response, checkId));
                            }

                        }else {
                            // A failed token check sets HTTP status 500, while the encoded body
                            // carries application code 401 and a Portuguese "unauthorised access"
                            // message.
                            response.code(500);
                            response.send(JsonUtils.getInstance().encodeResult(401, "Acesso não autorizado.", StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                        }

                }catch(Exception e){
                    ServerHandler.Log_e(TAG(), "DeleteMethod :: httpMethod() Error: " + e.getMessage());
                    // If encoding the error body itself fails, the raw exception message is sent
                    // as plain text, so the request still gets an answer.
                    response.code(500);
                    try {
                        response.send(JsonUtils.getInstance().encodeResult(500, e.getMessage(), StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                    }catch(IOException | JSONException ee) {
                        ServerHandler.Log_e(TAG(), "DeleteMethod :: httpMethod() Error: " + ee.getMessage());
                        response.send(ee.getMessage());
                    }
                }
            }
        });
    }

}
