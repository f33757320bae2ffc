package br.com.miletix.pcserver.domain.cliente;

import br.com.miletix.pcserver.framework.model.Cliente;

/**
 * Both lookups take no argument, so no client is passed in.
 */
public interface ClienteRepository {

	/**
	 * Consulta os dados do cliente
	 */
	Cliente consultarDadosCliente();

	/**
	 * Consulta a periodicidade da licença setada no banco de dados
	 */
	int consultarPeriodicidadeCliente();
}
