// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.core.model;

import java.util.HashMap;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The C/C++ project descriptions, kept in memory.
 */
public class CoreModel {

	private static CoreModel instance = new CoreModel();

	private HashMap<IProject, ICProjectDescription> descriptions = new HashMap<IProject, ICProjectDescription>();

	public static CoreModel getDefault() {
		return instance;
	}

	/**
	 * Returns the description set for the project, or null.
	 */
	public ICProjectDescription getProjectDescription(IProject project) {
		return descriptions.get(project);
	}

	/**
	 * This stub only keeps the description in memory and ignores force and monitor, unlike CDT,
	 * which applies and stores it.
	 */
	public void setProjectDescription(IProject project, ICProjectDescription description, boolean force, IProgressMonitor monitor) throws CoreException {
		descriptions.put(project, description);
	}
}
