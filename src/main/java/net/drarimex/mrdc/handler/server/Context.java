package net.drarimex.mrdc.handler.server;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.controller.Strategy;

/** Server handler context
 * This way you can use different kinds of HTTP methods
 */
public class Context {
    private Strategy strategy;
    private android.content.Context context;

    public Context(Strategy strategy, android.content.Context context) {
        this.strategy = strategy;
        this.context = context;
    }

    private static String TAG() {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + Context.class.getName();
    }

    void handle(String action, String method) {
        strategy.httpMethod(context, action, method);
    }
}
