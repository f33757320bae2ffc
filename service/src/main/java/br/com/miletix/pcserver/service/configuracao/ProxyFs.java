/*
 * Offers read, save and delete of the proxy configuration under /proxy. Each is a direct
 * pass-through to the injected ProxyRepository, whose return value becomes the response body.
 */
package br.com.miletix.pcserver.service.configuracao;

import br.com.miletix.pcserver.domain.configuracao.proxy.ProxyRepository;
import br.com.miletix.pcserver.shared.model.Proxy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/proxy")
public class ProxyFs {

    @Autowired
    private ProxyRepository repo;

    @RequestMapping(value = "/obter", method = RequestMethod.GET)
    @ResponseBody
    public Proxy obter() {
        return repo.obter();
    }

    @RequestMapping(value = "/salvar", method = RequestMethod.POST)
    @ResponseBody
    public boolean salvar(@RequestBody Proxy proxy) {
        return repo.salvar(proxy);
    }

    @RequestMapping(value = "/excluir", method = RequestMethod.DELETE)
    @ResponseBody
    public boolean excluir() {
        return repo.excluir();
    }
}
