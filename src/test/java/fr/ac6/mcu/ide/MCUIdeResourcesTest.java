/*
 * Checks that the target database merges shipped, custom and additional board definitions into one
 * lookup by board name. setUp writes two custom definition files into the roaming folder's board
 * folder and one file into the additional folder before MCUIdeResources.getInstance() is first
 * called, so the single load reads them. The test then expects shipped boards to keep their MCU
 * and family parents, custom boards to be flagged custom and tested, additional boards to be
 * flagged neither, and a custom board with a shipped id to take that board's place.
 */
package fr.ac6.mcu.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.ide.core.Board;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The target database: shipped, custom and additional definitions.
 */
public class MCUIdeResourcesTest {

	@BeforeAll
	static void setUp() throws IOException {
		File roaming = TestHome.start();
		write( new File( roaming, MCUIdeResources.BOARD_DEF_DIR + "/myboard.xml" ), "<targets>"
				+ "<board id=\"myboard\" name=\"My Board\" mcuId=\"STM32F407VGTx\" dbgDEV=\"ST-LinkV2\" dbgIF=\"swd\"/>"
				+ "</targets>" );
		// The first board reuses the shipped id stm32f4discovery, while the second names the MCU
		// id STM32X999, which the test expects to be unknown.
		write( new File( roaming, MCUIdeResources.BOARD_DEF_DIR + "/other.xml" ), "<targets>"
				+ "<board id=\"stm32f4discovery\" name=\"My F4 Discovery\" mcuId=\"STM32F407VGTx\" dbgDEV=\"ST-LinkV2\" dbgIF=\"jtag\"/>"
				+ "<board id=\"lost\" name=\"Lost Board\" mcuId=\"STM32X999\"/>"
				+ "</targets>" );
		write( new File( MCUIdePlugin.getAdditionalFile(), "extra.xml" ),
				"<targets><board id=\"extra\" name=\"Extra Board\" mcuId=\"STM32F051R8Tx\"/></targets>" );
	}

	static void write(File file, String content) throws IOException {
		file.getParentFile().mkdirs();
		Files.writeString( file.toPath(), content );
	}

	@Test
	void loadsShippedCustomAndAdditionalBoards() {
		MCUIdeResources resources = MCUIdeResources.getInstance();

		Board shipped = resources.getBoard( "STM32F0DISCOVERY" );
		assertEquals( "STM32F051R8Tx", shipped.getParent().getName() );
		assertEquals( "STM32F0", shipped.getParent().getParent().getName() );
		assertEquals( "cortex-m0", shipped.getCoreOption() );
		assertEquals( 3, resources.getListSupportedShowFamilies().size() );

		Board custom = resources.getBoard( "My Board" );
		assertTrue( custom.isCustom() );
		assertTrue( custom.isTested() );
		assertEquals( "myboard.xml", custom.getDefFile().getName() );

		Board additional = resources.getBoard( "Extra Board" );
		assertNotNull( additional );
		assertFalse( additional.isTested() );
		assertFalse( additional.isCustom() );

		// Lost Board refers to an MCU that no definition provides, so it is not loaded and the
		// lookup returns null.
		assertNull( resources.getBoard( "Lost Board" ) );

		// The custom definition of a shipped id replaces it
		assertNull( resources.getBoard( "STM32F4DISCOVERY" ) );
		Board overwritten = resources.getBoard( "My F4 Discovery" );
		assertEquals( "stm32f4discovery", overwritten.getId() );
		assertEquals( "jtag", overwritten.getDbgIF() );
		assertTrue( overwritten.isCustom() );
		// The overwritten board replaces its shipped entry instead of adding one, and Lost Board
		// is not counted.
		assertEquals( 5, resources.getListSupportedBoards().size() );
	}
}
