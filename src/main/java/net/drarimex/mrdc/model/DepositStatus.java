/*
 * Holds a deposit's status for Jackson: the account, deposit and barcode ids, the check count, the
 * state, a percentage and a source. equals and hashCode both use accountId, depositId, barcode,
 * state and percentage and leave out checks and source, so two statuses that differ only in those
 * two fields are equal and hash alike.
 */
package net.drarimex.mrdc.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DepositStatus
{
  @JsonProperty("accountId")
  private String accountId = null;
  @JsonProperty("depositId")
  private String depositId = null;
  @JsonProperty("barcode")
  private String barcode = null;
  /**
   * A primitive, so it reads 0 when absent rather than null.
   */
  @JsonProperty("checks")
  private int checks = 0;
  @JsonProperty("state")
  private String state = null;
  /**
   * Boxed so that null can mean no percentage, as distinct from 0.0.
   */
  @JsonProperty("percentage")
  private Double percentage = null;
  /**
   * Defaults to "local" until it is set or filled in from JSON.
   */
  @JsonProperty("source")
  private String source = "local";
  
  public DepositStatus() {}
  
  /**
   * Requires an exact class match, so a subclass instance is never equal; each field comparison is
   * null-safe.
   */
  public boolean equals(Object object)
  {
    if (this == object) {
      return true;
    }
    if ((object == null) || (DepositStatus.class != object.getClass())) {
      return false;
    }
    DepositStatus status = (DepositStatus)object;
    if (this.accountId != null ? !this.accountId.equals(status.accountId) : status.accountId != null) {
      return false;
    }
    if (this.depositId != null ? !this.depositId.equals(status.depositId) : status.depositId != null) {
      return false;
    }
    if (this.barcode != null ? !this.barcode.equals(status.barcode) : status.barcode != null) {
      return false;
    }
    if (this.state != null ? !this.state.equals(status.state) : status.state != null) {
      return false;
    }
    // Uses Double.equals, so 0.0 and -0.0 differ and NaN equals NaN.
    if (this.percentage != null) {
      return this.percentage.equals(status.percentage);
    }
    return status.percentage == null;
  }
  
  public String getAccountId()
  {
    return this.accountId;
  }
  
  public String getBarcode()
  {
    return this.barcode;
  }
  
  public int getChecks()
  {
    return this.checks;
  }
  
  public String getDepositId()
  {
    return this.depositId;
  }
  
  public Double getPercentage()
  {
    return this.percentage;
  }
  
  public String getSource()
  {
    return this.source;
  }
  
  public String getState()
  {
    return this.state;
  }
  
  public int hashCode()
  {
    // Uses a 31-multiplier chain over the same five fields as equals. For example, with only state
    // set to hash h, the steps give 0, 0, 0, then 31h, and the result is 31h.
    int result = (this.accountId != null ? this.accountId.hashCode() : 0) * 31;
    result = (result + (this.depositId != null ? this.depositId.hashCode() : 0)) * 31;
    result = (result + (this.barcode != null ? this.barcode.hashCode() : 0)) * 31;
    result = (result + (this.state != null ? this.state.hashCode() : 0)) * 31;
    return result + (this.percentage != null ? this.percentage.hashCode() : 0);
  }
  
  public void setAccountId(String accountId)
  {
    this.accountId = accountId;
  }
  
  public void setBarcode(String barcode)
  {
    this.barcode = barcode;
  }
  
  public void setChecks(int checks)
  {
    this.checks = checks;
  }
  
  public void setDepositId(String depositId)
  {
    this.depositId = depositId;
  }
  
  public void setPercentage(Double percentage)
  {
    this.percentage = percentage;
  }
  
  public void setSource(String source)
  {
    this.source = source;
  }
  
  public void setState(String state)
  {
    this.state = state;
  }
  
  public String toString()
  {
    // Includes checks and source, even though equals ignores them.
    return "DepositStatus{accountId='" + this.accountId + "'depositId='" + this.depositId + "'barcode='" + this.barcode + "'checks='" + this.checks + "', state='" + this.state + "', percentage=" + this.percentage + ", source=" + this.source + '}';
  }
}
