// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.envvar;

/**
 * The provider of build environment variables handed to suppliers.
 */
public interface IEnvironmentVariableProvider {
}
