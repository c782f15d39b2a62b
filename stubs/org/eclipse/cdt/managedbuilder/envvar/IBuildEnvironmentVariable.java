// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.envvar;

/**
 * A build environment variable and how it applies to the existing value.
 */
public interface IBuildEnvironmentVariable {

	public static final int ENVVAR_REPLACE = 1;
	public static final int ENVVAR_PREPEND = 2;

	public String getName();

	public String getValue();

	public int getOperation();

	public String getDelimiter();
}
