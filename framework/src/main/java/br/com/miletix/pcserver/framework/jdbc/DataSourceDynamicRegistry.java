/*
 * Registers and removes JDBC data sources at runtime. Each one is kept both as a named singleton
 * in the bean factory and as a target of DataBaseProxyRouter, so the two stay in step. Both public
 * methods are synchronized, so only one thread at a time rebuilds the router's target map.
 */
package br.com.miletix.pcserver.framework.jdbc;

import br.com.miletix.pcserver.framework.datasource.DataBaseProxyRouter;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Component;

@Component
public class DataSourceDynamicRegistry {

	private static final Logger LOGGER = LoggerFactory.getLogger(DataSourceDynamicRegistry.class);

	@Autowired
	private DefaultListableBeanFactory beanFactory;

	@Autowired
	private DataBaseProxyRouter router;

	public synchronized void registerDataSourceHolder(String name, String url, String user, String password) {
		// Removing first lets a name be registered again with new settings, since
		// registerSingleton rejects a name that is already bound.
		removeDataSource(name);
		DataSource dataSource = new DriverManagerDataSource(url, user, password);
		beanFactory.registerSingleton(name, dataSource);
		atualizarRouter(name, dataSource);
		LOGGER.info("DataSource [{}] registrado para a URL [{}].", name, url);
	}

	public synchronized void removeDataSource(String name) {
		if (beanFactory.containsSingleton(name)) {
			beanFactory.destroySingleton(name);
		}
		atualizarRouter(name, null);
	}

	private void atualizarRouter(String name, DataSource dataSource) {
		// The new map starts from the router's current resolved targets, so other registered names
		// survive the change. afterPropertiesSet then re-resolves the new map; without it, routing
		// would keep using the old targets.
		Map<Object, Object> alvos = new HashMap<Object, Object>(router.getResolvedDataSources());
		if (dataSource != null) {
			alvos.put(name, dataSource);
		} else {
			alvos.remove(name);
		}
		router.setTargetDataSources(alvos);
		router.afterPropertiesSet();
	}
}
