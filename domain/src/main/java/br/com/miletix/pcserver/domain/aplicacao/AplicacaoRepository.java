package br.com.miletix.pcserver.domain.aplicacao;

import br.com.miletix.pcserver.framework.model.AplicacaoCliente;
import br.com.miletix.pcserver.framework.model.Cliente;

import java.util.List;
import java.util.Map;

/**
* A interface <code>AplicacaoRepository</code> possui as regras de negócios das aplicações.<br>
*/

public interface AplicacaoRepository {

	/**
	 * Método responsável por executar a atualização das aplicação. <br>
	 * 
	 * @param mapAppPcSistemas Map
	 * @param clientePcServer {@link Cliente} objeto.
	 * @exception Exception
	 */
	public void executaAtualizacao(Map<String, Object> mapAppPcSistemas, Cliente clientePcServer) throws Exception;

	/**
	 * Método responsável por listar as aplicações instaladas. <br>
	 * 
	 * @return list de {@link AplicacaoCliente} objeto.
	 */
	public List<AplicacaoCliente> listarAplicacoes();
	
	/**
	 * Método responsável por listar as aplicações que estão em atulização. <br>
	 * 
	 * @return list de {@link AplicacaoCliente} objeto.
	 */
	public List<AplicacaoCliente> listarAplicacoesAtualizacao();

	/**
	 * Método responsável por executar a atualização da aplicação. <br>
	 * 
	 * @param nomeAplicacao 
	 */
	public boolean atualizar(String nomeAplicacao);
	
	/**
	 * Método responsável por consultar a aplicação atual instalada. <br>
	 * 
	 * @param nomeAplicacao 
	 * @return retorno
	 */
	public AplicacaoCliente consultarAplicacaoAtual(String nomeAplicacao);

	/**
	 * Método responsável por registrar a atualização da aplicação na PcSistemas. <br>
	 * @param aplicacaoCliente {@link AplicacaoCliente} 
	 */
	public void registrarAtualizacaoPcSistema(AplicacaoCliente aplicacaoCliente);

}
