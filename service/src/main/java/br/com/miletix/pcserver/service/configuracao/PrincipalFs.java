/*
 * Exposes general service information under /principal: the build version, plus a switch that
 * turns debug mode on or off through LogManager. Because the class is a RestController, each
 * handler's return value is written as the response body.
 */
package br.com.miletix.pcserver.service.configuracao;

import br.com.miletix.pcserver.domain.log.LogManager;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/principal")
public class PrincipalFs {

	@Autowired
	private LogManager logManager;

	/**
	 * Read once from the package manifest when the bean is created. It is null when no
	 * Implementation-Version is available.
	 */
	private String versao = getClass().getPackage().getImplementationVersion();

	@RequestMapping(value = "/consultarVersao", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> consultarVersao() {
		// defaultString replaces a null version with unversioned, so the key is always present.
		return Collections.<String, Object>singletonMap("versao",
				StringUtils.defaultString(versao, "unversioned"));
	}

	@RequestMapping(value = "/ativarModoDebug/{ativar}", method = RequestMethod.GET)
	public boolean ativarModoDebug(@PathVariable("ativar") boolean ativar) {
		return logManager.ativarDebug(ativar);
	}

	@RequestMapping(value = "/statusModoDebug", method = RequestMethod.GET)
	public boolean statusModoDebug() {
		return logManager.isDebug();
	}

}
