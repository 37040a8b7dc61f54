/*
 * Maps each deposit-service operation onto one ApiClient.execute call by choosing an HTTP method,
 * a path appended to the client's base path, an optional body and the Java type to decode into.
 * Every method passes its authorization argument through unchanged as the header value. Any
 * non-2xx answer or I/O failure surfaces as the ApiException thrown by execute. Most methods
 * return only getData(), which is null when the answer body is empty.
 */
package io.swagger.client.api;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.ApiResponse;
import io.swagger.client.model.Agencia;
import io.swagger.client.model.Audit;
import io.swagger.client.model.Deposit;
import io.swagger.client.model.SDKConfiguration;

import java.io.File;
import java.util.List;

/**
 * The IC's deposit API. Every call carries the IC token in the Authorization header.
 */
public class DefaultApi {
  /**
   * Shared by every call, so base path or HTTP client changes made through getApiClient() apply to
   * all later calls.
   */
  private ApiClient apiClient;

  public DefaultApi() {
    this(new ApiClient());
  }

  public DefaultApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return apiClient;
  }

  /**
   * The two fields go out as a URL-encoded form, and the JSON answer is decoded as a String.
   */
  public String getAppVersionUsingPOST(String authorization, String platform, String version) throws ApiException {
    RequestBody body = new FormEncodingBuilder().add("platform", platform).add("version", version).build();
    return apiClient.<String>execute("POST", "/app/version", body, authorization, String.class).getData();
  }

  public SDKConfiguration getConfiguration(String deviceName, String authorization) throws ApiException {
    return apiClient.<SDKConfiguration>execute("GET", "/configurations/" + deviceName, null, authorization, SDKConfiguration.class).getData();
  }

  public SDKConfiguration addConfiguration(SDKConfiguration configuration, String authorization) throws ApiException {
    return apiClient.<SDKConfiguration>execute("POST", "/configurations", apiClient.json(configuration), authorization, SDKConfiguration.class).getData();
  }

  public Audit audit(Audit audit, String authorization) throws ApiException {
    return apiClient.<Audit>execute("POST", "/audit", apiClient.json(audit), authorization, Audit.class).getData();
  }

  public Deposit depositarCheques(Deposit deposit, String authorization) throws ApiException {
    return apiClient.<Deposit>execute("POST", "/deposits", apiClient.json(deposit), authorization, Deposit.class).getData();
  }

  /**
   * Ids are concatenated into the path as given, without percent-encoding, so a slash inside one
   * adds a path segment.
   */
  public Deposit buscarDeposito(String accountId, String depositId, String authorization) throws ApiException {
    return apiClient.<Deposit>execute("GET", "/deposits/" + accountId + "/" + depositId, null, authorization, Deposit.class).getData();
  }

  public Deposit buscarDepositoPorStatusEnvio(String accountId, String depositId, String authorization) throws ApiException {
    return apiClient.<Deposit>execute("GET", "/deposits/" + accountId + "/" + depositId + "/status", null, authorization, Deposit.class).getData();
  }

  public List<Deposit> buscarPorAgenciaContaSemImagem(String accountId, String authorization, Integer size, Integer page) throws ApiException {
    // Integer concatenation builds the query, so size 20 and page 0 give "?size=20&page=0".
    String path = "/deposits/" + accountId + "?size=" + size + "&page=" + page;
    // The anonymous TypeToken subclass keeps the List<Deposit> element type at runtime, which Gson
    // needs in order to build Deposit objects instead of generic maps.
    return apiClient.<List<Deposit>>execute("GET", path, null, authorization, new TypeToken<List<Deposit>>(){}.getType()).getData();
  }

  public void enviarImagens(String depositId, String checkId, String imageId, String sequence, File part, String authorization) throws ApiException {
    // One form part named "file" carries the raw bytes, with the file's own name as its filename.
    RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
        .addFormDataPart("file", part.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), part))
        .build();
    // A null return type makes execute skip decoding, and the response is discarded, so only a
    // thrown ApiException signals failure.
    apiClient.execute("POST", "/deposits/" + depositId + "/checks/" + checkId + "/images/" + imageId + "/" + sequence, body, authorization, null);
  }

  /**
   * Returns the whole ApiResponse so the caller also gets the status code; the path puts banco
   * before agencia, the reverse of the parameter order.
   */
  public ApiResponse<Agencia> validaAgenciaBancoWithHttpInfo(String agencia, String banco, String authorization) throws ApiException {
    return apiClient.<Agencia>execute("GET", "/caf/" + banco + "/" + agencia, null, authorization, Agencia.class);
  }
}
