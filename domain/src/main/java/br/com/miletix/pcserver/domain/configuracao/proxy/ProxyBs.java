/*
 * Reads, saves and deletes the stored proxy settings through SQL resources run by the
 * BusinessService base class. Every database call here is preceded by routing to the config
 * database. Reads build the Proxy through ProxyMapper, and save and delete report failure as false
 * instead of throwing.
 */
package br.com.miletix.pcserver.domain.configuracao.proxy;

import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcserver.framework.datasource.BusinessService;
import br.com.miletix.pcserver.framework.datasource.DataBaseProxyRouter;
import br.com.miletix.pcserver.framework.datasource.DataBaseType;
import br.com.miletix.pcserver.shared.model.Proxy;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ProxyBs extends BusinessService implements ProxyRepository {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProxyBs.class);

	@Override
	public Proxy obter() {
		DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
		Proxy proxy = query("consulta-proxy.sql", ProxyMapper.criar());

		// A row without a server or a port is treated the same as no row, so the caller gets null.
		if (ValidatorUtils.notNull(proxy) && ValidatorUtils.notNull(proxy.getServidor()) && ValidatorUtils.notNull(proxy.getPorta())) {
			return proxy;
		}

		return null;
	}

	@Override
	public boolean salvar(Proxy proxy) {
		if (ValidatorUtils.notNull(proxy)) {
			DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
			try {

				// Server and port are required; when either is empty, nothing is written and false
				// is returned.
				boolean servidorValido = ValidatorUtils.notEmpty(proxy.getServidor());
				boolean portaValida = ValidatorUtils.notEmpty(proxy.getPorta());
				if (!servidorValido || !portaValida) {
					LOGGER.error("Problema ao salvar os dados de proxy. Servidor:[{}] e porta:[{}] do proxy inválidos.", proxy.getServidor(), proxy.getPorta());
					return false;
				}

				Map<String, Object> params = new HashMap<>();
				params.put("servidor", proxy.getServidor());
				params.put("porta", proxy.getPorta());

				boolean usuarioValido = ValidatorUtils.notEmpty(proxy.getUsuario());
				boolean senhaValida = ValidatorUtils.notEmpty(proxy.getSenha());

				// Credentials go in only as a pair; if either the user or the password is empty,
				// neither key is added, and salva-proxy.sql receives only server and port.
				if (usuarioValido && senhaValida) {
					params.put("usuario", proxy.getUsuario());
					params.put("senha", proxy.getSenha());
				}

				return execute("salva-proxy.sql", params);

			} catch(Exception e) {
				// Any exception from the save, including one from execute, ends here, and the
				// method falls through to false.
				LOGGER.error("Problema ao salvar os dados de proxy.", e);
			}
		}
		return false;
	}

	@Override
	public boolean excluir() {
		DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
		try {
			return execute("exclui-proxy.sql");
		} catch(Exception e) {
			LOGGER.error("Problema ao exluir os dados de proxy.", e);
		}
		return false;
	}
}
