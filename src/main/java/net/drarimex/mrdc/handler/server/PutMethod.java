/*
 * Registers a PUT route on the shared ServerHandler and answers requests to it by saving
 * configuration data sent by the client. httpMethod builds the route prefix from the given path
 * and installs a callback; each request marks the server busy, sets CORS headers, decrypts and
 * validates the authorization header, and checks that the SDK version is loaded and current before
 * reading the body. Only the "configurations/" path with a JSON object body is served: its
 * encrypted "value" is decrypted, parsed as a JSON array and handed to ConfigurationsController.
 * Other requests get 400, any exception gets 500, and the finally block clears the busy flag on
 * every exit.
 */
package net.drarimex.mrdc.handler.server;

import android.content.Context;

import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.IOException;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.controller.ConfigurationsController;
import net.drarimex.mrdc.controller.Strategy;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.database.JsonUtils;
import net.drarimex.mrdc.handler.proxy.StandardResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Strategy implementation for Put method
 * 
 * @see Strategy#httpMethod(Context, String, String)
 * @see ServerHandler#addAction(java.lang.String, java.lang.String, com.koushikdutta.async.http.server.HttpServerRequestCallback)
 */
class PutMethod implements Strategy {
    
    /**
     * Body key whose string holds the encrypted configuration array.
     */
    private static final String VALUE = "value";
    
    /**
     * Built anew on each call, so the tag carries whatever SDKVersion.getVersion() returns at
     * logging time, not at class load.
     */
    private static String TAG() {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + PutMethod.class.getName();
    }
    
    /**
     * Only registers the handler; no request is served here. The raw path is captured by the
     * callback and later compared to "configurations/", while the prefix from buildPath is what
     * addAction routes on.
     */
    @Override
    public void httpMethod(final Context context, final String path,
            final String subPath) {
        final String prefix;
        prefix = ServerHandler.getInstance().buildPath(path);
        
        ServerHandler.Log_v(TAG(), path);
        ServerHandler.Log_v(TAG(), prefix);
        
        //define onRequest callback to handle the incoming HTTP request requestPath
        ServerHandler.getInstance().addAction("PUT", prefix, new HttpServerRequestCallback() {
                                                  // Runs once per PUT request on the prefix; the check
                                                  // order is authentication, then version loaded, then
                                                  // version current, then body and path.
                                                  @Override
                                                  public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                                                      try {
                                                          // Set before any check so the server counts as busy
                                                          // for the whole request; the finally block resets
                                                          // it.
                                                          ServerHandler.getInstance().setBusy(true, "putMethod :: onRequest()");//marks the server as busy while handling the request
                                                          response.getHeaders().set("Access-Control-Allow-Origin", "*");//make header accessible from everywhere  
                                                          response.getHeaders().set("Access-Control-Allow-Methods", "PUT");//only PUT is allowed on this route
                                                          response.getHeaders().set("Access-Control-Allow-Headers", "Authorization, Server-Ext, Port-Ext, Content-Type");//this client must add this attributes in the header
                                                          
                                                          AsyncHttpRequestBody body = request.getBody();//get request body
                                                          // The header named by ConfigUtil.AUTH_KEY is
                                                          // decrypted first, and the decrypted text is what
                                                          // validateToken checks together with the context and
                                                          // request.
                                                          String token = EncrypterUtil.decryptData(request.getHeaders().getMultiMap().getString(ConfigUtil.AUTH_KEY));//decrypt incoming authentication
                                                          
                                                          if (!ServerHandler.getInstance().validateToken(token, context, request)) {//checks if the LIB and Client's Authentication are allowed
                                                              // The transport status is 500 while the encoded
                                                              // payload carries 401, so a client sees both codes.
                                                              response.code(500);
                                                              response.send(JsonUtils.getInstance()
                                                                      .encodeResult(401, "Acesso não autorizado.",
                                                                              StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                                                              // The return below still runs the finally block, so
                                                              // on this path setBusy(false) is called twice.
                                                              ServerHandler.getInstance().setBusy(false, "putMethod :: onRequest()");//it no longer needs lock the server
                                                              return;
                                                          }
                                                          
                                                          // Reached only by authenticated requests; while the
                                                          // version is not loaded the reply has transport
                                                          // status 200 and payload code 201.
                                                          if (SDKVersion.versionNotLoaded()) {
                                                              ServerHandler.Log_e(TAG(), "onRequest() Error: Server is not ready!");
                                                              response.code(200);
                                                              response.send(JsonUtils.getInstance()
                                                                      .encodeResult(201, "Servidor sendo iniciado.",
                                                                              StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                                                              ServerHandler.getInstance().setBusy(false, "putMethod :: onRequest()");//it no longer needs lock the server
                                                              return;
                                                          }
                                                          // Checked only after the version is known to be
                                                          // loaded; an outdated version gets transport status
                                                          // 200 with payload code 412.
                                                          if (SDKVersion.mustUpdateApp()) {
                                                              ServerHandler.Log_e(TAG(), "onRequest() Error: Server must be updated!");
                                                              response.code(200);
                                                              response.send(JsonUtils.getInstance()
                                                                      .encodeResult(412, "Versão do servidor desatualizada.",
                                                                              StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                                                              ServerHandler.getInstance().setBusy(false, "putMethod :: onRequest()");//it no longer needs lock the server
                                                              return;
                                                          }
                                                          
                                                          // Stays null unless the body parser produced a JSON
                                                          // object.
                                                          JSONObject requestBody = null;
                                                          // A missing body or a body that is not a JSON object
                                                          // leaves requestBody null, which is answered as an
                                                          // invalid request.
                                                          if (body.get() != null && body.get() instanceof JSONObject) {//check if the request has a body
                                                              requestBody = (JSONObject)body.get();//cast the body to JSONObject
                                                          }
                                                          
                                                          //Checks which path must be used to create a response
                                                          if ("configurations/".equals(path) && requestBody != null) {
                                                              // getString throws JSONException when the "value"
                                                              // key is absent, which the catch below turns into a
                                                              // 500 reply.
                                                              String toSave = EncrypterUtil.decryptData(requestBody.getString(VALUE));//gets the 'value' key's value from JsonData object
                                                              // The decrypted text must parse as a JSON array; a
                                                              // JSON object or malformed text throws JSONException
                                                              // and ends in the 500 branch.
                                                              JSONArray data = new JSONArray(toSave);
                                                              
                                                              ConfigurationsController configsController = new ConfigurationsController(context, null);
                                                              // No status code is set here, so the status and body
                                                              // sent come from putConfigurations, which also
                                                              // receives the response object.
                                                              response.send(configsController.putConfigurations(response, data));
                                                          } else {
                                                              // Any other path, or a body that is not a JSON
                                                              // object, gets the same 400 status in transport and
                                                              // payload.
                                                              response.code(400);
                                                              response.send(JsonUtils.getInstance().encodeResult(400, ServerHandler.CODE_400,
                                                                      StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                                                          }
                                                          
                                                          // Returning from inside try still runs the finally
                                                          // block, which clears the busy flag.
                                                          return;
                                                      } catch (Exception e) {//catch exception
                                                          // Catches every exception from decryption, JSON
                                                          // parsing, validation or the controller, so a failed
                                                          // request still gets an answer.
                                                          ServerHandler.Log_e(TAG(), "PutMethod :: httpMethod() Error: " + e.getMessage());
                                                          response.code(500);//500 => Error
                                                          try {
                                                              // Sends the exception message as a JSON payload with
                                                              // code 500, matching the transport status set just
                                                              // above.
                                                              response.send(
                                                                      JsonUtils.getInstance()
                                                                              .encodeResult(500, e.getMessage(),
                                                                                      StandardResponse.ResponseDataTypeEnum.NONE, null, null));
                                                          } catch (IOException | JSONException e1) {
                                                              ServerHandler.Log_e(TAG(), "PutMethod :: httpMethod() Error: " + e1.getMessage());
                                                              // Fallback when the JSON error payload cannot be
                                                              // built: the reply is the plain message text, not
                                                              // JSON.
                                                              response.send(e1.getMessage());
                                                          }
                                                      } finally {
                                                          // Runs on every exit from the try block, including
                                                          // the early returns and the exception path, so the
                                                          // server is never left marked busy after this
                                                          // handler.
                                                          ServerHandler.getInstance().setBusy(false, "putMethod :: onRequest()");//it no longer needs lock the server
                                                      }
                                                  }
                                              }
                                              );
    }

}
