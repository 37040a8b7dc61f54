/*
 * Request type that sends its Uri with the HTTP method DELETE.
 */
package net.drarimex.mrdc.handler.server;

import android.net.Uri;

import com.koushikdutta.async.http.AsyncHttpRequest;

class AsyncHttpDelete extends AsyncHttpRequest {
    private AsyncHttpDelete(Uri uri) {
        super(uri, "DELETE");
    }
}
