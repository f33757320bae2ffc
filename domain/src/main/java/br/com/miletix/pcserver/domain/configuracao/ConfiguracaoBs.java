/*
 * Fetches proxy and database settings as a key/value map through ComunicacaoBs, turns them into
 * Proxy and Banco objects and saves each through its repository. configurar saves the proxy before
 * it builds the database settings, so an exception in the database step leaves the new proxy
 * stored. Nothing is saved when ValidatorUtils.notEmpty rejects the map. Any Exception inside
 * configurar is logged and swallowed, so callers get no failure signal. The class also keeps an
 * in-memory availability flag that callers set and read.
 */
package br.com.miletix.pcserver.domain.configuracao;

import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcserver.domain.banco.BancoRepository;
import br.com.miletix.pcserver.domain.comunicacao.ComunicacaoBs;
import br.com.miletix.pcserver.domain.configuracao.proxy.ProxyRepository;
import br.com.miletix.pcserver.framework.datasource.BusinessService;
import br.com.miletix.pcserver.shared.model.Banco;
import br.com.miletix.pcserver.shared.model.BancoTipoServico;
import br.com.miletix.pcserver.shared.model.Proxy;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

@Component
public class ConfiguracaoBs extends BusinessService implements ConfiguracaoRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfiguracaoBs.class);

    /**
     * These are keys of the map returned by obterConfiguracao. Values are read through getValue,
     * so a missing key becomes an empty string.
     */
    private static final String PROXY_SERVIDOR_KEY = "servidor.proxy.configuracao.endereco";
    private static final String PROXY_PORTA_KEY = "servidor.proxy.configuracao.porta";
    private static final String PROXY_USUARIO_KEY = "servidor.proxy.configuracao.usuario";
    private static final String PROXY_SENHA_KEY = "servidor.proxy.configuracao.senha";

    private static final String BANCO_SERVIDOR_KEY = "servidor.configuracao.nfe.bancodados.host";
    private static final String BANCO_SENHA_KEY = "servidor.configuracao.nfe.bancodados.senha";
    private static final String BANCO_USUARIO_KEY = "servidor.configuracao.nfe.bancodados.usuario";
    private static final String BANCO_IDENT_TNSNAMES_KEY = "servidor.configuracao.nfe.bancodados.servidor";

    private static final String BANCO_PORTA_KEY = "servidor.configuracao.nfe.bancodados.port";
    private static final String BANCO_SERVICO_KEY = "servidor.configuracao.nfe.bancodados.servicename";
    private static final String BANCO_SID_KEY = "servidor.configuracao.nfe.bancodados.sid";

    /**
     * Read only on the TNS path, where a true value switches the service type from TNS to OCI.
     */
    private static final String BANCO_OCI = "servidor.configuracao.nfe.bancodados.oci";

    @Autowired
    private ComunicacaoBs comunicacaoBs;
    @Autowired
    private BancoRepository bancoRepository;
    @Autowired
    private ProxyRepository proxyRepository;

    /**
     * Not persisted. It holds the last value passed to setAplicacaoDisponivel and starts as false.
     */
    private boolean aplicacaoDisponivel;

    @Override
    public void configurar() {
        try {
            LOGGER.info("Obtendo as configurações do docfiscal.");
            Map<String, Object> conf = solicitarConfiguracaoDocfiscal();
            if(ValidatorUtils.notEmpty(conf)){
                LOGGER.info("Pegou configuração do docfiscal.");
                Proxy proxy = criarProxy(conf);
                LOGGER.info("Configuração de proxy -> Dados do proxy:{}", proxy);
                proxyRepository.salvar(proxy);
                LOGGER.info("Configuração de proxy -> Configuração de proxy salva com sucesso.");

                Banco banco = criarBanco(conf);

                LOGGER.info("Dados da configuração de banco:{}", banco);

                LOGGER.info("Configuração de Banco -> Dados da configuração de banco:{}.", banco);

                bancoRepository.salvar(banco);

                LOGGER.info("Configuração de Banco -> Configuração de banco salva com sucesso.");
            }
        }catch (HttpClientErrorException e){
            // HTTP client errors from the configuration request are logged without their exception
            // details.
            LOGGER.error("Erro ao consultar configurações do docfiscal.");
        }catch (Exception e) {
            LOGGER.error("Erro ao configurar proxy/banco de dados. Detalhes:{}", e);
        }
    }

    /**
     * Returns null for a null or empty map, although configurar calls it only after its notEmpty
     * check.
     */
    private Banco criarBanco(Map<String, Object> conf) {
        Banco bancoDocFiscal = new Banco();

        if(conf == null || conf.isEmpty()){
            return null;
        }

        // Every literal "null" substring is removed, so a value that arrived as the text "null"
        // counts as absent. A non-empty identifier picks the TNS path, which leaves host, port and
        // service unset.
        String tns = getValue(conf, BANCO_IDENT_TNSNAMES_KEY).replace("null", "");
        if(ValidatorUtils.notEmpty(tns)) {
            bancoDocFiscal.setIdentificacaoConexao(tns);
            bancoDocFiscal.setTipoServico(BancoTipoServico.TNS);

            // parseBoolean accepts "true" in any letter case. Anything else, including "" for a
            // missing key, keeps TNS.
            if(Boolean.parseBoolean(getValue(conf, BANCO_OCI)))
                bancoDocFiscal.setTipoServico(BancoTipoServico.OCI);
        }else{
            bancoDocFiscal.setHost(getValue(conf, BANCO_SERVIDOR_KEY));
            bancoDocFiscal.setPorta(getValue(conf, BANCO_PORTA_KEY));

            String sn = getValue(conf, BANCO_SERVICO_KEY);
            String sid = getValue(conf, BANCO_SID_KEY);
            // A service name takes priority over a SID. For example, servicename "svc" with sid
            // "x" gives servico "svc" and type SERVICE_NAME. If servicename is empty, the SID is
            // used even when it is empty too.
            if(ValidatorUtils.notEmpty(sn)){
                bancoDocFiscal.setServico(sn);
                bancoDocFiscal.setTipoServico(BancoTipoServico.SERVICE_NAME);
            }else{
                bancoDocFiscal.setServico(sid);
                bancoDocFiscal.setTipoServico(BancoTipoServico.SID);
            }
        }

        bancoDocFiscal.setUsuario(getValue(conf, BANCO_USUARIO_KEY));
        bancoDocFiscal.setSenha(getValue(conf, BANCO_SENHA_KEY));

        return bancoDocFiscal;
    }

    private Proxy criarProxy(Map<String, Object> conf) {

        // Only the server value has "null" stripped. User and password are passed on as read.
        String servidor = getValue(conf, PROXY_SERVIDOR_KEY).replace("null", "");
        // porta "0" significa sem porta configurada
        String porta = getValue(conf, PROXY_PORTA_KEY).replaceAll("^0$", "");
        String usuario = getValue(conf, PROXY_USUARIO_KEY);
        String senha = getValue(conf, PROXY_SENHA_KEY);

        return new Proxy(servidor, porta, usuario, senha);
    }

    private String getValue(Map<String, Object> conf, String key){
        // A present value goes through String.valueOf, so an Integer 3128 becomes "3128". A
        // missing key or a null value gives "".
        return conf.get(key) != null ? String.valueOf(conf.get(key)) : "";
    }

    private Map<String, Object> solicitarConfiguracaoDocfiscal(){
        return comunicacaoBs.obterConfiguracao();
    }

    @Override
    public boolean isAplicacaoDisponivel() {
        return aplicacaoDisponivel;
    }

    @Override
    public void setAplicacaoDisponivel(boolean aplicacaoDisponivel) {
        this.aplicacaoDisponivel = aplicacaoDisponivel;
    }

    @Override
    public Proxy obterProxy() {
        return proxyRepository.obter();
    }
}
