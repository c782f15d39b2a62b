/*
 * Builds plug-in objects outside Eclipse and runs one job per launch, chosen by args[0], printing
 * what each job produces. main creates the plug-in and its default preferences first, then
 * dispatches to a job. The build jobs (compile, options, target, specs) each start from a fresh
 * configuration made by newConfiguration. They change options only through set, which goes through
 * ManagedBuildManager, and they find options by the OPTION and TOOL id prefixes. The UI jobs open
 * SWT windows on the calling thread and block until they are closed.
 */
package fr.ac6.mcu.ide.example;

import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.build.CrossBuiltinSpecsDetector;
import fr.ac6.mcu.ide.build.CrossCommandLineGenerator;
import fr.ac6.mcu.ide.build.options.FloatAbiValueHandler;
import fr.ac6.mcu.ide.build.options.FpuValueHandler;
import fr.ac6.mcu.ide.build.options.SlowDataApplicabilityCalculator;
import fr.ac6.mcu.ide.core.Mcu;
import fr.ac6.mcu.ide.flash.STLinkFlasher;
import fr.ac6.mcu.ide.process.internal.libraries.FirmwareScanner;
import fr.ac6.mcu.ide.startup.DownloadLibrariesStartup;
import fr.ac6.mcu.ide.startup.InstallResourceStartup;
import fr.ac6.mcu.ide.ui.properties.MCUPreferenceInitializer;
import fr.ac6.mcu.ide.ui.properties.MCUPreferencePage;
import fr.ac6.mcu.ide.ui.properties.TargetSelectionTab;
import fr.ac6.mcu.ide.ui.wizards.SetConfigWizardPage;
import fr.ac6.mcu.ide.ui.wizards.SetLibProjectStructureWizardPage;
import fr.ac6.mcu.ide.ui.wizards.SetProjectStructureWizardPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.cdt.ui.newui.ICPropertyProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Plays the host's part (Eclipse with CDT) for the plug-in: creates its classes and hands them
 * what Eclipse and CDT would, one job word per run.
 */
public class Host {

	/**
	 * Prefix of every option superclass id; set() joins it to a short name, so "mcu" becomes
	 * "fr.ac6.managedbuild.option.gnu.cross.mcu", and newConfiguration must use the same prefix or
	 * those lookups find nothing.
	 */
	private static final String OPTION = "fr.ac6.managedbuild.option.gnu.cross.";
	/**
	 * Prefix of the tool ids and of the linker option ids; cCompiler() finds the C compiler by
	 * TOOL + "c.compiler".
	 */
	private static final String TOOL = "fr.ac6.managedbuild.tool.gnu.cross.";

	/**
	 * Printed when the job word is unknown or its argument count does not fit, e.g. "options"
	 * without an MCU name or "erase" with two names.
	 */
	private static final String USAGE = "Usage: Host JOB [ARGS], JOB one of:\n"
			+ "  preferences | wizard | libwizard | target | specs\n"
			+ "  compile MCU [soft|softfp|hard] [FPU]\n"
			+ "  options MCU\n"
			+ "  program MCU FILE | program-reset MCU FILE | erase MCU | reset\n"
			+ "  scan BOARD StdPeriph|HAL\n"
			+ "  install-resources | download-libraries";

	/**
	 * A configuration of the cross tool chain as CDT builds it from the plug-in's plugin.xml
	 * (same ids, enums, commands and defaults).
	 */
	public static Configuration newConfiguration(String name) {
		// Options added to the tool chain itself are shared by all its tools; options added to a
		// single tool further down belong to that tool only.
		ToolChain toolChain = new ToolChain( "fr.ac6.managedbuild.toolchain.gnu.cross.base" );
		toolChain.addOption( Option.string( OPTION + "mcu", "" ) );
		toolChain.addOption( Option.string( OPTION + "board", "" ) );
		// Each addEnum gives the enum id, the name shown and the command flag; the default is the
		// Thumb II id, so an untouched configuration gets -mthumb.
		toolChain.addOption( Option.enumerated( OPTION + "instructionSet", OPTION + "instructionSet.thumbII" )
				.addEnum( OPTION + "instructionSet.thumbII", "Thumb II", "-mthumb" )
				.addEnum( OPTION + "instructionSet.arm", "ARM", "-marm" ) );
		// The "fpu.no" enum has an empty command, so no -mfpu flag is produced; the loop adds one
		// enum per unit, e.g. "fpv5-d16" with id OPTION + "fpu.fpv5-d16" and flag
		// "-mfpu=fpv5-d16".
		Option fpu = Option.enumerated( OPTION + "fpu", OPTION + "fpu.no" ).addEnum( OPTION + "fpu.no", "No unit", "" );
		for( String unit : new String[] { "fpv4-sp-d16", "fpv5-sp-d16", "fpv5-d16" } ) {
			fpu.addEnum( OPTION + "fpu." + unit, unit, "-mfpu=" + unit );
		}
		toolChain.addOption( fpu );
		// Defaults to soft; each ABI enum emits "-mfloat-abi=" plus its name, e.g.
		// "-mfloat-abi=hard".
		Option floatAbi = Option.enumerated( OPTION + "floatabi", OPTION + "floatabi.soft" );
		for( String abi : new String[] { "soft", "softfp", "hard" } ) {
			floatAbi.addEnum( OPTION + "floatabi." + abi, abi, "-mfloat-abi=" + abi );
		}
		toolChain.addOption( floatAbi );
		toolChain.addOption( Option.string( OPTION + "prefix", "arm-none-eabi-" ) );
		// The default path is a build-variable reference kept as text; nothing here resolves it.
		toolChain.addOption( Option.string( OPTION + "path", "${openstm32_compiler_path}" ) );

		// Only the C compiler carries the slowflashdata option, which options() hands to
		// SlowDataApplicabilityCalculator.
		Tool cCompiler = toolChain.addTool( TOOL + "c.compiler", "gcc" );
		cCompiler.addOption( Option.bool( OPTION + "slowflashdata", false ) );
		toolChain.addTool( TOOL + "cpp.compiler", "g++" );
		// Builds two linkers, "c.linker" running gcc and "cpp.linker" running g++, each with the
		// same four options under its own id prefix.
		for( String lang : new String[] { "c", "cpp" } ) {
			Tool linker = toolChain.addTool( TOOL + lang + ".linker", lang.equals( "c" ) ? "gcc" : "g++" );
			linker.addOption( Option.string( TOOL + lang + ".linker.script", "" ) );
			linker.addOption( Option.string( TOOL + lang + ".linker.map", "" ) );
			linker.addOption( Option.bool( TOOL + lang + ".linker.gcsections", false ) );
			linker.addOption( Option.bool( TOOL + lang + ".linker.libmath", false ) );
		}
		// Every call builds a new ToolChain with new options, so two configurations made here hold
		// separate values, as the Debug/Release pair in target() needs.
		return new Configuration( name, toolChain );
	}

	/**
	 * Starts the plug-in as Eclipse does, then runs the job named by args[0].
	 */
	public static void main(String[] args) throws Exception {
		// The constructor records this object as the static instance behind
		// MCUIdePlugin.getDefault(), so it comes before the preference defaults and every job.
		new MCUIdePlugin();
		new MCUPreferenceInitializer().initializeDefaultPreferences();
		// With no arguments the job is "", which matches no branch and prints USAGE.
		String job = args.length > 0 ? args[0] : "";
		// n counts the job word too: "compile X" gives n = 2 and "compile X hard fpv5-d16" gives n
		// = 4, the accepted range for compile.
		int n = args.length;
		if( job.equals( "preferences" ) ) {
			preferences();
		}
		else if( job.equals( "wizard" ) || job.equals( "libwizard" ) ) {
			wizard( job.equals( "libwizard" ) );
		}
		else if( job.equals( "target" ) ) {
			target();
		}
		else if( job.equals( "compile" ) && n >= 2 && n <= 4 ) {
			// Missing trailing arguments become null; e.g. "compile X hard" passes float ABI
			// "hard" and a null FPU.
			compile( args[1], n > 2 ? args[2] : null, n > 3 ? args[3] : null );
		}
		else if( job.equals( "options" ) && n == 2 ) {
			options( args[1] );
		}
		else if( job.equals( "specs" ) ) {
			// Asks the detector for the command of each CDT language id against a fresh Debug
			// configuration.
			CConfigurationDescription desc = new CConfigurationDescription( newConfiguration( "Debug" ) );
			CrossBuiltinSpecsDetector detector = new CrossBuiltinSpecsDetector();
			System.out.println( "C: " + detector.resolveCommand( desc, "org.eclipse.cdt.core.gcc" ) );
			System.out.println( "C++: " + detector.resolveCommand( desc, "org.eclipse.cdt.core.g++" ) );
		}
		else if( job.equals( "program" ) && n == 3 ) {
			// Each flasher job passes a NullProgressMonitor, so no progress is shown; only the
			// returned code and its message are printed.
			flasher( STLinkFlasher.programChip( args[1], args[2], new NullProgressMonitor() ) );
		}
		else if( job.equals( "program-reset" ) && n == 3 ) {
			flasher( STLinkFlasher.programChipWithReset( args[1], args[2], new NullProgressMonitor() ) );
		}
		else if( job.equals( "erase" ) && n == 2 ) {
			flasher( STLinkFlasher.eraseChip( args[1], new NullProgressMonitor() ) );
		}
		else if( job.equals( "reset" ) ) {
			flasher( STLinkFlasher.resetSTLink( new NullProgressMonitor() ) );
		}
		else if( job.equals( "scan" ) && n == 3 ) {
			// getInstance() loads the target database on first use; getBoard returns null for an
			// unknown board name, and that null is passed on as it is.
			MCUIdeResources resources = MCUIdeResources.getInstance();
			print( "Libraries", FirmwareScanner.scanLibraries( resources.getBoard( args[1] ), args[2], new NullProgressMonitor() ) );
			print( "Third parties", FirmwareScanner.scanThirdParties( resources.getBoard( args[1] ), args[2], new NullProgressMonitor() ) );
		}
		else if( job.equals( "install-resources" ) ) {
			// After the install, the roaming folder is listed to show what was written there.
			new InstallResourceStartup().earlyStartup();
			list( MCUIdePlugin.getRoamingLocation() );
		}
		else if( job.equals( "download-libraries" ) ) {
			new DownloadLibrariesStartup().earlyStartup();
			// A null family joins every job
			Job.getJobManager().join( null, null );
			// Runs only once join has returned, so the listing reflects the folder after the
			// download jobs finished.
			list( MCUIdePlugin.getFirmwareDirectoryLocation() );
		}
		else {
			System.out.println( USAGE );
		}
	}

	/**
	 * The preference page alone in a preference dialog; OK stores and saves the download folder.
	 */
	private static void preferences() {
		// This thread is the UI thread
		Display.getDefault();
		// The node has the page id, the label "MCU", and no image or class; setPage supplies the
		// page object directly.
		PreferenceNode node = new PreferenceNode( "fr.ac6.mcu.ide.preferences.MCUPreferencePage", "MCU", null, null );
		node.setPage( new MCUPreferencePage() );
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot( node );
		// open() blocks until the dialog closes; the folder is printed only when it closes with
		// OK.
		if( new PreferenceDialog( null, manager ).open() == Window.OK ) {
			System.out.println( "Download folder: " + MCUIdePlugin.getFirmwareDirectoryLocation() );
		}
	}

	/**
	 * The new project wizard holding the board page and a project-structure page; each page's
	 * control is created when the page is first shown, as CDT does.
	 */
	private static void wizard(boolean lib) {
		// This thread is the UI thread
		Display.getDefault();
		// Final so the anonymous wizard can build its control and read the board name in
		// performFinish.
		final SetConfigWizardPage configPage = new SetConfigWizardPage();
		// Picks the structure page whose properties performFinish reads through
		// MBSCustomPageManager.
		final String pageId = lib ? SetLibProjectStructureWizardPage.PAGE_ID : SetProjectStructureWizardPage.PAGE_ID;
		Wizard wizard = new Wizard() {
			@Override
			public void createPageControls(Composite pageContainer) {
				// Only the board page's control is built up front; the structure page builds its
				// own control when it is first shown.
				configPage.createControl( pageContainer );
			}

			@Override
			public boolean performFinish() {
				// Both structure pages publish the same keys
				for( String key : new String[] { SetProjectStructureWizardPage.EMPTY_PROJECT, SetProjectStructureWizardPage.FIRMWARE_EXTRACT,
						SetProjectStructureWizardPage.LIBRARY_TYPE, SetProjectStructureWizardPage.DRIVER_LOC,
						SetProjectStructureWizardPage.LIST_DRIVERS, SetProjectStructureWizardPage.LIST_UTILITIES, "firmwareLoc" } ) {
					// Reads each key under the chosen page id; "firmwareLoc" is read by its
					// literal key.
					System.out.println( key + " = " + MBSCustomPageManager.getPageProperty( pageId, key ) );
				}
				System.out.println( "board = " + configPage.getBoardName() );
				// Returning true lets the dialog close after the values are printed.
				return true;
			}
		};
		wizard.setWindowTitle( lib ? "New Static Library Project" : "New Project" );
		wizard.setNeedsProgressMonitor( true );
		wizard.addPage( configPage );
		wizard.addPage( lib ? new SetLibProjectStructureWizardPage() : new SetProjectStructureWizardPage() );
		// Blocks until the wizard is finished or cancelled.
		new WizardDialog( null, wizard ).open();
	}

	/**
	 * The MCU settings tab in a window on the "Debug" configuration; closing the window applies
	 * it to the "Release" configuration.
	 */
	private static void target() throws Exception {
		// Two separate configurations: the tab is filled from Debug and its values are applied to
		// Release when the window closes.
		Configuration debug = newConfiguration( "Debug" );
		Configuration release = newConfiguration( "Release" );
		CConfigurationDescription desc = new CConfigurationDescription( debug );
		CConfigurationDescription desc2 = new CConfigurationDescription( release );
		Display display = Display.getDefault();
		Shell shell = new Shell( display );
		shell.setText( "MCU Settings" );
		shell.setLayout( new GridLayout() );
		TargetSelectionTab tab = new TargetSelectionTab();
		// The provider reports a project-level page with no IProject and always hands out Debug's
		// description.
		tab.createControls( shell, new ICPropertyProvider() {
			public boolean isForProject() {
				return true;
			}

			public IProject getProject() {
				return null;
			}

			public ICResourceDescription getResDesc() {
				return desc;
			}
		} );
		// INIT fills the tab from Debug before the shell opens.
		tab.handleTabEvent( AbstractCBuildPropertyTab.INIT, desc );
		// The Close event arrives before the shell is disposed, so the tab's values can still be
		// applied to Release's description.
		shell.addListener( SWT.Close, e -> tab.handleTabEvent( AbstractCBuildPropertyTab.APPLY, desc2 ) );
		shell.pack();
		shell.open();
		// SWT event loop: it dispatches events and sleeps when idle, and it ends once the shell is
		// disposed.
		while( !shell.isDisposed() ) {
			if( !display.readAndDispatch() ) {
				display.sleep();
			}
		}
		// Prints the MCU and board option of both configurations, which shows what the APPLY on
		// close wrote into Release.
		for( Configuration cfg : new Configuration[] { debug, release } ) {
			IToolChain toolChain = cfg.getToolChain();
			System.out.println( cfg.getName() + ": MCU " + toolChain.getOptionBySuperClassId( OPTION + "mcu" ).getStringValue()
					+ ", board " + toolChain.getOptionBySuperClassId( OPTION + "board" ).getStringValue() );
		}
	}

	/**
	 * Prints the C compiler command line for the MCU, float ABI and FPU (each may be null).
	 */
	private static void compile(String mcu, String floatAbi, String fpu) {
		// A fresh configuration, so options left untouched keep the defaults of newConfiguration.
		Configuration cfg = newConfiguration( "Debug" );
		set( cfg, "mcu", mcu );
		// A null float ABI keeps the soft default and a null FPU keeps "fpu.no"; e.g. "compile X"
		// yields -mfloat-abi=soft and no -mfpu flag.
		if( floatAbi != null ) {
			set( cfg, "floatabi", OPTION + "floatabi." + floatAbi );
		}
		if( fpu != null ) {
			set( cfg, "fpu", OPTION + "fpu." + fpu );
		}
		// Arguments follow CDT's command-line generator: tool, command name, flags, output flag,
		// output prefix, output name, inputs and pattern.
		System.out.println( new CrossCommandLineGenerator().generateCommandLineInfo( cCompiler( cfg ), "gcc", new String[] { "-O0", "-c" },
				"-o", "", "main.o", new String[] { "main.c" }, null ).getCommandLine() );
	}

	/**
	 * Prints the FPU choices and the slow-data visibility for the MCU, then the FPU once the float
	 * ABI is set to soft.
	 */
	private static void options(String mcuName) throws Exception {
		Configuration cfg = newConfiguration( "Debug" );
		IToolChain toolChain = cfg.getToolChain();
		set( cfg, "mcu", mcuName );
		// Looked up once; getSelectedEnum is read on this same object after each later change.
		IOption fpu = toolChain.getOptionBySuperClassId( OPTION + "fpu" );
		ArrayList<String> units = new ArrayList<String>();
		// Each applicable value name is turned into its enum id and checked by FpuValueHandler
		// against the selected MCU; only accepted names are printed.
		for( String unit : fpu.getApplicableValues() ) {
			if( new FpuValueHandler().isEnumValueAppropriate( cfg, toolChain, fpu, null, fpu.getEnumeratedId( unit ) ) ) {
				units.add( unit );
			}
		}
		System.out.println( "FPU choices: " + units );
		ITool cCompiler = cCompiler( cfg );
		System.out.println( "Slow flash data shown: " + new SlowDataApplicabilityCalculator().isOptionVisible( cfg, cCompiler,
				cCompiler.getOptionBySuperClassId( OPTION + "slowflashdata" ) ) );
		// getMcu returns null for an unknown name, in which case the FPU keeps its current value.
		Mcu mcu = MCUIdeResources.getInstance().getMcu( mcuName );
		// Only an MCU with an FPU has its FPU option value applied, so the "FPU:" line otherwise
		// shows the unchanged selection.
		if( mcu != null && mcu.hasFpu() ) {
			set( cfg, "fpu", mcu.getFpuOptionValue() );
		}
		System.out.println( "FPU: " + fpu.getSelectedEnum() );
		// The option returned by set() is the one handed to FloatAbiValueHandler, and the next
		// line shows the FPU after the handler has run.
		IOption floatAbi = set( cfg, "floatabi", OPTION + "floatabi.soft" );
		new FloatAbiValueHandler().handleValue( cfg, toolChain, floatAbi, null, 0 );
		System.out.println( "FPU after float-abi soft: " + fpu.getSelectedEnum() );
	}

	/**
	 * Sets a tool chain option as CDT does when the user changes it.
	 */
	private static IOption set(Configuration cfg, String name, String value) {
		IToolChain toolChain = cfg.getToolChain();
		// Resolves the option by OPTION + name and returns whatever setOption returns, which
		// options() uses for the float ABI.
		return ManagedBuildManager.setOption( cfg, toolChain, toolChain.getOptionBySuperClassId( OPTION + name ), value );
	}

	private static ITool cCompiler(Configuration cfg) {
		// Takes the first tool with that superclass id; newConfiguration adds exactly one C
		// compiler.
		return cfg.getToolChain().getToolsBySuperClassId( TOOL + "c.compiler" )[0];
	}

	private static void flasher(int code) {
		// Prints the flasher's numeric result together with the message STLinkFlasher gives for
		// it.
		System.out.println( code + ": " + STLinkFlasher.getMessage( code ) );
	}

	/**
	 * Prints the names of the scanned folders, each with its include paths.
	 */
	private static void print(String title, ArrayList<File> folders) {
		System.out.println( title + ":" );
		for( File folder : folders ) {
			// One line per folder: its name, then the include paths FirmwareScanner reports for
			// it.
			System.out.println( "  " + folder.getName() + " " + FirmwareScanner.getListIncludeRelativePath( folder ) );
		}
	}

	private static void list(String dir) {
		System.out.println( dir + ":" );
		// File.list() returns null when the folder is missing or unreadable; then only the heading
		// is printed.
		String[] names = new File( dir ).list();
		if( names != null ) {
			// Sorted so the listing does not depend on the order the file system returns.
			Arrays.sort( names );
			for( String name : names ) {
				System.out.println( "  " + name );
			}
		}
	}
}
