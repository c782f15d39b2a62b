package fr.ac6.mcu.ide.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A file to download from its url, or else from one of the servers.
 */
public class DownloadFile {

	private String url;
	private String otherUrl;
	private ArrayList<String> servers;

	/**
	 * @param url url of the file, or a path relative to otherUrl (a patch)
	 * @param otherUrl url against which a relative url is resolved (may be null)
	 * @param servers mirrors tried with the file name when the url fails
	 */
	public DownloadFile(String url, String otherUrl, ArrayList<String> servers) {
		this.url = url;
		this.otherUrl = otherUrl;
		this.servers = servers;
	}

	/**
	 * Download the file into destDir (created if needed), unless it is already there
	 * @return the path of the file, or null when the download failed or was cancelled
	 */
	public String download(String destDir, IProgressMonitor monitor, StringBuilder done) throws MalformedURLException {
		URL source = otherUrl == null ? new URL(url) : new URL(new URL(otherUrl), url);
		String fileName = FileUtils.getFileName(source);
		File dest = new File(destDir, fileName);
		// done is cleared first and set only on success or when the file was already there.
		ZipUtils.setDone(done, false);
		// A file already present is returned without any download and its content is not checked.
		if (!dest.exists()) {
			dest.getParentFile().mkdirs();
			boolean ok = copy(source, dest, monitor);
			// The url itself is tried first, then each mirror in order until one succeeds or the
			// user cancels.
			if (servers != null) {
				for (String server : servers) {
					if (ok || monitor.isCanceled()) {
						break;
					}
					ok = copy(new URL(server.replaceAll("/+$", "") + "/" + fileName), dest, monitor);
				}
			}
			if (!ok) {
				return null;
			}
		}
		ZipUtils.setDone(done, true);
		return dest.getAbsolutePath();
	}

	/**
	 * @return true when source was fully copied into dest; else dest is removed
	 */
	private boolean copy(URL source, File dest, IProgressMonitor monitor) {
		boolean ok = false;
		try {
			URLConnection connection = source.openConnection();
			long size = connection.getContentLengthLong();
			// The monitor takes an int total; an unknown length (-1) or one of 2 GiB or more is
			// reported as UNKNOWN.
			monitor.beginTask("Downloading " + dest.getName(), size > 0 && size < Integer.MAX_VALUE ? (int) size : IProgressMonitor.UNKNOWN);
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
				byte[] buffer = new byte[8192];
				int n;
				// Cancellation is checked before each read of up to 8192 bytes.
				while (!monitor.isCanceled() && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					monitor.worked(n);
				}
				// Cancelling during the last chunk still counts as a failure.
				ok = !monitor.isCanceled();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Called on every path so the next attempt can begin a new task.
		monitor.done();
		if (!ok) {
			// A partial file is removed so that the exists check in download does not later take
			// it for a finished one.
			dest.delete();
		}
		return ok;
	}
}
