/*
 * Lists the names of user components in a firmware script whose copied directories or sub-scripts
 * come from the ST library area or the third-party area of the firmware. The layout is read from
 * the script's file name: if it contains "hal" the HAL paths are used, otherwise if it contains
 * "stdperiph" the StdPeriph paths are. Both public methods follow the same steps and differ only
 * in the path keyword. Results go into a HashSet, so a component matched by both its directories
 * and its sub-scripts is listed once. The set is empty when the script is null, its file is
 * missing, or its name names neither layout.
 */
package fr.ac6.mcu.ide.process.internal.libraries;

import fr.ac6.mcu.firmware.core.FirmwareScript;
import fr.ac6.mcu.firmware.core.script.Component;
import fr.ac6.mcu.firmware.core.script.ISFile;
import fr.ac6.mcu.firmware.core.script.SSubScript;

import java.util.HashSet;
import java.util.Set;

public class STM32FirmwareScriptScanner {
	private static final String STDPERIPH_DRIVER = "stdperiph";
	private static final String HAL_DRIVER = "hal";

	// STDPERIPH DRIVER
	private static final String STDPERIPH_LIBRARIES_DIRECTORY = "Libraries";
	private static final String STDPERIPH_UTILITIES_DIRECTORY = "Utilities";

	// HAL_DRIVER
	private static final String HAL_MIDDLEWARE_DIRECTORY = "Middlewares";

	// Common
	private static final String THIRD_PARTY_DIRECTORY = "Third_Party";
	private static final String STDRIVER_DIRECTORY = "ST";

	// Utils
	private static final String FIRMWARESCRIPT_PATH_SEPARATOR = "/";

	/**
	 * Return the list of components that will copy library files in the project
	 */
	public static Set<String> getSTLibraries(FirmwareScript firmwareScript) {

		Set<String> listLib = new HashSet<String>();
		String keyword = null;

		if (firmwareScript != null) {
			if (firmwareScript.getFile().exists()) {

				String scriptFileName = firmwareScript.getFile().getName();

				// "hal" is tested first, so a file name containing both words is treated as HAL.
				if (scriptFileName.toLowerCase().contains(HAL_DRIVER)) {
					keyword = HAL_MIDDLEWARE_DIRECTORY
							+ FIRMWARESCRIPT_PATH_SEPARATOR + STDRIVER_DIRECTORY;
				} else if (scriptFileName.toLowerCase().contains(STDPERIPH_DRIVER)) {
					keyword = STDPERIPH_LIBRARIES_DIRECTORY;
				}

				// With no keyword, the component loop is skipped and the empty set is returned.
				if (keyword != null) {
					for (Component component : firmwareScript.getListComponents()) {
						// Only user components are examined.
						if (component.isUser()) {

							for (ISFile isfile : component.getListSDirectories()) {
								// The match is a plain substring test: for example, a source path
								// containing "Middlewares/ST/STM32_USB" matches the HAL keyword
								// "Middlewares/ST". The break stops at the first match in each
								// loop.
								if (isfile.getSrcPath().contains(keyword)) {
									listLib.add(component.getName());
									break;
								}
							}

							for (SSubScript subScript : component.getListSSubScripts()) {
								if (subScript.getSrcPath().contains(keyword)) {
									listLib.add(component.getName());
									break;
								}
							}
						}
					}
				}
			}
		}

		return listLib;
	}

	/**
	 * Return the list of components that will copy third party library files in the
	 * project
	 */
	public static Set<String> getThirdParties(FirmwareScript firmwareScript) {

		Set<String> listLib = new HashSet<String>();
		String keyword = null;

		if (firmwareScript != null) {
			if (firmwareScript.getFile().exists()) {

				String scriptFileName = firmwareScript.getFile().getName();

				if (scriptFileName.toLowerCase().contains(HAL_DRIVER)) {
					keyword = HAL_MIDDLEWARE_DIRECTORY
							+ FIRMWARESCRIPT_PATH_SEPARATOR + THIRD_PARTY_DIRECTORY;
				} else if (scriptFileName.toLowerCase().contains(STDPERIPH_DRIVER)) {
					// For StdPeriph scripts the keyword becomes "Utilities/Third_Party".
					keyword = STDPERIPH_UTILITIES_DIRECTORY + FIRMWARESCRIPT_PATH_SEPARATOR
							+ THIRD_PARTY_DIRECTORY;
				}

				if (keyword != null) {
					for (Component component : firmwareScript.getListComponents()) {
						if (component.isUser()) {

							for (ISFile isfile : component.getListSDirectories()) {
								if (isfile.getSrcPath().contains(keyword)) {
									listLib.add(component.getName());
									break;
								}
							}

							for (SSubScript subScript : component.getListSSubScripts()) {
								if (subScript.getSrcPath().contains(keyword)) {
									listLib.add(component.getName());
									break;
								}
							}
						}
					}
				}
			}
		}

		return listLib;
	}
}
