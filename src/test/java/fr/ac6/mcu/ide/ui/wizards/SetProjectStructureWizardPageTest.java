package fr.ac6.mcu.ide.ui.wizards;

import static fr.ac6.mcu.ide.Widgets.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.ide.FirmwareServer;
import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.TestHome;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The project-structure page of the new project wizard: firmware download behind the licence
 * dialog, and the properties the page publishes for the build.
 */
public class SetProjectStructureWizardPageTest {

	private static final String LICENSE = "Firmware license agreement";

	private static HttpServer server;

	/**
	 * Serves a made-up Cube F4 archive and its patch; a custom STM32F4DISCOVERY definition points
	 * its HAL firmware at them, and so does the untested MYF4BOARD of the additional folder.
	 */
	@BeforeAll
	static void start() throws Exception {
		File roaming = TestHome.start();
		File served = Files.createTempDirectory( "served" ).toFile();
		// The archive and the patch share the root folder "STM32Cube_FW_F4_V1.4.0"; the patch
		// carries version 1.4.1, so the result is expected in "STM32Cube_FW_F4_V1.4.1".
		FirmwareServer.zip( new File( served, "STM32Cube_FW_F4_V1.4.0.zip" ), "STM32Cube_FW_F4_V1.4.0", "Drivers/CMSIS/Include/core_cm4.h" );
		FirmwareServer.zip( new File( served, "STM32Cube_FW_F4_Patch_V1.4.1.zip" ), "STM32Cube_FW_F4_V1.4.0", "Release_Notes.html" );
		server = FirmwareServer.serve( served );
		File boards = new File( roaming, MCUIdeResources.BOARD_DEF_DIR );
		boards.mkdirs();
		// This overrides the shipped STM32F4DISCOVERY so that its HAL URL is the local server plus
		// the archive name.
		Files.writeString( new File( boards, "stm32f4discovery.xml" ).toPath(), "<targets><board id=\"stm32f4discovery\" name=\"STM32F4DISCOVERY\" "
				+ "mcuId=\"STM32F407VGTx\" dbgDEV=\"ST-LinkV2\" dbgIF=\"swd\"><firmwares><firmware type=\"HAL\" url=\""
				+ FirmwareServer.getUrl( server ) + "STM32Cube_FW_F4_V1.4.0.zip\"/></firmwares></board></targets>" );
		File additional = MCUIdePlugin.getAdditionalFile();
		additional.mkdirs();
		// This is the same firmware URL, but the board is defined in the additional folder.
		Files.writeString( new File( additional, "myf4board.xml" ).toPath(), "<targets><board id=\"myf4board\" name=\"MYF4BOARD\" "
				+ "mcuId=\"STM32F407VGTx\" dbgDEV=\"ST-LinkV2\" dbgIF=\"swd\"><firmwares><firmware type=\"HAL\" url=\""
				+ FirmwareServer.getUrl( server ) + "STM32Cube_FW_F4_V1.4.0.zip\"/></firmwares></board></targets>" );
	}

	@AfterAll
	static void stop() {
		// Stop at once, without waiting for exchanges in progress.
		server.stop( 0 );
	}

	@Test
	void publishesHalStructure() {
		SetProjectStructureWizardPage structure = new SetProjectStructureWizardPage();
		WizardDialog dialog = openOnHal( structure, "STM32F4DISCOVERY" );
		Composite page = (Composite) structure.getControl();

		File archive = new File( MCUIdePlugin.getFirmwareDirectoryLocation(), "STM32Cube_FW_F4_V1.4.0.zip" );
		// Declining the licence has to leave nothing downloaded.
		onShell( LICENSE, shell -> press( button( shell, "Decline" ) ) );
		press( button( page, "Download target firmware" ) );
		assertFalse( archive.exists() );

		onShell( LICENSE, shell -> press( button( shell, "Accept" ) ) );
		press( button( page, "Download target firmware" ) );
		assertEquals( SetProjectStructureWizardPage.HAL_LIB, property( SetProjectStructureWizardPage.LIBRARY_TYPE ) );
		assertEquals( "false", property( SetProjectStructureWizardPage.EMPTY_PROJECT ) );
		// The published location is the patched folder (1.4.1), not the archive's 1.4.0.
		assertEquals( new File( MCUIdePlugin.getFirmwareDirectoryLocation(), "STM32Cube_FW_F4_V1.4.1" ).getAbsolutePath(),
				property( "firmwareLoc" ) );

		// The drivers table lists the ST middlewares of the firmware's populate script
		Table drivers = find( page, Table.class, t -> true );
		for( TableItem driver : drivers.getItems() ) {
			// setChecked sends no event, so the check is reported as SWT does for a user's click:
			// a Selection event with the item and detail CHECK.
			if( driver.getText().equals( "STM32_USB_Device_Library" ) ) {
				driver.setChecked( true );
				Event check = new Event();
				check.item = driver;
				check.detail = SWT.CHECK;
				drivers.notifyListeners( SWT.Selection, check );
			}
		}
		// Each checked driver is listed followed by a colon.
		assertEquals( "STM32_USB_Device_Library:", property( SetProjectStructureWizardPage.LIST_DRIVERS ) );

		press( button( page, "Add low level drivers in the project" ) );
		// This button sets EMPTY_PROJECT to "true".
		assertEquals( "true", property( SetProjectStructureWizardPage.EMPTY_PROJECT ) );

		// Extraction is dropped with a missing firmware or none, and a rescan unchecks the drivers
		press( button( page, "Extract all firmware in separate folder" ) );
		press( button( page, "Standard Peripheral Library (StdPeriph)" ) );
		assertEquals( "false", property( SetProjectStructureWizardPage.FIRMWARE_EXTRACT ) );
		press( button( page, "Hardware Abstraction Layer (Cube HAL)" ) );
		// Going back to HAL rescans the firmware, so no driver is checked any more.
		assertEquals( "", property( SetProjectStructureWizardPage.LIST_DRIVERS ) );
		press( button( page, "Extract all firmware in separate folder" ) );
		press( button( page, "No firmware" ) );
		assertEquals( "false", property( SetProjectStructureWizardPage.FIRMWARE_EXTRACT ) );
		dialog.close();
	}

	/**
	 * An untested board of the additional folder gets its firmware there, and the page publishes
	 * that folder.
	 */
	@Test
	void publishesAdditionalFirmwareLocation() {
		SetProjectStructureWizardPage structure = new SetProjectStructureWizardPage();
		WizardDialog dialog = openOnHal( structure, "MYF4BOARD" );
		Composite page = (Composite) structure.getControl();

		onShell( LICENSE, shell -> press( button( shell, "Accept" ) ) );
		press( button( page, "Download target firmware" ) );
		File firmware = new File( MCUIdePlugin.getAdditionalFile(), "firmwares/STM32Cube_FW_F4_V1.4.1" );
		// The firmware lands beside the additional definitions, not in the firmware download
		// folder.
		assertTrue( firmware.isDirectory() );
		assertEquals( firmware.getAbsolutePath(), property( "firmwareLoc" ) );
		dialog.close();
	}

	/**
	 * Opens the wizard, picks the STM32F4 series and the board, goes to the structure page and
	 * chooses Cube HAL.
	 */
	private static WizardDialog openOnHal(SetProjectStructureWizardPage structure, String board) {
		SetConfigWizardPage config = new SetConfigWizardPage();
		WizardDialog dialog = open( config, structure );
		// The series is chosen before the board, which has to be one of that series.
		choose( (Combo) field( (Composite) config.getControl(), "Series:" ), "STM32F4" );
		choose( (Combo) field( (Composite) config.getControl(), "Board:" ), board );
		// The Next button is found by its JFace label.
		press( button( dialog.getShell(), IDialogConstants.NEXT_LABEL ) );
		press( button( (Composite) structure.getControl(), "Hardware Abstraction Layer (Cube HAL)" ) );
		return dialog;
	}

	/**
	 * Opens the wizard on its first page, without blocking; like CDT's, it creates a page when it
	 * is shown and runs its work with a progress monitor.
	 */
	private static WizardDialog open(SetConfigWizardPage config, SetProjectStructureWizardPage structure) {
		Display.getDefault();
		Wizard wizard = new Wizard() {
			@Override
			public void createPageControls(Composite pageContainer) {
				// Only the first page gets its controls here; the structure page is created when
				// it is first shown, after the series and board are chosen.
				getStartingPage().createControl( pageContainer );
			}

			@Override
			public boolean performFinish() {
				return true;
			}
		};
		// The page's download runs through the dialog's progress monitor.
		wizard.setNeedsProgressMonitor( true );
		wizard.addPage( config );
		wizard.addPage( structure );
		WizardDialog dialog = new WizardDialog( null, wizard );
		dialog.setBlockOnOpen( false );
		dialog.open();
		return dialog;
	}

	private static Object property(String key) {
		return MBSCustomPageManager.getPageProperty( SetProjectStructureWizardPage.PAGE_ID, key );
	}

}
