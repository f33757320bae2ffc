/*
 * Reads one line from an entry inside a .zip file, and compresses or decompresses data in memory
 * with zlib Deflater/Inflater. The stream methods read the whole stream into a byte array and pass
 * it to compactarBytes or descompactarBytes, which call compressDeflater or decompressDeflater.
 * Those byte methods log I/O and format errors and return null. The logger is the only shared
 * state.
 */
package br.com.miletix.pcserver.framework.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtil
{
	private static final Logger LOGGER = LoggerFactory.getLogger( ZipUtil.class );

	/**
	 * Le arquivos .zip e retorna a linha que contém o que foi passado em paramContainsLine
	 *
	 * @param file arquivo .zip
	 * @param internalFileName nome do arquivo interno ao .zip. Exemplo: versao.txt
	 * @param paramContainsLine palavra chave da linha dentro do arquivo. Exemplo: version=
	 * @return a linha encontrada sem "version=", ou null se não encontrada ou em caso de erro
	 */
	public static String readlineFileZipped(File file, String internalFileName, String paramContainsLine) {
		// Declared outside the try so the finally block can close whatever was opened;
		// closeQuietly ignores nulls.
		ZipFile zipFile = null;
		BufferedReader reader = null;
		InputStreamReader input = null;

		try {
			zipFile = new ZipFile(file);
			for (final Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
				final ZipEntry entry = entries.nextElement();
				// Matches by substring, so "versao.txt" also matches "dir/versao.txt". Entries are
				// scanned in order, and the first line containing the key in any matching entry
				// wins.
				if (entry.getName().contains(internalFileName)) {
					input = new InputStreamReader(zipFile.getInputStream(entry));
					reader = new BufferedReader(input);
					String readLine = "";
					while ((readLine = reader.readLine()) != null) {
	     	           if (readLine.contains(paramContainsLine)){
			    	       // verificar o que é necessario tratar na linha
			    	       readLine = readLine.replace("version=", "");
			    	       return readLine;
	     	           }
	     	        }
				}
			}
		} catch (ZipException e) {
			LOGGER.error("Erro ocorrido ZipUtil: {}", e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error("Erro ocorrido IO ZipUtil: {}", e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(zipFile);
		}
		// Reached when no matching line is found or after a logged exception.
		return null;
	}
	private byte[] compressDeflater(byte[] dados) throws IOException {
		byte[] retorno = null;
		if (dados != null) {
			Deflater compactar = new Deflater();
			compactar.setInput(dados);
			ByteArrayOutputStream out = new ByteArrayOutputStream(dados.length);
			// finish() marks the input as complete. Without it finished() never turns true and the
			// loop would spin forever.
			compactar.finish();
			byte[] buffer = new byte[2048];
			while (!compactar.finished()) {
				int count = compactar.deflate(buffer);
				out.write(buffer, 0, count);
			}
			// Releases the deflater's native memory.
			compactar.end();
			retorno = out.toByteArray();
			IOUtils.closeQuietly(out);
		}
		return retorno;
	}

	public byte[] decompressDeflater(byte[] dados) throws IOException, DataFormatException {
		byte[] retorno = null;
		Inflater inflater;
		if (dados != null) {
			inflater = new Inflater();
			inflater.setInput(dados);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(dados.length);
			byte[] buffer = new byte[2048];
			try {
				while (!inflater.finished()) {
					int count = inflater.inflate(buffer);
					// dados truncados: sem mais entrada o laço nunca terminaria
					if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
						throw new DataFormatException("Dados compactados incompletos.");
					}
					outputStream.write(buffer, 0, count);
				}
			} finally {
				// In finally so the inflater's native memory is freed even when
				// DataFormatException is thrown.
				inflater.end();
			}
			retorno = outputStream.toByteArray();
			IOUtils.closeQuietly(outputStream);
		}
		return retorno;
	}


	public byte[] compactarStream( InputStream stream )
	{
		try
		{
			if( stream == null )
			{
				return null;
			}

			// Buffers the entire stream in memory. The stream is not closed here.
			return compactarBytes( IOUtils.toByteArray( stream ) );
		}
		catch( IOException e )
		{
			LOGGER.error( "Erro ao compactar stream. Detalhes: {}", e );
			return null;
		}
	}


	public byte[] descompactarStream( InputStream stream )
	{
		try
		{
			if( stream == null )
			{
				return null;
			}

			return descompactarBytes( IOUtils.toByteArray( stream ) );
		}
		catch( IOException e )
		{
			LOGGER.error( "Erro ao descompactar stream. Detalhes: {}", e );
			return null;
		}
	}


	public byte[] compactarBytes( byte[] dados )
	{
		try
		{
			if( dados == null )
			{
				return null;
			}

			// Output is a zlib stream that descompactarBytes reverses.
			return compressDeflater( dados );
		}
		catch( IOException e )
		{
			LOGGER.error( "Erro ao compactar vetor de bytes. Detalhes: {}", e );
			return null;
		}
	}


	public byte[] descompactarBytes( byte[] dados )
	{
		try
		{
			if( dados != null )
			{
				return decompressDeflater( dados );
			}
			else
			{
				// Unlike compactarBytes, null input raises IllegalArgumentException. Neither catch
				// clause handles it, so it reaches the caller; descompactarStream never passes
				// null.
				throw new IllegalArgumentException("Vetor de bytes inválido.");
			}
		}
		catch( IOException e )
		{
			LOGGER.error( "Erro ao descompactar vetor de bytes. Detalhes: {}", e );
		}
		catch( DataFormatException e )
		{
			LOGGER.error( "Erro ao descompactar vetor de bytes. Detalhes. Detalhes: {}", e );
		}

		// Reached only after an I/O or format error has been logged.
		return null;
	}

}
