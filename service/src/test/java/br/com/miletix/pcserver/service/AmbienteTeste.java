/*
 * Shared base for the service integration tests; its static block builds a fake runtime in the
 * working directory before the real Spring web context loads. It creates stub backoffice data, an
 * H2 database standing in for the production database, installed and offered wars, config files
 * and system properties, then starts the substitute HTTP server on a free port. Each test then
 * gets a fresh MockMvc, and recebidos reads back what the substitute server stored per service.
 */
package br.com.miletix.pcserver.service;

import br.com.miletix.pcserver.domain.atualizacao.SchedulerAtualizarConfiguracoesServices;
import br.com.miletix.pcserver.stub.servidor.ServidorSubstituto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import com.sun.net.httpserver.HttpServer;
import org.h2.tools.RunScript;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Base dos testes: prepara a pasta de execução (C:/miletix/..., dados do servidor substituto, Winthor
 * substituto) antes do contexto Spring real do PC Server, e espera a preparação da aplicação terminar.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:pcserver-context.xml")
public abstract class AmbienteTeste {

	/**
	 * The working directory; the other folders below are built as children of it.
	 */
	protected static final File EXECUCAO = new File("").getAbsoluteFile();
	protected static final File WEBAPPS = new File(EXECUCAO, "C:/miletix/produtos/pcserver/webapps");
	protected static final File DADOS = new File(EXECUCAO, "dados");
	protected static final File APLICACOES = new File(DADOS, "backoffice/aplicacoes");
	protected static final File ACCOUNT_CONF = new File(EXECUCAO, "C:/miletix/produtos\\pcserver\\service\\conf\\account.conf");
	/**
	 * Format pattern for H2 file databases under the winthor folder, one per %s name, in Oracle
	 * compatibility mode.
	 */
	protected static final String WINTHOR = "jdbc:h2:" + EXECUCAO + "/winthor/%s;MODE=Oracle";
	protected static int porta;
	protected static HttpServer servidor;

	static {
		try {
			// Everything in the working directory is deleted before the fixture is rebuilt, so
			// files from an earlier run cannot leak into this one.
			for (File arquivo : EXECUCAO.listFiles()) {
				FileUtils.forceDelete(arquivo);
			}
			// The basedir system property must be set; its parent directory holds stubs/dados and
			// stubs/winthor.sql.
			File raiz = new File(System.getProperty("basedir")).getParentFile();
			FileUtils.copyDirectory(new File(raiz, "stubs/dados"), DADOS);
			// Creates the WINT database as user WINTHOR from winthor.sql; these are the name and
			// credentials BancoIT posts as its valid configuration.
			RunScript.execute(String.format(WINTHOR, "WINT"), "WINTHOR", "winthor", new File(raiz, "stubs/winthor.sql").getPath(),
					StandardCharsets.UTF_8, false);
			// alfa 1.0.0 is installed, while the backoffice offers alfa 1.0.1 and beta 2.0.0. Only
			// alfa is marked for automatic update, so PreparaAplicacaoIT expects alfa installed
			// with a .bkp copy and beta left pending as beta.war.new.
			criarWar(WEBAPPS, "alfa", "1.0.0");
			criarWar(new File(APLICACOES, "alfa/1.0.1"), "alfa", "1.0.1");
			criarWar(new File(APLICACOES, "beta/2.0.0"), "beta", "2.0.0");
			FileUtils.writeStringToFile(new File(APLICACOES, "atualizacaoautomatica.properties"), "alfa=true\n", "UTF-8");
			FileUtils.touch(ACCOUNT_CONF);
			// Binding port 0 makes the system pick a free port; the socket is closed again so the
			// substitute server can bind it.
			try (ServerSocket socket = new ServerSocket(0)) {
				porta = socket.getLocalPort();
			}
			// The application domain and the backoffice address both point at the same local port,
			// where the substitute server answers.
			FileUtils.writeStringToFile(new File(EXECUCAO, "C:/miletix/config.properties"),
					"pcserver.domain=127.0.0.1\npcserver.porta=" + porta + "\n", "UTF-8");
			System.setProperty("ADDRESS_PRIMARY_BACKOFFICE", "http://127.0.0.1:" + porta + "/backoffice");
			System.setProperty("substituto.oracle.dir", new File(EXECUCAO, "winthor").getPath());
			System.setProperty("pcserver.banco.configuracao", new File(EXECUCAO, "banco").getPath());
			// The substitute server starts last, once every file and property it and the
			// application read already exists.
			servidor = ServidorSubstituto.iniciar(porta, DADOS);
		} catch (Exception e) {
			// Any setup failure aborts class initialization, which fails every test class that
			// extends this one.
			throw new ExceptionInInitializerError(e);
		}
	}

	@Autowired
	protected WebApplicationContext contexto;

	protected MockMvc mvc;

	@Before
	public void aguardarPreparacao() throws InterruptedException {
		// Built per test from the shared context.
		mvc = MockMvcBuilders.webAppContextSetup(contexto).build();
		SchedulerAtualizarConfiguracoesServices agendador = contexto.getBean(SchedulerAtualizarConfiguracoesServices.class);
		// Polls every 100 ms for up to 600 tries, about 60 seconds. It continues even if the
		// scheduler never reports running, leaving the test's own assertions to fail.
		for (int i = 0; i < 600 && !agendador.isRunning(); i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * Writes a minimal war holding only the Maven pom.properties entry with the given version,
	 * which is what ZipUtil.readlineFileZipped reads in the tests.
	 */
	protected static void criarWar(File pasta, String nome, String versao) throws IOException {
		pasta.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(pasta, nome + ".war")))) {
			zip.putNextEntry(new ZipEntry("META-INF/maven/br.com.miletix/" + nome + "/pom.properties"));
			zip.write(("version=" + versao + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Returns the bodies the substitute server saved under dados/recebidos/<servico>, one string
	 * per file, or an empty list while that folder does not exist. Order follows listFiles and is
	 * not sorted.
	 */
	protected static List<String> recebidos(String servico) throws IOException {
		List<String> corpos = new ArrayList<String>();
		File[] arquivos = new File(DADOS, "recebidos/" + servico).listFiles();
		for (File arquivo : arquivos != null ? arquivos : new File[0]) {
			corpos.add(new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8));
		}
		return corpos;
	}
}
