// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.ArrayList;

import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;

/**
 * A folder description holding language settings.
 */
public class CFolderDescription implements ICFolderDescription {

	private ArrayList<ICLanguageSetting> listLanguageSettings = new ArrayList<ICLanguageSetting>();

	/**
	 * Adds an empty setting for that language (e.g. "org.eclipse.cdt.core.gcc") and returns it.
	 */
	public CLanguageSetting addLanguageSetting(String languageId) {
		CLanguageSetting setting = new CLanguageSetting(languageId);
		listLanguageSettings.add(setting);
		return setting;
	}

	@Override
	public ICLanguageSetting[] getLanguageSettings() {
		return listLanguageSettings.toArray(new ICLanguageSetting[listLanguageSettings.size()]);
	}
}
