/*
 * Tests the firmware download folder preference. It checks the folder's default under the test
 * home, a new folder chosen through a non-blocking preference dialog and saved to the plug-in's
 * .prefs file, and the page refusing a relative path. Each test types into the page's text field
 * and fires a focus-out, so the directory editor has checked the text before isValid is read.
 */
package fr.ac6.mcu.ide.ui.properties;

import static fr.ac6.mcu.ide.Widgets.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.TestHome;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The firmware download folder: its default, and the folder chosen on the preference page.
 */
public class MCUPreferencePageTest {

	/**
	 * Test home from TestHome.start(); both the default folder and the saved preference file are
	 * expected under it.
	 */
	private static File roaming;

	@BeforeAll
	static void start() throws IOException {
		roaming = TestHome.start();
	}

	@Test
	void storesDownloadFolder() throws IOException {
		// Before any change, the folder is the firmwares folder of the test home.
		assertEquals( new File( roaming, "firmwares" ).getPath(), MCUIdePlugin.getFirmwareDirectoryLocation() );

		// An absolute path, since the page rejects relative ones, as rejectsRelativeFolder shows.
		String folder = new File( roaming, "downloads" ).getAbsolutePath();
		PreferenceDialog dialog = open();
		MCUPreferencePage page = (MCUPreferencePage) dialog.getSelectedPage();
		type( page, folder );
		assertTrue( page.isValid() );
		// Finds Ok by the id JFace stores as the button's data rather than by its label.
		press( find( dialog.getShell(), Button.class, b -> Integer.valueOf( IDialogConstants.OK_ID ).equals( b.getData() ) ) );

		assertEquals( folder, MCUIdePlugin.getFirmwareDirectoryLocation() );
		// Loads the preference file separately to prove that the value reached disk, not only the
		// plug-in's store.
		PreferenceStore saved = new PreferenceStore( new File( roaming, MCUIdePlugin.getUniqueIdentifier() + ".prefs" ).getPath() );
		saved.load();
		assertEquals( folder, saved.getString( MCUPreferencePage.PREF_USER_FIRMWARE_DOWNLOAD_DIR ) );
	}

	@Test
	void rejectsRelativeFolder() {
		PreferenceDialog dialog = open();
		MCUPreferencePage page = (MCUPreferencePage) dialog.getSelectedPage();
		type( page, "firmwares" );
		assertFalse( page.isValid() );
		// Closed without pressing Ok, so the invalid value is not stored.
		dialog.close();
	}

	/**
	 * Opens the preference dialog holding the page, as Eclipse shows it, without blocking.
	 */
	private static PreferenceDialog open() {
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot( new PreferenceNode( "mcu", new MCUPreferencePage() ) );
		PreferenceDialog dialog = new PreferenceDialog( null, manager );
		dialog.setBlockOnOpen( false );
		dialog.open();
		return dialog;
	}

	/**
	 * Types the folder in the page's directory editor and leaves the field (the editor checks it
	 * when its text loses focus).
	 */
	private static void type(MCUPreferencePage page, String folder) {
		// Takes the first Text found under the page, expected to be the directory editor's field.
		Text text = find( (Composite) page.getControl(), Text.class, t -> true );
		text.setText( folder );
		text.notifyListeners( SWT.FocusOut, new Event() );
	}

}
