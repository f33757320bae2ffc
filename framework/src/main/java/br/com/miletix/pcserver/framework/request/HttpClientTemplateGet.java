/*
 * Builds a GET whose address is the base followed by String.valueOf(params) appended verbatim,
 * e.g. ".../configuracao/status" plus "?id=1".
 */
package br.com.miletix.pcserver.framework.request;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpClientTemplateGet extends HttpClientTemplate {
	
	private String urlParams = "";
	
	@Override
	protected HttpRequestBase createHttpMethod(String URL) {
		if (urlParams.isEmpty()) {
			return new HttpGet(URL);
		}
		return new HttpGet(URL.concat(urlParams));
	}
	
	@Override
	protected void setMethodParams(Object params) {
		if(params != null) {
			// A null value keeps the previous suffix, which starts empty, so no text is appended.
			this.urlParams = String.valueOf(params);
		}
	}
	
}
