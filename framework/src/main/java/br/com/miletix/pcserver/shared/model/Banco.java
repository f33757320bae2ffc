/*
 * Mutable bean describing a database connection: host, port, service, user, password, a connection
 * identifier and a BancoTipoServico. In the configuration tests a TNS entry is sent with only
 * identificacaoConexao, user and password. The other kinds carry host, port and servico instead.
 */
package br.com.miletix.pcserver.shared.model;

public class Banco {

	private String host;
	/**
	 * The port is held as text, so nothing here checks that it is a number.
	 */
	private String porta;
	private String servico;
	private String usuario;
	private String senha;
	private String identificacaoConexao;
	private BancoTipoServico tipoServico;

	/**
	 * The empty constructor lets code that fills beans through setters, such as JSON binding of
	 * request bodies, create an instance first.
	 */
	public Banco() {
		/* vazio */
	}

	public Banco(String host, String porta, String servico, String usuario, String senha,
			String identificacaoConexao, BancoTipoServico tipoServico) {
		this.host = host;
		this.porta = porta;
		this.servico = servico;
		this.usuario = usuario;
		this.senha = senha;
		this.identificacaoConexao = identificacaoConexao;
		this.tipoServico = tipoServico;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPorta() {
		return porta;
	}

	public void setPorta(String porta) {
		this.porta = porta;
	}

	public String getServico() {
		return servico;
	}

	public void setServico(String servico) {
		this.servico = servico;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getIdentificacaoConexao() {
		return identificacaoConexao;
	}

	public void setIdentificacaoConexao(String identificacaoConexao) {
		this.identificacaoConexao = identificacaoConexao;
	}

	public BancoTipoServico getTipoServico() {
		return tipoServico;
	}

	public void setTipoServico(BancoTipoServico tipoServico) {
		this.tipoServico = tipoServico;
	}
}
