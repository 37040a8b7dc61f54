/*
 * Forwards a JSON-described request to a remote service and relays the outcome to a local HTTP
 * server response. parse picks a path by method: GET and DELETE send no body, while POST and PUT
 * send the body parameters encrypted inside a {"value": ...} object. Both paths share one lazily
 * created Volley queue and build encrypted headers from the request when it is sent. On failure
 * they reply with status 500 and a JSON error. Exceptions thrown while queuing are logged and
 * rethrown to the caller.
 */
package net.drarimex.mrdc.handler.proxy;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.database.JsonUtils;
import net.drarimex.mrdc.handler.server.HTTP;
import net.drarimex.mrdc.handler.server.ServerHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

  // one queue, with its dispatcher threads, for every proxied request
  private static RequestQueue mRequestQueue;

  /**
   * Log tag joining a fixed prefix, the SDK version and this class name; it is also the tag set on
   * each queued request, so they share one tag in the queue.
   */
  private static String TAG() {
    return "SDKmRDC|" + SDKVersion.getVersion() + "|" + Parser.class.getName();
  }

  /**
   * Queues a bodyless JSON request and returns before any reply arrives; the listeners later write
   * either the upstream JSON object or the error built by sendError to response.
   */
  private void doJsonObjectRequest(
    Context context,
    final StandardRequest request,
    final AsyncHttpServerResponse response)
    {
      try {
        // Instantiate the RequestQueue.
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());

        // Passing null as the JSON body makes Volley send no request body.
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(getHttpMethod(request.getMethod()), request.getUrl(), null,
                new Response.Listener<JSONObject>() {
                  @Override
                  public void onResponse(JSONObject response_value) {
                    response.send(response_value);
                  }
                }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                sendError(error, response);
              }
            }){
          // Volley reads the headers each time it performs the request, so they are built and
          // encrypted on its network thread, once per attempt including retries.
          @Override
          public Map<String, String> getHeaders() {
            return fillHeaders(request);
          }
        };

        // Each attempt waits ConfigUtil.TIMEOUT milliseconds, grown by the backoff before a retry;
        // with Volley's defaults of one retry and a multiplier of 1, a 10000 ms timeout gives a
        // first attempt of 10 s and a retry of 20 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(ConfigUtil.TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjectRequest.setTag(TAG());
        // By default Volley delivers both listeners on the main thread, so response.send runs
        // there, not on the caller's thread.
        mRequestQueue.add(jsonObjectRequest);
      } catch (Exception e){
        ServerHandler.Log_e(TAG(), "Parser :: doJsonObjectRequest() Error: " + e.getMessage());
        // Only unchecked exceptions can reach this point; they are logged and rethrown so parse
        // and its caller see them.
        throw e;
      }
  }

  /**
   * Same flow as doJsonObjectRequest but with a body; parse routes only POST and PUT here.
   */
  private void doJsonObjectRequestBody(
    Context context,
    final StandardRequest request,
    final AsyncHttpServerResponse response)
    {
      try {
        // Instantiate the RequestQueue.
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());

        JSONObject encoded_body_parameters = new JSONObject();
        try {
          // The body list is sent in its toString form, not as JSON: a list holding the map
          // {color=red} becomes the text [{color=red}] before encryption. A null list throws
          // NullPointerException here, which the outer catch logs and rethrows.
          encoded_body_parameters.put("value", EncrypterUtil.encryptData(request.getBody_parameters().toString()));
        } catch (JSONException | IOException e) {
          try
          {
            // An encryption or JSON failure is answered at once with status 500 and an encoded
            // error; if encoding that error also fails, the raw exception message is sent as plain
            // text.
            response.code(500);
            response.send(setError(500, e.getMessage()));
          } catch (Exception e_internal)
          {
            ServerHandler.Log_e(TAG(), "Parser :: doJsonObjectRequestBody() Error: " + e.getMessage());
            response.code(500);
            response.send(e.getMessage());
          }
          // the request is not sent without its body
          return;
        }

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(getHttpMethod(request.getMethod()), request.getUrl(), encoded_body_parameters,
                new Response.Listener<JSONObject>() {
                  @Override
                  public void onResponse(JSONObject response_value) {
                    response.send(response_value);
                  }
                }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                sendError(error, response);
              }
            }){
          @Override
          public Map<String, String> getHeaders() {
            return fillHeaders(request);
          }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(ConfigUtil.TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjectRequest.setTag(TAG());
        mRequestQueue.add(jsonObjectRequest);
      } catch (Exception e){
         ServerHandler.Log_e(TAG(), "Parser :: doJsonObjectRequestBody() Error: " + e.getMessage());
        throw e;
      }
  }

  /**
   * Copies every entry of every map into mapHeader with its value encrypted, skipping entries
   * whose key or value is the literal text "null". A key repeated across maps keeps the last
   * value: [{X-Id=7},{X-Id=8}] yields X-Id set to the encryption of 8, while {X-Id=null} is
   * skipped. A null list adds nothing.
   */
  private void fillHeaderWithParameterValues(Map<String, String> mapHeader, List<Map<String, String>> jsonHeader) throws IOException {

    if (jsonHeader != null) {
      for (Map<String, String> mapTmp : jsonHeader) {
        for (Map.Entry<String, String> entry : mapTmp.entrySet()) {
          if (!entry.getKey().equals("null") && !entry.getValue().equals("null"))
            mapHeader.put(entry.getKey(), EncrypterUtil.encryptData(entry.getValue()));
        }
      }
    }
  }

    @NonNull
    private Map<String, String> fillHeaders(StandardRequest request) {
        Map<String, String> map = new HashMap<String, String>();
        try {
          if (request.getSecurity_parameters() != null)
            map.put(ConfigUtil.AUTH_KEY, EncrypterUtil.encryptData(request.getSecurity_parameters().get(ConfigUtil.AUTH_KEY)));
          fillHeaderWithParameterValues(map, request.getHeader_parameters());
          fillHeaderWithParameterValues(map, request.getPath_parameters());
        } catch (IOException e) {
          ServerHandler.Log_e(TAG(), "Parser :: fillHeaders() Error: " + e.getMessage());
        }

        return map;
    }

    /**
     * Maps the method name to Volley's constant; any other text falls back to GET, while null
     * makes the string switch throw NullPointerException, which is logged and rethrown.
     */
    private int getHttpMethod(String method){
      try {
        switch (method) {
          case "GET":
            return Request.Method.GET;
          case "POST":
            return Request.Method.POST;
          case "PUT":
            return Request.Method.PUT;
          case "DELETE":
            return Request.Method.DELETE;
        }
        return Request.Method.GET;
      } catch (Exception e) {
        ServerHandler.Log_e(TAG(), "Parser :: getHttpMethod() Error: " + e.getMessage());
        throw e;
      }
    }

    /**
     * Every path sets status 500 on the local response whatever the upstream status was; that
     * status, when known, travels only inside the JSON body. If building the body fails, it falls
     * back to a generic encoded error, and last to the plain message.
     */
    private void sendError(VolleyError error, AsyncHttpServerResponse response) {
      try {
        response.code(500);
        response.send(setError(error));
      }
      catch(JSONException | IOException e){
        try {
          ServerHandler.Log_e(TAG(), "Parser :: sendError() Error: " + e.getMessage());
          response.code(500);
          response.send(setError(500, e.getMessage()));
        } catch (Exception e_internal){
          ServerHandler.Log_e(TAG(), "Parser :: sendError() Error: " + e_internal.getMessage());
          response.code(500);
          response.send(e.getMessage());
        }
      }
    }

    /**
     * Wraps a code and message in the shared result envelope with no data, through JsonUtils.
     */
    private JSONObject setError(int code, String error) throws IOException, JSONException {
      return (JsonUtils.getInstance().encodeResult(code, error, StandardResponse.ResponseDataTypeEnum.NONE, null, null));
    }

    /**
     * Forwards the upstream body unchanged when it parses as a JSON object. Otherwise, as for
     * plain text or a JSON array, it wraps the text with the upstream status; for example, a 404
     * with body Not found becomes setError(404, "Not found"). Bytes are decoded with the
     * platform's default charset.
     */
    private JSONObject setErrorBody(NetworkResponse response) throws IOException, JSONException{
       JSONObject result = null;
       try {
         result = new JSONObject(new String(response.data));
       } catch (JSONException e){
         result = setError(response.statusCode, new String(response.data));
         ServerHandler.Log_e(TAG(), "Parser :: setErrorBody() Error: " + e.getMessage());
       }
       return result;
    }

    /**
     * An error carrying a network response, such as an HTTP error status, yields that response's
     * body. One without, such as a timeout or refused connection, yields a 503 "Connection
     * refused." body. The networkResponse check runs whether or not a message was logged.
     */
    private JSONObject setError(VolleyError error) throws IOException, JSONException {
      if(error.getMessage() != null)
        ServerHandler.Log_e(TAG(), "Parser :: setError() :: " + error.getMessage());
        NetworkResponse res = error.networkResponse;
        if(res != null)
          return setErrorBody(res);
      return setError(503, "Connection refused.");
    }

    /**
     * Dispatches through HTTP.valueOf, so a null or unknown method name throws, is logged and
     * reaches the caller with nothing written to response; an HTTP constant outside the four cases
     * leaves response unanswered.
     */
    public void parse(Context context, StandardRequest request, AsyncHttpServerResponse response) {

        try {
            switch (HTTP.valueOf(request.getMethod())) {
                case GET:
                    doJsonObjectRequest(context, request, response);
                    break;
                case DELETE:
                    doJsonObjectRequest(context, request, response);
                    break;
                case POST:
                    doJsonObjectRequestBody(context, request, response);
                    break;
                case PUT:
                    doJsonObjectRequestBody(context, request, response);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
          ServerHandler.Log_e(TAG(), "Parser :: parse() Error: " + e.getMessage());
          throw e;
        }
    }
}
