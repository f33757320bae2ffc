/*
 * Exposes GET /status/listarInfoStatus, which returns the connectivity status list produced by
 * ConectividadeBs as the response body.
 */
package br.com.miletix.pcserver.service.status;

import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcserver.domain.conectividade.ConectividadeBs;
import br.com.miletix.pcserver.framework.datasource.BusinessService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/status")
public class StatusServicoFs extends BusinessService{

	/**
	 * Package-private and field-injected. The handler uses nothing else, so all status content
	 * comes from this bean.
	 */
	@Autowired
	ConectividadeBs conectividadeBs;

	@ResponseBody
	@RequestMapping(value = "/listarInfoStatus", method = RequestMethod.GET)
	public ListModel getStatusConectividade() {
		return conectividadeBs.getStatusConectividade();
	}

}
