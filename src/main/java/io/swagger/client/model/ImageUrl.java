/*
 * A JSON-mapped record of five nullable fields, each stored as given by chainable methods, void
 * setters or Gson, and returned unchanged by getters. By their descriptions, offSet and size give
 * a byte range and sequence gives a fragment number, but no method relates them to each other or
 * to other records. equals, hashCode and toString cover the same five fields in the same order.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "Imagem URL")
public class ImageUrl {
  @SerializedName("imageId")
  private String imageId = null;

  /**
   * The JSON key is "offSet" with a capital S and must match that exactly. Together with size it
   * describes a byte range: offSet 4096 with size 1024 covers bytes 4096 through 5119. Nothing
   * here checks that the range is non-negative or that sequence numbers are unique.
   */
  @SerializedName("offSet")
  private Integer offSet = null;

  @SerializedName("sequence")
  private Integer sequence = null;

  @SerializedName("size")
  private Integer size = null;

  @SerializedName("url")
  private String url = null;
  
  
  /**
   * Same indentation helper as in the other models: a null value prints as the word null, and each
   * embedded newline gains four spaces.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  public ImageUrl imageId(String imageId) {
    this.imageId = imageId;
    return this;
  }

   /**
   * Id da imagem
   * @return imageId
  **/
  @ApiModelProperty(value = "Id da imagem")
  public String getImageId() {
    return imageId;
  }

  public ImageUrl offSet(Integer offSet) {
    this.offSet = offSet;
    return this;
  }

   /**
   * Posi\u00e7\u00e3o em bytes de inicio do fragmento.
   * @return offSet
  **/
  @ApiModelProperty(value = "Posi\u00e7\u00e3o em bytes de inicio do fragmento.")
  public Integer getOffSet() {
    return offSet;
  }

  public ImageUrl sequence(Integer sequence) {
    this.sequence = sequence;
    return this;
  }

   /**
   * Numero do fragmento da imagem
   * @return sequence
  **/
  @ApiModelProperty(value = "Numero do fragmento da imagem")
  public Integer getSequence() {
    return sequence;
  }

  public ImageUrl size(Integer size) {
    this.size = size;
    return this;
  }

   /**
   * Tamanho em bytes do fragmento.
   * @return size
  **/
  @ApiModelProperty(value = "Tamanho em bytes do fragmento.")
  public Integer getSize() {
    return size;
  }

  public ImageUrl url(String url) {
    this.url = url;
    return this;
  }

   /**
   * URL
   * @return url
  **/
  @ApiModelProperty(value = "URL")
  public String getUrl() {
    return url;
  }

  public void setImageId(String imageId) {
    this.imageId = imageId;
  }

  public void setOffSet(Integer offSet) {
    this.offSet = offSet;
  }

  public void setSequence(Integer sequence) {
    this.sequence = sequence;
  }

  public void setSize(Integer size) {
    this.size = size;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Exact class comparison, so a subclass instance never equals a plain ImageUrl. The field
    // comparisons below treat two nulls as equal.
    if (o == null || ImageUrl.class != o.getClass()) {
      return false;
    }
    ImageUrl imageUrl = (ImageUrl) o;
    return Objects.equals(this.imageId, imageUrl.imageId) &&
        Objects.equals(this.offSet, imageUrl.offSet) &&
        Objects.equals(this.sequence, imageUrl.sequence) &&
        Objects.equals(this.size, imageUrl.size) &&
        Objects.equals(this.url, imageUrl.url);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, keeping equal objects at equal hash codes.
    return Objects.hash(imageId, offSet, sequence, size, url);
  }

  

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ImageUrl {\n");
    
    sb.append("    imageId: ").append(toIndentedString(imageId)).append("\n");
    sb.append("    offSet: ").append(toIndentedString(offSet)).append("\n");
    sb.append("    sequence: ").append(toIndentedString(sequence)).append("\n");
    sb.append("    size: ").append(toIndentedString(size)).append("\n");
    // Printed last before the closing brace; a null url shows as the word null.
    sb.append("    url: ").append(toIndentedString(url)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
