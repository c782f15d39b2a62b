// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.core.settings.model;

/**
 * A setting entry; the constants are the entry kinds.
 */
public interface ICSettingEntry {

	public static final int INCLUDE_PATH = 1;
	public static final int MACRO = 1 << 1;
	public static final int LIBRARY_FILE = 1 << 2;
	public static final int LIBRARY_PATH = 1 << 3;
	public static final int MACRO_FILE = 1 << 4;

	public String getName();
}
