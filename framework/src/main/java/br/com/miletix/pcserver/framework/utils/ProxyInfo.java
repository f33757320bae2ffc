/*
 * Immutable holder for proxy settings: host name, numeric port, username and password, all fixed
 * at construction.
 */
package br.com.miletix.pcserver.framework.utils;

public class ProxyInfo {

	private final String hostname;
	private final int port;
	private final String username;
	private final String password;

	public ProxyInfo(String hostname, int port, String username, String password) {
		this.hostname = hostname;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
