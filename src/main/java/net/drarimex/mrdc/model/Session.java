/*
 * Holds a session for Jackson: session and device ids, an account id, logon and logoff times, log
 * lines, an SDK configuration and a list of deposits. The fluent methods set one field and return
 * this so calls can be chained, and three plain setters do the same without returning. Lists and
 * the configuration are stored by reference, so later changes the caller makes to them show up in
 * the session. equals and hashCode both cover all eight fields.
 */
package net.drarimex.mrdc.model;

import androidx.annotation.RequiresApi;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.client.model.Deposit;
import io.swagger.client.model.SDKConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Session
{
  @JsonProperty("sessionId")
  private String sessionId = null;
  @JsonProperty("deviceId")
  private String deviceId = null;
  @JsonProperty("logonTime")
  private Date logonTime = null;
  @JsonProperty("logoffTime")
  private Date logoffTime = null;
  /**
   * Both lists start empty rather than null, so the getters return a usable list until null is
   * assigned.
   */
  @JsonProperty("sessionLog")
  private List<String> sessionLog = new ArrayList<>();
  /**
   * Serialized as "configuration" even though the field is named sdkConfiguration.
   */
  @JsonProperty("configuration")
  private SDKConfiguration sdkConfiguration = null;
  @JsonProperty("deposits")
  private List<Deposit> deposits = new ArrayList<>();
  @JsonProperty("accountId")
  private String accountId = null;
  
  public Session() {}
  
  /**
   * Adds four spaces after each newline so a nested multi-line toString lines up, for example
   * "a\nb" becomes "a\n    b"; null gives "null".
   */
  private String toIndentedString(Object object)
  {
    if (object == null) {
      return "null";
    }
    return object.toString().replace("\n", "\n    ");
  }
  
  public Session accountId(String accountId)
  {
    this.accountId = accountId;
    return this;
  }
  
  public Session configuration(SDKConfiguration configuration)
  {
    this.sdkConfiguration = configuration;
    return this;
  }
  
  /**
   * The list is kept as given, so passing null makes getDeposits return null.
   */
  public Session deposits(List<Deposit> deposits)
  {
    this.deposits = deposits;
    return this;
  }
  
  public Session deviceId(String deviceId)
  {
    this.deviceId = deviceId;
    return this;
  }
  
  /**
   * java.util.Objects became available on Android at API 19, hence the annotation on both equals
   * and hashCode.
   */
  @RequiresApi(api=19)
  public boolean equals(Object object)
  {
    if (this == object) {
      return true;
    }
    if ((object == null) || (Session.class != object.getClass())) {
      return false;
    }
    Session session = (Session)object;
    // Every field is compared null-safely through Objects.equals, so two sessions with all fields
    // null are equal.
    return (Objects.equals(this.sessionId, session.sessionId)) && (Objects.equals(this.deviceId, session.deviceId)) && (Objects.equals(this.accountId, session.accountId)) && (Objects.equals(this.logonTime, session.logonTime)) && (Objects.equals(this.logoffTime, session.logoffTime)) && (Objects.equals(this.sessionLog, session.sessionLog)) && (Objects.equals(this.sdkConfiguration, session.sdkConfiguration)) && (Objects.equals(this.deposits, session.deposits));
  }
  
  @JsonProperty("accountId")
  public String getAccountId()
  {
    return this.accountId;
  }
  
  @JsonProperty("configuration")
  public SDKConfiguration getConfiguration()
  {
    return this.sdkConfiguration;
  }
  
  @JsonProperty("deposits")
  public List<Deposit> getDeposits()
  {
    return this.deposits;
  }
  
  @JsonProperty("deviceId")
  public String getDeviceId()
  {
    return this.deviceId;
  }
  
  @JsonProperty("logoffTime")
  public Date getLogoffTime()
  {
    return this.logoffTime;
  }
  
  @JsonProperty("logonTime")
  public Date getLogonTime()
  {
    return this.logonTime;
  }
  
  @JsonProperty("sessionId")
  public String getSessionId()
  {
    return this.sessionId;
  }
  
  @JsonProperty("sessionLog")
  public List<String> getSessionLog()
  {
    return this.sessionLog;
  }
  
  @RequiresApi(api=19)
  public int hashCode()
  {
    // Objects.hash lists the fields in a different order than equals does, which is harmless
    // because it depends only on their values.
    return Objects.hash(new Object[] { this.sessionId, this.deviceId, this.logonTime, this.logoffTime, this.sessionLog, this.sdkConfiguration, this.deposits, this.accountId });
  }
  
  public Session logoffTime(Date logoffTime)
  {
    this.logoffTime = logoffTime;
    return this;
  }
  
  public Session logonTime(Date logonTime)
  {
    this.logonTime = logonTime;
    return this;
  }
  
  public Session sessionId(String sessionId)
  {
    this.sessionId = sessionId;
    return this;
  }
  
  public Session sessionLog(List<String> sessionLog)
  {
    this.sessionLog = sessionLog;
    return this;
  }
  
  /**
   * Same effect as configuration(), but without returning this for chaining.
   */
  public void setConfiguration(SDKConfiguration configuration)
  {
    this.sdkConfiguration = configuration;
  }
  
  public void setDeposits(List<Deposit> deposits)
  {
    this.deposits = deposits;
  }
  
  public void setSessionLog(List<String> sessionLog)
  {
    this.sessionLog = sessionLog;
  }
  
  public String toString()
  {
    // Each nested value passes through toIndentedString so its own line breaks stay inside the
    // block.
    return "class Session {\n    sessionId: " + toIndentedString(this.sessionId) + "\n    deviceId: " + toIndentedString(this.deviceId) + "\n    accountId: " + toIndentedString(this.accountId) + "\n    logonTime: " + toIndentedString(this.logonTime) + "\n    logoffTime: " + toIndentedString(this.logoffTime) + "\n    sessionLog: " + toIndentedString(this.sessionLog) + "\n    configuration: " + toIndentedString(this.sdkConfiguration) + "\n    deposits: " + toIndentedString(this.deposits) + "\n}";
  }
}
