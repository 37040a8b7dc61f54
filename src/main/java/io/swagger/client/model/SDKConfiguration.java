/*
 * Holds the configuration parameters for a mobile check-capture SDK as a mutable data object that
 * Gson maps to and from JSON through the @SerializedName keys. Every field has three accessors: a
 * getter, a fluent setter that returns this for chaining, and a void JavaBean setter. Both setter
 * styles write the same field. Four nested enums turn their lower-case JSON strings into constants
 * through their own Gson TypeAdapter. equals, hashCode and toString all cover the same nineteen
 * fields, so a new field must be added to all three.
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

@ApiModel(description = "Parametros que descrevem o comportamento do SDK mRDC.")
public class SDKConfiguration {

    @SerializedName("blurFront")
    private Float blurFront = null;
    /**
     * The two blur limits are Float while the confidence and bluriness factors further down are
     * Double. Changing a type here also changes the getter, both setters, and how Gson parses the
     * JSON number.
     */
    @SerializedName("blurRear")
    private Float blurRear = null;
    @SerializedName("c3ConfidenceThreshold")
    private Integer c3ConfidenceThreshold = null;
    /**
     * The JSON value goes through CaptureModeEnum's adapter, so only "automatic" or "manual"
     * produce a constant. Any other string is stored as null.
     */
    @SerializedName("captureMode")
    private CaptureModeEnum captureMode = null;
    @SerializedName("cmc7Recognition")
    private Cmc7RecognitionEnum cmc7Recognition = null;
    @SerializedName("confidenceThreshold")
    private Integer confidenceThreshold = null;
    @SerializedName("configurationName")
    private String configurationName = null;
    @SerializedName("imageFormat")
    private ImageFormatEnum imageFormat = null;
    @SerializedName("imageQualityAssurance")
    private ImageQualityAssuranceEnum imageQualityAssurance = null;
    /**
     * maxScale, minScale and scaleStep are stored independently. Nothing in this class checks that
     * minScale is at most maxScale or that scaleStep is positive.
     */
    @SerializedName("maxScale")
    private Integer maxScale = null;
    @SerializedName("maximumAge")
    private Integer maximumAge = null;
    @SerializedName("maximumChecks")
    private Integer maximumChecks = null;
    @SerializedName("minScale")
    private Integer minScale = null;
    @SerializedName("scaleStep")
    private Integer scaleStep = null;
    @SerializedName("minConfidence")
    private Double minConfidence = null;
    @SerializedName("minFrameConfidence")
    private Double minFrameConfidence = null;
    @SerializedName("maxCannyBlurinessFactor")
    private Double maxCannyBlurinessFactor = null;
    @SerializedName("maxBlurinessFactor")
    private Double maxBlurinessFactor = null;
    /**
     * The getter for this flag is isAuditLog, not getAuditLog, and it returns the boxed Boolean,
     * so it may be null.
     */
    @SerializedName("auditLog")
    private Boolean auditLog = null;

    /**
     * Gets or Sets imageFormat
     */
    @JsonAdapter(ImageFormatEnum.Adapter.class)
    public enum ImageFormatEnum {
        /**
         * Each constant carries the exact lower-case string used in JSON. The adapter writes
         * getValue and reads back through fromValue, so PNG round-trips as "png".
         */
        JPG("jpg"),
        TIF("tif"),
        PNG("png");

        /**
         * Set once by the constructor. toString, getValue and fromValue all read this string, so
         * renaming a constant in Java does not change its JSON form.
         */
        private String value;

        ImageFormatEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Returns the wire string, not the constant name, so SDKConfiguration.toString prints
            // "tif" rather than "TIF".
            return String.valueOf(value);
        }

        /**
         * A linear scan over all constants with a case-sensitive equals. "jpg" yields JPG, while
         * "JPG", an unknown string or null yields null, because equals(null) is false. Callers
         * must handle a null result.
         */
        public static ImageFormatEnum fromValue(String text) {
            for (ImageFormatEnum b : ImageFormatEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }

        public static class Adapter extends TypeAdapter<ImageFormatEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final ImageFormatEnum enumeration) throws IOException {
                // Calls getValue on the argument, so it expects a non-null constant.
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public ImageFormatEnum read(final JsonReader jsonReader) throws IOException {
                // Consumes one string token. Because fromValue returns null for unknown text, a
                // misspelled format in the JSON leaves imageFormat null instead of raising an
                // error.
                String value = jsonReader.nextString();
                return ImageFormatEnum.fromValue(String.valueOf(value));
            }
        }
    }

    /**
     * Gets or Sets imageQualityAssurance
     */
    @JsonAdapter(ImageQualityAssuranceEnum.Adapter.class)
    public enum ImageQualityAssuranceEnum {
        /**
         * The accepted JSON values are exactly "enabled" and "disabled", compared case-sensitively
         * on read.
         */
        ENABLED("enabled"),
        DISABLED("disabled");

        private String value;

        ImageQualityAssuranceEnum(String value) {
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
         * Same scan as ImageFormatEnum.fromValue: "disabled" yields DISABLED, and "Disabled"
         * yields null.
         */
        public static ImageQualityAssuranceEnum fromValue(String text) {
            for (ImageQualityAssuranceEnum b : ImageQualityAssuranceEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }

        public static class Adapter extends TypeAdapter<ImageQualityAssuranceEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final ImageQualityAssuranceEnum enumeration) throws IOException {
                // Writes "enabled" or "disabled" through getValue, so it expects a non-null
                // constant.
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public ImageQualityAssuranceEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                // An unrecognized string gives null, which leaves imageQualityAssurance unset
                // after deserialization.
                return ImageQualityAssuranceEnum.fromValue(String.valueOf(value));
            }
        }
    }

    /**
     * Modo de captura
     */
    @JsonAdapter(CaptureModeEnum.Adapter.class)
    public enum CaptureModeEnum {
        /**
         * Two modes, written to JSON as "automatic" and "manual".
         */
        AUTOMATIC("automatic"),
        MANUAL("manual");

        private String value;

        CaptureModeEnum(String value) {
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
         * "manual" yields MANUAL, while "Manual" or null yields null, because matching is exact
         * and case-sensitive.
         */
        public static CaptureModeEnum fromValue(String text) {
            for (CaptureModeEnum b : CaptureModeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }

        public static class Adapter extends TypeAdapter<CaptureModeEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final CaptureModeEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public CaptureModeEnum read(final JsonReader jsonReader) throws IOException {
                // Reads one string token and converts it through fromValue, so unknown modes
                // become null rather than failing the whole parse.
                String value = jsonReader.nextString();
                return CaptureModeEnum.fromValue(String.valueOf(value));
            }
        }
    }

    /**
     * Reconhecimento de CMC7 pela imagem.
     */
    @JsonAdapter(Cmc7RecognitionEnum.Adapter.class)
    public enum Cmc7RecognitionEnum {
        /**
         * These use the same strings as ImageQualityAssuranceEnum but form a distinct type.
         * Cmc7RecognitionEnum.ENABLED never equals ImageQualityAssuranceEnum.ENABLED, even though
         * both write "enabled".
         */
        ENABLED("enabled"),
        DISABLED("disabled");

        private String value;

        Cmc7RecognitionEnum(String value) {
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
         * Exact-match lookup: "enabled" yields ENABLED, and anything else, including null, yields
         * null.
         */
        public static Cmc7RecognitionEnum fromValue(String text) {
            for (Cmc7RecognitionEnum b : Cmc7RecognitionEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }

        public static class Adapter extends TypeAdapter<Cmc7RecognitionEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final Cmc7RecognitionEnum enumeration) throws IOException {
                // Expects a non-null constant, because getValue is called on it directly.
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public Cmc7RecognitionEnum read(final JsonReader jsonReader) throws IOException {
                // The token must be a JSON string or number for nextString. The result goes
                // through fromValue, so an unmatched value becomes null.
                String value = jsonReader.nextString();
                return Cmc7RecognitionEnum.fromValue(String.valueOf(value));
            }
        }
    }

    /**
     * Fluent setters like this one assign the argument unchanged and return the same instance,
     * which allows chains such as new
     * SDKConfiguration().captureMode(CaptureModeEnum.MANUAL).auditLog(true). No value is checked,
     * and passing null clears the field.
     */
    public SDKConfiguration auditLog(Boolean auditLog) {
        this.auditLog = auditLog;
        return this;
    }

    public SDKConfiguration blurFront(Float blurFront) {
        this.blurFront = blurFront;
        return this;
    }

    public SDKConfiguration blurRear(Float blurRear) {
        this.blurRear = blurRear;
        return this;
    }

    /**
     * The value is stored without any range check, so range limits must be enforced by the caller
     * or the consumer of this object.
     */
    public SDKConfiguration c3ConfidenceThreshold(Integer c3ConfidenceThreshold) {
        this.c3ConfidenceThreshold = c3ConfidenceThreshold;
        return this;
    }

    public SDKConfiguration captureMode(CaptureModeEnum captureMode) {
        this.captureMode = captureMode;
        return this;
    }

    public SDKConfiguration cmc7Recognition(Cmc7RecognitionEnum cmc7Recognition) {
        this.cmc7Recognition = cmc7Recognition;
        return this;
    }

    public SDKConfiguration confidenceThreshold(Integer confidenceThreshold) {
        this.confidenceThreshold = confidenceThreshold;
        return this;
    }

    /**
     * The string is stored as given. Because Java strings are immutable, later changes elsewhere
     * cannot alter it.
     */
    public SDKConfiguration configurationName(String configurationName) {
        this.configurationName = configurationName;
        return this;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        // Identity shortcut: an instance always equals itself without comparing fields.
        if (this == o) {
            return true;
        }
        // Compares exact classes instead of using instanceof, so an instance of any subclass is
        // never equal to a plain SDKConfiguration. A null argument is never equal.
        if (o == null || SDKConfiguration.class != o.getClass()) {
            return false;
        }
        SDKConfiguration sdkConfiguration = (SDKConfiguration) o;
        // Objects.equals treats two nulls as equal, so two fresh instances are equal. Float and
        // Double equals compare bit patterns: NaN equals NaN, but 0.0 and -0.0 differ. The &&
        // chain stops at the first field that differs.
        return Objects.equals(this.blurFront, sdkConfiguration.blurFront) &&
                Objects.equals(this.blurRear, sdkConfiguration.blurRear) &&
                Objects.equals(this.c3ConfidenceThreshold, sdkConfiguration.c3ConfidenceThreshold) &&
                Objects.equals(this.captureMode, sdkConfiguration.captureMode) &&
                Objects.equals(this.cmc7Recognition, sdkConfiguration.cmc7Recognition) &&
                Objects.equals(this.confidenceThreshold, sdkConfiguration.confidenceThreshold) &&
                Objects.equals(this.configurationName, sdkConfiguration.configurationName) &&
                Objects.equals(this.imageFormat, sdkConfiguration.imageFormat) &&
                Objects.equals(this.imageQualityAssurance, sdkConfiguration.imageQualityAssurance) &&
                Objects.equals(this.maxScale, sdkConfiguration.maxScale) &&
                Objects.equals(this.maximumAge, sdkConfiguration.maximumAge) &&
                Objects.equals(this.maximumChecks, sdkConfiguration.maximumChecks) &&
                Objects.equals(this.minScale, sdkConfiguration.minScale) &&
                Objects.equals(this.scaleStep, sdkConfiguration.scaleStep) &&
                Objects.equals(this.minConfidence, sdkConfiguration.minConfidence) &&
                Objects.equals(this.minFrameConfidence, sdkConfiguration.minFrameConfidence) &&
                Objects.equals(this.maxCannyBlurinessFactor, sdkConfiguration.maxCannyBlurinessFactor) &&
                Objects.equals(this.maxBlurinessFactor, sdkConfiguration.maxBlurinessFactor) &&
                Objects.equals(this.auditLog, sdkConfiguration.auditLog);
    }

    /**
     * Limitar de nitidez frente.
     *
     * @return blurFront
     **/
    @ApiModelProperty(value = "Limitar de nitidez frente.")
    public Float getBlurFront() {
        return blurFront;
    }

    /**
     * Limitar de nitidez verso.
     *
     * @return blurRear
     **/
    @ApiModelProperty(value = "Limitar de nitidez verso.")
    public Float getBlurRear() {
        return blurRear;
    }

    /**
     * Confianca minima para reconhecimento do caractere de controle. Valido de 0 a 1000.
     *
     * @return c3ConfidenceThreshold
     **/
    @ApiModelProperty(value = "Confianca minima para reconhecimento do caractere de controle. Valido de 0 a 1000.")
    public Integer getC3ConfidenceThreshold() {
        // Returns the boxed value, which is null when unset. Assigning it straight to an int
        // throws NullPointerException in that case.
        return c3ConfidenceThreshold;
    }

    /**
     * Modo de captura
     *
     * @return captureMode
     **/
    @ApiModelProperty(value = "Modo de captura")
    public CaptureModeEnum getCaptureMode() {
        return captureMode;
    }

    /**
     * Reconhecimento de CMC7 pela imagem.
     *
     * @return cmc7Recognition
     **/
    @ApiModelProperty(value = "Reconhecimento de CMC7 pela imagem.")
    public Cmc7RecognitionEnum getCmc7Recognition() {
        return cmc7Recognition;
    }

    /**
     * Confianca minima para reconhecimento do cmc7. Valido de 0 a 1000.
     *
     * @return confidenceThreshold
     **/
    @ApiModelProperty(value = "Confianca minima para reconhecimento do cmc7. Valido de 0 a 1000.")
    public Integer getConfidenceThreshold() {
        return confidenceThreshold;
    }

    /**
     * Identificacao esta configuracao, normalmente associada ao modelo do dispositivo movel.
     *
     * @return configurationName
     **/
    @ApiModelProperty(value = "Identificacao esta configuracao, normalmente associada ao modelo do dispositivo movel.")
    public String getConfigurationName() {
        // Returns the stored reference, or null if no name was set or the JSON had no
        // configurationName key.
        return configurationName;
    }

    /**
     * Formato de codificacao da imagem.
     *
     * @return imageFormat
     **/
    @ApiModelProperty(value = "Formato de codificacao da imagem.")
    public ImageFormatEnum getImageFormat() {
        return imageFormat;
    }

    /**
     * Validacao automatica de qualidade de imagem.
     *
     * @return imageQualityAssurance
     **/
    @ApiModelProperty(value = "Validacao automatica de qualidade de imagem.")
    public ImageQualityAssuranceEnum getImageQualityAssurance() {
        return imageQualityAssurance;
    }

    /**
     * Maximo fator de blur.
     *
     * @return maxBlurinessFactor
     **/
    @ApiModelProperty(value = "Maximo fator de blur.")
    public Double getMaxBlurinessFactor() {
        return maxBlurinessFactor;
    }

    /**
     * Maximo canny fator de blur.
     *
     * @return maxCannyBlurinessFactor
     **/
    @ApiModelProperty(value = "Maximo canny fator de blur.")
    public Double getMaxCannyBlurinessFactor() {
        return maxCannyBlurinessFactor;
    }

    /**
     * Fator de escala de imagens maximo. Valido de 1 a 200.
     *
     * @return maxScale
     **/
    @ApiModelProperty(value = "Fator de escala de imagens maximo. Valido de 1 a 200.")
    public Integer getMaxScale() {
        // Returns the raw stored value. No relation to minScale or scaleStep is checked here.
        return maxScale;
    }

    /**
     * Quantidade maxima de dias a manter depositos localmente.
     *
     * @return maximumAge
     **/
    @ApiModelProperty(value = "Quantidade maxima de dias a manter depositos localmente.")
    public Integer getMaximumAge() {
        return maximumAge;
    }

    /**
     * Quantidade maxima de cheques por deposito.
     *
     * @return maximumChecks
     **/
    @ApiModelProperty(value = "Quantidade maxima de cheques por deposito.")
    public Integer getMaximumChecks() {
        return maximumChecks;
    }

    /**
     * Confidencia minima de captura.
     *
     * @return minConfidence
     **/
    @ApiModelProperty(value = "Confidencia minima de captura.")
    public Double getMinConfidence() {
        return minConfidence;
    }

    /**
     * Confidencia minima de captura frame.
     *
     * @return minFrameConfidence
     **/
    @ApiModelProperty(value = "Confidencia minima de captura frame.")
    public Double getMinFrameConfidence() {
        return minFrameConfidence;
    }

    /**
     * Fator de escala de imagens minimo. Valido de 1 a 200.
     *
     * @return minScale
     **/
    @ApiModelProperty(value = "Fator de escala de imagens minimo. Valido de 1 a 200.")
    public Integer getMinScale() {
        return minScale;
    }

    /**
     * Fator de incremento entre as esacalas minima e maxima.
     *
     * @return scaleStep
     **/
    @ApiModelProperty(value = "Fator de incremento entre as esacalas minima e maxima.")
    public Integer getScaleStep() {
        return scaleStep;
    }

    @Override
    public int hashCode() {
        // Hashes the same nineteen fields that equals compares, so equal instances always get
        // equal hash codes. Objects.hash counts a null field as 0.
        return Objects.hash(blurFront, blurRear, c3ConfidenceThreshold, captureMode, cmc7Recognition, confidenceThreshold, configurationName, imageFormat, imageQualityAssurance, maxScale, maximumAge, maximumChecks, minScale, scaleStep, minConfidence, minFrameConfidence, maxCannyBlurinessFactor, maxBlurinessFactor, auditLog);
    }

    /**
     * Fluent setter for the format. A null argument clears it, and the enum type limits any other
     * value to JPG, TIF or PNG.
     */
    public SDKConfiguration imageFormat(ImageFormatEnum imageFormat) {
        this.imageFormat = imageFormat;
        return this;
    }

    public SDKConfiguration imageQualityAssurance(ImageQualityAssuranceEnum imageQualityAssurance) {
        this.imageQualityAssurance = imageQualityAssurance;
        return this;
    }

    /**
     * flag para enviar log mobile para o IC
     *
     * @return auditLog
     **/
    @ApiModelProperty(value = "flag para enviar log mobile para o IC")
    public Boolean isAuditLog() {
        // The Boolean may be null when unset, so writing if (config.isAuditLog()) throws
        // NullPointerException in that case. Boolean.TRUE.equals(config.isAuditLog()) treats null
        // as false.
        return auditLog;
    }

    /**
     * The Double setters store any value, including negative numbers or NaN. NaN also affects
     * equals as noted above.
     */
    public SDKConfiguration maxBlurinessFactor(Double maxBlurinessFactor) {
        this.maxBlurinessFactor = maxBlurinessFactor;
        return this;
    }

    public SDKConfiguration maxCannyBlurinessFactor(Double maxCannyBlurinessFactor) {
        this.maxCannyBlurinessFactor = maxCannyBlurinessFactor;
        return this;
    }

    /**
     * Stored independently of minScale and scaleStep, so the order of the calls does not matter.
     */
    public SDKConfiguration maxScale(Integer maxScale) {
        this.maxScale = maxScale;
        return this;
    }

    public SDKConfiguration maximumAge(Integer maximumAge) {
        this.maximumAge = maximumAge;
        return this;
    }

    public SDKConfiguration maximumChecks(Integer maximumChecks) {
        this.maximumChecks = maximumChecks;
        return this;
    }

    public SDKConfiguration minConfidence(Double minConfidence) {
        this.minConfidence = minConfidence;
        return this;
    }

    public SDKConfiguration minFrameConfidence(Double minFrameConfidence) {
        this.minFrameConfidence = minFrameConfidence;
        return this;
    }

    public SDKConfiguration minScale(Integer minScale) {
        this.minScale = minScale;
        return this;
    }

    public SDKConfiguration scaleStep(Integer scaleStep) {
        this.scaleStep = scaleStep;
        return this;
    }

    /**
     * The void JavaBean setters below write the same fields as the fluent ones. Mixing the two
     * styles on one instance is fine, and the last write wins.
     */
    public void setAuditLog(Boolean auditLog) {
        this.auditLog = auditLog;
    }

    public void setBlurFront(Float blurFront) {
        this.blurFront = blurFront;
    }

    public void setBlurRear(Float blurRear) {
        this.blurRear = blurRear;
    }

    public void setC3ConfidenceThreshold(Integer c3ConfidenceThreshold) {
        this.c3ConfidenceThreshold = c3ConfidenceThreshold;
    }

    /**
     * Accepts null, which toString then shows as "null".
     */
    public void setCaptureMode(CaptureModeEnum captureMode) {
        this.captureMode = captureMode;
    }

    public void setCmc7Recognition(Cmc7RecognitionEnum cmc7Recognition) {
        this.cmc7Recognition = cmc7Recognition;
    }

    public void setConfidenceThreshold(Integer confidenceThreshold) {
        this.confidenceThreshold = confidenceThreshold;
    }

    public void setConfigurationName(String configurationName) {
        this.configurationName = configurationName;
    }

    public void setImageFormat(ImageFormatEnum imageFormat) {
        this.imageFormat = imageFormat;
    }

    public void setImageQualityAssurance(ImageQualityAssuranceEnum imageQualityAssurance) {
        this.imageQualityAssurance = imageQualityAssurance;
    }

    public void setMaxBlurinessFactor(Double maxBlurinessFactor) {
        this.maxBlurinessFactor = maxBlurinessFactor;
    }

    public void setMaxCannyBlurinessFactor(Double maxCannyBlurinessFactor) {
        this.maxCannyBlurinessFactor = maxCannyBlurinessFactor;
    }

    /**
     * Sets the same field as the fluent maxScale setter, without a range check.
     */
    public void setMaxScale(Integer maxScale) {
        this.maxScale = maxScale;
    }

    public void setMaximumAge(Integer maximumAge) {
        this.maximumAge = maximumAge;
    }

    public void setMaximumChecks(Integer maximumChecks) {
        this.maximumChecks = maximumChecks;
    }

    public void setMinConfidence(Double minConfidence) {
        this.minConfidence = minConfidence;
    }

    public void setMinFrameConfidence(Double minFrameConfidence) {
        this.minFrameConfidence = minFrameConfidence;
    }

    public void setMinScale(Integer minScale) {
        this.minScale = minScale;
    }

    public void setScaleStep(Integer scaleStep) {
        this.scaleStep = scaleStep;
    }

    @Override
    public String toString() {
        // Builds a multi-line listing with one indented line per field in a fixed order. Enums
        // print their wire string, so MANUAL appears as "    captureMode: manual".
        StringBuilder sb = new StringBuilder();
        sb.append("class SDKConfiguration {\n");
        sb.append("    blurFront: ").append(toIndentedString(blurFront)).append("\n");
        sb.append("    blurRear: ").append(toIndentedString(blurRear)).append("\n");
        sb.append("    c3ConfidenceThreshold: ").append(toIndentedString(c3ConfidenceThreshold)).append("\n");
        sb.append("    captureMode: ").append(toIndentedString(captureMode)).append("\n");
        sb.append("    cmc7Recognition: ").append(toIndentedString(cmc7Recognition)).append("\n");
        sb.append("    confidenceThreshold: ").append(toIndentedString(confidenceThreshold)).append("\n");
        sb.append("    configurationName: ").append(toIndentedString(configurationName)).append("\n");
        sb.append("    imageFormat: ").append(toIndentedString(imageFormat)).append("\n");
        sb.append("    imageQualityAssurance: ").append(toIndentedString(imageQualityAssurance)).append("\n");
        sb.append("    maxScale: ").append(toIndentedString(maxScale)).append("\n");
        sb.append("    maximumAge: ").append(toIndentedString(maximumAge)).append("\n");
        sb.append("    maximumChecks: ").append(toIndentedString(maximumChecks)).append("\n");
        sb.append("    minScale: ").append(toIndentedString(minScale)).append("\n");
        sb.append("    scaleStep: ").append(toIndentedString(scaleStep)).append("\n");
        sb.append("    minConfidence: ").append(toIndentedString(minConfidence)).append("\n");
        sb.append("    minFrameConfidence: ").append(toIndentedString(minFrameConfidence)).append("\n");
        sb.append("    maxCannyBlurinessFactor: ").append(toIndentedString(maxCannyBlurinessFactor)).append("\n");
        sb.append("    maxBlurinessFactor: ").append(toIndentedString(maxBlurinessFactor)).append("\n");
        sb.append("    auditLog: ").append(toIndentedString(auditLog)).append("\n");
        // The closing brace sits on its own line with no trailing newline.
        sb.append("}");
        return sb.toString();
    }

    /**
     * Formats one field value for toString. null becomes the text "null", and any other value uses
     * its own toString.
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // Adds four spaces after every newline so nested multi-line values stay indented: "a\nb"
        // becomes "a\n    b". Single-line values pass through unchanged.
        return o.toString().replace("\n", "\n    ");
    }
}
