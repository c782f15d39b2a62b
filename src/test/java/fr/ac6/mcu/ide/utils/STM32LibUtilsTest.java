/*
 * Tests firmware lookup for a target. It checks how STM32LibUtils merges board, MCU and series
 * data, how it downloads, extracts and patches an archive from an HTTP server started on this
 * machine, and how it treats a broken archive. setUp serves a made-up Cube F4 archive and its
 * patch, then writes a definition that names that server and adds two boards, Local F4 and Corrupt
 * F4, whose own firmware URLs are not the served ones. The server runs for the whole class and is
 * stopped in tearDown.
 */
package fr.ac6.mcu.ide.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.ide.FirmwareServer;
import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.TestHome;
import fr.ac6.mcu.ide.core.CDefine;
import fr.ac6.mcu.ide.core.Firmware;
import fr.ac6.mcu.ide.core.ITargetPart;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The firmware of a target, merged from its board, MCU and series, then downloaded, extracted
 * and patched from a mirror on this machine.
 */
public class STM32LibUtilsTest {

	/**
	 * Board-level URL of Local F4; the mirror test still expects the archive, which only the local
	 * server holds.
	 */
	private static final String DEAD_URL = "http://127.0.0.1:1/firmwares/STM32Cube_FW_F4_V1.4.0.zip";

	private static HttpServer server;

	/**
	 * Static, so JUnit creates one directory for the whole class and the server reads from it in
	 * every test.
	 */
	@TempDir
	static File served;

	@BeforeAll
	static void setUp() throws Exception {
		File roaming = TestHome.start();
		// The patch archive adds hal_fix.c to the same firmware, so the patched folder is expected
		// to hold both files.
		FirmwareServer.zip( new File( served, "STM32Cube_FW_F4_V1.4.0.zip" ), "STM32Cube_FW_F4_V1.4.0", "Drivers/hal.c" );
		FirmwareServer.zip( new File( served, "STM32Cube_FW_F4_Patch_V1.4.1.zip" ), "STM32Cube_FW_F4_V1.4.0", "Drivers/hal_fix.c" );
		server = FirmwareServer.serve( served );
		File boards = new File( roaming, MCUIdeResources.BOARD_DEF_DIR );
		boards.mkdirs();
		// The server element points this definition at the local server started above.
		Files.writeString( new File( boards, "localf4.xml" ).toPath(), "<targets><server url=\"" + FirmwareServer.getUrl( server ) + "\"/>"
				+ "<board id=\"localf4\" name=\"Local F4\" mcuId=\"STM32F407VGTx\">"
				+ "<firmwares><firmware type=\"HAL\" url=\"" + DEAD_URL + "\"/></firmwares></board>"
				+ "<board id=\"corruptf4\" name=\"Corrupt F4\" mcuId=\"STM32F407VGTx\"><firmwares><firmware type=\"HAL\" url=\""
				+ "http://127.0.0.1:1/STM32Cube_FW_F4_V1.3.0.zip\"/></firmwares></board></targets>" );
	}

	@AfterAll
	static void tearDown() {
		server.stop( 0 );
	}

	/**
	 * Names of the firmware's C defines in list order, so the assertions check order as well as
	 * content.
	 */
	static List<String> defines(Firmware firmware) {
		return firmware.getListCDefines().stream().map( CDefine::getName ).collect( Collectors.toList() );
	}

	@Test
	void mergesFirmwareFromBoardMcuAndSeries() {
		MCUIdeResources resources = MCUIdeResources.getInstance();
		// USE_STM32F4_DISCO is the only define that Local F4 lacks below, so it comes with the
		// discovery board itself.
		Firmware hal = STM32LibUtils.getFirmware( resources.getBoard( "STM32F4DISCOVERY" ), "HAL" );
		assertEquals( "STM32Cube_FW_F4", hal.getName() );
		assertEquals( "https://www.st.com/resource/en/firmware/STM32Cube_FW_F4_V1.4.0.zip", hal.getUrl() );
		assertEquals( "STM32Cube_FW_F4_Patch_V1.4.1.zip", hal.getPatch() );
		assertEquals( List.of( "USE_HAL_DRIVER", "STM32F407xx", "USE_STM32F4_DISCO" ), defines( hal ) );

		// The board's URL wins; the patch and the MCU's defines are kept
		Firmware local = STM32LibUtils.getFirmware( resources.getBoard( "Local F4" ), "HAL" );
		assertEquals( DEAD_URL, local.getUrl() );
		assertEquals( "STM32Cube_FW_F4_Patch_V1.4.1.zip", local.getPatch() );
		assertEquals( List.of( "USE_HAL_DRIVER", "STM32F407xx" ), defines( local ) );

		ITargetPart f0 = resources.getBoard( "STM32F0DISCOVERY" );
		// A target without firmware of the asked type gives null rather than an exception.
		assertNull( STM32LibUtils.getFirmware( f0, "HAL" ) );
		Firmware stdPeriph = STM32LibUtils.getFirmware( f0, "stdperiph" );
		assertEquals( "STM32F0xx_StdPeriph_Lib", stdPeriph.getName() );
		assertEquals( List.of( "USE_STDPERIPH_DRIVER", "STM32F051" ), defines( stdPeriph ) );
	}

	@Test
	void downloadsExtractsAndPatchesFromMirror() {
		ITargetPart board = MCUIdeResources.getInstance().getBoard( "Local F4" );
		// Filled in by getLocalFirmware; the test expects it to read "true" once the work is done.
		StringBuilder done = new StringBuilder();
		File firmware = STM32LibUtils.getLocalFirmware( board, "HAL", new NullProgressMonitor(), done );
		// The folder is named after the patch version, 1.4.1, not the archive's 1.4.0, and sits in
		// the firmware download folder.
		assertEquals( new File( MCUIdePlugin.getFirmwareDirectoryLocation(), "STM32Cube_FW_F4_V1.4.1" ), firmware );
		assertEquals( "true", done.toString() );
		assertTrue( new File( firmware, "Drivers/hal.c" ).isFile() );
		assertTrue( new File( firmware, "Drivers/hal_fix.c" ).isFile() );
		// The roaming check then finds that same folder by name.
		assertEquals( "STM32Cube_FW_F4_V1.4.1", STM32LibUtils.checkFirmwareInRoaming( board, "HAL" ) );
	}

	@Test
	void corruptArchiveOfPatchedFirmwareIsNotFound() throws Exception {
		ITargetPart board = MCUIdeResources.getInstance().getBoard( "Corrupt F4" );
		// The additional firmwares folder gets the same broken archive, so both lookups meet it.
		File additional = new File( MCUIdePlugin.getAdditionalFile(), "firmwares" );
		additional.mkdirs();
		try {
			// A truncated archive
			byte[] truncated = { 'P', 'K', 3, 4, 20, 0 };
			Files.write( new File( MCUIdePlugin.getFirmwareDirectoryLocation(), "STM32Cube_FW_F4_V1.3.0.zip" ).toPath(), truncated );
			Files.write( new File( additional, "STM32Cube_FW_F4_V1.3.0.zip" ).toPath(), truncated );
			// A broken archive makes both checks return null instead of a folder name.
			assertNull( STM32LibUtils.checkFirmwareInRoaming( board, "HAL" ) );
			assertNull( STM32LibUtils.checkFirmwareAdditional( board, "HAL" ) );
			// A page saved in place of the archive
			Files.writeString( new File( MCUIdePlugin.getFirmwareDirectoryLocation(), "STM32Cube_FW_F4_V1.3.0.zip" ).toPath(), "<html/>" );
			// A file that is not a zip at all also gives null.
			assertNull( STM32LibUtils.checkFirmwareInRoaming( board, "HAL" ) );
		}
		finally {
			// Removes the additional folder even when an assertion fails.
			FileUtils.delete( MCUIdePlugin.getAdditionalFile() );
		}
	}
}
