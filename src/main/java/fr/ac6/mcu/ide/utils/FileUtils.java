package fr.ac6.mcu.ide.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers on files and folders.
 */
public class FileUtils {

	/**
	 * Copy, recursively, the content of the folder src into the folder dst (created if needed)
	 */
	public static void copyContentFolderInto(File src, File dst) throws IOException {
		dst.mkdirs();
		// src must be an existing, readable folder; listFiles returns null otherwise.
		for (File f : src.listFiles()) {
			if (f.isDirectory()) {
				copyContentFolderInto(f, new File(dst, f.getName()));
			} else {
				copyFileInto(f, dst);
			}
		}
	}

	/**
	 * Copy the file into the folder dir (created if needed), replacing a file of the same name
	 */
	public static void copyFileInto(File file, File dir) throws IOException {
		dir.mkdirs();
		Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Delete the file, or the folder and all its content
	 */
	public static void delete(File file) throws IOException {
		// Children go first, since a folder that is not empty cannot be deleted.
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				delete(f);
			}
		}
		// A path that is already gone is not an error.
		Files.deleteIfExists(file.toPath());
	}

	/**
	 * Download the file at url into destDir (created if needed)
	 * @return the path of the written file
	 */
	public static String download(String url, String destDir) throws IOException {
		URL source = new URL(url);
		File dest = new File(destDir, getFileName(source));
		dest.getParentFile().mkdirs();
		try (InputStream in = source.openStream()) {
			// Unlike DownloadFile, an existing file is downloaded again and replaced.
			Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return dest.getAbsolutePath();
	}

	/**
	 * @return the version part of a firmware folder name, e.g. "V1.4.0" for "STM32Cube_FW_F4_V1.4.0", or "" when none
	 */
	public static String getDirVersion(File file) {
		String version = "";
		// The last match wins: "a_v2_V1.3" gives "V1.3".
		Matcher matcher = Pattern.compile("[vV][0-9]+(\\.[0-9]+)*").matcher(file.getName());
		while (matcher.find()) {
			version = matcher.group();
		}
		return version;
	}

	/**
	 * @return the last segment of the url path
	 */
	public static String getFileName(URL url) {
		return getFileName(url.getPath());
	}

	/**
	 * @return the last segment of the path
	 */
	public static String getFileName(String path) {
		// The later of '/' and the platform separator wins: "a/b/c.zip" gives "c.zip", a path
		// without a separator is returned whole, and a trailing separator gives "".
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar)) + 1);
	}

	/**
	 * @return the entry of dir with the same name as f, or null
	 */
	public static File hasFile(File dir, File f) {
		File file = new File(dir, f.getName());
		if (file.exists()) {
			return file;
		}
		return null;
	}

	/**
	 * Rename (move) from into to
	 */
	public static void rename(File from, File to) {
		from.renameTo(to);
	}
}
