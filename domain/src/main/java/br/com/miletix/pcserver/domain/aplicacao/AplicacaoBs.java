/*
 * Keeps web applications deployed as .war archives current against a descriptor map holding nome,
 * versao, checksum and atualizacaoautomatica. executaAtualizacao compares the descriptor with the
 * installed archive and with any pending .war.new, reading each version from the archive's
 * pom.properties. When an update is needed it downloads the archive through comunicacaoBs, checks
 * its checksum and stages it as .war.new. With automatic update on, or later through atualizar,
 * atualizacaoFileNewToWar swaps it in and keeps the old archive as .war.bkp, reporting the version
 * through comunicacaoBs; the caller then records it through aplicativoBs.
 */
package br.com.miletix.pcserver.domain.aplicacao;

import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcserver.domain.cliente.ClienteRepository;
import br.com.miletix.pcserver.domain.comunicacao.ComunicacaoBs;
import br.com.miletix.pcserver.domain.utils.ChecksumFileUtils;
import br.com.miletix.pcserver.framework.datasource.BusinessService;
import br.com.miletix.pcserver.framework.exception.PCServerException;
import br.com.miletix.pcserver.framework.model.AplicacaoCliente;
import br.com.miletix.pcserver.framework.model.Cliente;
import br.com.miletix.pcserver.framework.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller
public class AplicacaoBs extends BusinessService implements AplicacaoRepository {

	private static final Logger LOGGER = LoggerFactory.getLogger(AplicacaoBs.class);
	
	@Autowired
	private ComunicacaoBs comunicacaoBs;
	
	@Autowired
	private ClienteRepository clienteRepository;
	
	@Autowired
	private AplicativoBs aplicativoBs;

	/**
	 * Claimed by compareAndSet in atualizar and cleared in its finally block, so at most one
	 * manual update runs at a time; no other method reads or sets it.
	 */
	private final AtomicBoolean emAtualizacao = new AtomicBoolean();
	
	@Override
	public void executaAtualizacao(Map<String, Object> aplicacao, Cliente cliente)  throws PCServerException {

		// String.valueOf turns a missing key into the text "null", so names, versions and download
		// paths built from these values carry that text instead of failing.
		String nomeAplicacao  = String.valueOf(aplicacao.get("nome"));
		String versaoAplicacao = String.valueOf(aplicacao.get("versao"));
		
		LOGGER.info("Atualizacao de Aplicacoes.");

		LOGGER.info("  Validando a versao da aplicacao [{}].", nomeAplicacao);

		// Each lookup rescans the archive files and matches the name ignoring case; null means no
		// installed .war, or no pending .war.new, for this name.
		AplicacaoCliente aplicacaoAtual = consultarAplicacaoPeloNome(nomeAplicacao);
		AplicacaoCliente appAtualizacao = consultarAplicacaoAtualizacaoClientePeloNome(nomeAplicacao);
		
		// App pcsistemas
		String log = (aplicacao == null ) ? "[NULL]" : nomeAplicacao;
		LOGGER.debug("  pcsistemas: App.nome: " + log);
		log = (aplicacao == null) ? "[NULL]" : versaoAplicacao;
		LOGGER.info("  pcsistemas: App.versao: " + log);
		
		// App atual
		log = (aplicacaoAtual == null ) ? "[NULL]" : aplicacaoAtual.getNome();
		LOGGER.info("  local: app_Atual.nome: " + log);
		log = (aplicacaoAtual == null) ? "[NULL]" : aplicacaoAtual.getVersao();
		LOGGER.info("  local: app_Atual.versao: " + log);
		
		// App Atualizacao
		log = (appAtualizacao == null ) ? "[NULL]" : appAtualizacao.getNome();
		LOGGER.info("  local: app_Atualizacao.nome: " + log);
		log = (appAtualizacao == null) ? "[NULL]" : appAtualizacao.getVersao();
		LOGGER.info("  local: app_Atualizacao.versao: " + log);
		
		// With neither an installed nor a pending archive the download runs unconditionally.
		// Otherwise nothing happens when the installed version equals the descriptor, or when a
		// pending .war.new already has it. For example, installed 1.0.150 with no pending file and
		// descriptor 1.0.151 leads to a download, while a pending 1.0.151 is left waiting for
		// atualizar.
		if (aplicacaoAtual == null && appAtualizacao == null) {
			atualizarArquivoWar(aplicacao, cliente);
		} else {
			// Also reached with only a pending archive; a pending archive of another version does
			// not stop a fresh download, which replaces it as .war.new.
			if (aplicacaoAtual == null || isVersaoDiferente(aplicacaoAtual, aplicacao)) {
				// a aplicacao atual é diferente da informada
				if (appAtualizacao != null && !isVersaoDiferente(appAtualizacao, aplicacao)) {

					// a aplicação já foi baixada e em breve será atualizada
					LOGGER.info("  A aplicacao [{}] já esta atualizada com a ultima versao.", nomeAplicacao);

				} else if (aplicacaoAtual != null && aplicacaoAtual.getNome().equalsIgnoreCase("docfiscal")
						&& aplicacaoAtual.compareTo(new AplicacaoCliente("docfiscal", "1.0.153")) < 0) {
					
					// Reached only for an installed docfiscal that AplicacaoCliente.compareTo
					// places below 1.0.153; such installs are left untouched and nothing is
					// downloaded.
					LOGGER.info("  A aplicacao [{}] está com versão inferior á 1.0.153", nomeAplicacao);
					LOGGER.info("  Não é possivél realizar a atualização.");
					
				} else {
					
					// a aplicacao está desatualizada
					String versaoAtual = (aplicacaoAtual == null) ? "?" :  aplicacaoAtual.getVersao();
					// versaoAtual is "?" when there is no installed .war and only a .war.new of
					// another version is staged.
					LOGGER.info("  Aplicacao [{}] está desatualizada.", nomeAplicacao);
					LOGGER.info("  Atualizando aplicacao [{}].", nomeAplicacao);
					LOGGER.info("   -Da versão [{}] para a versão [{}]", versaoAtual, versaoAplicacao);
					atualizarArquivoWar(aplicacao, cliente);
				}
			} else {
				LOGGER.info("  A aplicacao [{}] já esta atualizada com a ultima versao.", nomeAplicacao);
			}
		}
	}

	/**
	 * Versions are compared as text ignoring case, not numerically, so any difference counts:
	 * descriptor 1.0.149 against installed 1.0.150 also returns true and leads to a download.
	 */
	private boolean isVersaoDiferente(AplicacaoCliente appClient, Map<String, Object> app){
		return !appClient.getVersao().equalsIgnoreCase(String.valueOf(app.get("versao")));
	}
	
	private void atualizarArquivoWar(Map<String, Object> aplicacao, Cliente cliente) throws PCServerException {

		String nomeAplicacao  = String.valueOf(aplicacao.get("nome"));
		String versaoAplicacao = String.valueOf(aplicacao.get("versao"));

		// Remote path is name/version/name.war; for nome docfiscal and versao 1.0.160 it is
		// docfiscal/1.0.160/docfiscal.war.
		String remoteFile = nomeAplicacao + "/" + versaoAplicacao + "/" + nomeAplicacao + ".war";
		// An absent cliente or client code sends an empty codigoCliente parameter rather than
		// skipping the download.
		String codigoCliente = (cliente != null && cliente.getCodigoCliente() != null ? cliente.getCodigoCliente() : "");

		InputStream newFileInputStream = comunicacaoBs.obterAplicacao("?filepath="+remoteFile + "&codigoCliente=" + codigoCliente);
		LOGGER.info("Download PcSistemas: {}", remoteFile );
		
		try {
			// A null stream from comunicacaoBs ends the method after the download log line,
			// without an exception.
			if (newFileInputStream != null) {
				LOGGER.info("1 - Download realizado com sucesso: {}", remoteFile);
				// The whole archive is held in memory so its checksum is verified before anything
				// is written to disk.
				byte[] conteudoArquivo = IOUtils.toByteArray(newFileInputStream);
				
				if (validarChecksum(aplicacao, conteudoArquivo)) {
					
					LOGGER.info("2 - Checksum da aplicação {} validado com sucesso.", nomeAplicacao);
					
					File dir = new File("C:/miletix/produtos/pcserver/webapps/");
					// Without read and write access to the directory the method returns quietly,
					// writing nothing and throwing nothing.
					if (dir.canRead() && dir.canWrite()) {
						LOGGER.info("3 - Permissão de acesso ao diretório webapp estabelicida.");
						File newFile = new File("C:/miletix/produtos/pcserver/webapps/" + nomeAplicacao + ".war.new");
						File downloadingFile = new File("C:/miletix/produtos/pcserver/webapps/" + nomeAplicacao + ".war.downloading");
						
						try {
							// Writing to .war.downloading and renaming afterwards keeps a partly
							// written archive from carrying the .new suffix that
							// listarAplicacoesAtualizacao scans for.
							FileUtils.writeByteArrayToFile(downloadingFile, conteudoArquivo);
							LOGGER.info("4 - Realizando copiando Arquivo: {} para: {}", downloadingFile.getName(),newFile.getName());
							// Commons IO moveFile fails when the destination exists, so an older
							// pending .war.new is removed first and the fresh download takes its
							// place.
							if(newFile.exists()) newFile.delete();
							FileUtils.moveFile(downloadingFile, newFile);
							LOGGER.info("5 - Arquivo {} criado com sucesso", newFile.getName());
							//atualiza se estiver marcado a opção de atualização
							boolean atualizacaoAutomatica = Boolean.parseBoolean(String.valueOf(aplicacao.get("atualizacaoautomatica")));
							if (atualizacaoAutomatica) {
								LOGGER.info("6 - Registrar aplicação [{}] na versão [{}]", nomeAplicacao, versaoAplicacao);
								LOGGER.info("6.1 - Tamanho do arquivo {} eh: {} Kbytes", newFile.getName(), (newFile.length() / 1024));
								// If the swap throws, its PCServerException leaves this method and
								// nothing is registered; the boolean from registraAplicacao is
								// ignored.
								atualizacaoFileNewToWar(new AplicacaoCliente(nomeAplicacao, versaoAplicacao), newFile);
								registraAplicacao(nomeAplicacao, versaoAplicacao);
							} else {
								LOGGER.info("8 -  O arquivo [{}.war] baixado com sucesso.", nomeAplicacao);
								LOGGER.info("  O arquivo [{}.war] não será atualizado automaticamente.", nomeAplicacao);
							}
							LOGGER.info("  Atualizacao da aplicacao [{}] realizada com sucesso.", nomeAplicacao);
						} catch (IOException e) {
							// Any write or rename failure removes the .war.new so no staged
							// archive is left, and is rethrown as PCServerException.
							LOGGER.info("10 - Erro ao criar o arquivo: {} ", downloadingFile.getName());
							
							if(newFile.exists()) newFile.delete();
							throw new PCServerException("Nao foi possivel realizar o download do .war");
						}
					}
				} else {
					LOGGER.warn(" Não foi possível continuar a atualização da aplicação [{}] checksum inválido.", nomeAplicacao );
				}
			}
		} catch (IOException e1) {
			// Only reading the stream into the byte array lands here, since the inner block
			// handles its own IOExceptions; the failure is logged and swallowed, so the caller
			// sees no error.
			LOGGER.warn("Ocorrido ao tentar converter dados [InputStream] em array de [byte] ");
		} finally {
			// Runs on every path, including the null-stream and bad-checksum cases; closeQuietly
			// ignores a null stream.
			IOUtils.closeQuietly(newFileInputStream);
		}
	}

	/**
	 * Compares the long from ChecksumFileUtils.checksum over the downloaded bytes with the
	 * descriptor's checksum entry. A missing or non-numeric entry makes Long.parseLong throw
	 * NumberFormatException, which neither this method nor atualizarArquivoWar catches.
	 */
	private Boolean validarChecksum(Map<String, Object> app, byte[] binario) {
		
		long checksum = ChecksumFileUtils.checksum(binario);
		String nomeAplicacao  = String.valueOf(app.get("nome"));
		String versaoAplicacao  = String.valueOf(app.get("versao"));
		
		LOGGER.info("Validar se o arquivo {}-{}.war foi baixado corretamente.", nomeAplicacao, versaoAplicacao);
		long checksumAplicacao = Long.parseLong(String.valueOf(app.get("checksum")));
		if (checksumAplicacao != checksum) {
			LOGGER.warn("O arquivo {}-{}.war está corrompido.", nomeAplicacao, versaoAplicacao);
			LOGGER.warn("Atualização abortada.");
			return Boolean.FALSE;
		}
		
		LOGGER.info("O arquivo {}-{}.war foi baixado correto.", nomeAplicacao, versaoAplicacao);
		return Boolean.TRUE;
	}
	
	/**
	 * Any exception from aplicativoBs is logged and turned into false, so a failed registration
	 * never undoes an archive already installed.
	 */
	private boolean registraAplicacao(String appContext, String versao) {
		
		boolean retorno = false;
		
		try {
			aplicativoBs.registrarAplicacaoComoAplicativo(appContext, versao);
			LOGGER.info("Registro da versao [{}] da aplicacao [{}] realizado com sucesso na pcaplicativo.", versao, appContext);
			retorno = true;
		} catch (Exception e) {
			LOGGER.error("Registro da versao [{}] da aplicacao [{}] na pcaplicativo falhou. Veja os detalhes: ", versao, appContext, e );
		}
		
		return retorno;
	}

	@Override
	public List<AplicacaoCliente> listarAplicacoes() {
		
		List<AplicacaoCliente> retorno = new ArrayList<AplicacaoCliente>();
		// Each file returned by the framework FileUtils helper becomes one entry; a null array
		// yields an empty list.
		File[] apps = pegarArquivoWebapps(".war");
		
		if (apps != null) {
			for (File file : apps) {
				// The version comes from ZipUtil reading the version key of pom.properties inside
				// the archive; the name drops the last extension, so docfiscal.war gives
				// docfiscal.
				String versao = ZipUtil.readlineFileZipped(file, "pom.properties", "version");
				String appContext = FilenameUtils.removeExtension(file.getName());
				AplicacaoCliente aplicacaoCliente = new AplicacaoCliente(appContext, versao);
				retorno.add(aplicacaoCliente);
			}
		}
		return retorno;
	}
	
	@Override
	public List<AplicacaoCliente> listarAplicacoesAtualizacao() {
		
		List<AplicacaoCliente> retorno = new ArrayList<AplicacaoCliente>();
		File[] apps = pegarArquivoWebapps(".new");
		
		if (apps != null) {
			for (File file : apps) {
				String versao = ZipUtil.readlineFileZipped(file, "pom.properties", "version");
				// Two extensions are stripped: docfiscal.war.new becomes docfiscal.war and then
				// docfiscal.
				String appContext = FilenameUtils.removeExtension(file.getName());
				appContext = FilenameUtils.removeExtension(appContext);
				retorno.add(new AplicacaoCliente(appContext, versao));
			}
		}
		return retorno;
	}

	private File[] pegarArquivoWebapps(String extensao) {
		return br.com.miletix.pcserver.framework.utils.FileUtils.pegarArquivosDeUmDiretorio(extensao);
	}

	/**
	 * A caller losing the compareAndSet race gets false at once. The finally block clears the flag
	 * even when a runtime exception escapes, since only PCServerException is caught.
	 */
	@Override
	public boolean atualizar(String nomeAplicacao) {
		
		boolean retorno = false;
		
		if (emAtualizacao.compareAndSet(false, true)) {
			
			LOGGER.info("Atualizacao Manual de Aplicacoes - > 1 - Inicio da atualizacao da aplicacao [{}].", nomeAplicacao);
			try {
				
				// The pending file must exist and also be listed by listarAplicacoesAtualizacao
				// under this name; the version registered is the one in its own pom.properties.
				File newFile = new File("C:/miletix/produtos/pcserver/webapps/" + nomeAplicacao + ".war.new");
				
				if (newFile.exists()) {
					LOGGER.info("Atualizacao Manual de Aplicacoes - > 2 - Validando aplicacao [{}].", nomeAplicacao);
					AplicacaoCliente aplicacaoCliente = consultarAplicacaoAtualizacaoClientePeloNome(nomeAplicacao);
					if (ValidatorUtils.notNull(aplicacaoCliente)) {
						LOGGER.info("Atualizacao Manual de Aplicacoes - > 3 - Atualizacao da aplicacao [{}] realizada com sucesso.", nomeAplicacao);
						atualizacaoFileNewToWar(aplicacaoCliente, newFile);
						LOGGER.info("Atualizacao Manual de Aplicacoes - > 4 - Registro de atualizacao da aplicacao [{}] realizado com sucesso.", nomeAplicacao);
						// retorno becomes true after this call whatever registraAplicacao returns.
						registraAplicacao(nomeAplicacao, aplicacaoCliente.getVersao());
						LOGGER.info("Atualizacao Manual de Aplicacoes - > 5 - Fim da atualizacao manual.");
						retorno = true;
					} else {
						LOGGER.info("Atualizacao Manual de Aplicacoes - > Nao existe nenhuma aplicacao [{}] para atualizacao.", nomeAplicacao);
					}
				} else {
					LOGGER.info("Atualizacao Manual de Aplicacoes - > Nao existe nenhum arquivo para atualizacao manual.", nomeAplicacao);
				}
				
			} catch (PCServerException e) {
				LOGGER.error("Atualizacao Manual de Aplicacoes - > Erro ao atualizar aplicacao [{}]. Veja os detalhes: ", nomeAplicacao , e);
			} finally {
				emAtualizacao.set(false);
			}
			
		} else {
			LOGGER.error("Atualizacao Manual de Aplicacoes - > Atualização em andamento. Por favor, aguarde.");
		}
		
		return retorno;
	}

	/**
	 * Returns the first pending entry whose name matches ignoring case, or null; each call rescans
	 * every pending archive.
	 */
	private AplicacaoCliente consultarAplicacaoAtualizacaoClientePeloNome(String nomeAplicacao) {
		return listarAplicacoesAtualizacao().stream().filter(ap -> ap.getNome().equalsIgnoreCase(nomeAplicacao)).findFirst().orElse(null);
	}
	
	private AplicacaoCliente consultarAplicacaoPeloNome(String nomeAplicacao) {
		return listarAplicacoes().stream().filter(ap -> ap.getNome().equalsIgnoreCase(nomeAplicacao)).findFirst().orElse(null);
	}
	
	/**
	 * Order: delete the old .war.bkp, move .war to .war.bkp, move .war.new to .war, then report
	 * the version. A failed backup move throws before the running archive is replaced; a failed
	 * final move restores .war.bkp into place.
	 */
	private void atualizacaoFileNewToWar(AplicacaoCliente aplicacao, File newFile) throws PCServerException {

		String nomeAplicacao = aplicacao.getNome();
		
		LOGGER.info(" Atualizacao de Aplicacoes - O arquivo \"" + nomeAplicacao + ".war.new\" da aplicacao \"" + nomeAplicacao +  "\" foi baixado e sera atualizado automaticamente.");

		File actualFile = new File("C:/miletix/produtos/pcserver/webapps/" + nomeAplicacao + ".war");
		File backupFile = new File("C:/miletix/produtos/pcserver/webapps/" + nomeAplicacao + ".war.bkp");

		// apagar o backup anterior e mover a aplicação atual para o backup
		if (actualFile.exists()) {
			try {
				// Only one backup is kept; the previous one goes first because moveFile refuses an
				// existing destination.
				if (backupFile.exists()) {
					backupFile.delete();
				}
				FileUtils.moveFile(actualFile, backupFile);
				LOGGER.info("7 - Backup da aplicação: [{}] realizado com sucesso.", actualFile.getName());
			} catch (IOException e) {
				StringBuffer erro = new StringBuffer();
				erro.append(" Atualizacao da aplicacao " + nomeAplicacao);
				erro.append(" foi cancelada.");
				erro.append(" Nao foi possível mover o arquivo da aplicacao atual para o arquivo de backup");
				erro.append("detalhe do erro:" + e.getMessage());
				LOGGER.error("Erro ocorrido: {}", e.getMessage(), e);

				throw new PCServerException(erro.toString());
			}
		}

		// Pegar o novo arquivo e colocar no lugar da aplicação atual
		if (newFile.exists()) {
			// Set only in the catch, so the finally block restores the backup only after a failed
			// move; an exception thrown while restoring replaces the one from the catch.
			boolean retornarCopia = false;
			try {
				FileUtils.moveFile(newFile, actualFile);
				// Reporting runs only once the archive is in place, and since it declares no
				// IOException its failure never triggers the backup restore.
				registrarAtualizacaoPcSistema(aplicacao);
				
				LOGGER.info("9 - Dados da aplicação:{} enviados com sucesso", actualFile.getName());
			} catch (IOException e) {
				retornarCopia = true;
				StringBuffer erro = new StringBuffer();
				erro.append(" Atualizacao da aplicacao " + nomeAplicacao);
				erro.append(" foi cancelada.");
				erro.append(" Nao foi possivel substituir o arquivo da nova aplicacao para a aplicacao atual");
				erro.append("detalhe do erro:" + e.getMessage());
				LOGGER.error("Erro ocorrido: {}", e.getMessage(), e);
				LOGGER.info("Backup será retornado: ", actualFile);
				throw new PCServerException(erro.toString());
			} finally {
				if (retornarCopia) {
					try {
						LOGGER.info("Backup da aplicação {} será retornado.", actualFile.getName());
						FileUtils.moveFile(backupFile, actualFile);
						LOGGER.info("Backup da aplicação {} retornado com sucesso: ", actualFile.getName());
					} catch (IOException e) {
						StringBuffer erro = new StringBuffer();
						erro.append("Erro ao voltar o backup.");
						erro.append("\n");
						erro.append("Não foi possível voltar o backup do arquivo: ");
						erro.append(backupFile.getName());
						LOGGER.error("Erro ao voltar o backup: {}", e.getMessage(), e);
						throw new PCServerException(erro.toString());
					}
				}
			}
		}
	}
	
	/**
	 * Appends the application to the local client record and sends it through comunicacaoBs only
	 * when the client has a non-empty code; the outcome is only logged at debug level, never
	 * thrown or returned.
	 */
	@Override
	public void registrarAtualizacaoPcSistema(AplicacaoCliente aplicacaoCliente) {
		
		LOGGER.debug("Enviando dados das aplicações para PC Sistemas");
		
		Cliente cliente = clienteRepository.consultarDadosCliente();
		
		if(cliente != null && ValidatorUtils.notEmpty(cliente.getCodigoCliente())) {
			cliente.addAplicacaoCliente(aplicacaoCliente);
			boolean registrarAtualizacaoPcSistemas = comunicacaoBs.registrarAtualizacaoPcSistemas(cliente);
			String retornoDaPcSistemas = (!registrarAtualizacaoPcSistemas 
					? "verificar a causa de não ter registrado as versões da aplicações do cliente " + cliente.getCodigoCliente() 
							: "Versão das aplicações foram registradas com sucesso!");
			LOGGER.debug("Retorno da pc sistemas: {} ", retornoDaPcSistemas);
		} else {
			LOGGER.debug("Cliente não encontrado, verifique a configuração do banco de dados do pcserver.");
		}
		
	}

	/**
	 * Null when no installed .war matches the name, ignoring case.
	 */
	@Override
	public AplicacaoCliente consultarAplicacaoAtual(String nomeAplicacao) {
		return consultarAplicacaoPeloNome(nomeAplicacao);
	}

}
