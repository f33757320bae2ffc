/*
 * Substituto da classe Model da biblioteca base do fabricante (pcf-basic), que não é distribuída.
 */
package br.com.miletix.pcf.basic.models;

import java.util.LinkedHashMap;

public class Model extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public Model add(String chave, Object valor) {
		put(chave, valor);
		return this;
	}
}
