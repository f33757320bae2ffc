/*
 * Stores, tests and activates the connection settings of a production Oracle database. The
 * settings are read from and written to the configuration database, so each query or write first
 * points DataBaseProxyRouter at config. A connection test builds a JDBC URL from the settings,
 * opens a connection and checks that the expected tables exist. Passing that test is required
 * before settings are saved and before the "prod" data source is registered in the registry.
 * excluir deletes the stored settings and unregisters that data source.
 */
package br.com.miletix.pcserver.domain.banco;

import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcserver.framework.datasource.BusinessService;
import br.com.miletix.pcserver.framework.datasource.DataBaseProxyRouter;
import br.com.miletix.pcserver.framework.datasource.DataBaseType;
import br.com.miletix.pcserver.framework.jdbc.DataSourceDynamicRegistry;
import br.com.miletix.pcserver.framework.utils.JdbcUtils;
import br.com.miletix.pcserver.shared.model.Banco;
import br.com.miletix.pcserver.shared.model.BancoTipoServico;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Classe para implementar as regras de configuração do banco de dados.
 */
@Service
public class BancoBs extends BusinessService implements BancoRepository {

	private static final Logger LOGGER = LoggerFactory.getLogger(BancoBs.class);

	/**
	 * Tables that must appear in the connecting user's user_tables for the target to count as
	 * valid; each is upper-cased before lookup.
	 */
	private static final String[] TABELAS_WINTHOR = { "pcempr" };

	/**
	 * Registry key for the production data source; registration and removal must use the same
	 * name.
	 */
	private static final String NAME_BEAN_DATA_SOURCE = "prod";

	/**
	 * Holds the dynamically registered data sources; only injetarBeanSessaoSpring and excluir
	 * change it here.
	 */
	@Autowired
	private DataSourceDynamicRegistry registry;

	/**
	 * Método que verifica se deve injetar a configuração do banco de produção, na
	 * Sessão do PCServer.
	 */
	@Override
	public void prepararBeansBancoDeDados() {
		try {
				// The settings row is read through the config route, and the data source is
				// registered only after a live connection test passes, so a wrong stored row
				// leaves nothing registered.
				DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
				// Carregar metadados do banco de produção
				Banco banco = query("consulta-banco-producao.sql", BancoMapper.criar());
	
				if (ValidatorUtils.notNull(banco)) {
					
					// Verificar se a configuração do banco está correta.
					if (testarConexao(banco)) {
						// Injetar as configurações do banco de produção na sessão do PCServer
						injetarBeanSessaoSpring(banco);
					}
	
				} else {
					LOGGER.error("Erro ao Preparar o Banco de Dados PCServer -> Não foi possível buscar as configurações de bancos de dados.");
				}

		} catch (Exception e) {
			// Any failure, including one from the query, is logged and swallowed, so startup goes
			// on without a production data source.
			LOGGER.error(
					"Erro ao Preparar o Banco de Dados PCServer -> Não foi possível buscar as configurações de bancos de dados. Veja os detalhes:{}",
					e);
		}

	}

	/**
	 * Método que injeta uma nova configuração na sessão do PCServer.
	 * 
	 * @param banco
	 */
	private void injetarBeanSessaoSpring(Banco banco) {

		try {
			// Uses the same URL builder as testarConexao, so the registered source connects the
			// way the test did.
			registry.registerDataSourceHolder(
					NAME_BEAN_DATA_SOURCE, 
					montarUrlConexao(banco), 
					banco.getUsuario(),
					banco.getSenha());
		} catch (Exception e) {
			LOGGER.error("As configurações de acesso ao banco não foram injetadas corretamente no container. Veja os detalhes:{}",
					e);
		}
	}

	@Override
	public boolean salvar(Banco banco) {

		boolean retorno = false;

		try {

			// Nothing is written unless the new settings pass the full connection test; the router
			// is switched to config only afterwards, for the writes.
			if (testarConexao(banco)) {

				DataBaseProxyRouter.setDataBaseType(DataBaseType.config);

				Map<String, Object> model = Models.newModel();
				model.put("dbtype", "PROD");
				model.put("host", banco.getHost());
				model.put("porta", banco.getPorta());
				model.put("servico", banco.getServico());
				model.put("username", banco.getUsuario());
				model.put("password", banco.getSenha());
				model.put("identificacaoConexao", banco.getIdentificacaoConexao());
				// A null service type makes name() throw here, and the method returns false
				// through the catch.
				model.put("tipo_servico", banco.getTipoServico().name());

				// Deletes the previous row of the same type before inserting, so saving replaces
				// the stored settings instead of adding more.
				execute("deletar-banco-por-tipo.sql", model);
				execute("inserir-banco.sql", model);
				retorno = true;
			}else {
				LOGGER.error("Ocorreu erro ao salvar os dados de banco. Não foi possível testar a conexão com o banco do winthor.");
			}

		} catch (Exception e) {
			LOGGER.error("Ocorreu erro ao salvar os dados de banco.", e);
		}

		return retorno;
	}

	@Override
	public boolean testarConexao(Banco banco) {
		
		// A URL needs either a host or a connection identifier, and the ping needs a user, so any
		// of these missing fails fast without touching the network.
		if (banco == null 
				|| (!ValidatorUtils.notEmpty(banco.getHost()) && !ValidatorUtils.notEmpty(banco.getIdentificacaoConexao()))
				|| !ValidatorUtils.notEmpty(banco.getUsuario())) {
			return false;
		}

		Connection conn = null;

		// For OCI, a missing TNS_ADMIN variable or driver DLL throws here; the catch turns that
		// into false.
		try {

			// Valida se oci.dll esta no Oracle Home
			verificarConexaoOCI(banco);
			
			// Montar a URL de conexão com o banco de dados.
			final String jdbcUrl = montarUrlConexao(banco);

			// Dados de Conexão do teste
			LOGGER.info("Teste de conexão -> Validando a conexão: [{}]", jdbcUrl);
			// The connection is closed in the finally block whatever the outcome.
			conn = JdbcUtils.jdbcPing(jdbcUrl, banco.getUsuario(), banco.getSenha());

			// Validar as tabelas que existem no domínio do winthor
			LOGGER.info("Teste de conexão -> Validando domínio do winthor.");
			return validarTabelasWinthor(conn);

		} catch (Exception e) {
			LOGGER.error("Não foi possível conectar ao banco de dados. Veja os detalhes:{}", e);

		} finally {
			JdbcUtils.closeQuietly(conn);
		}

		return false;
	}

	/**
	 * Método para montar a URL de conexão
	 * 
	 * @param banco
	 * @return <i>String</i>
	 */
	private String montarUrlConexao(Banco banco) {

		// Stays empty when the settings are null.
		String jdbcUrl = "";

		if (ValidatorUtils.notNull(banco)) {

			// Montar a URL de conexão de acordo com o tipo da conexão.
			// TNS_ADMIN
			// OCI: tnsnames.ora
			if (ValidatorUtils.notNull(banco.getIdentificacaoConexao())
					&& ValidatorUtils.notEmpty(banco.getIdentificacaoConexao().trim())) {

				if (BancoTipoServico.OCI.equals(banco.getTipoServico())) {
					jdbcUrl = String.format("jdbc:oracle:oci:@%s", banco.getIdentificacaoConexao());

				} else {
					jdbcUrl = String.format("jdbc:oracle:thin:@%s", banco.getIdentificacaoConexao());
				}

			} else {
				// Without an identifier, SERVICE_NAME uses the slash form and every other type the
				// colon form; e.g. host db1, port 1521, service ORCL gives
				// jdbc:oracle:thin:@db1:1521/ORCL or jdbc:oracle:thin:@db1:1521:ORCL.
				if (BancoTipoServico.SERVICE_NAME.equals(banco.getTipoServico())) {
					jdbcUrl = String.format("jdbc:oracle:thin:@%s:%s/%s", 
							banco.getHost(),
							new Integer(banco.getPorta()).toString(), 
							banco.getServico());
				}else {
					jdbcUrl = String.format("jdbc:oracle:thin:@%s:%s:%s", 
							banco.getHost(),
							new Integer(banco.getPorta()).toString(), 
							banco.getServico());
				}

			}

			LOGGER.debug("Montar URL Conexão -> URL:{}.", jdbcUrl);

		} else {
			LOGGER.debug(
					"Montar URL Conexão -> Configuração de banco de dados informada inválida, verifique a configuração de banco de dados.");

		}

		return jdbcUrl;

	}

	/**
	 * Método para validar a existência de tabelas no domínio do banco do Winthor
	 * 
	 * @param conn
	 * @return boolean
	 */
	private boolean validarTabelasWinthor(Connection conn) {

		// Remains false when conn is null; count only numbers the log lines.
		boolean retorno = false;
		int count = 0;
		if (ValidatorUtils.notNull(conn)) {
			for (String nomeTabela : TABELAS_WINTHOR) {

				// Table names come from the constant and are upper-cased because Oracle keeps
				// unquoted names in upper case in user_tables.
				final String strSql = String.format("SELECT * FROM user_tables WHERE table_name = '%s' ",
						nomeTabela.toUpperCase());

				retorno = executarScript(conn, strSql);
				if (!retorno) {
					LOGGER.info(
							"Validação de Schema > {} - Tabela:[{}] não encontrada no banco do winthor. Verifique os dados de conexão com o banco de dados.",
							++count, nomeTabela.toUpperCase());
					// Stops at the first missing table, so true means every listed table was
					// found.
					break;

				} else {
					LOGGER.info("Validação de Schema > {} - Tabela:[{}] existe no banco.", ++count,
							nomeTabela.toUpperCase());
				}
			}
		}

		return retorno;
	}

	/**
	 * Método para executar uma SQL.
	 * 
	 * @param con
	 * @param strSql
	 */
	private boolean executarScript(Connection con, String strSql) {

		boolean retorno = false;
		Statement stm = null;

		try {
			stm = con.createStatement();
			final ResultSet rs = stm.executeQuery(strSql);

			// True when the query returns at least one row; an SQLException leaves it false.
			retorno = rs.next();

			if (ValidatorUtils.notNull(rs)) {
				rs.close();
			}

		} catch (SQLException e) {
			LOGGER.error("Validação de Schema > Erro a executar o script:{}. Veja os detalhes:", strSql, e);

		} finally {
			JdbcUtils.closeQuietly(stm);
		}

		return retorno;
	}

	@Override
	public boolean existeDadosBanco() {
		// True only when a production row is found and mapped, since the mapper returns null on
		// any read failure.
		return ValidatorUtils.notNull(obterMetadadosBancoProducao());
	}
	
	/**
	 * Returns the stored production settings as a map, with "result" true when a row was found and
	 * false when none exists or the lookup fails.
	 */
	public Map<String, Object> existeDadosBanco(Banco banco){
		
		Map<String, Object> result = Models.newModel();
		
		try {
			DataBaseProxyRouter.setDataBaseType(DataBaseType.config);

			Map<String, Object> model = Models.newModel();
			// Filters by the same PROD dbtype that salvar writes.
			model.put("dbtype", "PROD");
			// Carregar metadados do banco de produção
			Banco dadosBanco = query("consulta-banco.sql", model, BancoMapper.criar());
			
			
			if (ValidatorUtils.notNull(dadosBanco)) {
				result.put("host", dadosBanco.getHost());
				result.put("servico", dadosBanco.getServico());
				result.put("usuario", dadosBanco.getUsuario());
				result.put("senha", dadosBanco.getSenha());
				result.put("identificacaoConexao", dadosBanco.getIdentificacaoConexao());
				// Holds the enum itself, not its name as salvar stores it.
				result.put("tipo_servico", dadosBanco.getTipoServico());
				result.put("result", true);
			}
			else {
				result.put("result", false);
			}
		} catch (Exception e) {
			LOGGER.error("Não foi possível consultar os dados do banco de produção.", e);
			result.put("result", false);
		}
		
		return result;
	}
	
	@Override
	public Banco obterMetadadosBancoProducao() {
		DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
		return query("consulta-banco-producao.sql", BancoMapper.criar());
	}

	@Override
	public boolean validarConexaoBancoProducao() {
		try {
			Banco db = obterMetadadosBancoProducao();
			// Inverted on purpose: true signals a problem, as the interface documents, covering
			// missing settings, a failed test and an exception.
			return !testarConexao(db);
		} catch (Exception e) {
			LOGGER.warn("Ocorreu um problema ao validar o dados de conexão com o banco de dados de produto", e);
			return true;
		}
	}

	@Override
	public boolean excluir() {
		DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
		// The data source is unregistered only when the delete reports success, so a failed delete
		// leaves the running registration in place.
		boolean excluido = execute("excluir-banco.sql");
		if (excluido) {
			registry.removeDataSource(NAME_BEAN_DATA_SOURCE);
		}
		return excluido;
	}
	
	
	/**
	 * Verifica se um arquivo existe no caminho especificado.
	 *
	 * @param filePath Caminho completo do arquivo a ser verificado.
	 * @return true se o arquivo existir, false caso contrário.
	 */
	public boolean arquivoExiste(String filePath) {
		// Blank paths return false without touching the file system.
		if (StringUtils.isBlank(filePath)) {
			return false;
		}
		File arquivo = new File(filePath);
		// Existence is tested by opening the file for reading, so a file that exists but cannot be
		// opened also counts as absent; try-with-resources closes the stream.
		try (FileInputStream stream = FileUtils.openInputStream(arquivo)) {
			// Não fazemos nada com o stream; apenas verificamos se podemos abri-lo
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	
    /**
     * Only for OCI settings: requires TNS_ADMIN and the driver DLL either in that folder or in a
     * bin folder two levels up, with paths joined by backslashes; e.g. C:\oracle\network\admin
     * checks C:\oracle\network\admin\ocijdbc12.dll and C:\oracle\bin\ocijdbc12.dll.
     */
    private void verificarConexaoOCI(Banco banco) throws IllegalArgumentException {
        if (BancoTipoServico.OCI.equals(banco.getTipoServico())) {
            String tnsAdmin = System.getenv("TNS_ADMIN");

            if (StringUtils.isBlank(tnsAdmin)) {
               throw new IllegalArgumentException("Variável de ambiente TNS_ADMIN não definida no sistema.");
            }

            LOGGER.info("Localizada variável TNS_ADMIN: {}", tnsAdmin);
            
            File arquivoOci = new File(tnsAdmin);

            LOGGER.error("Raiz TNS: " + arquivoOci.getPath());
            
            String finalPathBin = arquivoOci.getParentFile().getParentFile() + "\\bin\\ocijdbc12.dll";
            String finalPath =  arquivoOci + "\\ocijdbc12.dll";
      
            // Falha se a DLL do OCI não existir em nenhum dos caminhos
            if (!arquivoExiste(finalPath) && !arquivoExiste(finalPathBin)) {
            	 LOGGER.error("Arquivo OCI não enontrados nas pastas: {} \n {}", finalPath ,  finalPathBin);
               throw new IllegalArgumentException("Informado uso do OCI porém a versão do Oracle Client não é compatível.");
            } 
        } 
    }

}
