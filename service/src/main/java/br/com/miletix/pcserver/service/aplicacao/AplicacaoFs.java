/*
 * Exposes application-list operations over HTTP under /aplicacao. Each request goes straight to
 * the injected AplicacaoRepository, and its result is returned as the response body. The class
 * keeps no state besides that repository.
 */
package br.com.miletix.pcserver.service.aplicacao;

import br.com.miletix.pcserver.domain.aplicacao.AplicacaoRepository;
import br.com.miletix.pcserver.framework.model.AplicacaoCliente;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/aplicacao")
public class AplicacaoFs {

    /**
     * Injected by Spring. Every handler delegates to it, so both the results and any errors come
     * from the repository.
     */
    @Autowired
    private AplicacaoRepository repository;

    @ResponseBody
    @RequestMapping(value = "/listarAplicacoes", method = RequestMethod.GET)
    public List<AplicacaoCliente> listarAplicacoes() {
       return repository.listarAplicacoes();
   }

    @ResponseBody
    @RequestMapping(value = "/listarAplicacoesAtualizacao", method = RequestMethod.GET)
    public List<AplicacaoCliente> listarAplicacoesAtualizacao() {
       return repository.listarAplicacoesAtualizacao();
   }
    
    @ResponseBody
    @RequestMapping(value = "/atualizar", method = RequestMethod.POST)
    public Boolean atualizar(@RequestBody String nomeAplicacao) {
       return repository.atualizar(nomeAplicacao);
   }

    @ResponseBody
    @RequestMapping(value = "/consultarAplicacaoAtual", method = RequestMethod.POST)
    public AplicacaoCliente consultarAplicacaoAtual(@RequestBody String nomeAplicacao) {
       return repository.consultarAplicacaoAtual(nomeAplicacao);
   }

    
}
