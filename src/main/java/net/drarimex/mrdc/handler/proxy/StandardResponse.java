/*
 * Defines the JSON envelope that the handlers return, with Gson mapping each field to a snake_case
 * key and a nested enum naming what kind of payload the envelope carries. The enum is serialised
 * through its own adapter as a short string value rather than its constant name, and reading an
 * unknown string yields null. Equality, hashing and the string form use only the code, message and
 * data type, so two envelopes with different payloads count as equal.
 */
package net.drarimex.mrdc.handler.proxy;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModel;

import java.io.IOException;
import java.util.Objects;

/**
 * Envelope generico de retorno
 */
@ApiModel(description = "Envelope generico de retorno")
public final class StandardResponse {
    /**
     * Payload for a single result; it stays null until set, and equals, hashCode and toString
     * ignore it.
     */
    @SerializedName("response_data")
    private Object response_data = null;
    /**
     * Payload for list results, kept apart from response_data so a caller can fill either one; it
     * is also left out of equals and hashCode.
     */
    @SerializedName("response_data_array")
    private Object response_data_array = null;
    /**
     * Defaults to 0 when the envelope is built with the no-argument constructor.
     */
    @SerializedName("response_code")
    private int response_code = 0;
    @SerializedName("response_message")
    private String response_message = null;
    /**
     * The annotation makes Gson use Adapter whenever this enum is read or written, so the JSON
     * holds the value string, such as "DepositStatus", instead of the constant name
     * "DEPOSIT_STATUS".
     */
    @JsonAdapter(ResponseDataTypeEnum.Adapter.class)
    public enum ResponseDataTypeEnum {
        NONE("none"),
        IQA_DEFECTS("IQADefects"),
        IMAGE("Image"),
        CHECK("Check"),
        IMAGE_URLS("ImageUrls"),
        SDKCONFIGURATION("SDKConfiguration"),
        SESSION("Session"),
        DEPOSIT("Deposit"),
        DEPOSIT_STATUS("DepositStatus");
        private String value;
        ResponseDataTypeEnum(String value) {
            this.value = value;
        }
        public String getValue() {
            return this.value;
        }
        @Override
        public String toString() {
            return String.valueOf(this.value);
        }
        /**
         * Scans every constant and compares its stored string exactly, so case matters; "deposit"
         * or any unknown value returns null instead of throwing.
         */
        public static ResponseDataTypeEnum fromValue(String value) {
            for (ResponseDataTypeEnum dataType : values()) {
                if (String.valueOf(dataType.value).equals(value)) {
                    return dataType;
                }
            }
            return null;
        }
        /**
         * Writes getValue() as a JSON string and reads by passing the next string through
         * fromValue, so an unrecognised string deserialises to null.
         */
        public static class Adapter extends TypeAdapter<ResponseDataTypeEnum> {
            public void write(JsonWriter jsonWriter, ResponseDataTypeEnum responseDataTypeEnum) throws IOException {
                jsonWriter.value(responseDataTypeEnum.getValue());
            }
            public ResponseDataTypeEnum read(JsonReader jsonReader) throws IOException {
                return ResponseDataTypeEnum.fromValue(String.valueOf(jsonReader.nextString()));
            }
        }
    }
    @SerializedName("response_data_type")
    private ResponseDataTypeEnum response_data_type = null;

    public StandardResponse() {
    }

    /**
     * Compares only the code, the message (null-safe through Objects.equals) and the data type,
     * which is compared by identity as enum constants allow; response_data and response_data_array
     * play no part.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StandardResponse)) {
            return false;
        }
        StandardResponse standardResponse = (StandardResponse) obj;
        return this.response_code == standardResponse.response_code && Objects.equals(this.response_message, standardResponse.response_message) && this.response_data_type == standardResponse.response_data_type;
    }

    public int getResponse_code() {
        return this.response_code;
    }

    public Object getResponse_data() {
        return this.response_data;
    }

    public Object getResponse_data_array() {
        return this.response_data_array;
    }

    public ResponseDataTypeEnum getResponse_data_type() {
        return this.response_data_type;
    }

    public String getResponse_message() {
        return this.response_message;
    }

    /**
     * Mixes the same three fields as equals with multiplier 31, so equal objects hash alike; for
     * example, code 200 with a null message and a null type gives (200*31+0)*31+0 = 192200.
     */
    public int hashCode() {
        return ((this.response_code * 31) + Objects.hashCode(this.response_message)) * 31 + Objects.hashCode(this.response_data_type);
    }

    public void setResponse_code(int responseCode) {
        this.response_code = responseCode;
    }

    public void setResponse_data(Object responseData) {
        this.response_data = responseData;
    }

    public void setResponse_data_array(Object responseDataArray) {
        this.response_data_array = responseDataArray;
    }

    public void setResponse_data_type(ResponseDataTypeEnum responseDataType) {
        this.response_data_type = responseDataType;
    }

    public void setResponse_message(String responseMessage) {
        this.response_message = responseMessage;
    }

    /**
     * Leaves out both payload fields, so two envelopes with different data print the same.
     */
    public String toString() {

        return "StandardResponse{response_code=" + this.response_code + ", response_message='" + this.response_message + "'" + ", response_data_type=" + this.response_data_type + "}";
    }

    /**
     * The payload fields stay null here and must be filled through their setters afterwards.
     */
    public StandardResponse(int response_code, String response_message, ResponseDataTypeEnum response_data_type) {
        this.response_code = response_code;
        this.response_message = response_message;
        this.response_data_type = response_data_type;
    }
}
