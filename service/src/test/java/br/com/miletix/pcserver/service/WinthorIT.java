/*
 * Checks the data access on the Winthor tables. The repository must return client code 4321 and
 * periodicity 30 from the database data, and registering one application name twice must leave a
 * single row with the later version.
 */
package br.com.miletix.pcserver.service;

import static org.junit.Assert.assertEquals;

import br.com.miletix.pcserver.domain.aplicacao.AplicativoBs;
import br.com.miletix.pcserver.domain.cliente.ClienteRepository;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class WinthorIT extends AmbienteTeste {

	@Autowired
	private ClienteRepository clienteRepository;

	@Autowired
	private AplicativoBs aplicativoBs;

	@Test
	public void clienteEPeriodicidadeVemDaPcautlicenca() {
		assertEquals("4321", clienteRepository.consultarDadosCliente().getCodigoCliente());
		assertEquals(30, clienteRepository.consultarPeriodicidadeCliente());
	}

	@Test
	public void aplicativoNovoEInseridoEOConhecidoAlteradoNaPcaplicativo() {
		aplicativoBs.registrarAplicacaoComoAplicativo("teta", "1.0.0");
		aplicativoBs.registrarAplicacaoComoAplicativo("teta", "1.2.3");
		// MAX(VERSAO) * COUNT(*) gives 123 for one row holding 123, so "1.2.3" is expected to be
		// stored as 123 and the second call to update the first row. With two rows of 100 and 123,
		// the result would be 246.
		assertEquals(Integer.valueOf(123), new JdbcTemplate(contexto.getBean("prod", DataSource.class))
				.queryForObject("SELECT MAX(VERSAO) * COUNT(*) FROM PCAPLICATIVO WHERE NOME = 'teta'", Integer.class));
	}
}
