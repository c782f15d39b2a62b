/*
 * Checks which ST libraries and third-party folders FirmwareScanner finds in extracted firmware
 * folders, and which user components STM32FirmwareScriptScanner takes from a populate script.
 * setUp writes a zip holding only a root folder entry for each firmware, then builds the extracted
 * trees by hand, mixing wanted folders with CMSIS, drivers, _Patch folders and loose files so the
 * expected sets show what gets filtered out. The targets are the shipped STM32F4DISCOVERY board
 * and the STM32F407VGTx MCU.
 */
package fr.ac6.mcu.ide.process.internal.libraries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ac6.mcu.firmware.core.FirmwareScript;
import fr.ac6.mcu.ide.FirmwareServer;
import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.TestHome;
import fr.ac6.mcu.ide.core.ITargetPart;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The libraries and third parties found in a firmware folder and in a populate script.
 */
public class FirmwareScannerTest {

	private static ITargetPart board;

	@BeforeAll
	static void setUp() throws Exception {
		TestHome.start();
		board = MCUIdeResources.getInstance().getBoard( "STM32F4DISCOVERY" );
		// Firmwares already downloaded and extracted: nothing is fetched
		File firmwares = new File( MCUIdePlugin.getFirmwareDirectoryLocation() );
		firmwares.mkdirs();
		FirmwareServer.zip( new File( firmwares, "STM32F4xx_DSP_StdPeriph_Lib_V1.8.0.zip" ), "STM32F4xx_DSP_StdPeriph_Lib_V1.8.0" );
		FirmwareServer.zip( new File( firmwares, "STM32Cube_FW_F4_V1.4.0.zip" ), "STM32Cube_FW_F4_V1.4.0" );
		// The patch zip has the same root folder as the base Cube zip, while the extracted HAL
		// tree below is named V1.4.1.
		FirmwareServer.zip( new File( firmwares, "STM32Cube_FW_F4_Patch_V1.4.1.zip" ), "STM32Cube_FW_F4_V1.4.0" );
		create( new File( firmwares, "STM32F4xx_DSP_StdPeriph_Lib_V1.8.0" ), "Libraries/CMSIS/", "Libraries/STM32F4xx_StdPeriph_Driver/",
				"Libraries/STM32F4x7_ETH_Driver/", "Libraries/STM32F10x_ETH_Driver/", "Libraries/STM32_USB_OTG_Driver/",
				"Utilities/Third_Party/fat_fs/ffconf.h", "Utilities/Third_Party/fat_fs/inc/ff.h", "Utilities/Third_Party/fat_fs/src/ff.c",
				"Utilities/Third_Party/Patch_fat_fs/", "Utilities/Third_Party/readme.txt" );
		create( new File( firmwares, "STM32Cube_FW_F4_V1.4.1" ), "Middlewares/ST/STM32_USB_Device_Library/",
				"Middlewares/Third_Party/FreeRTOS/", "Middlewares/Third_Party/FreeRTOS_Patch/" );
	}

	/**
	 * Creates the folders (paths ending with "/") and files under root.
	 */
	static void create(File root, String... paths) throws Exception {
		// A path ending with "/" becomes a folder; any other path becomes a file whose content is
		// the path itself.
		for( String path : paths ) {
			File file = new File( root, path );
			// Parents are created first so that nested files such as fat_fs/inc/ff.h can be
			// written.
			file.getParentFile().mkdirs();
			if( path.endsWith( "/" ) ) {
				file.mkdirs();
			}
			else {
				Files.writeString( file.toPath(), path );
			}
		}
	}

	static Set<String> names(ArrayList<File> files) {
		// Names are compared as sets, so the order in which the scanner lists folders does not
		// matter.
		return files.stream().map( File::getName ).collect( Collectors.toSet() );
	}

	@Test
	void scansFirmwareFolders() {
		NullProgressMonitor monitor = new NullProgressMonitor();
		// From the StdPeriph tree only the F4x7 Ethernet and USB OTG drivers are expected: CMSIS,
		// STM32F4xx_StdPeriph_Driver and STM32F10x_ETH_Driver are left out.
		assertEquals( Set.of( "STM32F4x7_ETH_Driver", "STM32_USB_OTG_Driver" ), names( FirmwareScanner.scanLibraries( board, "StdPeriph", monitor ) ) );
		// An MCU's family name is shorter than the library names
		ITargetPart mcu = MCUIdeResources.getInstance().getMcu( "STM32F407VGTx" );
		assertEquals( Set.of( "STM32F4x7_ETH_Driver", "STM32_USB_OTG_Driver" ), names( FirmwareScanner.scanLibraries( mcu, "StdPeriph", monitor ) ) );
		ArrayList<File> thirdParties = FirmwareScanner.scanThirdParties( board, "StdPeriph", monitor );
		// Patch_fat_fs and the readme.txt file are not reported as third parties.
		assertEquals( Set.of( "fat_fs" ), names( thirdParties ) );
		// fat_fs yields include paths relative to its folder: the folder itself as "" and inc with
		// a leading separator; src, holding only ff.c, is not listed.
		assertEquals( Set.of( "", File.separator + "inc" ), Set.copyOf( FirmwareScanner.getListIncludeRelativePath( thirdParties.get( 0 ) ) ) );

		// With HAL the Cube tree is scanned instead, giving the ST middleware library and FreeRTOS
		// but not FreeRTOS_Patch.
		assertEquals( Set.of( "STM32_USB_Device_Library" ), names( FirmwareScanner.scanLibraries( board, "HAL", monitor ) ) );
		assertEquals( Set.of( "FreeRTOS" ), names( FirmwareScanner.scanThirdParties( board, "HAL", monitor ) ) );
	}

	@Test
	void listsUserComponentsOfScript(@TempDir File dir) throws Exception {
		String script = "<firmwareScript>"
				+ "<component name=\"Drivers\" user=\"false\"><directory src=\"Middlewares/ST/Core\"/><directory src=\"Libraries/Core\"/></component>"
				+ "<component name=\"HalLib\" user=\"true\"><directory src=\"Middlewares/ST/Usb\"/></component>"
				+ "<component name=\"HalTp\" user=\"true\"><subScript src=\"Middlewares/Third_Party/FreeRTOS\"/></component>"
				+ "<component name=\"StdLib\" user=\"true\"><directory src=\"Libraries/STM32_USB_OTG_Driver\"/></component>"
				+ "<component name=\"StdTp\" user=\"true\"><directory src=\"Utilities/Third_Party/fat_fs\"/></component>"
				+ "</firmwareScript>";
		File hal = new File( dir, "Cube_hal.xml" );
		File stdPeriph = new File( dir, "Lib_stdperiph.xml" );
		Files.writeString( hal.toPath(), script );
		Files.writeString( stdPeriph.toPath(), script );

		// Both files hold the same script and only their names differ, yet the results differ by
		// file: each kind returns only user="true" components whose paths lie in its own tree, and
		// Drivers, with user="false", is never returned.
		assertEquals( Set.of( "HalLib" ), STM32FirmwareScriptScanner.getSTLibraries( new FirmwareScript( hal ) ) );
		assertEquals( Set.of( "HalTp" ), STM32FirmwareScriptScanner.getThirdParties( new FirmwareScript( hal ) ) );
		assertEquals( Set.of( "StdLib" ), STM32FirmwareScriptScanner.getSTLibraries( new FirmwareScript( stdPeriph ) ) );
		assertEquals( Set.of( "StdTp" ), STM32FirmwareScriptScanner.getThirdParties( new FirmwareScript( stdPeriph ) ) );
	}
}
