/*
 * Base for services that run SQL kept as classpath files under "sql/" against the injected routing
 * data source. query and execute each build a NamedParameterJdbcTemplate, load and trim the SQL
 * file, and bind named parameters from an optional map. Any failure is logged and becomes null or
 * false instead of an exception. The physical database used is whichever target
 * DataBaseProxyRouter selects for the calling thread at that moment.
 */
package br.com.miletix.pcserver.framework.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.util.StreamUtils;

public abstract class BusinessService {

	private static final Logger LOGGER = LoggerFactory.getLogger(BusinessService.class);

	@Autowired
	private DataBaseProxyRouter dataSource;

	protected <T> T query(String sqlFile, Mapper<T> mapper) {
		return query(sqlFile, null, mapper);
	}

	/**
	 * Only the first row is mapped. An empty result and any error (missing file, SQL failure,
	 * mapper exception) both yield null, so null stands for "no row" as well as for failure.
	 */
	protected <T> T query(String sqlFile, Map<String, Object> model, final Mapper<T> mapper) {
		try {
			return new NamedParameterJdbcTemplate(dataSource).query(lerSql(sqlFile), parametros(model),
					new ResultSetExtractor<T>() {
						@Override
						public T extractData(ResultSet rs) throws SQLException {
							return rs.next() ? mapper.map(rs) : null;
						}
					});
		} catch (Exception e) {
			LOGGER.error("Não foi possível executar a consulta [{}].", sqlFile, e);
			return null;
		}
	}

	protected boolean execute(String sqlFile) {
		return execute(sqlFile, null);
	}

	/**
	 * Returns true once the update runs, whatever the affected row count; any exception is logged
	 * and reported as false.
	 */
	protected boolean execute(String sqlFile, Map<String, Object> model) {
		try {
			new NamedParameterJdbcTemplate(dataSource).update(lerSql(sqlFile), parametros(model));
			return true;
		} catch (Exception e) {
			LOGGER.error("Não foi possível executar o comando [{}].", sqlFile, e);
			return false;
		}
	}

	private String lerSql(String sqlFile) throws IOException {
		try (InputStream sql = new ClassPathResource("sql/" + sqlFile, BusinessService.class.getClassLoader()).getInputStream()) {
			return StreamUtils.copyToString(sql, StandardCharsets.UTF_8).trim();
		}
	}

	// Parâmetro ausente no modelo vale null
	private MapSqlParameterSource parametros(Map<String, Object> model) {
		// A null model becomes an empty map, so every named parameter in the SQL then binds to
		// null.
		return new MapSqlParameterSource(model != null ? model : Collections.<String, Object>emptyMap()) {
			@Override
			public Object getValue(String paramName) {
				return getValues().get(paramName);
			}
		};
	}
}
