/*
 * Coordinates application updates for the configured client: it reports local application
 * versions, fetches and applies available updates app by app, and adjusts how often the update job
 * runs. atualizarPeriodicidadeAplicacoes derives an interval from the remote service, then from
 * the local client record, then from a 60-minute default. When that interval differs from the
 * current one, it recreates the SchedulerAtualizarAplicacoes job, which calls atualizarAplicacoes
 * through AtualizacaoRepository. A static flag keeps update runs from overlapping, and errors
 * caught inside the try blocks are logged, or reported as a Problema, instead of being rethrown.
 */
package br.com.miletix.pcserver.domain.atualizacao;

import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcserver.domain.aplicacao.AplicacaoRepository;
import br.com.miletix.pcserver.domain.cliente.ClienteRepository;
import br.com.miletix.pcserver.domain.comunicacao.ComunicacaoBs;
import br.com.miletix.pcserver.domain.configuracao.ConfiguracaoRepository;
import br.com.miletix.pcserver.framework.datasource.BusinessService;
import br.com.miletix.pcserver.framework.model.AplicacaoCliente;
import br.com.miletix.pcserver.framework.model.Cliente;
import br.com.miletix.pcserver.framework.model.Problema;
import br.com.miletix.pcserver.framework.model.TipoProblemaCliente;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller
public class AtualizacaoBs extends BusinessService implements AtualizacaoRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(AtualizacaoBs.class);
    @Autowired
    private AplicacaoRepository aplicacaoBs;
    @Autowired
    private ConfiguracaoRepository configuracaoBs;
    @Autowired
    private ComunicacaoBs comunicacaoBs;
    @Autowired
    private ClienteRepository clienteRepository;
    /**
     * Job whose current delay is compared with each newly derived interval and which is recreated
     * when the two differ.
     */
    @Autowired
    SchedulerAtualizarAplicacoes schedulerAtualizarAplicacoes;
    
    
    /**
     * Static, so it is shared by every instance; it is true only while an atualizarAplicacoes run
     * is between its start and its finally block.
     */
    private static boolean emAtualizacao = false;

    /**
     * Returns the interval in milliseconds; the sources report minutes. The remote service is
     * tried first and the local client record second. A source that returns 0 or throws passes
     * control to the next one, and 60 minutes is used last. Example: the service throws and the
     * client record gives 15, so the result is 15 minutes = 900000 ms; if both give 0 the result
     * is 3600000 ms.
     */
    private long consultarPeriodicidadeCliente() {
        long retorno = 0l;
        try {
            retorno = comunicacaoBs.consultarPeriodicidadePCSistemas();
        } catch (Exception e) {
            LOGGER.debug("Não foi possível obter periodicidade do serviço. Detalhes: {}", e);
        }
        try {
            if (retorno == 0) {
                retorno = clienteRepository.consultarPeriodicidadeCliente();
            }
        } catch (Exception e) {
            LOGGER.debug("Não foi possível obter periodicidade da pcautlicenca. Detalhes: {}", e);
        }
        if (retorno == 0) {
            retorno = 60L;
            LOGGER.debug("Periodicidade padrão:{} minutos. ", retorno);
        }
        return TimeUnit.MINUTES.toMillis(retorno);
    }

    /**
     * Nothing is sent until configuration reports the application as available. Only applications
     * with both a non-empty name and a non-empty version are registered; the others are only
     * logged. Any Throwable is caught and logged, so the caller never receives an exception.
     */
    @Override
    public void notificarAplicacoesParaPcSistemas() {
        try {
            if (configuracaoBs.isAplicacaoDisponivel()) {
                List<AplicacaoCliente> apps = aplicacaoBs.listarAplicacoes();
                if (apps != null && !apps.isEmpty()) {
                    for (AplicacaoCliente aplicacaoCliente : apps) {
                        LOGGER.info("Notificando a aplicação: [{}] Versão:[{}]", aplicacaoCliente.getNome(), aplicacaoCliente.getVersao());
                        if (ValidatorUtils.notEmpty(aplicacaoCliente.getNome()) && ValidatorUtils.notEmpty(aplicacaoCliente.getVersao())) {
                            aplicacaoBs.registrarAtualizacaoPcSistema(aplicacaoCliente);
                        }
                    }
                }
            } else {
                LOGGER.error("PCServer ainda não está disponível para realizar as notificações. Aguardando configuração de banco de dados.");
            }
        } catch (Throwable e) {
            LOGGER.error("Não foi possível notificar a PCSistemas. Veja o Log: {}", e);
        }

    }

    @Override
    public void atualizarAplicacoes() {
        if (!emAtualizacao) {
            LOGGER.info("*******************************************************************");
            LOGGER.info("Atualização de aplicações > 1 - Atualização de aplicações iniciada.");
            LOGGER.info("*******************************************************************");
            // The client lookup runs before the flag is set and outside the try, so an exception
            // here leaves emAtualizacao false and propagates out of this method.
            Cliente cliente = this.clienteRepository.consultarDadosCliente();
            // While this is true, further calls only log that an update is in progress and return.
            emAtualizacao = true;
            try {
                // A client with a non-empty code is required; otherwise the run only logs an error
                // and ends.
                if (!ValidatorUtils.isNull(cliente) && !ValidatorUtils.empty(cliente.getCodigoCliente())) {
                    String codClipc = cliente.getCodigoCliente();
                    LOGGER.info("Atualização de aplicações > 2 - Consultando atualização de aplicações para o cliente {}.", codClipc);
                    List<Map<String, Object>> aplicacoesList = this.comunicacaoBs.listarAplicacoes(cliente);
                    if (aplicacoesList.isEmpty()) {
                        LOGGER.info("Nenhuma atualização encontrada para as aplicações do cliente: {}.", codClipc);
                    } else {
                        LOGGER.info("Verificando atualicoes para apps: {} : cli: {}.", aplicacoesList.size(), codClipc);
                        aplicacoesList.forEach(app -> {
                            String nomeApp = String.valueOf(app.get("nome"));                        
                            // Each app gets its own try, so one failed update is logged and the
                            // remaining apps are still processed.
                            try {
                                this.aplicacaoBs.executaAtualizacao(app, cliente);
                            } catch (Exception e) {
                                LOGGER.error("Não foi possível atualizar aplicacao [{}]. Detalhes: {}", nomeApp, e);
                            }                        
                        });
                        LOGGER.info("*********************************************************************************");
                        LOGGER.info("Atualização de aplicações > 3 - Atualização de aplicações realizadas com sucesso.");
                        LOGGER.info("*********************************************************************************");
                    }
                } else {
                    LOGGER.error("Atualização de aplicações > Não foi possível consultar dados do cliente. Verifique a configuração do PCServer.");
                }
            } catch (Throwable e) {                
                this.comunicacaoBs.notificarProblema(
			new Problema(((cliente != null) ? NumberUtils.toInt(cliente.getCodigoCliente()): 0), TipoProblemaCliente.aplicacao,
						"Atualização de aplicações", e.getLocalizedMessage()));
                
                LOGGER.error("Atualização de aplicações >  Error ao realizar atualização de aplicacoes do cliente. Detalhes: ", e);
            } finally {
                // Clearing the flag in finally lets the next run start even after a failure.
                emAtualizacao = false;
            }
        } else {
            LOGGER.info("Atualização de aplicações >  Atualização de aplicações está em andamento. Por favor, aguarde!!!!");
        }
    }
    
    /**
     * The job is recreated only when the new interval differs from the scheduler's delay, so an
     * unchanged interval keeps the existing timing. Example: the scheduler starts with delay 0, so
     * the first result of 3600000 triggers create; a later call that returns 3600000 again changes
     * nothing. Throwables are logged, and the final log line runs in either case.
     */
    @Override
    public void atualizarPeriodicidadeAplicacoes() {       
		LOGGER.info("Servico de Atualizacao da Periodicidade > 1 - Serviço iniciado");
		try {
			LOGGER.info("Servico de Atualizacao da Periodicidade > 2 - Consultando a periodicida na PC Sistemas.");			
			long periodicidade = this.consultarPeriodicidadeCliente();
                        LOGGER.info("Servico de Atualizacao da Periodicidade > 3 - Verificando a periodicidade de atualização das aplicações.");
			if (periodicidade != this.schedulerAtualizarAplicacoes.getDelay()) {
				LOGGER.info("Servico de Atualizacao de Aplicação > 3.1 - Periodicidade de atualização das aplicações definida em : {} minutos.", TimeUnit.MILLISECONDS.toMinutes(periodicidade));
				this.schedulerAtualizarAplicacoes.create(periodicidade);				
			}
		} catch (Throwable e) {
                    LOGGER.info("Não foi possível atualizar a periodicidade da aplicacao. Detalhes: {}", e);
		}
                LOGGER.info("Servico de Atualizacao da Periodicidade > 4 - Atualização de periodicidade finalizada com sucesso.");
    }
}
