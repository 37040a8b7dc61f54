/*
 * Holds agencia, conta and an optional uuid for Jackson. The two-argument constructor leaves uuid
 * null. There are no setters, and equals, hashCode and toString all use the three fields and
 * handle null.
 */
package net.drarimex.mrdc.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Token
{
  @JsonProperty("agencia")
  private String agencia;
  @JsonProperty("conta")
  private String conta;
  @JsonProperty("uuid")
  private String uuid;
  
  /**
   * uuid stays null here, and equals and hashCode treat that null as a value.
   */
  public Token(String agencia, String conta)
  {
    this.agencia = agencia;
    this.conta = conta;
  }
  
  public Token(String agencia, String conta, String uuid)
  {
    this.agencia = agencia;
    this.conta = conta;
    this.uuid = uuid;
  }
  
  public boolean equals(Object object)
  {
    if (this == object) {
      return true;
    }
    if ((object == null) || (Token.class != object.getClass())) {
      return false;
    }
    Token token = (Token)object;
    // Fields may be null, e.g. uuid when built with the two-argument constructor
    if (this.agencia != null ? !this.agencia.equals(token.agencia) : token.agencia != null) {
      return false;
    }
    if (this.conta != null ? !this.conta.equals(token.conta) : token.conta != null) {
      return false;
    }
    return this.uuid != null ? this.uuid.equals(token.uuid) : token.uuid == null;
  }
  
  @JsonProperty("agencia")
  public String getAgencia()
  {
    return this.agencia;
  }
  
  @JsonProperty("conta")
  public String getConta()
  {
    return this.conta;
  }
  
  @JsonProperty("uuid")
  public String getUuid()
  {
    return this.uuid;
  }
  
  /**
   * The usual 31 chain. For example, agencia "a" (hash 97) with the others null gives
   * (97*31+0)*31+0 = 93217.
   */
  public int hashCode()
  {
    int agenciaHash = this.agencia != null ? this.agencia.hashCode() : 0;
    int contaHash = this.conta != null ? this.conta.hashCode() : 0;
    int uuidHash = this.uuid != null ? this.uuid.hashCode() : 0;
    return (agenciaHash * 31 + contaHash) * 31 + uuidHash;
  }
  
  public String toString()
  {
    // Null fields print as 'null' inside the quotes.
    return "Token{agencia='" + this.agencia + '\'' + ", conta='" + this.conta + '\'' + ", uuid='" + this.uuid + '\'' + '}';
  }
}
