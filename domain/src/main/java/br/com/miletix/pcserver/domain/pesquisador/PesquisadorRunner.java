/*
 * Runs one scheduled data query and sends its rows to the communication service. Each run reads
 * the query map, checks the SQL text and runs it against the production data source, which is
 * looked up by bean name in the Spring context. It then notifies the result, and any failure is
 * reported as a Problema instead of leaving run.
 */
package br.com.miletix.pcserver.domain.pesquisador;

import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcserver.domain.comunicacao.ComunicacaoBs;
import br.com.miletix.pcserver.framework.datasource.DataBaseType;
import br.com.miletix.pcserver.framework.datasource.DefaultModelMapper;
import br.com.miletix.pcserver.framework.datasource.Mapper;
import br.com.miletix.pcserver.framework.model.Cliente;
import br.com.miletix.pcserver.framework.model.DadosPesquisa;
import br.com.miletix.pcserver.framework.model.Problema;
import br.com.miletix.pcserver.framework.model.TipoProblemaCliente;
import br.com.miletix.pcserver.framework.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class PesquisadorRunner implements Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(PesquisadorRunner.class);
	private ApplicationContext context;
	public ComunicacaoBs comunicacaoBs;
	private Cliente cliente;
	private Map<String, Object> consulta;

	public PesquisadorRunner(ComunicacaoBs comunicacaoBs, ApplicationContext context, Cliente cliente, Map<String, Object> consulta) {
		this.comunicacaoBs = comunicacaoBs;
		this.context = context;
		this.cliente = cliente;
		this.consulta = consulta;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
    }

	public Map<String, Object> getConsulta() {
		return consulta;
	}

	public void setConsulta(Map<String, Object> consulta) {
		this.consulta = consulta;
	}

	@Override
	public void run() {
		try {

			LOGGER.info("Notificacao -> 1- Notificando dados.");

			DadosPesquisa dadosPesquisa = criarDadosPesquisa(getCliente(), getConsulta());

			// A false return only skips the success log; only a thrown exception reaches the
			// problem report.
			if (comunicacaoBs.notificarDadosPesquisa(dadosPesquisa)) {
				
                String idConsulta = String.valueOf(getConsulta().get("id"));
                String nomeConsulta = "Thead-Consulta-"+idConsulta;
				
				LOGGER.info("Notificacao -> 2 -Consulta [{}] notificada com sucesso.", nomeConsulta);
			}

		} catch (Throwable e) {
			// Catching Throwable keeps any exception inside run, since a periodic task that throws
			// is not run again by the underlying scheduled executor.
			LOGGER.error("Erro ao realizar notifições ->  Detalhes: {}", e);

			// The problem is attributed to the client code parsed as an int, or to 0 when no
			// client is set.
			Problema problema = new Problema(cliente != null ? Integer.parseInt(cliente.getCodigoCliente()) : 0, TipoProblemaCliente.pesquisador, "Notificacao Dados", e.getLocalizedMessage());

			comunicacaoBs.notificarProblema(problema);
		}
	}

	private DadosPesquisa criarDadosPesquisa(Cliente cliente, Map<String, Object> item) throws Exception {

		// The id must parse as an int; a missing id becomes the text "null", throws
		// NumberFormatException, and is reported by run.
		int idConsulta = Integer.parseInt(String.valueOf(item.get("id")));
		String strSql  = String.valueOf(item.get("expressaoSql"));
		String nomeConsulta = String.valueOf(item.get("nomeConsulta"));

		if(ValidatorUtils.isNull(strSql) || ValidatorUtils.empty(strSql))
			throw new Exception(String.format("Query [%s-%s] informada inválida.", idConsulta, nomeConsulta));

		// SQL that fails the minimum-syntax check stops the run with a message naming the query id
		// and name.
		if(!SqlUtils.isExpressaoConsultaSqlValida(strSql))
		{
			String msg = "Expressão da query [%s-%s] inválida. A sintaxe da consulta não possui os requisitos mínimos.";
			throw new Exception(String.format(msg, idConsulta, nomeConsulta));
		}

		SqlUtils.isExpressaoSqlPermitidaEmConsulta(strSql);

		DadosPesquisa dadosPesquisa = new DadosPesquisa(cliente.getCodigoCliente(), idConsulta);

		// The query runs with no named parameters, and each row becomes a model through
		// DefaultModelMapper.
		dadosPesquisa.setDados(consultarDados(strSql, null, new DefaultModelMapper()));

		return dadosPesquisa;
	}

	/**
	 * Collects the rows through the given mapper into a list in result-set order; an empty result
	 * gives an empty list.
	 */
	public <T> List<T> consultarDados(String sql, Map<String, Object> model, final Mapper<T> mapper) throws DataAccessException, NameNotFoundException 
	{
		return getNamedParameterJdbcTemplate().query(sql, model, new ResultSetExtractor<List<T>>() {  

			@Override
			public List<T> extractData(ResultSet rs) throws SQLException, DataAccessException {
				final List<T> result = new ArrayList<T>();
				while (rs.next()) {
					result.add(mapper.map(rs));
				}
				return result;
			}
		});
	}
	
	/**
	 * Builds a new template on each call around the bean registered under the prod name. The data
	 * source is therefore resolved at run time, not when the runner is created.
	 */
	private NamedParameterJdbcTemplate getNamedParameterJdbcTemplate() throws NameNotFoundException {

		DataSource dataSource = (DataSource) context.getBean(DataBaseType.prod.name());
		if (dataSource != null) {
			return new NamedParameterJdbcTemplate(dataSource);
		}

		throw new NameNotFoundException("No database set.");
	}
}
