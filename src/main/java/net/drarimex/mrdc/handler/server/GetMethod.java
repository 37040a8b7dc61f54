/*
 * Registers a GET route on the shared ServerHandler for one action path and serves configuration,
 * sessions, deposit lists, deposit detail, deposit state, token issue and a health state from it.
 * Each request gets CORS headers, then readiness and update checks that can answer early, then
 * parameter and token extraction; every action except "auth/" and "state/" needs a token that
 * passes validateToken. Claims from that JWT give the branch key and the inner token stored in
 * configurationData, and the action string picks the controller that builds the response. Every
 * exit, the early ones included, runs the finally block that clears the server's busy flag.
 */
package net.drarimex.mrdc.handler.server;

import android.content.Intent;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import io.jsonwebtoken.Jwts;

import java.io.IOException;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.controller.AuthController;
import net.drarimex.mrdc.controller.ControllersUtil;
import net.drarimex.mrdc.controller.Strategy;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.database.JsonUtils;
import net.drarimex.mrdc.handler.proxy.StandardResponse;

import org.json.JSONException;
import org.json.JSONObject;

/** GetMethod
 * HTTP request method GET
 */
class GetMethod implements Strategy {

    private static String TAG() {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + GetMethod.class.getName();
    }

    /**
     * Starts the given Intent from the supplied context and logs its package; any failure, such as
     * no matching activity, is logged and swallowed rather than passed on.
     */
    private void activityStart(android.content.Context context, Intent i) {
        try {
            context.startActivity(i);

            ServerHandler.Log_d(TAG(), "GetMethod :: activityStart() for package = " + i.getPackage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "GetMethod :: activityStart() Error: " + e.getMessage());
        }
    }

    @Override
    public void httpMethod(final android.content.Context context, final String action, final String method) {
        String url = ServerHandler.getInstance().buildPath(action);
        // A one-element array lets the anonymous callback assign the value while the captured
        // variable stays final; the array is created once per registration, so every request on
        // this route writes to the same slot.
        final String[] tokenjwt = {null};

        ServerHandler.Log_v(TAG(), action);
        ServerHandler.Log_v(TAG(), url);

        ServerHandler.getInstance().get(url, new HttpServerRequestCallback() {
            @Override
            public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
                AsyncHttpRequestBody body;
                String branch = "";

                try{
                    // Starts as an empty object; it becomes null when no usable SERVER_EXT header
                    // arrives, and it stays empty but non-null when a body is present.
                    JSONObject configurationData = new JSONObject();

                    response.getHeaders().set("Access-Control-Allow-Origin", "*");
                    response.getHeaders().set("Access-Control-Allow-Methods", "GET");
                    response.getHeaders().set("Access-Control-Allow-Headers", "Authorization, Server-Ext, Port-Ext, Content-Type");

                    body = request.getBody();

                    // Until the SDK version is loaded, the reply is HTTP 200 with application code
                    // 201 and a "server starting" message; setBusy runs here and again in finally,
                    // because return still passes through it.
                    if (SDKVersion.versionNotLoaded()) {
                        ServerHandler.Log_e(TAG(), "onRequest() Error: Server is not ready!");
                        response.code(200);
                        response.send(JsonUtils.getInstance().encodeResult(201, "Servidor sendo iniciado.", StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                        ServerHandler.getInstance().setBusy(false, "GetMethod :: httpMethod()");
                        return;
                    }

                    // Gives the same kind of early reply for an outdated app, here with
                    // application code 412.
                    if (SDKVersion.mustUpdateApp()) {
                        ServerHandler.Log_e(TAG(), "onRequest() Error: Server must be updated!");
                        response.code(200);
                        response.send(JsonUtils.getInstance().encodeResult(412, "Versão do servidor desatualizada.", StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                        ServerHandler.getInstance().setBusy(false, "GetMethod :: httpMethod()");
                        return;
                    }

                    String token = null;
                    Multimap params;

                    // With a body, the parameters come from the body and only the token from the
                    // headers; without one, the header map supplies both, plus the optional
                    // encrypted SERVER_EXT.
                    if (body.get() != null) {
                        params = (Multimap) body.get();
                        token = EncrypterUtil.decryptData(request.getHeaders().getMultiMap().getString(ConfigUtil.AUTH_KEY));
                    }else {
                        params = request.getHeaders().getMultiMap();
                        token = EncrypterUtil.decryptData(params.getString(ConfigUtil.AUTH_KEY));

                        String serverExt = EncrypterUtil.decryptData(params.getString(ConfigUtil.SERVER_EXT));

                        // configurationData is kept only when the decrypted SERVER_EXT is
                        // non-empty; a JSON failure or a missing value sets it to null, which
                        // later skips the TOKEN_IC entry.
                        if ((serverExt != null) && (!serverExt.isEmpty())) {
                            try {
                                configurationData.put(ConfigUtil.SERVER_EXT, serverExt);
                            }catch (JSONException e) {configurationData = null;
                                ServerHandler.Log_e(TAG(), "GetMethod :: httpMethod() Error: " + e.getMessage());
                            }
                        } else {
                            configurationData = null;
                        }
                    }

                    // auth/ issues tokens and state/ is a health check, so both skip validation;
                    // every other action must pass validateToken or gets HTTP 500 with a 401 body.
                    if (!"auth/".equals(action) && !"state/".equals(action)) {
                        if (ServerHandler.getInstance().validateToken(token, context, request)) {
                            // The JWT is parsed and its signature checked against ConfigUtil.KEY
                            // once for each claim, so an invalid or expired token throws and ends
                            // in the catch block with 500; the agencia and conta claims are
                            // themselves encrypted and are decrypted here.
                            String agencia = EncrypterUtil.decryptData(Jwts.parser().setSigningKey(ConfigUtil.KEY).parseClaimsJws(token).getBody().get("agencia", String.class));
                            String conta = EncrypterUtil.decryptData(Jwts.parser().setSigningKey(ConfigUtil.KEY).parseClaimsJws(token).getBody().get("conta", String.class));

                            // branch is the two values joined with no separator, so agencia "0001"
                            // and conta "12345" give "000112345"; it stays "" if either value is
                            // null.
                            if ((agencia != null) && (conta != null)) branch = agencia.concat(conta);

                            // The inner "token" claim is stored under TOKEN_IC, so the controllers
                            // that receive configurationData get it too.
                            tokenjwt[0] = Jwts.parser().setSigningKey(ConfigUtil.KEY).parseClaimsJws(token).getBody().get("token", String.class);

                            if (configurationData != null) {
                                configurationData.put("TOKEN_IC", tokenjwt[0]);
                            }
                        } else {
                            response.code(500);
                            response.send(JsonUtils.getInstance().encodeResult(401, "Acesso não autorizado.", StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                            ServerHandler.getInstance().setBusy(false, "GetMethod :: httpMethod()");
                            return;
                        }
                    }

                    // Dispatch uses the exact action string; configurations/ and sessions/ use the
                    // configurationData and branch filled in above.
                    if ("configurations/".equals(action)) {
                        response.send(ControllersUtil.Configuration(context,null).getConfigurations(response, configurationData));
                    } else if ("sessions/".equals(action)) {
                        response.send(ControllersUtil.Session(context).getSessions(response, branch));
                    } else if ("state/".equals(action)) {
                        // state/ answers with a fixed 200 "OK" body and calls no controller.
                        response.send(JsonUtils.getInstance().encodeResult(200, "OK", StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                    } else {
                         if ("deposits/".equals(action)) {
                            response.send(ControllersUtil.Deposit(context).getDeposits(response, branch, configurationData));
                         } else if (ServerHandler.getInstance().matchesPath(action, new String[]{"deposit/", "state/"})) {
                             if (params == null) {
                                 params = request.getQuery();
                             }

                             String depositId = params.getString("depositId");

                             if (depositId == null) {
                                 depositId = params.getString("depositId".toLowerCase());
                                 if (depositId == null) {
                                     depositId = request.getQuery().getString("depositId");
                                 }
                             }

                             depositId = EncrypterUtil.decryptData(depositId);

                             response.send(ControllersUtil.Deposit(context).getDepositState(response, configurationData, branch, depositId));
                         } else if ("auth/".equals(action)) {
                             // agencia and conta come from params; only when both are absent is
                             // the query string read, so a request that supplies just one of them
                             // in params never falls back to the query.
                             String ag = null;
                             String ct = null;

                             if ((params != null) && (params.getString("agencia") != null))
                             {
                                 ag = params.getString("agencia");
                             }

                             if ((params != null) && (params.getString("conta") != null))
                             {
                                 ct = params.getString("conta");
                             }

                             if ((ag == null) && (ct == null))
                             {
                                 params = request.getQuery();

                                 if ((params != null) && (params.getString("agencia") != null))
                                 {
                                     ag = params.getString("agencia");
                                 }

                                 if ((params != null) && (params.getString("conta") != null))
                                 {
                                     ct = params.getString("conta");
                                 }
                             }

                             // Both values arrive encrypted and are decrypted before
                             // AuthController issues a token; a value that is absent reaches
                             // decryptData as null.
                             String agencia = EncrypterUtil.decryptData(ag);
                             String conta = EncrypterUtil.decryptData(ct);

                             AuthController auth = new AuthController();
                             response.send(auth.getToken(response, agencia, conta, context));
                         } else if ("deposit/".equals(action)) {
                             if (params == null) {
                                 params = request.getQuery();
                             }

                             String depositId = params.getString("depositId");

                             if (depositId == null) {
                                 depositId = params.getString("depositId".toLowerCase());
                                 if (depositId == null) {
                                     depositId = request.getQuery().getString("depositId");
                                 }
                             }

                             depositId = EncrypterUtil.decryptData(depositId);

                             response.send(ControllersUtil.Deposit(context).getDeposit(response, configurationData, branch, depositId));
                        }
                    }
                }catch(Exception e){
                    ServerHandler.Log_e(TAG(), "GetMethod :: httpMethod() Error: " + e.getMessage());
                    // Errors produce HTTP 500 with the exception message encoded in the body; if
                    // that encoding fails, the bare message is sent instead.
                    response.code(500);
                    try {
                        response.send(JsonUtils.getInstance().encodeResult(500, e.getMessage(), StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                    }catch(IOException | JSONException ee) {
                        ServerHandler.Log_e(TAG(), ee.getMessage());
                        response.send(ee.getMessage());
                    }
                }finally {
                     // Clears the busy flag after every request, including the early returns
                     // above.
                     ServerHandler.getInstance().setBusy(false, "GetMethod :: httpMethod()");
                }
            }
        });
    }

}
