/*
 * Generates the OpenOCD script of each supported board into a temporary folder and runs openocd on
 * it with a shutdown command, expecting each run to exit with 0. The test is skipped, not failed,
 * when no executable openocd is found on PATH.
 */
package fr.ac6.mcu.ide.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.TestHome;
import fr.ac6.mcu.ide.core.Board;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The generated board scripts are parsed by OpenOCD.
 */
public class OpenOCDScriptGeneratorTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestHome.start();
	}

	@Test
	void openocdParsesShippedBoardScripts(@TempDir File dir) throws Exception {
		assumeTrue( Stream.of( System.getenv( "PATH" ).split( File.pathSeparator ) ).anyMatch( p -> new File( p, "openocd" ).canExecute() ),
				"openocd is not installed" );
		for( Board board : MCUIdeResources.getInstance().getListSupportedBoards() ) {
			OpenOCDScriptGenerator.generate( board, dir.getPath() );
			Process process = new ProcessBuilder( "openocd", "-f", new File( dir, board.getId() + ".cfg" ).getPath(), "-c", "shutdown" )
					.redirectErrorStream( true ).redirectOutput( new File( dir, "openocd.log" ) ).start();
			// waitFor gives false if openocd has not exited after 60 seconds, failing with the
			// board's name.
			assertTrue( process.waitFor( 60, TimeUnit.SECONDS ), board.getName() );
			// Each run truncates openocd.log, so the failure message shows only the failing
			// board's output.
			assertEquals( 0, process.exitValue(), board.getName() + ": " + Files.readString( dir.toPath().resolve( "openocd.log" ) ) );
		}
	}
}
