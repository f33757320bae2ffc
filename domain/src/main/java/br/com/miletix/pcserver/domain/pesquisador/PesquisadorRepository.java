/*
 * Contract for scheduling the per-query data notifications, implemented by PesquisadorBs.
 */
package br.com.miletix.pcserver.domain.pesquisador;

public interface PesquisadorRepository {
	
	public void agendarExecucaoNotificacoes();
}
