/*
 * Routes each connection request to the target data source keyed by the name() of the DataBaseType
 * the current thread last set. Because the key lives in a ThreadLocal, it stays set for that
 * thread until it is changed again.
 */
package br.com.miletix.pcserver.framework.datasource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class DataBaseProxyRouter extends AbstractRoutingDataSource {

	private static final ThreadLocal<DataBaseType> DATA_BASE_TYPE = new ThreadLocal<DataBaseType>();

	public static void setDataBaseType(DataBaseType dataBaseType) {
		DATA_BASE_TYPE.set(dataBaseType);
	}

	@Override
	protected Object determineCurrentLookupKey() {
		DataBaseType dataBaseType = DATA_BASE_TYPE.get();
		// With no type set for the thread the key is null, which leaves the choice to the routing
		// base class's default target.
		return dataBaseType != null ? dataBaseType.name() : null;
	}
}
