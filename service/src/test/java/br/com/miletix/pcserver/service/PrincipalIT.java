/*
 * Integration tests, run through the MockMvc `mvc` inherited from AmbienteTeste, for the status,
 * version and debug-mode endpoints. The debug test checks both the HTTP answer and the logback
 * level of the br.com.miletix logger after each switch.
 */
package br.com.miletix.pcserver.service;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;


import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

public class PrincipalIT extends AmbienteTeste {

	@Test
	public void statusEVersaoDoProjeto() throws Exception {
		// The expected version comes from the JVM property versao.projeto, so the run must set it.
		String versao = System.getProperty("versao.projeto");
		mvc.perform(get("/configuracao/status")).andExpect(content().json("{\"status\":true}"));
		mvc.perform(get("/principal/consultarVersao")).andExpect(jsonPath("$.versao").value(versao));
		// This endpoint answers to POST and carries the version under resultado, while the one
		// above answers to GET and uses versao.
		mvc.perform(post("/configuracao/consultarVersao")).andExpect(jsonPath("$.resultado").value(versao));
	}

	@Test
	public void modoDebugLigaEDesligaONivelDoLog() throws Exception {
		// The cast to logback's Logger is needed because the SLF4J interface has no getLevel.
		Logger logger = (Logger) LoggerFactory.getLogger("br.com.miletix");
		mvc.perform(get("/principal/ativarModoDebug/true")).andExpect(content().string("true"));
		mvc.perform(get("/principal/statusModoDebug")).andExpect(content().string("true"));
		assertEquals(Level.DEBUG, logger.getLevel());
		mvc.perform(get("/principal/ativarModoDebug/false")).andExpect(content().string("false"));
		mvc.perform(get("/principal/statusModoDebug")).andExpect(content().string("false"));
		// Switching debug off sets the level to INFO rather than clearing it.
		assertEquals(Level.INFO, logger.getLevel());
	}
}
