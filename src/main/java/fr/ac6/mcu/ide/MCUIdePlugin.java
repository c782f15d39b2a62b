package fr.ac6.mcu.ide;

import fr.ac6.mcu.ide.ui.properties.MCUPreferencePage;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the plug-in, and the locations of its resources and user data.
 */
public class MCUIdePlugin extends AbstractUIPlugin {

	private static final String UNIQUE_IDENTIFIER = "fr.ac6.mcu.ide"; //$NON-NLS-1$
	private static final String PREFERENCES_FILE = "fr.ac6.mcu.ide.prefs"; //$NON-NLS-1$
	private static final String ADDITIONAL_DIRECTORY = "additional"; //$NON-NLS-1$

	private static MCUIdePlugin plugin;

	private PreferenceStore preferenceStore;

	public MCUIdePlugin() {
		// The last instance constructed wins; getDefault() returns null until one exists.
		plugin = this;
	}

	public static MCUIdePlugin getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		return UNIQUE_IDENTIFIER;
	}

	/**
	 * A store kept in a file of the roaming location, loaded on first use; the preference page
	 * saves it.
	 */
	@Override
	public IPreferenceStore getPreferenceStore() {
		// Loaded once, on first use; later calls return the same store.
		if( preferenceStore == null ) {
			File file = new File( getRoamingLocation(), PREFERENCES_FILE );
			// Creates the roaming folder, so that the store can be saved into it.
			file.getParentFile().mkdirs();
			preferenceStore = new PreferenceStore( file.getAbsolutePath() );
			// With no file yet the store starts empty and keeps only defaults.
			if( file.exists() ) {
				try {
					preferenceStore.load();
				} catch( IOException e ) {
					e.printStackTrace();
				}
			}
		}
		return preferenceStore;
	}

	/**
	 * @param path relative to the plug-in root, e.g. "icons/info_icon.png"
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The leading "/" makes the path absolute from the class path root rather than from this
		// class's package.
		return ImageDescriptor.createFromURL( MCUIdePlugin.class.getResource( "/" + path ) );
	}

	/**
	 * Opens an error dialog showing the message; may be called from any thread.
	 */
	public static void errorDialog(final Shell shell, final String title, String message, Throwable t) {
		final IStatus status = new Status( IStatus.ERROR, getUniqueIdentifier(), message, t );
		// getCurrent() is non-null only on a UI thread; any other thread runs the dialog through
		// syncExec and blocks until it is closed.
		if( Display.getCurrent() != null ) {
			ErrorDialog.openError( shell, title, null, status );
		}
		else {
			Display.getDefault().syncExec( () -> ErrorDialog.openError( shell, title, null, status ) );
		}
	}

	public static Shell getActiveWorkbenchShell() {
		// Outside a running workbench there is no shell, and callers pass null to the dialog.
		if( !PlatformUI.isWorkbenchRunning() ) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getShell();
	}

	public static String getRoamingLocation() {
		String userDir = System.getProperty( "user.home" ); //$NON-NLS-1$
		// On Windows user data goes under APPDATA rather than the home folder.
		if( System.getProperty( "os.name" ).toLowerCase().startsWith( "windows" ) ) { //$NON-NLS-1$ //$NON-NLS-2$
			userDir = System.getenv( "APPDATA" ); //$NON-NLS-1$
		}
		return userDir + File.separatorChar + IMCUIdeConstants.ROAMING_DIRECTORY;
	}

	/**
	 * @return the absolute path of the resources folder shipped in the plug-in
	 */
	public static String getResourceLocation() throws URISyntaxException, IOException {
		// toFileURL gives a file: URL, so the result is a real folder path.
		URL url = FileLocator.toFileURL( MCUIdePlugin.class.getResource( "/" + IMCUIdeConstants.RESOURCES_DIRECTORY ) );
		return new File( url.toURI() ).getAbsolutePath();
	}

	public static String getDefaultFirmwareDirectoryLocation() {
		return getRoamingLocation() + File.separatorChar + IMCUIdeConstants.FIRMWARES_DIRECTORY;
	}

	public static String getFirmwareDirectoryLocation() {
		// The download folder is the one set on the preference page.
		return MCUPreferencePage.getFirmwareDownloadDir();
	}

	/**
	 * @return the folder of the additional (not officially supported) board definitions
	 */
	public static File getAdditionalFile() {
		return new File( getRoamingLocation(), ADDITIONAL_DIRECTORY );
	}

	public static boolean hasAdditional() {
		return getAdditionalFile().exists();
	}

	public static String getFlasherLocation() throws URISyntaxException, IOException {
		return getToolsLocation() + File.separatorChar + "flasher"; //$NON-NLS-1$
	}

	public static String getMakeLocation() throws URISyntaxException, IOException {
		return getToolsLocation() + File.separatorChar + "make"; //$NON-NLS-1$
	}

	/**
	 * @return resources/tools/<os folder>
	 */
	private static String getToolsLocation() throws URISyntaxException, IOException {
		// Any OS whose name starts with neither "windows" nor "mac" uses the Linux tools.
		String os = System.getProperty( "os.name" ).toLowerCase(); //$NON-NLS-1$
		String osDir = IMCUIdeConstants.LINUX_TOOLS_DIR;
		if( os.startsWith( "windows" ) ) { //$NON-NLS-1$
			osDir = IMCUIdeConstants.WINDOWS_TOOLS_DIR;
		}
		else if( os.startsWith( "mac" ) ) { //$NON-NLS-1$
			osDir = IMCUIdeConstants.MAC_TOOLS_DIR;
		}
		return getResourceLocation() + File.separatorChar + IMCUIdeConstants.TOOLS_DIRECTORY + File.separatorChar + osDir;
	}
}
