/*
 * Serves database and proxy configuration endpoints under /configuracao. Database data goes
 * through BancoRepository, and the proxy and the application-availability flag go through
 * ConfiguracaoRepository. Saving and deleting the database configuration also flip that flag: a
 * successful save marks the application available, a successful delete marks it unavailable, and a
 * failure leaves it unchanged. The remaining handlers only read or test through the repositories
 * and add no side effects here.
 */
package br.com.miletix.pcserver.service.configuracao;

import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcserver.domain.banco.BancoRepository;
import br.com.miletix.pcserver.domain.configuracao.ConfiguracaoRepository;
import br.com.miletix.pcserver.framework.datasource.BusinessService;
import br.com.miletix.pcserver.shared.model.Banco;
import br.com.miletix.pcserver.shared.model.Proxy;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/configuracao")
public class ConfiguracaoFs extends BusinessService {

    @Autowired
    private ConfiguracaoRepository configuracaoBs;
    @Autowired
    private BancoRepository bancoRepository;

    @RequestMapping(value = "/obterConfiguracaoProxy", method = RequestMethod.POST)
    public @ResponseBody
    Proxy obterConfiguracaoProxy() {
        return configuracaoBs.obterProxy();
    }

    @RequestMapping(value = "/salvar", method = RequestMethod.POST)
    public @ResponseBody
    boolean salvar(@RequestBody Banco banco) {
        // The flag is set only after the save reports success, so a failed save never makes the
        // application appear configured.
        boolean salvo = bancoRepository.salvar(banco);
        if (salvo) {
            configuracaoBs.setAplicacaoDisponivel(true);
        }
        return salvo;
    }

    @RequestMapping(value = "/consultarVersao", method = RequestMethod.POST)
    @Deprecated
    public @ResponseBody
    Model consultarVersao() {
        // Reads Implementation-Version from the package manifest. The value is null when the class
        // is not loaded from an archive carrying that attribute.
        return Models.newModel().add("resultado", this.getClass().getPackage().getImplementationVersion());
    }

    @RequestMapping(value = "/testarConexao", method = RequestMethod.POST)
    public @ResponseBody
    boolean testarConexao(@RequestBody Banco connectionDto) {
        return bancoRepository.testarConexao(connectionDto);
    }

    @RequestMapping(value = "/existeDadosBanco", method = RequestMethod.GET)
    public @ResponseBody
    boolean existeDadosBanco() {
        return bancoRepository.existeDadosBanco();
    }

    @RequestMapping(value = "/obterConfiguracaoBanco", method = RequestMethod.POST)
    public @ResponseBody
    Banco obterConfiguracaoBanco() {
        return bancoRepository.obterMetadadosBancoProducao();
    }

    @RequestMapping(value = "/excluir", method = RequestMethod.DELETE)
    public @ResponseBody
    boolean excluir() {
        // Mirrors salvar: availability is cleared only when the delete succeeds.
        boolean excluido = bancoRepository.excluir();
        if (excluido) {
        	configuracaoBs.setAplicacaoDisponivel(false);
        }
        return excluido;
    }

    @ResponseBody
    @RequestMapping(value = "/status", method = RequestMethod.GET)
    public Map<String, Object> consultaStatusAplicacao() {
        // Always reports true. It shows only that the service responds, not what the repositories
        // hold.
        return Models.newModel().add("status", true);
    }

}
