/*
 * Declares an empty type whose mapper returns null from both map and newInstance, so mapping any
 * row through it yields null and reads no columns.
 */
package br.com.miletix.pcserver.framework.model;

import br.com.miletix.pcserver.framework.datasource.Mapper;

import java.sql.ResultSet;

public class DefinicaoPerfil {
	
	public static class DefinicaoPerfilMapper implements Mapper<DefinicaoPerfil> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see br.com.miletix.pcserver.framework.datasource.Mapper#map(java.sql.ResultSet)
		 */
		@Override
		public DefinicaoPerfil map(ResultSet rs) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see br.com.miletix.pcserver.framework.datasource.Mapper#newInstance()
		 */
		@Override
		public DefinicaoPerfil newInstance() {
			return null;
		}

	}

}
