/*
 * Provides a single POST endpoint, /servicoAtualizacao/atualizarAplicacoes, that triggers the
 * repository's bulk application update and sends back an empty response body.
 */
package br.com.miletix.pcserver.service.atualizacao;

import br.com.miletix.pcserver.domain.atualizacao.AtualizacaoRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/servicoAtualizacao")
public class AtualizacaoFs {

    @Autowired
    private AtualizacaoRepository atualizacaoBs;

    @ResponseBody
    @RequestMapping(value = "/atualizarAplicacoes", method = RequestMethod.POST)
    public void atualizarAplicacoes() {
    	atualizacaoBs.atualizarAplicacoes();

    }

}
