/*
 * Represents one cheque inside a deposit: its id, amount text, CMC-7 line, state and image list,
 * all mapped to JSON by Gson. The nested StateEnum fixes the state's wire strings. Its Adapter
 * converts between those strings and the constants whenever Gson meets the type. Chained setters
 * build an instance, and equality, hashing and the debug text cover all five fields.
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

@ApiModel(description = "Cheque")
public class Check {
  /**
   * Estado do cheque.
   */
  @JsonAdapter(StateEnum.Adapter.class)
  public enum StateEnum {
    /**
     * Each constant carries the exact lowercase text used on the wire, so renaming a constant
     * leaves the JSON unchanged but changing its string does not.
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
     * Linear search over the six constants that compares the stored text exactly and
     * case-sensitively; "CREATED" or an unknown word returns null instead of throwing.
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
        // A null state is written as JSON null; otherwise the lowercase text is written, so
        // TRANSMITED becomes "transmited".
        jsonWriter.value(enumeration == null ? null : enumeration.getValue());
      }

      @Override
      public StateEnum read(final JsonReader jsonReader) throws IOException {
        // An unrecognised string decodes to a null state rather than failing the whole Check.
        String value = jsonReader.nextString();
        return StateEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("checkId")
  private String checkId = null;

  /**
   * Kept as text, so no rounding occurs and equality is textual: "10.0" and "10.00" make different
   * checks.
   */
  @SerializedName("amount")
  private String amount = null;

  @SerializedName("cmc7")
  private String cmc7 = null;

  @SerializedName("state")
  private StateEnum state = null;

  /**
   * Null until set or decoded, so getImages may return null rather than an empty list.
   */
  @SerializedName("images")
  private List<Image> images = null;

  public Check checkId(String checkId) {
    this.checkId = checkId;
    return this;
  }

   /**
   * Id do cheque
   * @return checkId
  **/
  @ApiModelProperty(value = "Id do cheque")
  public String getCheckId() {
    return checkId;
  }

  public void setCheckId(String checkId) {
    this.checkId = checkId;
  }

  public Check amount(String amount) {
    this.amount = amount;
    return this;
  }

   /**
   * Valor do cheque
   * @return amount
  **/
  @ApiModelProperty(value = "Valor do cheque")
  public String getAmount() {
    return amount;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public Check cmc7(String cmc7) {
    this.cmc7 = cmc7;
    return this;
  }

   /**
   * Linha CMC-7 do cheque
   * @return cmc7
  **/
  @ApiModelProperty(value = "Linha CMC-7 do cheque")
  public String getCmc7() {
    return cmc7;
  }

  public void setCmc7(String cmc7) {
    this.cmc7 = cmc7;
  }

  public Check state(StateEnum state) {
    this.state = state;
    return this;
  }

   /**
   * Estado do cheque
   * @return state
  **/
  @ApiModelProperty(value = "Estado do cheque")
  public StateEnum getState() {
    return state;
  }

  public void setState(StateEnum state) {
    this.state = state;
  }

  public Check images(List<Image> images) {
    this.images = images;
    return this;
  }

   /**
   * Imagens do cheque
   * @return images
  **/
  @ApiModelProperty(value = "Imagens do cheque")
  public List<Image> getImages() {
    return images;
  }

  public void setImages(List<Image> images) {
    this.images = images;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Check check = (Check) o;
    // Compares the state constants by identity through Objects.equals, and the image lists element
    // by element in order.
    return Objects.equals(this.checkId, check.checkId) &&
        Objects.equals(this.amount, check.amount) &&
        Objects.equals(this.cmc7, check.cmc7) &&
        Objects.equals(this.state, check.state) &&
        Objects.equals(this.images, check.images);
  }

  @Override
  public int hashCode() {
    return Objects.hash(checkId, amount, cmc7, state, images);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Check {\n");
    sb.append("    checkId: ").append(toIndentedString(checkId)).append("\n");
    sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
    sb.append("    cmc7: ").append(toIndentedString(cmc7)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    images: ").append(toIndentedString(images)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Shifts the text after each line break by four spaces, so multi-line text from nested values
    // stays indented under its label.
    return o.toString().replace("\n", "\n    ");
  }
}
