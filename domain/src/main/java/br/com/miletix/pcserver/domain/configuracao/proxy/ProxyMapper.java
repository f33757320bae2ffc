/*
 * Turns one result row into a Proxy by reading the server, port, user and password columns by
 * their proxy_ labels. A read failure prints the stack trace and yields null instead of throwing.
 */
package br.com.miletix.pcserver.domain.configuracao.proxy;

import br.com.miletix.pcserver.framework.datasource.Mapper;
import br.com.miletix.pcserver.shared.model.Proxy;

import java.sql.ResultSet;

public class ProxyMapper implements Mapper<Proxy> {

	private static final String SERVIDOR = "proxy_servidor";
	private static final String PORTA = "proxy_porta";
	private static final String USUARIO = "proxy_usuario";
	private static final String SENHA = "proxy_senha";

	/**
	 * The mapper holds no state, so a fresh instance per call behaves the same as a shared one.
	 */
	public static final ProxyMapper criar() {
		return new ProxyMapper();
	}

	@Override
	public Proxy map(ResultSet rs) {
		try {
			return new Proxy(rs.getString(SERVIDOR), 
							 rs.getString(PORTA), 
							 rs.getString(USUARIO), 
							 rs.getString(SENHA)); 
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Proxy newInstance() { 
		return new Proxy();
	}
}
