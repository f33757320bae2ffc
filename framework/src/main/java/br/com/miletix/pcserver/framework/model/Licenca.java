/*
 * Represents a license keyed by its id string, holding version, email, model and path texts, an
 * active flag and a database type. Equality, hashing and ordering depend on id only. ativar and
 * desativar change the flag in place, and LicencaMapper produces a blank instance without reading
 * the row.
 */
package br.com.miletix.pcserver.framework.model;

import br.com.miletix.pcserver.framework.datasource.Mapper;

import java.sql.ResultSet;

public class Licenca implements Comparable<Licenca> {

	private String id, versao, emailResponsavel, modeloVersao, versaoWinthor, versaoPath, modelo;

	/**
	 * Boxed, so it can be null: the package-private constructor leaves it null until ativar,
	 * desativar or setStatus runs, and getStatus callers must handle null.
	 */
	private Boolean status;

	/**
	 * Neither constructor sets this; only setTipoBd does, so it starts null.
	 */
	private TipoBd tipoBd;

	Licenca() {
	}

	/**
	 * The primitive status is boxed here, so instances built this way always have a non-null
	 * status, while tipoBd stays null.
	 */
	public Licenca(final String id, final String versao, final String emailResponsavel, final boolean status,
			final String modeloVersao, final String versaoWinthor, final String versaoPath, final String modelo) {
		this.id = id;
		this.versao = versao;
		this.emailResponsavel = emailResponsavel;
		this.status = status;
		this.modeloVersao = modeloVersao;
		this.versaoWinthor = versaoWinthor;
		this.versaoPath = versaoPath;
		this.modelo = modelo;
	}

    public void desativar() {
        this.status = false;
    }

    public void ativar() {
        this.status = true;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.id == null ? 0 : this.id.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final Licenca outra = (Licenca) obj;
		if (this.id == null) {
			if (outra.id != null) {
				return false;
			}
		} else if (!this.id.equals(outra.id)) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(final Licenca o) {
		// Natural String order of id, consistent with equals; id must be non-null on both sides.
		return this.id.compareTo(o.id);
	}

	@Override
	public String toString() {
		// Prints only id and status, for example "Teste = nome: abc, ativo: true".
		return String.format("Teste = nome: %s, ativo: %s", this.id, this.status);
	}

    public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(final String versao) {
		this.versao = versao;
	}

	public String getEmailResponsavel() {
		return emailResponsavel;
	}

	public void setEmailResponsavel(final String emailResponsavel) {
		this.emailResponsavel = emailResponsavel;
	}

	public Boolean getStatus() { return status; }

	public void setStatus(final Boolean status) {
		this.status = status;
	}

	public String getModeloVersao() {
		return modeloVersao;
	}

	public void setModeloVersao(final String modeloVersao) {
		this.modeloVersao = modeloVersao;
	}

	public String getVersaoWinthor() { return versaoWinthor; }

	public void setVersaoWinthor(final String versaoWinthor) {
		this.versaoWinthor = versaoWinthor;
	}

	public String getVersaoPath() {
		return versaoPath;
	}

	public void setVersaoPath(final String versaoPath) {
		this.versaoPath = versaoPath;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(final String modelo) {
		this.modelo = modelo;
	}

	public TipoBd getTipoBd() {
		return tipoBd;
	}

	public void setTipoBd(final TipoBd tipoBd) {
		this.tipoBd = tipoBd;
	}

	public static class LicencaMapper implements Mapper<Licenca> {

		@Override
		public Licenca newInstance() {
			return null;
		}

		@Override
		public Licenca map(final ResultSet rs) {
			// Ignores rs entirely, so every field of the returned license is null.
			final Licenca licenca = new Licenca();
			return licenca;
		}

	}

}
