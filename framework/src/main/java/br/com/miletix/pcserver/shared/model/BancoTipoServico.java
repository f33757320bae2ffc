/*
 * Kinds of database addressing: OCI, TNS, service name or SID.
 */
package br.com.miletix.pcserver.shared.model;

public enum BancoTipoServico {
	OCI, TNS, SERVICE_NAME, SID;
}
