/*
 * Checks that /status/listarInfoStatus lists three services, all up while the inherited HTTP
 * server runs and all down once it is stopped.
 */
package br.com.miletix.pcserver.service;

import static org.hamcrest.CoreMatchers.everyItem;
import static org.hamcrest.CoreMatchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import br.com.miletix.pcserver.stub.servidor.ServidorSubstituto;

import org.junit.Test;

public class StatusServicoIT extends AmbienteTeste {

	@Test
	public void conectividadeComBackofficeDocFiscalEAutenticador() throws Exception {
		mvc.perform(get("/status/listarInfoStatus")).andExpect(jsonPath("$.length()").value(3))
				.andExpect(jsonPath("$[*].status", everyItem(is(true))));
		// stop(0) closes the server at once, without waiting for open exchanges.
		servidor.stop(0);
		try {
			mvc.perform(get("/status/listarInfoStatus")).andExpect(jsonPath("$[*].status", everyItem(is(false))));
		} finally {
			// A new server is created on the same port and data because a stopped HttpServer
			// cannot be started again. The finally block makes sure later tests find it running
			// even when the assertion fails.
			servidor = ServidorSubstituto.iniciar(porta, DADOS);
		}
	}
}
