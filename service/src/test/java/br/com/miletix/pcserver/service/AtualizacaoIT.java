/*
 * Covers the update flow. A package whose checksum does not match is refused and leaves the
 * installed war untouched. A call to the update endpoint installs the applications marked for
 * automatic update, keeps .bkp copies, reports each install to the substitute backoffice and
 * records the version in the production database.
 */
package br.com.miletix.pcserver.service;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.miletix.pcserver.domain.aplicacao.AplicacaoRepository;
import br.com.miletix.pcserver.domain.cliente.ClienteRepository;
import br.com.miletix.pcserver.framework.utils.ZipUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class AtualizacaoIT extends AmbienteTeste {

	@Autowired
	private AplicacaoRepository aplicacaoRepository;

	@Autowired
	private ClienteRepository clienteRepository;

	/**
	 * Reads the version line of pom.properties inside the named war in webapps.
	 */
	private static String versao(String arquivo) {
		return ZipUtil.readlineFileZipped(new File(WEBAPPS, arquivo), "pom.properties", "version");
	}

	@Test
	public void atualizacaoRecusaChecksumErradoEInstalaAAplicacaoAutomatica() throws Exception {
		criarWar(WEBAPPS, "gama", "1.0.0");
		criarWar(new File(APLICACOES, "gama/1.1.0"), "gama", "1.1.0");
		FileUtils.writeStringToFile(new File(APLICACOES, "atualizacaoautomatica.properties"), "alfa=true\ngama=true\n", "UTF-8");

		Map<String, Object> corrompida = new HashMap<String, Object>();
		corrompida.put("nome", "gama");
		corrompida.put("versao", "1.1.0");
		// With checksum 1 instead of the package's real value, the update must be refused: gama
		// stays at 1.0.0 and no .new file is left behind.
		corrompida.put("checksum", 1L);
		corrompida.put("atualizacaoautomatica", true);
		aplicacaoRepository.executaAtualizacao(corrompida, clienteRepository.consultarDadosCliente());
		assertEquals("1.0.0", versao("gama.war"));
		assertFalse(new File(WEBAPPS, "gama.war.new").exists());

		// The endpoint handles every application marked true, so alfa's backup is checked
		// alongside gama's.
		mvc.perform(post("/servicoAtualizacao/atualizarAplicacoes")).andExpect(status().isOk());
		assertEquals("1.1.0", versao("gama.war"));
		assertEquals("1.0.0", versao("gama.war.bkp"));
		assertEquals("1.0.0", versao("alfa.war.bkp"));
		assertThat(recebidos("registrarAtualizacaoLog"), hasItem(containsString("{\"nome\":\"gama\",\"versao\":\"1.1.0\"}")));
		// Version 1.1.0 is stored as the integer 110, that is, its digits with the dots removed.
		assertEquals(Integer.valueOf(110), new JdbcTemplate(contexto.getBean("prod", DataSource.class))
				.queryForObject("SELECT VERSAO FROM PCAPLICATIVO WHERE NOME = 'gama'", Integer.class));
	}

	@Test
	public void docfiscalDesdeA153EAtualizacaoPendenteAntigaSaoAtualizados() throws Exception {
		criarWar(WEBAPPS, "docfiscal", "1.0.153");
		criarWar(new File(APLICACOES, "docfiscal/1.0.154"), "docfiscal", "1.0.154");
		criarWar(new File(WEBAPPS, "pendente"), "zeta", "1.0.0");
		new File(WEBAPPS, "pendente/zeta.war").renameTo(new File(WEBAPPS, "zeta.war.new"));
		criarWar(new File(APLICACOES, "zeta/1.1.0"), "zeta", "1.1.0");
		FileUtils.writeStringToFile(new File(APLICACOES, "atualizacaoautomatica.properties"), "docfiscal=true\n", "UTF-8");

		mvc.perform(post("/servicoAtualizacao/atualizarAplicacoes")).andExpect(status().isOk());
		assertEquals("1.0.154", versao("docfiscal.war"));
		assertEquals("1.1.0", versao("zeta.war.new"));
	}
}
