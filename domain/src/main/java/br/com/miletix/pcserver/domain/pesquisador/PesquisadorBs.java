/*
 * Schedules one notification job per remote data query for the current client. It loads the
 * client, fetches that client's query list from the communication service, and hands each query to
 * SchedulerAgendaPesquisador as a PesquisadorRunner. Each job runs either on a fixed delay or on
 * the query's cron expression. An empty list cancels every scheduled job.
 */
package br.com.miletix.pcserver.domain.pesquisador;

import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcserver.domain.cliente.ClienteRepository;
import br.com.miletix.pcserver.domain.comunicacao.ComunicacaoBs;
import br.com.miletix.pcserver.framework.datasource.BusinessService;
import br.com.miletix.pcserver.framework.model.Cliente;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class PesquisadorBs extends BusinessService implements PesquisadorRepository {

	private static final Logger LOGGER = LoggerFactory.getLogger(PesquisadorBs.class);

	@Autowired
	private ComunicacaoBs comunicacaoBs;

	@Autowired
	private ClienteRepository clienteRepository;
	
	@Autowired
	private SchedulerAgendaPesquisador schedulerAgendaPesquisador;
	
	@Autowired
	private ApplicationContext context;

	/**
	 * Resolves the fixed interval in milliseconds: first from the remote service, then from the
	 * client repository, and 60 minutes if both give 0. For example, a service result of 0 and a
	 * repository result of 15 yield 15 minutes, which is 900000 ms.
	 */
	private long consultarPeriodicidadeCliente() {
		long retorno = 0;

		try {
			retorno = comunicacaoBs.consultarPeriodicidadeNotificacaoPCSistemas();
		} catch (Exception e) {
			LOGGER.info("Não foi possível obter periodicidade do serviço. Detalhes: {}", e);
		}

		try {
			// Because retorno starts at 0, a failed service call also falls through to the
			// repository here.
			if (retorno == 0) {
				retorno = clienteRepository.consultarPeriodicidadeCliente();
			}
		} catch (Exception e) {
			LOGGER.info("Não foi possível obter periodicidade da pcautlicenca. Detalhes: {}", e);
		}

		if (retorno == 0) {
			retorno = 60;
			LOGGER.info("Periodicidade padrão:{} minutos. ", retorno);
		}
		
		return TimeUnit.MINUTES.toMillis(retorno);
	}
	
	@Override
	public void agendarExecucaoNotificacoes() {
	
		Cliente cliente = clienteRepository.consultarDadosCliente();

		// Without a client or a client code, nothing is scheduled or cancelled.
		if (ValidatorUtils.notNull(cliente) && ValidatorUtils.notEmpty(cliente.getCodigoCliente()))
		{
			List<Map<String, Object>> listaConsultas = pegarListaConsultas(cliente);

            if(ValidatorUtils.notEmpty(listaConsultas)) {

                for(Map<String, Object> item: listaConsultas)
                {
                	
                	PesquisadorRunner runner = new PesquisadorRunner(comunicacaoBs, context, cliente, item);

                    String idConsulta = String.valueOf(item.get("id"));
                    // The scheduler ignores a name it already holds, so calling this again keeps
                    // the existing job for the same query id.
                    String nomeThread = "Thead-Consulta-"+idConsulta;

                    if(isPeriodoFixo(item))
                    {
                        // The interval is looked up again for every fixed-period query, so each
                        // one may trigger its own remote call.
                        long periodicidade = consultarPeriodicidadeCliente();
                        schedulerAgendaPesquisador.create(nomeThread, periodicidade, runner);
                    }
                    else
                    {
                        String expressaoCron = String.valueOf(item.get("expressaoCron"));
                        schedulerAgendaPesquisador.create(nomeThread, expressaoCron, runner);
                    }
                }
            }
            else {
            	schedulerAgendaPesquisador.closeAll();
            }
        }
    }
	
	private boolean isPeriodoFixo(Map<String, Object> item) {
		return ValidatorUtils.isNull(item.get("expressaoCron")) || ValidatorUtils.empty(item.get("expressaoCron").toString());
	}

	private List<Map<String, Object>> pegarListaConsultas(Cliente cliente) {
		return comunicacaoBs.listarPesquisaDeDados(cliente);
	}
}
