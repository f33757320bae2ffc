/*
 * Serializable value holding a client's numeric code, a TipoProblemaCliente, a title and a
 * message, with plain getters and setters.
 */
package br.com.miletix.pcserver.framework.model;

import java.io.Serializable;

public class Problema implements Serializable {

	/**
	 * Kept fixed so that serialized forms stay readable; changing it makes instances serialized
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 8291674715683028415L;
	/**
	 * A primitive int, unlike Cliente's string code, so it is 0 when built with the no-argument
	 * constructor.
	 */
	private int codigoCliente;
	private TipoProblemaCliente tipo;
	private String titulo;
	private String mensagem;

	/**
	 * Construtor padrão
	 */
	public Problema() {
		/* vazio */
	}

	/**
	 * 
	 * Construtor padrão para a criação de um problema
	 * 
	 * @param codigoCliente
	 * @param tipo
	 * @param titulo
	 * @param mensagem
	 */
	public Problema(int codigoCliente, TipoProblemaCliente tipo, String titulo, String mensagem) {
		this();
		this.codigoCliente = codigoCliente;
		this.tipo = tipo;
		this.titulo = titulo;
		this.mensagem = mensagem;
	}

	public int getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(int codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public TipoProblemaCliente getTipo() {
		return tipo;
	}

	public void setTipo(TipoProblemaCliente tipo) {
		this.tipo = tipo;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

}
