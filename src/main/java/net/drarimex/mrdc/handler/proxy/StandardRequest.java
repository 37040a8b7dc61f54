/*
 * Holds one proxied call as read from JSON: target URL, method name, security values, and lists of
 * header, path and body parameter maps, each field bound by Gson to the JSON key of the same name.
 * Parser reads it to choose the method, build encrypted headers and encode the body. Every field
 * starts null, and the constructor and setters store the given references without copying, so
 * callers share the lists they pass in. Equality, hashing and toString all cover the six fields.
 */
package net.drarimex.mrdc.handler.proxy;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;
import java.util.Objects;

@ApiModel(
        description = "Envelope generico de requisicao"
)
public final class StandardRequest   {

  @SerializedName("url")
  private String url = null;

  @SerializedName("method")
  private String method = null;

  /**
   * Parser reads only the ConfigUtil.AUTH_KEY entry of this map.
   */
  @SerializedName("security_parameters")
  private Map<String,String> security_parameters = null;

  /**
   * A list of maps rather than one map, so the same key may appear more than once; Parser flattens
   * them into headers, the last occurrence winning.
   */
  @SerializedName("header_parameters")
  private List<Map<String,String>> header_parameters = null;

  /**
   * Parser sends these as encrypted request headers after header_parameters and never places them
   * into url.
   */
  @SerializedName("path_parameters")
  private List<Map<String,String>> path_parameters = null;

  /**
   * Values are Objects, unlike the other lists; Parser encrypts the list's toString text and sends
   * it only for POST and PUT.
   */
  @SerializedName("body_parameters")
  private List<Map<String,Object>> body_parameters = null;

  public StandardRequest() {}

  /**
   * Stores the given references as they are, with no null checks.
   */
  public StandardRequest(String url, String method, Map<String,String> security_parameters, List<Map<String, String>> header_parameters, List<Map<String, String>> path_parameters, List<Map<String,Object>> body_parameters) {
    this.url = url;
    this.method = method;
    this.security_parameters = security_parameters;
    this.header_parameters = header_parameters;
    this.path_parameters = path_parameters;
    this.body_parameters = body_parameters;
    
  }

  public List<Map<String,Object>> getBody_parameters() {
    return body_parameters;
  }

  public List<Map<String,String>> getHeader_parameters() {
    return header_parameters;
  }

  public String getMethod() {
    return method;
  }

  public List<Map<String, String>> getPath_parameters() {
    return path_parameters;
  }

  @ApiModelProperty(value = " security: - apikey: []")
  public Map<String,String> getSecurity_parameters() {
    return security_parameters;
  }

  public String getUrl() {
    return url;
  }

  public void setBody_parameters(List<Map<String,Object>> body_parameters) {
    this.body_parameters = body_parameters;
  }

  public void setHeader_parameters(List<Map<String,String>> header_parameters) {
    this.header_parameters = header_parameters;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public void setPath_parameters(List<Map<String, String>> path_parameters) {
    this.path_parameters = path_parameters;
  }

  public void setSecurity_parameters(Map<String,String> security_parameters) {
    this.security_parameters = security_parameters;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof StandardRequest)) return false;
    StandardRequest request = (StandardRequest) o;
    // Two requests are equal when all six fields are equal, two nulls counting as equal; because
    // the class is final, the instanceof test cannot admit a subclass.
    return Objects.equals(url, request.url) &&
        Objects.equals(method, request.method) &&
        Objects.equals(security_parameters, request.security_parameters) &&
        (header_parameters != null ? header_parameters.equals(request.header_parameters) : request.header_parameters == null) &&
        (path_parameters != null ? path_parameters.equals(request.path_parameters) : request.path_parameters == null) &&
        (body_parameters != null ? body_parameters.equals(request.body_parameters) : request.body_parameters == null);
  }

  @Override
  public int hashCode() {
    // Combines the six fields in the same order as equals using the usual multiply-by-31 scheme,
    // with a null field adding 0, so equal requests hash alike.
    int result = Objects.hashCode(url);
    result = 31 * result + Objects.hashCode(method);
    result = 31 * result + Objects.hashCode(security_parameters);
    result = 31 * result + (header_parameters != null ? header_parameters.hashCode() : 0);
    result = 31 * result + (path_parameters != null ? path_parameters.hashCode() : 0);
    result = 31 * result + (body_parameters != null ? body_parameters.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()  {
    // Includes every field, security_parameters among them, as printed by the maps' and lists' own
    // toString.
    return "StandardRequest{" +
        "url='" + url + '\'' +
        ", method='" + method + '\'' +
        ", security_parameters=" + security_parameters +
        ", header_parameters=" + header_parameters +
        ", path_parameters=" + path_parameters +
        ", body_parameters=" + body_parameters +
        '}';
  }
}
