/*
 * Reads a whole file into memory, giving either its bytes or a stream over those bytes, so no file
 * handle stays open for the caller to close.
 */
package com.lorreno.inipay4.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {

	public static byte[] getFileByteArray(String path) throws Exception {
		return Files.readAllBytes(Paths.get(path));
	}

	public static InputStream getFileByteArrayInputStream(String path) throws Exception {
		return new ByteArrayInputStream(getFileByteArray(path));
	}
}
