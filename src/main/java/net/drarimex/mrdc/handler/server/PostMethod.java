/*
 * Registers a POST route on the shared ServerHandler for one path prefix. On each request it reads
 * input from one of three places: a JSON object whose "value" field decrypts to a JSON array, form
 * parameters, or, when there is no body, the request headers. It then validates the token and
 * derives the account id and an inner token from its claims. Finally it calls the session or
 * deposit controller that matches the prefix. The busy flag is raised at the start of each
 * request, cleared explicitly before each early return, and cleared again by the outer finally on
 * every exit.
 */
package net.drarimex.mrdc.handler.server;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import io.jsonwebtoken.Jwts;

import java.io.IOException;
import java.io.StringReader;

import net.drarimex.mrdc.R;
import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.controller.ControllersUtil;
import net.drarimex.mrdc.controller.Strategy;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.database.JsonUtils;
import net.drarimex.mrdc.handler.proxy.StandardResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Strategy whose httpMethod only registers a callback; all request handling happens later, inside
 * onRequest, each time a POST reaches the built path.
 */
class PostMethod implements Strategy{

    /**
     * Built on each call rather than stored, so the tag carries whatever SDK version is loaded at
     * the moment of logging.
     */
    private final static String TAG(){
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + PostMethod.class.getName();
    };

    private static final String VALUE = "value";
    /**
     * Verifies and parses the JWT once per claim with ConfigUtil.KEY, then decrypts "agencia" and
     * "conta" and joins them: "0001" and "12345" give "000112345", and if either decrypts to null
     * the result is null. A bad signature makes the parser throw, which onRequest turns into a
     * 500.
     */
    private String getAccountId(final String token) throws IOException {
        String agencia = EncrypterUtil.decryptData(Jwts.parser().setSigningKey(ConfigUtil.KEY).parseClaimsJws(token).getBody().get("agencia", String.class));
        String conta = EncrypterUtil.decryptData(Jwts.parser().setSigningKey(ConfigUtil.KEY).parseClaimsJws(token).getBody().get("conta", String.class));
        return agencia != null && conta != null ? agencia.concat(conta) : null;
    }

    @NonNull
    private String getTokenIC(String token) {
        return Jwts.parser().setSigningKey(ConfigUtil.KEY).parseClaimsJws(token).getBody().get("token", String.class);
    }
    @Override
    public void httpMethod( Context context, String prefix, String type) {
        // The same prefix is later compared against literal strings to pick a controller, so the
        // registered route and the dispatch branch must stay in agreement.
        String path = ServerHandler.getInstance().buildPath(prefix);
        ServerHandler.Log_v(TAG(),prefix);
        ServerHandler.Log_v(TAG(),path);
        // context, prefix and type are captured from this call and shared by every request this
        // callback serves.
        ServerHandler.getInstance().post(path, new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                JSONObject body = null;
                JSONObject headers = null;
                JSONArray processReceiveCapture = null;
                try {
                    // Raised before any parsing so the server reports busy for the whole request;
                    // the message string identifies the caller in the busy log.
                    ServerHandler.getInstance().setBusy(true, "postMethod :: onRequest()");
                    headers = new JSONObject();
                    // Returns HTTP Headers
                    response.getHeaders().set("Access-Control-Allow-Origin", "*");
                    response.getHeaders().set("Access-Control-Allow-Methods", "POST");
                    // The allowed headers are the ones this handler reads, including the token and
                    // server-extension headers used below.
                    response.getHeaders().set("Access-Control-Allow-Headers", "Authorization, Server-Ext, Port-Ext, Content-Type");
                    Multimap params = null;
                    String accountId = null;
                    AsyncHttpRequestBody asyncHttpRequestBody = request.getBody();
                    // Version checks run before any input is parsed. A request that fails them
                    // still gets HTTP 200, and the real status goes in the JSON envelope: 201
                    // while the server is starting, 412 when the app is out of date.
                    if (SDKVersion.versionNotLoaded()) {
                        ServerHandler.Log_e(TAG(), "onRequest() Error: Server is not ready!");
                        response.code(200);
                        response.send(JsonUtils.getInstance().encodeResult(201, "Servidor sendo iniciado.", StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                        ServerHandler.getInstance().setBusy(false, "postMethod :: onRequest()");
                        return;
                    } else if(SDKVersion.mustUpdateApp()){
                        ServerHandler.Log_e(TAG(), "onRequest() Error: Server must be updated!");
                        response.code(200);
                        response.send(JsonUtils.getInstance().encodeResult(412, "Versão do servidor desatualizada.", StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                        ServerHandler.getInstance().setBusy(false, "postMethod :: onRequest()");
                        return;
                    } else if (asyncHttpRequestBody.get() != null) {
                        String decryptedString = null;
                        String token;
                        if(asyncHttpRequestBody.get() instanceof JSONObject){
                            body = (JSONObject) asyncHttpRequestBody.get();
                            if(body != null){
                                // getString throws JSONException when "value" is absent, which
                                // ends in the outer catch as a 500.
                                decryptedString = EncrypterUtil.decryptData(body.getString(VALUE));
                                if (decryptedString != null) {
                                    JsonReader reader = new JsonReader(new StringReader(decryptedString));
                                    // Lenient mode lets the decrypted text parse even if it is not
                                    // strictly valid JSON.
                                    reader.setLenient(true);
                                    // The decrypted payload must be a JSON array; a bare object
                                    // fails the cast and becomes a 500.
                                    JsonArray jsonMessage = (JsonArray) new JsonParser().parse(reader);
                                    // An array of exactly one element replaces body with that
                                    // element, so [{"sessionId":"s"}] is used as body. Any other
                                    // size, zero included, is kept in processReceiveCapture for
                                    // the capture branch, and body then remains the outer wrapper
                                    // object.
                                    if (jsonMessage.size() != 1) { // ARRAY == [{json}, {json}, {json}]
                                        processReceiveCapture = new JSONArray(jsonMessage.toString());
                                    } else { // OBJ == {json} uso default
                                        body = new JSONObject(jsonMessage.get(0).toString());
                                    }
                                }
                            }
                            // In the JSON-body case the token always comes from the decrypted
                            // header, never from the body.
                            token = EncrypterUtil.decryptData(request.getHeaders().getMultiMap().getString(ConfigUtil.AUTH_KEY));
                            String extHeader = EncrypterUtil.decryptData(request.getHeaders().getMultiMap().getString(ConfigUtil.SERVER_EXT));
                            // With no extension header the whole headers object is dropped, so
                            // controllers get null headers and TOKEN_IC is not added later.
                            if (extHeader != null && !extHeader.isEmpty()) {
                                headers.put(ConfigUtil.SERVER_EXT, extHeader);
                            }else{
                                headers = null;
                            }
                        }else{
                            // Any body that is not a JSONObject is treated as form parameters;
                            // another body type fails this cast and ends as a 500.
                            params = (Multimap)asyncHttpRequestBody.get();
                            // A token sent as a form field is used as-is, while the header
                            // fallback below is decrypted.
                            token = params.getString(ConfigUtil.AUTH_KEY);
                            if(token == null){
                                token = EncrypterUtil.decryptData(request.getHeaders().getMultiMap().getString(ConfigUtil.AUTH_KEY));
                            }
                            String extHeader = EncrypterUtil.decryptData(request.getHeaders().getMultiMap().getString(ConfigUtil.SERVER_EXT));
                            if (extHeader != null && !extHeader.isEmpty()) {
                                headers.put(ConfigUtil.SERVER_EXT, extHeader);
                            }else{
                                headers = null;
                            }
                        }
                        // Validation is shared by both body shapes; on failure it answers 401 and
                        // clears busy itself because it returns early.
                        if(!ServerHandler.getInstance().validateToken(token, context, request)){
                            response.code(401);
                            response.send(JsonUtils.getInstance().encodeResult(401, "Acesso não autorizado.", StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                            ServerHandler.getInstance().setBusy(false, "postMethod :: onRequest()");
                            return;
                        }
                        // Claims are read only after validation succeeds; accountId may still be
                        // null when a claim decrypts to null.
                        accountId = getAccountId(token);
                        String tokenic = getTokenIC(token);
                        // headers is null exactly when the extension header was missing, so
                        // TOKEN_IC is forwarded only alongside that header.
                        if(headers != null) {
                            headers.put("TOKEN_IC", tokenic);
                        }
                    } else {
                        // Getting HEADER values; AndroidAsync keeps their names in lower case
                        params = request.getHeaders().getMultiMap();
                        // Each lower-case header found is copied under its camelCase key. Later
                        // lookups such as params.getString("sessionId") then work whether the
                        // values came from form fields or from headers.
                        for (String name : new String[]{"sessionId", "depositId", "configurationName", "returnType"}) {
                            if (params.getString(name.toLowerCase()) != null) params.put(name, params.get(name.toLowerCase()));
                        }
                        // In the header-only case the token header value is decrypted before
                        // validation.
                        String token = EncrypterUtil.decryptData(params.getString(ConfigUtil.AUTH_KEY));
                        if(!ServerHandler.getInstance().validateToken(token, context, request)){
                            response.code(401);
                            response.send(JsonUtils.getInstance().encodeResult(401, "Acesso não autorizado.", StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                            ServerHandler.getInstance().setBusy(false, "postMethod :: onRequest()");
                            return;
                        }
                        accountId = getAccountId(token);
                        String tokenic = getTokenIC(token);
                        // TOKEN IC
                        headers.put("TOKEN_IC", tokenic);
                        // TOKEN_IC is already in headers, but if the extension header is missing
                        // the whole object, TOKEN_IC included, is replaced by null.
                        String extHeader = EncrypterUtil.decryptData(params.getString(ConfigUtil.SERVER_EXT));
                        if (extHeader != null && !extHeader.isEmpty()) {
                            headers.put(ConfigUtil.SERVER_EXT, extHeader);
                        }else{
                            headers = null;
                        }
                    }
                    // Each value is read from params first and falls back to body, so form fields
                    // or headers win over JSON.
                    String sessionId = null;
                    String depositId = null;
                    String returnType = null;
                    String configurationName = null;
                    // Branches are tried top to bottom and only the first match runs; the exact
                    // logon and logoff prefixes are checked before the matchesPath tests.
                    if("session/logon/".equals(prefix)){
                        if(params != null) {
                            configurationName = params.getString("configurationName");
                        }
                        if(configurationName == null && body != null){
                            // optString returns an empty string rather than null for a missing
                            // key, so the controller can receive "".
                            configurationName = body.optString("configurationName");
                        }
                        response.send(ControllersUtil.Session(context).loginSession(response, configurationName, accountId));
                    }else if("session/logoff/".equals(prefix)){
                        if(params != null) {
                            sessionId = params.getString("sessionId");
                        }
                        if(sessionId == null && body != null){
                            sessionId = body.optString("sessionId");
                        }
                        response.send(ControllersUtil.Session(context).logoutSession(response, sessionId, accountId));
                    } else if(ServerHandler.getInstance().matchesPath(prefix, new String[]{"session/", "deposit/"})){
                        if(params != null) {
                            sessionId = params.getString("sessionId");
                        }
                        if(sessionId == null && body != null){
                            sessionId = body.optString("sessionId");
                        }
                        // Starting deposit
                        response.send(ControllersUtil.Deposit(context).startDeposit(response, sessionId,accountId));
                    }else if(ServerHandler.getInstance().matchesPath(prefix, new String[]{"session/", "deposit/", "check/"})){
                        if(params != null) {
                            sessionId = params.getString("sessionId");
                            depositId = params.getString("depositId");
                        }
                        if(params != null) {
                            returnType = params.getString("returnType");
                        }
                        // Values are taken from the array by position only when none came from
                        // params. For example,
                        // [{"sessionId":"s"},{"depositId":"d"},{"returnType":"r"}] gives "s", "d"
                        // and "r", and each key is read only from its own index.
                        if(sessionId == null && depositId == null && returnType == null){
                            if(processReceiveCapture != null){
                                if(processReceiveCapture.length() > 0)
                                    sessionId = processReceiveCapture.getJSONObject(0).optString("sessionId");
                                if(processReceiveCapture.length() > 1)
                                    depositId = processReceiveCapture.getJSONObject(1).optString("depositId");
                                if(processReceiveCapture.length() > 2)
                                    returnType = processReceiveCapture.getJSONObject(2).optString("returnType");
                            }
                        }
                        // CAPTURE_BEGIN and CAPTURE_END bracket the capture so other code can see
                        // that a capture is running.
                        ServerHandler.getInstance().setLastCommand("CAPTURE_BEGIN");
                        // Clears the stored front and rear images, the CMC7 value and the capture
                        // flags before a new capture, so results from an earlier capture are not
                        // picked up. apply() writes asynchronously.
                        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.pref_path_img), Context.MODE_PRIVATE).edit();
                        editor.putString("front", null);
                        editor.putString("rear", null);
                        editor.putString("strCMC7", null);
                        editor.putBoolean("capturaCancelada", false);
                        editor.putBoolean("bCaptured", false);
                        editor.apply();
                        // The inner try answers a failed capture with 500 and the plain exception
                        // message. Its finally resets the start time and the
                        // returning-from-capture state and clears busy whether or not the capture
                        // succeeded.
                        try {
                            ServerHandler.Log_d(TAG(),"PostMethod :: run() :: Starting the Capture...");
                            ServerHandler.getInstance().resetReturningFromCapture();
                            response.code(200);
                            response.send(ControllersUtil.Session(context).captureCheck(response, sessionId, depositId, returnType));
                        } catch(Exception ie) {
                            ServerHandler.Log_e(TAG(),"PostMethod :: run() :: Error: " + ie.getMessage());
                            response.code(500);
                            response.send(ie.getMessage());
                        } finally {
                            ServerHandler.Log_d(TAG(),"PostMethod :: run() :: Ending the Capture...");
                            ServerHandler.getInstance().resetTimeStarted();
                            ServerHandler.getInstance().setReturningFromCapture();
                            ServerHandler.getInstance().setBusy(false, "postMethod :: onRequest()");
                        }
                        // Reached after the inner finally whenever the inner catch handled the
                        // failure.
                        ServerHandler.getInstance().setLastCommand("CAPTURE_END");
                    }else if("deposit/".equals(prefix) && type.equals(HTTP.POST.getValue())) {
                        JSONObject deposit = null;
                        if (body != null){
                            deposit = body.optJSONObject("deposit");
                        }
                        response.send(ControllersUtil.Deposit(context).transmitDeposit(response, deposit, headers, accountId));
                    }else if("deposit/resend/".equals(prefix)){
                        String resendDepositId = null;

                        // For form or header input the id is looked up as "depositId", then under
                        // its lower-case key, then in the query string, and the result is
                        // decrypted. An id taken from the JSON body is used without decryption.
                        if (params != null){
                            resendDepositId = params.getString("depositId");
                            if(resendDepositId == null){
                                resendDepositId = params.getString("depositId".toLowerCase());
                                if(resendDepositId == null){
                                    resendDepositId = request.getQuery().getString("depositId");
                                }
                            }
                            resendDepositId = EncrypterUtil.decryptData(resendDepositId);
                        } else if(body != null){
                            resendDepositId = body.optString("depositId");
                        }

                        response.send(ControllersUtil.Deposit(context).resendImages(response, resendDepositId, accountId, headers));
                    }
                } catch (Exception e) {
                    // Any failure above becomes a 500 JSON envelope carrying the exception
                    // message; if building that envelope fails too, the raw message of that second
                    // error is sent instead.
                    ServerHandler.Log_e(TAG(), "PostMethod :: httpMethod() :: Error: " + e.getMessage());
                    try{
                        response.code(500);
                        response.send(JsonUtils.getInstance().encodeResult(500, e.getMessage(), StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                    }catch(IOException | JSONException e1) {
                        ServerHandler.Log_e(TAG(), "PostMethod :: httpMethod() :: Error: " + e1.getMessage());
                        response.send(e1.getMessage());
                    }
                } finally {
                    // Clears busy on every exit path, even where an early return or the capture
                    // branch already cleared it.
                    ServerHandler.getInstance().setBusy(false, "postMethod :: onRequest()");
                }
            }
        });
    }
}
