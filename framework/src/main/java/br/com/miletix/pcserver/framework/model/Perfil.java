/*
 * Declares an empty type whose mapper returns null from both map and newInstance, reading nothing
 * from the row.
 */
package br.com.miletix.pcserver.framework.model;

import br.com.miletix.pcserver.framework.datasource.Mapper;

import java.sql.ResultSet;

public class Perfil {

	public static class PerfilMapper implements Mapper<Perfil> {

		@Override
		public Perfil map(ResultSet rs) {
			return null;
		}

		@Override
		public Perfil newInstance() {
			return null;
		}

	}

}
