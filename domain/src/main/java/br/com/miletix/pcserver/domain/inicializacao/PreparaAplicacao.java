/*
 * Prepares the application on a background thread: it loops over clearing and reconfiguring the
 * database settings, then marks the application available. It then builds the production and test
 * database beans, reports installed versions, updates the client WARs and starts the configuration
 * scheduler. The worker uses the injected repositories, so comecar must run only after Spring has
 * filled them.
 */
package br.com.miletix.pcserver.domain.inicializacao;

import br.com.miletix.pcserver.domain.atualizacao.AtualizacaoRepository;
import br.com.miletix.pcserver.domain.atualizacao.SchedulerAtualizarConfiguracoesServices;
import br.com.miletix.pcserver.domain.banco.BancoRepository;
import br.com.miletix.pcserver.domain.configuracao.ConfiguracaoRepository;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PreparaAplicacao {

	private static final Logger LOGGER = LoggerFactory.getLogger(PreparaAplicacao.class);

	@Autowired
	private ConfiguracaoRepository configRepository;

	@Autowired
	private BancoRepository bancoRepository;

	@Autowired
	private AtualizacaoRepository atRepository;
	
	@Autowired
	private SchedulerAtualizarConfiguracoesServices schedulerConfigServices;

	/**
	 * Copies TNS_ADMIN from the environment into the oracle.net.tns_admin property only when the
	 * property is unset or empty and the variable has a value, so a property already set wins.
	 */
	public PreparaAplicacao() {
		if ((System.getProperty("oracle.net.tns_admin") == null || System.getProperty("oracle.net.tns_admin").isEmpty()) && (System.getenv("TNS_ADMIN") != null && !System.getenv("TNS_ADMIN").isEmpty())) {
			System.setProperty("oracle.net.tns_admin", System.getenv("TNS_ADMIN"));
		}
	}

	public void comecar() {
		LOGGER.debug("Começa a preparar aplicação");
		// Returns at once; the log line that follows means only that the thread was started.
		new Thread(new Processo()).start();
		LOGGER.debug("Termina a preparação aplicação");
	}

	class Processo implements Runnable{
		@Override
		public void run() {

			boolean prosseguir = false;
			// Each pass deletes, waits five seconds, reapplies the configuration and checks the
			// production connection. The loop repeats while that check returns true and moves on
			// the first time it returns false.
			do {

				bancoRepository.excluir();

				try {
					if (!Thread.interrupted()) {
						TimeUnit.SECONDS.sleep(5L);
					}
				} catch (InterruptedException ie) {}

				configRepository.configurar();
				
				prosseguir = bancoRepository.validarConexaoBancoProducao();
				
			} while (prosseguir);
						
			configRepository.setAplicacaoDisponivel(true);

			LOGGER.info("Inicializa os beans utilizado para conectar aos bancos de dados PROD e TEST.");
			bancoRepository.prepararBeansBancoDeDados();

			LOGGER.info("Notifica a PC Sistemas das versões de cada aplicação instalada.");
			atRepository.notificarAplicacoesParaPcSistemas();

			LOGGER.info("Iniciando atualização WAR cliente...");
			atRepository.atualizarAplicacoes();
			LOGGER.info("Atualização WAR cliente finalizada...");

			schedulerConfigServices.create();

		}
	}

}
