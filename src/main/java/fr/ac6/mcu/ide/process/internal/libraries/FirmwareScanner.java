/*
 * Finds library and third-party folders inside a local STM32 firmware tree and the include folders
 * beneath them. scanLibraries and scanThirdParties fetch the firmware root through
 * STM32LibUtils.getLocalFirmware, then pass it to the scanner for the layout named by libType,
 * "stdperiph" or "hal" in any case. Any other libType value gives an empty list. Only the
 * StdPeriph library scan filters by target, matching folder names against the target's parent name
 * through isLibCompatible. getListIncludeRelativePath is independent of the scans: it turns the
 * header-holding folders under a given folder into paths relative to it.
 */
package fr.ac6.mcu.ide.process.internal.libraries;

import fr.ac6.mcu.ide.core.ITargetPart;
import fr.ac6.mcu.ide.utils.STM32LibUtils;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

public class FirmwareScanner {
	// STDPERIPH DRIVER
	private static String LIBRARIES_DIRECTORY = "Libraries";
	private static String UTILITIES_DIRECTORY = "Utilities";
	// HAL DRIVER
	private static String MIDDLEWARE_DIRECTORY = "Middlewares";
	private static String THIRD_PARTY_DIRECTORY = "Third_Party";
	private static String STDRIVER_DIRECTORY = "ST";
	// OTHER
	private static String CMSIS_DIRECTORY = "CMSIS";
	/**
	 * Entries of the StdPeriph Libraries folder whose name contains this text are left out of the
	 * library list.
	 */
	private static String STDPERIPH_SUFIX = "_StdPeriph";
	/**
	 * A folder counts as an include folder only if it directly holds a file with this ending.
	 */
	private static String HEADER_EXT = ".h";

	/**
	 * Scan the library folder of a STM32 firmware corresponding to targetPart
	 */
	public static ArrayList<File> scanLibraries(ITargetPart target, String libType, IProgressMonitor monitor) {

		// The firmware root may be null, in which case every layout scanner returns an empty list.
		File firmwareFile = STM32LibUtils.getLocalFirmware(target, libType, monitor, null);
		// It is the parent part's name, not the target's own, that library folder names are
		// matched against.
		String parentName = target.getParent().getName();

		ArrayList<File> listLib = new ArrayList<File>();

		// libType is compared in lower case, so "HAL" and "hal" choose the same scanner.
		if (libType.toLowerCase().equals("stdperiph")) {
			listLib.addAll(scanLibrariesStdPeriph(firmwareFile, parentName));
		} else if (libType.toLowerCase().equals("hal")) {
			listLib.addAll(scanLibrariesHAL(firmwareFile));
		}

		return listLib;
	}

	public static ArrayList<File> scanLibrariesStdPeriph(File firmwareFile, String targetName) {

		ArrayList<File> listLib = new ArrayList<File>();

		if (firmwareFile != null) {
			File libDir = new File(firmwareFile, LIBRARIES_DIRECTORY);

			if (libDir.exists() && libDir.isDirectory()) {
				for (File libFile : libDir.listFiles()) {
					// CMSIS and any "_StdPeriph" entry are dropped, and the remaining entries,
					// files or folders alike, are kept only if isLibCompatible accepts them for
					// the target.
					if (!libFile.getName().equals(CMSIS_DIRECTORY)) {
						// Filter STDPERIPH_SUFIX
						if (!libFile.getName().contains(STDPERIPH_SUFIX)) {
							if (isLibCompatible(libFile.getName(), targetName))
								listLib.add(libFile);
						}
					}
				}

				// This return and the one below hand back the same list, which is empty when the
				// firmware root is null or has no Libraries folder.
				return listLib;
			}
		}

		return listLib;
	}

	public static ArrayList<File> scanLibrariesHAL(File firmwareFile) {

		ArrayList<File> listLib = new ArrayList<File>();

		if (firmwareFile != null) {
			// For HAL, every entry of Middlewares/ST is returned with no target filtering.
			File libDir = new File(firmwareFile,
					MIDDLEWARE_DIRECTORY + File.separatorChar + STDRIVER_DIRECTORY);

			if (libDir.exists() && libDir.isDirectory()) {
				for (File libFile : libDir.listFiles()) {
					if (!listLib.contains(libFile))
						listLib.add(libFile);
				}

				return listLib;
			}
		}

		return listLib;
	}

	/**
	 * Scan the third party folder of a STM32 firmware corresponding to targetPart
	 */
	public static ArrayList<File> scanThirdParties(ITargetPart target, String libType, IProgressMonitor monitor) {

		File firmwareFile = STM32LibUtils.getLocalFirmware(target, libType, monitor, null);

		ArrayList<File> listTp = new ArrayList<File>();

		if (libType.toLowerCase().equals("stdperiph")) {
			listTp.addAll(scanThirdPartiesStdPeriph(firmwareFile));
		} else if (libType.toLowerCase().equals("hal")) {
			listTp.addAll(scanThirdPartiesHAL(firmwareFile));
		}

		return listTp;
	}

	public static ArrayList<File> scanThirdPartiesStdPeriph(File firmwareFile) {
		ArrayList<File> listTp = new ArrayList<File>();

		if (firmwareFile != null) {
			File libDir = new File(firmwareFile,
					UTILITIES_DIRECTORY + File.separatorChar + THIRD_PARTY_DIRECTORY);
			if (libDir.exists() && libDir.isDirectory()) {
				for (File thirdPartyLib : libDir.listFiles()) {
					// Only folders are kept, and any whose name contains "Patch" are skipped.
					if (thirdPartyLib.isDirectory() && !thirdPartyLib.getName().contains("Patch")) {
						if (!listTp.contains(thirdPartyLib))
							listTp.add(thirdPartyLib);
					}
				}

				return listTp;
			}
		}

		return listTp;
	}

	public static ArrayList<File> scanThirdPartiesHAL(File firmwareFile) {
		ArrayList<File> listTp = new ArrayList<File>();

		if (firmwareFile != null) {
			File libDir = new File(firmwareFile,
					MIDDLEWARE_DIRECTORY + File.separatorChar + THIRD_PARTY_DIRECTORY);
			if (libDir.exists() && libDir.isDirectory()) {
				for (File thirdPartyLib : libDir.listFiles()) {
					// Same filter as the StdPeriph scan, applied under Middlewares/Third_Party
					// instead of Utilities/Third_Party.
					if (thirdPartyLib.isDirectory() && !thirdPartyLib.getName().contains("Patch")) {
						if (!listTp.contains(thirdPartyLib))
							listTp.add(thirdPartyLib);
					}
				}

				return listTp;
			}
		}

		return listTp;
	}

	/**
	 * Compares both names in lower case, character by character from index 1, with 'x' in the
	 * library name matching any character. For example, "STM32F4xx_Lib" against "STM32F407"
	 * matches through "stm32f4", the two 'x' cover "07", and the '_' at index 9 returns true.
	 * "STM32F1xx_Lib" fails at index 6, where '1' differs from '4'.
	 */
	private static boolean isLibCompatible(String libName, String targetName) {

		// An empty name on either side is rejected before index 0 is read.
		if (libName.isEmpty() || targetName.isEmpty()) return false;

		char[] libNameTab = libName.toLowerCase().toCharArray();
		char[] targetNameTab = targetName.toLowerCase().toCharArray();

		// A library whose first letter differs from the target's is accepted without further
		// checks.
		if (libNameTab[0] != targetNameTab[0]) {
			return true;
		}

		// This test uses the original case, so only names spelled "STM32" get the character check;
		// all others are accepted.
		if (libName.contains("STM32")) {

			for (int i = 1; i < libNameTab.length && i < targetNameTab.length; i++) {
				if (libNameTab[i] == '_') {
					return true;
				}
				if (libNameTab[i] != targetNameTab[i] && libNameTab[i] != 'x') {
					return false;
				}
			}
		} else
			return true;

		// Reaching the end of the shorter name without a mismatch also counts as compatible.
		return true;
	}

	/**
	 * Collect, recursively, the directories of a third party that contain header files
	 */
	private static ArrayList<File> getListIncludeDirs(File libFile) {
		ArrayList<File> listIncludes = new ArrayList<File>();

		// Walks depth-first: libFile is added once if one of its direct children ends in ".h", and
		// each subfolder adds its own result from a recursive call.
		for (File f : libFile.listFiles()) {
			if (f.isFile()) {
				if (f.getName().endsWith(HEADER_EXT)) {
					if (!listIncludes.contains(libFile))
						listIncludes.add(libFile);
				}
			}
			if (f.isDirectory()) {
				listIncludes.addAll(getListIncludeDirs(f));
			}
		}

		return listIncludes;
	}

	public static ArrayList<String> getListIncludeRelativePath(File libFile) {

		ArrayList<String> listIncludesPath = new ArrayList<String>();

		for (File f : getListIncludeDirs(libFile)) {
			// Strips the root's absolute path text, so the root itself becomes "" and a child such
			// as /fw/Lib/inc under /fw/Lib becomes "/inc".
			listIncludesPath.add(f.getAbsolutePath().replace(libFile.getAbsolutePath(), ""));
		}

		return listIncludesPath;
	}
}
