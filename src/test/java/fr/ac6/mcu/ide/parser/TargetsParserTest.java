/*
 * Writes a board with createBoard into a temporary boards folder and reads the resulting
 * myboard.xml back with TargetsParser, expecting exactly one board with the same id, name, MCU id,
 * debug device and debug interface. The file name is expected to come from the board id.
 */
package fr.ac6.mcu.ide.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ac6.mcu.ide.core.Board;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A board written by createBoard is read back by parse.
 */
public class TargetsParserTest {

	@Test
	void createdBoardIsParsedBack(@TempDir File dir) throws Exception {
		Board board = new Board( "myboard" );
		board.setName( "My Board" );
		board.setMcuId( "STM32F407VGTx" );
		board.setDbgDEV( "ST-LinkV2" );
		board.setDbgIF( "jtag" );
		TargetsParser.createBoard( board, dir + "/boards" );

		TargetsParser parser = new TargetsParser( dir + "/boards/myboard.xml" );
		parser.parse();
		assertEquals( 1, parser.getListBoards().size() );
		Board read = parser.getListBoards().get( 0 );
		assertEquals( "myboard", read.getId() );
		assertEquals( "My Board", read.getName() );
		assertEquals( "STM32F407VGTx", read.getMcuId() );
		assertEquals( "ST-LinkV2", read.getDbgDEV() );
		assertEquals( "jtag", read.getDbgIF() );
	}
}
