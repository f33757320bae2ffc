/*
 * Runs the Flyway migrations against the Derby schema once, when Spring finishes building this
 * bean, and then runs repair. A FlywayException from either step is logged and swallowed, so
 * startup goes on even when the schema could not be migrated.
 */
package br.com.miletix.pcserver.domain.configuracao.bancodedados;

import javax.annotation.PostConstruct;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AtualizacaoSchemaBancoDeDados {

	private static final Logger LOGGER = LoggerFactory.getLogger(AtualizacaoSchemaBancoDeDados.class);

	@Autowired
	private Flyway flyway;

	@PostConstruct
	private void atualizarSchema() {
		try {
			LOGGER.debug("Atualização do banco de dados > Migrando o schema do Derby.");
			flyway.migrate();

			LOGGER.debug("Atualização do banco de dados > Reparando o schema do Derby.");
			// Repair runs only after migrate returned without throwing; if migrate fails, the
			// catch skips it.
			flyway.repair();

			LOGGER.debug("Atualização do banco de dados > Migração finalizada com sucesso.");
		} catch (FlywayException e) {
			LOGGER.error("Atualização do banco de dados > Falha na migração do schema do Derby.", e);
		}
	}
}
