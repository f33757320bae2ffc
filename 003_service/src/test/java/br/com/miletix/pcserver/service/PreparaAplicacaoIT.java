package br.com.miletix.pcserver.service;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import br.com.miletix.pcserver.domain.atualizacao.SchedulerAtualizarConfiguracoesServices;
import br.com.miletix.pcserver.domain.configuracao.ConfiguracaoRepository;
import br.com.miletix.pcserver.domain.configuracao.proxy.ProxyRepository;
import br.com.miletix.pcserver.framework.utils.ZipUtil;

import java.io.File;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class PreparaAplicacaoIT extends AmbienteTeste {

	@Autowired
	private ConfiguracaoRepository configuracaoRepository;

	@Autowired
	private ProxyRepository proxyRepository;

	@Test
	public void inicioConfiguraPeloDocFiscalNotificaEAtualiza() throws Exception {
		mvc.perform(get("/situacaoconfiguracao/verificarBancoConfigurado")).andExpect(content().string("true"));
		assertTrue(contexto.containsBean("prod"));
		assertThat(recebidos("registrarAtualizacaoLog"), hasItem(containsString("{\"nome\":\"alfa\",\"versao\":\"1.0.0\"}")));
		assertEquals("1.0.1", ZipUtil.readlineFileZipped(new File(WEBAPPS, "alfa.war"), "pom.properties", "version"));
		assertEquals("1.0.0", ZipUtil.readlineFileZipped(new File(WEBAPPS, "alfa.war.bkp"), "pom.properties", "version"));
		assertTrue(new File(WEBAPPS, "beta.war.new").exists());
		assertTrue(contexto.getBean(SchedulerAtualizarConfiguracoesServices.class).isRunning());
	}

	@Test
	public void configuracaoPeriodicaRegravaOProxyDoDocFiscal() {
		proxyRepository.excluir();
		configuracaoRepository.configurar();
		assertEquals("127.0.0.1:3128", proxyRepository.obter().getServidor() + ":" + proxyRepository.obter().getPorta());
	}
}
