/*
 * Programs or erases a microcontroller's flash by running an external flasher executable found
 * under the plugin's flasher directory, and resets the debug probe through a second executable.
 * Each flash operation takes the MCU's family name from the resource registry and picks a
 * flash-algorithm file from the "algo" subdirectory that matches it. It then builds an argument
 * array, starts the process with inherited I/O and blocks until the process exits. The process
 * exit code is returned unchanged, or -1 when the executable path or algorithm file cannot be
 * resolved, and getMessage turns known codes into user text. Every member is static and no state
 * is kept between calls.
 */
package fr.ac6.mcu.ide.flash;

import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.Mcu;
import fr.ac6.mcu.ide.core.Memory;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

@Deprecated
public class STLinkFlasher {
	/**
	 * Exit codes of the flasher executable as getMessage interprets them: 0 is success, 1 to 7 are
	 * probe or host errors, and 99 means a wrong target.
	 */
	public static final int FLASHER_OK = 0;
	public static final int FLASHER_ERR_MFC = 1;
	public static final int FLASHER_ERR_MODULE = 2;
	public static final int FLASHER_ERR_STLINK_NO_DEVICE = 3;
	public static final int FLASHER_ERR_STLINK_DLL_ERR = 4;
	public static final int FLASHER_ERR_STLINK_CONNECT_ERR = 5;
	public static final int FLASHER_ERR_STLINK_USB_COMM_ERR = 6;

	public static final int FLASHER_ERR_STLINK_OLD_FIRMWARE_WARNING = 7;
	public static final int FLASHER_INIT_FAILED = 99;
	/**
	 * Command-line switches for the flasher; the "_l1" program switch replaces the plain one for
	 * families whose name contains "stm32l1".
	 */
	public static final String FLASHER_ARG_PROG = "-prog";
	public static final String FLASHER_ARG_PROG_L1 = "-prog_l1";
	public static final String FLASHER_ARG_ERASE = "-erasechip";
	public static final String FLASHER_ARG_LOADER = "-loader";
	public static final String FLASHER_ARG_BINARY = "-binary";
	public static final String FLASHER_ARG_RESET = "-reset";
	
	public static int programChip(String mcuName, String binaryLocation, IProgressMonitor monitor) throws IOException, InterruptedException {
		// Stays -1 when the flasher or algorithm cannot be resolved; getMessage does not list -1,
		// so it is reported as "Unknown error".
		int ret = -1;
		// The family is the parent of the MCU in the registry, so mcuName must be a name the
		// registry knows, because the result is dereferenced at once.
		String familyName = MCUIdeResources.getInstance().getMcu(mcuName).getParent().getName();
		monitor.beginTask("Programming chip...", IProgressMonitor.UNKNOWN);
		// Both lookups must succeed before anything is launched; if either fails, ret stays -1 and
		// the monitor is still closed below.
		if (getFlasher() != null && getAlgo(familyName, mcuName) != null) {
			String argProg = FLASHER_ARG_PROG;
			// The test lowercases the name and looks for a substring, so a family named "STM32L1"
			// selects -prog_l1, and any other family keeps -prog.
			if (familyName.toLowerCase().contains("stm32l1")){
				argProg = FLASHER_ARG_PROG_L1;
			}
			// One argument each, so a binary or algorithm path containing spaces stays whole.
			String[] command = {getFlasher(), argProg, FLASHER_ARG_LOADER, getAlgo(familyName, mcuName).getAbsolutePath(),
					FLASHER_ARG_BINARY, binaryLocation};
			// The flasher writes to this process's output, so it never blocks on a full pipe.
			Process programProcess = new ProcessBuilder(command).inheritIO().start();
			// Blocks the calling thread until the flasher exits.
			programProcess.waitFor();
			// exitValue is read only after waitFor has returned, so the process has ended and the
			// raw code can be handed to getMessage.
			ret = programProcess.exitValue();
		}
		// Reached on every path, including when no process was started.
		monitor.done();
		return ret;
	}
	
    // add "-reset" after the binary path
    public static int programChipWithReset(String mcuName, String binaryLocation, IProgressMonitor monitor) throws IOException, InterruptedException {
        // Follows programChip step by step, except that -reset is appended last and the command
        // line is printed to standard output joined by spaces.
        int ret = -1;
        String familyName = MCUIdeResources.getInstance().getMcu(mcuName).getParent().getName();
        monitor.beginTask("Programming chip...", IProgressMonitor.UNKNOWN);
        if (getFlasher() != null && getAlgo(familyName, mcuName) != null) {
            String argProg = FLASHER_ARG_PROG;
            if (familyName.toLowerCase().contains("stm32l1")){
                argProg = FLASHER_ARG_PROG_L1;
            }
            String[] command = {getFlasher(), argProg, FLASHER_ARG_LOADER, getAlgo(familyName, mcuName).getAbsolutePath(),
                    FLASHER_ARG_BINARY, binaryLocation, FLASHER_ARG_RESET};
            System.out.println (String.join(" ", command));
            Process programProcess = new ProcessBuilder(command).inheritIO().start();
            programProcess.waitFor();
            ret = programProcess.exitValue();
        }
        monitor.done();
        return ret;
    }
	
	/**
	 * Erasing passes only the erase switch and the loader, with no binary; the lookups and the -1
	 * fallback are the same as for programming.
	 */
	public static int eraseChip(String mcuName, IProgressMonitor monitor) throws InterruptedException, IOException{
		int ret = -1;
		String familyName = MCUIdeResources.getInstance().getMcu(mcuName).getParent().getName();
		monitor.beginTask("Erasing chip...", IProgressMonitor.UNKNOWN);
		if (getFlasher() != null && getAlgo(familyName, mcuName) != null) {
			String[] command = {getFlasher(), FLASHER_ARG_ERASE, FLASHER_ARG_LOADER, getAlgo(familyName, mcuName).getAbsolutePath()};
			System.out.println("cmd : "+String.join(" ", command));
			Process process = new ProcessBuilder(command).inheritIO().start();
			process.waitFor();
			ret = process.exitValue();
		}
		monitor.done();
		return ret;
	}
	
	/**
	 * The path is built without checking that the file exists; if the flasher location cannot be
	 * resolved, the stack trace is printed and null is returned, and callers treat null as "not
	 * available".
	 */
	private static String getFlasher(){
		try {
			return MCUIdePlugin.getFlasherLocation() + File.separator + "ac6_stm32flasher";
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Resolved like getFlasher but for the reset executable; resetSTLink checks that the file
	 * exists before running it.
	 */
	private static String getReset(){
		try {
			return MCUIdePlugin.getFlasherLocation() + File.separator + "ac6_stm32reset";
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	private static File getAlgo(String familyName, String mcuName){
		try {
			File algoDir = new File(MCUIdePlugin.getFlasherLocation() + File.separator + "algo");
			// The first matching file in listing order wins; File.listFiles guarantees no order,
			// so when several files match, which one is chosen is unspecified.
			for (File file : algoDir.listFiles()) {
				String fileName = file.getName().toLowerCase();
				// Outside STM32L1, a file matches if its name contains the family name. For L1 its
				// name, less the extension, must also end with the memory-size suffix.
				if (!familyName.toLowerCase().contains("stm32l1")){
					if(fileName.contains(familyName.toLowerCase())) {
						return file;
					}
				}else{
					// If getLxSuffix returns "", endsWith("") is always true, so any L1 algo file
					// matches.
					if(fileName.contains(familyName.toLowerCase()) && fileName.replaceFirst("\\.[^.]*$", "").endsWith(getLxSuffix(mcuName))){
						return file;
					}
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when no file matches or the flasher location cannot be resolved.
		return null;
	}
	
	/**
	 * Any code not listed, including the -1 that this class's methods return, falls through to
	 * "Unknown error".
	 */
	public static String getMessage(int retCode) {
		switch (retCode) {
		case FLASHER_OK:
			return "OK";
		case FLASHER_ERR_MFC:
			return "Fatal Error: MFC initialization failed";
		case FLASHER_ERR_MODULE:
			return "Fatal Error: Get Module Handle failed";
		case FLASHER_ERR_STLINK_NO_DEVICE:
			return "ST-Link not detected";
		case FLASHER_ERR_STLINK_DLL_ERR:
			return "ST-Link driver has to be installed";
		case FLASHER_ERR_STLINK_CONNECT_ERR:
			return "ST-Link connection error";
		case FLASHER_ERR_STLINK_USB_COMM_ERR:
			return "USB Communication error";
		case FLASHER_ERR_STLINK_OLD_FIRMWARE_WARNING:
			return "Old ST-Link Firmware error, please update it\n Check on : http://www.st.com/web/en/catalog/tools/PF258165";
		case FLASHER_INIT_FAILED:
			return "Wrong target";
		default:
			break;
		}
		return "Unknown error";
	}
	
	public static int resetSTLink(IProgressMonitor monitor) throws IOException, InterruptedException {
		// When the reset executable is absent, the method returns -1 without starting a process or
		// touching the monitor.
		int ret = -1;String command = getReset();if (new File(command).exists()){
			monitor.beginTask("Resetting St-Link...", IProgressMonitor.UNKNOWN);Process process = new ProcessBuilder(command).inheritIO().start();
			process.waitFor();ret = process.exitValue();monitor.done();
		} return ret;
	}	
	/**
	 * Overload that runs with a no-op monitor, discards the exit code and only prints I/O or
	 * interrupt exceptions.
	 */
	public static void resetSTLink(){
		try {
			resetSTLink(new NullProgressMonitor());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Depending on memory size, the algo has a different binary name
	 */
	private static String getLxSuffix(String mcuName){
		// Only ROM-type memories are checked, and the first whose size string equals one of three
		// literals decides: "0x20000" (128 KiB) gives "md", "0x40000" (256 KiB) gives "mdp",
		// "0x60000" (384 KiB) gives "hd".
		Mcu mcu = MCUIdeResources.getInstance().getMcu(mcuName);
		for (Memory mem : mcu.getListMemories()) {
			if (mem.getType().equals("ROM")) {
				// Sizes are compared as exact strings, so a size written as "0x060000" or in
				// decimal matches none of them.
				if (mem.getSize().equals("0x60000")) {
					return "hd";
				} else if (mem.getSize().equals("0x40000")) {
					return "mdp";
				} else if (mem.getSize().equals("0x20000")) {
					return "md";
				}
			}
		}
		// Any other size, or an MCU with no ROM entry, yields "", and getAlgo then accepts every
		// file of the family.
		return "";
	}
}
