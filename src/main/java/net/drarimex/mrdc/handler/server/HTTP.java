package net.drarimex.mrdc.handler.server;

/**
 * The HTTP methods the server registers its actions for; PROXY stands for the proxied requests.
 */
public enum HTTP {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE"),
    OPTIONS("OPTIONS"),
    PROXY("PROXY");

    private final String value;

    HTTP(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
