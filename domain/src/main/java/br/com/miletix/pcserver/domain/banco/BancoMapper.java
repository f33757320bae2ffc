/*
 * Turns one result-set row of stored database settings into a Banco, reading the host, port,
 * service, user, password, connection identifier and service-type columns. Any read failure, or a
 * service type that matches no enum constant, prints the stack trace and yields null, which
 * BancoBs treats as no stored settings. newInstance supplies defaults of port 1521 and
 * SERVICE_NAME with every other field null.
 */
package br.com.miletix.pcserver.domain.banco;

import br.com.miletix.pcserver.framework.datasource.Mapper;
import br.com.miletix.pcserver.shared.model.Banco;
import br.com.miletix.pcserver.shared.model.BancoTipoServico;

import java.sql.ResultSet;

/**
 * Class mapper da classe {@link Banco}.
 * 
 */
public class BancoMapper implements Mapper<Banco> {

	private static final String HOST = "host";
	private static final String PORTA = "porta";
	private static final String SERVICO = "servico";
	private static final String USUARIO = "username";
	private static final String SENHA = "password";
	private static final String IDENTIFICACAO_CONEXAO = "identificacao_conexao";
	private static final String TIPO_SERVICO = "tipo_servico";
	
	/**
	 * Método que cria uma instância da classe mapper.
	 * 
	 * @return {@link BancoMapper} mapper da classe {@link Banco}.
	 */
	public static final BancoMapper criar() {
		return new BancoMapper();
	}

	@Override
	public Banco map(ResultSet rs) {
		try {
			Banco banco = new Banco(rs.getString(HOST),
					rs.getString(PORTA), 
					rs.getString(SERVICO), 
					rs.getString(USUARIO), 
					rs.getString(SENHA),
					rs.getString(IDENTIFICACAO_CONEXAO),
					BancoTipoServico.valueOf(rs.getString(TIPO_SERVICO)));
			return banco;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Banco newInstance() {
		return new Banco(null, "1521", null, null, null, null, BancoTipoServico.SERVICE_NAME);
	}
}
