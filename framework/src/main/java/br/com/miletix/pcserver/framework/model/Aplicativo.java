/*
 * Holds application bytes together with a save date, description, hash string, integer version and
 * checksum. Equality, hashing and ordering use codHash only, so two instances with the same hash
 * are equal whatever their version or bytes. AplicativoMapper builds a full instance from one JDBC
 * row. AplicativoBinaryWriter instead copies a row's binary column straight into an OutputStream
 * supplied beforehand, without building an Aplicativo.
 */
package br.com.miletix.pcserver.framework.model;

import br.com.miletix.pcserver.framework.datasource.Mapper;
import br.com.miletix.pcserver.framework.exception.PCServerException;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.Date;

import org.apache.commons.io.IOUtils;

public class Aplicativo implements Comparable<Aplicativo> {

	private Date data;
	private String descricao;
	private String codHash;
	private byte[] aplicativo;
	private int versao;
	private long checksum;

	Aplicativo() {
		/* vazio */
	}

	/**
	 * @param data
	 *            data em que foi salvo o aplicativo
	 * @param descricao
	 *            descrição sobre o aplicativo
	 * @param codHash
	 *            código hash do aplicativo
	 * @param aplicativo
	 *            array de byte do aplicativo
	 * @param versao
	 *            versão do aplicativo
	 * @param checksum
	 *            valor do cálculo do checksum
	 */
	public Aplicativo(final Date data, final String descricao,
			final String codHash, final byte[] aplicativo, final int versao,
			final long checksum) {
		this.data = data;
		this.descricao = descricao;
		this.codHash = codHash;
		this.aplicativo = aplicativo;
		this.versao = versao;
		this.checksum = checksum;
	}

	/**
	 * Construtor para ser usado nas situações em que não é necessário o array
	 * de bytes do objeto
	 * 
	 * @param codHash
	 * @param versao
	 */
	public Aplicativo(final String codHash, final int versao) {
		// Leaves data, descricao and aplicativo null and checksum at 0, for callers that need only
		// the identity and version.
		super();
		this.codHash = codHash;
		this.versao = versao;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.codHash == null) ? 0 : this.codHash.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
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
		final Aplicativo other = (Aplicativo) obj;
		if (this.codHash == null) {
			if (other.codHash != null) {
				return false;
			}
		} else if (!this.codHash.equals(other.codHash)) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(final Aplicativo o) {
		// Natural String order of codHash, consistent with equals; codHash must be non-null on
		// both sides.
		return this.codHash.compareTo(o.codHash);
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getVersao() {
		return versao;
	}

	public void setVersao(int versao) {
		this.versao = versao;
	}

	public String getCodHash() {
		return codHash;
	}

	public void setCodHash(String codHash) {
		this.codHash = codHash;
	}

	public byte[] getAplicativo() {
		return aplicativo;
	}

	public void setAplicativo(byte[] aplicativo) {
		this.aplicativo = aplicativo;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public long getChecksum() {
		return checksum;
	}

	public void setChecksum(long checksum) {
		this.checksum = checksum;
	}

	public static class AplicativoMapper implements Mapper<Aplicativo> {

		public static final String DATA = "data";
		public static final String DESCRICAO = "descricao";
		public static final String COD_HASH = "codHash";
		public static final String APLICATIVO = "aplicativo";
		public static final String VERSAO = "versao";
		public static final String CHECKSUM = "checksum";

		@Override
		public Aplicativo map(final ResultSet rs) {
			try {
				// getTimestamp returns a java.sql.Timestamp, a Date subclass, so it fits the data
				// field directly; a failure reading any column is printed and yields null.
				return new Aplicativo(rs.getTimestamp(DATA),
						rs.getString(DESCRICAO), rs.getString(COD_HASH),
						rs.getBytes(APLICATIVO), rs.getInt(VERSAO),
						rs.getLong(CHECKSUM));
			} catch (final Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public Aplicativo newInstance() {
			return null;
		}
	}

	public static class AplicativoBinaryWriter implements Mapper<Object> {

		private final static String BINARY_FIELD = "aplicativo";

		/**
		 * Target for the next map call; map closes and clears it, so setOutputStream must be
		 * called again before each row to be written.
		 */
		private OutputStream out = null;

		@Override
		public Object map(final ResultSet rs) {

			// With no stream set, the row is skipped and its column is never read.
			if (out == null)
				return null;

			try {
				IOUtils.copy(rs.getBinaryStream(BINARY_FIELD), out);
				out.flush();
			} catch (final Exception e) {
				// Copy or flush failures surface as PCServerException, whereas the other mappers
				// here return null.
				throw new PCServerException(e);
			} finally {
				// Runs on success and on failure alike, so the caller's stream is always closed
				// and the writer is left without a target.
				IOUtils.closeQuietly(out);
				out = null;
			}
			// The return value carries nothing; the bytes go only to the stream.
			return null;
		}

		@Override
		public Object newInstance() {
			return null;
		}

		public void setOutputStream(final OutputStream outStream) {
			out = outStream;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Aplicativo [data=" + data + ", descricao=" + descricao
				+ ", codHash=" + codHash + ", versao=" + versao + ", checksum="
				+ checksum + "]";
	}

}
