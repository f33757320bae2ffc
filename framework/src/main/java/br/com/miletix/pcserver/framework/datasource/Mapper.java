/*
 * Contract for turning the current ResultSet row into a T, plus a factory for an empty T.
 */
package br.com.miletix.pcserver.framework.datasource;

import java.sql.ResultSet;

public interface Mapper<T> {

	T map(ResultSet rs);

	T newInstance();
}
