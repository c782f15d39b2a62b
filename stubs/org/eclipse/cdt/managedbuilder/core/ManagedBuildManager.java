// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Access to the managed build settings, kept in memory.
 */
public class ManagedBuildManager {

	/**
	 * Returns the build info of the resource's project, made of the configurations of the
	 * description set through CoreModel.setProjectDescription, or null when there is none.
	 */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		ICProjectDescription desc = CoreModel.getDefault().getProjectDescription(resource.getProject());
		if (desc == null)
			return null;
		ICConfigurationDescription[] cfgds = desc.getConfigurations();
		IConfiguration[] cfgs = new IConfiguration[cfgds.length];
		for (int i = 0; i < cfgds.length; i++)
			cfgs[i] = getConfigurationForDescription(cfgds[i]);
		return new ManagedBuildInfo(cfgs);
	}

	/**
	 * Returns the configuration wrapped by the description, or null.
	 */
	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription cfgDescription) {
		if (cfgDescription instanceof CConfigurationDescription)
			return ((CConfigurationDescription) cfgDescription).getBuildConfiguration();
		return null;
	}

	/**
	 * Nothing to write: the settings live in memory.
	 */
	public static boolean saveBuildInfo(IProject project, boolean force) {
		return true;
	}

	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String value) {
		((Option) option).setValue(value);
		return option;
	}

	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, boolean value) {
		((Option) option).setValue(value);
		return option;
	}

	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String[] value) {
		((Option) option).setValue(value);
		return option;
	}
}
