/*
 * Checks whether three remote services (the backoffice application server, DocFiscal and the
 * Autenticador) can be reached by sending one HTTP request to each. Each result becomes a model
 * with item, status and msg entries. A request counts as successful when it returns a non-null
 * stream, which is closed without being read. getStatusConectividade runs the checks in that fixed
 * order and lists the results. Each check catches exceptions from its request, so an unreachable
 * server gives status false instead of stopping the remaining checks.
 */
package br.com.miletix.pcserver.domain.conectividade;

import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcserver.framework.request.HttpClientRequest;
import br.com.miletix.pcserver.framework.request.HttpClientTemplateGet;
import br.com.miletix.pcserver.framework.request.HttpClientTemplatePost;
import br.com.miletix.pcserver.framework.utils.ConfigurationReader;
import br.com.miletix.pcserver.framework.utils.ServicePath;
import br.com.miletix.pcserver.framework.utils.URL;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;

@Controller
public class ConectividadeBs{

    private static final Logger LOGGER = LoggerFactory.getLogger(ConectividadeBs.class);

    /**
     * The checks run one after another on the calling thread, so the total time is the sum of the
     * three request times.
     */
    public ListModel getStatusConectividade() {
        ListModel detalhes = Models.newListModel();

        detalhes.add(getConectividadeBackoffice());
        detalhes.add(getConectividadeDocFiscal());
        detalhes.add(getConectividadeAutenticador());

        return detalhes;
    }

    public Model getConectividadeBackoffice() {

        LOGGER.info("Iniciar o teste de conexão com o servidor da Fornecedor Exemplo");

        // Starts empty. On success it is replaced, and on either failure path
        // methodCallbackNotConnection fills it in place.
        Model retorno = Models.newModel();

        InputStream input = null;
        try {
            // The request receives both the primary and the secondary backoffice address, and the
            // failure message names both.
            HttpClientRequest httpClient = new HttpClientRequest(
                    HttpClientTemplatePost.class,
                    URL.ADDRESS_PRIMARY_BACKOFFICE,
                    URL.ADDRESS_SECONDARY_BACKOFFICE
            );
            input = httpClient.execute(ServicePath.STATUS_BACKOFFICE);

            if(input != null) {
                retorno = criarMensagemStatus("Servidor de aplicações", Boolean.TRUE, "Conexão com servidor está disponível.");
            } else {
                methodCallbackNotConnection(retorno);
            }

            IOUtils.closeQuietly(input);

        } catch (Exception e) {
            methodCallbackNotConnection(retorno);
            LOGGER.error("  Erro ao tentar conectar no servidor de licença.", e);
        }

        return retorno;
    }

    private Model criarMensagemStatus(String item, Boolean status, String msg){
        Model retorno = Models.newModel();
        retorno.add("item", item);
        retorno.add("status", status);
        retorno.add("msg", msg);
        return retorno;
    }

    /**
     * Fills the model it is given instead of creating a new one. It uses the same item label as
     * the success message, so both outcomes share one key value. The message asks for HTTP port 80
     * to be checked on each backoffice address, with a newline between them.
     */
    private void methodCallbackNotConnection(Model callBack) {
        callBack.add("item", "Servidor de aplicações");
        callBack.add("status", Boolean.FALSE);
        callBack.add("msg", "Conexão teve problemas. Verifique as permissões para acesso http porta " +
                "'80' ao host " + URL.ADDRESS_PRIMARY_BACKOFFICE + " \n " + URL.ADDRESS_SECONDARY_BACKOFFICE);
    }

    private Model getConectividadeDocFiscal(){

        Model callBack = Models.newModel();
        InputStream input = null;

        // Address and port are computed before the try so the catch block can build the failure
        // message. Semicolons are removed from the configured address before it is shown.
        String strServer = URL.ADDRESS_DOCFISCAL.getValue().replace(";", "");
        // The same configured port is reported in both the DocFiscal and the Autenticador failure
        // messages.
        String strPorta = ConfigurationReader.getPort();

        try{
            LOGGER.info("Conectividade DocFiscal -> Iniciar o teste de conexão com o DocFiscal");

            // DocFiscal is checked with a POST template, while the Autenticador check uses GET.
            HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplatePost.class, URL.ADDRESS_DOCFISCAL);
            input = httpClient.execute(ServicePath.OBTER_BANCODADOS_DOC_FISCAL);

            if (input != null){
                callBack = criarMensagemStatus("DocFiscal", Boolean.TRUE, "Conexão com DocFiscal está disponível.");

            }else{
                // A null stream with no exception gets the same wording as the exception path, but
                // is logged without a cause.
                String msg = String.format("Conexão teve problemas. Verifique as permissões para acesso " +
                        "http na port '%s' ao host %s", strPorta, strServer);

                callBack = criarMensagemStatus("DocFiscal" , Boolean.FALSE, msg);
                LOGGER.error("Conectividade DocFiscal -> Erro ao tentar conectar ao DocFiscals.");
            }

            IOUtils.closeQuietly(input);
        }catch (Exception e){
            String msg = String.format("Conexão teve problemas. Verifique as permissões para acesso " +
                    "http na porta '%s' ao host %s", strPorta, strServer);

            callBack = criarMensagemStatus("DocFiscal", Boolean.FALSE, msg);

            LOGGER.error("Conectividade DocFiscal -> Erro ao tentar conectar ao DocFiscal. Detalhes: ", e);
        }
        return callBack;
    }

    private Model getConectividadeAutenticador(){

        Model callBack = Models.newModel();
        InputStream input = null;

        // Same preparation as the DocFiscal check: the address without semicolons plus the
        // configured port, computed before the try.
        String strServer = URL.ADDRESS_AUTENTICADOR.getValue().replace(";", "");
        String strPorta = ConfigurationReader.getPort();

        try{
            LOGGER.info("Conectividade Autenticador -> Iniciar o teste de conexão com o Autenticador");

            HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplateGet.class, URL.ADDRESS_AUTENTICADOR);
            input = httpClient.execute(ServicePath.AUTENTICADOR_APLICATIVO_DLL);

            if (input != null){
                callBack = criarMensagemStatus("Autenticador", Boolean.TRUE, "Conexão com Autenticador está disponível.");

            }else{
                String msg = String.format("Conexão teve problemas. Verifique as permissões para acesso " +
                        "http na port '%s' ao host %s", strPorta, strServer);

                callBack = criarMensagemStatus("Autenticador" , Boolean.FALSE, msg);
                LOGGER.error("Conectividade Autenticador -> Erro ao tentar conectar ao Autenticador.");
            }

            IOUtils.closeQuietly(input);
        }catch (Exception e){
            String msg = String.format("Conexão teve problemas. Verifique as permissões para acesso " +
                    "http na porta '%s' ao host %s", strPorta, strServer);

            callBack = criarMensagemStatus("Autenticador", Boolean.FALSE, msg);

            LOGGER.error("Conectividade Autenticador -> Erro ao tentar conectar ao Autenticador. Detalhes: ", e);
        }
        return callBack;
    }
}
