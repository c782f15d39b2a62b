/*
 * Checks the option handlers that tie the FPU, float-ABI and slow-data options to the MCU chosen
 * in a configuration. configuration sets only the MCU option on a fresh Debug configuration. fpus
 * asks FpuValueHandler, for each applicable FPU value, whether it fits, and keeps the accepted
 * names in option order. The float-ABI test sets option values directly and calls handleValue,
 * then checks the FPU option it changed as a side effect.
 */
package fr.ac6.mcu.ide.build.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.ide.TestHome;
import fr.ac6.mcu.ide.example.Host;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.ResourceConfiguration;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The FPU, float-ABI and slow-data option rules, by the selected MCU.
 */
public class OptionHandlersTest {

	private static final String OPTION = "fr.ac6.managedbuild.option.gnu.cross.";

	@BeforeAll
	static void setUp() throws Exception {
		TestHome.start();
	}

	static Configuration configuration(String mcu) {
		Configuration cfg = Host.newConfiguration( "Debug" );
		((Option) cfg.getToolChain().getOptionById( OPTION + "mcu" )).setValue( mcu );
		return cfg;
	}

	/**
	 * @return the FPU names offered for the MCU
	 */
	static List<String> fpus(String mcu) throws Exception {
		Configuration cfg = configuration( mcu );
		IOption fpu = cfg.getToolChain().getOptionById( OPTION + "fpu" );
		List<String> offered = new ArrayList<String>();
		for( String name : fpu.getApplicableValues() ) {
			// CDT asks by enum id
			if( new FpuValueHandler().isEnumValueAppropriate( cfg, cfg.getToolChain(), fpu, null, fpu.getEnumeratedId( name ) ) ) {
				offered.add( name );
			}
		}
		return offered;
	}

	@Test
	void offersOnlyTheMcuFpu() throws Exception {
		assertEquals( List.of( "No unit", "fpv4-sp-d16" ), fpus( "STM32F407VGTx" ) );
		// The STM32F051R8Tx list holds all four names, so for this MCU no FPU value is filtered
		// out.
		assertEquals( List.of( "No unit", "fpv4-sp-d16", "fpv5-sp-d16", "fpv5-d16" ), fpus( "STM32F051R8Tx" ) );
		// For a file's settings, the MCU is the one of its configuration
		Configuration cfg = configuration( "STM32F407VGTx" );
		IOption fpu = cfg.getToolChain().getOptionById( OPTION + "fpu" );
		// Passing a ResourceConfiguration for src/main.c instead of cfg must still resolve to the
		// F407, so fpv5-d16 is refused.
		assertFalse( new FpuValueHandler().isEnumValueAppropriate( new ResourceConfiguration( cfg, "src/main.c" ), cfg.getToolChain(), fpu, null,
				OPTION + "fpu.fpv5-d16" ) );
	}

	@Test
	void softFloatAbiForcesNoFpu() {
		Configuration cfg = configuration( "STM32F407VGTx" );
		IToolChain toolChain = cfg.getToolChain();
		Option fpu = (Option) toolChain.getOptionById( OPTION + "fpu" );
		Option floatAbi = (Option) toolChain.getOptionById( OPTION + "floatabi" );
		fpu.setValue( OPTION + "fpu.fpv4-sp-d16" );
		floatAbi.setValue( OPTION + "floatabi.hard" );
		// With the hard ABI, handleValue leaves the chosen FPU as it was.
		new FloatAbiValueHandler().handleValue( cfg, toolChain, floatAbi, null, 0 );
		assertEquals( OPTION + "fpu.fpv4-sp-d16", fpu.getSelectedEnum() );
		floatAbi.setValue( OPTION + "floatabi.soft" );
		new FloatAbiValueHandler().handleValue( cfg, toolChain, floatAbi, null, 0 );
		// Switching the ABI to soft makes handleValue reset the FPU option to its "no" value.
		assertEquals( OPTION + "fpu.no", fpu.getSelectedEnum() );

		// A project's options carry derived instance ids
		ToolChain project = new ToolChain( "fr.ac6.managedbuild.toolchain.gnu.cross.base.1" );
		// These option ids end in .1234 and .5678, so the handler must find the FPU option despite
		// the suffix; the soft value still forces fpu.no.
		fpu = project.addOption( Option.enumerated( OPTION + "fpu.1234", OPTION + "fpu.fpv4-sp-d16" ) );
		new FloatAbiValueHandler().handleValue( cfg, project, project.addOption( Option.enumerated( OPTION + "floatabi.5678", OPTION + "floatabi.soft" ) ), null, 0 );
		assertEquals( OPTION + "fpu.no", fpu.getSelectedEnum() );
	}

	@Test
	void slowDataHiddenOnCortexM0() {
		// The slow-data option is hidden for the cortex-m0 part STM32F051R8Tx and shown for the
		// F407.
		assertFalse( new SlowDataApplicabilityCalculator().isOptionVisible( configuration( "STM32F051R8Tx" ), null, null ) );
		assertTrue( new SlowDataApplicabilityCalculator().isOptionVisible( configuration( "STM32F407VGTx" ), null, null ) );
	}
}
