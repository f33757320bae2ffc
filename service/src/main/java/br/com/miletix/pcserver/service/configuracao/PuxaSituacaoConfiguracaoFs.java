/*
 * Answers whether the database has been configured by reading the availability flag that
 * ConfiguracaoFs sets on a successful save and clears on a successful delete.
 */
package br.com.miletix.pcserver.service.configuracao;

import br.com.miletix.pcserver.domain.configuracao.ConfiguracaoRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("situacaoconfiguracao")
public class PuxaSituacaoConfiguracaoFs {

    @Autowired
    private ConfiguracaoRepository configRepository;

        /**
         * The mapping names no method, so any HTTP method reaches this handler.
         */
        @RequestMapping("verificarBancoConfigurado")
        @ResponseBody
        public boolean verificarBancoConfigurado() {
            return configRepository.isAplicacaoDisponivel();
        }
}
