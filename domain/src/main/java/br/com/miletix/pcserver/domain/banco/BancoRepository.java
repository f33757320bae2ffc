package br.com.miletix.pcserver.domain.banco;

import br.com.miletix.pcserver.shared.model.Banco;

import org.springframework.stereotype.Service;

/**
 * Interface com os métodos para implementação de regras do banco de dados.
 * 
 */
@Service
public interface BancoRepository {

	/**
	 * Método que verifica se deve injetar a configuração do banco de produção, na Sessão do PCServer.
	 */
	void prepararBeansBancoDeDados();

	/**
	 * Método que salva uma nova configuração do banco de dados.
	 * 
	 * @param dto ({@link Banco})
	 * @return caso {@code true} a configuração foi salva, senão {@code false}.
	 */
	boolean salvar(Banco dto);

	/**
	 * Método que testar as configurações do banco de dados.
	 * 
	 * @param dto ({@link Banco})
	 * @return caso {@code true} o banco está acessível, senão {@code false}.
	 */
	boolean testarConexao(Banco dto);

	/**
	 * Método que verifica se existe dados de banco no PCSERVER.
	 * 
	 * @return caso {@code true} existe configuração, senão {@code false}.
	 */
	boolean existeDadosBanco();

	/**
	 * Método para validar se existe problemas na conexão com o banco de dados.
	 * 
	 * @return caso {@code true} possui erro, senão {@code false}.
	 */
	boolean validarConexaoBancoProducao();

	/**
	 * Carregar metadados do banco de produção.
	 * 
	 * @return {@link Banco}
	 */
	Banco obterMetadadosBancoProducao();

	
	/**
	 * Takes no Banco, unlike salvar and testarConexao, so it acts on whatever configuration the
	 * implementation holds. What its boolean reports is set by the implementation alone.
	 */
	boolean excluir();
	
	
}
