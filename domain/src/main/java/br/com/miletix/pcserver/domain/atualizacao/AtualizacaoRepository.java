package br.com.miletix.pcserver.domain.atualizacao;

/**
 * Tasks run periodically by the schedulers in this package; none take arguments or return results.
 */
public interface AtualizacaoRepository {
    
	
	/**
	 * Notifica a PCSistemas sobre as
	 * versões das aplicações.
	 */
	public void notificarAplicacoesParaPcSistemas();
	
	/**
	 * Verifica a existência de alguma atualização
	 * e faz a atualização.
	 */
	public void atualizarAplicacoes();
	/**
         * atualiza a periodicidade das aplicacoes.
         */
        public void atualizarPeriodicidadeAplicacoes();

        
}
