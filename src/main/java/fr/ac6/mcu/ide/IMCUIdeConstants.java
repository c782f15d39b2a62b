/*
 * Shared constant strings for the plugin: the plugin ID and a dot-terminated prefix built from it,
 * relative directory names for bundled tools, firmwares and OpenOCD scripts, build variable names,
 * and title/message pairs shown in error and overwrite-confirmation dialogs. Path constants are
 * joined with File.separatorChar, so their text follows the host OS separator. PLUGIN_ID is
 * computed by calling MCUIdePlugin.getUniqueIdentifier() when the interface is first initialized,
 * and PREFIX is derived from it at that same moment.
 */
package fr.ac6.mcu.ide;

import java.io.File;

/**
 * All fields are implicitly public static final, so code reads them through the interface name or
 * by implementing it.
 */
public interface IMCUIdeConstants {
	
	/** OpenSTM32 Plugin unique ID */
	String PLUGIN_ID = MCUIdePlugin.getUniqueIdentifier();

	/** Plugin ID prefix */
	String PREFIX = PLUGIN_ID + "."; //$NON-NLS-1$
	
	/** Seeds directories */
	String TOOLS_DIRECTORY = "tools"; //$NON-NLS-1$
	/**
	 * Seed folder names are bare relative names; callers resolve them against a base directory.
	 */
	String RESOURCES_DIRECTORY = "resources"; //$NON-NLS-1$
	String FIRMWARES_DIRECTORY = "firmwares";
	/**
	 * Joined with the platform separator, for example "Ac6/SW4STM32" on Linux and "Ac6\SW4STM32"
	 * on Windows.
	 */
	String ROAMING_DIRECTORY = "Ac6" + File.separatorChar + "SW4STM32";
	
	/** OS tools folders */
	String WINDOWS_TOOLS_DIR = "windows"; //$NON-NLS-1$
	/**
	 * Per-OS tool folder names; only the Windows one is used below to build compiler and flasher
	 * paths.
	 */
	String LINUX_TOOLS_DIR = "linux"; //$NON-NLS-1$
	String MAC_TOOLS_DIR = "mac"; //$NON-NLS-1$	
	
	/** Variables */
	String VAR_COMPILER = "openstm32_compiler_path"; //$NON-NLS-1$
	/**
	 * Names of variables that hold the compiler and OpenOCD paths.
	 */
	String VAR_OPENOCD = "openstm32_openocd_path"; //$NON-NLS-1$	
	
	/** Directory configuration for windows */
	String COMPILER_WIN_x86_DIR = WINDOWS_TOOLS_DIR + File.separatorChar + "compiler" + File.separatorChar + "bin";
	/**
	 * Resolves to "windows/flasher" on a Unix-style separator, and the binary and algo paths below
	 * extend it.
	 */
	String FLASHER_WIN_x86_DIR = WINDOWS_TOOLS_DIR + File.separatorChar + "flasher";
	/**
	 * Full relative path of the flasher executable, for example
	 * "windows/flasher/ac6_stm32flash.exe".
	 */
	String FLASHER_WIN_x86_BIN = FLASHER_WIN_x86_DIR + File.separatorChar + "ac6_stm32flash.exe";
	String FLASHER_ALGO_WIN_x86_DIR = FLASHER_WIN_x86_DIR + File.separatorChar + "algo";
	
	/** Firmware list file name */
	String LOCAL_FIRMWARE_LIST_FILE = "local_firmwares"; //$NON-NLS-1$
	
	/** OpenOCD tool directory */
	String OPENOCD_DIR = "openocd";
	String SCRIPTS_DIR = "scripts";
	/**
	 * Combines the two names above into "openocd/scripts" with the host separator.
	 */
	String OPENOCD_SCRIPTS_DIR = OPENOCD_DIR + File.separatorChar + SCRIPTS_DIR;
	String OPENOCD_SCRIPTS_BOARD_DEFAULT_DIR = "board";
	/**
	 * Sub-folder names inside the OpenOCD scripts directory for default and ST board scripts.
	 */
	String OPENOCD_SCRIPTS_BOARD_ST_DIR = "st_board";
	
	/** Board definition error */
	String INTERNAL_ERROR_LOADING_BOARD       = "Loading board definition error";
	/**
	 * Title strings pair with the _MSG strings that follow: the title heads the dialog and the
	 * message gives its detail.
	 */
	String INTERNAL_ERROR_LOADING_ADDITIONAL_BOARD = "Loading additional board definition error";
	String INTERNAL_ERROR_LOADING_BOARD_MSG   = "Board definition not found";
	
	/** CMSIS definition error */
	String INTERNAL_ERROR_LOADING_CMSIS       = "Loadind board cmsis error";
	/**
	 * The CMSIS messages MSG0 to MSG3 separate "not found", "cannot parse", "bad format" and
	 * "invalid" failures under one title.
	 */
	String INTERNAL_ERROR_LOADING_CMSIS_MSG   = "Cannot load board cmsis definition";
	String INTERNAL_ERROR_LOADING_CMSIS_MSG0  = "Board cmsis definition not found";
	String INTERNAL_ERROR_LOADING_CMSIS_MSG1  = "Cannot parse board cmsis definition";
	String INTERNAL_ERROR_LOADING_CMSIS_MSG2  = "Cmsis definition format is not correct";
	String INTERNAL_ERROR_LOADING_CMSIS_MSG3  = "Cmsis definition is invalid";
	
	/** Default toolchain value error */
	String INTERNAL_ERROR_TOOLCHAIN_VALUE      = "Auto-set toolchain value error";
	/**
	 * Used by CrossCommandLineGenerator when reading toolchain options throws a BuildException.
	 */
	String INTERNAL_ERROR_TOOLCHAIN_VALUE_MSG  = "Cannot set the toolchain default options";
	
	/** Creating Main Error */
	String INTERNAL_ERROR_MAIN_TEMPLATE      = "Creating main error";
	String INTERNAL_ERROR_MAIN_TEMPLATE_MSG0 = "Add Main failure: cannot read main template source";
	String INTERNAL_ERROR_MAIN_TEMPLATE_MSG1 = "Add Main failure: cannot copy main template";
	
	/** Creating script Error */
	String INTERNAL_ERROR_SCRIPT_TEMPLATE      = "Creating script error";
	String INTERNAL_ERROR_SCRIPT_TEMPLATE_MSG0 = "Create script failure: cannot read script template source";
	String INTERNAL_ERROR_SCRIPT_TEMPLATE_MSG1 = "Create script failure: cannot copy script template";

	/** Creating minimal project Error */
	String INTERNAL_ERROR_MINIMAL_TEMPLATE      = "Creating minimal project error";
	String INTERNAL_ERROR_MINIMAL_TEMPLATE_MSG0 = "Create minimal project failure: cannot read template source";
	String INTERNAL_ERROR_MINIMAL_TEMPLATE_MSG1 = "Create minimal project failure: cannot copy template";
	
	/** Download Firmware Error */
	String INTERNAL_ERROR_DOWNLOAD_FIRMWARE      = "Cannot download board firmware";
	String INTERNAL_ERROR_DOWNLOAD_FIRMWARE_MSG0 = "Downloading firmware failure: firmware url invalid";
	String INTERNAL_ERROR_DOWNLOAD_FIRMWARE_MSG1 = "Downloading firmware failure: proxy configuration or firmware link down";
	
	/** Extract Firmware Error */
	String INTERNAL_ERROR_EXTRACT_FIRMWARE      = "Cannot extract board firmware";
	String INTERNAL_ERROR_EXTRACT_FIRMWARE_MSG0 = "Extracting firmware failure: firmware archive corrupted";
	
	/** Board refers to an unknown MCU */
	String INTERNAL_ERROR_PARENT_MCU_BOARD      = "Not existing MCU";
	/**
	 * The text ends with " : " including a trailing space, so appended text follows it directly.
	 */
	String INTERNAL_ERROR_PARENT_MCU_BOARD_MSG  = "The following board has an unknown MCU : ";
	
	/** Board duplicated warning message */
	String INTERNAL_CONFIRM_DUPLICATED_BOARD     = "This board already exists";
	/**
	 * Confirmation prompts for overwriting an existing board, MCU or series end with a colon.
	 */
	String INTERNAL_CONFIRM_DUPLICATED_BOARD_MSG = "Do you want to overwrite the board :";
	
	/** MCU duplicated warning message */
	String INTERNAL_CONFIRM_DUPLICATED_MCU       = "This mcu already exists";
	String INTERNAL_CONFIRM_DUPLICATED_MCU_MSG   = "Do you want to overwrite the mcu :";
	
	/** Serie duplicated warning message */
	String INTERNAL_CONFIRM_DUPLICATED_FAMILY     = "This serie already exists";
	String INTERNAL_CONFIRM_DUPLICATED_FAMILY_MSG = "Do you want to overwrite the serie :";
}
