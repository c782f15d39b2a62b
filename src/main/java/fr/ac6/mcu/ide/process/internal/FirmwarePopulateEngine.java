package fr.ac6.mcu.ide.process.internal;

import fr.ac6.mcu.firmware.core.FirmwareScript;
import fr.ac6.mcu.ide.IMCUIdeConstants;
import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.core.Firmware;
import fr.ac6.mcu.ide.core.ITargetPart;
import fr.ac6.mcu.ide.utils.STM32LibUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Finds the populate script of a target's firmware in the plug-in resources.
 */
public class FirmwarePopulateEngine {

	/**
	 * @return the populate script of the target's firmware of type libType ("StdPeriph" or "HAL"), or null
	 */
	public static FirmwareScript getFirmwareScript(ITargetPart target, String libType) {
		// The script path is resolved twice, once to test and once to load.
		if (firmwareScriptExists(target, libType)) {
			try {
				return new FirmwareScript(getFirmwareScriptFile(target, libType));
			} catch (ParserConfigurationException | SAXException | IOException e) {
				// A script that exists but fails to load yields null, the same as a missing
				// script.
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * @return true when the target's firmware of type libType has a populate script
	 */
	public static boolean firmwareScriptExists(ITargetPart target, String libType) {
		File file = getFirmwareScriptFile(target, libType);
		// isFile rejects a folder of that name as well as a missing path.
		return file != null && file.isFile();
	}

	/**
	 * @return resources/firmwares/&lt;firmware name&gt;_&lt;firmware type in lower case&gt;.xml, or null when the target has no such firmware
	 */
	private static File getFirmwareScriptFile(ITargetPart target, String libType) {
		Firmware firmware = STM32LibUtils.getFirmware(target, libType);
		if (firmware != null) {
			try {
				// For a firmware named X of type "HAL", this gives resources/firmwares/X_hal.xml.
				return new File(MCUIdePlugin.getResourceLocation() + File.separatorChar + IMCUIdeConstants.FIRMWARES_DIRECTORY,
						firmware.getName() + "_" + firmware.getType().toLowerCase() + ".xml");
			} catch (URISyntaxException | IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
