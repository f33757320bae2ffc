/*
 * Feeds the substitute backoffice two scheduled queries, a SELECT on PCEMPR and a DELETE. The
 * first must run against the database and have its rows sent to registrarDados. The second must be
 * refused and reported through notificarProblema.
 */
package br.com.miletix.pcserver.service;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import br.com.miletix.pcserver.domain.pesquisador.PesquisadorRepository;
import br.com.miletix.pcserver.domain.pesquisador.SchedulerAgendaPesquisador;
import br.com.miletix.pcserver.domain.pesquisador.SchedulerNotificacaoPesquisador;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class PesquisadorIT extends AmbienteTeste {

	@Autowired
	private PesquisadorRepository pesquisadorRepository;

	@Autowired
	private SchedulerAgendaPesquisador agenda;

	@Test
	public void consultasDoBackofficeRodamNoWinthorEAsRecusadasSaoNotificadas() throws Exception {
		assertTrue(contexto.getBean(SchedulerNotificacaoPesquisador.class).isRunning());
		// Both cron expressions have six fields, all asterisks, so each fires every second.
		FileUtils.writeStringToFile(new File(DADOS, "backoffice/services/pesquisa/consultas"), "["
				+ "{\"id\":7,\"nomeConsulta\":\"Funcionarios\",\"expressaoSql\":\"SELECT MATRICULA, NOME FROM PCEMPR\",\"expressaoCron\":\"* * * * * *\"},"
				+ "{\"id\":8,\"nomeConsulta\":\"Exclusao\",\"expressaoSql\":\"DELETE FROM PCEMPR\",\"expressaoCron\":\"* * * * * *\"}]", "UTF-8");
		pesquisadorRepository.agendarExecucaoNotificacoes();
		try {
			// Waits up to 100 × 100 ms, about 10 seconds, until both services have received at
			// least one body.
			for (int i = 0; i < 100 && (recebidos("registrarDados").isEmpty() || recebidos("notificarProblema").isEmpty()); i++) {
				Thread.sleep(100);
			}
		} finally {
			// Closing the schedules in finally stops the every-second jobs even when the wait
			// fails.
			agenda.closeAll();
		}
		assertThat(recebidos("registrarDados"), hasItem(allOf(containsString("\"idConsulta\":7"), containsString("ADMINISTRADOR"))));
		// The refused query is identified as id-nomeConsulta, here 8-Exclusao.
		assertThat(recebidos("notificarProblema"), hasItem(allOf(containsString("\"pesquisador\""), containsString("8-Exclusao"))));
	}
}
