package fr.ac6.mcu.ide;

import fr.ac6.mcu.ide.ui.properties.MCUPreferenceInitializer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.ErrorDialog;

/**
 * Starts the plug-in as Eclipse does, on a fresh user data folder. Each test class runs in its
 * own JVM (surefire reuseForks=false), so MCUIdeResources loads once per class from that folder.
 */
public class TestHome {

	/**
	 * Points user.home at a new temporary folder, keeps error dialogs from blocking, creates the
	 * plug-in and runs its preference initializer; returns the roaming folder (created).
	 */
	public static File start() throws IOException {
		// A new folder under target on every run, so no state is carried over from earlier runs.
		File home = Files.createTempDirectory( new File( "target" ).toPath(), "home" ).toFile();
		// Set before the plug-in is created, so the plug-in works from this folder.
		System.setProperty( "user.home", home.getAbsolutePath() );
		// Error dialogs are not opened as blocking modal windows in this mode.
		ErrorDialog.AUTOMATED_MODE = true;
		new MCUIdePlugin();
		new MCUPreferenceInitializer().initializeDefaultPreferences();
		File roaming = new File( MCUIdePlugin.getRoamingLocation() );
		// Created here so tests can write definitions before the plug-in reads them.
		roaming.mkdirs();
		return roaming;
	}
}
