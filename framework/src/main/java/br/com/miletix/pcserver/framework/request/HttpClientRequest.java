/*
 * Sends a request to a remote service by trying a list of base addresses in order until one
 * answers. The constructor builds that list once: an address from a system property, if set, comes
 * first, then each given URL value. execute reflectively creates the template class, passes it the
 * stored params and proxy, and appends the ServicePath to each base in turn. The first stream
 * obtained is returned; each failure is logged and the next base tried. setParams and setProxyInfo
 * only take effect if called before execute.
 */
package br.com.miletix.pcserver.framework.request;

import br.com.miletix.pcserver.framework.exception.PCServerException;
import br.com.miletix.pcserver.framework.utils.ProxyInfo;
import br.com.miletix.pcserver.framework.utils.ServicePath;
import br.com.miletix.pcserver.framework.utils.URL;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientRequest {

	private static final Logger LOGGER = LoggerFactory.getLogger(HttpClientRequest.class);

	private Object params;
	
	private List<String> urls = new ArrayList<>();
	
	private Class<?> clazz;
	
	private ProxyInfo proxyInfo;
	
	public HttpClientRequest(Class<?> clazz, URL... urls) {
		// Calling with no URL arguments gives an empty array, which is rejected here just like
		// null.
		if(urls == null || urls.length == 0) {
			throw new PCServerException("Url não foi informada:");
		}
		this.urls = montarListaUrls(urls);
		this.clazz = clazz;
	}
	
	private List<String> montarListaUrls(URL... urls) {
		List<String> retorno = new ArrayList<>();
		if(System.getProperty(URL.ADDRESS_PRIMARY_BACKOFFICE.name()) != null) {
			retorno.add(System.getProperty(URL.ADDRESS_PRIMARY_BACKOFFICE.name()).concat("/services"));
		}
		for (URL url : urls) {
			retorno.add(url.getValue());
		}
		return retorno;
	}
	
	public InputStream execute(ServicePath method) {
		// clazz must be a HttpClientTemplate subclass with an accessible no-argument constructor,
		// otherwise this fails before any connection; one instance serves every attempt in the
		// loop.
		HttpClientTemplate httpClient = (HttpClientTemplate) newInstance();
		httpClient.setMethodParams(getParams());
		httpClient.setProxyInfo(proxyInfo);
		String addressUrl = "";
		for (String url : urls) {
			try {
				addressUrl = url.concat(method.getValue());
				return httpClient.execute(addressUrl);
			} catch (Exception e) {
				LOGGER.warn("Não foi possível conectar na url: {}", addressUrl);
			}
		}
		throw new PCServerException("A tentativa de conexão ao serviço " + method + " não teve sucesso.");
	}

	private Object newInstance() {
		try {
			return this.clazz.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new PCServerException(e);
		}
	}
	
	public Object getParams() {
		return this.params;
	}

	public void setParams(Object urlParams) {
		this.params = urlParams;
	}

	public void setProxyInfo(ProxyInfo proxyInfo) {
		this.proxyInfo = proxyInfo;
	}

	public ProxyInfo getProxyInfo() {
		return proxyInfo;
	}

}
