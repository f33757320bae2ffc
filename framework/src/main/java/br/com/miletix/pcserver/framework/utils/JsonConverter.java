/*
 * Serializes an object to JSON with a fresh Jackson ObjectMapper; on an IOException it logs a
 * warning and returns null, so callers must check for null.
 */
package br.com.miletix.pcserver.framework.utils;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonConverter {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(JsonConverter.class);
	
	public static String toStr(Object o) {
		try {
			return new ObjectMapper().writeValueAsString(o);
		} catch (IOException e) {
			LOGGER.warn("Não consegui converter o objeto em string.", e);
			return null;
		}
	}
	
}
