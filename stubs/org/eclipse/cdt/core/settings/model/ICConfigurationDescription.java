// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.core.settings.model;

/**
 * The C/C++ settings of a configuration.
 */
public interface ICConfigurationDescription extends ICResourceDescription {

	public ICFolderDescription getRootFolderDescription();
}
