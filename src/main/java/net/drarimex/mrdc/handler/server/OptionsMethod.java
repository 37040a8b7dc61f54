/*
 * Registers, for one action, an OPTIONS handler that answers the CORS preflight, so a browser may
 * then send the real request.
 */
package net.drarimex.mrdc.handler.server;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.controller.Strategy;

/** OptionsMethod
 * HTTP request method OPTIONS: the CORS preflight of an action
 */
class OptionsMethod implements Strategy {

    private static String TAG() {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + OptionsMethod.class.getName();
    }

    @Override
    public void httpMethod(final android.content.Context context, final String action, final String method) {
        // The path is built by ServerHandler from the action and logged verbosely, together with
        // the action, before the handler is registered.
        String url = ServerHandler.getInstance().buildPath(action);

        ServerHandler.Log_v(TAG(), action);
        ServerHandler.Log_v(TAG(), url);

        ServerHandler.getInstance().addAction(HTTP.OPTIONS.getValue(), url, new HttpServerRequestCallback() {
            @Override
            public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
                // Any origin is allowed, and the custom Authorization, Server-Ext and Port-Ext
                // headers are listed, so browsers let the request carry them.
                response.getHeaders().set("Access-Control-Allow-Origin", "*");
                response.getHeaders().set("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS");
                response.getHeaders().set("Access-Control-Allow-Headers", "Authorization, Server-Ext, Port-Ext, Content-Type");
                // Answers 200 with an empty body; the request's own headers are not checked.
                response.code(200);
                response.end();
            }
        });
    }
}
