package fr.ac6.mcu.ide.engine;

import fr.ac6.mcu.ide.core.Board;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the OpenOCD board script of a board: its debug probe, debug interface and the target
 * script of its series.
 */
public class OpenOCDScriptGenerator {

	/** OpenOCD interface script of the ST-Link probes */
	private static final String STLINK_INTERFACE = "stlink.cfg"; //$NON-NLS-1$

	/**
	 * @return the debug probes and the interfaces each offers
	 */
	public static Map<String, ArrayList<String>> getMapSupportedDebugDev() {
		// LinkedHashMap keeps the probes in the order they are put.
		Map<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();
		map.put( "ST-LinkV2-1", new ArrayList<String>( Arrays.asList( "swd" ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
		map.put( "ST-LinkV2", new ArrayList<String>( Arrays.asList( "swd", "jtag" ) ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return map;
	}

	/**
	 * Writes dir/<board id>.cfg, creating dir.
	 */
	public static void generate(Board board, String dir) {
		File dirFile = new File( dir );
		dirFile.mkdirs();
		// Two levels above the board is the series, e.g. STM32F4.
		String series = board.getParent().getParent().getName();
		// An existing script for the same board id is overwritten.
		try( PrintWriter writer = new PrintWriter( new FileWriter( new File( dirFile, board.getId() + ".cfg" ) ) ) ) { //$NON-NLS-1$
			writer.println( "source [find interface/" + STLINK_INTERFACE + "]" ); //$NON-NLS-1$ //$NON-NLS-2$
			// e.g. "transport select hla_swd" when the board's debug interface is "swd".
			writer.println( "transport select hla_" + board.getDbgIF() ); //$NON-NLS-1$
			writer.println( "source [find target/" + getTargetScript( series ) + "]" ); //$NON-NLS-1$ //$NON-NLS-2$
		} catch( IOException e ) {
			// A write error is only printed; the script may then be missing or partial.
			e.printStackTrace();
		}
	}

	/**
	 * @return the OpenOCD target script of a series, e.g. stm32f4x.cfg for STM32F4, stm32l1.cfg
	 *         for STM32L1
	 */
	private static String getTargetScript(String series) {
		String name = series.toLowerCase();
		// L0 and L1 scripts have no trailing "x": "STM32L1" gives "stm32l1.cfg" and "STM32F4"
		// gives "stm32f4x.cfg".
		if( name.startsWith( "stm32l0" ) || name.startsWith( "stm32l1" ) ) { //$NON-NLS-1$ //$NON-NLS-2$
			return name + ".cfg"; //$NON-NLS-1$
		}
		return name + "x.cfg"; //$NON-NLS-1$
	}
}
