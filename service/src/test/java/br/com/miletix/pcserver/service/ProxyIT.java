/*
 * Tests the proxy configuration. A JSON body is posted to /proxy/salvar, then read back, deleted
 * and validated. The first test makes a full round trip and also checks that the configuration
 * endpoint sees the saved server. The second covers a rejected save and how the user is kept or
 * dropped depending on the password.
 */
package br.com.miletix.pcserver.service;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;


import org.junit.Test;
import org.springframework.http.MediaType;

public class ProxyIT extends AmbienteTeste {

	/**
	 * Posts the proxy JSON and checks the plain-text answer, "true" when saved and "false" when
	 * refused.
	 */
	private void salvar(String proxy, String resultado) throws Exception {
		mvc.perform(post("/proxy/salvar").contentType(MediaType.APPLICATION_JSON).content(proxy))
				.andExpect(content().string(resultado));
	}

	@Test
	public void salvarObterEExcluirProxy() throws Exception {
		salvar("{\"servidor\":\"127.0.0.1\",\"porta\":\"3128\"}", "true");
		mvc.perform(get("/proxy/obter")).andExpect(content().json("{\"servidor\":\"127.0.0.1\",\"porta\":\"3128\"}"));
		mvc.perform(post("/configuracao/obterConfiguracaoProxy")).andExpect(jsonPath("$.servidor").value("127.0.0.1"));
		mvc.perform(delete("/proxy/excluir")).andExpect(content().string("true"));
		// After the delete, obter answers with an empty body instead of a JSON object.
		mvc.perform(get("/proxy/obter")).andExpect(content().string(""));
	}

	@Test
	public void proxySemServidorNaoESalvoEUsuarioSemSenhaFicaDeFora() throws Exception {
		// An empty servidor makes the save fail with "false".
		salvar("{\"servidor\":\"\",\"porta\":\"3128\"}", "false");
		salvar("{\"servidor\":\"proxy.local\",\"porta\":\"8080\",\"usuario\":\"joao\",\"senha\":\"\"}", "true");
		// content().json compares leniently, so only servidor and usuario are checked. A user with
		// an empty password is saved with usuario null.
		mvc.perform(get("/proxy/obter")).andExpect(content().json("{\"servidor\":\"proxy.local\",\"usuario\":null}"));
		salvar("{\"servidor\":\"proxy.local\",\"porta\":\"8080\",\"usuario\":\"joao\",\"senha\":\"s3\"}", "true");
		// With a non-empty password the same user is kept.
		mvc.perform(get("/proxy/obter")).andExpect(jsonPath("$.usuario").value("joao"));
	}
}
