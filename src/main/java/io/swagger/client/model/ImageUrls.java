/*
 * Wraps a list of image-part URL entries under the JSON key urls. It has a chained setter,
 * equality and hashing over that list, and a debug string.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Objects;

@ApiModel(description = "Lista de URLs das partes de uma imagem")
public class ImageUrls {
  /**
   * Null until set or decoded, so getUrls can return null; there is no add method, so a list must
   * be supplied before items can be added.
   */
  @SerializedName("urls")
  private List<ImageUrl> urls = null;

  public ImageUrls urls(List<ImageUrl> urls) {
    this.urls = urls;
    return this;
  }

   /**
   * URLs das partes
   * @return urls
  **/
  @ApiModelProperty(value = "URLs das partes")
  public List<ImageUrl> getUrls() {
    return urls;
  }

  public void setUrls(List<ImageUrl> urls) {
    this.urls = urls;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ImageUrls imageUrls = (ImageUrls) o;
    // Two wrappers are equal only if their lists hold equal elements in the same order, or if both
    // lists are null.
    return Objects.equals(this.urls, imageUrls.urls);
  }

  @Override
  public int hashCode() {
    return Objects.hash(urls);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ImageUrls {\n");
    sb.append("    urls: ").append(toIndentedString(urls)).append("\n");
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
