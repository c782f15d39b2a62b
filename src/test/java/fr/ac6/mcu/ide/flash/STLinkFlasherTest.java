/*
 * Checks the program, erase and reset calls of STLinkFlasher and the loader it picks for STM32L1
 * parts. setUp adds two STM32L1 MCUs that differ only in flash size to the custom definitions
 * before the resources load. The first test expects programmed bytes to appear in chip_flash.bin
 * in the flasher location; the second captures System.out to inspect the command line used.
 */
package fr.ac6.mcu.ide.flash;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.TestHome;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Programming, erasing and resetting through the flasher stand-in.
 */
public class STLinkFlasherTest {

	private static final NullProgressMonitor MONITOR = new NullProgressMonitor();

	@BeforeAll
	static void setUp() throws Exception {
		File boards = new File( TestHome.start(), MCUIdeResources.BOARD_DEF_DIR );
		boards.mkdirs();
		Files.writeString( new File( boards, "l1.xml" ).toPath(), "<targets>" + mcu( "STM32L151ZETx", "0x60000" )
				+ mcu( "STM32L151C8Tx", "0x20000" ) + "</targets>" );
	}

	static String mcu(String id, String romSize) {
		// Builds one mcu element with a single ROM memory at 0x08000000 whose size is romSize.
		return "<mcu id=\"" + id + "\" name=\"" + id + "\" familyId=\"STM32L1\" core=\"ARM Cortex-M3\"><memories>"
				+ "<memory name=\"FLASH\" type=\"ROM\" address=\"0x08000000\" size=\"" + romSize + "\"/></memories></mcu>";
	}

	@Test
	void programsThenErasesChip(@TempDir File dir) throws Exception {
		// A space in the path stays within one argument
		File binary = new File( dir, "my app.bin" );
		byte[] content = { 1, 2, 3, 4 };
		Files.write( binary.toPath(), content );
		File flash = new File( MCUIdePlugin.getFlasherLocation(), "chip_flash.bin" );

		assertEquals( 0, STLinkFlasher.programChip( "STM32F407VGTx", binary.getPath(), MONITOR ) );
		assertArrayEquals( content, Files.readAllBytes( flash.toPath() ) );
		assertEquals( 0, STLinkFlasher.eraseChip( "STM32F407VGTx", MONITOR ) );
		// Erasing is expected to leave the flash file empty.
		assertEquals( 0, flash.length() );
		assertEquals( 0, STLinkFlasher.resetSTLink( MONITOR ) );

		int missing = STLinkFlasher.programChip( "STM32F051R8Tx", new File( dir, "none.bin" ).getPath(), MONITOR );
		// A binary that does not exist returns a code that getMessage reports as "Wrong target";
		// an unlisted code such as 42 maps to "Unknown error".
		assertEquals( "Wrong target", STLinkFlasher.getMessage( missing ) );
		assertEquals( "Unknown error", STLinkFlasher.getMessage( 42 ) );
	}

	@Test
	void choosesL1LoaderByFlashSize(@TempDir File dir) throws Exception {
		File binary = new File( dir, "app.bin" );
		Files.write( binary.toPath(), new byte[] { 5 } );
		// Each pair is an MCU id and the loader suffix expected: ZETx (size 0x60000) expects hd,
		// C8Tx (size 0x20000) expects md, and STM32L152RCTx, not defined in setUp, expects mdp.
		String[][] loaders = { { "STM32L152RCTx", "mdp" }, { "STM32L151ZETx", "hd" }, { "STM32L151C8Tx", "md" } };
		PrintStream out = System.out;
		for( String[] loader : loaders ) {
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// System.out is swapped for a buffer around each call and restored in finally, so a
			// failing call does not leave output captured.
			System.setOut( new PrintStream( printed, true ) );
			try {
				// The stand-in refuses an STM32L1 loader without -prog_l1
				assertEquals( 0, STLinkFlasher.programChipWithReset( loader[0], binary.getPath(), MONITOR ), loader[0] );
			}
			finally {
				System.setOut( out );
			}
			assertTrue( printed.toString().contains( "-prog_l1 -loader " + MCUIdePlugin.getFlasherLocation() + "/algo/STM32L1xx_" + loader[1] + ".stldr " ),
					loader[0] + ": " + printed );
		}
	}
}
