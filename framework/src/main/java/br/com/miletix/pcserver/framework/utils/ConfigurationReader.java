/*
 * Lazily reads port, domain and keystore settings from a fixed properties file, falling back to
 * defaults. getPort and getDomain trigger loadProperties while their field is null. loadProperties
 * assigns both port and domain on every path, so one load serves both getters. getDomain chooses
 * https only when the keystore file exists and a non-empty password is configured, otherwise http.
 */
package br.com.miletix.pcserver.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationReader {

	private static String port;
	private static String domain;
	private static String keystoreFile;
	private static String keyStorePassword;
	
	private static final String DEFAULT_PORT = "8888";
	
	private static final String DEFAULT_DOMAIN = "127.0.0.1";
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationReader.class);
	
	public static String getPort() {
		if(port == null) {
			loadProperties();
		}
		LOGGER.info("Porta configurada: {}", port);
		return port;
	}

	public static String getDomain() {
		if(domain == null) {
			loadProperties();
		}
		LOGGER.info("Domínio configurado: {}", domain);
		return isSecurityConnection() ? "https://".concat(domain) : "http://".concat(domain);
	}

	private static void loadProperties() {
		InputStream inputStream = null;
		String pathname = "C:/miletix/config.properties";
		try {
			Properties properties = new Properties();
			
			inputStream = new FileInputStream(new File(pathname));
			properties.load(inputStream);
			
			// An empty file falls back to both defaults and leaves the keystore fields null, so
			// getDomain yields http.
			if(properties.isEmpty()) {
				port = DEFAULT_PORT;
				domain = DEFAULT_DOMAIN;
			} else {
				port = properties.getProperty("pcserver.porta");
				if(port == null) {
					port = DEFAULT_PORT;
				}
				domain = properties.getProperty("pcserver.domain");
				if(domain == null) {
					domain = DEFAULT_DOMAIN;
				}
				keystoreFile = properties.getProperty("pcserver.keystoreFile");
				keyStorePassword = properties.getProperty("pcserver.keyStorePassword");
			}
			
		} catch (FileNotFoundException e) {
			LOGGER.warn("Não foi encontrado o arquivo {} que contém o número da porta configuravél, por isso o serviço será iniciado na porta padrão.", pathname);
			port = DEFAULT_PORT; 
			domain = DEFAULT_DOMAIN;
		} catch (Exception e) {
			// Any other failure, such as a read error or a malformed escape in the file, also
			// falls back to the defaults.
			LOGGER.warn("Problema ocorrido ao tentar carregar a porta.", e);
			port = DEFAULT_PORT;
			domain = DEFAULT_DOMAIN;
		} finally {
			LOGGER.info("Porta: {} carregada!", port);
			// closeQuietly accepts the null stream left when opening the file failed.
			IOUtils.closeQuietly(inputStream);
		}
	}
	
	private static boolean isSecurityConnection() {
		boolean canEnableConnectionSecurity = false;
		    // Both keystore fields stay null unless the file was read and contained them, so this
		    // returns false by default.
		    if(keystoreFile != null && !keystoreFile.equals("")) {
		      File fileKeyStore = new File(keystoreFile);
		        
		      if(fileKeyStore.exists()) {
		        canEnableConnectionSecurity = keyStorePassword != null && !keyStorePassword.equals("");
		      }
		    }
		return canEnableConnectionSecurity;
	}
}
