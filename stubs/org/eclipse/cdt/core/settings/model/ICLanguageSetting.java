// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.core.settings.model;

import java.util.List;

/**
 * The entries (include paths, macros, ...) of one language.
 */
public interface ICLanguageSetting {

	public String getLanguageId();

	/**
	 * Returns a copy of the entries of that kind (an ICSettingEntry constant).
	 */
	public List<ICLanguageSettingEntry> getSettingEntriesList(int kind);

	public void setSettingEntries(int kind, List<ICLanguageSettingEntry> entries);
}
