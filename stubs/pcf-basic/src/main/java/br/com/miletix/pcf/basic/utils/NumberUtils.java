/*
 * Substituto da classe NumberUtils da biblioteca base do fabricante (pcf-basic), que não é distribuída.
 */
package br.com.miletix.pcf.basic.utils;

public final class NumberUtils {

	private NumberUtils() {
	}

	public static int toInt(String texto) {
		try {
			return Integer.parseInt(texto.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
