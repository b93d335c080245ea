/*
 * Packs a string into a compact ASCII form: its UTF-8 bytes, gzip-compressed, then encoded as
 * standard Base64.
 */
package com.beltavia.sso.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

public abstract class ZipUtils {

	/**
	 * 字符串UTF-8字节gzip压缩后Base64编码
	 */
	public static String gzip(String str) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Try-with-resources closes the gzip stream, which writes the gzip trailer, before
		// toByteArray reads the buffer. Reading inside the block would give incomplete data.
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(str.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
