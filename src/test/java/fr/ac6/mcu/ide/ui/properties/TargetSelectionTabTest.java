/*
 * Drives the target tab of the project properties on a bare shell. The tab is created with a
 * property provider that reports a project-level page and returns a Debug configuration
 * description, then initialised from that description. A board is then chosen in its combo, and
 * the MCU and board options of the tool chain are checked. Applying the tab to a Release
 * description must copy the same choice there, and choosing a board of another series must switch
 * the series combo as well.
 */
package fr.ac6.mcu.ide.ui.properties;

import static fr.ac6.mcu.ide.Widgets.*;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ac6.mcu.ide.TestHome;
import fr.ac6.mcu.ide.example.Host;

import java.io.IOException;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.cdt.ui.newui.ICPropertyProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The target tab of the project properties writes the chosen board and its MCU in the build
 * options.
 */
public class TargetSelectionTabTest {

	/**
	 * Prefix of the superclass ids of the tool chain options; assertTarget appends "mcu" or
	 * "board".
	 */
	private static final String OPTION = "fr.ac6.managedbuild.option.gnu.cross.";

	@BeforeAll
	static void start() throws IOException {
		TestHome.start();
	}

	@Test
	void writesTargetOptions() throws BuildException {
		Configuration debug = Host.newConfiguration( "Debug" );
		// The description wraps the configuration, and the tab reaches the build options through
		// it.
		CConfigurationDescription debugDesc = new CConfigurationDescription( debug );
		Shell shell = new Shell();
		TargetSelectionTab tab = new TargetSelectionTab();
		// Reports a project-level page with no project and the Debug description as its resource.
		tab.createControls( shell, new ICPropertyProvider() {
			@Override
			public boolean isForProject() {
				return true;
			}

			@Override
			public IProject getProject() {
				return null;
			}

			@Override
			public ICResourceDescription getResDesc() {
				return debugDesc;
			}
		} );
		// INIT loads the tab from the Debug description before any selection is made.
		tab.handleTabEvent( AbstractCBuildPropertyTab.INIT, debugDesc );

		Combo board = (Combo) field( shell, "Board:" );
		board.select( board.indexOf( "STP84T5OHWNYIVRZ" ) );
		// Combo.select() fires no event, so the selection listener is run by hand.
		board.notifyListeners( SWT.Selection, new Event() );
		assertTarget( debug, "STM32F407VGTx", "STP84T5OHWNYIVRZ" );

		Configuration release = Host.newConfiguration( "Release" );
		// APPLY is given a different description; the Release options must receive the board
		// chosen on Debug.
		tab.handleTabEvent( AbstractCBuildPropertyTab.APPLY, new CConfigurationDescription( release ) );
		assertTarget( release, "STM32F407VGTx", "STP84T5OHWNYIVRZ" );

		// A board of another series brings its series and MCU, and stays chosen
		board.select( board.indexOf( "32L152CDISCOVERY" ) );
		board.notifyListeners( SWT.Selection, new Event() );
		assertEquals( "STM32L1", ((Combo) field( shell, "Series:" )).getText() );
		// The Debug options follow the new board at once, without another APPLY.
		assertTarget( debug, "STM32L152RCTx", "32L152CDISCOVERY" );
		shell.dispose();
	}

	private static void assertTarget(IConfiguration cfg, String mcu, String board) throws BuildException {
		// Each option is looked up by its superclass id, so the suffixes must match the tool
		// chain's option ids.
		assertEquals( mcu, cfg.getToolChain().getOptionBySuperClassId( OPTION + "mcu" ).getStringValue() );
		assertEquals( board, cfg.getToolChain().getOptionBySuperClassId( OPTION + "board" ).getStringValue() );
	}

}
