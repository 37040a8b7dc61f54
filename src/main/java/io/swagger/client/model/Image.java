/*
 * A JSON-mapped description of one captured image, holding its encoded content as a String
 * together with size, resolution, colour depth, format, processing state, a nested IQADefects
 * record and a nested ImageUrls object. Three inner enums restrict colorDepth, imageType and state
 * to fixed sets of wire strings. Each enum brings its own Gson TypeAdapter, which writes the enum
 * as its string value and reads unknown strings back as null instead of failing. Fields are set
 * through chainable methods, void setters or Gson, and are read back unchanged by getters. equals,
 * hashCode and toString cover all thirteen fields and compare or print the two nested objects
 * through their own methods.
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
import java.util.Objects;

/**
 * Nothing here ties fields together: width, height, fileSize and image are stored independently,
 * and no method checks that they describe the same picture.
 */
@ApiModel(description = "Imagem do cheque")
public class Image {
  
  
  /**
   * Profundidade de cores da imagem em Bits por Pixel (BPP).
   */
  @JsonAdapter(ColorDepthEnum.Adapter.class)
  public enum ColorDepthEnum {
    /**
     * The string in each constant is the exact JSON value. Here it is the bit count per pixel, so
     * _24 stands for 24 bits per pixel and is written and read as "24".
     */
    _1("1"),
    
    _8("8"),
    
    _24("24");

    /**
     * The wire string for this constant, fixed at construction. getValue and toString both return
     * it, so printing an enum in toString shows "24" rather than the constant name _24.
     */
    private String value;

    ColorDepthEnum(String value) {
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
     * Linear search over all constants, comparing case-sensitively with equals. It returns null
     * rather than throwing when nothing matches: "8" gives _8, while "16" or null gives null.
     */
    public static ColorDepthEnum fromValue(String text) {
      for (ColorDepthEnum b : ColorDepthEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<ColorDepthEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final ColorDepthEnum enumeration) throws IOException {
        // Emits the value as a JSON string, so colorDepth _24 is written as "24" with quotes, not
        // as the number 24.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public ColorDepthEnum read(final JsonReader jsonReader) throws IOException {
        // JsonReader.nextString also accepts a numeric token and returns its text, so both 24 and
        // "24" in the input map to _24. An unrecognized value such as 32 leaves colorDepth null
        // instead of raising an error.
        String value = jsonReader.nextString();
        return ColorDepthEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("colorDepth")
  private ColorDepthEnum colorDepth = null;

  /**
   * Nested defect flags, deserialized as an IQADefects object; null when the key is absent, so
   * callers must check it before reading any flag.
   */
  @SerializedName("defects")
  private IQADefects defects = null;

  /**
   * A boxed Integer, so it is null when unknown and cannot hold a size above Integer.MAX_VALUE,
   * 2147483647 bytes.
   */
  @SerializedName("fileSize")
  private Integer fileSize = null;

  @SerializedName("height")
  private Integer height = null;

  /**
   * The image content is kept as a String exactly as it arrives in JSON; no method here decodes
   * it, checks it against fileSize or checks it against imageType.
   */
  @SerializedName("image")
  private String image = null;

  /**
   * Stored as given; nothing in this class computes it or compares it with image.
   */
  @SerializedName("hash")
  private String hash = null;

  @SerializedName("imageId")
  private String imageId = null;

  /**
   * Descreve o formato de codificacao da imagem.
   */
  @JsonAdapter(ImageTypeEnum.Adapter.class)
  public enum ImageTypeEnum {
    /**
     * Values are lower-case and matched exactly, so "jpg" maps to JPG, while "JPG" or "jpeg" maps
     * to null through fromValue.
     */
    JPG("jpg"),
    
    TIF("tif"),
    
    PNG("png");

    private String value;

    ImageTypeEnum(String value) {
      this.value = value;
    }
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    public static ImageTypeEnum fromValue(String text) {
      for (ImageTypeEnum b : ImageTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<ImageTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final ImageTypeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public ImageTypeEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return ImageTypeEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("imageType")
  private ImageTypeEnum imageType = null;

  @SerializedName("localFilePath")
  private String localFilePath = null;

  @SerializedName("resolution")
  private Integer resolution = null;

  /**
   * Estado da imagem: capturada, processada, salva localmente, em transmissao ou transmitida.
   */
  @JsonAdapter(StateEnum.Adapter.class)
  public enum StateEnum {
    /**
     * Wire strings are matched character for character, including the space in "saved locally" and
     * the hyphen in "pre-processed", so any change to these literals changes which JSON values are
     * recognized. NONE is a real constant distinct from a null field: "none" reads as NONE, while
     * a missing or unknown value leaves state null.
     */
    NONE("none"),
    
    CAPTURED("captured"),
    
    PRE_PROCESSED("pre-processed"),
    
    SAVED_LOCALLY("saved locally"),
    
    TRANSMITING("transmiting"),
    
    TRANSMITED("transmited");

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
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public StateEnum read(final JsonReader jsonReader) throws IOException {
        // As with the other enums, an unmatched state string gives null, so after parsing the
        // caller cannot tell an absent state from one the client does not know.
        String value = jsonReader.nextString();
        return StateEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("state")
  private StateEnum state = null;

  /**
   * Nested object of type ImageUrls, read and written by Gson under the key imageUrls; null when
   * the key is absent.
   */
  @SerializedName("imageUrls")
  private ImageUrls imageUrls = null;

  @SerializedName("width")
  private Integer width = null;
  
  
  /**
   * Indents every line after the first by four spaces, which is what pushes a nested object's
   * fields one level deeper. For defects, the inner lines "    borderBottom: false" gain four more
   * spaces and sit eight spaces in, while the closing brace sits at four.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Chainable setter returning this, so an Image can be built in one expression such as new
   * Image().imageType(ImageTypeEnum.PNG).width(800).height(600); the methods that follow for the
   * other fields work the same way.
   */
  public Image colorDepth(ColorDepthEnum colorDepth) {
    this.colorDepth = colorDepth;
    return this;
  }

   /**
   * Profundidade de cores da imagem em Bits por Pixel (BPP).
   * @return colorDepth
  **/
  @ApiModelProperty(value = "Profundidade de cores da imagem em Bits por Pixel (BPP).")
  public ColorDepthEnum getColorDepth() {
    // May be null either because the key was missing or because the JSON held an unrecognized
    // value that the adapter mapped to null.
    return colorDepth;
  }

  public Image defects(IQADefects defects) {
    this.defects = defects;
    return this;
  }

   /**
   * Get defects
   * @return defects
  **/
  @ApiModelProperty(value = "")
  public IQADefects getDefects() {
    return defects;
  }

  public Image fileSize(Integer fileSize) {
    this.fileSize = fileSize;
    return this;
  }

   /**
   * Tamanho em bytes do arquivo codificado (compactado), O tamanho em bytes  sera diferente se a imagem for decodificada para exibicao.
   * @return fileSize
  **/
  @ApiModelProperty(value = "Tamanho em bytes do arquivo codificado (compactado), O tamanho em bytes  sera diferente se a imagem for decodificada para exibicao.")
  public Integer getFileSize() {
    return fileSize;
  }

  public Image height(Integer height) {
    this.height = height;
    return this;
  }

   /**
   * Altura em pixels da imagem.
   * @return height
  **/
  @ApiModelProperty(value = "Altura em pixels da imagem.")
  public Integer getHeight() {
    return height;
  }

  public Image image(String image) {
    this.image = image;
    return this;
  }

   /**
   * Byte array da imagem do cheque.
   * @return image
  **/
  @ApiModelProperty(value = "Byte array da imagem do cheque.")
  public String getImage() {
    return image;
  }

  public Image hash(String hash) {
    this.hash = hash;
    return this;
  }

   /**
   * Hash MD5 da imagem completa do cheque.
   * @return hash
  **/
  @ApiModelProperty(value = "Hash MD5 da imagem completa do cheque.")
  public String getHash() {
    return hash;
  }

  public Image imageId(String imageId) {
    this.imageId = imageId;
    return this;
  }

   /**
   * Identificador unico representando uma imagem especifica. Seu valor e gerado automaticamente no processo de captura de imagem.
   * @return imageId
  **/
  @ApiModelProperty(value = "Identificador unico representando uma imagem especifica. Seu valor e gerado automaticamente no processo de captura de imagem.")
  public String getImageId() {
    return imageId;
  }

  public Image imageType(ImageTypeEnum imageType) {
    this.imageType = imageType;
    return this;
  }

   /**
   * Descreve o formato de codificacao da imagem.
   * @return imageType
  **/
  @ApiModelProperty(value = "Descreve o formato de codificacao da imagem.")
  public ImageTypeEnum getImageType() {
    return imageType;
  }

  public Image localFilePath(String localFilePath) {
    this.localFilePath = localFilePath;
    return this;
  }

   /**
   * Caminho completo no sistema de arquivos.
   * @return localFilePath
  **/
  @ApiModelProperty(value = "Caminho completo no sistema de arquivos.")
  public String getLocalFilePath() {
    return localFilePath;
  }

  public Image resolution(Integer resolution) {
    this.resolution = resolution;
    return this;
  }

   /**
   * Resolucao da imagem em pontos por polegada (DPI).
   * @return resolution
  **/
  @ApiModelProperty(value = "Resolucao da imagem em pontos por polegada (DPI).")
  public Integer getResolution() {
    return resolution;
  }

  public Image state(StateEnum state) {
    this.state = state;
    return this;
  }

   /**
   * Estado da imagem: capturada, processada, salva localmente, em transmissao ou transmitida.
   * @return state
  **/
  @ApiModelProperty(value = "Estado da imagem: capturada, processada, salva localmente, em transmissao ou transmitida.")
  public StateEnum getState() {
    return state;
  }

  public Image imageUrls(ImageUrls imageUrls) {
    this.imageUrls = imageUrls;
    return this;
  }

   /**
   * Get imageUrls
   * @return imageUrls
  **/
  @ApiModelProperty(value = "")
  public ImageUrls getImageUrls() {
    return imageUrls;
  }

  public Image width(Integer width) {
    this.width = width;
    return this;
  }

   /**
   * Largura em pixels da imagem
   * @return width
  **/
  @ApiModelProperty(value = "Largura em pixels da imagem")
  public Integer getWidth() {
    return width;
  }

  /**
   * Void setters write the same fields as the chainable methods and accept null to clear a value.
   */
  public void setColorDepth(ColorDepthEnum colorDepth) {
    this.colorDepth = colorDepth;
  }

  public void setDefects(IQADefects defects) {
    this.defects = defects;
  }

  public void setFileSize(Integer fileSize) {
    this.fileSize = fileSize;
  }

  public void setHeight(Integer height) {
    this.height = height;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  public void setImageId(String imageId) {
    this.imageId = imageId;
  }

  public void setImageType(ImageTypeEnum imageType) {
    this.imageType = imageType;
  }

  public void setLocalFilePath(String localFilePath) {
    this.localFilePath = localFilePath;
  }

  public void setResolution(Integer resolution) {
    this.resolution = resolution;
  }

  public void setState(StateEnum state) {
    this.state = state;
  }

  public void setImageUrls(ImageUrls imageUrls) {
    this.imageUrls = imageUrls;
  }

  public void setWidth(Integer width) {
    this.width = width;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Exact class comparison, so a subclass instance never equals a plain Image.
    if (o == null || Image.class != o.getClass()) {
      return false;
    }
    Image image = (Image) o;
    // The nested defects and imageUrls are compared through their own equals methods, so two
    // images with separately built but field-identical IQADefects objects still compare equal.
    // Because image is compared in full, equality also requires identical encoded content.
    return Objects.equals(this.colorDepth, image.colorDepth) &&
        Objects.equals(this.defects, image.defects) &&
        Objects.equals(this.fileSize, image.fileSize) &&
        Objects.equals(this.height, image.height) &&
        Objects.equals(this.image, image.image) &&
        Objects.equals(this.hash, image.hash) &&
        Objects.equals(this.imageId, image.imageId) &&
        Objects.equals(this.imageType, image.imageType) &&
        Objects.equals(this.localFilePath, image.localFilePath) &&
        Objects.equals(this.resolution, image.resolution) &&
        Objects.equals(this.state, image.state) &&
        Objects.equals(this.imageUrls, image.imageUrls) &&
        Objects.equals(this.width, image.width);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares, in the same order; the nested objects contribute
    // their own hashCode.
    return Objects.hash(colorDepth, defects, fileSize, height, image, hash, imageId, imageType, localFilePath, resolution, state, imageUrls, width);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Image {\n");
    
    sb.append("    colorDepth: ").append(toIndentedString(colorDepth)).append("\n");
    // Nested objects are printed through their own toString and re-indented, so the output shows
    // the IQADefects block inside the Image block.
    sb.append("    defects: ").append(toIndentedString(defects)).append("\n");
    sb.append("    fileSize: ").append(toIndentedString(fileSize)).append("\n");
    sb.append("    height: ").append(toIndentedString(height)).append("\n");
    // Prints the entire image String, so the length of toString output grows with the size of the
    // encoded image.
    sb.append("    image: ").append(toIndentedString(image)).append("\n");
    sb.append("    hash: ").append(toIndentedString(hash)).append("\n");
    sb.append("    imageId: ").append(toIndentedString(imageId)).append("\n");
    sb.append("    imageType: ").append(toIndentedString(imageType)).append("\n");
    sb.append("    localFilePath: ").append(toIndentedString(localFilePath)).append("\n");
    sb.append("    resolution: ").append(toIndentedString(resolution)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    imageUrls: ").append(toIndentedString(imageUrls)).append("\n");
    sb.append("    width: ").append(toIndentedString(width)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
