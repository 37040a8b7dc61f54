/*
 * Holds a bank branch as Gson maps it to and from JSON. It offers chained setters, value equality
 * over its three fields and a multi-line debug string that nests the Banco's own text.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "Agencia bancaria")
public class Agencia {
  @SerializedName("codigo")
  private String codigo = null;

  @SerializedName("nome")
  private String nome = null;

  @SerializedName("banco")
  private Banco banco = null;

  /**
   * Fluent setter returning this, so calls chain: new Agencia().codigo(c).nome(n).
   */
  public Agencia codigo(String codigo) {
    this.codigo = codigo;
    return this;
  }

   /**
   * Codigo da agencia
   * @return codigo
  **/
  @ApiModelProperty(value = "Codigo da agencia")
  public String getCodigo() {
    return codigo;
  }

  public void setCodigo(String codigo) {
    this.codigo = codigo;
  }

  public Agencia nome(String nome) {
    this.nome = nome;
    return this;
  }

   /**
   * Nome da agencia
   * @return nome
  **/
  @ApiModelProperty(value = "Nome da agencia")
  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  public Agencia banco(Banco banco) {
    this.banco = banco;
    return this;
  }

   /**
   * Banco da agencia
   * @return banco
  **/
  @ApiModelProperty(value = "Banco da agencia")
  public Banco getBanco() {
    return banco;
  }

  public void setBanco(Banco banco) {
    this.banco = banco;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() makes any subclass instance unequal to an Agencia, even with equal
    // fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Agencia agencia = (Agencia) o;
    return Objects.equals(this.codigo, agencia.codigo) &&
        Objects.equals(this.nome, agencia.nome) &&
        Objects.equals(this.banco, agencia.banco);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal objects always get equal hash
    // codes.
    return Objects.hash(codigo, nome, banco);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Agencia {\n");
    sb.append("    codigo: ").append(toIndentedString(codigo)).append("\n");
    sb.append("    nome: ").append(toIndentedString(nome)).append("\n");
    sb.append("    banco: ").append(toIndentedString(banco)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces. A Banco's "class Banco {\n    codigo:
    // X\n...}" becomes "class Banco {\n        codigo: X\n...    }", so the nested fields sit one
    // level deeper and the closing brace lines up under "banco:".
    return o.toString().replace("\n", "\n    ");
  }
}
