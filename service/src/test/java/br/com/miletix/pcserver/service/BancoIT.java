/*
 * Drives the database configuration endpoints against the H2 databases built by AmbienteTeste. The
 * connection test must pass only for a database that has PCEMPR, reached with the correct user and
 * password. Saving, reading and deleting must keep the stored configuration, the prod bean and the
 * configured flag in step.
 */
package br.com.miletix.pcserver.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import br.com.miletix.pcserver.domain.banco.BancoRepository;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

import java.sql.DriverManager;

public class BancoIT extends AmbienteTeste {

	/**
	 * JSON for the WINT database addressed by service name; the tests derive the failing variants
	 * from it by string replacement.
	 */
	private static final String WINT = "{\"host\":\"127.0.0.1\",\"porta\":\"1521\",\"servico\":\"WINT\",\"usuario\":\"WINTHOR\",\"senha\":\"winthor\",\"tipoServico\":\"SERVICE_NAME\"}";

	@Autowired
	private BancoRepository bancoRepository;

	/**
	 * Posts a JSON Banco and expects a plain text body of true or false.
	 */
	private void postar(String url, String banco, String resultado) throws Exception {
		mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(banco)).andExpect(content().string(resultado));
	}

	@Test
	public void testarConexaoExigePcemprUsuarioESenhaCorretos() throws Exception {
		// Connecting once creates an empty H2 database named VAZIO with no PCEMPR table, so the
		// next variant fails because the table is missing rather than because the database is.
		DriverManager.getConnection(String.format(WINTHOR, "VAZIO"), "WINTHOR", "winthor").close();
		postar("/configuracao/testarConexao", WINT, "true");
		postar("/configuracao/testarConexao", WINT.replace("WINT\"", "VAZIO\""), "false");
		postar("/configuracao/testarConexao", WINT.replace("\"winthor\"", "\"errada\""), "false");
		// An empty user must fail.
		postar("/configuracao/testarConexao", WINT.replace("\"WINTHOR\"", "\"\""), "false");
		// The same name addressed as a SID must still reach WINT.
		postar("/configuracao/testarConexao", WINT.replace("SERVICE_NAME", "SID"), "true");
		// A TNS entry carries no host or port, only the connection identifier and the credentials.
		postar("/configuracao/testarConexao",
				"{\"identificacaoConexao\":\"WINT\",\"usuario\":\"WINTHOR\",\"senha\":\"winthor\",\"tipoServico\":\"TNS\"}", "true");
	}

	@Test
	public void salvarConsultarEExcluirConfiguracaoDoBanco() throws Exception {
		// Starts from no configuration: deleting answers true, no prod bean remains, and both
		// status checks answer false.
		mvc.perform(delete("/configuracao/excluir")).andExpect(content().string("true"));
		mvc.perform(get("/configuracao/existeDadosBanco")).andExpect(content().string("false"));
		mvc.perform(get("/situacaoconfiguracao/verificarBancoConfigurado")).andExpect(content().string("false"));
		assertFalse(contexto.containsBean("prod"));

		// Saving a configuration that cannot connect returns false and stores nothing.
		postar("/configuracao/salvar", WINT.replace("WINT\"", "NENHUM\""), "false");
		mvc.perform(get("/configuracao/existeDadosBanco")).andExpect(content().string("false"));

		postar("/configuracao/salvar", WINT, "true");
		mvc.perform(get("/situacaoconfiguracao/verificarBancoConfigurado")).andExpect(content().string("true"));
		mvc.perform(get("/configuracao/existeDadosBanco")).andExpect(content().string("true"));
		mvc.perform(post("/configuracao/obterConfiguracaoBanco")).andExpect(jsonPath("$.servico").value("WINT"))
				.andExpect(jsonPath("$.tipoServico").value("SERVICE_NAME"));

		// Rebuilding the beans from the saved configuration registers prod again.
		bancoRepository.prepararBeansBancoDeDados();
		assertTrue(contexto.containsBean("prod"));
	}
}
