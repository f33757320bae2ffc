/*
 * Checks two startup effects. The Flyway history in the configuration data source must record
 * version 1 as successful, and the account.conf touched by the base setup must have been removed.
 * The identifiers are quoted because the history table and its columns are lowercase.
 */
package br.com.miletix.pcserver.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;


import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class InicializacaoIT extends AmbienteTeste {

	@Test
	public void inicioMigraOSchemaDoDerbyERemoveOAccountConf() {
		JdbcTemplate derby = new JdbcTemplate(contexto.getBean("configDataSource", DataSource.class));
		assertEquals(Integer.valueOf(1), derby.queryForObject(
				"SELECT COUNT(*) FROM \"flyway_schema_history\" WHERE \"version\" = '1' AND \"success\" = TRUE", Integer.class));
		assertFalse(ACCOUNT_CONF.exists());
	}
}
