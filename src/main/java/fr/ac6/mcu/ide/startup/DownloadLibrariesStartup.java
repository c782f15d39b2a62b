/*
 * Deprecated startup hook that schedules a background job to download every firmware of every
 * supported target part and unzip it into the firmware directory. If a download or extraction
 * fails with an IOException, its trace is printed and the loop moves on to the next firmware.
 */
package fr.ac6.mcu.ide.startup;

import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.Firmware;
import fr.ac6.mcu.ide.core.ITargetPart;
import fr.ac6.mcu.ide.utils.FileUtils;
import fr.ac6.mcu.ide.utils.ZipUtils;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

@Deprecated
public class DownloadLibrariesStartup implements IStartup {

	@Override
	public void earlyStartup() {

		Job job = new Job("Download / Update STM32 Firmwares") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				for (ITargetPart target : MCUIdeResources.getInstance().getListSupportedTargetParts()) {
					for (Firmware firmware : target.getListFirmwares()) {
						try {
							String path = FileUtils.download(firmware.getUrl(),
									MCUIdePlugin.getFirmwareDirectoryLocation());
							// Extracts from the path returned by the download, into the same
							// directory the archive was saved in.
							ZipUtils.extract(path, MCUIdePlugin.getFirmwareDirectoryLocation());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The job reports success even when some firmwares failed.
				return Status.OK_STATUS;
			}
		};
		// Scheduling returns at once, so earlyStartup does not wait for the downloads.
		job.schedule();
	}
}
