/*
 * Contract for reading, saving and deleting the stored proxy settings, implemented by ProxyBs.
 */
package br.com.miletix.pcserver.domain.configuracao.proxy;

import br.com.miletix.pcserver.shared.model.Proxy;

public interface ProxyRepository {

	  Proxy obter();
	  boolean salvar(Proxy proxy);
	  boolean excluir();
}
