/*
 * Carries one cheque deposit as the JSON body that DefaultApi sends to and receives from the
 * deposits endpoints. It holds ids, amount text, barcode, a state, an image-transfer status
 * string, a part count, the capture configuration and the list of checks. Its StateEnum has the
 * same six wire strings as Check's but is a separate type, so moving a state between the two goes
 * through getValue and fromValue. Chained setters build an instance and return this. Equality,
 * hashing and the debug text span all nine fields, reaching into the nested configuration and
 * checks.
 */
package io.swagger.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "Deposito")
public class Deposit {
  /**
   * Estado do deposito.
   */
  @JsonAdapter(StateEnum.Adapter.class)
  public enum StateEnum {
    /**
     * The text in parentheses is what Gson writes and expects; the constant name never reaches the
     * JSON.
     */
    CREATED("created"),
    
    CAPTURED("captured"),
    
    TRANSMITING("transmiting"),
    
    TRANSMITED("transmited"),
    
    ERROR("error"),
    
    CANCELED("canceled");

    private String value;

    StateEnum(String value) {
      this.value = value;
    }
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Exact, case-sensitive search over values(): "captured" yields CAPTURED, while "Captured"
     * yields null.
     */
    public static StateEnum fromValue(String text) {
      for (StateEnum b : StateEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<StateEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final StateEnum enumeration) throws IOException {
        // An unset state becomes JSON null; any other state is written as its constant's lowercase
        // string.
        jsonWriter.value(enumeration == null ? null : enumeration.getValue());
      }

      @Override
      public StateEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the token as a string and maps it through fromValue, so an unknown state from the
        // service decodes to null instead of aborting the whole deposit.
        String value = jsonReader.nextString();
        return StateEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("depositId")
  private String depositId = null;

  /**
   * The DefaultApi buscar methods use this value verbatim as a path segment, so its text must be
   * valid inside a URL path.
   */
  @SerializedName("accountId")
  private String accountId = null;

  @SerializedName("amount")
  private String amount = null;

  @SerializedName("barcode")
  private String barcode = null;

  @SerializedName("state")
  private StateEnum state = null;

  /**
   * Free text, not an enum, so any status string the service sends is kept unchanged.
   */
  @SerializedName("tmdState")
  private String tmdState = null;

  /**
   * An Integer rather than an int, so an absent count stays null; unboxing it without a check
   * would throw NullPointerException.
   */
  @SerializedName("totalParts")
  private Integer totalParts = null;

  /**
   * A nested object serialised inline under the sdkConfiguration key; its own equals decides
   * whether two deposits are equal.
   */
  @SerializedName("sdkConfiguration")
  private SDKConfiguration sdkConfiguration = null;

  /**
   * Null until set or decoded; the checks(List) setter keeps the caller's list, so changing that
   * list later changes this deposit.
   */
  @SerializedName("checks")
  private List<Check> checks = null;

  public Deposit depositId(String depositId) {
    this.depositId = depositId;
    return this;
  }

   /**
   * Id do deposito
   * @return depositId
  **/
  @ApiModelProperty(value = "Id do deposito")
  public String getDepositId() {
    return depositId;
  }

  public void setDepositId(String depositId) {
    this.depositId = depositId;
  }

  public Deposit accountId(String accountId) {
    this.accountId = accountId;
    return this;
  }

   /**
   * Agencia e conta
   * @return accountId
  **/
  @ApiModelProperty(value = "Agencia e conta")
  public String getAccountId() {
    return accountId;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public Deposit amount(String amount) {
    this.amount = amount;
    return this;
  }

   /**
   * Valor total
   * @return amount
  **/
  @ApiModelProperty(value = "Valor total")
  public String getAmount() {
    return amount;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public Deposit barcode(String barcode) {
    this.barcode = barcode;
    return this;
  }

   /**
   * Codigo de barras
   * @return barcode
  **/
  @ApiModelProperty(value = "Codigo de barras")
  public String getBarcode() {
    return barcode;
  }

  public void setBarcode(String barcode) {
    this.barcode = barcode;
  }

  public Deposit state(StateEnum state) {
    this.state = state;
    return this;
  }

   /**
   * Estado do deposito
   * @return state
  **/
  @ApiModelProperty(value = "Estado do deposito")
  public StateEnum getState() {
    return state;
  }

  public void setState(StateEnum state) {
    this.state = state;
  }

  public Deposit tmdState(String tmdState) {
    this.tmdState = tmdState;
    return this;
  }

   /**
   * Estado do envio das imagens
   * @return tmdState
  **/
  @ApiModelProperty(value = "Estado do envio das imagens")
  public String getTmdState() {
    return tmdState;
  }

  public void setTmdState(String tmdState) {
    this.tmdState = tmdState;
  }

  public Deposit totalParts(Integer totalParts) {
    this.totalParts = totalParts;
    return this;
  }

   /**
   * Partes de imagem a enviar
   * @return totalParts
  **/
  @ApiModelProperty(value = "Partes de imagem a enviar")
  public Integer getTotalParts() {
    return totalParts;
  }

  public void setTotalParts(Integer totalParts) {
    this.totalParts = totalParts;
  }

  public Deposit sdkConfiguration(SDKConfiguration sdkConfiguration) {
    this.sdkConfiguration = sdkConfiguration;
    return this;
  }

   /**
   * Configuracao da captura
   * @return sdkConfiguration
  **/
  @ApiModelProperty(value = "Configuracao da captura")
  public SDKConfiguration getSdkConfiguration() {
    return sdkConfiguration;
  }

  public void setSdkConfiguration(SDKConfiguration sdkConfiguration) {
    this.sdkConfiguration = sdkConfiguration;
  }

  public Deposit checks(List<Check> checks) {
    this.checks = checks;
    return this;
  }

   /**
   * Cheques do deposito
   * @return checks
  **/
  @ApiModelProperty(value = "Cheques do deposito")
  public List<Check> getChecks() {
    return checks;
  }

  public void setChecks(List<Check> checks) {
    this.checks = checks;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Deposit deposit = (Deposit) o;
    // Nine field comparisons joined by && that stop at the first difference; checks compare in
    // order, so the same cheques reordered make unequal deposits.
    return Objects.equals(this.depositId, deposit.depositId) &&
        Objects.equals(this.accountId, deposit.accountId) &&
        Objects.equals(this.amount, deposit.amount) &&
        Objects.equals(this.barcode, deposit.barcode) &&
        Objects.equals(this.state, deposit.state) &&
        Objects.equals(this.tmdState, deposit.tmdState) &&
        Objects.equals(this.totalParts, deposit.totalParts) &&
        Objects.equals(this.sdkConfiguration, deposit.sdkConfiguration) &&
        Objects.equals(this.checks, deposit.checks);
  }

  @Override
  public int hashCode() {
    // Mixes the same nine fields as equals, so deposits that are equal share a hash code.
    return Objects.hash(depositId, accountId, amount, barcode, state, tmdState, totalParts, sdkConfiguration, checks);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Deposit {\n");
    sb.append("    depositId: ").append(toIndentedString(depositId)).append("\n");
    sb.append("    accountId: ").append(toIndentedString(accountId)).append("\n");
    sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
    sb.append("    barcode: ").append(toIndentedString(barcode)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    tmdState: ").append(toIndentedString(tmdState)).append("\n");
    // Through toIndentedString an Integer prints as its digits and a null prints as "null".
    sb.append("    totalParts: ").append(toIndentedString(totalParts)).append("\n");
    sb.append("    sdkConfiguration: ").append(toIndentedString(sdkConfiguration)).append("\n");
    sb.append("    checks: ").append(toIndentedString(checks)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // The nested configuration and checks print multi-line text; each line break gains four
    // spaces, so their fields sit one level deeper than "checks:".
    return o.toString().replace("\n", "\n    ");
  }
}
