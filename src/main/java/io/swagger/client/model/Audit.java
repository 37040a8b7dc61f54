/*
 * Collects the app version, barcode, device and local session of a capture together with a list of
 * log messages, forming the JSON body that DefaultApi.audit posts. Messages can be set as a whole
 * list or appended one at a time. Equality, hashing and the debug string cover all five fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "Auditoria")
public class Audit {
  @SerializedName("appVersion")
  private String appVersion = null;

  @SerializedName("barcode")
  private String barcode = null;

  @SerializedName("deviceId")
  private String deviceId = null;

  @SerializedName("localSessionId")
  private String localSessionId = null;

  /**
   * Starts as an empty ArrayList, so addMessagesItem works on a new Audit without setting a list
   * first.
   */
  @SerializedName("messages")
  private List<Message> messages = new ArrayList<>();

  public Audit appVersion(String appVersion) {
    this.appVersion = appVersion;
    return this;
  }

   /**
   * Versao do aplicativo
   * @return appVersion
  **/
  @ApiModelProperty(value = "Versao do aplicativo")
  public String getAppVersion() {
    return appVersion;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public Audit barcode(String barcode) {
    this.barcode = barcode;
    return this;
  }

   /**
   * Codigo de barras do deposito
   * @return barcode
  **/
  @ApiModelProperty(value = "Codigo de barras do deposito")
  public String getBarcode() {
    return barcode;
  }

  public void setBarcode(String barcode) {
    this.barcode = barcode;
  }

  public Audit deviceId(String deviceId) {
    this.deviceId = deviceId;
    return this;
  }

   /**
   * Dispositivo
   * @return deviceId
  **/
  @ApiModelProperty(value = "Dispositivo")
  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public Audit localSessionId(String localSessionId) {
    this.localSessionId = localSessionId;
    return this;
  }

   /**
   * Sessao local
   * @return localSessionId
  **/
  @ApiModelProperty(value = "Sessao local")
  public String getLocalSessionId() {
    return localSessionId;
  }

  public void setLocalSessionId(String localSessionId) {
    this.localSessionId = localSessionId;
  }

  /**
   * Stores the caller's list itself, not a copy, so later addMessagesItem calls append into that
   * same list; passing null makes the next addMessagesItem throw NullPointerException.
   */
  public Audit messages(List<Message> messages) {
    this.messages = messages;
    return this;
  }

   /**
   * Mensagens de log
   * @return messages
  **/
  @ApiModelProperty(value = "Mensagens de log")
  public List<Message> getMessages() {
    return messages;
  }

  public void setMessages(List<Message> messages) {
    this.messages = messages;
  }

  /**
   * Appends in call order and keeps duplicates. The list must be non-null and mutable: an earlier
   * list from Arrays.asList or List.of would make add throw UnsupportedOperationException.
   */
  public Audit addMessagesItem(Message messagesItem) {
    this.messages.add(messagesItem);
    return this;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Audit audit = (Audit) o;
    // Message lists compare element by element in order, so the same messages in a different order
    // make two audits unequal.
    return Objects.equals(this.appVersion, audit.appVersion) &&
        Objects.equals(this.barcode, audit.barcode) &&
        Objects.equals(this.deviceId, audit.deviceId) &&
        Objects.equals(this.localSessionId, audit.localSessionId) &&
        Objects.equals(this.messages, audit.messages);
  }

  @Override
  public int hashCode() {
    // A list's hash also depends on element order, which keeps hashing consistent with equals.
    return Objects.hash(appVersion, barcode, deviceId, localSessionId, messages);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Audit {\n");
    sb.append("    appVersion: ").append(toIndentedString(appVersion)).append("\n");
    sb.append("    barcode: ").append(toIndentedString(barcode)).append("\n");
    sb.append("    deviceId: ").append(toIndentedString(deviceId)).append("\n");
    sb.append("    localSessionId: ").append(toIndentedString(localSessionId)).append("\n");
    // Each Message's multi-line text inside the list's bracketed form is shifted right by four
    // spaces after every line break.
    sb.append("    messages: ").append(toIndentedString(messages)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
