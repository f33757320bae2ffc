/*
 * Represents a client with a code string, a database id, its Aplicativo and two lists of
 * applications. ClienteMapper fills only the code and database id from a JDBC row; callers set the
 * rest afterwards.
 */
package br.com.miletix.pcserver.framework.model;

import br.com.miletix.pcserver.framework.datasource.Mapper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Cliente {
	
	private String codigoCliente;
	private String idDbOracle;
	private Aplicativo aplicativo;
	/**
	 * Starts null, unlike aplicacoesClientes, until setAplicacoes is called.
	 */
	private List<Aplicacao> aplicacoes;
	/**
	 * Starts as an empty modifiable list, so addAplicacaoCliente works on a fresh instance; a list
	 * given to setAplicacoesClientes must be non-null and modifiable for later adds to work.
	 */
	private List<AplicacaoCliente> aplicacoesClientes = new ArrayList<>();

	public Cliente() {
		/* vazio */
	}

	public Cliente(int codigoCliente, final String idDbOracle) {
		// Stores the numeric code as decimal text, so 42 becomes "42".
		this.codigoCliente = String.valueOf(codigoCliente);
		this.idDbOracle = idDbOracle;
	}


	public String getCodigoCliente() {
		return codigoCliente;
	}


	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}


	public String getIdDbOracle() {
		return idDbOracle;
	}


	public void setIdDbOracle(String idDbOracle) {
		this.idDbOracle = idDbOracle;
	}


	public Aplicativo getAplicativo() {
		return aplicativo;
	}


	public void setAplicativo(Aplicativo aplicativo) {
		this.aplicativo = aplicativo;
	}


	public List<Aplicacao> getAplicacoes() {
		return aplicacoes;
	}


	public void setAplicacoes(List<Aplicacao> aplicacoes) {
		this.aplicacoes = aplicacoes;
	}

	public List<AplicacaoCliente> getAplicacoesClientes() {
		return aplicacoesClientes;
	}

	/**
	 * Permite atualizar a lista de objetos do Tipo: AplicacaoCliente.<br />
	 * <strong>OBS.</strong>: A lista anterior será sobrescrita
	 * @param aplicacoesClientes
	 */
	public void setAplicacoesClientes(List<AplicacaoCliente> aplicacoesClientes) {
		this.aplicacoesClientes = aplicacoesClientes;
	}
	
	public void addAplicacaoCliente(AplicacaoCliente ...apps){
		// Appends in argument order to the current list; a call with no arguments changes nothing.
		aplicacoesClientes.addAll(Arrays.asList(apps));
	}

	/* Implementacao do Mapeador do pojo cliente em object relacional */
	public static class ClienteMapper implements Mapper<Cliente> {
		private final static String CODIGO_CLIENTE = "codigo_cliente";
		private final static String ID_BANCO_CLIENTE = "id_db_oracle";

		@Override
		public Cliente map(final ResultSet rs) {
			try {
				// getInt returns 0 for an SQL NULL code, which becomes "0"; a read failure is
				// printed and yields null.
				return new Cliente(rs.getInt(CODIGO_CLIENTE), rs.getString(ID_BANCO_CLIENTE));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public Cliente newInstance() {
			return new Cliente();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Shows only the aplicativo's hash, or "none" when no aplicativo is set.
		return "Cliente [codigoCliente=" + codigoCliente + ", idDbOracle="
				+ idDbOracle + ", aplicativo.codigoHash=" + (aplicativo != null ? aplicativo.getCodHash() : "none") + "]";
	}

}
