/*
 * Holds one log entry (level, tag, text and device-side timestamp) as plain strings mapped to JSON
 * by Gson; entries are collected in Audit's messages list. Chained setters build it, and equality,
 * hashing and the debug text cover the four fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "Mensagem de log")
public class Message {
  /**
   * Free text rather than an enum, so any level string is accepted and sent as given.
   */
  @SerializedName("logLevel")
  private String logLevel = null;

  @SerializedName("tag")
  private String tag = null;

  @SerializedName("message")
  private String message = null;

  /**
   * Kept as a string with no parsing or format check, so the service receives exactly what the
   * caller formats.
   */
  @SerializedName("timestampMobile")
  private String timestampMobile = null;

  public Message logLevel(String logLevel) {
    this.logLevel = logLevel;
    return this;
  }

   /**
   * Nivel do log
   * @return logLevel
  **/
  @ApiModelProperty(value = "Nivel do log")
  public String getLogLevel() {
    return logLevel;
  }

  public void setLogLevel(String logLevel) {
    this.logLevel = logLevel;
  }

  public Message tag(String tag) {
    this.tag = tag;
    return this;
  }

   /**
   * Origem da mensagem
   * @return tag
  **/
  @ApiModelProperty(value = "Origem da mensagem")
  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public Message message(String message) {
    this.message = message;
    return this;
  }

   /**
   * Mensagem
   * @return message
  **/
  @ApiModelProperty(value = "Mensagem")
  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public Message timestampMobile(String timestampMobile) {
    this.timestampMobile = timestampMobile;
    return this;
  }

   /**
   * Data e hora no dispositivo
   * @return timestampMobile
  **/
  @ApiModelProperty(value = "Data e hora no dispositivo")
  public String getTimestampMobile() {
    return timestampMobile;
  }

  public void setTimestampMobile(String timestampMobile) {
    this.timestampMobile = timestampMobile;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The local variable shares its name with the message field, so message.message below reads
    // the other object's text while this.message reads this one's.
    Message message = (Message) o;
    return Objects.equals(this.logLevel, message.logLevel) &&
        Objects.equals(this.tag, message.tag) &&
        Objects.equals(this.message, message.message) &&
        Objects.equals(this.timestampMobile, message.timestampMobile);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields as equals, so equal messages hash alike, which Audit's list
    // equality and hashing rely on.
    return Objects.hash(logLevel, tag, message, timestampMobile);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Message {\n");
    sb.append("    logLevel: ").append(toIndentedString(logLevel)).append("\n");
    sb.append("    tag: ").append(toIndentedString(tag)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("    timestampMobile: ").append(toIndentedString(timestampMobile)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Escapes nothing and only indents continuation lines, so message text containing line breaks
    // prints indented under "message:".
    return o.toString().replace("\n", "\n    ");
  }
}
