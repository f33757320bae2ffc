/*
 * Stores an application name and version in the production database, inserting or altering the
 * record depending on whether a lookup finds it.
 */
package br.com.miletix.pcserver.domain.aplicacao;

import br.com.miletix.pcserver.framework.datasource.BusinessService;
import br.com.miletix.pcserver.framework.datasource.DataBaseProxyRouter;
import br.com.miletix.pcserver.framework.datasource.DataBaseType;
import br.com.miletix.pcserver.framework.datasource.DefaultModelMapper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Service;

@Service
public class AplicativoBs extends BusinessService {

	
	public void registrarAplicacaoComoAplicativo(String nome, String versao) {

		// Dots are removed and the rest read as an int: 1.0.153 becomes 10153; null or non-numeric
		// text gives 0.
		int versaoNormalizada = NumberUtils.toInt(StringUtils.remove(versao, '.'), 0);
		
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("versao", versaoNormalizada);
		model.put("nome", nome);
		
		// Routing is set before the lookup and the insert or update that follow.
		DataBaseProxyRouter.setDataBaseType(DataBaseType.prod);
		Map<String, Object> query = query("consultar-aplicativo.sql", model, new DefaultModelMapper());

		model.put("aplicativo",model.get("nome").toString().getBytes());
		model.put("codhash", "05E918ABBE95C475E5DF122C9CDB0B3A");
		model.put("hashcodigo", "05E918ABBE95C475E5DF122C9CDB0B3A");
		
		// A null or empty lookup result means no record exists, so the insert script runs.
		if(query == null || query.isEmpty()) {	
			execute("inserir-aplicativo.sql" ,model);
		} else {
			execute("alterar-aplicativo.sql", model);
		}
	}
}
