/*
 * Substituto do servidor Oracle do Winthor, que não roda nesta máquina.
 * Atende as URLs jdbc:oracle:thin:@host:porta/servico, @host:porta:sid e @alias com um banco H2
 * em modo Oracle, em arquivo com o nome do serviço, sid ou alias, na pasta da propriedade
 * substituto.oracle.dir (padrão: winthor). Usuário e senha são os do próprio H2.
 */
package br.com.miletix.pcserver.stub.oracle;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriverOracleSubstituto implements Driver {

	private static final String PREFIXO = "jdbc:oracle:thin:@";

	private static final Pattern HOST_PORTA = Pattern.compile("(?://)?[^:/]+:\\d+[/:](.+)");

	static {
		try {
			DriverManager.registerDriver(new DriverOracleSubstituto());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIXO);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String destino = url.substring(PREFIXO.length());
		Matcher matcher = HOST_PORTA.matcher(destino);
		String nome = matcher.matches() ? matcher.group(1) : destino;
		File arquivo = new File(System.getProperty("substituto.oracle.dir", "winthor"), nome);
		Connection conexao = org.h2.Driver.load().connect(
				"jdbc:h2:" + arquivo.getAbsolutePath() + ";MODE=Oracle;AUTO_SERVER=TRUE;IFEXISTS=TRUE", info);
		try (Statement stm = conexao.createStatement()) {
			stm.execute("CREATE VIEW IF NOT EXISTS USER_TABLES AS SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
					+ " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_TYPE = 'BASE TABLE'");
		}
		return conexao;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
