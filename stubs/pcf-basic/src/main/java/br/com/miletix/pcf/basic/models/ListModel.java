/*
 * Substituto da classe ListModel da biblioteca base do fabricante (pcf-basic), que não é distribuída.
 */
package br.com.miletix.pcf.basic.models;

import java.util.ArrayList;

public class ListModel extends ArrayList<Model> {

	private static final long serialVersionUID = 1L;
}
