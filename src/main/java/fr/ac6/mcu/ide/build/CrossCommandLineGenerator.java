/*
 * Builds the command line for a cross-compiler tool. It finds the tool's toolchain, reads its MCU,
 * instruction set, FPU and float-ABI options, inserts the matching flags at the front of the given
 * flags, and prefixes the command name with the toolchain's compiler prefix before delegating to
 * ManagedCommandLineGenerator. Each flag is inserted at index 0, so the final order reverses
 * insertion: -mcpu, instruction set, float-abi, FPU, then the original flags. The MCU option value
 * is the key used to look up the target in MCUIdeResources. A BuildException while reading options
 * shows an error dialog, and the command is still generated with the flags added so far.
 */
package fr.ac6.mcu.ide.build;

import fr.ac6.mcu.ide.IMCUIdeConstants;
import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.ITargetObject;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.internal.core.ResourceConfiguration;

/**
 * The class extends the ManagedCommandLineGenerator
 * to generate the command line of a tool.
 * 
 * The class set correctly the command line parameters depending on the MCU selected
 * and the compiler prefix.
 * 
 */
public class CrossCommandLineGenerator extends ManagedCommandLineGenerator {
	/**
	 * Joined with the separator and the target's core option, for example "-mcpu=cortex-m4" for a
	 * core option of cortex-m4.
	 */
	private static String MCPU_OPTION_FLAG			= "-mcpu";
	private static String EQUAL_SEPARATOR			= "=";
	
	/**
	 * Enum ID of the "no FPU" choice; when it is selected no FPU flag is emitted.
	 */
	private static String OPTION_FPU_NO_ID            = "fr.ac6.managedbuild.option.gnu.cross.fpu.no";
	/**
	 * Looked up with getOptionBySuperClassId, so they match toolchain options derived from these
	 * base definitions.
	 */
	private static String OPTION_MCU_ID               = "fr.ac6.managedbuild.option.gnu.cross.mcu";
	private static String OPTION_INSTRUCTION_SET_ID   = "fr.ac6.managedbuild.option.gnu.cross.instructionSet";
	private static String OPTION_FPU_ID               = "fr.ac6.managedbuild.option.gnu.cross.fpu";
	private static String OPTION_FLOATABI_ID          = "fr.ac6.managedbuild.option.gnu.cross.floatabi";
	private static String OPTION_PREFIX_ID            = "fr.ac6.managedbuild.option.gnu.cross.prefix";
    
    /* (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.internal.core.ManagedCommandLineGenerator#generateCommandLineInfo(org.eclipse.cdt.managedbuilder.core.ITool, java.lang.String, java.lang.String[], java.lang.String, java.lang.String, java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName,
			String[] flags, String outputFlag, String outputPrefix, String outputName,
            String[] inputResources, String commandLinePattern) {
    	
    	
    	// Get the tool chain
    	IBuildObject parent = tool.getParent();
    	// A tool can belong to a per-resource configuration or directly to a toolchain; any other
    	// parent type fails the cast below.
    	IToolChain toolchain;
    	if (parent instanceof ResourceConfiguration) {
    		toolchain = ((ResourceConfiguration)parent).getBaseToolChain();
    	} else {
    		toolchain = (IToolChain)parent;
    	}
    	// Retrieve options required for this method
    	IOption optionMcu = toolchain.getOptionBySuperClassId(OPTION_MCU_ID);
    	// Any of these options may be absent (null), and each use below checks for that.
    	IOption optionInstructionSet = toolchain.getOptionBySuperClassId(OPTION_INSTRUCTION_SET_ID);
        IOption optionFpu = toolchain.getOptionBySuperClassId(OPTION_FPU_ID);
        IOption optionFloatAbi = toolchain.getOptionBySuperClassId(OPTION_FLOATABI_ID);
    	
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and add(0,
        // ...) on it would throw UnsupportedOperationException.
        ArrayList<String> listFlags = new ArrayList<String>(Arrays.asList(flags));
    	
    	// Options
    	try {
        	// Stays empty when the toolchain has no MCU option, and the target lookup is then done
        	// with "".
        	String mcuName= "";
        	if (optionMcu != null)
        		mcuName = optionMcu.getStringValue();
	    	// Look up the selected MCU target
        	ITargetObject selectedTarget = (ITargetObject) MCUIdeResources.getInstance().getTarget(mcuName);

        	// Add the FPU flag
        	if (optionFpu != null) {
        		String selectedFpuId = optionFpu.getSelectedEnum();
        		// The FPU flag is skipped only for the "no FPU" enum; any other selection adds its
        		// command.
        		if (!selectedFpuId.equals(OPTION_FPU_NO_ID))
        			listFlags.add(0, optionFpu.getCommand(selectedFpuId));
        	}
        	// Add the float-abi flag
        	if (optionFloatAbi != null) {
        		String selectedFloatabiId = optionFloatAbi.getSelectedEnum();
        		// Unlike FPU, the float-abi flag is added whenever the option exists, whatever
        		// enum is selected.
        		listFlags.add(0, optionFloatAbi.getCommand(selectedFloatabiId));
        	}
        	// Add the instruction set flag
        	if (optionInstructionSet != null){
        		String instructionSetValue = optionInstructionSet.getStringValue();
        		// A string value of exactly "-mthumb" is used as-is; any other value falls back to
        		// the command of the selected enum.
        		if(instructionSetValue != null && instructionSetValue.equals("-mthumb"))
        			listFlags.add(0, "-mthumb");
    			else {
    				String selectedId = optionInstructionSet.getSelectedEnum();
    				listFlags.add(0, optionInstructionSet.getCommand(selectedId));
    			}
        	}
        	
    		
			// Add the mcpu/mcu flag
	    	if(selectedTarget != null)
	    		listFlags.add(0,MCPU_OPTION_FLAG+EQUAL_SEPARATOR+selectedTarget.getCoreOption());

    	} catch (BuildException ex) {
			// The error is reported and logged, but execution continues so the prefix step and the
			// delegation still run.
			MCUIdePlugin.errorDialog(MCUIdePlugin.getActiveWorkbenchShell(), IMCUIdeConstants.INTERNAL_ERROR_TOOLCHAIN_VALUE, IMCUIdeConstants.INTERNAL_ERROR_TOOLCHAIN_VALUE_MSG, ex);
			ex.printStackTrace();
		}
        
    	// Add compiler prefix to the command
    	IOption option  = toolchain.getOptionBySuperClassId(OPTION_PREFIX_ID);
    	// For example, a prefix "arm-none-eabi-" and command "gcc" give "arm-none-eabi-gcc".
    	String prefix = (String)option.getValue();
    	String newCommandName = prefix+commandName;
    	
    	// Generate the commandLineInfo built by ManagedCommandLineGenerator
    	return super.generateCommandLineInfo(tool, newCommandName, listFlags.toArray(new String[listFlags.size()]), outputFlag, outputPrefix, outputName, inputResources, commandLinePattern);
	}

}
