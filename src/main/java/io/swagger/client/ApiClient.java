package io.swagger.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Sends the requests of DefaultApi to the IC at basePath with OkHttp and reads the JSON answers
 * back with Gson.
 */
public class ApiClient {
  public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  private String basePath = "http://localhost/v2";
  private OkHttpClient httpClient = new OkHttpClient();
  private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

  public String getBasePath() {
    return basePath;
  }

  public ApiClient setBasePath(String basePath) {
    this.basePath = basePath;
    return this;
  }

  public ApiClient setHttpClient(OkHttpClient httpClient) {
    this.httpClient = httpClient;
    return this;
  }

  public RequestBody json(Object body) {
    return RequestBody.create(JSON, gson.toJson(body));
  }

  /**
   * Calls method on basePath + path, with the token in the Authorization header, and decodes the
   * answer as returnType (no decoding when it is null).
   */
  public <T> ApiResponse<T> execute(String method, String path, RequestBody body, String token, Type returnType) throws ApiException {
    Request.Builder builder = new Request.Builder().url(basePath + path).method(method, body)
        .addHeader("Accept", "application/json");
    if (token != null) {
      builder.addHeader("Authorization", token);
    }
    try {
      Response response = httpClient.newCall(builder.build()).execute();
      String text = response.body().string();
      if (!response.isSuccessful()) {
        throw new ApiException(response.code(), response.message(), text);
      }
      T data = (returnType == null || text.isEmpty()) ? null : gson.<T>fromJson(text, returnType);
      return new ApiResponse<T>(response.code(), data);
    } catch (IOException e) {
      throw new ApiException(e);
    }
  }
}
