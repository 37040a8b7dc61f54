/*
 * Holds a bank's code and name as a Gson-mapped value used inside Agencia. Chained setters build
 * it, and equality, hashing and the debug text cover both fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "Banco")
public class Banco {
  /**
   * Held as a String, so a code such as "001" round-trips with its leading zeros.
   */
  @SerializedName("codigo")
  private String codigo = null;

  @SerializedName("nome")
  private String nome = null;

  public Banco codigo(String codigo) {
    this.codigo = codigo;
    return this;
  }

   /**
   * Codigo do banco
   * @return codigo
  **/
  @ApiModelProperty(value = "Codigo do banco")
  public String getCodigo() {
    return codigo;
  }

  public void setCodigo(String codigo) {
    this.codigo = codigo;
  }

  public Banco nome(String nome) {
    this.nome = nome;
    return this;
  }

   /**
   * Nome do banco
   * @return nome
  **/
  @ApiModelProperty(value = "Nome do banco")
  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The getClass() comparison means only exact Banco instances can be equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Banco banco = (Banco) o;
    // Null fields compare equal to null through Objects.equals, so two empty Banco objects are
    // equal.
    return Objects.equals(this.codigo, banco.codigo) &&
        Objects.equals(this.nome, banco.nome);
  }

  @Override
  public int hashCode() {
    return Objects.hash(codigo, nome);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Banco {\n");
    sb.append("    codigo: ").append(toIndentedString(codigo)).append("\n");
    sb.append("    nome: ").append(toIndentedString(nome)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Shifts continuation lines by four spaces, so the text nests cleanly when Agencia prints its
    // banco field.
    return o.toString().replace("\n", "\n    ");
  }
}
