package br.com.miletix.pcserver.framework.utils;

public enum ServicePath {

	OBTER_CONFIGURACOES_DOC_FISCAL("/configuracao/obterConfiguracoes"),
	
	OBTER_BANCODADOS_DOC_FISCAL("/configuracao/buscarConfiguracoesBancoDados"),
	
	STATUS_BACKOFFICE("/configuracao/status"),
	
	OBTER_APLICACAO_BACKOFFICE("/aplicacao/obterAplicacao"),
	
	REGISTRAR_ATUALIZACAO_WAR_BACKOFFICE("/aplicacao/registrarAtualizacaoLog"),
	
	NOTIFICA_PROBLEMA("/evento/notificarProblema"),
	
	PESQUISADOR_NOTIFICA_DADOS("/pesquisa/registrarDados"),
	
	PESQUISADOR_LISTAR_PESQUISAS_DADOS("/pesquisa/consultas"),
	
	CONSULTAR_PERIODICIDADE_APLICACAO_BACKOFFICE("/periodicidade/consultarPeriodicidadeAplicacao"),
	
	CONSULTAR_PERIODICIDADE_NOTIFICACAO_BACKOFFICE("/periodicidade/consultarPeriodicidadeNotificacao"),
	
	OBTER_APLICACOES_DISPONIVEIS_BACKOFFICE("/aplicacao/obterAplicacoesDisponiveis"),
	
	AUTENTICADOR_APLICATIVO_DLL("/aplicativo-dll");
	
	/**
	 * The path appended verbatim after the base address by HttpClientRequest.
	 */
	private String serviceMethod;
	
	private ServicePath(String serviceMethod) {
		this.serviceMethod = serviceMethod;
	}
	
	public String getValue() {
		return this.serviceMethod;
	}
}
