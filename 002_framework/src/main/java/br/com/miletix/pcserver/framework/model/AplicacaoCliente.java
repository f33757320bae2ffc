package br.com.miletix.pcserver.framework.model;

import br.com.miletix.pcserver.framework.datasource.Mapper;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AplicacaoCliente implements Comparable<AplicacaoCliente> {

	private final static Logger LOGGER = LoggerFactory.getLogger(AplicacaoCliente.class);
	
	private String nome;
	private String versao;

	AplicacaoCliente() {
		/* vazio */
	}

	public AplicacaoCliente(String nome, String versao) {
		this.nome = nome;
		this.versao = versao;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(final AplicacaoCliente o) {
		return this.versao.compareTo(o.versao);
	}

	@Override
	public String toString() {
		return String.format("AplicacaoCliente: %s, %s", this.nome, this.versao);
	}

	public String getNome() {
		return nome;
	}

	public void setNome(final String nome) {
		this.nome = nome;
	}

	public String getVersao() {
		return this.versao;
	}

	public void setVersao(final String versao) {
		this.versao = versao;
	}
	
	public static class AplicacaoClienteMapper implements Mapper<AplicacaoCliente>{
		
		private final static String NOME = "nome";
		private final static String VERSAO = "versao";
		
		@Override
		public AplicacaoCliente map(final ResultSet rs) {
			try {
				return new AplicacaoCliente(rs.getString(NOME), rs.getString(VERSAO));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see br.com.miletix.pcserver.framework.datasource.Mapper#newInstance()
		 */
		@Override
		public AplicacaoCliente newInstance() {
			LOGGER.debug("Criando uma nova instancia da class: {}", AplicacaoCliente.class.getName());
			LOGGER.debug("Parametros do construtor: null, null");
			return new AplicacaoCliente(null, null);
		}
		
	}
	
}
