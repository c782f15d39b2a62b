/*
 * Converts the project selected in the workbench into a C++ project in three stages run in order
 * within one call. It adds the C++ nature, then copies linker option values from the C linker tool
 * to the C++ linker tool in each managed build configuration and saves the build info. It then
 * copies include paths, macros, library files and library paths from the C language setting to the
 * C++ one in each configuration's root folder, saves the CDT project description and refreshes the
 * project. The nature stage has its own try block, so when it fails the later stages still run.
 * getLanguageSetting does the language lookup for the third stage.
 */
package fr.ac6.mcu.ide.handlers.convert;

import static fr.ac6.mcu.ide.handlers.convert.IConvertCCPPConstants.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Command handler whose execute method returns null on every path that does not throw.
 */
public class ConvertToCpp extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// With no active workbench window the handler does nothing.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			ISelection selection = window.getSelectionService().getSelection();
			// Only the first element of a structured selection is used; any other kind of
			// selection yields null, which fails the IAdaptable test below, so nothing is changed.
			Object firstElement = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
			if (firstElement instanceof IAdaptable) {
				// Get Project
				IProject project = ((IAdaptable) firstElement).getAdapter(IProject.class);

				// Add C++ nature to project
				try {
					// The new nature set is the existing ids with CPP_NATURE_ID appended; for
					// example, two existing natures give a three-element array with the C++ nature
					// at index 2.
					IProjectDescription description = project.getDescription();
					String[] natures = description.getNatureIds();
					String[] newNatures = new String[natures.length + 1];
					System.arraycopy(natures, 0, newNatures, 0, natures.length);
					newNatures[natures.length] = CPP_NATURE_ID;
					// The whole candidate set is validated by the workspace; on any non-OK code
					// the description is left as it was and no message is shown.
					IStatus status = ResourcesPlugin.getWorkspace().validateNatureSet(newNatures);
					// check the status and decide what to do
					if (status.getCode() == IStatus.OK) {
						description.setNatureIds(newNatures);
						project.setDescription(description, null);
					}
				} catch (CoreException e) {
					e.printStackTrace();
				}

				// Modify build options
				try {
					// A null build info leads to the early return below, which skips option
					// copying, language settings and the refresh, while a nature change already
					// saved stays in place.
					IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
					if (buildInfo != null) {
						IConfiguration[] configurations = buildInfo.getManagedProject().getConfigurations();
						for (IConfiguration config : configurations) {
							IToolChain toolchain = config.getToolChain();
							// Tools are matched by superclass id, so tools derived from the C or
							// C++ linker definition are both found.
							ITool[] toolsC = toolchain.getToolsBySuperClassId(TOOL_C_LINKER_ID);
							ITool[] toolsCPP = toolchain.getToolsBySuperClassId(TOOL_CPP_LINKER_ID);
							try {
								// Only the first matching C tool and the first matching C++ tool
								// are used; a configuration lacking either is left unchanged.
								if (toolsC != null && toolsCPP != null && toolsC.length > 0 && toolsCPP.length > 0) {
									ITool toolC = toolsC[0];
									ITool toolCPP = toolsCPP[0];
									// Each C option is copied only when it exists on the C tool,
									// and its value is read with the getter that fits its type:
									// string here, boolean for the flags and string list further
									// down.
									IOption optScript = toolC.getOptionBySuperClassId(TOOL_C_LINKER_SCRIPT_ID);
									if (optScript != null) {
										String scriptValue = optScript.getStringValue();
										ManagedBuildManager.setOption(config, toolCPP, toolCPP
												.getOptionBySuperClassId(TOOL_CPP_LINKER_SCRIPT_ID), scriptValue);
									}
									IOption optMap = toolC.getOptionBySuperClassId(TOOL_C_LINKER_MAP_ID);
									if (optMap != null) {
										String mapValue = optMap.getStringValue();
										ManagedBuildManager.setOption(config, toolCPP, toolCPP
												.getOptionBySuperClassId(TOOL_CPP_LINKER_MAP_ID), mapValue);
									}
									IOption optGcSect = toolC.getOptionBySuperClassId(TOOL_C_LINKER_GCSECTIONS_ID);
									if (optGcSect != null) {
										boolean gcSectValue = optGcSect.getBooleanValue();
										ManagedBuildManager.setOption(config, toolCPP, toolCPP
												.getOptionBySuperClassId(TOOL_CPP_LINKER_GCSECTIONS_ID), gcSectValue);
									}
									IOption optLibMath = toolC.getOptionBySuperClassId(TOOL_C_LINKER_LIBMATH_ID);
									if (optLibMath != null) {
										boolean libmathValue = optLibMath.getBooleanValue();
										ManagedBuildManager.setOption(config, toolCPP, toolCPP
												.getOptionBySuperClassId(TOOL_CPP_LINKER_LIBMATH_ID), libmathValue);
									}

									IOption optNoStart = toolC.getOptionBySuperClassId(TOOL_C_LINKER_OPTION_NOSTART_ID);
									if (optNoStart != null) {
										boolean noStartValue = optNoStart.getBooleanValue();
										ManagedBuildManager.setOption(config, toolCPP, toolCPP
												.getOptionBySuperClassId(TOOL_CPP_LINKER_OPTION_NOSTART_ID), noStartValue);
									}
									IOption optNoDefLibs = toolC.getOptionBySuperClassId(TOOL_C_LINKER_OPTION_NODEFLIBS_ID);
									if (optNoDefLibs != null) {
										boolean noDefLibsValue = optNoDefLibs.getBooleanValue();
										ManagedBuildManager.setOption(config, toolCPP, toolCPP
												.getOptionBySuperClassId(TOOL_CPP_LINKER_OPTION_NODEFLIBS_ID), noDefLibsValue);
									}
									IOption optNoStdLibs = toolC.getOptionBySuperClassId(TOOL_C_LINKER_OPTION_NOSTDLIBS_ID);
									if (optNoStdLibs != null) {
										boolean noStdLibsValue = optNoStdLibs.getBooleanValue();
										ManagedBuildManager.setOption(config, toolCPP, toolCPP
												.getOptionBySuperClassId(TOOL_CPP_LINKER_OPTION_NOSTDLIBS_ID), noStdLibsValue);
									}
									IOption optStrip = toolC.getOptionBySuperClassId(TOOL_C_LINKER_OPTION_STRIP_ID);
									if (optStrip != null) {
										boolean stripValue = optStrip.getBooleanValue();
										ManagedBuildManager.setOption(config, toolCPP, toolCPP
												.getOptionBySuperClassId(TOOL_CPP_LINKER_OPTION_STRIP_ID), stripValue);
									}
									IOption optLdFlags = toolC.getOptionBySuperClassId(TOOL_C_LINKER_OPTION_LDFLAGS_ID);
									if (optLdFlags != null) {
										String ldFlagsValue = optLdFlags.getStringValue();
										ManagedBuildManager.setOption(config, toolCPP, toolCPP
												.getOptionBySuperClassId(TOOL_CPP_LINKER_OPTION_LDFLAGS_ID), ldFlagsValue);
									}
									IOption optOthers = toolC.getOptionBySuperClassId(TOOL_C_LINKER_OPTION_OTHER_ID);
									if (optOthers != null) {
										// This value comes from getStringListValue, while user
										// objects, libraries and library paths below use
										// getBasicStringListValue.
										String[] othersValue = optOthers.getStringListValue();
										ManagedBuildManager.setOption(config, toolCPP, toolCPP
												.getOptionBySuperClassId(TOOL_CPP_LINKER_OPTION_OTHER_ID), othersValue);
									}
									IOption optUserobj = toolC.getOptionBySuperClassId(TOOL_C_LINKER_OPTION_USEROBJS_ID);
									if (optUserobj != null) {
										String[] userobjValue = optUserobj.getBasicStringListValue();
										ManagedBuildManager.setOption(config, toolCPP, toolCPP
												.getOptionBySuperClassId(TOOL_CPP_LINKER_OPTION_USEROBJS_ID), userobjValue);
									}
									IOption optLibs = toolC.getOptionBySuperClassId(TOOL_C_LINKER_OPTION_LIBS_ID);
									if (optLibs != null) {
										String[] libsValue = optLibs.getBasicStringListValue();
										ManagedBuildManager.setOption(config, toolCPP, toolCPP
												.getOptionBySuperClassId(TOOL_CPP_LINKER_OPTION_LIBS_ID), libsValue);
									}
									IOption optLibPaths = toolC.getOptionBySuperClassId(TOOL_C_LINKER_OPTION_PATHS_ID);
									if (optLibPaths != null) {
										String[] libPathsValue = optLibPaths.getBasicStringListValue();
										ManagedBuildManager.setOption(config, toolCPP, toolCPP
												.getOptionBySuperClassId(TOOL_CPP_LINKER_OPTION_PATHS_ID), libPathsValue);
									}
								}
							} catch (BuildException e1) {
								// The catch is inside the configuration loop, so a BuildException
								// abandons the remaining options of that configuration only, and
								// later configurations are still processed.
								e1.printStackTrace();
							}
						}
						// The option changes are persisted here, before the CDT project
						// description is fetched for the language-setting pass.
						ManagedBuildManager.saveBuildInfo(project, true);

						// Copy includes and symbols
						ICProjectDescription cdesc = CoreModel.getDefault().getProjectDescription(project);
						for (ICConfigurationDescription conf : cdesc.getConfigurations()) {
							// Get C settings
							ICLanguageSetting clang = getLanguageSetting(conf, C_LANG_ID);
							// clang is used without a null check, so a configuration whose root
							// folder has no language with C_LANG_ID throws here.
							List<ICLanguageSettingEntry> projectIncludePaths = clang.getSettingEntriesList(ICSettingEntry.INCLUDE_PATH);
							// Each list is read from the C setting and replaces the matching C++
							// list as a whole rather than being merged into it.
							List<ICLanguageSettingEntry> listMacro = clang.getSettingEntriesList(ICSettingEntry.MACRO);
							List<ICLanguageSettingEntry> listLibFile = clang.getSettingEntriesList(ICSettingEntry.LIBRARY_FILE);
							List<ICLanguageSettingEntry> listLibPath = clang.getSettingEntriesList(ICSettingEntry.LIBRARY_PATH);

							// Get c++ settings
							ICLanguageSetting cpplang = getLanguageSetting(conf, CPP_LANG_ID);

							// Configurations whose root folder has no C++ language setting are
							// skipped; for the others, any non-null list is copied and the C++
							// macro files are then set to an empty list whatever the C setting
							// holds.
							if (cpplang != null) {
								if (projectIncludePaths != null) {
									// Include Paths
									cpplang.setSettingEntries(ICSettingEntry.INCLUDE_PATH, projectIncludePaths);
								}
								if (listMacro != null) {
									// Macros
									cpplang.setSettingEntries(ICSettingEntry.MACRO, listMacro);
								}
								if (listLibFile != null) {
									// Library files
									cpplang.setSettingEntries(ICSettingEntry.LIBRARY_FILE, listLibFile);
								}
								if (listLibPath != null) {
									// Library Paths
									cpplang.setSettingEntries(ICSettingEntry.LIBRARY_PATH, listLibPath);
								}
								// Clear macro files
								cpplang.setSettingEntries(ICSettingEntry.MACRO_FILE, new ArrayList<ICLanguageSettingEntry>());
							}
						}
						// Save Project description
						CoreModel.getDefault().setProjectDescription(project, cdesc, true, null);

						// Refresh Project
						try {
							// The refresh has its own try block, so a failure here is only printed
							// after both saves have happened.
							project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
						} catch (CoreException e) {
							e.printStackTrace();
						}
					} else {
						return null;
					}
				} catch (CoreException e) {
					// A CoreException from the build-info or language-setting stage is printed,
					// any steps after the failing call are skipped, and the method falls through
					// to return null.
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Scans the language settings of the root folder only, skips settings with a null language id,
	 * and returns the first whose id equals langSettingId, or null when none matches.
	 */
	private ICLanguageSetting getLanguageSetting(ICConfigurationDescription conf, String langSettingId) {
		ICFolderDescription folderDescription = conf.getRootFolderDescription();
		ICLanguageSetting[] languageSettings = folderDescription.getLanguageSettings();
		for (ICLanguageSetting langSetting : languageSettings) {
			if (langSetting.getLanguageId() != null && langSetting.getLanguageId().equals(langSettingId)) {
				return langSetting;
			}
		}
		return null;
	}
}
