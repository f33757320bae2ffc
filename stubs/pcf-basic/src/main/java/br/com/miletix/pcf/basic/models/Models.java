/*
 * Substituto da classe Models da biblioteca base do fabricante (pcf-basic), que não é distribuída.
 */
package br.com.miletix.pcf.basic.models;

public final class Models {

	private Models() {
	}

	public static Model newModel() {
		return new Model();
	}

	public static ListModel newListModel() {
		return new ListModel();
	}
}
