/*
 * Performs one HTTP request and returns the body of a 200 response as a stream, trying three
 * routes in turn. execute first uses a direct client, then one routed through the JVM's default
 * ProxySelector, and last, only when a ProxyInfo was set, one through that explicit proxy with
 * optional basic credentials. Each failed attempt is logged before the next, and after the last
 * one a PCServerException lists likely causes. Subclasses choose the HTTP verb and body through
 * createHttpMethod, fed earlier by setMethodParams. The returned stream owns both response and
 * client, so the caller must close it.
 */
package br.com.miletix.pcserver.framework.request;

import br.com.miletix.pcserver.framework.exception.PCServerException;
import br.com.miletix.pcserver.framework.utils.ProxyInfo;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpClientTemplate {

	protected static final Logger LOGGER = LoggerFactory.getLogger(HttpClientTemplate.class);
	
	private ProxyInfo proxyInfo;
	
	// Tenta sem proxy, depois com o proxy do sistema e por fim com o proxy informado
	public InputStream execute(String URL) {
		// Any exception counts as failure here, including the PCServerException for a non-200
		// status, so an error status also leads to the proxy attempts.
		CloseableHttpClient httpClient = HttpClients.custom().build();
		try {
			LOGGER.debug("Enviada uma requisição sem proxy para o endereço [{}]", URL);
			return httpExecute(httpClient, URL);
		} catch (Exception e) {
			LOGGER.warn("A requisição sem proxy não teve sucesso.", e);
			try {
				LOGGER.debug("Nova tentativa de requisição com proxy informado na configuração do computador.");
				// The route planner asks ProxySelector.getDefault() for each target, so JVM proxy
				// settings decide whether a proxy is used.
				SystemDefaultRoutePlanner routePlanner = new SystemDefaultRoutePlanner(ProxySelector.getDefault());
				httpClient = HttpClients.custom().setRoutePlanner(routePlanner).build();
				return httpExecute(httpClient, URL);
			} catch (Exception e2) {
				LOGGER.warn("A requisição com proxy informado na configuração do computador não teve sucesso.", e2);
				// Without a ProxyInfo, the third attempt is skipped and the error below is thrown
				// right away.
				if(this.proxyInfo != null) {
					try {
						HttpClientBuilder custom = HttpClients.custom();
						LOGGER.debug("Nova tentativa de requisição com os dados do proxy obtido na NFE [{}].", this.proxyInfo);
	
						HttpHost host = new HttpHost(this.proxyInfo.getHostname(), this.proxyInfo.getPort());
					    custom.setProxy(host);
					    // Credentials are attached only when both username and password are
					    // non-null; AuthScope.ANY makes them apply to any host and realm, the
					    // proxy included.
					    if(this.proxyInfo.getUsername() != null && this.proxyInfo.getPassword() != null) {
						      UsernamePasswordCredentials c = new UsernamePasswordCredentials(this.proxyInfo.getUsername(), this.proxyInfo.getPassword());
						      BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
						      credentialsProvider.setCredentials(AuthScope.ANY, c);
						      custom.setDefaultCredentialsProvider(credentialsProvider);
					    }
					    httpClient = custom.build();
					    return httpExecute(httpClient, URL);
					} catch (Exception e3) {
						LOGGER.warn("A requisição com os dados do proxy obtido na NFE não teve sucesso.", e3);
					}
				}
				
	            // This message is built only after every attempt has failed; the cause of each
	            // attempt was already logged above.
	            StringBuffer buffer = new StringBuffer();
	            
	            buffer.append("Após várias tentantiva, não foi possível comunicar com serviço ");
	            buffer.append("[").append(URL).append("].");
	            buffer.append("Segue alguns possíveis problemas que estam impedindo a comunicação: ");
	            buffer.append("1) O computador não tem acesso a internet; ");
	            buffer.append("2) O endereço de destino está sendo bloqueado por firewall ou proxy; ");
				buffer.append("3) O servidor que hospeda o serviço não esta disponível.");
	            
				throw new PCServerException(buffer.toString());
			}
		}
	}

	/**
	 * Builds the request through the subclass, runs it on the given client and either hands back
	 * the body stream or closes everything and throws.
	 */
	private InputStream httpExecute(CloseableHttpClient client, String URL)	throws IllegalStateException, IOException {
		HttpRequestBase method = createHttpMethod(URL);
		final CloseableHttpResponse response;
		try {
			response = client.execute(method);
		} catch (IOException | RuntimeException e) {
			// If execute fails no response exists to own the client, so it is closed here before
			// rethrowing.
			client.close();
			throw e;
		}
	    // Only exactly 200 is accepted; another success code such as 204 takes the error path
	    // below.
	    if(response.getStatusLine().getStatusCode() == 200) {
	    	// fechar o stream fecha também a resposta e o cliente
	    	return new FilterInputStream(response.getEntity().getContent()) {
	    		@Override
	    		public void close() throws IOException {
	    			// Closing the wrapper closes the entity stream, then the response, then the
	    			// client, so nothing leaks once the caller is done.
	    			IOUtils.closeQuietly(in, response, client);
	    		}
	    	};
	    } 
	    IOUtils.closeQuietly(response, client);
	    throw new PCServerException("Erro ["+response.getStatusLine().getStatusCode()+"] ao serviço ["+URL+"]");
	}

	/**
	 * Returns the request object for the full address; the subclass decides verb, headers and
	 * body.
	 */
	protected abstract HttpRequestBase createHttpMethod(String URL);
	
	/**
	 * Called by HttpClientRequest before execute; a subclass keeps whatever it needs from params
	 * for createHttpMethod.
	 */
	protected abstract void setMethodParams(Object params);
	public void setProxyInfo(ProxyInfo proxyInfo) {
		this.proxyInfo = proxyInfo;
	}

}
