/*
 * Drives the new board dialog from the target page of a wizard dialog that does not block. The
 * tests check three things: a board defined in the form is written as a definition file and an
 * OpenOCD script under the test home's board folder, a taken name or an MCU outside the chosen
 * series leaves Ok disabled, and an imported definition and script land in the same place. Each
 * test registers its actions with onShell before pressing "New board...", the press that brings
 * the dialog up. Values read inside the handler are carried out in small boolean arrays and
 * asserted after the press returns.
 */
package fr.ac6.mcu.ide.ui.dialogs;

import static fr.ac6.mcu.ide.Widgets.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.TestHome;
import fr.ac6.mcu.ide.core.Board;
import fr.ac6.mcu.ide.parser.TargetsParser;
import fr.ac6.mcu.ide.ui.wizards.SetConfigWizardPage;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A board defined in the new board dialog, opened from the target page of the new project wizard.
 */
public class NewBoardDialogTest {

	/**
	 * Title by which onShell picks out the dialog's shell in every test.
	 */
	private static final String TITLE = "New board definition";

	private static File boards;

	@BeforeAll
	static void start() throws Exception {
		// TestHome.start() returns the test home; generated definitions and scripts are looked for
		// under its board definition folder.
		boards = new File( TestHome.start(), MCUIdeResources.BOARD_DEF_DIR );
	}

	@Test
	void definesBoard() throws Exception {
		WizardDialog dialog = open();
		SetConfigWizardPage page = (SetConfigWizardPage) dialog.getCurrentPage();
		// A one-slot array, because the lambda cannot assign a local boolean but can write into an
		// array it captures.
		boolean[] okEnabled = new boolean[1];
		onShell( TITLE, shell -> {
			fill( shell, "MyBoard" );
			Button ok = button( shell, "Ok" );
			// Captured before Ok is pressed, so the assertion below sees the state the filled form
			// produced.
			okEnabled[0] = ok.getEnabled();
			press( ok );
		} );
		// The queued handler runs on the dialog this press opens; the assertions below run only
		// after the press returns.
		press( button( (Composite) page.getControl(), "New board..." ) );
		assertTrue( okEnabled[0] );

		// The expected file name is the board name in lower case, so "MyBoard" gives myboard.xml.
		TargetsParser parser = new TargetsParser( new File( boards, "myboard.xml" ).getPath() );
		parser.parse();
		Board board = parser.getListBoards().get( 0 );
		assertEquals( "MyBoard", board.getName() );
		assertEquals( "STM32F407VGTx", board.getMcuId() );
		assertEquals( "ST-LinkV2", board.getDbgDEV() );
		assertEquals( "jtag", board.getDbgIF() );
		// A board on an STM32F4 MCU is expected to source stm32f4x.cfg; the script text is passed
		// as the failure message.
		String script = Files.readString( new File( boards, "openocd/scripts/board/myboard.cfg" ).toPath() );
		assertTrue( script.contains( "stm32f4x.cfg" ), script );
		// The new board must be registered in the shared resources and also selected on the target
		// page.
		assertNotNull( MCUIdeResources.getInstance().getBoard( "MyBoard" ) );
		assertEquals( "MyBoard", page.getBoardName() );
		dialog.close();
	}

	@Test
	void rejectsExistingName() {
		WizardDialog dialog = open();
		// One slot for a name already taken, one for an MCU that the chosen series does not hold.
		boolean[] okEnabled = new boolean[2];
		onShell( TITLE, shell -> {
			fill( shell, "stm32f4-discovery" );
			okEnabled[0] = button( shell, "Ok" ).getEnabled();
			// nor an MCU typed in that no series holds
			fill( shell, "OtherBoard" );
			((Combo) field( shell, "Select mcu :" )).setText( "STM32F999" );
			okEnabled[1] = button( shell, "Ok" ).getEnabled();
			// Cancel rather than Ok, since Ok is expected to be disabled here.
			press( button( shell, "Cancel" ) );
		} );
		press( button( (Composite) dialog.getCurrentPage().getControl(), "New board..." ) );
		assertFalse( okEnabled[0] );
		assertFalse( okEnabled[1] );
		dialog.close();
	}

	@Test
	void importsBoard(@TempDir File dir) throws Exception {
		File def = new File( dir, "impboard.xml" );
		// A definition with a single board whose id is impboard; the imported script is expected
		// under that id.
		Files.writeString( def.toPath(), "<targets><board id=\"impboard\" name=\"ImpBoard\" mcuId=\"STM32F407VGTx\" "
				+ "dbgDEV=\"ST-LinkV2\" dbgIF=\"swd\"/></targets>" );
		File cfg = new File( dir, "impboard.cfg" );
		Files.writeString( cfg.toPath(), "source [find target/stm32f4x.cfg]\n" );
		WizardDialog dialog = open();
		SetConfigWizardPage page = (SetConfigWizardPage) dialog.getCurrentPage();
		onShell( TITLE, shell -> {
			// Switches the dialog to import mode, which offers the two file fields filled next.
			press( button( shell, "Import from definition file" ) );
			((Text) field( shell, "Select definition file :" )).setText( def.getPath() );
			((Text) field( shell, "Select openocd script :" )).setText( cfg.getPath() );
			press( button( shell, "Ok" ) );
		} );
		press( button( (Composite) page.getControl(), "New board..." ) );
		assertEquals( "ImpBoard", page.getBoardName() );
		// beside the scripts generated for defined boards
		assertTrue( new File( boards, "openocd/scripts/board/impboard.cfg" ).isFile() );
		dialog.close();
	}

	/**
	 * Opens the new project wizard's target page, without blocking.
	 */
	private static WizardDialog open() {
		// Creates the default display if none exists yet, so the SWT widgets below have one.
		Display.getDefault();
		// A wizard whose finish does nothing; only its target page is exercised.
		Wizard wizard = new Wizard() {
			@Override
			public boolean performFinish() {
				return true;
			}
		};
		wizard.addPage( new SetConfigWizardPage() );
		WizardDialog dialog = new WizardDialog( null, wizard );
		// Without this, open() would run the event loop until the dialog closed and the test would
		// never continue.
		dialog.setBlockOnOpen( false );
		dialog.open();
		return dialog;
	}

	/**
	 * Fills the dialog for a board on the STM32F407VGTx, its name last.
	 */
	private static void fill(Shell shell, String name) {
		// The series comes first, since the MCU is checked against the chosen series.
		choose( (Combo) field( shell, "Select series :" ), "STM32F4" );
		choose( (Combo) field( shell, "Select mcu :" ), "STM32F407VGTx" );
		choose( (Combo) field( shell, "Debug device :" ), "ST-LinkV2" );
		choose( (Combo) field( shell, "Debug interface :" ), "jtag" );
		((Text) field( shell, "Enter new board name :" )).setText( name );
	}

}
