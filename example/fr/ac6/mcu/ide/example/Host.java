package fr.ac6.mcu.ide.example;

import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;

/**
 * Plays the host's part (Eclipse with CDT) for the plug-in: creates its classes and hands them
 * what Eclipse and CDT would, one job word per run.
 */
public class Host {

	private static final String OPTION = "fr.ac6.managedbuild.option.gnu.cross.";
	private static final String TOOL = "fr.ac6.managedbuild.tool.gnu.cross.";

	/**
	 * A configuration of the cross tool chain as CDT builds it from the plug-in's plugin.xml
	 * (same ids, enums, commands and defaults).
	 */
	public static Configuration newConfiguration(String name) {
		ToolChain toolChain = new ToolChain( "fr.ac6.managedbuild.toolchain.gnu.cross.base" );
		toolChain.addOption( Option.string( OPTION + "mcu", "" ) );
		toolChain.addOption( Option.string( OPTION + "board", "" ) );
		toolChain.addOption( Option.enumerated( OPTION + "instructionSet", OPTION + "instructionSet.thumbII" )
				.addEnum( OPTION + "instructionSet.thumbII", "Thumb II", "-mthumb" )
				.addEnum( OPTION + "instructionSet.arm", "ARM", "-marm" ) );
		Option fpu = Option.enumerated( OPTION + "fpu", OPTION + "fpu.no" ).addEnum( OPTION + "fpu.no", "No unit", "" );
		for( String unit : new String[] { "fpv4-sp-d16", "fpv5-sp-d16", "fpv5-d16" } ) {
			fpu.addEnum( OPTION + "fpu." + unit, unit, "-mfpu=" + unit );
		}
		toolChain.addOption( fpu );
		Option floatAbi = Option.enumerated( OPTION + "floatabi", OPTION + "floatabi.soft" );
		for( String abi : new String[] { "soft", "softfp", "hard" } ) {
			floatAbi.addEnum( OPTION + "floatabi." + abi, abi, "-mfloat-abi=" + abi );
		}
		toolChain.addOption( floatAbi );
		toolChain.addOption( Option.string( OPTION + "prefix", "arm-none-eabi-" ) );
		toolChain.addOption( Option.string( OPTION + "path", "${openstm32_compiler_path}" ) );

		Tool cCompiler = toolChain.addTool( TOOL + "c.compiler", "gcc" );
		cCompiler.addOption( Option.bool( OPTION + "slowflashdata", false ) );
		toolChain.addTool( TOOL + "cpp.compiler", "g++" );
		for( String lang : new String[] { "c", "cpp" } ) {
			Tool linker = toolChain.addTool( TOOL + lang + ".linker", lang.equals( "c" ) ? "gcc" : "g++" );
			linker.addOption( Option.string( TOOL + lang + ".linker.script", "" ) );
			linker.addOption( Option.string( TOOL + lang + ".linker.map", "" ) );
			linker.addOption( Option.bool( TOOL + lang + ".linker.gcsections", false ) );
			linker.addOption( Option.bool( TOOL + lang + ".linker.libmath", false ) );
		}
		return new Configuration( name, toolChain );
	}

	public static void main(String[] args) throws Exception {
	}
}
