/*
 * Runs each time a ContextRefreshedEvent is published, which can happen more than once. It deletes
 * a deprecated account.conf under the default install directory if that file exists, and logs the
 * start and end of the cleanup.
 */
package br.com.miletix.pcserver.service.listeners;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class InicializacaoAplicacao implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger logger = LoggerFactory.getLogger(InicializacaoAplicacao.class);

    /**
     * The trailing slash lets relative paths be appended directly, as in the account.conf path
     * below.
     */
    public static final String PATH_DEFAULT_INSTALL = "C:/miletix/";

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        logger.info("Iniciando aplicacao [PC Server].");

        logger.info(" Limpeza de Registros");
        logger.info("  Iniciando a limpeza de arquivos depreciados.");
        // Any exception from the existence check or the delete is printed and swallowed. Startup
        // therefore continues, and the closing log line still appears.
        try {
            File accountFile = new File(PATH_DEFAULT_INSTALL + "produtos\\pcserver\\service\\conf\\account.conf");
            if (accountFile.exists()) {
                logger.info("  Limpando account.conf (arquivo depreciado).");
                accountFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.info("  Finalizando a limpeza de arquivos depreciados.");
    }
}
