/*
 * Holds a client code and an integer id fixed at construction, plus a list of data that stays null
 * until setDados is called.
 */
package br.com.miletix.pcserver.framework.model;

import java.util.List;

public class DadosPesquisa {

	private String codigoCliente;
	private int idConsulta;
	private List<?> dados;

	public DadosPesquisa(String codigoCliente, int idConsulta) {
		this.codigoCliente = codigoCliente;
		this.idConsulta = idConsulta;
	}

	public String getCodigoCliente() {
		return codigoCliente;
	}

	public int getIdConsulta() {
		return idConsulta;
	}

	public List<?> getDados() {
		return dados;
	}

	public void setDados(List<?> dados) {
		this.dados = dados;
	}
}
