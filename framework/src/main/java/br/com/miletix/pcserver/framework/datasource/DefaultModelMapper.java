/*
 * Maps the current result-set row to an insertion-ordered map from column label to value, and
 * wraps any SQLException in PCServerException.
 */
package br.com.miletix.pcserver.framework.datasource;

import br.com.miletix.pcserver.framework.exception.PCServerException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultModelMapper implements Mapper<Map<String, Object>> {

	@Override
	public Map<String, Object> map(ResultSet rs) {
		try {
			ResultSetMetaData metaData = rs.getMetaData();
			Map<String, Object> linha = newInstance();
			// JDBC columns are 1-based, so the loop runs from 1 to the column count. Labels follow
			// SQL aliases, and a repeated label keeps only the value of the last column with that
			// label.
			for (int coluna = 1; coluna <= metaData.getColumnCount(); coluna++) {
				linha.put(metaData.getColumnLabel(coluna), rs.getObject(coluna));
			}
			return linha;
		} catch (SQLException e) {
			throw new PCServerException(e);
		}
	}

	@Override
	public Map<String, Object> newInstance() {
		return new LinkedHashMap<String, Object>();
	}
}
