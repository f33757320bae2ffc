/*
 * Substituto HTTP do DocFiscal (/docfiscal), do Autenticador (/autenticador) e do backoffice do
 * fabricante (/backoffice), que não existem nesta máquina. Responde a partir de uma pasta de dados:
 * - um arquivo no caminho da requisição (ex.: dados/docfiscal/services/configuracao/obterConfiguracoes)
 *   é enviado como resposta;
 * - aplicacao/obterAplicacoesDisponiveis lista os WARs em dados/backoffice/aplicacoes/<nome>/<versao>/<nome>.war,
 *   com o CRC32 de cada um e a atualização automática de dados/backoffice/aplicacoes/atualizacaoautomatica.properties;
 * - aplicacao/obterAplicacao?filepath=... envia o arquivo de dados/backoffice/aplicacoes;
 * - aplicacao/registrarAtualizacaoLog, pesquisa/registrarDados e evento/notificarProblema guardam o corpo
 *   recebido em dados/recebidos/<servico>/ e respondem true.
 * Uso: java br.com.miletix.pcserver.stub.servidor.ServidorSubstituto <porta> <pasta de dados>
 */
package br.com.miletix.pcserver.stub.servidor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServidorSubstituto {

	private static final String BACKOFFICE = "/backoffice/services";
	private static final AtomicInteger CONTADOR = new AtomicInteger();

	private final File dados;
	private final File aplicacoes;

	private ServidorSubstituto(File dados) {
		this.dados = dados;
		this.aplicacoes = new File(dados, "backoffice/aplicacoes");
	}

	public static HttpServer iniciar(int porta, File dados) throws IOException {
		ServidorSubstituto substituto = new ServidorSubstituto(dados);
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		servidor.createContext("/", substituto::atender);
		servidor.start();
		return servidor;
	}

	public static void main(String[] args) throws IOException {
		iniciar(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Servidor substituto na porta " + args[0] + ", dados em " + args[1]);
	}

	private void atender(HttpExchange troca) throws IOException {
		String caminho = troca.getRequestURI().getPath();
		String servico = caminho.substring(caminho.lastIndexOf('/') + 1);
		byte[] corpo = troca.getRequestBody().readAllBytes();
		File arquivo = new File(dados, caminho);
		if (caminho.equals(BACKOFFICE + "/aplicacao/obterAplicacoesDisponiveis")) {
			responder(troca, 200, listarAplicacoes().getBytes(StandardCharsets.UTF_8));
		} else if (caminho.equals(BACKOFFICE + "/aplicacao/obterAplicacao")) {
			File war = new File(aplicacoes, parametro(troca, "filepath"));
			responder(troca, war.isFile() ? 200 : 404, war.isFile() ? Files.readAllBytes(war.toPath()) : new byte[0]);
		} else if (caminho.startsWith(BACKOFFICE) && Arrays.asList("registrarAtualizacaoLog", "registrarDados",
				"notificarProblema").contains(servico)) {
			File pasta = new File(dados, "recebidos/" + servico);
			pasta.mkdirs();
			Files.write(new File(pasta, System.currentTimeMillis() + "-" + CONTADOR.incrementAndGet() + ".json").toPath(), corpo);
			responder(troca, 200, "true".getBytes(StandardCharsets.UTF_8));
		} else if (arquivo.isFile()) {
			responder(troca, 200, Files.readAllBytes(arquivo.toPath()));
		} else {
			responder(troca, 404, new byte[0]);
		}
	}

	private String listarAplicacoes() throws IOException {
		Properties automaticas = new Properties();
		File configuracao = new File(aplicacoes, "atualizacaoautomatica.properties");
		if (configuracao.isFile()) {
			try (InputStream in = new FileInputStream(configuracao)) {
				automaticas.load(in);
			}
		}
		StringBuilder json = new StringBuilder("[");
		for (File nome : listar(aplicacoes)) {
			for (File versao : listar(nome)) {
				File war = new File(versao, nome.getName() + ".war");
				if (war.isFile()) {
					CRC32 crc = new CRC32();
					crc.update(Files.readAllBytes(war.toPath()));
					json.append(json.length() > 1 ? "," : "").append(String.format(
							"{\"nome\":\"%s\",\"versao\":\"%s\",\"checksum\":%d,\"atualizacaoautomatica\":%s}",
							nome.getName(), versao.getName(), crc.getValue(),
							Boolean.parseBoolean(automaticas.getProperty(nome.getName()))));
				}
			}
		}
		return json.append("]").toString();
	}

	private static File[] listar(File pasta) {
		File[] filhos = pasta.listFiles(File::isDirectory);
		return filhos != null ? filhos : new File[0];
	}

	private static String parametro(HttpExchange troca, String nome) throws IOException {
		String consulta = troca.getRequestURI().getRawQuery();
		for (String par : consulta != null ? consulta.split("&") : new String[0]) {
			String[] chaveValor = par.split("=", 2);
			if (chaveValor[0].equals(nome) && chaveValor.length == 2) {
				return URLDecoder.decode(chaveValor[1], "UTF-8");
			}
		}
		return "";
	}

	private static void responder(HttpExchange troca, int status, byte[] corpo) throws IOException {
		troca.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
		try (OutputStream out = troca.getResponseBody()) {
			out.write(corpo);
		}
	}
}
