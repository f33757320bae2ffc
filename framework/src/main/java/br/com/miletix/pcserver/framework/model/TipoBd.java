/*
 * Two constants, P and T, kept in a Licenca's tipoBd field.
 */
package br.com.miletix.pcserver.framework.model;

public enum TipoBd {
	P, T;

}
