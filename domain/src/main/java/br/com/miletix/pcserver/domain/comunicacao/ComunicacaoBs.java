/*
 * Talks over HTTP to DOCFISCAL for configuration maps and to the backoffice for application files,
 * application lists, periodicities, update registrations, problem notices and research data. Each
 * public method builds a new HttpClientRequest with a GET or POST template and the target
 * addresses, attaches the proxy read on every call, and executes one ServicePath. Where a reply is
 * expected, forObject turns the JSON body into the wanted type. Failures are handled per method:
 * some log and return null, 0 or false, some rethrow PCServerException, and notificarProblema lets
 * them pass.
 */
package br.com.miletix.pcserver.domain.comunicacao;

import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.NumberUtils;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcserver.domain.configuracao.proxy.ProxyRepository;
import br.com.miletix.pcserver.framework.exception.PCServerException;
import br.com.miletix.pcserver.framework.model.Cliente;
import br.com.miletix.pcserver.framework.model.DadosPesquisa;
import br.com.miletix.pcserver.framework.model.Problema;
import br.com.miletix.pcserver.framework.request.HttpClientRequest;
import br.com.miletix.pcserver.framework.request.HttpClientTemplateGet;
import br.com.miletix.pcserver.framework.request.HttpClientTemplatePost;
import br.com.miletix.pcserver.framework.utils.ProxyInfo;
import br.com.miletix.pcserver.framework.utils.ServicePath;
import br.com.miletix.pcserver.framework.utils.URL;
import br.com.miletix.pcserver.shared.model.Proxy;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Regras de negócio da comunicação com o Backoffice
 * 
 */
@Service
public class ComunicacaoBs {
	private static final Logger LOGGER = LoggerFactory.getLogger(ComunicacaoBs.class);

	/**
	 * Read through obterProxy on every request, so a changed proxy setting applies to the next
	 * call.
	 */
	@Autowired
	private ProxyRepository proxyRepository;

	/**
	 * Reads the whole stream as UTF-8 text, logs it at debug level, closes the stream and maps the
	 * JSON to clazz; a null stream or an empty body gives null, so callers treat both as no
	 * answer.
	 */
	private <T> T forObject(InputStream in, Class<T> clazz) throws IOException, JsonParseException, JsonMappingException {
		if (in != null) {
			ObjectMapper mapper = new ObjectMapper();
			String responseText = IOUtils.toString(in, Charset.forName("UTF-8"));

			LOGGER.debug("Json dos dados retornado pelo serviço: {}", responseText);
			IOUtils.closeQuietly(in);

			if (responseText != null && !responseText.isEmpty()) {
				return mapper.readValue(responseText, clazz);
			}

		}
		return null;
	}

	/**
	 * Returns null when no proxy is stored, and that null is then passed to setProxyInfo;
	 * otherwise copies server, user and password and converts the port text to an int.
	 */
	private ProxyInfo obterProxy() {
		Proxy proxy = proxyRepository.obter();
		if (ValidatorUtils.isNull(proxy)) {
			return null;
		}
		return new ProxyInfo(proxy.getServidor(), NumberUtils.toInt(proxy.getPorta()), proxy.getUsuario(),proxy.getSenha());
	}

	/** 
	 * @description Metodo para obter as configuracoes dos sitema DOCFISCAL
	 * @return Map<String, Object>
	 */
	public Map<String, Object> obterConfiguracao(){
		Map<String, Object> map = Models.newModel();
		try {
			// Database settings are merged first and general settings second, so for a key present
			// in both the general value wins; a null map from either source is skipped, leaving
			// only the other's keys.
			Optional.ofNullable(configuracoesBancoDadosDocFiscal()).ifPresent(map::putAll);
			Optional.ofNullable(configuracoesGeraisDocFiscal()).ifPresent(map::putAll);
			return map;
		}catch(Throwable e){
			LOGGER.error(" Não foi possível obter configurações do Docfiscal. Detalhes: {}", e);
			return null;
		}
	}
	
	/**
	 * Any failure, parse errors included, is logged and turned into null, which obterConfiguracao
	 * then skips.
	 */
	private Map<String, Object> configuracoesGeraisDocFiscal(){
		InputStream stream = null;
		try {
			HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplatePost.class, URL.ADDRESS_DOCFISCAL);
			httpClient.setProxyInfo(obterProxy());
			stream = httpClient.execute(ServicePath.OBTER_CONFIGURACOES_DOC_FISCAL);
			return forObject(stream, Map.class);
		} catch (Throwable e){
			LOGGER.error(" Não foi possível obter Conf. Geral do Docfiscal. Detalhes: {}", e);	
		} finally {
			IOUtils.closeQuietly(stream);
		}
		return null;
	}
	
	/**
	 * Same flow as configuracoesGeraisDocFiscal but for the database settings path; failures also
	 * give null.
	 */
	private Map<String, Object> configuracoesBancoDadosDocFiscal(){
		InputStream stream = null;
		try {
			HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplatePost.class, URL.ADDRESS_DOCFISCAL);
			httpClient.setProxyInfo(obterProxy());
			stream = httpClient.execute(ServicePath.OBTER_BANCODADOS_DOC_FISCAL);
			return forObject(stream, Map.class);
		} catch (Throwable e){
			LOGGER.error(" Não foi possível obter Banco de Dados do Docfiscal. Detalhes: {}", e);
		} finally {
			IOUtils.closeQuietly(stream);
		}
		
		return null;
	}
	/** 
	 *@description Metodo para obter aplicacoes do sistema BACKOFFICE 
	 * @param remoteFile
	 * @return InputStream
	 */
	public InputStream obterAplicacao(String remoteFile) {
		// Unlike the other requests, the stream is returned open and unparsed, so the caller owns
		// it and must close it.
		HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplateGet.class, URL.ADDRESS_PRIMARY_BACKOFFICE, URL.ADDRESS_SECONDARY_BACKOFFICE);
		httpClient.setProxyInfo(obterProxy());
		httpClient.setParams(remoteFile);
		return httpClient.execute(ServicePath.OBTER_APLICACAO_BACKOFFICE);
	}

	/** 
	 * @description Metodo para listar as aplicacoes do sistema BACKOFFICE
	 * @param cliente
	 * @return List<Map<String, Object>>
	 */
	public List<Map<String, Object>> listarAplicacoes(Cliente cliente) {
		InputStream stream = null;
		try {
			HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplatePost.class, URL.ADDRESS_PRIMARY_BACKOFFICE, URL.ADDRESS_SECONDARY_BACKOFFICE);
			httpClient.setParams(cliente);
			httpClient.setProxyInfo(obterProxy());
			stream = httpClient.execute(ServicePath.OBTER_APLICACOES_DISPONIVEIS_BACKOFFICE);

			// A null stream skips parsing and falls through to the empty list, but a stream with
			// an empty body makes forObject return null, so callers may get either.
			if (stream != null) {
				return forObject(stream, List.class);
			}
		} catch (IOException e) {
			LOGGER.error(" Não foi possível obter Aplicações do cliente. Detalhes: {}", e);
			throw new PCServerException(e);
		} finally {
			IOUtils.closeQuietly(stream);
		}
		return Collections.emptyList();
	}

	/** 
	 * Metodo para obter a periodicidade de liberacao da aplicacao
	 * @return long
	 */
	public long consultarPeriodicidadePCSistemas() {
		InputStream stream = null;
		try {
			HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplatePost.class, URL.ADDRESS_PRIMARY_BACKOFFICE, URL.ADDRESS_SECONDARY_BACKOFFICE);
			httpClient.setProxyInfo(obterProxy());
			stream = httpClient.execute(ServicePath.CONSULTAR_PERIODICIDADE_APLICACAO_BACKOFFICE);

			Long retorno = forObject(stream, Long.class);
			// A null stream or empty body gives null from forObject, which becomes 0; a reply of
			// 3600 is returned as 3600L.
			return retorno != null ? retorno : 0;

		} catch (Exception e) {
			LOGGER.error(" Não foi possível obter a periodicidade do aplicativo do cliente. Detalhes: {}", e);
			return 0;
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	/** 
	 * obter periodicidade da notificacao
	 * @description obter periodicidade da notificacao
	 */
	public long consultarPeriodicidadeNotificacaoPCSistemas() {
		InputStream stream = null;
		try {
			HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplatePost.class, URL.ADDRESS_PRIMARY_BACKOFFICE, URL.ADDRESS_SECONDARY_BACKOFFICE);
			httpClient.setProxyInfo(obterProxy());
			stream = httpClient.execute(ServicePath.CONSULTAR_PERIODICIDADE_NOTIFICACAO_BACKOFFICE);
			Long retorno = forObject(stream, Long.class);

			// Same handling as consultarPeriodicidadePCSistemas: null, an empty body or any
			// Exception all end in 0.
			return retorno != null ? retorno : 0;

		} catch (Exception e) {
			LOGGER.error(" Não foi possível obter a periodicidade da notificacao. Detalhes: {}", e);
			return 0;
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	/** 
	 * @description Metodo para registrar as informacoes de um aplicativo. Versoes, etc...
	 * @param cliente
	 * @return boolean
	 */
	public boolean registrarAtualizacaoPcSistemas(Cliente cliente) {
		InputStream stream = null;
		try {
			HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplatePost.class, URL.ADDRESS_PRIMARY_BACKOFFICE, URL.ADDRESS_SECONDARY_BACKOFFICE);
			
			httpClient.setParams(cliente);
			httpClient.setProxyInfo(obterProxy());
			stream = httpClient.execute(ServicePath.REGISTRAR_ATUALIZACAO_WAR_BACKOFFICE);

			// A JSON true or false is returned as is; a null stream or empty body counts as false.
			Boolean retorno = forObject(stream, Boolean.class);
			return retorno != null ? retorno : false;

		} catch (IOException e) {
			LOGGER.error(" Não foi possível registrar as aplicações do Cliente. Detalhes: {}", e);
			
			return false;
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	/** 
	 * @description Metodo para notificar problemas em tratamento
	 * @param problema
	 */
	public void notificarProblema(Problema problema) {
		// Sends the problem and ignores any reply; nothing is caught here, so a failing request
		// propagates, and the finally only closes the stream.
		InputStream stream = null;
		try {
			HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplatePost.class, URL.ADDRESS_PRIMARY_BACKOFFICE, URL.ADDRESS_SECONDARY_BACKOFFICE);

			httpClient.setParams(problema);
			httpClient.setProxyInfo(obterProxy());

			stream = httpClient.execute(ServicePath.NOTIFICA_PROBLEMA);

		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	/** 
	 * @description Metodo para armazenar os dados obtidos da pesquisa dos bancos de dados do cliente.
	 * @param dadosPesquisa
	 * @return boolean
	 */
	public boolean notificarDadosPesquisa(DadosPesquisa dadosPesquisa) {
		InputStream stream = null;
		try {
			HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplatePost.class, URL.ADDRESS_PRIMARY_BACKOFFICE, URL.ADDRESS_SECONDARY_BACKOFFICE);

			httpClient.setParams(dadosPesquisa);
			httpClient.setProxyInfo(obterProxy());

			stream = httpClient.execute(ServicePath.PESQUISADOR_NOTIFICA_DADOS);

			// No answer or an empty body is taken as false, as is an I/O or JSON error below.
			Boolean retorno = forObject(stream, Boolean.class);

			return retorno != null ? retorno : false;

		} catch (IOException e) {
			LOGGER.error(" Não foi possível notificar as rotinas do Cliente. Detalhes: {}", e);
			return false;
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	/** 
	 * @description Metodo para obter as rotinas a serem executas conforme demanda do servidor BACKOFFICE
	 * @param cliente
	 * @return List<Map<String, Object>>
	 */
	public List<Map<String, Object>> listarPesquisaDeDados(Cliente cliente) {
		InputStream stream = null;
		try {
			HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplatePost.class, URL.ADDRESS_PRIMARY_BACKOFFICE, URL.ADDRESS_SECONDARY_BACKOFFICE);
			httpClient.setParams(cliente);
			httpClient.setProxyInfo(obterProxy());
			stream = httpClient.execute(ServicePath.PESQUISADOR_LISTAR_PESQUISAS_DADOS);

			// As in listarAplicacoes: a null stream gives an empty list, an empty body gives null,
			// and I/O or JSON errors are rethrown as PCServerException.
			if (stream != null) {
				return forObject(stream, List.class);
			}
		} catch (IOException e) {
			LOGGER.error(" Não foi possível obter Aplicações do cliente. Detalhes: {}", e);
			throw new PCServerException(e);
		} finally {
			IOUtils.closeQuietly(stream);
		}

		return Collections.emptyList();
	}
}
