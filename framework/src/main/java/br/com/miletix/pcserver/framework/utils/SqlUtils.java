/*
 * Static checks on SQL text: one requires a SELECT ... FROM shape, the other rejects any statement
 * containing a listed keyword.
 */
package br.com.miletix.pcserver.framework.utils;

public final class SqlUtils {
	
	private static final String REGEX_EXPRESSAO_CONSULTA_SQL = "SELECT\\s+(.*)\\s+FROM\\s+(.*)";
	public static final String[] EXPRESSOES_SQL_NAO_PERMITIDAS = {"INSERT", "UPDATE", "DELETE",
													"CREATE", "DROP", "ALTER", "TRUNCATE", "GRANT"};
	
	private SqlUtils(){
		
	}
	
	public static boolean isExpressaoConsultaSqlValida(String expressaoSql) throws IllegalArgumentException{
		
		if(expressaoSql == null) {
			String msg = "Expressão SQL nula. Verifique a expressão SQL informada.";
			throw new  IllegalArgumentException(msg);
		}
		
		// matches needs the whole trimmed, upper-cased text to fit, and "." does not cross line
		// breaks: "select a from t" passes, but "SELECT a,\nb FROM t" fails because the first
		// group cannot span the newline.
		return expressaoSql.trim().toUpperCase().matches(REGEX_EXPRESSAO_CONSULTA_SQL);
	}
	
	public static boolean isExpressaoSqlPermitidaEmConsulta(String consultaSql) throws Exception{
		if(consultaSql == null) {
			throw new Exception("Por favor, informe a expressão SQL.");
		}
		
		for (String item : EXPRESSOES_SQL_NAO_PERMITIDAS) {
			// (?s) lets the search span lines, and \b requires whole words: "DELETE FROM t" is
			// rejected, while a column named "DELETED_AT" is not. The first listed keyword found
			// is reported; the method never returns false.
			if (consultaSql.trim().toUpperCase().matches("(?s).*\\b" + item + "\\b.*")) {
				String msg = "Expressão sql informada inválida. Não é permitido o uso da expressão: "
						+ item;
				throw new Exception(msg);
			}
		}
		return true;
	}
	
}
