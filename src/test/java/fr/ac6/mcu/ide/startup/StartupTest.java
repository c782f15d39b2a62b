/*
 * Checks the two start-up jobs: InstallResourceStartup copies library folders from the plug-in's
 * lib_project resource folder into the roaming folder, and DownloadLibrariesStartup downloads and
 * extracts the firmware zips named by board definitions. setUp serves a zip from a temporary
 * folder over a local HTTP server and writes a custom board whose StdPeriph firmware URL points at
 * it. The server is stopped in tearDown once both tests have run.
 */
package fr.ac6.mcu.ide.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.ide.FirmwareServer;
import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.TestHome;
import fr.ac6.mcu.ide.utils.FileUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start-up jobs: library folders installed in the roaming folder, firmwares downloaded.
 */
public class StartupTest {

	/**
	 * One day in milliseconds, used to date the library folder into the past.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private static File roaming;
	private static HttpServer server;

	@TempDir
	static File served;

	@BeforeAll
	static void setUp() throws Exception {
		roaming = TestHome.start();
		FirmwareServer.zip( new File( served, "Local_Lib_V1.0.0.zip" ), "Local_Lib_V1.0.0", "inc/local.h" );
		server = FirmwareServer.serve( served );
		File boards = new File( roaming, MCUIdeResources.BOARD_DEF_DIR );
		boards.mkdirs();
		// The series are redefined without their vendor firmwares: only this machine is reached
		Files.writeString( new File( boards, "local.xml" ).toPath(), "<targets>"
				+ "<family id=\"STM32F0\" name=\"STM32F0\"/><family id=\"STM32F4\" name=\"STM32F4\"/><family id=\"STM32L1\" name=\"STM32L1\"/>"
				+ "<board id=\"local\" name=\"Local\" mcuId=\"STM32F407VGTx\"><firmwares><firmware type=\"StdPeriph\" name=\"Local_Lib\" url=\""
				+ FirmwareServer.getUrl( server ) + "Local_Lib_V1.0.0.zip\"/></firmwares></board></targets>" );
	}

	@AfterAll
	static void tearDown() {
		server.stop( 0 );
	}

	@Test
	void installsNewerLibraryFolder() throws Exception {
		File libs = new File( MCUIdePlugin.getResourceLocation(), "lib_project" );
		boolean created = libs.mkdirs();
		File lib = new File( libs, "test_lib" );
		File header = new File( lib, "inc/lib.h" );
		File copy = new File( roaming, "test_lib/inc/lib.h" );
		try {
			header.getParentFile().mkdirs();
			Files.writeString( header.toPath(), "v1" );
			lib.setLastModified( System.currentTimeMillis() - 2 * DAY );
			new InstallResourceStartup().earlyStartup();
			assertEquals( "v1", Files.readString( copy.toPath() ) );

			// A newer version of the plug-in's folder replaces the copy
			Files.writeString( header.toPath(), "v2" );
			// The folder is now one day old instead of two, so it is newer than at the first run,
			// which makes the second run replace the copy.
			lib.setLastModified( System.currentTimeMillis() - DAY );
			new InstallResourceStartup().earlyStartup();
			assertEquals( "v2", Files.readString( copy.toPath() ) );
		}
		finally {
			// mkdirs returns false when lib_project already existed, so only test_lib is deleted
			// then and the plug-in's folder is kept.
			FileUtils.delete( created ? libs : lib );
		}
	}

	@Test
	void downloadsAndExtractsFirmwares() throws Exception {
		new DownloadLibrariesStartup().earlyStartup();
		// Joining with a null family waits for every scheduled job, so the download and extraction
		// are finished before the check.
		Job.getJobManager().join( null, null );
		// The zip's root folder Local_Lib_V1.0.0 is expected under the firmware directory with its
		// header inside.
		assertTrue( new File( MCUIdePlugin.getFirmwareDirectoryLocation(), "Local_Lib_V1.0.0/inc/local.h" ).isFile() );
	}
}
