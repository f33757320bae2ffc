/*
 * Pins down SqlUtils validation rules: a valid query must read from a table, and stacked
 * data-changing commands make the check throw. Forbidden words appearing inside column names are
 * still accepted. Null input throws IllegalArgumentException.
 */
package br.com.miletix.pcserver.framework.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SqlUtilsTest {

	@Test
	public void somenteSelectFromEConsultaValida() {
		assertTrue(SqlUtils.isExpressaoConsultaSqlValida(" select codigo, nome from pcempr "));
		assertFalse(SqlUtils.isExpressaoConsultaSqlValida("DELETE FROM PCEMPR"));
		// "SELECT 1" has no FROM clause, so it is rejected even though it only reads.
		assertFalse(SqlUtils.isExpressaoConsultaSqlValida("SELECT 1"));
	}

	@Test(expected = Exception.class)
	public void comandoDeAlteracaoNaoEPermitidoNaConsulta() throws Exception {
		// The DROP after the semicolon must make this call throw, not merely return false.
		SqlUtils.isExpressaoSqlPermitidaEmConsulta("SELECT * FROM PCEMPR WHERE 1 = 1; DROP TABLE PCEMPR");
	}

	@Test
	public void palavraProibidaDentroDeUmNomeEPermitida() throws Exception {
		assertTrue(SqlUtils.isExpressaoSqlPermitidaEmConsulta("SELECT DTUPDATE, CODCREATEDBY FROM PCEMPR"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void consultaNulaEInvalida() {
		SqlUtils.isExpressaoConsultaSqlValida(null);
	}
}
