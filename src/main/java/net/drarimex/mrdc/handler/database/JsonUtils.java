package net.drarimex.mrdc.handler.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.proxy.StandardResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    private static final String VALUE = "value";
    /**
     * Created once at class initialisation, so every caller shares one instance and one Gson.
     */
    private static final JsonUtils ourInstance = new JsonUtils();

    private Gson mGson;

    private JsonUtils() {
        mGson = new GsonBuilder().disableHtmlEscaping().create();
    }

    public static JsonUtils getInstance() {
        return ourInstance;
    }

    /**
     * Encode the response into a JSON object holding the encrypted response
     *
     * @param code response code
     * @param message response message
     * @param responseDataType type of the response data
     * @param data response data
     * @param dataArray response data array
     * @return JSON object with the encrypted response under "value"
     * @throws IOException if the encryption fails
     * @throws JSONException if the JSON object cannot be built
     */
    public JSONObject encodeResult(int code, String message, StandardResponse.ResponseDataTypeEnum responseDataType, Object data, Object dataArray) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        StandardResponse response = new StandardResponse(code, message, responseDataType);
        response.setResponse_data(data);
        response.setResponse_data_array(dataArray);
        // The whole response, including the code and message, is encrypted. Only the ciphertext is
        // placed under "value".
        String respAsString = getInstance().getGson().toJson(response);
        String encryptedString = EncrypterUtil.encryptData(respAsString);
        json.put(VALUE, encryptedString);
        return json;
    }

    public Gson getGson() {
        return mGson;
    }
}
