/*
 * Static JDBC helpers that open a connection straight through DriverManager and close connections
 * or statements while discarding close errors.
 */
package br.com.miletix.pcserver.framework.utils;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.ServiceLoader;

public final class JdbcUtils {

	static {
		// carrega os drivers da aplicação, que se registram no DriverManager mesmo que o container já o tenha iniciado
		Iterator<Driver> drivers = ServiceLoader.load(Driver.class, JdbcUtils.class.getClassLoader()).iterator();
		// Iterating is enough, because it makes ServiceLoader instantiate each Driver found
		// through this class's loader; the returned instances themselves are discarded.
		while (drivers.hasNext()) {
			drivers.next();
		}
	}

	private JdbcUtils() {
	}

	/**
	 * Returns an open connection that the caller must close, for example with closeQuietly. A bad
	 * URL or bad credentials surface as SQLException.
	 */
	public static Connection jdbcPing(String url, String user, String password) throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * Null is accepted and ignored.
	 */
	public static void closeQuietly(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			/* ignorado */
		}
	}

	public static void closeQuietly(Statement statement) {
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) {
			/* ignorado */
		}
	}
}
