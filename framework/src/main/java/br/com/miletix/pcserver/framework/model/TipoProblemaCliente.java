/*
 * Numbers three problem kinds 1 to 3; getValor gives a constant's number and get maps a number
 * back.
 */
package br.com.miletix.pcserver.framework.model;

public enum TipoProblemaCliente {

	aplicativo(1),
	aplicacao(2),
	pesquisador(3),
	
	;
	
	private int valor;
	
	TipoProblemaCliente(int valor){
		this.valor = valor;
	}

	public int getValor() {
		return valor;
	}

	/**
	 * Any id outside 1 to 3, such as 0 or 4, returns null.
	 */
	public static final TipoProblemaCliente get(int id){
		switch (id) {
		case 1:
			return aplicativo;
		case 2:
			return aplicacao;
		case 3:
			return pesquisador;
		default:
			return null;
		}
	}

}
