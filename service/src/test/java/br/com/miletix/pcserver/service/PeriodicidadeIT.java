/*
 * Checks that the delay of the application update scheduler follows the periodicity served by the
 * substitute backoffice. It falls back to 30 minutes when that answer is missing.
 */
package br.com.miletix.pcserver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.miletix.pcserver.domain.atualizacao.AtualizacaoRepository;
import br.com.miletix.pcserver.domain.atualizacao.SchedulerAtualizarAplicacoes;
import br.com.miletix.pcserver.domain.atualizacao.SchedulerAtualizarPeriodicidadeAplicacoes;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class PeriodicidadeIT extends AmbienteTeste {

	@Autowired
	private AtualizacaoRepository atualizacaoRepository;

	@Autowired
	private SchedulerAtualizarAplicacoes schedulerAtualizarAplicacoes;

	@Test
	public void periodicidadeDoBackofficeOuDaPcautlicencaReagendaAAtualizacao() throws Exception {
		assertTrue(contexto.getBean(SchedulerAtualizarPeriodicidadeAplicacoes.class).isRunning());
		// The stub answer holds 15, so the delay becomes 15 × 60000 = 900000 ms.
		atualizacaoRepository.atualizarPeriodicidadeAplicacoes();
		assertEquals(TimeUnit.MINUTES.toMillis(15), schedulerAtualizarAplicacoes.getDelay());
		assertTrue(schedulerAtualizarAplicacoes.isRunning());

		File periodicidade = new File(DADOS, "backoffice/services/periodicidade/consultarPeriodicidadeAplicacao");
		FileUtils.forceDelete(periodicidade);
		try {
			// Without the stub answer the delay must become 30 minutes, that is, 1800000 ms.
			atualizacaoRepository.atualizarPeriodicidadeAplicacoes();
			assertEquals(TimeUnit.MINUTES.toMillis(30), schedulerAtualizarAplicacoes.getDelay());
		} finally {
			// Rewrites the file with 15 so later tests see the original periodicity.
			FileUtils.writeStringToFile(periodicidade, "15", "UTF-8");
		}
	}
}
