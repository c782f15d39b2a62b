// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;

/**
 * The entries of one language, per kind.
 */
public class CLanguageSetting implements ICLanguageSetting {

	private String languageId;
	private HashMap<Integer, List<ICLanguageSettingEntry>> entries = new HashMap<Integer, List<ICLanguageSettingEntry>>();

	public CLanguageSetting(String languageId) {
		this.languageId = languageId;
	}

	@Override
	public String getLanguageId() {
		return languageId;
	}

	@Override
	public List<ICLanguageSettingEntry> getSettingEntriesList(int kind) {
		return new ArrayList<ICLanguageSettingEntry>(entries.getOrDefault(kind, new ArrayList<ICLanguageSettingEntry>()));
	}

	@Override
	public void setSettingEntries(int kind, List<ICLanguageSettingEntry> entries) {
		this.entries.put(kind, new ArrayList<ICLanguageSettingEntry>(entries));
	}
}
