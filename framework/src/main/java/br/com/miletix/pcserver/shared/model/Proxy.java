/*
 * Mutable bean for proxy settings (server, port, user and password), all kept as strings. Unlike
 * ProxyInfo, its port is text and every field can be changed after construction.
 */
package br.com.miletix.pcserver.shared.model;

public class Proxy {

	private String servidor;
	private String porta;
	private String usuario;
	private String senha;

	/**
	 * The empty constructor serves code that fills the bean through setters.
	 */
	public Proxy() {
		/* vazio */
	}

	public Proxy(String servidor, String porta, String usuario, String senha) {
		this.servidor = servidor;
		this.porta = porta;
		this.usuario = usuario;
		this.senha = senha;
	}

	public String getServidor() {
		return servidor;
	}

	public void setServidor(String servidor) {
		this.servidor = servidor;
	}

	public String getPorta() {
		return porta;
	}

	public void setPorta(String porta) {
		this.porta = porta;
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
}
