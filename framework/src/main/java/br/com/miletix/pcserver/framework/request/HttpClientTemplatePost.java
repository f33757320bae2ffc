/*
 * Builds a POST whose body is the Jackson JSON form of the params or of setRequestData's argument.
 * When that JSON text is absent or empty, the POST goes out with no body and no Content-type
 * header.
 */
package br.com.miletix.pcserver.framework.request;

import br.com.miletix.pcserver.framework.exception.PCServerException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.map.ObjectMapper;

public class HttpClientTemplatePost extends HttpClientTemplate {

	private String requestData;

	@Override
	protected HttpRequestBase createHttpMethod(String url) {
		HttpPost method = new HttpPost(url);
		// The JSON body is sent as a UTF-8 string entity with Content-type application/json.
		if(this.requestData != null && !this.requestData.isEmpty() ){
			method.setHeader("Content-type", "application/json");
	        method.setEntity( new StringEntity(getRequestData(), "UTF-8"));
		}
		return method;
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(Object requestData) {
		writeJson(requestData);
	}
	
	private void writeJson(Object requestData) {
		if(requestData != null) {
			try {
				// A serialization error becomes a PCServerException; in HttpClientRequest.execute
				// this happens before any connection, outside the retry loop.
				this.requestData = new ObjectMapper().writeValueAsString(requestData);
			} catch (Exception e) {
				throw new PCServerException(e);
			}
		}
	}

	@Override
	protected void setMethodParams(Object params) {
		// A null value leaves any JSON already stored unchanged.
		if(params != null) {
			writeJson(params);
		}
	}
	
}
