/*
 * Contract for applying remote proxy and database settings, an availability flag, and proxy
 * lookup.
 */
package br.com.miletix.pcserver.domain.configuracao;

import br.com.miletix.pcserver.shared.model.Proxy;

public interface ConfiguracaoRepository {

    void configurar();
    boolean isAplicacaoDisponivel();
    void setAplicacaoDisponivel(boolean applicationStarted);
    Proxy obterProxy();
}
