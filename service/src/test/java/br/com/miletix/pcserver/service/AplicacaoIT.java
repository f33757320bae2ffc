/*
 * Exercises the application listing and manual update endpoints over files placed in webapps. An
 * installed delta.war and a pending delta.war.new must appear in separate lists, and a pending
 * epsilon update is installed on demand only once.
 */
package br.com.miletix.pcserver.service;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;


import java.io.File;

import org.junit.Test;
import org.springframework.http.MediaType;

public class AplicacaoIT extends AmbienteTeste {

	@Test
	public void listaAplicacoesInstaladasEPendentes() throws Exception {
		// The pending war is built in a subfolder and then renamed, because criarWar always names
		// its output <nome>.war.
		criarWar(WEBAPPS, "delta", "3.1.0");
		criarWar(new File(WEBAPPS, "pendente"), "delta", "3.2.0");
		new File(WEBAPPS, "pendente/delta.war").renameTo(new File(WEBAPPS, "delta.war.new"));

		mvc.perform(get("/aplicacao/listarAplicacoes")).andExpect(jsonPath("$[?(@.nome == 'delta')].versao", hasItem("3.1.0")));
		mvc.perform(get("/aplicacao/listarAplicacoesAtualizacao"))
				.andExpect(jsonPath("$[?(@.nome == 'delta')].versao", hasItem("3.2.0")));
		// The current version comes from the installed war, 3.1.0, not from the pending 3.2.0.
		mvc.perform(post("/aplicacao/consultarAplicacaoAtual").contentType(MediaType.TEXT_PLAIN).content("delta"))
				.andExpect(content().json("{\"nome\":\"delta\",\"versao\":\"3.1.0\"}"));
	}

	@Test
	public void instalacaoManualDaAtualizacaoPendente() throws Exception {
		criarWar(new File(WEBAPPS, "pendente"), "epsilon", "1.2.0");
		new File(WEBAPPS, "pendente/epsilon.war").renameTo(new File(WEBAPPS, "epsilon.war.new"));
		// The first call installs the pending file, turning epsilon.war.new into epsilon.war. The
		// second call finds nothing pending and answers false.
		mvc.perform(post("/aplicacao/atualizar").contentType(MediaType.TEXT_PLAIN).content("epsilon"))
				.andExpect(content().string("true"));
		assertTrue(new File(WEBAPPS, "epsilon.war").exists());
		assertFalse(new File(WEBAPPS, "epsilon.war.new").exists());
		mvc.perform(post("/aplicacao/atualizar").contentType(MediaType.TEXT_PLAIN).content("epsilon"))
				.andExpect(content().string("false"));
	}
}
