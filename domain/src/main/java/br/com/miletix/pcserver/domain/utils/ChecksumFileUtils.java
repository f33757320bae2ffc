/*
 * Computes a CRC32 checksum over a whole byte array and returns the unsigned 32-bit result held in
 * a long.
 */
package br.com.miletix.pcserver.domain.utils;

import java.util.zip.CRC32;

public final class ChecksumFileUtils {

	private ChecksumFileUtils() {
	}

	public static long checksum(byte[] dados) {
		CRC32 crc = new CRC32();
		crc.update(dados);
		return crc.getValue();
	}
}
