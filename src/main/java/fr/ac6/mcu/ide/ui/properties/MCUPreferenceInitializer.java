/*
 * Sets the default preference values by handing the plugin's preference store to
 * MCUPreferencePage.initDefaults, so each default is defined next to its page's key.
 */
package fr.ac6.mcu.ide.ui.properties;

import fr.ac6.mcu.ide.MCUIdePlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 *
 */
public class MCUPreferenceInitializer extends AbstractPreferenceInitializer {

	public MCUPreferenceInitializer() {
		super();
	}


	public void initializeDefaultPreferences() {
		IPreferenceStore store = MCUIdePlugin.getDefault().getPreferenceStore();
		MCUPreferencePage.initDefaults(store);
	}

}
