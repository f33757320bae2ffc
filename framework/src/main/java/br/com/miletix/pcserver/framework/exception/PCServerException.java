/*
 * Unchecked exception for application failures, built either from a message or from a wrapped
 * cause.
 */
package br.com.miletix.pcserver.framework.exception;

public class PCServerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PCServerException(String mensagem) {
		super(mensagem);
	}

	public PCServerException(Throwable causa) {
		super(causa);
	}
}
