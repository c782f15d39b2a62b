// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.core.resources.IProject;

/**
 * The property page holding a tab.
 */
public interface ICPropertyProvider {

	public boolean isForProject();

	public IProject getProject();

	/**
	 * The resource description the page currently shows.
	 */
	public ICResourceDescription getResDesc();
}
