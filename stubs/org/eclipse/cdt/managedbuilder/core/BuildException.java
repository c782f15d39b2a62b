// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * Thrown when an option value cannot be read or set.
 */
public class BuildException extends Exception {

	private static final long serialVersionUID = 1L;

	public BuildException(String message) {
		super(message);
	}
}
