/*
 * Checks that ZipUtil round-trips bytes and streams and returns null instead of throwing on
 * truncated or null input. Also checks that JsonConverter renders a map as compact JSON.
 */
package br.com.miletix.pcserver.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ZipUtilTest {

	private final ZipUtil zipUtil = new ZipUtil();

	private final byte[] dados = "PC Server PC Server PC Server PC Server".getBytes(StandardCharsets.UTF_8);

	@Test
	public void compactarEDescompactarBytesEStreams() {
		byte[] compactado = zipUtil.compactarBytes(dados);
		assertArrayEquals(dados, zipUtil.descompactarBytes(compactado));
		// One InputStream is compressed and the result is decompressed from a second stream built
		// over those bytes, so the stream API must read what it writes.
		assertArrayEquals(dados, zipUtil.descompactarStream(new ByteArrayInputStream(zipUtil.compactarStream(new ByteArrayInputStream(dados)))));
	}

	@Test
	public void dadosTruncadosOuNulosNaoDescompactam() {
		byte[] compactado = zipUtil.compactarBytes(dados);
		// Cutting the compressed data in half must make decompression return null rather than
		// partial output.
		assertNull(zipUtil.descompactarBytes(Arrays.copyOf(compactado, compactado.length / 2)));
		assertNull(zipUtil.compactarBytes(null));
		assertNull(zipUtil.descompactarStream(null));
	}

	@Test
	public void jsonConverterGeraOJsonDoObjeto() {
		// The expected text has no spaces between keys, colons and values.
		assertEquals("{\"nome\":\"pcserver\"}", JsonConverter.toStr(Collections.singletonMap("nome", "pcserver")));
	}
}
