/*
 * Declares one method taking a Context, endpoint and access token.
 */
package net.drarimex.mrdc.controller;

import android.content.Context;

public interface Strategy {
    void httpMethod(Context context, String endpoint, String accessToken);
}
