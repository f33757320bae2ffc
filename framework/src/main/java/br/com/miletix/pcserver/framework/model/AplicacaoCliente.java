/*
 * Models a client application as a name plus a dotted version string, and orders instances by
 * version alone, ignoring the name. The nested mapper builds instances from the nome and versao
 * columns of a JDBC row.
 */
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
		// Splits on literal dots, since the regex escapes the dot, so "1.10" becomes ["1","10"];
		// versao must be non-null on both sides.
		String[] partes = this.versao.split("\\.");
		String[] outrasPartes = o.versao.split("\\.");
		for (int i = 0; i < Math.min(partes.length, outrasPartes.length); i++) {
			// Segments that are all digits on both sides compare as numbers, so "1.10" sorts after
			// "1.9" because 10 > 9; any other pair compares as text, so "2a" against "10" is
			// positive because '2' > '1'.
			int comparacao = partes[i].matches("\\d+") && outrasPartes[i].matches("\\d+")
					? Long.compare(Long.parseLong(partes[i]), Long.parseLong(outrasPartes[i])) : partes[i].compareTo(outrasPartes[i]);
			if (comparacao != 0) {
				return comparacao;
			}
		}
		// When every shared segment matches, the version with more segments is greater, so "1.2"
		// is less than "1.2.0".
		return Integer.compare(partes.length, outrasPartes.length);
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
				// A failure reading either column is printed and returned as null rather than
				// thrown.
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
