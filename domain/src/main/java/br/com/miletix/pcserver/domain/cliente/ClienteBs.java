/*
 * Reads client data from the database by running SQL resource files through the inherited query
 * method: one result maps to a Cliente, the other to a map that holds the license periodicity.
 */
package br.com.miletix.pcserver.domain.cliente;

import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcserver.framework.datasource.BusinessService;
import br.com.miletix.pcserver.framework.datasource.DataBaseProxyRouter;
import br.com.miletix.pcserver.framework.datasource.DataBaseType;
import br.com.miletix.pcserver.framework.datasource.DefaultModelMapper;
import br.com.miletix.pcserver.framework.model.Cliente;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Regras de negócio do cliente.
 */
@Service
public class ClienteBs extends BusinessService implements ClienteRepository {

	/** 
	 * @see br.com.miletix.pcserver.domain.cliente.ClienteRepository#consultarDadosCliente()
	 */
	@Override
	public Cliente consultarDadosCliente() {
		// Each method selects the production data source before querying instead of relying on an
		// earlier selection.
		DataBaseProxyRouter.setDataBaseType(DataBaseType.prod);
		
		return query("consultar-dados-cliente.sql", new Cliente.ClienteMapper());
	}

	/** 
	 * @see br.com.miletix.pcserver.domain.cliente.ClienteRepository#consultarPeriodicidadeCliente()
	 */
	@Override
	public int consultarPeriodicidadeCliente() {
		DataBaseProxyRouter.setDataBaseType(DataBaseType.prod);
		Map<String, Object> query = query("consultar-pcautlicenca.sql", new DefaultModelMapper());
		
		int retorno = 0;
		// Gives 0 when the map is null, empty or has no PERIODICIDADE; otherwise the value's text
		// is parsed, so 30 or "30" both yield 30, and non-numeric text throws
		// NumberFormatException.
		if(ValidatorUtils.notNull(query) && !query.isEmpty() && query.get("PERIODICIDADE") != null){
			retorno = Integer.parseInt(query.get("PERIODICIDADE").toString());
		}
		return retorno;
	}

}
