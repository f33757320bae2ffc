/*
 * Lists the files in the fixed webapps directory whose names end with the given extension. It
 * returns null when that path is missing or not a directory.
 */
package br.com.miletix.pcserver.framework.utils;

import java.io.File;
import java.io.FilenameFilter;

public class FileUtils {
	
	public static final String DIRETORIO_LOCAL = "C:/miletix/produtos/pcserver/webapps/";
	
	public static File[] pegarArquivosDeUmDiretorio(final String extensao) {
		File webAppsDirectory = new File(DIRETORIO_LOCAL);
		File[] apps = null;
		if (webAppsDirectory.isDirectory()) {
			apps = webAppsDirectory.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// A plain case-sensitive suffix test: ".war" matches "app.war" but not
					// "APP.WAR".
					if (name.endsWith(extensao)) {
						return true;
					}
					return false;
				}
			});
		}
		return apps;
	}
}
