/*
 * A JSON-mapped record of thirteen nullable Boolean flags, each read from and written to the JSON
 * key named in its @SerializedName annotation. Each flag has three ways to write it and one to
 * read it: a chainable method that returns this, a void setX method for code that expects bean
 * setters, a field filled directly by Gson, and an isX getter. No method checks or combines flags;
 * they are stored and returned as given. equals, hashCode and toString all walk the same thirteen
 * fields in the same order, and any field added or removed must be changed in all three.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * A new instance has every flag null, and nothing fills in defaults, so an empty JSON object and a
 * freshly constructed instance compare equal.
 */
@ApiModel(description = "Defeitos encontrados na imagem pela validacao automatica de qualidade de imagem.")
public class IQADefects {
  @SerializedName("borderBottom")
  private Boolean borderBottom = null;

  @SerializedName("borderLeft")
  private Boolean borderLeft = null;

  @SerializedName("borderRight")
  private Boolean borderRight = null;

  @SerializedName("borderTop")
  private Boolean borderTop = null;

  @SerializedName("darkness")
  private Boolean darkness = null;

  @SerializedName("dimensionHeight")
  private Boolean dimensionHeight = null;

  @SerializedName("dimensionWidth")
  private Boolean dimensionWidth = null;

  @SerializedName("dogEarBottomLeft")
  private Boolean dogEarBottomLeft = null;

  @SerializedName("dogEarBottomRight")
  private Boolean dogEarBottomRight = null;

  @SerializedName("dogEarTopLeft")
  private Boolean dogEarTopLeft = null;

  @SerializedName("dogEarTopRight")
  private Boolean dogEarTopRight = null;

  @SerializedName("hole")
  private Boolean hole = null;

  @SerializedName("skew")
  private Boolean skew = null;
  
  
  /**
   * Turns a nested value into text that lines up under its label: every newline becomes a newline
   * plus four spaces, so a two-line value "a\nb" prints as "a\n    b". A null value prints as the
   * word null, so toString never throws on unset flags.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Chainable form of the setter: it writes the same field as setBorderBottom and returns this, so
   * calls like new IQADefects().borderBottom(true).skew(false) build an instance in one
   * expression. The remaining chainable methods below follow the same pattern.
   */
  public IQADefects borderBottom(Boolean borderBottom) {
    this.borderBottom = borderBottom;
    return this;
  }

   /**
   * Borda inferior fora do padrao
   * @return borderBottom
  **/
  @ApiModelProperty(example = "false", value = "Borda inferior fora do padrao")
  public Boolean isBorderBottom() {
    // May return null when the key was missing. Unboxing that straight into a boolean, as in if
    // (d.isBorderBottom()), throws NullPointerException, so callers must check for null or compare
    // with Boolean.TRUE.
    return borderBottom;
  }

  public IQADefects borderLeft(Boolean borderLeft) {
    this.borderLeft = borderLeft;
    return this;
  }

   /**
   * Borda esquerda fora do padrao
   * @return borderLeft
  **/
  @ApiModelProperty(example = "false", value = "Borda esquerda fora do padrao")
  public Boolean isBorderLeft() {
    return borderLeft;
  }

  public IQADefects borderRight(Boolean borderRight) {
    this.borderRight = borderRight;
    return this;
  }

   /**
   * Borda direita fora do padrao
   * @return borderRight
  **/
  @ApiModelProperty(example = "false", value = "Borda direita fora do padrao")
  public Boolean isBorderRight() {
    return borderRight;
  }

  public IQADefects borderTop(Boolean borderTop) {
    this.borderTop = borderTop;
    return this;
  }

   /**
   * Borda superior fora do padrao
   * @return borderTop
  **/
  @ApiModelProperty(example = "false", value = "Borda superior fora do padrao")
  public Boolean isBorderTop() {
    return borderTop;
  }

  public IQADefects darkness(Boolean darkness) {
    this.darkness = darkness;
    return this;
  }

   /**
   * Imagem muito escura
   * @return darkness
  **/
  @ApiModelProperty(example = "false", value = "Imagem muito escura")
  public Boolean isDarkness() {
    return darkness;
  }

  public IQADefects dimensionHeight(Boolean dimensionHeight) {
    this.dimensionHeight = dimensionHeight;
    return this;
  }

   /**
   * Altura do documento fora do padrao
   * @return dimensionHeight
  **/
  @ApiModelProperty(example = "false", value = "Altura do documento fora do padrao")
  public Boolean isDimensionHeight() {
    return dimensionHeight;
  }

  public IQADefects dimensionWidth(Boolean dimensionWidth) {
    this.dimensionWidth = dimensionWidth;
    return this;
  }

   /**
   * Largura do documento fora do padrao
   * @return dimensionWidth
  **/
  @ApiModelProperty(example = "false", value = "Largura do documento fora do padrao")
  public Boolean isDimensionWidth() {
    return dimensionWidth;
  }

  public IQADefects dogEarBottomLeft(Boolean dogEarBottomLeft) {
    this.dogEarBottomLeft = dogEarBottomLeft;
    return this;
  }

   /**
   * Dobra no canto esquerdo inferior
   * @return dogEarBottomLeft
  **/
  @ApiModelProperty(example = "false", value = "Dobra no canto esquerdo inferior")
  public Boolean isDogEarBottomLeft() {
    return dogEarBottomLeft;
  }

  public IQADefects dogEarBottomRight(Boolean dogEarBottomRight) {
    this.dogEarBottomRight = dogEarBottomRight;
    return this;
  }

   /**
   * Dobra no canto direito inferior
   * @return dogEarBottomRight
  **/
  @ApiModelProperty(example = "false", value = "Dobra no canto direito inferior")
  public Boolean isDogEarBottomRight() {
    return dogEarBottomRight;
  }

  public IQADefects dogEarTopLeft(Boolean dogEarTopLeft) {
    this.dogEarTopLeft = dogEarTopLeft;
    return this;
  }

   /**
   * Dobra no canto esquerdo superior
   * @return dogEarTopLeft
  **/
  @ApiModelProperty(example = "false", value = "Dobra no canto esquerdo superior")
  public Boolean isDogEarTopLeft() {
    return dogEarTopLeft;
  }

  public IQADefects dogEarTopRight(Boolean dogEarTopRight) {
    this.dogEarTopRight = dogEarTopRight;
    return this;
  }

   /**
   * Dobra no canto direito superior
   * @return dogEarTopRight
  **/
  @ApiModelProperty(example = "false", value = "Dobra no canto direito superior")
  public Boolean isDogEarTopRight() {
    return dogEarTopRight;
  }

  public IQADefects hole(Boolean hole) {
    this.hole = hole;
    return this;
  }

   /**
   * Presenca de buraco
   * @return hole
  **/
  @ApiModelProperty(example = "false", value = "Presenca de buraco")
  public Boolean isHole() {
    return hole;
  }

  /**
   * Last chainable method; like the others it does not validate its argument and accepts null,
   * which clears the flag back to its unset state.
   */
  public IQADefects skew(Boolean skew) {
    this.skew = skew;
    return this;
  }

   /**
   * Inclinacao fora do padrao
   * @return skew
  **/
  @ApiModelProperty(example = "false", value = "Inclinacao fora do padrao")
  public Boolean isSkew() {
    return skew;
  }

  /**
   * The void setters write the same fields as the chainable methods above; both kinds exist so the
   * class works with code that expects JavaBeans-style setX methods as well as with chained
   * construction.
   */
  public void setBorderBottom(Boolean borderBottom) {
    this.borderBottom = borderBottom;
  }

  public void setBorderLeft(Boolean borderLeft) {
    this.borderLeft = borderLeft;
  }

  public void setBorderRight(Boolean borderRight) {
    this.borderRight = borderRight;
  }

  public void setBorderTop(Boolean borderTop) {
    this.borderTop = borderTop;
  }

  public void setDarkness(Boolean darkness) {
    this.darkness = darkness;
  }

  public void setDimensionHeight(Boolean dimensionHeight) {
    this.dimensionHeight = dimensionHeight;
  }

  public void setDimensionWidth(Boolean dimensionWidth) {
    this.dimensionWidth = dimensionWidth;
  }

  public void setDogEarBottomLeft(Boolean dogEarBottomLeft) {
    this.dogEarBottomLeft = dogEarBottomLeft;
  }

  public void setDogEarBottomRight(Boolean dogEarBottomRight) {
    this.dogEarBottomRight = dogEarBottomRight;
  }

  public void setDogEarTopLeft(Boolean dogEarTopLeft) {
    this.dogEarTopLeft = dogEarTopLeft;
  }

  public void setDogEarTopRight(Boolean dogEarTopRight) {
    this.dogEarTopRight = dogEarTopRight;
  }

  public void setHole(Boolean hole) {
    this.hole = hole;
  }

  public void setSkew(Boolean skew) {
    this.skew = skew;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    // Identity shortcut: an instance always equals itself without comparing fields.
    if (this == o) {
      return true;
    }
    // Compares exact runtime classes rather than using instanceof, so an instance of any subclass
    // is never equal to a plain IQADefects, even when every flag matches.
    if (o == null || IQADefects.class != o.getClass()) {
      return false;
    }
    IQADefects iQADefects = (IQADefects) o;
    // Objects.equals treats two nulls as equal and null as unequal to any value. So a flag left
    // unset on both sides matches, but null on one side and false on the other does not: {skew:
    // null} and {skew: false} compare unequal.
    return Objects.equals(this.borderBottom, iQADefects.borderBottom) &&
        Objects.equals(this.borderLeft, iQADefects.borderLeft) &&
        Objects.equals(this.borderRight, iQADefects.borderRight) &&
        Objects.equals(this.borderTop, iQADefects.borderTop) &&
        Objects.equals(this.darkness, iQADefects.darkness) &&
        Objects.equals(this.dimensionHeight, iQADefects.dimensionHeight) &&
        Objects.equals(this.dimensionWidth, iQADefects.dimensionWidth) &&
        Objects.equals(this.dogEarBottomLeft, iQADefects.dogEarBottomLeft) &&
        Objects.equals(this.dogEarBottomRight, iQADefects.dogEarBottomRight) &&
        Objects.equals(this.dogEarTopLeft, iQADefects.dogEarTopLeft) &&
        Objects.equals(this.dogEarTopRight, iQADefects.dogEarTopRight) &&
        Objects.equals(this.hole, iQADefects.hole) &&
        Objects.equals(this.skew, iQADefects.skew);
  }

  @Override
  public int hashCode() {
    // Hashes the same thirteen fields that equals compares, so equal objects always get equal hash
    // codes; a null field contributes 0 to Objects.hash.
    return Objects.hash(borderBottom, borderLeft, borderRight, borderTop, darkness, dimensionHeight, dimensionWidth, dogEarBottomLeft, dogEarBottomRight, dogEarTopLeft, dogEarTopRight, hole, skew);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Builds a multi-line dump such as "class IQADefects {\n    borderBottom: false\n ... }", one
    // labelled line per field in declaration order, with unset flags shown as null.
    sb.append("class IQADefects {\n");
    
    sb.append("    borderBottom: ").append(toIndentedString(borderBottom)).append("\n");
    sb.append("    borderLeft: ").append(toIndentedString(borderLeft)).append("\n");
    sb.append("    borderRight: ").append(toIndentedString(borderRight)).append("\n");
    sb.append("    borderTop: ").append(toIndentedString(borderTop)).append("\n");
    sb.append("    darkness: ").append(toIndentedString(darkness)).append("\n");
    sb.append("    dimensionHeight: ").append(toIndentedString(dimensionHeight)).append("\n");
    sb.append("    dimensionWidth: ").append(toIndentedString(dimensionWidth)).append("\n");
    sb.append("    dogEarBottomLeft: ").append(toIndentedString(dogEarBottomLeft)).append("\n");
    sb.append("    dogEarBottomRight: ").append(toIndentedString(dogEarBottomRight)).append("\n");
    sb.append("    dogEarTopLeft: ").append(toIndentedString(dogEarTopLeft)).append("\n");
    sb.append("    dogEarTopRight: ").append(toIndentedString(dogEarTopRight)).append("\n");
    sb.append("    hole: ").append(toIndentedString(hole)).append("\n");
    sb.append("    skew: ").append(toIndentedString(skew)).append("\n");
    // The closing brace has no trailing newline, so an enclosing toString that appends "\n" after
    // this value gets exactly one line break.
    sb.append("}");
    return sb.toString();
  }
}
