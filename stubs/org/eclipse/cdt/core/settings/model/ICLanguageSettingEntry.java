// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.core.settings.model;

/**
 * An entry of a language setting, e.g. an include path.
 */
public interface ICLanguageSettingEntry extends ICSettingEntry {
}
