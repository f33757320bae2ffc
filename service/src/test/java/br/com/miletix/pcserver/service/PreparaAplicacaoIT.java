/*
 * Checks what startup preparation and the periodic configuration from the substitute docfiscal
 * service leave behind. That covers the database configured with prod registered, alfa reported
 * and updated with a backup, and beta left pending. It also covers the proxy rewritten after
 * deletion and a database entry with a null service name stored as SID.
 */
package br.com.miletix.pcserver.service;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import br.com.miletix.pcserver.domain.atualizacao.SchedulerAtualizarConfiguracoesServices;
import br.com.miletix.pcserver.domain.banco.BancoRepository;
import br.com.miletix.pcserver.domain.configuracao.ConfiguracaoRepository;
import br.com.miletix.pcserver.domain.configuracao.proxy.ProxyRepository;
import br.com.miletix.pcserver.framework.utils.ZipUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class PreparaAplicacaoIT extends AmbienteTeste {

	@Autowired
	private ConfiguracaoRepository configuracaoRepository;

	@Autowired
	private ProxyRepository proxyRepository;

	@Autowired
	private BancoRepository bancoRepository;

	@Test
	public void inicioConfiguraPeloDocFiscalNotificaEAtualiza() throws Exception {
		// These assertions hold only because AmbienteTeste waited for the configuration scheduler
		// to run before the test.
		mvc.perform(get("/situacaoconfiguracao/verificarBancoConfigurado")).andExpect(content().string("true"));
		assertTrue(contexto.containsBean("prod"));
		// The reported version is the one installed before the update, 1.0.0.
		assertThat(recebidos("registrarAtualizacaoLog"), hasItem(containsString("{\"nome\":\"alfa\",\"versao\":\"1.0.0\"}")));
		assertEquals("1.0.1", ZipUtil.readlineFileZipped(new File(WEBAPPS, "alfa.war"), "pom.properties", "version"));
		assertEquals("1.0.0", ZipUtil.readlineFileZipped(new File(WEBAPPS, "alfa.war.bkp"), "pom.properties", "version"));
		// beta is not in the automatic list, so its 2.0.0 is only staged as beta.war.new.
		assertTrue(new File(WEBAPPS, "beta.war.new").exists());
		assertTrue(contexto.getBean(SchedulerAtualizarConfiguracoesServices.class).isRunning());
	}

	@Test
	public void configuracaoPeriodicaRegravaOProxyDoDocFiscal() {
		proxyRepository.excluir();
		configuracaoRepository.configurar();
		assertEquals("127.0.0.1:3128", proxyRepository.obter().getServidor() + ":" + proxyRepository.obter().getPorta());
	}

	@Test
	public void configuracaoDoDocFiscalSemProxyNemTnsENomeDeServicoNuloUsaOSid() throws Exception {
		File geral = new File(DADOS, "docfiscal/services/configuracao/obterConfiguracoes");
		File banco = new File(DADOS, "docfiscal/services/configuracao/buscarConfiguracoesBancoDados");
		// The original answers are kept so finally can restore them for the other tests.
		String originalGeral = FileUtils.readFileToString(geral, "UTF-8");
		String originalBanco = FileUtils.readFileToString(banco, "UTF-8");
		// An empty general configuration carries neither a proxy nor a TNS setting.
		FileUtils.writeStringToFile(geral, "{}", "UTF-8");
		// The service name is null while sid is WINT, so the stored Banco must use WINT with type
		// SID.
		FileUtils.writeStringToFile(banco, "{\"servidor.configuracao.nfe.bancodados.host\":\"127.0.0.1\",\"servidor.configuracao.nfe.bancodados.port\":\"1521\","
				+ "\"servidor.configuracao.nfe.bancodados.servicename\":null,\"servidor.configuracao.nfe.bancodados.sid\":\"WINT\","
				+ "\"servidor.configuracao.nfe.bancodados.usuario\":\"WINTHOR\",\"servidor.configuracao.nfe.bancodados.senha\":\"winthor\"}", "UTF-8");
		try {
			bancoRepository.excluir();
			configuracaoRepository.configurar();
			mvc.perform(post("/configuracao/obterConfiguracaoBanco")).andExpect(jsonPath("$.servico").value("WINT"))
					.andExpect(jsonPath("$.tipoServico").value("SID"));
		} finally {
			FileUtils.writeStringToFile(geral, originalGeral, "UTF-8");
			FileUtils.writeStringToFile(banco, originalBanco, "UTF-8");
			// Rebuilding the database beans after restoring the files re-registers prod from
			// whatever configuration is now stored.
			bancoRepository.prepararBeansBancoDeDados();
		}
	}
}
