package io.swagger.client;

/**
 * A failed call to the IC: the HTTP code and body of a refused request, or code 0 when no answer
 * came back.
 */
public class ApiException extends Exception {
  private int code = 0;
  private String responseBody = null;

  public ApiException(Throwable throwable) {
    super(throwable);
  }

  public ApiException(int code, String message, String responseBody) {
    super(message);
    this.code = code;
    this.responseBody = responseBody;
  }

  public int getCode() {
    return code;
  }

  public String getResponseBody() {
    return responseBody;
  }
}
