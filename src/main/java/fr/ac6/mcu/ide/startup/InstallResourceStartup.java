/*
 * Deprecated startup hook that mirrors each entry of the plugin's "lib_project" resource folder
 * into the roaming location. An entry is copied only when it is missing there or the resource is
 * newer. After copying, the copy's modification time is set to the source's, so unchanged entries
 * are skipped on later starts.
 */
package fr.ac6.mcu.ide.startup;

import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.ui.IStartup;

@Deprecated
public class InstallResourceStartup implements IStartup {

	private static String LIBRARY_PATH = "lib_project";

	@Override
	public void earlyStartup() {

		File roamingDir = new File(MCUIdePlugin.getRoamingLocation());

		// Check directory exists
		if (!roamingDir.exists() || !roamingDir.isDirectory()) {
			// The roaming folder must exist before entries can be compared with or copied into it.
			roamingDir.mkdirs();
		}

		try {
			File libDir = new File(MCUIdePlugin.getResourceLocation() + File.separatorChar + LIBRARY_PATH);

			if (libDir.exists()) {

				for (File targetLibInt : libDir.listFiles()) {

					// A non-null result is the roaming copy of this entry; null means it has not
					// been installed yet.
					File targetLibExt = FileUtils.hasFile(roamingDir, targetLibInt);

					if (targetLibExt != null) // File already exists
					{
						// For example, a source time of 2000 against a copy time of 1000 triggers
						// a copy and sets the copy to 2000. On the next start, 2000 > 2000 is
						// false, so the entry is skipped.
						if (targetLibInt.lastModified() > targetLibExt.lastModified()) {

							// Copy directory
							FileUtils.copyContentFolderInto(targetLibInt, targetLibExt);
							targetLibExt.setLastModified(targetLibInt.lastModified());
						}
					} else // File doesn't exist
					{
						// Create directory
						targetLibExt = new File(roamingDir.getAbsolutePath() + File.separatorChar
								+ targetLibInt.getName());
						// The target folder is created first so the content copy has a
						// destination.
						targetLibExt.mkdirs();

						// Copy directory
						FileUtils.copyContentFolderInto(targetLibInt, targetLibExt);
						targetLibExt.setLastModified(targetLibInt.lastModified());

					}
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
