package com.obnotix.utils.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Properties;

/**
 * Properties file helpers.
 */
public final class PropertiesUtil {

	private PropertiesUtil() {
	}

	/**
	 * Loads a UTF-8 properties file into target. The path may carry URL escapes such as %20 (as
	 * from URL.getPath()). A missing file leaves target unchanged.
	 * 
	 * @throws UncheckedIOException when an existing file cannot be read
	 */
	public static void loadFileToProperties(String filePath, Properties target) {
		File file = findFile(filePath);
		if (file == null) {
			return;
		}
		Properties loaded = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			loaded.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read " + file, e);
		}
		target.putAll(loaded);
	}

	/**
	 * The file at the path as given, else at the URL-decoded path; null when neither exists.
	 */
	public static File findFile(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (file.isFile()) {
			return file;
		}
		try {
			file = new File(URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"));
		} catch (IllegalArgumentException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return file.isFile() ? file : null;
	}
}
