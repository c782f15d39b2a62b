/*
 * Converts the project selected in the active workbench window from C++ to C. It first removes the
 * C++ nature from the project description, but only if the remaining nature set is valid. Next,
 * for each managed-build configuration, it copies the C++ linker's option values onto the matching
 * C linker options and saves the build info. It then copies include paths, macros, library files
 * and library paths from the g++ language setting to the gcc one, stores the project description
 * and refreshes the project tree. The nature change, the settings copy and the refresh each catch
 * their own CoreException, so a failure in one does not skip the later ones.
 */
package fr.ac6.mcu.ide.handlers.convert;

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
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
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

public class ConvertToC extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		/*
		 * Check application state
		 */
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window != null){
			ISelection selection = window.getSelectionService().getSelection();
			// Only the first element of a structured selection is converted; any other kind of
			// selection gives null and nothing is changed.
			Object firstElement = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
         
              
              if (firstElement instanceof IAdaptable)
               {
                  IProject project = ((IAdaptable)firstElement).getAdapter(IProject.class);
                
                  
                  /**
                   * Remove the C++ nature
                   */
                  
                  try{
                	  // The returned description is a copy, so the new natures take effect only
                	  // through setDescription.
                	  IProjectDescription description = project.getDescription();
                	  String natures[] = description.getNatureIds();
                	  // If the C++ nature is not present, the array comes back with the same
                	  // elements and the description is rewritten unchanged.
                	  String[] newNatures = removeElement(natures, "org.eclipse.cdt.core.ccnature");
                	  // Workspace validation checks, for example, that no remaining nature still
                	  // requires the one being removed.
                	  IStatus status = ResourcesPlugin.getWorkspace().validateNatureSet(newNatures);
                	  // only apply the new natures if they are valid
                	  if (status.getCode() == IStatus.OK) {
                	  	  description.setNatureIds(newNatures);
                	      project.setDescription(description, null);
                	  }
                  } catch(CoreException ce){
                	  ce.printStackTrace();
                  }
                  
                  
                  
                  try {
					IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
					// This early return also skips the refresh at the end, although the nature
					// change above has already been saved.
					if (buildInfo == null) { 
						// Not a managed make project, or does not exist
	    		    	return null;
	    		    }
	    		     IManagedProject managedProject = buildInfo.getManagedProject();

	    		    // Every configuration of the managed project is converted, not only the
	    		    // default or active one; the name is printed to standard output.
	    		    for (IConfiguration config : managedProject.getConfigurations()) {
	    		    	System.out.println(config.getName());
	    		    	
	    		    	IToolChain toolchain = config.getToolChain();
	    		    	// Both linker tools are found by superclass id within each configuration's
	    		    	// toolchain.
	    		    	ITool[] toolsC = toolchain.getToolsBySuperClassId("fr.ac6.managedbuild.tool.gnu.cross.c.linker");
	    		    	ITool[] toolsCPP = toolchain.getToolsBySuperClassId("fr.ac6.managedbuild.tool.gnu.cross.cpp.linker");
					
	    		    	
	    		    	
	    					try {
								// When both lookups return arrays, only the first tool of each
								// kind is used as the source and the target.
								if(toolsC!= null&&toolsCPP!= null){
									ITool toolCPP = toolsCPP[0];
									ITool toolC = toolsC[0];
									{
										// Each block reads one C++ linker option and, only when it
										// exists, writes its value to the C linker option with the
										// matching id; a missing C++ option leaves the C option as
										// it was.
										IOption optScript = toolCPP.getOptionBySuperClassId("fr.ac6.managedbuild.tool.gnu.cross.cpp.linker.script");
										if (optScript != null) {
										String scriptValue = optScript.getStringValue();
										ManagedBuildManager.setOption(config, toolC, toolC.getOptionBySuperClassId("fr.ac6.managedbuild.tool.gnu.cross.c.linker.script"), scriptValue);
										}
									}
									{
										IOption optMap = toolCPP.getOptionBySuperClassId("fr.ac6.managedbuild.tool.gnu.cross.cpp.linker.map");
										if (optMap != null) {
										String mapValue = optMap.getStringValue();
										ManagedBuildManager.setOption(config, toolC, toolC.getOptionBySuperClassId("fr.ac6.managedbuild.tool.gnu.cross.c.linker.map"), mapValue);
										}
									}
									{
										IOption optGcSect = toolCPP.getOptionBySuperClassId("fr.ac6.managedbuild.tool.gnu.cross.cpp.linker.gcsections");	
										if (optGcSect != null) {
										// Boolean options are read with getBooleanValue and
										// written through the boolean setOption overload; string
										// and string-list options use their own getters and
										// overloads.
										boolean gcSectValue = optGcSect.getBooleanValue();
										ManagedBuildManager.setOption(config, toolC, toolC.getOptionBySuperClassId("fr.ac6.managedbuild.tool.gnu.cross.c.linker.gcsections"), gcSectValue);
										}
									}
									{
										IOption optLibMath = toolCPP.getOptionBySuperClassId("fr.ac6.managedbuild.tool.gnu.cross.cpp.linker.libmath");	
										if (optLibMath != null) {
											boolean libmathValue = optLibMath.getBooleanValue();
											ManagedBuildManager.setOption(config, toolC, toolC.getOptionBySuperClassId("fr.ac6.managedbuild.tool.gnu.cross.c.linker.libmath"), libmathValue);
										}
									}
									{
										IOption optNoStart = toolCPP.getOptionBySuperClassId("gnu.cpp.link.option.nostart");	
										if (optNoStart != null) {
											boolean noStartValue = optNoStart.getBooleanValue();
											ManagedBuildManager.setOption(config, toolC, toolC.getOptionBySuperClassId("gnu.c.link.option.nostart"), noStartValue);
										}
									}
									{
										IOption optNoDefLibs = toolCPP.getOptionBySuperClassId("gnu.cpp.link.option.nodeflibs");	
										if (optNoDefLibs != null) {
											boolean noDefLibsValue = optNoDefLibs.getBooleanValue();
											ManagedBuildManager.setOption(config, toolC, toolC.getOptionBySuperClassId("gnu.c.link.option.nodeflibs"), noDefLibsValue);
										}
									}
									{
										IOption optNoStdLibs = toolCPP.getOptionBySuperClassId("gnu.cpp.link.option.nostdlibs");	
										if (optNoStdLibs != null) {
											boolean noStdLibsValue = optNoStdLibs.getBooleanValue();
											ManagedBuildManager.setOption(config, toolC, toolC.getOptionBySuperClassId("gnu.c.link.option.nostdlibs"), noStdLibsValue);
										}
									}
									{
										IOption optStrip = toolCPP.getOptionBySuperClassId("gnu.cpp.link.option.strip");	
										if (optStrip != null) {
											boolean stripValue = optStrip.getBooleanValue();
											ManagedBuildManager.setOption(config, toolC, toolC.getOptionBySuperClassId("gnu.c.link.option.strip"), stripValue);
										}
									}
									
									{
										// The ids do not always match by suffix: the C++ "flags"
										// option is written to the C "ldflags" option.
										IOption optLdFlags = toolCPP.getOptionBySuperClassId("gnu.cpp.link.option.flags");
										if (optLdFlags != null) {
											String ldFlagsValue = optLdFlags.getStringValue();
											ManagedBuildManager.setOption(config, toolC, toolC.getOptionBySuperClassId("gnu.c.link.option.ldflags"), ldFlagsValue);		
										}
									}
									{
										IOption optOthers = toolCPP.getOptionBySuperClassId("gnu.cpp.link.option.other");
										if (optOthers != null) {
											// "other" is read with getStringListValue, while user
											// objects, libs and paths below are read with
											// getBasicStringListValue.
											String[] othersValue = optOthers.getStringListValue();
											ManagedBuildManager.setOption(config, toolC, toolC.getOptionBySuperClassId("gnu.c.link.option.other"), othersValue);
										}
									}
									{
										IOption optUserobj = toolCPP.getOptionBySuperClassId("gnu.cpp.link.option.userobjs");
										if (optUserobj != null) {
											String[] userobjValue = optUserobj.getBasicStringListValue();
											ManagedBuildManager.setOption(config, toolC, toolC.getOptionBySuperClassId("gnu.c.link.option.userobjs"), userobjValue);
										}
									}
									{
										IOption optLibs = toolCPP.getOptionBySuperClassId("gnu.cpp.link.option.libs");
										if (optLibs != null) {
											String[] libsValue = optLibs.getBasicStringListValue();
											ManagedBuildManager.setOption(config, toolC, toolC.getOptionBySuperClassId("gnu.c.link.option.libs"), libsValue);
										}
									}
									{
										IOption optLibPaths = toolCPP.getOptionBySuperClassId("gnu.cpp.link.option.paths");
										if (optLibPaths != null) {
											String[] libPathsValue = optLibPaths.getBasicStringListValue();
											ManagedBuildManager.setOption(config, toolC, toolC.getOptionBySuperClassId("gnu.c.link.option.paths"), libPathsValue);
										}
									}
								}
							} catch (BuildException e) {
								// A BuildException ends the remaining copies for this
								// configuration only; the loop continues with the next
								// configuration.
								e.printStackTrace();
							}

					}
	    		    
					// The forced save stores the toolchain option changes before the CDT project
					// description is fetched and edited below.
					ManagedBuildManager.saveBuildInfo( project, true );
					// Copy the C++ language settings to the C language
					ICProjectDescription cdesc = CoreModel.getDefault().getProjectDescription(project);
					// Changes to these configurations are stored only when setProjectDescription
					// is called after the loop.
					for(ICConfigurationDescription conf : cdesc.getConfigurations()){
						// "org.eclipse.cdt.core.g++" and "org.eclipse.cdt.core.gcc" are the C++
						// and C language ids searched in each configuration's root folder.
						ICLanguageSetting cpplang = getLanguageSetting(conf, "org.eclipse.cdt.core.g++");
						List<ICLanguageSettingEntry> projectIncludePaths = cpplang.getSettingEntriesList(ICSettingEntry.INCLUDE_PATH);
						List<ICLanguageSettingEntry> listMacro = cpplang.getSettingEntriesList(ICSettingEntry.MACRO);
						List<ICLanguageSettingEntry> listLibFile = cpplang.getSettingEntriesList(ICSettingEntry.LIBRARY_FILE);
						List<ICLanguageSettingEntry> listLibPath = cpplang.getSettingEntriesList(ICSettingEntry.LIBRARY_PATH);

						    	ICLanguageSetting clang = getLanguageSetting(conf, "org.eclipse.cdt.core.gcc");
						// If the configuration has no C language setting in its root folder, it is
						// left unchanged.
						if (clang != null) {
							// Each kind of entry is replaced, not merged: the C setting's earlier
							// entries of that kind are overwritten by the C++ list.
							if (projectIncludePaths != null)
								clang.setSettingEntries(ICSettingEntry.INCLUDE_PATH, projectIncludePaths);
							if (listMacro != null)
								clang.setSettingEntries(ICSettingEntry.MACRO, listMacro);
							if (listLibFile != null)
								clang.setSettingEntries(ICSettingEntry.LIBRARY_FILE, listLibFile);
							if (listLibPath != null)
								clang.setSettingEntries(ICSettingEntry.LIBRARY_PATH, listLibPath);
							// Macro files are cleared to an empty list for C in every
							// configuration, whether or not the C++ setting had any.
							clang.setSettingEntries(ICSettingEntry.MACRO_FILE, new ArrayList<ICLanguageSettingEntry>());
						}
					}
					// Stored with the force flag set, so the description is written even if it was
					// not marked as changed.
					CoreModel.getDefault().setProjectDescription(project, cdesc, true, null);
	    		} catch (CoreException e1) {
					e1.printStackTrace();
				}
	    		    	
                              
                  
                  try{
                	  // Resynchronizes the whole project tree with the files on disk after the
                	  // description and build changes above.
                	  project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                  } catch (CoreException ce){
                	 ce.printStackTrace(); 
                  }
                  
               }
		}
		
		// The handler returns null on every path, including when no window or project is selected.
		return null;
	}
	/**
	 * Remove elements from array
	 */
	private static String[] removeElement(String[] input, String toRemove) {
		// Removes every occurrence and keeps the order of the others, so {"a","b","a"} without "a"
		// becomes {"b"}; null items never equal toRemove and are kept.
		ArrayList<String> result = new ArrayList<String>();

		for (String item : input)
			if (!toRemove.equals(item))
				result.add(item);

		// toArray allocates an array of the result's size.
		return result.toArray(new String[0]);
	}		
	/**
	 * Get a specific language setting corresponding to languageSettingId
	 */
	private ICLanguageSetting getLanguageSetting(ICConfigurationDescription conf, String langSettingId){
		// Only the root folder's language settings are searched, so per-folder or per-file
		// settings are neither read nor written.
		ICFolderDescription fd = conf.getRootFolderDescription();
	    ICLanguageSetting[] lsArray = fd.getLanguageSettings();
	    for (ICLanguageSetting ls : lsArray){
	    	// Settings with no language id are skipped; the first setting whose id matches is
	    	// returned, or null when none matches.
	    	if (ls.getLanguageId() != null){
				if (ls.getLanguageId().equals(langSettingId)){
					return ls;
				}
	    	}	
	    }	
	    return null;
	}
}
