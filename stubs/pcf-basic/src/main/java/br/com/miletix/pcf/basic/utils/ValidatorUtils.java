/*
 * Substituto da classe ValidatorUtils da biblioteca base do fabricante (pcf-basic), que não é distribuída.
 */
package br.com.miletix.pcf.basic.utils;

import java.util.Collection;
import java.util.Map;

public final class ValidatorUtils {

	private ValidatorUtils() {
	}

	public static boolean notNull(Object objeto) {
		return objeto != null;
	}

	public static boolean isNull(Object objeto) {
		return objeto == null;
	}

	public static boolean empty(String texto) {
		return texto == null || texto.isEmpty();
	}

	public static boolean notEmpty(String texto) {
		return !empty(texto);
	}

	public static boolean notEmpty(Collection<?> colecao) {
		return colecao != null && !colecao.isEmpty();
	}

	public static boolean notEmpty(Map<?, ?> mapa) {
		return mapa != null && !mapa.isEmpty();
	}
}
