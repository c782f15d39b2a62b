package fr.ac6.mcu.ide.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Static helpers to extract zip archives.
 */
public class ZipUtils {

	/**
	 * Extract the archive zip into destDir
	 */
	public static void extract(String zip, String destDir) throws IOException {
		// Runs with a monitor that is never cancelled, so a null root only comes from an empty
		// archive, and IOExceptions reach the caller instead of being printed.
		unzip(zip, destDir, true, new NullProgressMonitor());
	}

	/**
	 * Extract the firmware archive zip into destDir
	 * @return the name of the archive's root entry, or null on failure or cancel
	 */
	public static String extractLib(String zip, String destDir, IProgressMonitor monitor, StringBuilder done) {
		// Existing files are always replaced. done ends as "false" unless every entry was handled.
		return extract(zip, destDir, true, monitor, done);
	}

	/**
	 * Extract the patch archive zip over the content of destDir
	 * @param overwrite replace the files already there
	 * @return the name of the patch's root folder, or null on failure or cancel
	 */
	public static String extractPatch(String zip, String destDir, boolean overwrite, IProgressMonitor monitor, StringBuilder done) {
		return extract(zip, destDir, overwrite, monitor, done);
	}

	/**
	 * @return the name of the root entry of the archive zip, or null
	 */
	public static String readRootdir(String zip) {
		// Reads entries in the order they are stored in the file, so the root is taken from the
		// first stored entry. An empty archive or an IOException gives null.
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry entry = zis.getNextEntry();
			if (entry != null) {
				return rootName(entry);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String extract(String zip, String destDir, boolean overwrite, IProgressMonitor monitor, StringBuilder done) {
		// Reset first so that an exception or a cancel leaves done at "false", never a value from
		// an earlier call.
		setDone(done, false);
		try {
			String root = unzip(zip, destDir, overwrite, monitor);
			// root is null only after a cancel or for an archive with no entries.
			setDone(done, root != null);
			return root;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the root entry name, or null when cancelled
	 */
	private static String unzip(String zip, String destDir, boolean overwrite, IProgressMonitor monitor) throws IOException {
		// Only the first entry decides the root. Later entries under other top folders are
		// extracted without changing it.
		String root = null;
		File dest = new File(destDir);
		try (ZipFile zipFile = new ZipFile(zip)) {
			// One unit of work per entry. Directories and skipped existing files count too, so the
			// total matches the worked(1) calls.
			monitor.beginTask("Extracting " + new File(zip).getName(), zipFile.size());
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				// Checked before each entry. Entries written before the cancel stay in destDir.
				if (monitor.isCanceled()) {
					monitor.done();
					return null;
				}
				ZipEntry entry = entries.nextElement();
				if (root == null) {
					root = rootName(entry);
				}
				File file = new File(dest, entry.getName());
				// Path.startsWith compares whole name elements. An entry such as "../x" resolves
				// outside dest and aborts the whole extraction, and "dest2" does not match "dest".
				if (!file.toPath().normalize().startsWith(dest.toPath().normalize())) {
					throw new IOException("Bad zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else if (overwrite || !file.exists()) {
					// An archive may hold a file with no entry for its folder, so the parent is
					// created here.
					file.getParentFile().mkdirs();
					try (InputStream in = zipFile.getInputStream(entry)) {
						// REPLACE_EXISTING is needed when overwrite is set. Without it Files.copy
						// throws FileAlreadyExistsException on a file already present.
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
				monitor.worked(1);
			}
			monitor.done();
		}
		return root;
	}

	/**
	 * "Lib_V1/inc/a.h" and "Lib_V1/" both give "Lib_V1". A name with no "/" is returned whole.
	 */
	private static String rootName(ZipEntry entry) {
		return entry.getName().split("/")[0];
	}

	/**
	 * Set the flag to exactly "true" or "false" (null allowed)
	 */
	static void setDone(StringBuilder done, boolean value) {
		if (done != null) {
			// Clearing first keeps the content to exactly one word, even when the builder is
			// reused.
			done.setLength(0);
			done.append(value);
		}
	}
}
