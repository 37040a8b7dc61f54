/*
 * Request type that sends its Uri with the HTTP method OPTIONS.
 */
package net.drarimex.mrdc.handler.server;

import android.net.Uri;

import com.koushikdutta.async.http.AsyncHttpRequest;

class AsyncHttpOptions extends AsyncHttpRequest {
    private AsyncHttpOptions(Uri uri) {
        super(uri, "OPTIONS");
    }
}
