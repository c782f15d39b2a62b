/*
 * Checks the compiler command line built for the cross toolchain and the compiler command chosen
 * by the builtin specs detector. configuration makes a Debug configuration and sets its MCU, FPU
 * and float-ABI options, the last two as enumerated value ids built from OPTION. commandLine runs
 * CrossCommandLineGenerator on the toolchain's C compiler with fixed flags, output and input, so
 * only the option-derived parts change between cases.
 */
package fr.ac6.mcu.ide.build;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ac6.mcu.ide.TestHome;
import fr.ac6.mcu.ide.example.Host;

import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The cross compiler command line and the command of the builtin specs detector.
 */
public class CrossCommandLineGeneratorTest {

	private static final String OPTION = "fr.ac6.managedbuild.option.gnu.cross.";

	@BeforeAll
	static void setUp() throws Exception {
		TestHome.start();
	}

	static Configuration configuration(String mcu, String fpu, String floatAbi) {
		Configuration cfg = Host.newConfiguration( "Debug" );
		((Option) cfg.getToolChain().getOptionById( OPTION + "mcu" )).setValue( mcu );
		((Option) cfg.getToolChain().getOptionById( OPTION + "fpu" )).setValue( OPTION + "fpu." + fpu );
		((Option) cfg.getToolChain().getOptionById( OPTION + "floatabi" )).setValue( OPTION + "floatabi." + floatAbi );
		return cfg;
	}

	static String commandLine(Configuration cfg) {
		ITool tool = cfg.getToolChain().getToolsBySuperClassId( "fr.ac6.managedbuild.tool.gnu.cross.c.compiler" )[0];
		return new CrossCommandLineGenerator().generateCommandLineInfo( tool, "gcc", new String[] { "-O0" }, "-o", "", "main.o",
				new String[] { "main.c" }, null ).getCommandLine();
	}

	@Test
	void addsCoreFloatAbiFpuAndPrefix() {
		// For STM32F407VGTx the expected line gains -mcpu=cortex-m4, -mthumb, the hard float ABI
		// and the FPU name, all placed between the prefixed command and the given -O0 flag.
		assertEquals( "arm-none-eabi-gcc -mcpu=cortex-m4 -mthumb -mfloat-abi=hard -mfpu=fpv4-sp-d16 -O0 -o main.o main.c",
				commandLine( configuration( "STM32F407VGTx", "fpv4-sp-d16", "hard" ) ) );
		// With the FPU set to "no" the -mfpu flag is left out entirely, and STM32F051R8Tx gives
		// cortex-m0.
		assertEquals( "arm-none-eabi-gcc -mcpu=cortex-m0 -mthumb -mfloat-abi=soft -O0 -o main.o main.c",
				commandLine( configuration( "STM32F051R8Tx", "no", "soft" ) ) );
	}

	@Test
	void specsDetectorRunsPrefixedCompiler() {
		Configuration cfg = configuration( "STM32F407VGTx", "no", "soft" );
		((Option) cfg.getToolChain().getOptionById( OPTION + "prefix" )).setValue( "arm-custom-" );
		CConfigurationDescription desc = new CConfigurationDescription( cfg );
		assertEquals( "arm-custom-gcc", new CrossBuiltinSpecsDetector().resolveCommand( desc, "org.eclipse.cdt.core.gcc" ) );
		assertEquals( "arm-custom-g++", new CrossBuiltinSpecsDetector().resolveCommand( desc, "org.eclipse.cdt.core.g++" ) );
		// Without a configuration description the detector returns the bare command, with no
		// prefix.
		assertEquals( "gcc", new CrossBuiltinSpecsDetector().resolveCommand( null, "org.eclipse.cdt.core.gcc" ) );
	}
}
