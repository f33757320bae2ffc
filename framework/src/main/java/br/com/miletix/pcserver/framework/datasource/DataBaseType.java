/*
 * Names the routing keys prod and config, whose name() strings select target data sources.
 */
package br.com.miletix.pcserver.framework.datasource;

public enum DataBaseType {
	prod, config;
}
